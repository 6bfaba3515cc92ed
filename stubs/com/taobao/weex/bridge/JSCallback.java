// Stand-in for Weex's JSCallback: a JS function a native method answers.
package com.taobao.weex.bridge;

public interface JSCallback {
    void invokeAndKeepAlive(Object data);
}
