/*
 * Base listener with empty handlers. Callers override only the outcomes they need: a text body, a
 * downloaded file, or an error.
 */
package com.ZensaRen.net.okhttp;

import java.io.File;

import okhttp3.Response;

public class Callback {
    public void onSuccess(String responseStr) {

    }
    public void onSuccessFile(File file) {

    }


    public void onError(okhttp3.Call call, Response response, Exception e) {

    }
}
