/*
 * Marks requests that can carry a body, given as JSON text through upJson.
 */
package com.ZensaRen.net.okhttp;

public interface HasBody<R> {
    R upJson(String json);

}
