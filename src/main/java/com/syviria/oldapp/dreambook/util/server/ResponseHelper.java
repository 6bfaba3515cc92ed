/*
 * Reads the "Header" object of a server JSON reply and classifies it by its integer ErrCode, where
 * 0 or a missing ErrCode counts as success. Two of the checks also act on the UI: one shows the
 * account dialog, the other opens the version update screen. Every method catches only
 * JSONException, which a missing or non-object "Header" raises, and then answers false or null.
 * The json argument must not be null.
 */
package com.syviria.oldapp.dreambook.util.server;

import android.content.Context;
import android.content.Intent;

import com.syviria.common.base.BaseApplication;
import com.syviria.dreambook.MainApplication;
import com.syviria.oldapp.dreambook.activity.VersionUpdateActivity;
import com.syviria.dreambook.model.ResponseHeader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @function 将返回结果中意外信息先行过滤
 */
public class ResponseHelper {
	public static boolean isWrittenOffResponse(Context context, JSONObject json){
		try {
			JSONObject json2=json.getJSONObject("Header");
			if(json2.optInt("ErrCode")==100051){//用户已注销
				BaseApplication.showAccountWrittenOffDialog(context);
				return true;
			}
		}catch (JSONException e){
			e.printStackTrace();
		}
		return false;
	}

	public static boolean isErrorResponse(JSONObject json){
		try {
			JSONObject json2=json.getJSONObject("Header");
			int errCode=json2.optInt("ErrCode");
			if(errCode!=0){
				return true;
			}
		}catch (JSONException e){
			e.printStackTrace();
		}
		return false;
	}
	
	public static boolean isErrorResponse(JSONObject json, Context context){
		try {
			JSONObject json2=json.getJSONObject("Header");
			int errCode=json2.optInt("ErrCode");
			if(errCode!=0){
				// Still returns true after opening the update screen. With a null context only the
				// result is given.
				if(errCode==100038 && context != null){//app端版本太老,需要升级
					context.startActivity(new Intent(context,VersionUpdateActivity.class));
					MainApplication.addDestoryActivity(context,"update");
				}
				return true;
			}
		}catch (JSONException e){
			e.printStackTrace();
		}
		return false;
	}
	
	//用户邮箱是否存在
	public static boolean isEmailExist(JSONObject json){
		
		try {
			JSONObject json2=json.getJSONObject("Header");
			int errCode=json2.optInt("ErrCode");
			if(errCode==208008){
				return true;
			}
		}catch (JSONException e){
			e.printStackTrace();
		}
		return false;
	}
	
	public static ResponseHeader getResponseHeader(JSONObject json){
		try {
			JSONObject headJson=json.getJSONObject("Header");
			if(headJson!=null){
				ResponseHeader header =new ResponseHeader();
				header.setErrCode(headJson.optInt("ErrCode"));
				// ErrMsg becomes an empty string when it is absent, as optString gives.
				header.setErrMsg(headJson.optString("ErrMsg"));
				return header;
			}
		}catch (JSONException e){
			e.printStackTrace();
		}
		return null;
	}

}
