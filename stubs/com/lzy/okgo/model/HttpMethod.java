// Small replacement for OkGo's HttpMethod: the request's HTTP method.
package com.lzy.okgo.model;

public enum HttpMethod {
    GET
}
