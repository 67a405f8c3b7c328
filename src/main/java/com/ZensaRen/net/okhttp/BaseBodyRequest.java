/*
 * Adds a JSON body to a request builder. upJson stores the text and the JSON media type, and
 * generateRequestBody turns them into an OkHttp body when the call is built.
 */
package com.ZensaRen.net.okhttp;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public abstract class BaseBodyRequest<R extends BaseBodyRequest> extends BaseRequest<R> implements HasBody<R> {
    protected String jsonData;
    protected MediaType mediaType;
    protected RequestBody requestBody;

    public BaseBodyRequest(String url) {
        super(url);
    }

    @SuppressWarnings("unchecked")
    @Override
    public R upJson(String json) {
        this.jsonData = json;
        this.mediaType = OKHttpMgr.JSON_MEDIA_TYPE;
        return (R) this;
    }

    @Override
    public RequestBody generateRequestBody() {
        // A body placed directly in requestBody takes precedence over the stored JSON text.
        if (requestBody != null) return requestBody;
        return RequestBody.create(mediaType, jsonData);
    }
}
