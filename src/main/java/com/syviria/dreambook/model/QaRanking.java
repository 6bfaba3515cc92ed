package com.syviria.dreambook.model;

import com.syviria.dreambook.util.JsonHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Ranking entry, built from JSON by parseItem or parseList.
 */
public class QaRanking implements Serializable{
	private static final long serialVersionUID = -10330003510086189L;
    private int accuracy;
    private String createTime;
    private int id;
    /**是否删除*/
    private int isDelete;
    /** 答题集合id*/
    private int qaId;
    private String updateTime;
    /** 用户id*/
    private int userId;
    private String userLogo;
    private String userName;
    
    /**
  	 * JsonObject转QaRanking
  	 */
  	public static QaRanking parseItem(JSONObject json) {
  		// Returns null only when json is null; otherwise it always returns an item, which may be
  		// only partly filled.
  		QaRanking item = null;
  		if(json == null) return item;
  		item = new QaRanking();
  		// Fields are read in this order. If one read throws, the catch still returns the item, and
  		// every later field keeps its default of 0 or null.
  		try{
  			item.accuracy =  JsonHelper.getInt(json, "accuracy");
				item.createTime =  JsonHelper.getString(json, "createTime");
				item.id =  JsonHelper.getInt(json, "id");
				item.isDelete = JsonHelper.getInt(json, "isDelete");
				item.qaId = JsonHelper.getInt(json, "qaId");
				item.updateTime =  JsonHelper.getString(json, "updateTime");
				item.userId = JsonHelper.getInt(json, "userId");
				item.userLogo = JsonHelper.getString(json, "userLogo");
				item.userName = JsonHelper.getString(json, "userName");
  		}catch(Exception e){
  			e.printStackTrace();
  		}
  		return item;
  	}

  	/**
  	 * JsonObject转List
  	 */
  	public static List<QaRanking> parseList(JSONObject json,String type){
  		// Returns null, not an empty list, when json is null or has no array under type, so
  		// callers must check for null. An element that is not an object gives null from
  		// optJSONObject and is skipped, so the list can be shorter than the array.
  		List<QaRanking> list = null;
  		if(json == null) return list;
  		JSONArray array = json.optJSONArray(type);
  		if(array == null) return list;
  		list = new ArrayList<QaRanking>();
  		for (int i = 0; i < array.length(); i++) {
  			QaRanking item = parseItem(array.optJSONObject(i));
  			if(item != null)
  				list.add(item);
  		}
  		return list;
  	}
	/**
	 * @return the accuracy
	 */
	public int getAccuracy() {
		return accuracy;
	}
	/**
	 * @return the createTime
	 */
	public String getCreateTime() {
		return createTime;
	}
	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}
	/**
	 * @return the isDelete
	 */
	public int getIsDelete() {
		return isDelete;
	}
	/**
	 * @return the qaId
	 */
	public int getQaId() {
		return qaId;
	}
	/**
	 * @return the updateTime
	 */
	public String getUpdateTime() {
		return updateTime;
	}
	/**
	 * @return the userId
	 */
	public int getUserId() {
		return userId;
	}
	/**
	 * @return the userLogo
	 */
	public String getUserLogo() {
		return userLogo;
	}
	/**
	 * @return the userName
	 */
	public String getUserName() {
		return userName;
	}
	/**
	 * @param accuracy the accuracy to set
	 */
	public void setAccuracy(int accuracy) {
		this.accuracy = accuracy;
	}
	/**
	 * @param createTime the createTime to set
	 */
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * @param isDelete the isDelete to set
	 */
	public void setIsDelete(int isDelete) {
		this.isDelete = isDelete;
	}
	/**
	 * @param qaId the qaId to set
	 */
	public void setQaId(int qaId) {
		this.qaId = qaId;
	}
	/**
	 * @param updateTime the updateTime to set
	 */
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
	/**
	 * @param userId the userId to set
	 */
	public void setUserId(int userId) {
		this.userId = userId;
	}
	/**
	 * @param userLogo the userLogo to set
	 */
	public void setUserLogo(String userLogo) {
		this.userLogo = userLogo;
	}
	/**
	 * @param userName the userName to set
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}
}
