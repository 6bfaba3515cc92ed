package com.syviria.dreambook.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.syviria.dreambook.MainApplication;
import com.syviria.dreambook.model.ResBookInfo;
import com.syviria.dreambook.model.ResFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 书籍文件列表: the server's book JSON (bookGuid, bookName, ..., bookModel.fileList[] with fileName,
 * fileMD5, fileSize, fileState, fileType) kept per book in the "fileList" preferences. fileState 0
 * means the file is still to fetch, 1 that it is on the device.
 */
public class MXRFileListManager {

    private static final String PREFERENCE_NAME = "fileList";
    private static final int NETWORK_TIMEOUT = 10000;

    private static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public boolean isLoaded(Context context, String guid) {
        return !TextUtils.isEmpty(getFileListContent(context, guid));
    }

    public void saveFileList(Context context, String guid, String json) {
        if (TextUtils.isEmpty(guid)) {
            return;
        }
        getPreferences(context).edit().putString(guid, json).commit();
    }

    public String getFileListContent(Context context, String guid) {
        if (TextUtils.isEmpty(guid)) {
            return null;
        }
        return getPreferences(context).getString(guid, null);
    }

    /** True when the book has a stored list and every file of it is on the device (state 1). */
    public boolean isComplete(Context context, String guid) {
        ResBookInfo info = getBookInfo(context, guid, true);
        if (info == null) {
            return false;
        }
        for (ResFile file : info.getResFileList()) {
            if (file.getFileState() != 1) {
                return false;
            }
        }
        return true;
    }

    public void removeFileList(Context context, String guid) {
        getPreferences(context).edit().remove(guid).commit();
    }

    /**
     * The stored list of the book; null when there is none or it can't be read. withFiles false
     * leaves out the files (only the book's own fields are read).
     */
    public ResBookInfo getBookInfo(Context context, String guid, boolean withFiles) {
        String json = getFileListContent(context, guid);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return parse(new JSONObject(json), withFiles);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The same as getBookInfo: the stored list of the book, or null. */
    public ResBookInfo getBook(Context context, String guid, boolean withFiles) {
        return getBookInfo(context, guid, withFiles);
    }

    /** The guid of the book whose list is stored on this device, or null when it has none. */
    public String findBook(Context context, String guid, boolean withFiles) {
        ResBookInfo info = getBookInfo(context, guid, withFiles);
        return info != null ? info.getBookGuid() : null;
    }

    /** How a book is read: its bookReadType 1 online, 2 offline, anything else not decided. */
    public enum READ_MODE {
        ONLINE, OFFLINE, UN_KOWN
    }

    public READ_MODE getReadMode(com.syviria.dreambook.model.Book book) {
        if (book == null) {
            return READ_MODE.UN_KOWN;
        }
        switch (book.getBookReadType()) {
            case 1:
                return READ_MODE.ONLINE;
            case 2:
                return READ_MODE.OFFLINE;
            default:
                return READ_MODE.UN_KOWN;
        }
    }

    /**
     * How many pages of the book may be read offline ("offlineLength" of its stored list); -1 when
     * the list sets no limit or there is no list.
     */
    public int getOfflineLength(Context context, String guid) {
        String json = getFileListContent(context, guid);
        if (TextUtils.isEmpty(json)) {
            return -1;
        }
        try {
            return new JSONObject(json).optInt("offlineLength", -1);
        } catch (JSONException e) {
            return -1;
        }
    }

    /** True when the stored list says the book must still be activated before it is read. */
    public boolean isNeedInactive(Context context, String guid) {
        ResBookInfo info = getBookInfo(context, guid, false);
        return info != null && info.getNeedActivate();
    }

    public String getPublisherID(Context context, String guid) {
        ResBookInfo info = getBookInfo(context, guid, false);
        return info == null ? null : info.getPublishID();
    }

    /** The book's page on the publisher's site ("mailUrl" of its list), or null. */
    public String getMailUrl(Context context, String guid) {
        String json = getFileListContent(context, guid);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            String url = new JSONObject(json).optString("mailUrl");
            return TextUtils.isEmpty(url) ? null : url;
        } catch (JSONException e) {
            return null;
        }
    }

    /** Marks every file of the book with the state and stores the list. */
    public void setAllResFileState(Context context, ResBookInfo info, int state) {
        if (info == null) {
            return;
        }
        for (ResFile file : info.getResFileList()) {
            file.setFileState(state);
        }
        saveFileList(context, info.getBookGuid(), convert2Json(info, true));
    }

    public void setAllResFileState(Context context, String guid, int state) {
        setAllResFileState(context, getBookInfo(context, guid, true), state);
    }

    /**
     * Stores the new list of the book; files that are the same (name and md5) as a file of the
     * old list keep the old list's state, so they are not fetched again.
     */
    public void updateFileList(Context context, String oldJson, String newJson, String guid) {
        try {
            ResBookInfo oldInfo = parse(new JSONObject(oldJson), true);
            ResBookInfo newInfo = parse(new JSONObject(newJson), true);
            Map<String, ResFile> oldFiles = new HashMap<String, ResFile>();
            for (ResFile file : oldInfo.getResFileList()) {
                oldFiles.put(file.getFileName(), file);
            }
            for (ResFile file : newInfo.getResFileList()) {
                ResFile old = oldFiles.get(file.getFileName());
                if (old != null && TextUtils.equals(old.getMd5(), file.getMd5())) {
                    file.setFileState(old.getFileState());
                }
            }
            saveFileList(context, guid, convert2Json(newInfo, true));
        } catch (JSONException e) {
            saveFileList(context, guid, newJson);
        }
    }

    /**
     * True when every file of the page folder (files named "folderName..." in the list) is on the
     * device.
     */
    public boolean pageIsDownloaded(String guid, String folderName) {
        if (TextUtils.isEmpty(folderName)) {
            return false;
        }
        ResBookInfo info = getBookInfo(MainApplication.getApplication(), guid, true);
        if (info == null) {
            // No list: the book was not fetched page by page, nothing of the page is missing.
            return true;
        }
        for (ResFile file : info.getResFileList()) {
            String name = FileOperator.getFileNameByPath(file.getFileName());
            if (name != null && name.startsWith(folderName) && file.getFileState() == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * The book as list JSON; withState false writes every file as still to fetch.
     */
    public String convert2Json(ResBookInfo info, boolean withState) {
        if (info == null) {
            return null;
        }
        try {
            JSONObject book = new JSONObject();
            book.put("bookGuid", info.getBookGuid());
            book.put("bookName", info.getBookName());
            book.put("bookIconUrl", info.getBookIconUrl());
            book.put("barCode", info.getBarCode());
            book.put("bookDesc", info.getBookDesc());
            book.put("bookListId", info.getBookListID());
            book.put("bookTagList", info.getBookTagList());
            book.put("bookSeries", info.getBookSeries());
            book.put("bookType", info.getBookType());
            book.put("createDate", info.getCreateTime());
            book.put("publisher", info.getPublishID());
            book.put("fileUrl", info.getFileUrl());
            book.put("totalSize", info.getTotalSize());
            book.put("bookReadType", info.getBookReadType());
            book.put("needActivate", info.getNeedActivate());
            book.put("previewBook", info.isPreviewBook());
            JSONArray files = new JSONArray();
            for (ResFile file : info.getResFileList()) {
                JSONObject item = new JSONObject();
                item.put("fileName", file.getFileName());
                item.put("url", file.getUrl());
                item.put("fileMD5", file.getMd5());
                item.put("fileSize", file.getSize());
                item.put("fileState", withState ? file.getFileState() : 0);
                item.put("fileType", file.getFileType());
                item.put("publisher", file.getPublisher());
                files.put(item);
            }
            JSONObject bookModel = new JSONObject();
            bookModel.put("fileList", files);
            book.put("bookModel", bookModel);
            return book.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private ResBookInfo parse(JSONObject book, boolean withFiles) {
        ResBookInfo info = new ResBookInfo();
        info.setBookGuid(book.optString("bookGuid"));
        info.setBookName(book.optString("bookName"));
        info.setBookIconUrl(book.optString("bookIconUrl"));
        info.setBarCode(book.optString("barCode"));
        info.setBookDesc(book.optString("bookDesc"));
        info.setBookListID(book.optString("bookListId"));
        info.setBookTagList(book.optString("bookTagList"));
        info.setBookSeries(book.optString("bookSeries"));
        info.setBookType(book.optString("bookType"));
        info.setCreateTime(book.optString("createDate"));
        info.setPublishID(book.optString("publisher"));
        String fileUrl = book.optString("fileUrl");
        String markersUrl = book.optString("MarkersURL");
        if (TextUtils.isEmpty(fileUrl) && !TextUtils.isEmpty(markersUrl)) {
            fileUrl = markersUrl.substring(0, markersUrl.lastIndexOf('/') + 1);
        }
        info.setFileUrl(fileUrl);
        info.setTotalSize(book.optLong("totalSize", 0));
        info.setBookReadType(book.optInt("bookReadType"));
        info.setNeedActivate(book.optBoolean("needActivate"));
        info.setPreviewBook(book.optBoolean("previewBook"));
        List<ResFile> list = new ArrayList<ResFile>();
        JSONObject bookModel = book.optJSONObject("bookModel");
        JSONArray files = bookModel == null ? null : bookModel.optJSONArray("fileList");
        if (withFiles && files != null) {
            for (int i = 0; i < files.length(); i++) {
                JSONObject item = files.optJSONObject(i);
                if (item == null || TextUtils.isEmpty(item.optString("fileName"))) {
                    continue;
                }
                ResFile file = new ResFile();
                file.setFileName(item.optString("fileName"));
                String url = item.optString("url");
                file.setUrl(TextUtils.isEmpty(url) ? item.optString("fileName") : url);
                file.setMd5(item.optString("fileMD5"));
                file.setSize(item.optLong("fileSize"));
                file.setFileState(item.optInt("fileState", 0));
                file.setFileType(item.optInt("fileType"));
                file.setPublisher(item.optString("publisher"));
                list.add(file);
            }
        }
        info.setResFileList(list);
        return info;
    }

    /** The text at the address (a book's file list), or null when it can't be fetched. */
    public String getWebFileContent(String fileUrl) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(fileUrl).openConnection();
            connection.setConnectTimeout(NETWORK_TIMEOUT);
            connection.setReadTimeout(NETWORK_TIMEOUT);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** True when the stored list marks the book as a preview (a few pages to try). */
    public boolean isPreviewBook(Context context, String guid) {
        ResBookInfo info = getBookInfo(context, guid, false);
        return info != null && info.isPreviewBook();
    }

    /** The first locked page of the stored book, or null when none is locked. */
    public String getLockedPage(Context context, String guid) {
        return com.syviria.dreambook.util.db.MXRDBManager.getInstance(context).getLockedPage(guid);
    }

    /**
     * True when the list holds zip files of the page folder (files named "folderName...zip"), so
     * the page is fetched on its own.
     */
    public boolean pageHasZip(String guid, String folderName) {
        if (TextUtils.isEmpty(folderName)) {
            return false;
        }
        ResBookInfo info = getBookInfo(MainApplication.getApplication(), guid, true);
        if (info == null) {
            return false;
        }
        for (ResFile file : info.getResFileList()) {
            String name = FileOperator.getFileNameByPath(file.getFileName());
            if (name != null && name.startsWith(folderName) && FileOperator.isZipFile(name)) {
                return true;
            }
        }
        return false;
    }
}
