// Stand-in for xUtils 2's HttpRequest (the library is not served): the one method the app sends.
package com.lidroid.xutils.http.client;

public class HttpRequest {
    public enum HttpMethod {
        POST
    }
}
