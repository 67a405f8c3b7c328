/*
 * Read-only description of an xUtils request for XUtilsMgr: method, URL and body parameters, set
 * only through the nested Builder. The method defaults to POST and the URL to null unless set.
 * create copies the builder's current values into a new instance, so one builder can produce
 * several configs.
 */
package com.ZensaRen.net;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

public class XUtilsParamConfig {
    private HttpRequest.HttpMethod mHttpMethod = HttpRequest.HttpMethod.POST;
    private String mUrl = null;
    private RequestParams mParams;

    private XUtilsParamConfig() {
    }


    public HttpRequest.HttpMethod getHttpMethod() {
        return mHttpMethod;
    }

    public String getUrl() {
        return mUrl;
    }

    public RequestParams getRequestParams() {
        return mParams;
    }

    public static class Builder {
        private HttpRequest.HttpMethod mHttpMethod = HttpRequest.HttpMethod.POST;
        private String mUrl = null;
        private RequestParams mParams;

        public Builder setHttpMethod(HttpRequest.HttpMethod httpMethod) {
            this.mHttpMethod = httpMethod;
            return this;
        }

        public Builder setUrl(String url) {
            this.mUrl = url;
            return this;
        }

        public Builder setRequestParams(RequestParams params) {
            this.mParams = params;
            return this;
        }


        /**
         * Copies field by field; the RequestParams object is shared by reference, not duplicated.
         */
        private void appConfig(XUtilsParamConfig config) {
            config.mHttpMethod = mHttpMethod;
            config.mUrl = mUrl;
            config.mParams = mParams;
        }

        public XUtilsParamConfig create() {
            XUtilsParamConfig config = new XUtilsParamConfig();
            appConfig(config);
            return config;
        }

    }
}
