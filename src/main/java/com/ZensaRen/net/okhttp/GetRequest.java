/*
 * Builds a plain GET for the stored URL. It has no body and ignores the body argument that
 * CallEngine passes in.
 */
package com.ZensaRen.net.okhttp;

import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Get请求
 *
 */
public class GetRequest extends BaseRequest {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    public Request generateRequest(RequestBody requestBody) {
        return new Request.Builder()
                .url(url)
                .build();
    }

    @Override
    public RequestBody generateRequestBody() {
        return null;
    }

}
