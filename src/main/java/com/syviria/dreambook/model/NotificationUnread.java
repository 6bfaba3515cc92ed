/*
 * Builds a user's unread-message counts from a server JSON object. parseItem reads userId and
 * totalCount, then parses the data string with fastjson into maps. It sorts each map's unReadCount
 * into one of five counters by its type code. parseList applies parseItem to each element of an
 * array found under a key.
 */
package com.syviria.dreambook.model;

import com.alibaba.fastjson.JSON;
import com.syviria.dreambook.util.JsonHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationUnread implements Serializable{
	private static final long serialVersionUID = -10330003510086189L;
	public int totalCount;
	public int userId;
	public int noticeCount;
	public int commentCount;
	public int priseCount;
	public int msgCount;
	public int guideCount;
	
	public static NotificationUnread parseItem(JSONObject jSONObject) {
		NotificationUnread unread = null;
		if(jSONObject == null){
			return null;
		}
		unread = new NotificationUnread();
		unread.userId = JsonHelper.getInt(jSONObject, "userId");
		unread.totalCount = JsonHelper.getInt(jSONObject, "totalCount");
		try {
			// getString throws JSONException when data is missing; that is caught and leaves all
			// five counters at 0, while other exceptions, such as one from a map without a type,
			// propagate.
			List<Map> list = JSON.parseArray(jSONObject.getString("data"), Map.class);
			for(Map map : list){
				if(((Integer)map.get("type")).intValue() == 10){
					unread.noticeCount = (Integer)map.get("unReadCount");
				}
				if(((Integer)map.get("type")).intValue() == 20){
					// Types 20, 21 and 22 add up, as do 30, 31 and 32, so 20 with 2 and 21 with 3
					// give commentCount 5. Types 10, 40 and 50 assign, so a repeated type keeps
					// its last count, and unknown types are ignored.
					unread.commentCount += (Integer)map.get("unReadCount");
				}
				if(((Integer)map.get("type")).intValue() == 21){
					unread.commentCount += (Integer)map.get("unReadCount");
				}
				if(((Integer)map.get("type")).intValue() == 22){
					unread.commentCount += (Integer)map.get("unReadCount");
				}
				if(((Integer)map.get("type")).intValue() == 30){
					unread.priseCount += (Integer)map.get("unReadCount");
				}
				if(((Integer)map.get("type")).intValue() == 31){
					unread.priseCount += (Integer)map.get("unReadCount");
				}
				if(((Integer)map.get("type")).intValue() == 32){
					unread.priseCount += (Integer)map.get("unReadCount");
				}
				if(((Integer)map.get("type")).intValue() == 40){
					unread.msgCount = (Integer)map.get("unReadCount");
				}
				if(((Integer)map.get("type")).intValue() == 50){
					unread.guideCount = (Integer)map.get("unReadCount");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return unread;
	}
	
	public static List<NotificationUnread> parseList(JSONObject root, String key) {
		List<NotificationUnread> tagList = null;
		if (root == null) {
			return null;
		}

		JSONArray arrayJsonArray = root.optJSONArray(key);
		// A missing key or a non-array value gives null; non-object elements are skipped in the
		// loop below.
		if (arrayJsonArray == null) {
			return null;
		}

		tagList = new ArrayList<NotificationUnread>();
		for (int i = 0; i < arrayJsonArray.length(); i++) {
			NotificationUnread tag = parseItem(arrayJsonArray.optJSONObject(i));
			if (tag != null) {
				tagList.add(tag);
			}
		}
		return tagList;
	}
	
}
