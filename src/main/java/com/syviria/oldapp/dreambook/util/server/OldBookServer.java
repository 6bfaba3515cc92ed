/*
 * Makes synchronous calls through ARUtil to one legacy web service address. Each call names a
 * service method, reads a result element named after that method plus "Result", decrypts the text
 * with Cryption and parses it as JSON. There are two operations: loading the advertisement list
 * and asking the server to email a book.
 */
package com.syviria.oldapp.dreambook.util.server;

import com.syviria.dreambook.constant.URLS;

import android.text.TextUtils;

import com.syviria.oldapp.dreambook.model.Advertising;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.Cryption;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class OldBookServer {
    /**
     * Each method constant below is sent as the service method name and also forms the "...Result"
     * element name.
     */
    private static final String URL = URLS.BASIC_URL + "/Services/MultimediaBookService.asmx";
    private static final String GET_ADVERTISE = "GuangGao";
    private static final String UPLOAD_DEVICE = "SynchronizationGetDevice";
    private static final String BOOK_SEND_TO_EMAIL = "BookSendToEmail";

    // 获取服务器的广告数据
    public List<Advertising> getAdvertistingData() {
        // The method takes no arguments, so an empty argument array is passed.
        String resultAdvertising = ARUtil.getInstance().connServer(URL, GET_ADVERTISE,
                ARUtil.getInstance().getArgsValue(new String[0]), GET_ADVERTISE + "Result");
        // Stays null when the server returns nothing. If parsing fails partway, the list returned
        // holds the entries that were completed before the failure.
        List<Advertising> advertisingList = null;
        if (!TextUtils.isEmpty(resultAdvertising)) {
            advertisingList = new ArrayList<>();
            try {
                String decryptionAdvertisingResult = Cryption.decryption(resultAdvertising);
                JSONObject advertisingObjc = new JSONObject(decryptionAdvertisingResult);
                JSONArray advertisingArray = advertisingObjc.getJSONArray("advertising");
                for (int i = 0; i < advertisingArray.length(); i++) {
                    Advertising advertising = new Advertising();
                    JSONObject topObjc = advertisingArray.getJSONObject(i);
                    advertising.setAdvertisingId(topObjc.getString("ID"));
                    advertising.setAdvertisingTitle(topObjc.getString("Title"));
                    advertising.setAdvertisingIntroduction(topObjc.getString("Introduction"));
                    advertising.setAdvertisingIcon(topObjc.getString("Icon"));
                    advertising.setAdvertisingBackground(topObjc.getString("BackGround"));
                    advertising.setAdvertisingType(topObjc.getString("Type"));
                    advertising.setAdvertisingLinkData(topObjc.getString("LinkData"));
                    advertisingList.add(advertising);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return advertisingList;
    }


    public boolean sendMail(String emailName, String GUID) {
        boolean sendmailResult = false;

        // If either value is empty, no request is made and the method returns false.
        if (!TextUtils.isEmpty(emailName) && !TextUtils.isEmpty(GUID)) {
            String result = ARUtil.getInstance().connServer2(URL, BOOK_SEND_TO_EMAIL,
                    ARUtil.getInstance().getArgsValue(new String[]{emailName, GUID}), BOOK_SEND_TO_EMAIL + "Result");
            if (!TextUtils.isEmpty(result)) {
                try {
                    String decryptionResult = Cryption.decryption(result);
                    JSONObject resultObjc = new JSONObject(decryptionResult);
                    // A missing HResult defaults to "1", which counts as failure. Because
                    // isDigitsOnly rejects a minus sign, only a value that parses to 0, such as
                    // "0" or "00", gives true. "" passes isDigitsOnly but throws in parseInt and
                    // leaves the result false.
                    String code = resultObjc.optString("HResult", "1");
                    if (TextUtils.isDigitsOnly(code)) {
                        if (Integer.parseInt(code) <= 0) {
                            sendmailResult = true;
                        } else {
                            sendmailResult = false;
                        }
                    }
                } catch (JSONException | NumberFormatException e) {
                }
            }

        }
        return sendmailResult;
    }
}
