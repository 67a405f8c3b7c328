/*
 * Singleton that owns a fixed pool of 15 worker threads and a main-looper Handler, both shared
 * with the Volley manager, and sends form POSTs through the xUtils HttpUtils client. Callers first
 * build an XUtilsParamConfig with one of the param builders, then pass it to execute, which starts
 * the send on a pool thread. Every outcome, success or failure, is posted back to the main thread
 * through the handler before reaching the DataListener.
 */
package com.ZensaRen.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ZensaRen.listener.DataListener;
import com.ZensaRen.utils.sp.PreferenceEngine;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class XUtilsMgr {
    //UI线程Handler,用来处理拿到请求结果后的UI刷新
    private Handler mUIHandler;
    //ExecutorService实例
    private ExecutorService cacheThreadPool;

    /**
     * Both are created with the singleton, so the getters return non-null once getInstance has
     * run.
     */
    private XUtilsMgr(){
        mUIHandler=new Handler(Looper.getMainLooper());
        cacheThreadPool= Executors.newFixedThreadPool(15);
    }

    public static XUtilsMgr getInstance(){
        return ThreadPoolEngineHolder.instance;
    }

    //缓存线程池
    public ExecutorService getCacheThreadPool(){
        return cacheThreadPool;
    }

    //UI线程的Handler
    public Handler getUIHandler(){
        return mUIHandler;
    }

    //创建需要token的网络请求参数
    public XUtilsParamConfig createPostNetworkParamWithToken(String url,String... values){
        RequestParams params=new RequestParams();
        // The token body parameter is added before the pairs. Example: (url, "id", "7") posts
        // token and id=7; fewer than two values post only the token.
        String token= PreferenceEngine.getInstance().getString("text", "token", "");
        params.addBodyParameter("token",token);
        if(values!=null&&values.length>1){
            for(int i=0;i<values.length;i+=2){
                params.addBodyParameter(values[i], values[i + 1]);
            }
        }
        XUtilsParamConfig config=new XUtilsParamConfig.Builder()
                .setUrl(url)
                .setRequestParams(params)
                .create();
        return config;
    }

    //不用token的方法
    public XUtilsParamConfig createPostNetworkParamNoToken(String url,String... values){
        RequestParams params=new RequestParams();
        if(values!=null&&values.length>1){
            for(int i=0;i<values.length;i+=2){
                params.addBodyParameter(values[i], values[i + 1]);
            }
        }
        XUtilsParamConfig config=new XUtilsParamConfig.Builder()
                .setUrl(url)
                .setRequestParams(params)
                .create();
        return config;
    }


    /**
     * Returns at once. A new HttpUtils is made per call on a pool thread, and the method, URL and
     * body all come from the config.
     */
    public void execute(final XUtilsParamConfig config, final DataListener<String> listener) {
        if (cacheThreadPool != null) {
            cacheThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    HttpUtils httpUtils = new HttpUtils();
                    httpUtils.send(config.getHttpMethod(), config.getUrl(),
                            config.getRequestParams(), new RequestCallBack<String>() {
                                @Override
                                public void onFailure(HttpException e, String s) {
                                    postFailureResult(listener);
                                }

                                @Override
                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                    // A null or empty body counts as failure, so onComplete only
                                    // receives non-empty text.
                                    if (!TextUtils.isEmpty(responseInfo.result)) {
                                        postSuccessResult(responseInfo.result, listener);
                                    } else {
                                        postFailureResult(listener);
                                    }
                                }
                            });
                }
            });
        }
    }



    private void postSuccessResult(final String result, final DataListener<String> listener) {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(result);
            }
        });
    }

    /**
     * The raw DataListener lets this serve any result type.
     */
    private void postFailureResult(final DataListener listener) {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure();
            }
        });
    }

    /**
     * Loaded on the first getInstance, which builds the pool and handler.
     */
    private static class ThreadPoolEngineHolder{
        private static final XUtilsMgr instance=new XUtilsMgr();
    }
}
