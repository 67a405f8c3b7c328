/*
 * Builds a POST to the stored URL, whose body is the one BaseBodyRequest generates from the JSON
 * text given to upJson.
 */
package com.ZensaRen.net.okhttp;

import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Post请求
 *
 */
public class PostRequest extends BaseBodyRequest {
    public PostRequest(String url) {
        super(url);
    }

    @Override
    public Request generateRequest(RequestBody requestBody) {
        return new Request.Builder()
                .post(requestBody)
                .url(url)
                .build();
    }
}
