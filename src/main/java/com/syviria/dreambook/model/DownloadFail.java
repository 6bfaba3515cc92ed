package com.syviria.dreambook.model;

/**
 * 下载失败 model
 * */

public class DownloadFail {

	/** book guid */
	private String bookGuid;
	/** file download url */
	private String fileUrl;
	/** error message */
	private String errorMessage;

	/**
	 * Plain holder; every field is null until set, and nothing is validated.
	 */
	public String getBookGuid() {
		return bookGuid;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setBookGuid(String bookGuid) {
		this.bookGuid = bookGuid;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

}
