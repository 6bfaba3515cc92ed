/*
 * Wraps one web service endpoint, built from URLS.BASIC_URL, with one method per remote operation.
 * Each method hands an operation name and an argument array to ARUtil, naming the operation plus
 * "Result" as the element to read from the reply. Any non-empty reply goes through
 * Cryption.decryption and is then parsed as JSON. The methods share no state and run synchronously
 * on the caller's thread, so the caller decides which thread the request runs on. Parse failures
 * come back as null or false and are not thrown.
 */
package com.syviria.dreambook.util.server;

import com.syviria.dreambook.constant.URLS;

import android.content.Context;
import android.text.TextUtils;

import com.syviria.oldapp.dreambook.model.Advertising;
import com.syviria.dreambook.model.BookDetail;
import com.syviria.dreambook.model.User;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.Cryption;
import com.syviria.dreambook.util.MethodUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
* 旧版服务器接口
*/
public class OldBookServer{

    /**
     * 接口URL
     */
    private static final String URL = URLS.BASIC_URL + "/Services/MultimediaBookService.asmx";

    /**
     * 获取广告接口
     */
    private static final String GET_ADVERTISE = "GuangGao";
    
    /**
     * 发送到邮箱接口
     */
    private static final String BOOK_SEND_TO_EMAIL = "BookSendToEmail";
    
    /**
     * 获得图书详细信息接口
     */
    private static final String GET_DETAIL_BOOK = "PreReviewBook";
    
    /**
     * 查看图书是否更新接口
     */
    private static final String GET_DETAIL_BOOK_UPDATE = "GetBookUpdate";
    
    /**
     * 更新用户信息接口
     */
    private static final String MODIFY_INFO = "ModifyInfo";
    
    /**
     * 设备上传接口
     */
    private static final String UPLOAD_DEVICE = "SynchronizationGetDevice";

    /**
     * 获取广告数据<br>
     * @return 返回广告的集合，服务器无返回数据时返回空<br>
     */
    public List<Advertising> getAdvertistingData() {
        // The list stays null when the server returns nothing, so callers can tell "no reply"
        // (null) from "reply with no advertisements" (empty list).
        List<Advertising> list = null;
        String resulte = ARUtil.getInstance().connServer(URL,
                GET_ADVERTISE, ARUtil.getInstance().getArgsValue(new String[0]), GET_ADVERTISE + "Result");
        if (!TextUtils.isEmpty(resulte)) {
            list = new ArrayList<Advertising>();
            // A JSONException on any item ends the loop, but the entries built so far are still
            // returned; e.g. if the third item lacks "LinkData", the caller gets the first two.
            try {
                resulte = Cryption.decryption(resulte);
                JSONArray jsonArray = new JSONObject(resulte).getJSONArray("advertising");
                for (int i = 0; i < jsonArray.length(); i++) {
                    Advertising advertising = new Advertising();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Every field is read with getString, so all seven keys must be present in
                    // each item or parsing stops at that item.
                    advertising.setAdvertisingId(jsonObject.getString("ID"));
                    advertising.setAdvertisingTitle(jsonObject.getString("Title"));
                    advertising.setAdvertisingIntroduction(jsonObject.getString("Introduction"));
                    advertising.setAdvertisingIcon(jsonObject.getString("Icon"));
                    advertising.setAdvertisingBackground(jsonObject.getString("BackGround"));
                    advertising.setAdvertisingType(jsonObject.getString("Type"));
                    advertising.setAdvertisingLinkData(jsonObject.getString("LinkData"));
                    list.add(advertising);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;

    }
    
    /**
     * 邮箱地址发送图书<br>
     * 
     * @param email 邮箱地址
     * @param bookSoleNO 图书编码
     * @return true成功 false失败 其他原因失败
     */
    public boolean sendMail(String email, String bookSoleNO){
        boolean flag = false;
        // With an empty email or book number no request is made and false is returned.
        if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(bookSoleNO)) {
            // The email and the book number are sent in that order, through connServer2 rather
            // than connServer.
            String json = ARUtil.getInstance().connServer2(URL, BOOK_SEND_TO_EMAIL, ARUtil.getInstance().getArgsValue(new String[] { email, bookSoleNO }), BOOK_SEND_TO_EMAIL + "Result");
            if (!TextUtils.isEmpty(json)) {
                try {
                    json = Cryption.decryption(json);
                    JSONObject jsonObject = new JSONObject(json);
                    // A missing "HResult" defaults to "1", which counts as failure below.
                    String result = jsonObject.optString("HResult", "1");
                    // Only a string of digits gets past this check: "0" gives true, "3" gives
                    // false, and "-1" fails isDigitsOnly, so the result stays false. An empty
                    // "HResult" passes isDigitsOnly, but parseInt then throws
                    // NumberFormatException, which is caught and again leaves false.
                    if (TextUtils.isDigitsOnly(result)) {
                        int iResult = Integer.parseInt(result);
                        if (iResult > 0) {
                            flag = false;
                        }else {
                            flag = true;
                        }
                    }
                } catch (JSONException e) {
                }catch (NumberFormatException e) {
                }
            }
        }
        return flag;
    }
    
    /**
     * 获得图书详细信息<br>
     * -- BookDesc：描述<br>
      -- BookMailUrl：大背景<br>
      -- XmlURL: AR_SDK文件<br>
      -- PreViewPagePic：小背景帧动画<br>
      -- OthersURL：互动<br>
      -- Marker: 绘本<br>
     * 
     * @param bookSoleNO 图书编号
     * @return 返回图书的详细对象
     */
    public BookDetail getDetailBook(String bookSoleNO){
        BookDetail book = null;
        String json = ARUtil.getInstance().connServer(URL, GET_DETAIL_BOOK, ARUtil.getInstance().getArgsValue(new String[] { bookSoleNO }), GET_DETAIL_BOOK + "Result");
        if (!TextUtils.isEmpty(json)) {
            try {
                json = Cryption.decryption(json);
                // Only the first element of the "PreReviewBook" array is read; an empty array or
                // any missing key throws JSONException and the method returns null.
                JSONObject jsonObject = new JSONObject(json).getJSONArray(GET_DETAIL_BOOK).getJSONObject(0);
                book = new BookDetail();
                book.setBookDesc(jsonObject.getString("BookDesc"));
                book.setBookMailURL(jsonObject.getString("BookMailUrl"));
                book.setXmlURL(jsonObject.getString("XmlURL"));
                book.setPreViewPagePic(jsonObject.getString("PreViewPagePic"));
                book.setOthersURL(jsonObject.getString("OthersURL"));
                book.setMarkerURL(jsonObject.getString("MarkerURL"));
                book.setModelURL(jsonObject.getString("ModelURL"));
                // The id is copied from the argument, not read from the reply.
                book.setBookDetailId(bookSoleNO);
            } catch (JSONException e) {
                book = null;
                e.printStackTrace();
            }
        }
        return book;
    }
    
    /**
     * 修改用户信息<br>
     * 
     * @param userInfo 用户基本信息<br>
     */
    public User uploadUserEditInfo(String[] userInfo){
        User user = null;
        // The caller's array is sent unchanged as the argument list, so its order must match what
        // the ModifyInfo operation expects.
        String json = ARUtil.getInstance().connServer2(URL, MODIFY_INFO, ARUtil.getInstance().getArgsValue(userInfo), MODIFY_INFO + "Result");
        if (!TextUtils.isEmpty(json)) {
            try {
                json = Cryption.decryption(json);
                JSONObject jo = new JSONObject(json);
                // The User is created before its fields are read, so a reply lacking "HResult" or
                // "ResultMessage" still yields a non-null User with those fields unset. Null means
                // there was no reply or it was not a JSON object.
                user = new User();
                user.setUserBackCode(jo.getInt("HResult"));
                user.setErrorMsg(jo.getString("ResultMessage"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return user;
    }

    
    /**
     * 上传设备信息
     */
    public void uploadDevice(Context context){
        // The device description from MethodUtil is the only argument, and the reply is discarded,
        // so the caller learns nothing about success.
        ARUtil.getInstance().connServer(URL, UPLOAD_DEVICE, ARUtil.getInstance().getArgsValue(new String[] { MethodUtil.getInstance().getDeviceMsg(context) }), UPLOAD_DEVICE + "Result");
    }

    /**
     * 该书籍是否有更新<br>
     * 
     * @param bookID 书籍GUID
     * @return 服务器返回的Flag，请求或解析失败时为false
     */
    public boolean hasUpdatedDetailBook(String bookID){
        boolean flag = false;
        String json = ARUtil.getInstance().connServer(URL, GET_DETAIL_BOOK_UPDATE, ARUtil.getInstance().getArgsValue(new String[] { bookID }), GET_DETAIL_BOOK_UPDATE + "Result");
        if (!TextUtils.isEmpty(json)) {
            json = Cryption.decryption(json);
            try{
                // Reads "Flag" from the first element of the "Result" array. A missing or empty
                // array, or a flag that is not boolean, leaves false, so "no update" and "check
                // failed" look the same.
                flag = new JSONObject(json).getJSONArray("Result").getJSONObject(0).getBoolean("Flag");
            }catch(JSONException e){
                e.printStackTrace();
            }
        }
        return flag;
    }
}
