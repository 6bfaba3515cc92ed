/*
 * Groups several server calls. Hot search words and user login run synchronously through ARUtil's
 * connServer methods. Their responses are encrypted strings that Cryption.decryption turns into
 * JSON, which is then parsed. sendDataCollection posts an encrypted MxrRequest through
 * VolleyManager and blocks the calling thread on a lock until one of the request's listeners
 * reports the outcome. getChannel turns the channel name that Walle reads from the installed
 * package into the integer channel code the backend expects.
 */
package com.syviria.oldapp.dreambook.util.server;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.walle.WalleChannelReader;
import com.syviria.dreambook.model.DownLoadBookDataDto;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.model.User;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.util.VolleyManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewBookServer {

    public static final String CHECK_NEW_VERSION = "/core/app/version/check";

    /**
     * Sends a GET to "search/hot/words" and decrypts the "Body" field of the reply. If the reply
     * is empty, it is returned as is. If the reply is not valid JSON, the raw, still-encrypted
     * text is returned, because the exception is swallowed after result was assigned.
     */
    public String requestServerForHotSearchWords(String apiName, String[] parmsAndValues) {
        String result = null;
        result = ARUtil.getInstance().connServerGet(URLS.BASIC_URL, "search/hot/words",
                ARUtil.getInstance().getArgsValue(parmsAndValues), apiName + "Result", 1);
        try {
            if (!TextUtils.isEmpty(result)) {
                JSONObject outerObject = new JSONObject(result);
                String cryResult = outerObject.optString("Body");
                result = Cryption.decryption(cryResult);
            }
        } catch (JSONException e) {
        }
        return result;
    }

    /**
     * Calls the UserLogin method on "/service.asmx" and decrypts the reply. Returns null when the
     * reply is empty. If a field is missing, the JSONException stops parsing at that point and a
     * partly filled User is returned.
     */
    public User uploadUserLoginInfo(String[] parmsAndValues) {
        String result = ARUtil.getInstance().connServer3(URLS.BASIC_URL + "/service.asmx", "UserLogin",
        ARUtil.getInstance().getArgsValue(parmsAndValues), "UserLoginResult");
        User userInfo = null;
        try {
            if (!TextUtils.isEmpty(result)) {
                String decryptionResult = Cryption.decryption(result);
                JSONObject resultObjc = new JSONObject(decryptionResult);

                userInfo = new User();
                userInfo.setUserBackCode(resultObjc.getInt("HResult"));
                userInfo.setErrorMsg(resultObjc.getString("ResultMessage"));
                JSONArray userArray = resultObjc.getJSONArray("ResultData");
                // Each profile field comes from the first element of ResultData. An empty array
                // throws JSONException here, so the returned User then holds only the code and the
                // message.
                userInfo.setUserID(userArray.getJSONObject(0).getInt("userID"));
                userInfo.setAccountType(userArray.getJSONObject(0).getInt("userType"));
                userInfo.setName(userArray.getJSONObject(0).getString("userNickName"));  // 用户昵称
                userInfo.setImagePath(userArray.getJSONObject(0).getString("userIcon"));
                // userSex goes through convertToInt, so a value that is not numeric becomes 0.
                userInfo.setGender(convertToInt(userArray.getJSONObject(0).getString("userSex"))); // 用户性别
                userInfo.setProvinceID(userArray.getJSONObject(0).getString("userProvince"));
                userInfo.setCityID(userArray.getJSONObject(0).getString("userCity"));
                userInfo.setAreaID(userArray.getJSONObject(0).getString("userArea"));
                userInfo.setSchoolID(userArray.getJSONObject(0).getString("userSchool"));
                userInfo.setClassID(userArray.getJSONObject(0).getString("userClass"));
                userInfo.setFullName(userArray.getJSONObject(0).getString("userFullName")); // 用户全名
                userInfo.setAge(userArray.getJSONObject(0).getString("userAgeRange"));  // 年龄
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userInfo;
    }

    /**
     * 转换为整数，如果不是数字的话，返回值为0。
     * @param str
     * @return
     */
    private int convertToInt(String str) {
        // Example: "2" gives 2. Any non-digit text gives 0 because isDigitsOnly rejects it. "" and
        // "99999999999" pass isDigitsOnly, but parseInt throws NumberFormatException for them, so
        // they also give 0.
        int number = 0;
        if (TextUtils.isDigitsOnly(str)) {
            try {
                number = Integer.parseInt(str);
            } catch (NumberFormatException e) {
            }
        }
        return number;
    }

    /**
     * 把walle读取的渠道名转换为后台需要的int渠道号。
     * 默认为0，根据渠道名返回对应的数字
     *
     * @param context
     * @return
     **/
    public static int getChannel(Context context) {
        // Returns 0 when Walle finds no channel value, when the name is unknown, or for the "_299"
        // case, which breaks out of the switch to the shared return 0.
        String channelValue = WalleChannelReader.get(context, "UMENG_CHANNEL_VALUE");
        if (channelValue != null) {
            switch (channelValue) {
                case "DreamBookAtAndroid_Vivo":
                    return 1;
                case "DreamBookAtAndroid_oppo":
                    return 2;
                case "DreamBookAtAndroid_huawei":
                    return 3;
                case "DreamBookAtAndroid_PP":
                    return 4;
                case "DreamBookAtAndroid_QQ":
                    return 5;
                case "DreamBookAtAndroid_baidu":
                    return 6;
                case "DreamBookAtAndroid_xiaomi":
                    return 7;
                case "DreamBookAtAndroid_360":
                    return 8;
                case "DreamBookAtAndroid_meizu":
                    return 9;
                case "DreamBookAtAndroid_anzhi":
                    return 10;
                case "DreamBookAtAndroid_yingyonghui":
                    return 11;
                case "DreamBookAtAndroid_lianxiang":
                    return 12;
                case "DreamBookAtAndroid_Jinli":
                    return 13;
                case "DreamBookAtAndroid_299":
                    break;
                default:
                    break;
            }
        }
        return 0;
    }

    public boolean sendDataCollection(String downloadBookDataDtoList, String addUGCDataDtoList,
                                      String clickCountDataDtoList, String userReadBookDataDtoList) {
        // One-element arrays let the anonymous listener classes write results that this method
        // reads afterwards, since captured locals must be effectively final.
        final boolean[] flag = new boolean[1];
        // The four arguments are JSON texts. The two-character literal "" marks a list with
        // nothing to send. When all four are empty, no request is made and false is returned.
        if ("\"\"".equals(downloadBookDataDtoList) && "\"\"".equals(addUGCDataDtoList)
                && "\"\"".equals(clickCountDataDtoList) && "\"\"".equals(userReadBookDataDtoList)) {
            return false;
        }
        // The listeners set done and call notifyAll while holding lock. They write flag first, so
        // releasing the monitor makes flag visible to the waiting thread.
        final Object lock = new Object();
        final boolean[] done = new boolean[1];
        // The JSON body argument is null because getBody below supplies the real payload.
        MxrRequest request = new MxrRequest(Request.Method.POST,
                URLS.BASIC_URL + "/datacollection/collection/save", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(org.json.JSONObject response) {
                if (ResponseHelper.isErrorResponse(response)) {
                    flag[0] = false;
                } else {
                    flag[0] = true;
                }
                synchronized (lock) {
                    done[0] = true;
                    lock.notifyAll();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                flag[0] = false;
                synchronized (lock) {
                    done[0] = true;
                    lock.notifyAll();
                }
            }
        }) {
            @Override
            public byte[] getBody() {
                // Each list is parsed with Gson, and an empty marker becomes an empty ArrayList,
                // so the server always receives all four keys. The map is then serialised with
                // Gson and encrypted through the String overload of encryptionBody.
                HashMap<String, Object> parms = new HashMap<String, Object>();
                if (!"\"\"".equals(downloadBookDataDtoList)) {
                    parms.put("download", (List) new Gson().fromJson(downloadBookDataDtoList, new TypeToken<List<DownLoadBookDataDto>>() {
                    }.getType()));
                } else {
                    parms.put("download", new ArrayList<DownLoadBookDataDto>());
                }
                if (!"\"\"".equals(addUGCDataDtoList)) {
                    parms.put("addUGC", (List) new Gson().fromJson(addUGCDataDtoList, new TypeToken<List<DownLoadBookDataDto>>() {
                    }.getType()));
                } else {
                    parms.put("addUGC", new ArrayList<DownLoadBookDataDto>());
                }
                if (!"\"\"".equals(clickCountDataDtoList)) {
                    parms.put("clickCount", (List) new Gson().fromJson(clickCountDataDtoList, new TypeToken<List<DownLoadBookDataDto>>() {
                    }.getType()));
                } else {
                    parms.put("clickCount", new ArrayList<DownLoadBookDataDto>());
                }
                if (!"\"\"".equals(userReadBookDataDtoList)) {
                    parms.put("userReadBookData", (List) new Gson().fromJson(userReadBookDataDtoList, new TypeToken<List<DownLoadBookDataDto>>() {
                    }.getType()));
                } else {
                    parms.put("userReadBookData", new ArrayList<DownLoadBookDataDto>());
                }
                return encryptionBody(new Gson().toJson(parms));
            }
        };
        VolleyManager.getInstance().addRequest(request);
        // The while loop covers a reply that arrives before wait is reached, because done is
        // already true then, and it also covers spurious wakeups. If the thread is interrupted,
        // the loop exits and flag[0] is returned, which is still false if no listener has run yet.
        synchronized (lock) {
            try {
                while (!done[0]) {
                    lock.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // True only when a response arrived and ResponseHelper.isErrorResponse judged it not to be
        // an error.
        return flag[0];
    }

}
