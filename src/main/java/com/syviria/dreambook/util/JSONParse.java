/*
 * Loads a marker description file from disk and turns it into a JSONMarker holding 3D buttons.
 * parseJSON needs both paths non-empty; it reads the whole file as text with
 * getStringFromFilePath, then hands a tokener to parseMarker, which reads the top-level object and
 * adds one Button3D per object in its "btns" array. A missing file, empty text or an unreadable
 * top-level value gives null, and errors are logged rather than thrown. Callers share one instance
 * from getInstance.
 */
package com.syviria.dreambook.util;

import android.text.TextUtils;
import android.util.Log;

import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.model.Button3D;
import com.syviria.oldapp.dreambook.model.JSONMarker;
import com.syviria.dreambook.model.Vector3D;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JSONParse  {

	private static JSONParse mInstance = null;
	
	private JSONParse() {

	}

	public synchronized static JSONParse getInstance() {
		if (mInstance == null) {
			mInstance = new JSONParse();
		}
		return mInstance;
	}

	public JSONMarker parseJSON(String filePath, String markerPath) {
		JSONMarker jm = null;
		if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(markerPath)) {
			// Lines are joined with "\r\n" and no trailing separator, so a file holding lines "a"
			// and "b" gives "a\r\nb".
			String str = getStringFromFilePath(filePath);
			if (!TextUtils.isEmpty(str)) {
				JSONTokener jsonTokener = new JSONTokener(str);
				jm = parseMarker(jsonTokener, filePath, markerPath);
			}
		}
		return jm;
	}
	
	public String getStringFromFilePath(String path) {
		StringBuffer str = new StringBuffer();
		File fJSON = new File(path);
		// A path that does not exist yields an empty string, which parseJSON treats as nothing to
		// parse and so returns null.
		if (null != fJSON && fJSON.exists()) {
			FileInputStream textFile = null;
			InputStreamReader textReader = null;
			BufferedReader buffreader = null;
			try {
				textFile = new FileInputStream(fJSON);
				textReader = new InputStreamReader(textFile);
				buffreader = new BufferedReader(textReader);
				int LineIndex = 0;
				String line = null;
				while ((line = buffreader.readLine()) != null) {
					if (LineIndex != 0) {
						str.append("\r\n" + line);
					} else {
						str.append(line);
					}
					LineIndex++;
				}
				buffreader.close();
				textFile.close();
			} catch (IOException e) {
				Log.e("DreamBook", "JSONParse getStringFromFilePath IOException error.");
			}

		}
		return str.toString();
	}
	
	private JSONMarker parseMarker(JSONTokener json, String jsonPath, String resPath) {
		JSONMarker jm = null;
		if (null != json) {
			try {
				// If the top-level value is not an object, for example an array, the cast fails,
				// the generic catch logs it and null is returned.
				JSONObject ObjMarker = (JSONObject) json.nextValue();
				if (null != ObjMarker) {
					jm = new JSONMarker();
					jm.setJSONPath(jsonPath);
					jm.setResourcePath(resPath);
					JSONArray jsBtns = ObjMarker.optJSONArray("btns");
					if (null != jsBtns) {
						for (int i = 0; i < jsBtns.length(); ++i) {
							JSONObject ObjButton = (JSONObject) jsBtns.get(i);
							if (null != ObjButton) {
								Button3D btn = new Button3D();
								
								// An entry without "type" is treated as action type 1.
								btn.setActionType(ObjButton.optInt("type", 1));
								
								// Urls for non-website actions are resolved by plain concatenation
								// with the resource path, so resource path "/sdcard/book/" and url
								// "a.mp3" give "/sdcard/book/a.mp3"; the resource path must carry
								// its own trailing separator.
								if (btn.getActionType() != MXRConstant.ACTION_TYPE.DE_ACTION_WEBSITE) {
									btn.setUrl(jm.getResourcePath()
											+ ObjButton.optString("url"));
								} else {
									btn.setUrl(ObjButton.optString("url"));
								}
								btn.setIsCustom(true);
								btn.setID(ObjButton.optString("actionId"));
								// Missing coordinates default to 0.
								float x = (float)ObjButton.optDouble("btn_x", 0);
								float y = (float)ObjButton.optDouble("btn_y", 0);
								Vector3D p = new Vector3D(x, y, y);
								btn.setPosition(p);
								jm.pushButton3D(btn);
							}
						}
					}
				}
			} catch (JSONException e) {
				Log.e("DreamBook", "JSONParse parseMarker JSONException error.");
			} catch (Exception e) {
				Log.e("DreamBook", "JSONParse parseMarker Exception error.");
			}
		}
		return jm;
	}

}
