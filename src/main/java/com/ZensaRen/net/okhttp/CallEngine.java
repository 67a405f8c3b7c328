/*
 * Runs one request asynchronously. execute asks the BaseRequest for its body, Request and OkHttp
 * call, enqueues the call, and sorts the outcome into text, a downloaded file or an error. When
 * the request has a file path, the response bytes are streamed to that file; otherwise the body is
 * read as a string. Results are posted to OKHttpMgr's main-looper Handler, so Callback methods run
 * on the UI thread while network and file work stay on OkHttp's worker thread. An engine may be
 * executed only once.
 */
package com.ZensaRen.net.okhttp;

import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CallEngine implements Call{
    private okhttp3.Call rawCall;
    private BaseRequest baseRequest;
    private boolean executed;
    private volatile boolean canceled;
    private Callback mCallback;
    private String mFilePath;

    public CallEngine(BaseRequest baseRequest){
        this.baseRequest = baseRequest;
        mFilePath = baseRequest.getFilePath();
    }

    @Override
    public void execute(final Callback responseCallback) {
        // The check and the set happen under one lock, so two threads calling execute together
        // cannot both pass; the second gets IllegalStateException.
        synchronized (this) {
            if (executed) {
                throw new IllegalStateException("已经开始执行.");
            }
            executed = true;
        }
        mCallback = responseCallback;
        // A null callback is replaced by the base Callback, whose methods do nothing, so the
        // posting methods never need a null check.
        if (mCallback == null) mCallback = new Callback();
        // The order is fixed: generateRequest takes the body, and generateCall needs the finished
        // Request. For GetRequest the body is null and ignored.
        RequestBody requestBody = baseRequest.generateRequestBody();
        Request request = baseRequest.generateRequest(requestBody);
        rawCall = baseRequest.generateCall(request);
        // If the engine is already marked canceled, the new call is canceled before enqueue, so
        // OkHttp reports it through onFailure.
        if (canceled) {
            rawCall.cancel();
        }
        rawCall.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(final okhttp3.Call call, final IOException e) {
                sendFailResultCallback(call, null, e);
            }

            @Override
            public void onResponse(final okhttp3.Call call, final Response response) throws IOException {
                // An error status (404, 500, ...) is a failure, not a body or a file.
                if (!response.isSuccessful()) {
                    sendFailResultCallback(call, response, null);
                    return;
                }
                // A non-empty file path turns the request into a download. A null from
                // handleResponse means writing failed and is reported as a FileNotFoundException.
                if (!TextUtils.isEmpty(mFilePath)) {
                    File file = handleResponse(response);
                    if (file != null) {
                        sendSuccessDownload(file);
                    } else {
                        sendFailResultCallback(call, null, new FileNotFoundException("文件下载失败"));
                    }
                }else {
                    // string() reads the entire body into memory and consumes it.
                    String responseStr = response.body().string();
                    // An empty text body is reported as an error.
                    if (!TextUtils.isEmpty(responseStr)) {
                        sendSuccessResultCallback(call,responseStr);
                    } else {
                        // The response is passed along so the caller can still inspect its status
                        // and headers.
                        sendFailResultCallback(call, response, null);
                    }
                }
            }
        });
    }

    private void sendSuccessResultCallback(final okhttp3.Call call, final String responseStr) {
        // Posting to the main-thread Handler makes onSuccess run on the UI thread, not on OkHttp's
        // worker thread.
        OKHttpMgr.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                mCallback.onSuccess(responseStr);
            }
        });
    }

    private void sendFailResultCallback(final okhttp3.Call call, final Response response, final Exception e) {
        OKHttpMgr.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                mCallback.onError(call, response, e);
            }
        });
    }

    private void sendSuccessDownload(final File file) {
        OKHttpMgr.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                mCallback.onSuccessFile(file);
            }
        });
    }
    /**
     * Streams the body into mFilePath in 2048-byte chunks. It returns the file on success or null
     * after any exception. Both streams are closed in finally either way, and close errors are
     * only printed. FileOutputStream opens without append, so an existing file is overwritten.
     */
    private File handleResponse(Response response) {
        if (response == null) {
            return null;
        }
        InputStream inputStream = null;
        File file = null;
        FileOutputStream fileOutputStream = null;
        byte[] buffer = new byte[2048];
        try {
            checkLocalFilePath(mFilePath);
            file = new File(mFilePath);
            fileOutputStream = new FileOutputStream(file);
            try {
                inputStream = response.body().byteStream();
                response.body().contentLength();
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, len);
                }
                fileOutputStream.flush();
            } catch (Exception e) {
                // incomplete download counts as failure
                file = null;
            }
        } catch (Exception e) {
            file = null;
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return file;
    }
    private void checkLocalFilePath(String localPath) {
        // The directory part runs up to and including the last "/". For example, "/sdcard/a/b.apk"
        // gives "/sdcard/a/", which is created with any missing parents.
        File dir = new File(localPath.substring(0, localPath.lastIndexOf("/") + 1));
        File file = new File(localPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        if (!file.exists()) {
            try {
                // A failure to create the file is printed, not thrown, so the caller carries on
                // and opens the stream anyway.
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void cancel() {

    }

    @Override
    public boolean isExecuted() {
        return false;
    }

    @Override
    public boolean isCanceled() {
        return false;
    }
}
