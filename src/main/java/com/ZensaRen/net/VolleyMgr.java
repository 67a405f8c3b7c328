/*
 * Fluent singleton builder that turns the latest setter values into a Volley JsonObjectRequest and
 * queues it. Callers chain setters, which write shared fields that persist between requests, then
 * call start. start snapshots the request and cancel tag on the calling thread and hands queueing
 * to the xUtils manager's thread pool; results come back through a DataListener. init must have
 * run with a Context before the queued task executes, since the queue is created only there.
 * Request bodies are JSON objects built from name/value varargs, optionally with a stored token.
 */
package com.ZensaRen.net;

import android.content.Context;

import com.ZensaRen.listener.DataListener;
import com.ZensaRen.utils.sp.PreferenceEngine;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;

import org.json.JSONObject;

public class VolleyMgr {
    /**
     * Created once by init and reused; stop halts it but leaves the field set.
     */
    private RequestQueue mRequestQueue;
    private VolleyMgr(){

    }
    public static VolleyMgr getInstance(){
        return VolleyMgrHolder.instance;
    }
    private static class VolleyMgrHolder{
        private static final VolleyMgr instance=new VolleyMgr();
    }

    //请求接口的地址
    private String mUrl;
    //json对象
    private JSONObject mJSONObject;
    //取消请求标志
    private Object mCancelTag;
    //发送请求标志
    private Object mSetTag;
    //是否需要Token
    private boolean mHasToken=false;

    /**
     * Null leaves the request on Volley's default policy.
     */
    private RetryPolicy mRetryPolicy;

    //post请求还是get请求
    private int mRequestMethod = JsonObjectRequest.Method.POST;

    public void init(Context context){
        // The guard keeps repeated init calls from creating extra queues.
        if(mRequestQueue==null){
            mRequestQueue= Volley.newRequestQueue(context);
        }
    }

    public void stop(){
        if (mRequestQueue != null){
            mRequestQueue.stop();
        }
    }

    //添加tag标识，在请求之前取消该标识的所有请求
    public VolleyMgr cancelALL(Object tag){
        // Read only by start; null means nothing is cancelled before the add.
        mCancelTag=tag;
        return this;
    }

    public VolleyMgr tag(Object tag){
        mSetTag=tag;
        return this;
    }

    public VolleyMgr hasToken(boolean mHasToken) {
        this.mHasToken = mHasToken;
        return this;
    }

    /**
     * Reads mHasToken at call time, so hasToken must be chained first; a later hasToken call does
     * not rebuild the body.
     */
    public VolleyMgr params(String... params) {
        if(mHasToken) {
            mJSONObject= createJSONObjectWithToken(params);
        }else {
            mJSONObject= createJSONObjectNoToken(params);
        }
        return this;
    }

    public VolleyMgr url(String url) {
        this.mUrl = url;
        return this;
    }

    public VolleyMgr retryPolicy(RetryPolicy retryPolicy) {
        this.mRetryPolicy = retryPolicy;
        return this;
    }

    public VolleyMgr requestMethod(int mRequestMethod) {
        this.mRequestMethod = mRequestMethod;
        return this;
    }

    //创建需要 token 的网络请求参数
    private JSONObject createJSONObjectWithToken(String... values) {
        // The token goes in first, so a "token" pair in values overwrites it. Example: values
        // ("id","7","page","2") give {token, id=7, page=2}.
        String token = PreferenceEngine.getInstance().getString("text", "token", "");
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("token", token);
        // Fewer than two values add nothing; names sit at even indexes, and a repeated name keeps
        // its last value.
        if (values != null && values.length > 1) {
            for (int i = 0; i < values.length; i += 2) {
                paramsMap.put(values[i], values[i + 1]);
            }
        }
        return new JSONObject(paramsMap);
    }

    //不需要Token的方法
    private JSONObject createJSONObjectNoToken(String... values) {
        HashMap<String, String> paramsMap = new HashMap<>();
        if (values != null && values.length > 1) {
            for (int i = 0; i < values.length; i += 2) {
                paramsMap.put(values[i], values[i + 1]);
            }
        }
        return new JSONObject(paramsMap);
    }

    /**
     * If the pool is null, nothing is sent. Otherwise the request is built here and queued on a
     * pool thread, and Volley does the network work on its own threads.
     */
    public void start(final DataListener<JSONObject> listener){
        if(XUtilsMgr.getInstance().getCacheThreadPool()!=null){
            // 请求在调用线程里建好, 之后的调用改动共享字段也不会影响它
            final JsonObjectRequest request = createRequest(listener);
            final Object cancelTag = mCancelTag;
            XUtilsMgr.getInstance().getCacheThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    execute(request, cancelTag);
                }
            });
        }
    }

    private JsonObjectRequest createRequest(final DataListener<JSONObject> listener) {
        JsonObjectRequest request=new JsonObjectRequest(mRequestMethod,
                mUrl, mJSONObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                postSuccessResult(jsonObject, listener);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                postFailureResult(listener);
            }
        });
        // The tag lets a later cancelAll with the same tag find this request.
        if(mSetTag!=null){
            request.setTag(mSetTag);
        }
        if(mRetryPolicy != null){
            request.setRetryPolicy(mRetryPolicy);
        }
        return request;
    }

    /**
     * Runs on a pool thread. Pending requests under the captured tag are cancelled before the new
     * one is added, so the new request is not itself cancelled.
     */
    private void execute(JsonObjectRequest request, Object cancelTag) {
        if(cancelTag!=null){
            mRequestQueue.cancelAll(cancelTag);
        }
        mRequestQueue.add(request);
        mRequestQueue.start();
    }

    private void postSuccessResult(final JSONObject result, final DataListener<JSONObject> listener) {
        // Success hops to the main thread through the shared handler; failure below calls the
        // listener directly, on Volley's delivery thread.
        if(XUtilsMgr.getInstance().getUIHandler()!=null){
            XUtilsMgr.getInstance().getUIHandler().post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(result);
                }
            });
        }
    }

    private void postFailureResult(final DataListener<JSONObject> listener) {
        listener.onFailure();
    }
}
