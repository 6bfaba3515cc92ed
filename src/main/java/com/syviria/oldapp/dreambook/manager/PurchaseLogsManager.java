/*
 * Keeps the user's purchased books in memory and mirrors them in the private file purchase.json.
 * The first getInstance call reads that file into mPurchaseBooks. Lookups scan the list by GUID
 * under a lock on the list, and adding a single book also appends it to the file.
 * updateDownLoadLogs fetches the full purchase list from the server and replaces both the list and
 * the file with it. It retries failed requests a limited number of times before telling the
 * caller. init should run before getInstance to choose the Context; otherwise the application
 * object is used.
 */
package com.syviria.oldapp.dreambook.manager;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.syviria.network.BaseObserver;
import com.syviria.network.RetrofitClient;
import com.syviria.network.ServerException;
import com.syviria.dreambook.MainApplication;
import com.syviria.dreambook.model.PurchaseBook;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.oldapp.dreambook.util.db.DBUserManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.webapi.UserApi;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseLogsManager {
    private static PurchaseLogsManager sPurchaseLogsManager;
    /**
     * Shared by all instances; set by init or by the constructor, and kept once set.
     */
    private static Context sContext;
    /**
     * Guarded by synchronizing on this list itself; the reference is never reassigned, so every
     * method locks the same object.
     */
    private List<PurchaseBook> mPurchaseBooks = new ArrayList<PurchaseBook>();
    private final int RELOAD_TIME = 2;
    /**
     * Retries left for the current server refresh; reset to RELOAD_TIME only when a refresh starts
     * with isChangeTime true.
     */
    private int mReloadTime = RELOAD_TIME;

    /**
     * Reads purchase.json, when present and non-empty, into the list; the file IO runs on the
     * calling thread.
     */
    public PurchaseLogsManager() {
        if (sContext == null) {
            sContext = MainApplication.getApplication();
        }
        String json = getJson(sContext);
        if (!TextUtils.isEmpty(json)) {
            parsePurchaseBooks(json);
        }
    }

    /**
     * A non-null context is kept only if none is stored yet; a null argument falls back to the
     * application object.
     */
    public static void init(Context context) {
        if (sContext == null && context != null) {
            sContext = context;
        } else if (sContext == null) {
            sContext = MainApplication.getApplication();
        }
    }

    public static PurchaseLogsManager getInstance() {
        if (sPurchaseLogsManager == null) {
            sPurchaseLogsManager = new PurchaseLogsManager();
        }
        return sPurchaseLogsManager;
    }

    /**
     * JSON keys that putJsonObject writes for each book in purchase.json.
     */
    private class UserProperty {

        public static final String BOOK_GUID = "bookGUID";
        public static final String BOOK_NAME = "bookName";
        public static final String BOOK_ICON_URL = "bookCoverURL";
        public static final String BOOK_DESC = "bookDESC";
        public static final String PUBLISHER_NAME = "publisherName";
        public static final String BOOK_SIZE = "bookSize";
        public static final String FILELIST_URL = "bookFilelistURL";
        public static final String BOOK_UNLOCK_TYPE = "bookUnlockType";
        public static final String SURPLUS_UNLOCK_TIMES = "surplusUnlockTimes";

    }

    /**
     * 判断是否已经购买过此图书
     *
     * @param bookGuid
     * @return true 已经购买  false 未购买
     */
    public boolean hasPurchased(String bookGuid) {
        // An exception during the scan is reported to analytics and the method then answers false,
        // the same as for no match.
        if (TextUtils.isEmpty(bookGuid)) {
            return false;
        }
        boolean isHasPurchased = false;
        synchronized (mPurchaseBooks) {
            try {
                Iterator<PurchaseBook> iterator = mPurchaseBooks.iterator();
                while (iterator.hasNext()) {
                    PurchaseBook book = iterator.next();
                    if (bookGuid.equals(book.getGUID())) {
                        isHasPurchased = true;
                        break;
                    }
                }
            } catch (Exception e) {
                MobclickAgent.reportError(sContext, e);
            }
            return isHasPurchased;
        }
    }

    /**
     * Duplicates are detected with PurchaseBook.equals, not by GUID. The file append runs while
     * the lock is held, so other callers of the list wait for the write.
     */
    public void addToPurchaseList(PurchaseBook book) {
        synchronized (mPurchaseBooks) {
            if (mPurchaseBooks.contains(book)) {
                return;
            }
            mPurchaseBooks.add(book);
            savePurchaseHistory(book);
        }
    }

    /**
     * Removes only the first book with this GUID, and only from memory; purchase.json is not
     * changed here, so a later read of the file can bring the book back.
     */
    public void removePurchaseBookByGuid(String bookGuid) {
        synchronized (mPurchaseBooks) {
            if (TextUtils.isEmpty(bookGuid)) {
                return;
            }
            if (mPurchaseBooks == null || mPurchaseBooks.size() <= 0) {
                return;
            }
            Iterator<PurchaseBook> iterator = mPurchaseBooks.iterator();
            while (iterator.hasNext()) {
                PurchaseBook book = iterator.next();
                if (bookGuid.equals(book.getGUID())) {
                    iterator.remove();
                    break;
                }
            }
        }
    }

    /**
     * Returns 0 both for an empty GUID and for a GUID not in the list, so 0 also means not found.
     */
    public int getCodeIdByGuid(String bookGuid) {
        if (TextUtils.isEmpty(bookGuid)) {
            return 0;
        }
        synchronized (mPurchaseBooks) {
            Iterator<PurchaseBook> iterator = mPurchaseBooks.iterator();
            while (iterator.hasNext()) {
                PurchaseBook book = iterator.next();
                if (bookGuid.equals(book.getGUID())) {
                    return book.getCodeID();
                }
            }
        }
        return 0;
    }

    /**
     * Returns the list's own object, not a copy, or null when the GUID is empty or absent.
     */
    public PurchaseBook getPurchaseBook(String bookGuid) {
        if (TextUtils.isEmpty(bookGuid)) {
            return null;
        }
        synchronized (mPurchaseBooks) {
            Iterator<PurchaseBook> iterator = mPurchaseBooks.iterator();
            while (iterator.hasNext()) {
                PurchaseBook book = iterator.next();
                if (bookGuid.equals(book.getGUID())) {
                    return book;
                }
            }
        }
        return null;
    }

    /**
     * Replaces the whole list without touching the file. The list is cleared first, so if addAll
     * throws, for example on a null argument, the error is reported and the list stays empty.
     */
    public void addToPurchaseList(List<PurchaseBook> purchaseBooks) {
        synchronized (mPurchaseBooks) {
            try {
                mPurchaseBooks.clear();
                mPurchaseBooks.addAll(purchaseBooks);
            } catch (Exception e) {
                MobclickAgent.reportError(sContext, e);
            }
        }
    }

    /**
     * Reads the whole file, appends this book and rewrites the file. If the stored text is not a
     * JSON array, the error is reported and nothing is written; a missing or empty file starts a
     * new array holding only this book.
     */
    public void savePurchaseHistory(PurchaseBook book) {
        String json = getJson(sContext);
        if (!TextUtils.isEmpty(json)) {
            JSONArray jsonArray;
            try {
                jsonArray = new JSONArray(json);
                putJsonObject(jsonArray, book);
            } catch (JSONException e) {
                MobclickAgent.reportError(sContext, e);
            }
        } else {
            JSONArray jsonArray = new JSONArray();
            putJsonObject(jsonArray, book);
        }

    }

    /**
     * Builds one object with the UserProperty keys, appends it to the given array and saves the
     * entire array through saveFile.
     */
    private void putJsonObject(JSONArray jsonArray, PurchaseBook book) {
        try {
            JSONObject bookObj = new JSONObject();
            bookObj.put(UserProperty.BOOK_GUID, book.getGUID());
            bookObj.put(UserProperty.BOOK_NAME, book.getBookName());
            bookObj.put(UserProperty.BOOK_ICON_URL, book.getCoverImagePath());
            bookObj.put(UserProperty.BOOK_DESC, book.getBookDesc());
            bookObj.put(UserProperty.PUBLISHER_NAME, book.getPublisherName());
            bookObj.put(UserProperty.BOOK_SIZE, book.getBookSize());
            bookObj.put(UserProperty.FILELIST_URL, book.getFileListURL());
            bookObj.put(UserProperty.BOOK_UNLOCK_TYPE, book.getUnlockType());
            bookObj.put(UserProperty.SURPLUS_UNLOCK_TIMES, book.getSurplusUnlockTimes());
            jsonArray.put(bookObj);
            saveFile(sContext, jsonArray.toString());
        } catch (JSONException e) {
            MobclickAgent.reportError(sContext, e);
        }
    }

    /**
     * The list is replaced only when the parser returns at least one book, so an empty or null
     * result keeps the current entries. Only fastjson's JSONException is caught here.
     */
    private void parsePurchaseBooks(String json) {
        try {
            List<PurchaseBook> purchaseBooks = ARUtil.getInstance().parsePurchaseBook(json, sContext);
            if (purchaseBooks != null && purchaseBooks.size() > 0) {
                addToPurchaseList(purchaseBooks);
            }
        } catch (com.alibaba.fastjson.JSONException e) {
            MXRDebug.print("json parse exception");
        }
    }

    public boolean isFileExist(Context context) {
        File file = context.getFileStreamPath("purchase.json");
        if (file != null && file.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Lines are joined with no separator, so text stored over two lines such as [{...}, and {...}]
     * is returned as one line. Returns an empty string when the context is null, the file is
     * missing or reading fails.
     */
    private String getJson(Context context) {
        StringBuilder json = new StringBuilder("");
        if (context != null && isFileExist(context)) {
            FileInputStream in;
            try {
                in = context.openFileInput("purchase.json");
                InputStreamReader inputStreamReader =
                        new InputStreamReader(in);
                BufferedReader reader = new BufferedReader(inputStreamReader);
                String line = null;
                while ((line = reader.readLine()) != null) {
                    json.append(line);
                }
                in.close();
                return json.toString();
            } catch (FileNotFoundException e) {
                MobclickAgent.reportError(sContext, e);
            } catch (IOException e) {
                MobclickAgent.reportError(sContext, e);
            }
        }
        return json.toString();
    }

    /**
     * Overwrites purchase.json in private mode with the UTF-8 bytes of the string. Returns true
     * only after a successful write; a null context or an empty string writes nothing and returns
     * false.
     */
    public boolean saveFile(Context context, String jsonstr) {
        if (context == null) {
            return false;
        }
        boolean isSuccess = false;
        FileOutputStream out = null;
        try {
            if (!TextUtils.isEmpty(jsonstr)) {
                out = context.openFileOutput("purchase.json",
                        Context.MODE_PRIVATE);
                out.write(jsonstr.getBytes("utf-8"));
                out.flush();
                out.close();
                isSuccess = true;
            }
        } catch (Exception e) {
            MobclickAgent.reportError(sContext, e);
        }

        return isSuccess;
    }

    /**
     * Starts a refresh for the logged-in user with that user's device id, a fresh retry count and
     * no callback.
     */
    public void updateDownLoadLogs(Context context) {
        int userId = MXRDBManager.getInstance(context).getLoginUserID();
        updateDownLoadLogs(DBUserManager.getInstance().getDeviceId(context,
                        String.valueOf(userId)),
                userId + "", true, null);
    }

    public void updateDownLoadLogs(String deviceid, String userid,
                                   boolean isChangeTime, PurchaseRecord purchaseRecord) {
        if (isChangeTime) {
            mReloadTime = RELOAD_TIME;
        }
        // deviceid is quoted but userid is not, so userid must be numeric text: device abc and
        // user 42 give {"deviceID":"abc","userID":42}.
        String json = "{\"deviceID\":\"" + deviceid + "\",\"userID\":" + userid
                + "}";
        // Both the request and its callbacks run on an IO scheduler, so PurchaseRecord methods are
        // not called on the main thread.
        RetrofitClient.get()
                .create(UserApi.class)
                .loadBookLogs(json)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new BaseObserver<List<PurchaseBook>>(sContext) {
                    @Override
                    public void onNext(List<PurchaseBook> responseBody) {
                        // The server list is turned back into JSON so that the same text both
                        // refills the list and overwrites purchase.json, which drops any entries
                        // appended locally.
                        String json = new Gson().toJson(responseBody);
                        parsePurchaseBooks(json);
                        saveFile(sContext, json);
                        if (purchaseRecord != null) {
                            purchaseRecord.onPurchaseRecordSuccess();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A ServerException ends the refresh with no retry and neither callback.
                        if (e instanceof ServerException) return;
                        // Post-decrement: with RELOAD_TIME 2, the first two failures retry (count
                        // 2, then 1) and the third, seeing 0, reports failure, so at most three
                        // requests are made. Retries pass isChangeTime false so the count is not
                        // reset.
                        if (mReloadTime-- > 0) {
                            updateDownLoadLogs(deviceid, userid, false, purchaseRecord);
                        } else {
                            if (purchaseRecord != null) {
                                purchaseRecord.onPurchaseRecordFailed();
                            }
                        }
                    }
                });


    }

    /**
     * Callback for updateDownLoadLogs: success comes after a response has been parsed and saved,
     * failure only after the retries run out.
     */
    public interface PurchaseRecord {
        void onPurchaseRecordSuccess();

        void onPurchaseRecordFailed();
    }
}
