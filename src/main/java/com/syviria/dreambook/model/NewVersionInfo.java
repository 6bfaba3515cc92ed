/*
 * Carries a new app version's download path, its description and whether the update is forced, set
 * and read through plain accessors; nothing here parses or checks the values.
 */
package com.syviria.dreambook.model;

import java.io.Serializable;

/**
 * APP新版本信息
 *
 */
public class NewVersionInfo implements Serializable{
	private static final long serialVersionUID = 11830000510086180L;
	private boolean isForce;
	private String mAppDownloadPath;
	private String mNewVersionDesc;
	
	
	
	public String getAppDownloadPath() {
		return mAppDownloadPath;
	}


	public String getNewVersionDesc() {
		return mNewVersionDesc;
	}


	public boolean isForce() {
		return isForce;
	}



	public void setAppDownloadPath(String appDownloadPath) {
		this.mAppDownloadPath = appDownloadPath;
	}



	public void setForce(boolean isForce) {
		this.isForce = isForce;
	}



	public void setNewVersionDesc(String newVersionDesc) {
		this.mNewVersionDesc = newVersionDesc;
	}
	
}
