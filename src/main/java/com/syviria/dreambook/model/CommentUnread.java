package com.syviria.dreambook.model;

import com.syviria.dreambook.util.JsonHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentUnread implements Serializable{

	private static final long serialVersionUID = -10330003510086189L;

	// 图书未读数
	private String bookComment;
	// 梦想秀未读数
	private String dreamComment;
	// 作品未读数
	private String articleComment;
	
	
	/**
	 * Returns null for a null object; otherwise all three fields are read with
	 * JsonHelper.getString and no field is checked.
	 */
	public static CommentUnread parseItem(JSONObject json) {

		if (json == null) {
			return null;
		}

		CommentUnread model = new CommentUnread();

      	model.bookComment= JsonHelper.getString(json, "coinNum");
      	model.dreamComment= JsonHelper.getString(json, "presentCause");
      	model.articleComment= JsonHelper.getString(json, "presentCause");

		return model;
	}
	
//	解析未读数
    public static List<CommentUnread> parseList(JSONObject json, String listKey) {

	// A null object, or a listKey that is missing or not an array, gives null rather than an empty
	// list. Entries that are not objects are skipped.
	if (json == null) {
	    return null;
	}
	JSONArray array = json.optJSONArray(listKey);

	if (array == null) {
	    return null;
	}
	List<CommentUnread> list = new ArrayList<CommentUnread>();

	for (int i = 0; i < array.length(); i++) {
		CommentUnread model = parseItem(array.optJSONObject(i));
	    if (model != null) {
		list.add(model);
	    }
	}
	return list;
    }


}
