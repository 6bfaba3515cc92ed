/*
 * Sends book activation operations through ConnectServerFacade.requestServerForActivation, each as
 * an operation name plus an ordered array of string parameters. The reply is JSON carrying an
 * "HResult" code, a "ResultMessage" and a "ResultData" array, and ActivationState names the codes
 * the methods compare against. getActivationAppearance, activateBook and the listener form of
 * checkBookActivatedState each start a new thread per request. They report through the listener on
 * that worker thread, not the caller's, so listeners that touch the UI must switch threads
 * themselves. The other checkBookActivatedState runs synchronously and returns its result, and a
 * single shared instance comes from getInstance.
 */
package com.syviria.dreambook.util.server;

import android.text.TextUtils;

import com.syviria.dreambook.model.BookActivation;
import com.syviria.dreambook.util.MXRDebug;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 激活码管理
 * 
 */
public class ServerActivationManager {

    /**
     * 访问完成
     */
    public final int ACCESS_COMPLETED = 0;
    /**
     * 返回结果<br>
     * 0代表激活验证成功或登陆验证成功；<br>
     * 201000代表激活码未激活；<br>
     * 201001代表激活码不匹配；<br>
     * 201002代表表明绑定数超过限制；<br>
     * 201003代表需要绑定登录;<br>
     * 201004代表激活码绑定数超过限制；<br>
     */
    public class ActivationState {
        /**
         * 返回值为0 激活成功
         */
        public static final int ACTIVATED = 0;
        
        /**
         * 返回值为0 请求成功<br>
         * 返回值为-1初始化状态<br>
         * 返回值为>0 返回失败
         */
        public static final int COMPLETED = 0;
        
        /**
         * 返回值为-1 初始化状态
         */
        public static final int NONE = -1;

        /**
         * 返回值为201000 激活码未激活
         */
        public static final int INACTIVE = 201000;
        /**
         * 返回值为201001 激活码不匹配
         */
        public static final int NOT_MATCH = 201001;
        /**
         * 返回值为201002 表明绑定数超过限制
         */
        public static final int TRANSFINITE_NUM = 201002;
        /**
         * 返回201003 需要绑定登录
         */
        public static final int NEED_LOGIN = 201003;
        /**
         * 返回201004 表明激活码绑定数超过限制
         */
        public static final int BINDED = 201004;
    }

    /**
     * Holds the instance handed out by getInstance; it is created on the first call and this class
     * never resets it.
     */
    private static ServerActivationManager sServerActivationManager = null;

    /**
     * 服务器查询是否激活状态回调接口
     */
    public interface IServerCheckBookActivatedStateListener {
        /**
         * 访问完成
         * @param bookActivation 激活信息
         */
        public void onAccessBookActivatedStateCompleted(BookActivation bookActivation);
        /**
         * 访问失败
         * @param reason 失败原因
         */
        public void onAccessBookActivatedStateFailed(String reason);
    }
    
    /**
     * 服务器激活回调接口
     */
    public interface IServerActivateBookListener {
        /**
         * 访问完成
         * @param listBookActivation 激活信息列表
         */
        public void onAccessActivateBookCompleted(ArrayList<BookActivation> listBookActivation);
        /**
         * 访问失败
         * @param reason 失败原因
         */
        public void onAccessActivateBookFailed(String reason);
    }
    
    /**
     * 服务器获取激活位置回调接口
     */
    public interface IServerActivationAppearanceListener {
        /**
         * 访问完成
         * @param appearanceURL 激活位置URL
         */
        public void onAccessActivationAppearanceCompleted(String appearanceURL);
        /**
         * 访问失败
         * @param code 返回码
         * @param reason 失败原因
         */
        public void onAccessActivationAppearanceFailed(int code, String reason);
    }

    /**
     * 获取 ServerActivationManager 实例
     * @return ServerActivationManager
     */
    public static ServerActivationManager getInstance() {
        if (sServerActivationManager == null) {
            sServerActivationManager = new ServerActivationManager();
        }
        return sServerActivationManager;
    }

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private ServerActivationManager() {

    }

    
    /**
     * 服务器请求获取激活位置样式
     * @param listener   服务器请求获取激活位置样式回调接口
     * @param guid    图书GUID
     */
    public void getActivationAppearance(
            final IServerActivationAppearanceListener listener, final String guid) {
        // Each call starts its own thread, so several requests can be in flight at once and their
        // callbacks can arrive in any order.
        new Thread(new Runnable() {

            @Override
            public void run() {
                String[] params = new String[] { guid };
                String json = ConnectServerFacade.getInstance().requestServerForActivation(
                        "GetActivationOfPosition", params);
                // These defaults shape the failure report when no usable JSON came back: the
                // listener then gets code 0 with reason "json is null".
                boolean isCompleted = true;
                int code = 0;
                String reason = "json is null";
                String appearanceURL = null;
                if (!TextUtils.isEmpty(json)) {
                    MXRDebug.print(json);
                    try {
                        JSONObject jObject = new JSONObject(json);
                        // A reply without "HResult" is treated as code -1, which fails here.
                        code = jObject.optInt("HResult", -1);
                        reason = jObject.optString("ResultMessage");
                        // Only code 0 counts as success here. Any other value, including the
                        // positive 2010xx codes, goes to onAccessActivationAppearanceFailed with
                        // that code and the server's message.
                        if (code == ActivationState.COMPLETED) {
                            JSONArray jArray = jObject.getJSONArray("ResultData");
                            // If several entries arrive, the last one's "activationPosition" wins.
                            // An empty array reports success with a null URL, and an entry without
                            // the key gives an empty string.
                            for (int i = 0; i < jArray.length(); i++) {
                                appearanceURL = jArray.getJSONObject(i).optString("activationPosition");
                            }

                        } else {
                            isCompleted = false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        isCompleted = false;
                    }
                } else {
                    isCompleted = false;
                }

                // Exactly one callback runs per request, and with a null listener the result is
                // simply dropped.
                if (isCompleted) {
                    if (listener != null) {
                        listener.onAccessActivationAppearanceCompleted(appearanceURL);
                    }
                } else {
                    if (listener != null) {
                        listener.onAccessActivationAppearanceFailed(code, reason);
                    }
                }
            }

        }).start();

    }
    
    /**
     * 服务器激活书籍回调方法<br>
     * 注: 每本书返回的激活码状态<br>
     * 201000代表绑定码未激活<br>
     * 201001代表绑定码不匹配<br>
     * 201002代表表明绑定数超过限制<br>
     * 201003代表需要绑定登录<br>
     * 201004代表绑定码绑定数超过限制<br>
     * @param userID 用户id
     * @param deviceID 设备id
     * @param listBookActivation 激活详细信息列表
     * @param listener 服务器激活回调接口
     */
    public void activateBook(final int userID, final String deviceID,
            final ArrayList<BookActivation> listBookActivation, final IServerActivateBookListener listener) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Parameters are sent in the order user id, device id, then the packed book list.
                String userIDStr = String.valueOf(userID);
                String deviceIDStr = deviceID;
                StringBuffer listBookActivationStr = new StringBuffer();
                // Packs each book as "GUID,code;", so two books give "g1,c1;g2,c2;" with the
                // trailing semicolon included. A null or empty list sends an empty string.
                if(listBookActivation != null && listBookActivation.size() > 0){
                    for (BookActivation bookActivation : listBookActivation) {
                        StringBuffer sb = new StringBuffer();
                        sb.append(bookActivation.getBookGUID());
                        sb.append(",");
                        sb.append(bookActivation.getActivationCode());
                        sb.append(";");
                        listBookActivationStr.append(sb);
                    }
                }
                String[] params = new String[] { userIDStr, deviceIDStr, listBookActivationStr.toString() };
                String json = ConnectServerFacade.getInstance().requestServerForActivation("ActivateBook", params);
                boolean isCompleted = true;
                int code = 0;
                String reason = "json is null";
                // Stays null unless the code check passes; on success it is a list, possibly
                // empty.
                ArrayList<BookActivation> bookActivationList = null;
                if (!TextUtils.isEmpty(json)) {
                    MXRDebug.print(json);
                    try {
                        JSONObject jObject = new JSONObject(json);
                        code = jObject.optInt("HResult", -1);
                        reason = jObject.optString("ResultMessage");
                        // Any non-negative overall code is accepted as a completed request, so a
                        // positive code still yields a list; the per-book outcome is in each
                        // item's own "HResult".
                        if (code >= ActivationState.COMPLETED) {
                            bookActivationList = new ArrayList<BookActivation>();
                            JSONArray jArray = jObject.getJSONArray("ResultData");
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject jObj = jArray.getJSONObject(i);
                                BookActivation bookActivation = new BookActivation();
                                bookActivation.setUserID(userID);
                                bookActivation.setDeviceID(deviceID);
                                bookActivation.setBookGUID(jObj.optString("BookGuid"));
                                // An item without its own "HResult" is recorded as INACTIVE
                                // (201000), not as activated.
                                bookActivation.setActivatState(jObj.optInt("HResult", ActivationState.INACTIVE));
                                bookActivationList.add(bookActivation);
                            }
                            // 把请求中的激活码对应回返回结果
                            if (listBookActivation != null) {
                                // For each requested book, only the first returned item with the
                                // same GUID gets its code. Returned items whose GUID was not
                                // requested, or that repeat an earlier item's GUID, keep no
                                // activation code.
                                for (int i = 0; i < listBookActivation.size(); i++) {
                                    for (int j = 0; j < bookActivationList.size(); j++) {
                                        if(bookActivationList.get(j).getBookGUID().equals(listBookActivation.get(i).getBookGUID())){
                                            bookActivationList.get(j).setActivationCode(listBookActivation.get(i).getActivationCode());
                                            break;
                                        }
                                    }
                                }
                            }
                        } else {
                            // A negative code, including -1 for a missing "HResult", reports
                            // failure with the server's message; the code itself is not passed to
                            // the listener.
                            isCompleted = false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        isCompleted = false;
                    }
                } else {
                    isCompleted = false;
                }

                if (isCompleted) {
                    if (listener != null) {
                        listener.onAccessActivateBookCompleted(bookActivationList);
                    }
                } else {
                    if (listener != null) {
                        listener.onAccessActivateBookFailed(reason);
                    }
                }
            }

        }).start();

    }

    /**
     * 服务器检查图书激活情况<br>
     * 0代表激活验证成功或登陆验证成功<br>
     * 201000代表激活码未激活<br>
     * 201001代表激活码不匹配<br>
     * 201002代表表明绑定数超过限制<br>
     * 201003代表需要绑定登录<br>
     * 201004代表激活码绑定数超过限制<br>
     * @param userID 服务器中用户id
     * @param deviceID 用户设备机器机器码
     * @param bookGUID 书籍id
     * @param listener 服务器检查绘本激活回调接口
     */
    public void checkBookActivatedState(final int userID, final String deviceID, final String bookGUID,
            final IServerCheckBookActivatedStateListener listener) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Parameters are sent as user id, device id, book GUID, in that order.
                String userIDStr = String.valueOf(userID);
                String deviceIDStr = deviceID;
                String bookGUIDStr = bookGUID;
                String[] params = new String[] { userIDStr, deviceIDStr, bookGUIDStr };
                String json = ConnectServerFacade.getInstance().requestServerForActivation(
                        "CheckBookActivatedState", params);
                boolean isCompleted = true;
                int code = 0;
                String reason = "json is null";
                // Created up front so the parse loop can store the activation code in it; it
                // reaches the listener only on the success path below.
                BookActivation bookActivation = new BookActivation();
                if (!TextUtils.isEmpty(json)) {
                    MXRDebug.print(json);
                    try {
                        JSONObject jObject = new JSONObject(json);
                        code = jObject.optInt("HResult", -1);
                        reason = jObject.optString("ResultMessage");
                        // Non-negative codes are parsed, but only 0 and INACTIVE are reported as
                        // completed below. Other positive codes, such as NOT_MATCH or NEED_LOGIN,
                        // reach the listener as failures with the server's message.
                        if (code >= ActivationState.COMPLETED) {
                            JSONArray jArray = jObject.getJSONArray("ResultData");
                            // With several entries, only the last "activationCode" is kept.
                            for (int i = 0; i < jArray.length(); i++) {
                                bookActivation.setActivationCode(jArray.getJSONObject(i).optString("activationCode"));
                            }
                        } else {
                            isCompleted = false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        isCompleted = false;
                    }
                } else {
                    isCompleted = false;
                }

                if (isCompleted) {
                    // INACTIVE counts as a normal answer, so the caller must check the state on
                    // the returned BookActivation rather than treat completion as activated; e.g.
                    // code 201000 gives a completed callback whose state is 201000.
                    if(code == ActivationState.COMPLETED || code == ActivationState.INACTIVE){
                        bookActivation.setUserID(userID);
                        bookActivation.setDeviceID(deviceID);
                        bookActivation.setBookGUID(bookGUID);
                        bookActivation.setActivatState(code);
                        if (listener != null) {
                            listener.onAccessBookActivatedStateCompleted(bookActivation);
                        }
                    }else{
                        if (listener != null) {
                            listener.onAccessBookActivatedStateFailed(reason);
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onAccessBookActivatedStateFailed(reason);
                    }
                }
            }

        }).start();

    }

    /**
     * 服务器检查图书激活情况<br>
     * 0代表激活验证成功或登陆验证成功<br>
     * 201000代表激活码未激活<br>
     * 201001代表激活码不匹配<br>
     * 201002代表表明绑定数超过限制<br>
     * 201003代表需要绑定登录<br>
     * 201004代表激活码绑定数超过限制<br>
     * @param userID 服务器中用户id
     * @param deviceID 用户设备机器机器码
     * @param bookGUID 书籍id
     * @return BookActivation 书籍激活信息类
     */
    public BookActivation checkBookActivatedState(final int userID, final String deviceID, final String bookGUID) {
        // Runs on the caller's thread and returns only after ConnectServerFacade answers; the
        // parsing rules match the listener form above.
        String userIDStr = String.valueOf(userID);
        String deviceIDStr = deviceID;
        String bookGUIDStr = bookGUID;
        String[] params = new String[] { userIDStr, deviceIDStr, bookGUIDStr };
        String json = ConnectServerFacade.getInstance().requestServerForActivation("CheckBookActivatedState", params);
        boolean isCompleted = true;
        int code = 0;
        BookActivation bookActivation = new BookActivation();
        if (!TextUtils.isEmpty(json)) {
            MXRDebug.print(json);
            try {
                JSONObject jObject = new JSONObject(json);
                // "ResultMessage" is not read here, so a null result carries no reason.
                code = jObject.optInt("HResult", -1);
                if (code >= ActivationState.COMPLETED) {
                    JSONArray jArray = jObject.getJSONArray("ResultData");
                    for (int i = 0; i < jArray.length(); i++) {
                        bookActivation.setActivationCode(jArray.getJSONObject(i).optString("activationCode"));
                    }
                } else {
                    isCompleted = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                isCompleted = false;
            }
        } else {
            isCompleted = false;
        }

        if (isCompleted) {
            // Returns a filled object only for code 0 or INACTIVE. Any other code, an empty reply
            // or a parse error gives null.
            if (code == ActivationState.COMPLETED || code == ActivationState.INACTIVE) {
                bookActivation.setUserID(userID);
                bookActivation.setDeviceID(deviceID);
                bookActivation.setBookGUID(bookGUID);
                bookActivation.setActivatState(code);
            } else {
                bookActivation = null;
            }
        } else {
            bookActivation = null;
        }

        return bookActivation;
    }
}
