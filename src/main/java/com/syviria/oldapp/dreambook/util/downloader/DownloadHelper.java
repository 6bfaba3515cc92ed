/*
 * Keeps the database records of book downloads up to date and sends each download record to the
 * server. It also measures remote file sizes over HTTP, tracks per-URL byte progress, and splits a
 * book's resource file list into two parts. Progress lives in mProgressDataMap as a sum per URL.
 * getCachedProgressData fills an entry lazily from database rows, cacheProgressData adds to it or
 * replaces it, and rollBackProgress deletes the rows for a URL and reloads the entry. Progress and
 * state writes go through one lock object, and every database call uses the Context held by the
 * singleton.
 */
package com.syviria.oldapp.dreambook.util.downloader;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.dreambook.MainApplication;
import com.syviria.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.manager.PurchaseLogsManager;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.BookActivation;
import com.syviria.dreambook.model.CacheProgress;
import com.syviria.dreambook.model.DownloadFail;
import com.syviria.dreambook.model.LoadInfor;
import com.syviria.dreambook.model.PurchaseBook;
import com.syviria.dreambook.model.ResBookInfo;
import com.syviria.dreambook.model.ResFile;
import com.syviria.oldapp.dreambook.util.BookDownloadFailUtils;
import com.syviria.oldapp.dreambook.util.ConversionUtils;
import com.syviria.dreambook.util.Cryption;
import com.syviria.dreambook.util.FileOperator;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.dreambook.util.MXRFileListManager;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.dreambook.util.db.DBActivationManager;
import com.syviria.dreambook.util.db.DBBookShelfManager;
import com.syviria.oldapp.dreambook.util.db.DBUserManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single shared helper; callers reach it through getInstance, and init may swap the Context it
 * uses.
 */
public class DownloadHelper {
    /** Default MXRDBManager lock. */
    private Object mDBLock = new Object();
    /**
     * Bytes downloaded so far, keyed by URL, held in memory. A missing key means the total has not
     * been loaded yet, so getCachedProgressData reads it from the database.
     */
    private Map<String, Long> mProgressDataMap = new HashMap<String, Long>();
    /** Single instance of DownloadHelper. */
    private static DownloadHelper sDownloadHelper;
    /**
     * Set to the application in the constructor and replaced by init. Methods that check it return
     * a default (-1 or 0) or do nothing when it is null.
     */
    private Context mContext;

    /**
     * Uses the application object, so database calls work even before init is called.
     */
    private DownloadHelper() {
        mContext = MainApplication.getApplication();
    }

    /** Get instance. */
    public static DownloadHelper getInstance() {
        // Created lazily on the first call and reused after that.
        if (sDownloadHelper == null) {
            sDownloadHelper = new DownloadHelper();
        }

        return sDownloadHelper;
    }

    /** init. */
    public void init(Context context) {
        // Later database calls use this Context; passing null makes the progress readers return
        // their defaults.
        mContext = context;
    }

    /**
     * save Book to Database.
     */
    public boolean saveBookToDB(Book resbook, int downstate, boolean isFirst) {
        // Returns true only when a new row is inserted for the GUID. If a row already exists it is
        // updated in place and false is returned.
        boolean resault = false;
        // Also clears the flag on the caller's object, not just on the stored row.
        resbook.setIsNeedUpdate(false);
        Book book = MXRDBManager.getInstance(mContext).getBook(resbook.getGUID());
        if (book == null) {
            book = new Book();
            book.setBookName(resbook.getBookName());
            book.setGUID(resbook.getGUID());
            book.setISBN(resbook.getISBN());
            book.setBookSize(resbook.getBookSize());
            book.setLoadState(downstate);
            // A read time of 0 counts as unset, so the current time is used instead.
            if (resbook.getReadTime() == 0) {
                book.setReadTime(System.currentTimeMillis());
            } else {
                book.setReadTime(resbook.getReadTime());
            }
            book.setPressID(resbook.getPressID());
            book.setPressName(resbook.getPressName());
            book.setBookType(resbook.getBookType());
            book.setCoverImagePath(resbook.getCoverImagePath());
            book.setCreateDate(resbook.getCreateDate());
            book.setFileListURL(resbook.getFileListURL());
            book.setBookTagList(resbook.getBookTagList());
            book.setBookListID(resbook.getBookListID());
            book.setLoadType(Book.LOAD_TYPE_DOWNLOAD);
            book.setBookAuthor(resbook.getBookAuthor());
            book.setLockedPage(resbook.getLockedPage());
            book.setBookPrice(resbook.getBookPrice());
            book.setUnlockType(resbook.getUnlockType());

            // isFirst puts the book after the highest order index (max 5 gives 6); otherwise it
            // goes before the lowest (min 2 gives 1).
            if (isFirst) {
                book.setOrderIndex(DBBookShelfManager.getInstance().getMaxOrderIndex(mContext) + 1);
            } else {
                book.setOrderIndex(DBBookShelfManager.getInstance().getMinOrderIndex(mContext) - 1);
            }

            // One below the current minimum, so the latest download gets the smallest index (min
            // -3 gives -4).
            book.setDownloadIndex(DBBookShelfManager.getInstance().getMinDownloadIndex(mContext) - 1);
            book.setCreaterUserID(resbook.getCreaterUserID());
            // Value 7 sets bits 1, 2 and 4 together; updateBookToDB tests bits 2 and 4 separately.
            book.setShelfType(7);
            book.setBookCategory(resbook.getBookCategory());
            book.setFreeByScan(resbook.isFreeByScan());
            book.setCourseId(resbook.getCourseId());
            book.setCourseName(resbook.getCourseName());
            book.setBookReadType(resbook.getBookReadType());//保存书籍阅读形式
            // Marks a scanned book as bought when the purchase log has its GUID. The mark is only
            // ever set here, never cleared.
            if (PurchaseLogsManager.getInstance().hasPurchased(resbook.getGUID())) {
                book.setScanBookIsPurchase(1);
            }

            MXRDBManager.getInstance(mContext).saveBook(book);
            resault = true;
        } else {
            // An existing row keeps its name, order and download indexes. Only the reading form,
            // category, update flag and shelf type are refreshed, and the percent is reset to 0.
            book.setBookReadType(resbook.getBookReadType());//更新书籍阅读形式
            book.setDownloadPercent(0);
            book.setBookCategory(resbook.getBookCategory());
            book.setIsNeedUpdate(false);
            book.setShelfType(7);
            if (PurchaseLogsManager.getInstance().hasPurchased(resbook.getGUID())) {
                book.setScanBookIsPurchase(1);
            }
            MXRDBManager.getInstance(mContext).updateBook(book);
        }

        return resault;
    }

    /** get file size from server. */
    public long getFileSizeFromServer(String address) {
        // Returns the Content-Length on status 200 and -1 for other statuses below 400 or on an
        // exception. For 400 and above it returns the negated status, so 404 gives -404.
        int size = -1;
        HttpURLConnection conn = null;

        try {
            // The address is encoded before it is parsed, so characters that a raw URL cannot hold
            // do not throw MalformedURLException.
            address = MethodUtil.getInstance().encode(address);

            URL url = new URL(address);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            // Asks for an uncompressed body, so the reported length is the real byte count of the
            // file.
            conn.setRequestProperty("Accept-Encoding", "identity");

            int responseCode = conn.getResponseCode();

            if (responseCode < 400) {
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    size = conn.getContentLength();
                }
            } else {
                size = -responseCode;

                // Errors while reporting the failure are swallowed, so the negative size is still
                // returned.
                try {
                    DownloadFail fail = new DownloadFail();

                    fail.setErrorMessage("" + responseCode);
                    BookDownloadFailUtils.postDownloadFail(fail, mContext, false);
                } catch (Exception e) {
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the exception paths, so the connection is always
            // released.
            if (conn != null) {
                conn.disconnect();
            }
        }

        return size;
    }

    /** 当下载文件是part two时保存相关信息 */
    public void savePartTwoInfo(LoadInfor loadInfor) {
        // Insert-or-update keyed by the book GUID, so calling it again for the same book
        // overwrites the earlier entry.
        MXRDBManager instance = MXRDBManager.getInstance(mContext);
        if (instance.getPartTwoInfo(loadInfor.getBookGUID()) == null) {
            instance.addPartTwoInfo(loadInfor);
        } else {
            instance.updatePartTwoInfo(loadInfor);
        }
    }

    /**
     * Reads the size from a connection the caller opened and does not disconnect it. Returns -2
     * for status 400 and above, and -1 when no Content-Length header is found or an IOException
     * occurs.
     */
    public long getFileSizeFromServer(HttpURLConnection conn) {
        int size = -1;

        try {
            int responseCode = conn.getResponseCode();

            if (responseCode >= 400) {
                return -2;
            }

            // Header keys are scanned from index 1, skipping index 0, until getHeaderFieldKey
            // returns null.
            int index = 1;

            while (true) {
                String fieldKey = conn.getHeaderFieldKey(index++);

                if (fieldKey == null) {
                    break;
                }

                // The comparison is case-sensitive, so a header sent as content-length is not
                // matched and -1 is returned.
                if (fieldKey.equals("Content-Length")) {
                    String sizeString = conn.getHeaderField(fieldKey);

                    size = Integer.parseInt(sizeString);

                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return size;
    }

    /**
     * Returns false when no row exists for the GUID. Otherwise it fills in the metadata, sets load
     * state 2 and the given size, and writes the row through updateDownloadInfo.
     */
    public boolean updateBookToDB(ResBookInfo info, long bookSize) {
        Book book = MXRDBManager.getInstance(mContext).getBook(info.getBookGuid());
        if (book != null) {
            // A stored name is kept; only an empty one is filled from the server info.
            if(TextUtils.isEmpty(book.getBookName())){
                book.setBookName(info.getBookName());
            }
            book.setCoverImagePath(info.getBookIconUrl());
            book.setSeries(info.getBookSeries());
            book.setLoadState(2);
            book.setPressID(info.getPublishID());
            book.setBookSize(bookSize);

            // A missing creator is taken from the publisher ID in the book's file list.
            if (TextUtils.isEmpty(book.getCreaterUserID())) {
                MXRFileListManager fLManager = new MXRFileListManager();
                String publisherID = fLManager.getPublisherID(mContext, book.getGUID());
                book.setCreaterUserID(publisherID);
            }

            // Moves the book in front of all others in download order, as saveBookToDB does.
            book.setDownloadIndex(DBBookShelfManager.getInstance().getMinDownloadIndex(mContext) - 1);

            int shelfType = book.getShelfType();

            // Makes sure bits 2 and 4 are both set while keeping the other bits: 1 becomes 7, and
            // 6 stays 6.
            if (((shelfType & 2) == 0) || ((shelfType & 4) == 0)) {
                book.setShelfType((book.getShelfType() | 2) | 4);
            }

            MXRDBManager.getInstance(mContext).updateDownloadInfo(book);

            return true;
        }

        return false;
    }

    /** Save progress data to database. */
    public void saveProgressDataToDB(String hostAddress, long progress, String bookGuid) {
        // mDBLock serializes the progress, state, percent and type writes made through this helper
        // with one another.
        synchronized (mDBLock) {
            MXRDBManager.getInstance(mContext).saveCacheProgress(bookGuid, hostAddress, progress);
        }
    }
    /** Update the shelf type of a book in database. */
    public void updateShelfTypeToDB(String bookGuid, int shelfType) {
        synchronized (mDBLock) {
            MXRDBManager.getInstance(mContext).updateShelfTypeToDB(bookGuid, shelfType);
        }
    }

    /** Update the download state of a book in database. */
    public void updateDownloadStateToDB(String bookGuid, int downloadState) {
        synchronized (mDBLock) {
            MXRDBManager.getInstance(mContext).updateDownloadStateForBook(bookGuid, downloadState);
        }
    }

    public void updateDownloadPercentToDB(String bookGuid, float downloadPercent) {
        synchronized (mDBLock) {
            MXRDBManager.getInstance(mContext).updateDownloadPercentForBook(bookGuid, downloadPercent);
        }
    }

    /** Update the load type of a book in database. */
    public void updateDownloadTypeToDB(String bookGuid, int loadType) {
        synchronized (mDBLock) {
            MXRDBManager.getInstance(mContext).updateLoadTypeForBook(bookGuid, loadType);
        }
    }

    /** Get progress data from database. */
    public long getSavedProgressDataFromDB(String hostAddress) {
        // -1 signals that no Context is available, as distinct from any value read from the
        // database.
        if (mContext == null) {
            return -1;
        }

        synchronized (mDBLock) {
            long progress = MXRDBManager.getInstance(mContext).getCacheProgress(hostAddress);

            return progress;
        }
    }

    /** delete progress data from database. */
    public void deleteProgressDataByID(String bookGuid) {
        // Removes the progress rows stored under the book GUID, then the in-memory entry under the
        // same key, both inside the lock.
        if (mContext == null) {
            return;
        }

        synchronized (mDBLock) {
            MXRDBManager.getInstance(mContext).deleteCacheProgress(bookGuid);
            deleteCachedData(bookGuid);
        }
    }

    /** delete progress data from database. */
    private void deleteProgressDataByURL(String hostAddress, String bookGuid) {
        // Deletes only the rows that match both the host address and the book GUID; other rows for
        // the book remain.
        if (mContext == null) {
            return;
        }

        synchronized (mDBLock) {
            MXRDBManager.getInstance(mContext).deleteCacheProgress(hostAddress, bookGuid);
        }
    }

    /** Cache the progress data. */
    public void cacheProgressData(String url, long progress, boolean clear) {
        // With clear the value replaces the entry; without it, it is added. If 100 is stored, (50,
        // false) gives 150 and (50, true) gives 50.
        if (mProgressDataMap == null) {
            return;
        }

        if (clear) {
            mProgressDataMap.put(url, progress);
        } else {
            if (mProgressDataMap.get(url) != null) {
                progress += mProgressDataMap.get(url);
            }

            mProgressDataMap.put(url, progress);
        }
    }

    /** Get the cached progress data. */
    public long getCachedProgressData(String url) {
        // Returns 0 when there is no Context or no total is available. On a cache miss it sums
        // every database row for the URL, so rows of 300 and 200 give 500.
        if (mContext == null) {
            return 0;
        }

        if (mProgressDataMap == null) {
            return 0;
        }

        Long tmp = mProgressDataMap.get(url);

        if (tmp == null) {
            List<CacheProgress> list = MXRDBManager.getInstance(mContext).getCaches(url);

            if (list != null) {
                long progress = 0;

                for (CacheProgress cacheProgress : list) {
                    progress += cacheProgress.getProgress();
                }

                // Uses clear=true so the loaded total replaces the entry instead of being added to
                // it.
                cacheProgressData(url, progress, true);
                tmp = progress;
            }
        }

        // If getCaches returned null, nothing is cached, so the next call queries the database
        // again.
        return tmp == null ? 0 : tmp;
    }

    /** delete data from cache. */
    public void deleteCachedData(String url) {
        if (mProgressDataMap == null) {
            return;
        }

        mProgressDataMap.remove(url);
    }

    /** clear the cached data. */
    public void clearCachedData() {
        if (mProgressDataMap == null) {
            return;
        }

        mProgressDataMap.clear();
    }

    /** roll back the progress. */
    public void rollBackProgress(String hostAddress, String bookGuid) {
        // The order matters. The rows go first, then the cache entry, so the reload below sums
        // only the rows that remain; without removing the entry, the old total would be kept.
        deleteProgressDataByURL(hostAddress, bookGuid);
        deleteCachedData(hostAddress);
        // The return value is ignored; the call only refills the map entry from the database.
        getCachedProgressData(hostAddress);
    }

    private int getUnlockType(Book book) {
        // The type from a purchase record overrides the one stored on the book.
        int state = 0;
        PurchaseBook purchaseBook = PurchaseLogsManager.getInstance().getPurchaseBook(book.getGUID());

        if (purchaseBook != null) {
            state = purchaseBook.getUnlockType();
        } else {
            state = book.getUnlockType();
        }
        //扫码免费的下载状态上报平台,应该是免费类型
        if (state == 3) {
            state = 0;
        }
        return state;
    }

    /** 新增下载记录. */
    public void addDownloadRecord(Book book) {
        // A null book sends nothing.
        if (book == null) {
            return;
        }

        // swing
        if (MXRDBManager.getInstance(mContext).getSwingEgg(book.getGUID()) != null) {
            // The source is sent as bookSource in the request body built below.
            book.setBookSource(1);
        }

        // POST whose URL carries the current time, so every request URL differs. The body is built
        // in getBody when Volley sends it, and the callbacks run later on Volley's delivery
        // thread.
        MxrRequest downloadRecordRequest = new MxrRequest(Request.Method.POST, URLS.ADD_DOWNLOAD_RECORD + "?t="
                + System.currentTimeMillis(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        MXRDebug.print("onResponse");

                        int lastCount = 0;

                        // On an error response the local purchase entry is dropped and the
                        // download logs are resynced for the current user and device.
                        if (ResponseHelper.isErrorResponse(response)) {
                            PurchaseLogsManager.getInstance().removePurchaseBookByGuid(book.getGUID());
                            String userId = String.valueOf(MXRDBManager.getInstance(mContext).getLoginUserID());
                            String deviceId = DBUserManager.getInstance().getDeviceId(mContext, userId);
                            PurchaseLogsManager.getInstance().updateDownLoadLogs(deviceId, userId, true, null);
                        } else {
                            // Records a purchase only for a book that is externally unlocked, not
                            // unlock type 1 or 4, not VIP, and not type "110".
                            if (book.getUnlockType() != 1 && book.getUnlockType() != 4 && book.isExternalUnlock()
                                    && book.getIsVipBook() != 1
                                    && !book.getBookType().equals("110")) {
                                PurchaseBook purchaseBook = ConversionUtils.bookToPurchaseBook(book);

                                purchaseBook.setUnlockType(getUnlockType(book));
                                PurchaseLogsManager.getInstance().addToPurchaseList(purchaseBook);
                            }
                            // 记录书籍未激活状态
                            if (book.getIsVipBook() != 1 && book.getUnlockType() != 0 && book.isExternalUnlock()
                                    && book.getIsUnitFree() != 1
                                    && !book.getBookType().equals("110")) {
                                // Only reached for a book that is not VIP, has an unlock type
                                // other than 0, is externally unlocked, is not unit-free and is
                                // not type "110".
                                BookActivation bookActivation = new BookActivation();
                                bookActivation.setBookGUID(book.getGUID());
                                bookActivation.setActivatState(0);

                                DBActivationManager.getInstance().saveBookActivation(mContext, bookActivation);
                            }

                            // 更新剩余下载次数
                            String body = Cryption.decryption(response.optString("Body"));

                            // If the decrypted body is not valid JSON, the error is only logged
                            // and no broadcast is sent.
                            try {
                                JSONObject jsonObj = new JSONObject(body);

                                lastCount = jsonObj.optInt("lastCount");

                                // A negative remaining count is clamped, so -1 is broadcast as 0.
                                if (lastCount < 0) {
                                    lastCount = 0;
                                }

                                // Receivers get the book GUID and the remaining download count.
                                Intent intent = new Intent("action_unlock_book");
                                intent.putExtra("guid", book.getGUID());
                                intent.putExtra("surplusTimes", lastCount);
                                mContext.sendBroadcast(intent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failures are only logged; the request is not retried and no local state
                        // changes.
                        MXRDebug.printServerError(error, "URLS.ADD_DOWNLOAD_RECORD");
                    }
                }) {

            @Override
            public byte[] getBody() {
                // Worked out when the body is built, so purchase changes made after queuing are
                // included.
                int unlockType1 = getUnlockType(book);

                HashMap<String, Object> params = new HashMap<String, Object>();
                int loginUserID = MXRDBManager.getInstance(mContext).getLoginUserID();
                String userId = String.valueOf(loginUserID);
                String deviceId = DBUserManager.getInstance().getDeviceId(mContext, userId);

                params.put("deviceID", deviceId);
                params.put("bookGUID", book.getGUID());
                if (unlockType1 == 8) {//扫码定价书籍
                    // For type 8, a price above 0 sends 4 if bought and 7 if not, and the purchase
                    // flag is refreshed; a price of 0 or less sends 0.
                    if (book.getBookPrice() > 0) {
                        if (PurchaseLogsManager.getInstance().hasPurchased(book.getGUID())) {//统计下载时的扫码状态
                            params.put("unlockType", 4);
                        } else {
                            params.put("unlockType", 7);
                        }
                        //更新一次是否购买
                        DBBookShelfManager.getInstance().updateScanBookPurchaseState(mContext, book.getGUID());
                    } else {
                        params.put("unlockType", 0);
                    }
                } else {
                    params.put("unlockType", unlockType1);
                }
                params.put("codeID", PurchaseLogsManager.getInstance().getCodeIdByGuid(book.getGUID()));//每次重新获取
                params.put("userId", loginUserID);
                // Any source other than 1 is sent as 0.
                params.put("bookSource", book.getBookSource() == 1 ? 1 : 0);//书籍来源
                params.put("isUnitFree", book.getIsUnitFree());//是否是单册免费

                // The map is turned into the request bytes by encryptionBody.
                return encryptionBody(params);
            }
        };

        // Queued asynchronously; this method returns before any response arrives.
        VolleyManager.getInstance().addRequest(downloadRecordRequest);
    }

    /**
     * Takes the splittable zips out of oldFileList. The first half, rounded up, is added back at
     * the end of oldFileList, and the rest is returned with readThrough.zip appended. The list is
     * changed in place, so it must support remove and add.
     */
    public ArrayList<ResFile> splitPartOne(List<ResFile> oldFileList) {
        ArrayList<ResFile> partBFileList = new ArrayList<>();

        ResFile readThroughFile = null;

        Iterator<ResFile> iterator = oldFileList.iterator();

        while (iterator.hasNext()) {
            ResFile file = iterator.next();
            String name = FileOperator.getFileNameByPath(file.getFileName());

            // Files named others.zip or markers.zip, files that are not zips, and files of the
            // common publisher stay in the list. readThrough.zip is pulled out only when it
            // reaches this branch.
            if (name.equals("others.zip") || name.equals("markers.zip") || !FileOperator.isZipFile(name)
                    || ResFile.PUBLISHER_COMMON.equals(file.getPublisher())) {
                if (name.equals("readThrough.zip")) {
                    readThroughFile = file;
                    iterator.remove();
                }

                continue;
            }

            // Zips of the common file type also stay in the original list.
            if(file.getFileType() != ResFile.FILE_TYPE_COMMON){
                partBFileList.add(file);
                iterator.remove();
            }
        }

        // 前一半（向上取整）的zip包放回原列表
        int loop = partBFileList.size();

        // Rounds the half up: 5 zips put 3 back and return 2; 4 zips put back 2 and return 2.
        loop = loop / 2 + (loop % 2 > 0 ? 1 : 0);

        // Removing from index 0 keeps the original order, so the earlier zips go back to part one.
        for (int i = 0; i < loop && !partBFileList.isEmpty(); ++i) {
            oldFileList.add(partBFileList.remove(0));
        }

        // Added last, so readThrough.zip always ends part two.
        if (readThroughFile != null) {
            partBFileList.add(readThroughFile);
        }

        return partBFileList;
    }

    /**
     * Replaces the list contents with the part-two files. Part one, added back by splitPartOne, is
     * lost when the list is cleared.
     */
    public void splitPartTwo(List<ResFile> fileList) {
        List<ResFile> partOneFileList = splitPartOne(fileList);

        fileList.clear();
        fileList.addAll(partOneFileList);
    }

    /**
     * Adds the prefix only once: "abc" gives "part2_abc", and a GUID that already contains it is
     * returned unchanged.
     */
    public static String getPart2Guid(final String guid) {
        String newGuid;

        if (guid.contains("part2_")) {
            newGuid = guid;
        } else {
            newGuid = "part2_" + guid;
        }

        return newGuid;
    }

    /**
     * Removes every occurrence of the prefix anywhere in the string, so "part2_abc" gives "abc"
     * and the GUID from getPart2Guid is reversed.
     */
    public static String getOrigGuid(final String guid) {
        return guid.replaceAll("part2_", "");
    }
}
