// Stand-in for Weex's WXModule: base class of native modules that JS pages call (no JS engine here).
package com.taobao.weex.common;

public abstract class WXModule {
}
