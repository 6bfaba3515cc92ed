// Small replacement for OkGo's GetRequest: a GET with its URL and headers.
package com.lzy.okgo.request;

import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpMethod;

public class GetRequest<T> {
    private final String url;
    private final HttpHeaders headers = new HttpHeaders();

    public GetRequest(String url) {
        this.url = url;
    }

    public GetRequest<T> headers(String key, String value) {
        headers.put(key, value);
        return this;
    }

    public String getUrl() {
        return url;
    }

    public HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    public HttpHeaders getHeaders() {
        return headers;
    }
}
