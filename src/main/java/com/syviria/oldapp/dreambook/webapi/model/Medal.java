/*
 * Turns JSON medal records into Medal beans. parseList finds an array under a key chosen by the
 * caller, skips entries that are not objects, and hands each object to parseItem, which copies
 * eleven fields through the setters. The bean is a plain Serializable holder with getters and
 * setters and no other logic.
 */
package com.syviria.oldapp.dreambook.webapi.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Medal implements Serializable {

	private int finishTimes;

	private String iconActive;

	private String iconInactive;

	private int id;

	private String medalDesc;

	private String name;

	private int starNum;

	private int starOneCount;

	private int starThreeCount;

	private int starTwoCount;

	private int type;

	public Medal() {
	}

	/**
	 * Returns a new mutable list in every case. A null response, or a missing or non-array value
	 * under name, yields an empty list rather than null, so callers can iterate without checks.
	 */
	public static List<Medal> parseList(JSONObject responseObj, String name) {
		if (responseObj == null) {
			return new ArrayList<>();
		}
		
		JSONArray array = responseObj.optJSONArray(name);
		
		if (array == null) {
			return new ArrayList<>();
		}

		List<Medal> list = new ArrayList<>();

		// Array order is kept, but elements that are not JSON objects are dropped; an array of
		// five with one string in it gives four medals.
		for (int index = 0; index < array.length(); index++) {
			JSONObject objJSON = array.optJSONObject(index);
			if (objJSON == null) {
				continue;
			}
			Medal obj = parseItem(objJSON);

			if (obj != null) {
				list.add(obj);
			}
		}
		return list;
	}

	/**
	 * Uses the opt getters, so an absent or mistyped key falls back to the org.json default
	 * instead of throwing. The argument must be non-null because it is dereferenced directly;
	 * parseList filters nulls before calling.
	 */
	public static Medal parseItem(JSONObject objJSON) {
		Medal object = new Medal();
		
		object.setFinishTimes(objJSON.optInt("finishTimes"));
		object.setIconActive(objJSON.optString("iconActive"));
		object.setIconInactive(objJSON.optString("iconInactive"));
		object.setId(objJSON.optInt("id"));
		object.setMedalDesc(objJSON.optString("medalDesc"));
		object.setName(objJSON.optString("name"));
		object.setStarNum(objJSON.optInt("starNum"));
		object.setStarOneCount(objJSON.optInt("starOneCount"));
		object.setStarThreeCount(objJSON.optInt("starThreeCount"));
		object.setStarTwoCount(objJSON.optInt("starTwoCount"));
		object.setType(objJSON.optInt("type"));

		return object;
	}

	public int getFinishTimes() {
		return finishTimes;
	}

	public void setFinishTimes(int finishTimes) {
		this.finishTimes = finishTimes;
	}

	public String getIconActive() {
		return iconActive;
	}

	public void setIconActive(String iconActive) {
		this.iconActive = iconActive;
	}

	public String getIconInactive() {
		return iconInactive;
	}

	public void setIconInactive(String iconInactive) {
		this.iconInactive = iconInactive;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMedalDesc() {
		return medalDesc;
	}

	public void setMedalDesc(String medalDesc) {
		this.medalDesc = medalDesc;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getStarNum() {
		return starNum;
	}

	public void setStarNum(int starNum) {
		this.starNum = starNum;
	}

	public int getStarOneCount() {
		return starOneCount;
	}

	public void setStarOneCount(int starOneCount) {
		this.starOneCount = starOneCount;
	}

	public int getStarThreeCount() {
		return starThreeCount;
	}

	public void setStarThreeCount(int starThreeCount) {
		this.starThreeCount = starThreeCount;
	}

	public int getStarTwoCount() {
		return starTwoCount;
	}

	public void setStarTwoCount(int starTwoCount) {
		this.starTwoCount = starTwoCount;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
