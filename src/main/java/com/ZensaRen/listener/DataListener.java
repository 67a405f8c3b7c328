/*
 * Callback contract: onComplete receives a request's result, onFailure signals failure.
 */
package com.ZensaRen.listener;

public interface DataListener<T> {
    //请求后的结果
    void onComplete(T result);
    //失败
    void onFailure();
}
