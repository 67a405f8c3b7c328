/*
 * Process-wide singleton holding one lazily built OkHttpClient and a Handler on the main looper,
 * which CallEngine uses to deliver results. The static get and post methods create request
 * builders. The instance methods cancel calls in the client's dispatcher, and
 * createPostNetworkParamsJson builds a JSON string of parameters, optionally including a stored
 * token.
 */
package com.ZensaRen.net.okhttp;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.ArrayMap;

import com.ZensaRen.utils.sp.PreferenceEngine;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import org.json.JSONObject;

public class OKHttpMgr {
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    private OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
    private OkHttpClient okHttpClient;
    private Handler mDelivery;
    private OKHttpMgr() {
        mDelivery = new Handler(Looper.getMainLooper());
    }

    /**
     * Holder idiom: the instance is created when getInstance first loads Holder, and class
     * initialization makes that creation thread-safe.
     */
    private static class Holder {
        private final static OKHttpMgr instance = new OKHttpMgr();
    }

    public static OKHttpMgr getInstance() {
        return Holder.instance;
    }


    public Handler getDelivery() {
        return mDelivery;
    }

    public OkHttpClient getOkHttpClient() {
        // The client is built on first use and then reused. The timeout copies made by newBuilder
        // share its connection pool and dispatcher, so cancelAll also reaches them.
        if (okHttpClient == null) {
            okHttpClient = okHttpClientBuilder.build();
        }
        return okHttpClient;
    }

    /*******************以下是对外提供的方法 **************************/
    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }


    /**
     * 通过唯一标签tag来寻找call并取消请求
     */
    public void cancleTag(Object tag) {
        // Both the waiting and running lists are scanned, because a call carrying the tag may sit
        // in either one.
        for (okhttp3.Call call : getOkHttpClient().dispatcher().queuedCalls()) {
            if (call.request().tag().equals(tag)) {
                call.cancel();
            }
        }
        for (okhttp3.Call call : getOkHttpClient().dispatcher().runningCalls()) {
            if (call.request().tag().equals(tag)) {
                call.cancel();
            }
        }
    }

    /**
     * 取消所有请求
     */
    public void cancelAll() {
        for (okhttp3.Call call : getOkHttpClient().dispatcher().queuedCalls()) {
            call.cancel();
        }
        for (okhttp3.Call call : getOkHttpClient().dispatcher().runningCalls()) {
            call.cancel();
        }
    }


    /**
     * Post 请求公共参数生成json串
     */
    public String createPostNetworkParamsJson(boolean needToken, String... params) {
        // ArrayMap keeps one entry per key, so a later duplicate key, including "token", replaces
        // the earlier value.
        ArrayMap<String, String> mParams = new ArrayMap<>();

        if (needToken) {
            String token = PreferenceEngine.getInstance().getString("text", "token", "");
            mParams.put("token", token);
        }
        // Params are read as key, value pairs: ("id", "7", "page", "2") gives
        // {"id":"7","page":"2"}.
        if (params != null && params.length > 1) {
            for (int i = 0; i < params.length; i = i + 2) {
                mParams.put(params[i], params[i + 1]);
            }
        }
        JSONObject json = new JSONObject(mParams);
        return json.toString();
    }
}
