/*
 * Contract for one asynchronous request run that reports through a Callback.
 */
package com.ZensaRen.net.okhttp;

public interface Call {
    public void execute(Callback responseCallback);

    public void cancel();

    public boolean isExecuted();

    public boolean isCanceled();
}
