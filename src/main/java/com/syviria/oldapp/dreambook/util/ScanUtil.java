package com.syviria.oldapp.dreambook.util;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.ResponseHeader;
import com.syviria.dreambook.util.Cryption;
import com.syviria.dreambook.util.db.DBActivationManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreambook.util.server.ServerActivationManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;
import com.velrilor.MxrPlugin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 扫码激活: the activation code (a_c) and channel code (cid) a scanned QR code carries. Every
 * answer goes back to the scanning screen through the callbacks it implements. A book counts as
 * activated only after the server accepted the code; the local activation record is written then.
 */
public class ScanUtil {

    /** Results of a code lookup. */
    public interface ScanCallBack {
        /** The books the code stands for (book null, the list set); nothing found gives both null. */
        void onShowRsltView(Book book, List<Book> books);

        /** The code has been used as often as it may be. */
        void onCodeExceed(List<Book> books);

        void onGetCodeTimes(int usedTimes, int lastTimes);

        /** isImportFile true while a request runs; restartScan asks for the scanner to go on. */
        void onLoading(boolean isImportFile, boolean restartScan);

        /** The code does not belong to the book the screen was opened for. */
        void onBookNotMatch();

        /** The code needs this many coins exchanged first. */
        void onGoExchangeCoupons(int money);
    }

    /** A channel code is bound to a user: the screen has to log one in (then channelBinding). */
    public interface ChannelCallBack {
        void onLogin();
    }

    public interface ActivateCallBack {
        void onActivateAndDownload(Book book, List<Book> books);

        void onActivateFailed();
    }

    private Context mContext;
    private Object mCallBacks;
    /** The channel code waiting for a login. */
    private String mChannelCode;
    private boolean mIsExternalUnlock = true;

    /**
     * @param context the scanning screen; it receives the callbacks it implements
     */
    public ScanUtil(Context context) {
        mContext = context;
        mCallBacks = context;
    }

    /** Another receiver of the callbacks than the screen. */
    protected void setCallBacks(Object callBacks) {
        mCallBacks = callBacks;
    }

    /** null drops the screen: answers that arrive later are then ignored. */
    public void setContext(Context context) {
        mContext = context;
        mCallBacks = context;
    }

    /**
     * 渠道码: binds the channel to the logged-in user and shows the channel's books. Without a
     * login the screen is asked to log one in first.
     */
    public void scanCustom(String cid, boolean isExternalUnlock) {
        mChannelCode = cid;
        mIsExternalUnlock = isExternalUnlock;
        if (mContext == null) {
            return;
        }
        if (MXRDBManager.getInstance(mContext).getLoginUserID() <= 0) {
            loading(false, false);
            if (mCallBacks instanceof ChannelCallBack) {
                ((ChannelCallBack) mCallBacks).onLogin();
            }
            return;
        }
        channelBinding();
    }

    /** Binds the channel code of the last scanCustom (after the login it waited for). */
    public void channelBinding() {
        if (mContext == null || TextUtils.isEmpty(mChannelCode)) {
            return;
        }
        HashMap<String, Object> params = baseParams();
        params.put("channelId", mChannelCode);
        params.put("isExternal", mIsExternalUnlock ? 1 : 0);
        post(URLS.SCAN_CHANNEL_BIND, params, new Answer() {
            @Override
            void onAnswer(int errCode, JSONObject body) {
                if (errCode == ServerActivationManager.ActivationState.NEED_LOGIN) {
                    loading(false, false);
                    if (mCallBacks instanceof ChannelCallBack) {
                        ((ChannelCallBack) mCallBacks).onLogin();
                    }
                    return;
                }
                loading(false, false);
                showResult(errCode == 0 ? parseBooks(body) : null);
            }
        });
    }

    /**
     * 激活码: looks the code up. A code for another book than bookGuid (when one is given), and a
     * used-up code, are reported; otherwise the remaining uses and the code's books are shown.
     */
    public void activateStateCheck(String bookGuid, String activateCode) {
        HashMap<String, Object> params = baseParams();
        params.put("activationCode", activateCode);
        params.put("bookGuid", bookGuid == null ? "" : bookGuid);
        post(URLS.SCAN_CODE_CHECK, params, new Answer() {
            @Override
            void onAnswer(int errCode, JSONObject body) {
                loading(false, false);
                if (!(mCallBacks instanceof ScanCallBack)) {
                    return;
                }
                ScanCallBack callBack = (ScanCallBack) mCallBacks;
                if (body != null) {
                    callBack.onGetCodeTimes(body.optInt("usedTimes"), body.optInt("lastTimes"));
                }
                if (errCode == ServerActivationManager.ActivationState.NOT_MATCH) {
                    callBack.onBookNotMatch();
                } else if (errCode == ServerActivationManager.ActivationState.TRANSFINITE_NUM
                        || errCode == ServerActivationManager.ActivationState.BINDED) {
                    callBack.onCodeExceed(parseBooks(body));
                } else if (errCode == 0 && body != null && body.optInt("needCoins") > 0) {
                    callBack.onGoExchangeCoupons(body.optInt("needCoins"));
                } else {
                    callBack.onShowRsltView(null, errCode == 0 ? parseBooks(body) : null);
                }
            }
        });
    }

    public void activateBook(String bookGuid, String activateCode) {
        activateBook(bookGuid, activateCode, true);
    }

    /**
     * Activates the book with the code. On success every book the server activated gets its
     * local activation record; notify false leaves the screen uninformed.
     */
    public void activateBook(final String bookGuid, final String activateCode, final boolean notify) {
        HashMap<String, Object> params = baseParams();
        params.put("activationCode", activateCode);
        params.put("bookGuid", bookGuid == null ? "" : bookGuid);
        post(URLS.SCAN_CODE_ACTIVATE, params, new Answer() {
            @Override
            void onAnswer(int errCode, JSONObject body) {
                loading(false, false);
                if (errCode != 0) {
                    if (!notify) {
                        return;
                    }
                    if (errCode == ServerActivationManager.ActivationState.NEED_LOGIN
                            && mCallBacks instanceof ChannelCallBack) {
                        ((ChannelCallBack) mCallBacks).onLogin();
                    } else if ((errCode == ServerActivationManager.ActivationState.TRANSFINITE_NUM
                            || errCode == ServerActivationManager.ActivationState.BINDED)
                            && mCallBacks instanceof ScanCallBack) {
                        ((ScanCallBack) mCallBacks).onCodeExceed(parseBooks(body));
                    } else if (mCallBacks instanceof ActivateCallBack) {
                        ((ActivateCallBack) mCallBacks).onActivateFailed();
                    }
                    return;
                }
                List<Book> books = parseBooks(body);
                Book activated = null;
                if (mContext != null) {
                    for (Book book : books) {
                        DBActivationManager.getInstance().activateBook(mContext, book);
                        DBActivationManager.getInstance().updateBookActivationCode(mContext, book.getGUID(), activateCode);
                        if (TextUtils.equals(book.getGUID(), bookGuid)) {
                            activated = book;
                        }
                    }
                }
                if (notify && mCallBacks instanceof ActivateCallBack) {
                    ((ActivateCallBack) mCallBacks).onActivateAndDownload(activated, books);
                }
            }
        });
    }

    private HashMap<String, Object> baseParams() {
        HashMap<String, Object> params = new HashMap<>();
        if (mContext != null) {
            params.put("userId", MXRDBManager.getInstance(mContext).getLoginUserID());
            params.put("deviceId", MxrPlugin.getDeviceId(mContext));
        }
        return params;
    }

    private void loading(boolean isImportFile, boolean restartScan) {
        if (mCallBacks instanceof ScanCallBack) {
            ((ScanCallBack) mCallBacks).onLoading(isImportFile, restartScan);
        }
    }

    private void showResult(List<Book> books) {
        if (mCallBacks instanceof ScanCallBack) {
            ((ScanCallBack) mCallBacks).onShowRsltView(null, books);
        }
    }

    /** The "books" of the answer's body, in the fields the barcode lookup answers with. */
    private static List<Book> parseBooks(JSONObject body) {
        List<Book> books = new ArrayList<>();
        JSONArray array = body == null ? null : body.optJSONArray("books");
        if (array == null) {
            return books;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            Book book = new Book();
            book.setGUID(item.optString("BookGUID"));
            book.setBookName(item.optString("BookName"));
            book.setCoverImagePath(item.optString("F_Book_URL") + item.optString("bookIconURL"));
            book.setBookSize(item.optLong("TotalSize", 0));
            book.setPressID(item.optString("PressID", ""));
            book.setPressName(item.optString("PressName", ""));
            book.setBookType(item.optString("BookType", "0"));
            book.setCreateDate(item.optString("CreateDate", ""));
            book.setFileListURL(item.optString("bookFileList"));
            book.setSerialNum(item.optString("BookSeries", ""));
            book.setUnlockType(item.optInt("bookUnlockType", 0));
            book.setLockedPage(item.optString("bookLockedPage", ""));
            books.add(book);
        }
        return books;
    }

    /** A server answer: its header's error code (0 is success) and the decrypted body, if any. */
    private abstract class Answer {
        abstract void onAnswer(int errCode, JSONObject body);
    }

    private void post(String url, final HashMap<String, Object> params, final Answer answer) {
        loading(true, false);
        MxrRequest request = new MxrRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (mCallBacks == null) {
                            return;
                        }
                        ResponseHeader header = ResponseHelper.getResponseHeader(response);
                        int errCode = header == null ? 0 : header.getErrCode();
                        JSONObject body = null;
                        String text = response.optString("Body");
                        if (!TextUtils.isEmpty(text)) {
                            try {
                                body = new JSONObject(Cryption.decryption(text));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        answer.onAnswer(errCode, body);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // No answer: the scanner goes on.
                        loading(false, true);
                    }
                }) {
            @Override
            public byte[] getBody() {
                return encryptionBody(params);
            }
        };
        VolleyManager.getInstance().addRequest(request);
    }
}
