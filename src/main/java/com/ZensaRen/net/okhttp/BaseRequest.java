/*
 * Holds the settings every request shares: URL, tag, download path and per-call timeouts, each set
 * through a chained setter that returns the concrete subtype R. Subclasses supply generateRequest
 * and generateRequestBody. CallEngine calls those two and then generateCall, which picks either
 * the shared OkHttp client or a copy of it with overridden timeouts. execute hands the whole
 * request to a new CallEngine.
 */
package com.ZensaRen.net.okhttp;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public abstract class BaseRequest<R extends BaseRequest> {

    private Request mRequest;

    protected String url = null;

    protected String baseUrl = null;

    protected Object tag = null;

    /**
     * A timeout of zero or less keeps the shared client's own setting. Positive values are read as
     * milliseconds by generateCall.
     */
    protected long connectTimeout = -1;
    protected long readTimeOut = -1;
    protected long writeTimeOut = -1;

    protected String filePath = null;

    public BaseRequest(String url) {
        this.url = url;
        this.baseUrl = url;
    }

    @SuppressWarnings("unchecked")
    public R filePath(String filePath) {
        this.filePath = filePath;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R connTimeOut(long connectTimeout) {
        this.connectTimeout = connectTimeout;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R readTimeOut(long readTimeOut) {
        this.readTimeOut = readTimeOut;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R writeTimeOut(long writeTimeOut) {
        this.writeTimeOut = writeTimeOut;
        return (R) this;
    }

    public Object getTag() {
        return tag;
    }

    public String getFilePath() {
        return filePath;
    }

    public abstract Request generateRequest(RequestBody requestBody);

    public abstract RequestBody generateRequestBody();

    public okhttp3.Call generateCall(Request request) {
        this.mRequest = request;
        // When no timeout is positive, the shared client is used as is. Otherwise newBuilder
        // copies it, so the override touches only this call. For example, readTimeOut 5000 gives a
        // client with a 5-second read timeout and the shared connect and write timeouts.
        if (readTimeOut <= 0 && writeTimeOut <= 0 && connectTimeout <= 0) {
            return OKHttpMgr.getInstance().getOkHttpClient().newCall(mRequest);
        }
        OkHttpClient.Builder clientBuilder = OKHttpMgr.getInstance().getOkHttpClient().newBuilder();
        if (readTimeOut > 0) {
            clientBuilder.readTimeout(readTimeOut, TimeUnit.MILLISECONDS);
        }
        if (writeTimeOut > 0) {
            clientBuilder.writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS);
        }
        if (connectTimeout > 0) {
            clientBuilder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
        }
        return clientBuilder.build().newCall(mRequest);
    }

    /**
     * Each execute builds a fresh CallEngine, so its run-once check applies per execute call
     * rather than per request object.
     */
    public <T> void execute(final Callback responseCallback) {
        new CallEngine(this).execute(responseCallback);
    }
}
