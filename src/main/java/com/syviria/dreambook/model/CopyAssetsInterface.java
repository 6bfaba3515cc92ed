/*
 * Callback with one method for a finished asset copy and one for a failed copy.
 */
package com.syviria.dreambook.model;

/**
 * 复制 assets 的结果
 */
public interface CopyAssetsInterface {
    void onFinishCopyAssets();

    void onFailedCopyAssets();
}
