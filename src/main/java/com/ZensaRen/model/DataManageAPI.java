/*
 * Single entry point that forwards cache reads and writes and HTTP requests to the cache, xUtils,
 * OkHttp and Volley managers, then relays each outcome to the caller's PDataListener. Each method
 * wraps the caller's listener in the manager's own callback type. It maps success to onComplete
 * and any error to onFailure, passing the result through unchanged. Extra request fields arrive as
 * varargs read in name/value pairs, and hasToken selects whether a stored token is added. The
 * instance holds no state of its own; Volley settings live in the shared VolleyMgr builder.
 */
package com.ZensaRen.model;

import com.ZensaRen.cache.CacheMgr;
import com.ZensaRen.listener.DataListener;
import com.ZensaRen.listener.PDataListener;
import com.ZensaRen.net.VolleyMgr;
import com.ZensaRen.net.XUtilsMgr;
import com.ZensaRen.net.XUtilsParamConfig;
import com.ZensaRen.net.okhttp.Callback;
import com.ZensaRen.net.okhttp.OKHttpMgr;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

//真正负责网络加载获取的实现类
public class DataManageAPI {
    /**
     * Private, so the holder below creates the only instance.
     */
    private DataManageAPI(){}

    public static DataManageAPI getInstance(){
        return Holder.instance;
    }

    /**
     * The JVM initializes this nested holder on the first getInstance call, so the instance is
     * built lazily and once.
     */
    private static class Holder{
        private static final DataManageAPI instance=new DataManageAPI();
    }

    //从缓存中加载数据
    public void loadDataFromCache(String key, final PDataListener<JSONObject> listener){
        CacheMgr.getInstance().loadDataFromCache(key, new DataListener<JSONObject>() {
            @Override
            public void onComplete(JSONObject result) {
                listener.onComplete(result);
            }

            @Override
            public void onFailure() {
                listener.onFailure();
            }
        });
    }

    //将数据存入缓存
    public void saveDataToCache(String key, JSONObject result){
        // Both callbacks are empty, so the caller never learns whether the save succeeded.
        CacheMgr.getInstance().saveDataToCache(key, result, new DataListener<JSONObject>() {
            @Override
            public void onComplete(JSONObject result) {

            }

            @Override
            public void onFailure() {

            }
        });
    }

    //框架执行加载数据
    public void loadDataByXUtilsPost(boolean hasToken, final PDataListener<String> listener, String url, String... values) {
        XUtilsParamConfig config;
        // hasToken picks the builder that adds a token body parameter read from preferences;
        // values are read as name, value, name, value.
        if(hasToken) {
            config = XUtilsMgr.getInstance().createPostNetworkParamWithToken(url, values);
        }else {
            config = XUtilsMgr.getInstance().createPostNetworkParamNoToken(url, values);
        }
        XUtilsMgr.getInstance().execute(config, new DataListener<String>() {
            @Override
            public void onComplete(String result) {
                listener.onComplete(result);
            }

            @Override
            public void onFailure() {
                listener.onFailure();
            }
        });
    }

    //OKHttps执行加载数据
    public void loadDataByOKHttpPost(boolean hasToken,final PDataListener<String> listener,String url,String... values) {
        // The same varargs become a JSON body string, and hasToken is passed through to decide the
        // token field.
        String json = OKHttpMgr.getInstance().createPostNetworkParamsJson(hasToken, values);
        // Connect, read and write are each capped at 3000 ms; onError gets the call, response and
        // exception, but only a bare onFailure reaches the caller.
        OKHttpMgr.post(url)
                .upJson(json)
                .connTimeOut(3000L)
                .readTimeOut(3000L)
                .writeTimeOut(3000L)
                .execute(new Callback() {
                    @Override
                    public void onSuccess(String s) {
                        listener.onComplete(s);
                    }
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        listener.onFailure();
                    }
                });
    }

    //OKHttps执行加载数据(get)
    public void loadDataByOKHttpGet(final PDataListener<String> listener,String url) {
        OKHttpMgr.get(url)
                .connTimeOut(3000L)
                .readTimeOut(3000L)
                .writeTimeOut(3000L)
                .execute(new Callback() {
                    @Override
                    public void onSuccess(String s) {
                        listener.onComplete(s);
                    }
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        listener.onFailure();
                    }
                });
    }

    /**
     * DefaultRetryPolicy(50000, 1, 1f) allows one retry: the first attempt times out after 50000
     * ms, and the retry after 50000 + 50000 × 1 = 100000 ms.
     */
    public void loadDataByVolleyPOST(boolean hasToken, final PDataListener<JSONObject> listener, String url, String... params){
        // VolleyMgr is a shared builder whose fields persist across calls, so each setter
        // overwrites the previous request's value. cancelALL(null) clears a tag left by an earlier
        // GET, so this POST cancels nothing. hasToken must come before params because params reads
        // it when building the body.
        VolleyMgr.getInstance()
                .requestMethod(Request.Method.POST)
                .cancelALL(null)
                .hasToken(hasToken)
                .params(params)
                .url(url)
                .tag("abcPost")
                .retryPolicy(new DefaultRetryPolicy(50000,1, 1f))
                .start(new DataListener<JSONObject>() {
                    @Override
                    public void onComplete(final JSONObject result) {
                        listener.onComplete(result);
                    }

                    @Override
                    public void onFailure() {
                        listener.onFailure();
                    }
                });
    }

    /**
     * Sends a GET tagged "abcPost" with the POST variant's retry policy. It first cancels any
     * pending request under that tag; the POST variant cancels none and sets POST again.
     */
    public void loadDataByVolleyGet(final PDataListener<JSONObject> listener, String url){
        // No params or hasToken call is made here, so the JSON body field keeps whatever the last
        // params call stored.
        VolleyMgr.getInstance()
                .requestMethod(Request.Method.GET)
                .url(url)
                .cancelALL("abcPost")
                .tag("abcPost")
                .retryPolicy(new DefaultRetryPolicy(50000,1,1.0f))
                .start(new DataListener<JSONObject>() {
                    @Override
                    public void onComplete(JSONObject result) {
                        listener.onComplete(result);
                    }

                    @Override
                    public void onFailure() {
                        listener.onFailure();
                    }
                });
    }

}
