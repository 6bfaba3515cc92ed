// Stand-in for Weex's WXRenderStrategy: how a page is rendered.
package com.taobao.weex.common;

public enum WXRenderStrategy {
    APPEND_ONCE
}
