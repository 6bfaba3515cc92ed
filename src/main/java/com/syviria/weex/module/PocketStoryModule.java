/*
 * A Weex module giving script a map of user and device details for request headers, plus two
 * navigation requests. The navigation requests are posted as EventBus strings ("login" and
 * "recharge") for a subscriber to act on. encryptionBody turns a map into a single-line encrypted
 * Base64 string.
 */
package com.syviria.weex.module;

import com.alibaba.fastjson.JSON;
import com.syviria.dreambook.MainApplication;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.util.Cryption;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.db.DBUserManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.kobjects.base64.Base64;

public class PocketStoryModule extends WXModule {
    /**
     * Serializes the map to JSON with fastjson, encrypts it with Cryption using the true flag, and
     * Base64-encodes the result. Carriage returns and newlines are stripped so the value fits in
     * one header line.
     */
    protected String encryptionBody(HashMap<String, Object> body) {
        String jsonBody = JSON.toJSONString(body);
        return Base64.encode(Cryption.encryption(jsonBody, true)).replace("\r", "").replace("\n", "");
    }
    @JSMethod(uiThread = true)
    public void getHeader(JSCallback success) {
        MXRDBManager mdb = MXRDBManager.getInstance(MainApplication.getApplication());
        int mUserId = mdb.getLoginUserID();
        DBUserManager dbUserManager = DBUserManager.getInstance();
        String sDeviceId = dbUserManager.getDeviceId(MainApplication.getApplication(),
                mUserId + "");
        String deviceUnique = MainApplication.getApplication().getUUID();
        boolean isLogin = MethodUtil.getInstance().isUserLogin(MainApplication.getApplication());
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("userId",  "" + mUserId);
        map.put("deviceId",sDeviceId);
        map.put("deviceUnique",deviceUnique);
        map.put("appVersion", MXRConstant.CURRENT_VERSION);
        map.put("osType","2");
        if (isLogin) {
            map.put("isLogin", "1");
        } else {
            map.put("isLogin", "0");
        }
        if (success != null) {
            success.invokeAndKeepAlive(map);
        }
    }
    @JSMethod(uiThread = true)
    public void goLogin() {
        EventBus.getDefault().post("login");
    }
    @JSMethod(uiThread = true)
    public void goRecharge() {
        EventBus.getDefault().post("recharge");

    }
}
