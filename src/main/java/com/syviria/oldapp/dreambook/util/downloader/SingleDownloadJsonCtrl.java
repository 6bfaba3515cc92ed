/*
 * Keeps an in-memory map from resource ID to SingleDownloaderJson and mirrors it to one JSON file
 * under the app root. The constructor fills the map from that file with Gson, or creates the file
 * when it is missing. Both save methods put an item's record into the map under its resource ID
 * and rewrite the whole file. Other code also changes the map directly through getJsonMap, and
 * such changes reach disk only with the next save.
 */
package com.syviria.oldapp.dreambook.util.downloader;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.util.FileOperator;
import com.syviria.dreambook.util.JSONParse;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * 下载JSON 控制
 */
public class SingleDownloadJsonCtrl {

	/**
	 * Created lazily on first getInstance call and kept for the life of the process.
	 */
	private static SingleDownloadJsonCtrl sJsonCtrl;

	private Map<String, SingleDownloaderJson> jsonMap;

	private String jsonFilePath;

	public static SingleDownloadJsonCtrl getInstance() {
		if (sJsonCtrl == null) {
			sJsonCtrl = new SingleDownloadJsonCtrl();
		}
		return sJsonCtrl;
	}

	/**
	 * 构造器
	 */
	private SingleDownloadJsonCtrl() {
		jsonMap = new HashMap<String, SingleDownloaderJson>();
		jsonFilePath = MXRConstant.APP_ROOT_PATH + File.separator + "dataPreview" + File.separator + "downloadPreview.json";
		if(!FileOperator.isFileExist(jsonFilePath)){
			createJSONFile(jsonFilePath);
		} else {
			String jsonStr = JSONParse.getInstance().getStringFromFilePath(jsonFilePath);
			// Unreadable file content is treated as an empty object, and a null parse result is
			// replaced by an empty map, so jsonMap is never null after construction.
			if (null == jsonStr) {
				jsonStr = "{}";
			}
			Gson gson = new Gson();
			jsonMap = gson.fromJson(jsonStr, new TypeToken<Map<String, SingleDownloaderJson>>(){}.getType());
			if (null == jsonMap) {
				jsonMap = new HashMap<String, SingleDownloaderJson>();
			}
		}
	}

	/**
	 * 创建JSON文件的方法
	 *
	 */
	public void createJSONFile(String path) {
		// Parent folders are created before the first write; the file then receives the current
		// map, which is empty at this point in the constructor.
		if (new File(path).getParentFile() == null
				|| !new File(path).getParentFile().exists()) {
			new File(path).getParentFile().mkdirs();
		}
		saveJsonData();
	}

	/**
	 *
	 * 获取下载Json map
	 *
	 * @return Map<String,SingleDownloaderJson> 资源ID到下载信息的映射
	 */
	public Map<String, SingleDownloaderJson> getJsonMap()
	{
		return jsonMap;
	}

	/**
	 *
	 * 保存下载进度
	 */
	public void saveProgressData(SingleDownloadItem downloadItem)
	{
		if (null == downloadItem || null == downloadItem.getSingleDownloaderJson())
		{
			return;
		}
		// put replaces any earlier record for the same resource ID, so each resource keeps one
		// entry.
		jsonMap.put(downloadItem.getSingleDownloaderJson().getResourceId(), downloadItem.getSingleDownloaderJson());
		saveJsonData();
	}

	/**
	 *
	 * 保存离线包下载状态
	 */
	public void saveDownloadState(SingleDownloadItem downloadItem)
	{
		if (null == downloadItem || null == downloadItem.getSingleDownloaderJson())
		{
			return;
		}
		jsonMap.put(downloadItem.getSingleDownloaderJson().getResourceId(), downloadItem.getSingleDownloaderJson());
		saveJsonData();
	}

	/**
	 * 保存JSON方法
	 *
	 ***/
	public void saveJsonData() {
		// With no path set, nothing is written and the map stays only in memory.
		if (TextUtils.isEmpty(jsonFilePath)) {
			return;
		}
		try {
			File jsonFile = new File(jsonFilePath);
			if (!jsonFile.exists()) {
				FileOperator.newFile(jsonFilePath);
			}

			// FileWriter truncates the file, so each save writes the entire map, not just the
			// changed entry.
			FileWriter fw = new FileWriter(jsonFile);
			Gson mGson = new Gson();
			fw.write(mGson.toJson(getJsonMap()));
			fw.flush();
			fw.close();
		} catch (Exception ex) {
			Log.e("DreamBook", "JSONBuild saveJSONFile IOException error.");
		}
	}

}
