/*
 * Fetches one book's detail by GUID over Volley, decrypts the response Body and maps its JSON
 * fields onto a Book that goes to a BookDetail callback. The four-argument overload can set the
 * read time from the clock for external links. The three-argument overload also reports error
 * responses as failures and copies vipFlag and bookBelong. With sync true the caller waits on a
 * per-call lock until a callback releases it. The two-argument form delegates without waiting.
 */
package com.syviria.oldapp.dreambook.util;

import com.syviria.dreambook.util.Cryption;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.dreammoments.util.JSONObjectHelper;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.ResponseHeader;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class BookDetailUtils {
    private static String TAG = "BookDetailUtils";

    /**
     * When isExternalLink is true, the server's bookReadTimes is replaced by
     * System.currentTimeMillis(). A sync caller blocks until a response or error arrives, so it
     * must not be the thread that delivers Volley's callbacks.
     */
    public static void getBookDetail(String guid, final BookDetail bookDetail, final boolean sync, final boolean isExternalLink) {
        // Each call has its own lock and flag; the array lets the anonymous listeners set the
        // flag.
        final Object mSyncObject = new Object();
        final boolean[] done = new boolean[1];
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // In this overload an error response calls no BookDetail method; it only releases
                // a waiting caller.
                if (ResponseHelper.isErrorResponse(response)) {
                    if (sync) {
                        synchronized (mSyncObject) {
                            done[0] = true;
                            mSyncObject.notifyAll();
                        }
                    }
                    return;
                }
                String body = response.optString("Body");
                ResponseHeader responseHeader = ResponseHelper.getResponseHeader(response);
                if (responseHeader != null) {
                    // An empty body, or a header whose error message is the server's no-data text,
                    // is reported as onDetailFailed(null). Execution then continues to the parsing
                    // below.
                    if (StringKit.isEmpty(body) || "未找到数据".equals(responseHeader.getErrMsg())) {
                        if (bookDetail != null) {
                            bookDetail.onDetailFailed(null);
                        }
                    }
                }
                body = Cryption.decryption(body);
                // book stays null if the decrypted body is not a JSON object.
                Book book = null;
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    book = new Book();
                    book.setBookName(JSONObjectHelper.optString(jsonObject, "bookName"));
                    book.setGUID(JSONObjectHelper.optString(jsonObject, "bookGUID"));
                    book.setCoverImagePath(JSONObjectHelper.optString(jsonObject, "bookCoverURL"));
                    book.setPressID(JSONObjectHelper.optString(jsonObject, "pressId"));
                    book.setPressName(JSONObjectHelper.optString(jsonObject, "pressName"));
                    book.setDescription(JSONObjectHelper.optString(jsonObject, "bookDESC"));
                    book.setBookMailURL(JSONObjectHelper.optString(jsonObject, "bookMailURL"));
                    book.setBookSize(jsonObject.optLong("bookSize"));
                    book.setBookType(JSONObjectHelper.optString(jsonObject, "bookType"));
                    book.setCreateDate(JSONObjectHelper.optString(jsonObject, "bookCreateTime"));
                    book.setFileListURL(JSONObjectHelper.optString(jsonObject, "bookFileList"));
                    book.setDownloadTime(jsonObject.optLong("bookDownloadTimes"));
                    book.setUnlockType(jsonObject.optInt("bookUnlockType"));
                    book.setBookPublisherID(jsonObject.optInt("bookPublisherID"));
                    // For external links the read time is the moment the response arrives, in
                    // epoch milliseconds.
                    if (isExternalLink) {
                        book.setReadTime(System.currentTimeMillis());
                    } else {
                        book.setReadTime(jsonObject.optLong("bookReadTimes"));
                    }
                    book.setStar(jsonObject.optInt("bookStar"));
                    book.setLockedPage(JSONObjectHelper.optString(jsonObject, "bookLockedPage"));
                    book.setDeletedPageNos(JSONObjectHelper.optString(jsonObject, "deletedPageNos"));
                    book.setBookReadType(jsonObject.optInt("bookReadType"));
                    book.setBookCategory(jsonObject.optInt("bookCategory"));
                    book.setCourseId(jsonObject.optInt("courseId"));

                    // Only the value 1 marks the book as free by scan. A missing key defaults to
                    // 0, and any other number also gives false.
                    if (jsonObject.optInt("isFreeByScan",0)==1){
                        book.setFreeByScan(true);
                    }else {
                        book.setFreeByScan(false);
                    }


                    book.setSerialNum(JSONObjectHelper.optString(jsonObject, "bookSeries"));

                    // The price arrives as a string. "12.5" becomes 12.5f, while an empty or
                    // non-numeric value leaves the price unset.
                    String bookPrice=jsonObject.optString("bookPrice");
                    if (!TextUtils.isEmpty(bookPrice)){
                        try {
                            float price=Float.parseFloat(bookPrice);
                            book.setBookPrice(price);
                        }catch (NumberFormatException ignored){

                        }

                    }


                    book.setQaId(jsonObject.optInt("qaId"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // This runs whatever the parse outcome, so the callback can receive a null book.
                if (bookDetail != null) {
                    bookDetail.onDetailSuccess(book);
                }

                // The waiter is released after the callback, so a sync caller resumes only once
                // onDetailSuccess has returned.
                if (sync) {
                    synchronized (mSyncObject) {
                        done[0] = true;
                        mSyncObject.notifyAll();
                    }
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport and HTTP failures pass Volley's own error to the callback.
                if (bookDetail != null) {
                    bookDetail.onDetailFailed(error);
                }

                if (sync) {
                    synchronized (mSyncObject) {
                        done[0] = true;
                        mSyncObject.notifyAll();
                    }
                }
            }
        };

        // The GUID is appended to the endpoint as is, without URL encoding.
        MxrRequest request = new MxrRequest(Request.Method.GET, URLS.GET_BOOK_DETAIL + guid, null, listener, errorListener);
        VolleyManager.getInstance().addRequest(request);
        if (sync) {
            synchronized (mSyncObject) {
                try {
                    // The loop re-checks done after each wakeup. An interrupt ends the wait, and
                    // the method returns without a result.
                    while (!done[0]) {
                        mSyncObject.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends the same request as the four-argument overload, with three differences. Error
     * responses are reported, the read time always comes from bookReadTimes, and vipFlag and
     * bookBelong are also copied onto the Book.
     */
    public static void getBookDetail(String guid, final BookDetail bookDetail, final boolean sync) {
        final Object mSyncObject = new Object();
        final boolean[] done = new boolean[1];
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // The callback gets null here because no VolleyError exists for a response the
                // server itself flagged as an error.
                if (ResponseHelper.isErrorResponse(response)) {
                    if (bookDetail != null) {
                        bookDetail.onDetailFailed(null);
                    }
                    if (sync) {
                        synchronized (mSyncObject) {
                            done[0] = true;
                            mSyncObject.notifyAll();
                        }
                    }
                    return;
                }
                String body = response.optString("Body");
                ResponseHeader responseHeader = ResponseHelper.getResponseHeader(response);
                if (responseHeader != null) {
                    // Same no-data check as in the other overload; parsing still follows the
                    // failure callback.
                    if (StringKit.isEmpty(body) || "未找到数据".equals(responseHeader.getErrMsg())) {
                        if (bookDetail != null) {
                            bookDetail.onDetailFailed(null);
                        }
                    }
                }
                body = Cryption.decryption(body);
                Book book = null;
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    book = new Book();
                    book.setBookName(JSONObjectHelper.optString(jsonObject, "bookName"));
                    book.setGUID(JSONObjectHelper.optString(jsonObject, "bookGUID"));
                    book.setCoverImagePath(JSONObjectHelper.optString(jsonObject, "bookCoverURL"));
                    book.setPressID(JSONObjectHelper.optString(jsonObject, "pressId"));
                    book.setPressName(JSONObjectHelper.optString(jsonObject, "pressName"));
                    book.setDescription(JSONObjectHelper.optString(jsonObject, "bookDESC"));
                    book.setBookMailURL(JSONObjectHelper.optString(jsonObject, "bookMailURL"));
                    book.setBookSize(jsonObject.optLong("bookSize"));
                    book.setBookType(JSONObjectHelper.optString(jsonObject, "bookType"));
                    book.setCreateDate(JSONObjectHelper.optString(jsonObject, "bookCreateTime"));
                    book.setFileListURL(JSONObjectHelper.optString(jsonObject, "bookFileList"));
                    book.setDownloadTime(jsonObject.optLong("bookDownloadTimes"));
                    book.setUnlockType(jsonObject.optInt("bookUnlockType"));
                    book.setBookPublisherID(jsonObject.optInt("bookPublisherID"));

                    book.setReadTime(jsonObject.optLong("bookReadTimes"));

                    book.setStar(jsonObject.optInt("bookStar"));
                    book.setLockedPage(JSONObjectHelper.optString(jsonObject, "bookLockedPage"));
                    book.setDeletedPageNos(JSONObjectHelper.optString(jsonObject, "deletedPageNos"));
                    book.setBookReadType(jsonObject.optInt("bookReadType"));
                    book.setBookCategory(jsonObject.optInt("bookCategory"));

                    if (jsonObject.optInt("isFreeByScan",0)==1){
                        book.setFreeByScan(true);
                    }else {
                        book.setFreeByScan(false);
                    }


                    book.setSerialNum(JSONObjectHelper.optString(jsonObject, "bookSeries"));

                    String bookPrice=jsonObject.optString("bookPrice");
                    if (!TextUtils.isEmpty(bookPrice)){
                        try {
                            float price=Float.parseFloat(bookPrice);
                            book.setBookPrice(price);
                        }catch (NumberFormatException ignored){

                        }

                    }

                    book.setQaId(jsonObject.optInt("qaId"));
                    // vipFlag is stored as an int and is 0 when the key is absent.
                    book.setIsVipBook(jsonObject.optInt("vipFlag"));




                    book.setCourseId(jsonObject.optInt("courseId"));
                    book.setBookBelong(jsonObject.optInt("bookBelong"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // book is null when the body failed to parse as a JSON object.
                if (bookDetail != null) {
                    bookDetail.onDetailSuccess(book);
                }

                if (sync) {
                    synchronized (mSyncObject) {
                        done[0] = true;
                        mSyncObject.notifyAll();
                    }
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (bookDetail != null) {
                    bookDetail.onDetailFailed(error);
                }

                if (sync) {
                    synchronized (mSyncObject) {
                        done[0] = true;
                        mSyncObject.notifyAll();
                    }
                }
            }
        };

        MxrRequest request = new MxrRequest(Request.Method.GET, URLS.GET_BOOK_DETAIL + guid, null, listener, errorListener);
        VolleyManager.getInstance().addRequest(request);
        if (sync) {
            synchronized (mSyncObject) {
                try {
                    while (!done[0]) {
                        mSyncObject.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** The detail fetched without blocking the caller. */
    public static void getBookDetail(String guid, final BookDetail bookDetail) {
        // Uses the three-argument overload, so it gets that overload's error reporting and the
        // vipFlag and bookBelong fields.
        getBookDetail(guid, bookDetail, false);
    }

    /**
     * onDetailFailed receives null for failures the server reports and Volley's error for failures
     * in transport.
     */
    public interface BookDetail {
        void onDetailSuccess(Book book);

        void onDetailFailed(VolleyError error);
    }
}
