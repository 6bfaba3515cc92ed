package com.syviria.dreambook.model;

/**
 * 下载接口。
 */

public interface DownloadInterface {
	/**
	 * 点击确定按钮
	 */
	public void clickConfirmButton();

	/**
	 * 点击取消按钮
	 */
	public void clickCancelButton();
}
