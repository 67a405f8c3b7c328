/*
 * Callback passed to DataManageAPI: one result on success, a no-argument call on failure.
 */
package com.ZensaRen.listener;

public interface PDataListener<T>{
    void onComplete(T result);
    void onFailure();
}
