/*
 * Holds one download task: the source URL, or an OSS client with bucket model and object key when
 * isOss is set, the target path, and a SingleDownloaderJson record. Size, progress and state are
 * not stored in the item itself but read from and written to that record, so the record should be
 * attached before those values are used.
 */
package com.syviria.oldapp.dreambook.util.downloader;

import com.alibaba.sdk.android.oss.OSS;
import com.syviria.oldapp.dreambook.util.alioss.BucketModel;

/**
 *
 * 单个下载任务
 */
public class SingleDownloadItem {

	/**
	 *
	 * 存储下载状态信息和下载进度
	 **/
	private SingleDownloaderJson singleDownloaderJson;
	/**
	 *
	 * 在资源中唯一的标识guid
	 **/
	private String guid = null;
	/**
	 *
	 * 离线包下载 Object Key
	 **/
	private String objKey = null;
	/**
	 *
	 * 离线包下载 OSS
	 **/
	private OSS oss = null;
	/**
	 *
	 * 离线包下载 model
	 **/
	private BucketModel bucketModel = null;
	/**
	 *
	 * 离线包下载
	 **/
	private boolean isOss = false;
	/**
	 *
	 * 下载路径
	 **/
	private String url = null;

	/**
	 *
	 * 目标存储路径
	 **/
	private String disPath = null;

	private String createTime = null;

	public SingleDownloaderJson getSingleDownloaderJson()
	{
		return singleDownloaderJson;
	}

	public void setSingleDownloaderJson(SingleDownloaderJson singleDownloaderJson)
	{
		this.singleDownloaderJson = singleDownloaderJson;
	}

	public String getGuid()
	{
		return guid;
	}

	public void setGuid(String guid)
	{
		this.guid = guid;
	}

	public String getUrl()
	{
		return url;
	}

	/**
	 * The URL is also copied into the record only if one is attached, so attaching the record
	 * after this call leaves the record's URL unchanged.
	 */
	public void setUrl(String url)
	{
		this.url = url;
		if (null != singleDownloaderJson)
		{
			singleDownloaderJson.setUrl(url);
		}
	}

	public String getDisPath()
	{
		return disPath;
	}

	public void setDisPath(String disPath)
	{
		this.disPath = disPath;
	}

	/**
	 * Without a record, size and progress read 0 and every setter for them does nothing, so
	 * setSize(500) before setSingleDownloaderJson is lost.
	 */
	public long getSize()
	{
		if (null != singleDownloaderJson)
		{
			return singleDownloaderJson.getTotalSize();
		}
		return 0;
	}

	public void setSize(long size)
	{
		if (null != singleDownloaderJson)
		{
			singleDownloaderJson.setTotalSize(size);
		}
	}

	public long getProgressData()
	{
		if (null != singleDownloaderJson)
		{
			return singleDownloaderJson.getProgressData();
		}
		return 0l;
	}

	public void setProgressData(long progressData)
	{
		if (null != singleDownloaderJson)
		{
			singleDownloaderJson.setProgressData(progressData);
		}
	}

	/**
	 * -1 is returned when no record is attached, which is the same value callers may also store as
	 * a real state.
	 */
	public int getDownloadState()
	{
		if (null != singleDownloaderJson)
		{
			return singleDownloaderJson.getDownloadState();
		}
		return -1;
	}

	public void setDownloadState(int downloadState)
	{
		if (null != singleDownloaderJson)
		{
			singleDownloaderJson.setDownloadState(downloadState);
		}
	}

	public String getCreateTime()
	{
		return createTime;
	}

	public void setCreateTime(String createTime)
	{
		this.createTime = createTime;
	}

	public OSS getOss()
	{
		return oss;
	}

	public void setOss(OSS oss)
	{
		this.oss = oss;
	}

	public boolean isOss()
	{
		return isOss;
	}

	public void setIsOss(boolean isOss)
	{
		this.isOss = isOss;
	}

	public String getObjKey()
	{
		return objKey;
	}

	public void setObjKey(String objKey)
	{
		this.objKey = objKey;
	}

	public BucketModel getBucketModel()
	{
		return bucketModel;
	}

	public void setBucketModel(BucketModel bucketModel)
	{
		this.bucketModel = bucketModel;
	}
}
