/*
 * Persists download progress in a JSON file at a path the caller gives. The root holds a
 * "single_downloader" array of entries keyed by "guid", each with "download_state", "size" and a
 * "download_items" array of per-url records carrying "url", "progress_data", "download_state" and
 * "size". createJSONFile seeds that layout once. Every read goes through getJSON, which parses the
 * whole file, and every save method reads the file, edits the parsed tree in memory and rewrites
 * the whole file through saveJSONFile. The save methods change nothing when the file is absent, so
 * the file has to be created first.
 */
package com.syviria.dreambook.util.downloader;

import com.syviria.oldapp.dreambook.util.downloader.SingleDownloadItem;

import android.text.TextUtils;
import android.util.Log;

import com.syviria.dreambook.util.FileOperator;
import com.syviria.dreambook.util.JSONParse;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingleDownloadJsonCtrl {
    
    private static SingleDownloadJsonCtrl sJsonCtrl = null;
    
    private SingleDownloadJsonCtrl(){
    }
    
    public static SingleDownloadJsonCtrl getInstance(){
        if(sJsonCtrl == null){
            sJsonCtrl = new SingleDownloadJsonCtrl();
        }
        return sJsonCtrl;
    }
    
    /**
     * Returns false for an empty path or when building the seed throws. It returns true both when
     * the file already existed, which is left untouched, and when it was just seeded with one
     * entry for guid whose state is -1, size is 0 and item list is empty.
     */
    public boolean createJSONFile(String jsonPath, String guid){
        boolean isSuc = false;
        if(TextUtils.isEmpty(jsonPath) == false){
            File json = new File(jsonPath);
            if(json == null || json.exists() == false){
                try {
                    FileOperator.newFile(jsonPath, "{}");
                    JSONObject singleObj = new JSONObject();
                    JSONArray singleDownloaderJSONArray = new JSONArray();
                    JSONObject singleDownloaderJSON = new JSONObject();
                    singleDownloaderJSON.put("guid", guid);
                    singleDownloaderJSON.put("download_state", -1);
                    singleDownloaderJSON.put("size", 0);
                    JSONArray downloadItemJSONArray = new JSONArray();
                    singleDownloaderJSON.put("download_items", downloadItemJSONArray);
                    singleDownloaderJSONArray.put(singleDownloaderJSON);
                    singleObj.put("single_downloader", singleDownloaderJSONArray);
                    saveJSONFile(jsonPath, singleObj.toString());
                } catch (JSONException e) {
                    Log.e("DreamBook", "JSONBuild createJSONFile JSONException error.");
                    return isSuc;
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("DreamBook", "JSONBuild createJSONFile Exception error.");
                    return isSuc;
                }
            }
            // Reached both for an existing file and after seeding, so true does not tell the
            // caller which case happened.
            isSuc = true;
        }
        return isSuc;
    }

    /**
     * Returns null when the path is empty, the file does not exist, or reading or parsing throws;
     * the file is re-read and re-parsed on every call.
     */
    public JSONObject getJSON(String jsonPath, String guid) {
        JSONObject json = null;
        if(TextUtils.isEmpty(jsonPath) == false){
            File propertyFile = new File(jsonPath);
            if(propertyFile != null && propertyFile.exists()){
                try {
                    String jsonStr = JSONParse.getInstance().getStringFromFilePath(jsonPath);
                    json = new JSONObject(jsonStr);
                } catch (Exception e) {
                    Log.e("DreamBook", "JSONBuild getMarkerJSON Exception error.");
                }
            }
        }
        return json;
    }
    
    /**
     * Finds the entry whose guid equals the argument, then the first item inside it whose url
     * equals the argument, and copies that item into a new SingleDownloadItem. Returns null when
     * there is no file, no match, or the JSON is malformed.
     */
    public SingleDownloadItem getDownloadItem(String jsonPath, String guid, String url){
        SingleDownloadItem singleDownloadItem = null;
        JSONObject rootJson = getJSON(jsonPath, guid);
        if(rootJson != null){
            try {
                JSONArray singleDownloader = rootJson.getJSONArray("single_downloader");
                for (int i = 0; i < singleDownloader.length(); i++) {
                    JSONObject singleDownloaderJSON = singleDownloader.getJSONObject(i);
                    String compareGuid = "";
                    compareGuid = singleDownloaderJSON.optString("guid");
                    // An empty or null guid matches no entry, so the result stays null.
                    if(TextUtils.isEmpty(guid) == false && guid.equals(compareGuid)){
                        JSONArray downloadItemJSONArray = singleDownloaderJSON.getJSONArray("download_items");
                        for (int j = 0; j < downloadItemJSONArray.length(); j++) {
                            JSONObject downloadItemJSON = downloadItemJSONArray.getJSONObject(j);
                            String compareUrl = "";
                            compareUrl = downloadItemJSON.optString("url");
                            if(url.equals(compareUrl)){
                                // Fields missing from a stored item read as 0 through optLong and
                                // optInt, so an item that only has a url gives progress 0, size 0
                                // and state 0.
                                long size = downloadItemJSON.optLong("size");
                                long progressData = downloadItemJSON.optLong("progress_data");
                                int downloadState = downloadItemJSON.optInt("download_state");
                                singleDownloadItem = new SingleDownloadItem();
                                singleDownloadItem.setGuid(guid);
                                singleDownloadItem.setUrl(url);
                                singleDownloadItem.setProgressData(progressData);
                                singleDownloadItem.setSize(size);
                                singleDownloadItem.setDownloadState(downloadState);
                                // Only the url loop is left here; the guid loop keeps scanning, so
                                // a later entry with the same guid and url would replace this
                                // result.
                                break;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return singleDownloadItem;
    }
    
    /**
     * Upserts one item. Inside every entry whose guid matches, the record with the same url is
     * overwritten, and when there is none a new record is appended. For example, saving url U with
     * progress 500 into an empty item list adds one record {url:U, progress_data:500, ...}.
     */
    public void saveProgressData(String jsonPath, SingleDownloadItem singleDownloadItem){
        JSONObject rootJson = getJSON(jsonPath, singleDownloadItem.getGuid());
        try {
            if(rootJson != null){
                
                JSONArray singleDownloader = rootJson.getJSONArray("single_downloader");
                for (int i = 0; i < singleDownloader.length(); i++) {
                    JSONObject singleDownloaderJSON = singleDownloader.getJSONObject(i);
                    String compareGuid = "";
                    compareGuid = singleDownloaderJSON.optString("guid");
                    if(singleDownloadItem.getGuid().equals(compareGuid)){
                        JSONArray downloadItemJSONArray = singleDownloaderJSON.getJSONArray("download_items");
                        boolean isUpdate = false;
                        for (int j = 0; j < downloadItemJSONArray.length(); j++) {
                            JSONObject downloadItemJSON = downloadItemJSONArray.getJSONObject(j);
                            String compareUrl = "";
                            compareUrl = downloadItemJSON.optString("url");
                            if(singleDownloadItem.getUrl().equals(compareUrl)){
                                downloadItemJSON.put("url", singleDownloadItem.getUrl());
                                downloadItemJSON.put("progress_data", singleDownloadItem.getProgressData());
                                downloadItemJSON.put("download_state", singleDownloadItem.getDownloadState());
                                downloadItemJSON.put("size", singleDownloadItem.getSize());
                                isUpdate = true;
                                break;
                            }
                        }
                        // No record with this url exists yet, so a new one is added at the end of
                        // the item list.
                        if(isUpdate == false){
                            JSONObject downloadItemJSON = new JSONObject();
                            downloadItemJSON.put("url", singleDownloadItem.getUrl());
                            downloadItemJSON.put("progress_data", singleDownloadItem.getProgressData());
                            downloadItemJSON.put("download_state", singleDownloadItem.getDownloadState());
                            downloadItemJSON.put("size", singleDownloadItem.getSize());
                            downloadItemJSONArray.put(downloadItemJSON);
                        }
                    }
                }
                // The whole file is rewritten even when no entry matched the guid; when rootJson
                // is null, nothing is written at all.
                saveJSONFile(jsonPath, rootJson.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns 0 when there is no file, no matching guid or url, or the stored progress is missing;
     * 0 therefore also stands for "nothing recorded".
     */
    public long getProgressData(String jsonPath, String guid, String url){
        long progressData = 0;
        SingleDownloadItem singleDownloadItem = getDownloadItem(jsonPath, guid, url);
        if(singleDownloadItem != null){
            progressData = singleDownloadItem.getProgressData();
        }
        return progressData;
    }
    
    /**
     * Sets the downloader-level state of the first entry whose guid matches and leaves the
     * per-item states unchanged; an unmatched guid still causes a full rewrite of the file.
     */
    public void saveDownloadState(String jsonPath, String guid, int state){
        JSONObject rootJson = getJSON(jsonPath, guid);
        try {
            if(rootJson != null){
                
                JSONArray singleDownloader = rootJson.getJSONArray("single_downloader");
                for (int i = 0; i < singleDownloader.length(); i++) {
                    JSONObject singleDownloaderJSON = singleDownloader.getJSONObject(i);
                    String compareGuid = "";
                    compareGuid = singleDownloaderJSON.optString("guid");
                    if(guid.equals(compareGuid)){
                        singleDownloaderJSON.put("download_state", state);
                        break;
                    }
                }
                saveJSONFile(jsonPath, rootJson.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns -1 when the file is absent, no entry matches, or the field is missing. That is the
     * same value createJSONFile seeds, so a freshly created file also reads -1.
     */
    public int getDownloadState(String jsonPath, String guid){
        int downloadState = -1;
        JSONObject rootJson = getJSON(jsonPath, guid);
        if(rootJson != null){
            try {
                JSONArray singleDownloader = rootJson.getJSONArray("single_downloader");
                for (int i = 0; i < singleDownloader.length(); i++) {
                    JSONObject singleDownloaderJSON = singleDownloader.getJSONObject(i);
                    String compareGuid = "";
                    compareGuid = singleDownloaderJSON.optString("guid");
                    if(guid.equals(compareGuid)){
                        downloadState = singleDownloaderJSON.optInt("download_state", -1);
                        break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return downloadState;
    }
    

    /**
     * FileWriter truncates and rewrites the file in the platform default charset. An empty path or
     * empty json is skipped, and an IOException is only logged, so callers cannot tell whether the
     * write succeeded.
     */
    public void saveJSONFile(String jsonPath, String json) {
        if (TextUtils.isEmpty(jsonPath) == false && TextUtils.isEmpty(json) == false) {
            try {
                FileWriter jsonFileWriter;
                jsonFileWriter = new FileWriter(jsonPath);
                jsonFileWriter.write(json);
                jsonFileWriter.flush();
                jsonFileWriter.close();
            } catch (IOException e) {
                Log.e("DreamBook", "JSONBuild saveJSONFile IOException error.");
            }
        }
    }
}
