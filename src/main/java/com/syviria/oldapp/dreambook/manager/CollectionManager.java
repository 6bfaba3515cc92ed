/*
 * Fetches the logged-in user's collected books from the server and merges them into the local
 * bookshelf database. getCollectList encrypts the user id and device id, Base64-encodes them into
 * the URL and queues a Volley GET. A valid response body is decrypted and handed to
 * SaveCollectBook on a new one-thread executor. SaveCollectBook parses the JSON array, adds
 * unknown books to the shelf and the download manager, and fills in a missing category on known
 * ones. It then posts BusShelfChange so subscribers reload;
 * MainManageActivity.IS_SKIP_LOAD_BOOKS_SHELF is held true while it runs.
 */
package com.syviria.oldapp.dreambook.manager;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.oldapp.dreambook.activity.MainManageActivity;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.BusShelfChange;
import com.syviria.dreambook.util.Cryption;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.oldapp.dreambook.util.PreferenceKit;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.dreambook.util.db.DBBookShelfManager;
import com.syviria.oldapp.dreambook.util.db.DBUserManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreambook.util.downloader.MXRDownloadManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;

import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kobjects.base64.Base64;

public class CollectionManager {

    private Context context;

    /**
     * Hidden so that every instance carries the context that the database and preference calls
     * below need.
     */
    private CollectionManager(){}

    public CollectionManager(Context context){
        this.context = context;
    }

    public void getCollectList(){
        int userId = MXRDBManager.getInstance(context).getLoginUserID();
        String deviceId = DBUserManager.getInstance().getDeviceId(context, String.valueOf(userId));
        byte[] userIdByte = Cryption.encryption(String.valueOf(userId), true);
        String userIdEncrypt = null;
        // If encryption returns null the encoded value stays null, and String.format writes it
        // into the URL as the text "null".
        if (userIdByte != null) {
            userIdEncrypt = Base64.encode(userIdByte);
        }
        byte[] deviceIdByte = Cryption.encryption(deviceId, true);
        String deviceIdEncrypt = null;
        if (deviceIdByte != null) {
            deviceIdEncrypt = Base64.encode(deviceIdByte);
        }
        // The user id goes through Uri.encode so Base64 characters such as '+', '/' and '=' are
        // escaped in the query.
        String url = String.format(URLS.COLLECT_LIST, Uri.encode(userIdEncrypt), deviceIdEncrypt);
        MxrRequest request = new MxrRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
               // Server errors and empty decrypted bodies end here silently: the shelf is
               // untouched and no BusShelfChange is posted.
               if(ResponseHelper.isErrorResponse(response)){
                   return;
               }
                String data = Cryption.decryption(response.optString("Body"));
                if(TextUtils.isEmpty(data)){
                    return;
                }
                SaveCollectBook saveCollectBook = new SaveCollectBook(data);
                // Parsing and database writes run on a separate thread, not on the Volley response
                // callback.
                new ScheduledThreadPoolExecutor(1).execute(saveCollectBook);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MXRDebug.print("error");
            }
        });
        VolleyManager.getInstance().addRequest(request);
    }
    class SaveCollectBook implements Runnable {
        private final String mBookArray;

        public SaveCollectBook(String bookArray){
            mBookArray = bookArray;
        }

        @Override
        public void run() {
            // The reset below also runs after a JSONException, because the catch falls through to
            // it.
            MainManageActivity.IS_SKIP_LOAD_BOOKS_SHELF = true;
            try {
                JSONArray jsonArray = new JSONArray(mBookArray);
                JSONObject jsonObject = null;
                Book book;
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = jsonArray.getJSONObject(i);
                    book = new Book();
                    //添加解析信息
                    book.setGUID(jsonObject.optString("bookGUID"));
                    book.setCoverImagePath(jsonObject.optString("bookCoverURL"));
                    book.setBookName(jsonObject.optString("bookName"));
                    // Unlike the opt calls, getInt throws when bookSize is missing or not numeric,
                    // which stops the loop at that entry; books handled before it stay saved.
                    book.setBookSize(jsonObject.getInt("bookSize"));
                    book.setBookType(jsonObject.optString("bookType", "0"));
                    book.setFileListURL(jsonObject.optString("bookFileList"));
                    book.setCreateDate(jsonObject.optString("bookCreateTime"));
                    // Every collected book gets shelf type 7 and load type 4.
                    book.setShelfType(7);
                    book.setBookCategory(jsonObject.optInt("bookCategory"));
                    book.setLoadType(4);
                    int max = DBBookShelfManager.getInstance().getMaxOrderIndex(context);
                    book.setOrderIndex(max + 1);
                    book.setCourseId(jsonObject.optInt("courseId"));
                    book.setCourseName(jsonObject.optString("courseName"));
                    // A lookup by GUID decides the path: a book not stored locally is inserted, a
                    // stored one only gets a missing category filled in.
                    Book m = MXRDBManager.getInstance(context).getBook(book.getGUID());
                    if(null == m){
                        // A new book is placed before everything already on the shelf: if the
                        // smallest stored index is 3, the new book gets 2.
                        int min = DBBookShelfManager.getInstance().getMinOrderIndex(context);
                        book.setOrderIndex(min - 1);
                        DBBookShelfManager.getInstance().updateBookOrderIndex(context, book);
                        Log.i("SaveCollectBook", "CollectionManager-----");
                        MXRDownloadManager.getInstance(context).ctrlAddPauseItemToFlow(book,false);
                        // A bookType of "4" also raises the "newEgg" preference flag.
                        if(book.getBookType().equals("4")){
                            PreferenceKit.putBoolean(context, "newEgg", true);
                        }
                    } else {
                        // A category is copied only when the local one is 0 and the server's is
                        // not, so an existing nonzero category is never overwritten and other
                        // fields of known books are not refreshed.
                        if(m.getBookCategory() == 0 && book.getBookCategory() != 0){
                            m.setBookCategory(book.getBookCategory());
                            MXRDBManager.getInstance(context).syncServerBookData(m);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MainManageActivity.IS_SKIP_LOAD_BOOKS_SHELF = false;
            // Posted after the flag is cleared, even when parsing stopped early, so subscribers
            // reload whatever was saved.
            OttoBus.getInstance().post(new BusShelfChange());
        }

    }
}
