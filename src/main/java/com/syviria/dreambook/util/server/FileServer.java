/*
 * Uploads files through the file service. Each method calls ARUtil.connServer3 with the service
 * address, a method name and the packed arguments, and reads the answer from the element named
 * after the method plus "Result". The answer is decrypted with Cryption; the icon upload returns
 * that text, while the screenshot upload goes on to pull a picture ID out of it.
 */
package com.syviria.dreambook.util.server;

import com.syviria.dreambook.constant.URLS;

import android.text.TextUtils;

import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.Cryption;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileServer {

    // 上传用户头像
    private static final String UPLOAD_USER_ICON = "UploadUserIcon";

    //上传应用截图
    private static final String UPLOAD_APP_SCREEN_SHOTS = "UploadAppScreenshots";

    //文件服务地址
    private static final String URL = URLS.BASIC_URL + "/fileservice/service.asmx";

    /**
     * Returns the pictureID of the first ResultData entry. It returns null when the answer is
     * empty or its JSON lacks those fields, in which case the error is printed.
     */
    public String uploadAppScreenShots(String args) {
        String resultPic = ARUtil.getInstance().connServer3(URL, UPLOAD_APP_SCREEN_SHOTS,
                                           ARUtil.getInstance().getArgsValue(new String[]{args}), UPLOAD_APP_SCREEN_SHOTS + "Result");
        String picUrl = null;
        if (!TextUtils.isEmpty(resultPic)) {
            resultPic = Cryption.decryption(resultPic);
            try {
                JSONObject json = new JSONObject(resultPic);
                JSONArray jsonArray = json.getJSONArray("ResultData");
                picUrl = jsonArray.getJSONObject(0).getString("pictureID");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return picUrl;
    }

    /**
     * 上传用户头像
     *
     * @param args
     * @return 解密后的服务器返回结果
     */
    public String uploadUserIcon(String[] args) {
        String resultPic = ARUtil.getInstance().connServer3(URL, UPLOAD_USER_ICON,
                                           ARUtil.getInstance().getArgsValue(args), UPLOAD_USER_ICON + "Result");
        // An empty or null answer skips decryption and is returned as received.
        if (!TextUtils.isEmpty(resultPic)) {
            resultPic = Cryption.decryption(resultPic);
        }
        return resultPic;
    }
}
