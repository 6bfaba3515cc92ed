package com.syviria.dreambook.model;

import com.syviria.dreambook.util.JsonHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Opponent data together with their question records, built by parseItem.
 */
public class RandomOpponent implements Serializable{
	private static final long serialVersionUID = -10330003510086189L;
    /** 用户ID*/
    private String userId;
    /** 用户名称*/
    private String userName;
    /** 用户头像*/
    private String userIcon;
    /** 正确率*/
    private int accuracy;
    /** 问答集ID*/
    private int qaId;
    /** 问题集合*/
    private List<RandomQuestionMode> questionModelList = new ArrayList<RandomQuestionMode>();
    

	/**
	 * JsonObject转RandomOpponent
	 */
	public static RandomOpponent parseItem(JSONObject json) {
		RandomOpponent item = null;
		if(json == null) return item;
		item = new RandomOpponent();
		try{
			item.userId =  JsonHelper.getString(json, "userId");
			item.userName = JsonHelper.getString(json, "userName");
			item.userIcon = JsonHelper.getString(json, "userIcon");
			item.accuracy = JsonHelper.getInt(json, "accuracy");
			item.qaId = JsonHelper.getInt(json, "qaId");
			
			// Replaces the default empty list with the result of parseList, which is null when
			// "questionModelList" is missing, so getQuestionModelList can return null. If an
			// earlier read throws, this line is skipped and the empty list stays.
			item.questionModelList = RandomQuestionMode.parseList(json, "questionModelList");		
		}catch(Exception e){
			e.printStackTrace();
		}
		return item;
	}

	/**
	 * @return the userId
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * @return the userName
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * @return the userIcon
	 */
	public String getUserIcon() {
		return userIcon;
	}

	/**
	 * @return the accuracy
	 */
	public int getAccuracy() {
		return accuracy;
	}

	/**
	 * @return the qaId
	 */
	public int getQaId() {
		return qaId;
	}

	/**
	 * @return the questionModelList
	 */
	public List<RandomQuestionMode> getQuestionModelList() {
		return questionModelList;
	}

	/**
	 * @param userId the userId to set
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * @param userName the userName to set
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * @param userIcon the userIcon to set
	 */
	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	/**
	 * @param accuracy the accuracy to set
	 */
	public void setAccuracy(int accuracy) {
		this.accuracy = accuracy;
	}

	/**
	 * @param qaId the qaId to set
	 */
	public void setQaId(int qaId) {
		this.qaId = qaId;
	}

	/**
	 * @param questionModelList the questionModelList to set
	 */
	public void setQuestionModelList(List<RandomQuestionMode> questionModelList) {
		this.questionModelList = questionModelList;
	}
	
}
