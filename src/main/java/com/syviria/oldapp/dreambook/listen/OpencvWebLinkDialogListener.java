/*
 * A single abstract method, so implementers can supply it as a lambda.
 */
package com.syviria.oldapp.dreambook.listen;

/**
 * 扫码打开的网页对话框关闭时的回调
 */
public interface OpencvWebLinkDialogListener {
    void onClose();
}
