/*
 * Thin blocking wrappers around ConnectServerFacade user calls. Each one sends params, waits for
 * the string reply and parses it into a User, an icon path or a success flag. None of them throws:
 * JSON errors are printed and the method returns what it had built so far, mostly null or false.
 */
package com.syviria.dreambook.util.server;

import android.text.TextUtils;

import com.syviria.dreambook.model.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerUserManager {
	private static ServerUserManager sServerUserManager = null;

	public static ServerUserManager getInstance() {
		if (sServerUserManager == null) {
			sServerUserManager = new ServerUserManager();
		}
		return sServerUserManager;
	}

	/**
	 * Unlike uploadUserImage, any HResult is accepted and stored, so callers must check
	 * getUserBackCode. The User is created before the keys are read, so a missing key returns a
	 * User with only the earlier fields filled. A null reply returns null.
	 */
	public User loginOther(String[] params) {
		User user = null;
		String result = ConnectServerFacade.getInstance().uploadUserLoginOther(params);
		if (result != null) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				user = new User();
				user.setUserBackCode(jsonObject.getInt("HResult"));
				user.setErrorMsg(jsonObject.getString("ResultMessage"));

				JSONArray jsonArray = jsonObject.getJSONArray("ResultData");
				// Only the first ResultData entry is read; an empty array throws and stops filling
				// the User.
				user.setUserID(jsonArray.getJSONObject(0).getInt("userID"));
				user.setHotPointCount(jsonArray.getJSONObject(0).getInt("userOfflineHotPoint"));
				user.setImagePath(jsonArray.getJSONObject(0).getString("userIcon"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return user;
	}

	public User uploadUserImage(String[] params) {
		User user = null;
		String result = ConnectServerFacade.getInstance().uploadUserIcon(params);
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject jo = new JSONObject(result);
				// A User is returned only for HResult 0. Any other code, an empty reply or a parse
				// error gives null.
				if (jo.getInt("HResult") == 0) {
					user = new User();
					user.setUserBackCode(jo.getInt("HResult"));
					JSONArray jsonArray = jo.getJSONArray("ResultData");
					user.setImagePath(jsonArray.getJSONObject(0).getString("userIcon"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return user;
	}

	public String getThirdLoginImgthPath(String[] params) {
		String imgPath = null;
		String result = ConnectServerFacade.getInstance().getThirdImgPath(params);
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject json = new JSONObject(result);
				// Returns the first entry's userIcon, or null when the reply is empty or any key
				// on the path is missing.
				imgPath = json.getJSONArray("ResultData").getJSONObject(0).getString("userIcon");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return imgPath;
	}

	public boolean uploadMyPreference(String[] params, JSONObject jsonObject) {
		boolean flag = false;
		String result = ConnectServerFacade.getInstance().uploadMyPreference(params, jsonObject);
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject json = new JSONObject(result);
				int statusCode = json.getInt("HResult");
				// True only when the reply parses and HResult is exactly 0.
				if(statusCode == 0){
					flag = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return flag;
	}
}
