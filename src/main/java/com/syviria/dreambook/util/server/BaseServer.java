/*
 * Calls two operations of a remote service at URL through ARUtil.connServer4, decrypts each reply
 * with Cryption.decryption and parses it as JSON, where an "HResult" of 0 means success.
 * getDeviceID runs on a new thread and reports only through the listener. linkUserToDevice blocks
 * the calling thread and returns a boolean.
 */
package com.syviria.dreambook.util.server;

import com.syviria.dreambook.constant.URLS;

import android.text.TextUtils;

import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.Cryption;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseServer {
    
    private static final String URL = URLS.BASIC_URL + "/baseservice/default.asmx";
    private static final String GET_DEVICE_ID = "GetDeviceID";
    private static final String LINKUSER_TO_DEVICE = "LinkUserToDevice";
    /**
     * 获取设备ID
     * @param deviceType 设备类型
     * @param deviceMsg 设备信息
     */
    public void getDeviceID(final IServerGetDeviceListener listener, final String deviceType, final String deviceMsg){
        // Both listener callbacks are invoked on this background thread, so a caller that touches
        // the UI has to post the work back to the main thread itself.
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                // The order of the arguments, device type first and device info second, is the
                // order handed to getArgsValue for the remote call.
                String[] strings = new String[2];
                strings[0] = deviceType;
                strings[1] = deviceMsg;
                
                String json = ARUtil.getInstance().connServer4(URL, GET_DEVICE_ID, 
                        ARUtil.getInstance().getArgsValue(strings), "GetDeviceIDResult", 1);
                String deviceID = "";
                if(TextUtils.isEmpty(json) == false){
                    json = Cryption.decryption(json);
                    try {
                        JSONObject result = new JSONObject(json);
                        int HResult = result.getInt("HResult");
						if(HResult == 0){
                            JSONArray resultData = result.getJSONArray("ResultData");
                            // Only the first ResultData element is read. An empty array throws a
                            // JSONException, which ends in onGetFailed, and a missing "deviceID"
                            // key yields an empty string passed to onGetCompleted.
                            JSONObject resultDataObj = resultData.getJSONObject(0);
                            deviceID = resultDataObj.optString("deviceID");
                            listener.onGetCompleted(deviceID);
                        }else{
                            listener.onGetFailed("HResult is " + HResult);
                        }
                    } catch (JSONException e) {
                        listener.onGetFailed(e.getMessage());
                    }
                }else{
                    listener.onGetFailed("result is null");
                }
            }
        }).start();
    }
    
    /**
     * Runs on the calling thread and forwards strings unchanged. It returns false for an empty
     * reply, a reply that does not parse, or a nonzero HResult, and parse errors are silently
     * dropped.
     */
    public boolean linkUserToDevice(String[] strings){
        boolean isSuc = false;
        String json = ARUtil.getInstance().connServer4(URL, LINKUSER_TO_DEVICE, 
                ARUtil.getInstance().getArgsValue(strings), "LinkUserToDeviceResult", 1);
        if(TextUtils.isEmpty(json) == false){
            json = Cryption.decryption(json);
            try {
                JSONObject result = new JSONObject(json);
                int HResult = result.getInt("HResult");
                if(HResult == 0){
                    isSuc = true;
                }
            } catch (JSONException e) {
            }
        }
        return isSuc;
    }
    
    
    /**
     * Exactly one of the two methods is called for each getDeviceID request: onGetCompleted with
     * the id, or onGetFailed with a reason text.
     */
    public interface IServerGetDeviceListener{
        void onGetCompleted(String deviceID);
        void onGetFailed(String error);
    }
    
}
