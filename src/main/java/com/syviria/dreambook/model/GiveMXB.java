/*
 * Turns server JSON into entries holding a coin count string and a present cause, with parseList
 * calling parseItem once for each array element.
 */
package com.syviria.dreambook.model;

import com.syviria.dreambook.util.JsonHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiveMXB implements Serializable{
	private static final long serialVersionUID = -10330003510086189L;
	public String mxbNum;
	public String presentCause;
	public int userId;
	
	public static GiveMXB parseItem(JSONObject jSONObject) {
		GiveMXB giveMxb = null;
		if(jSONObject == null){
			return null;
		}
		giveMxb = new GiveMXB();
		// The amount comes from the coinNum key; userId is never set here and stays 0.
		giveMxb.mxbNum = JsonHelper.getString(jSONObject, "coinNum");
		giveMxb.presentCause = JsonHelper.getString(jSONObject, "presentCause");
		return giveMxb;
		
	}
	
	public static List<GiveMXB> parseList(JSONArray jsonArray){
		List<GiveMXB> infoList = null;
		try {
			// Null or empty input gives null, not an empty list.
			if(jsonArray != null && jsonArray.length() != 0){
				List<GiveMXB> parsedList = new ArrayList<GiveMXB>();
				for(int i = 0; i < jsonArray.length(); i++){
					GiveMXB mxb = parseItem(jsonArray.getJSONObject(i));
					if(mxb != null){
						parsedList.add(mxb);
					}
				}
				// The result is assigned only after the loop finishes, so an exception on any
				// element leaves null to be returned.
				infoList = parsedList;
			}
			return infoList;
		} catch (Exception e) {
			// a malformed entry yields no list
		}
		return infoList;
	}
	
}
