// Stand-in for Weex's BasicComponentData: what a page says about one component.
package com.taobao.weex.ui.action;

public class BasicComponentData {
}
