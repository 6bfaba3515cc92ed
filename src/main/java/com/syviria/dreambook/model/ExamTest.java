/*
 * Holds one test entry built from a server JSON object, with its question list and an optional
 * recommended book. parseItem copies the keys that are present, hands each question element to
 * Question.parseItem and the recommendation to ExamRecommend.parseItem. endTime, startTime, ip and
 * isPk are never read from JSON and change only through their setters.
 */
package com.syviria.dreambook.model;

import com.syviria.dreambook.util.JsonHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExamTest implements Serializable{
	private static final long serialVersionUID = -10330003510086189L;
	private int accuracy;
	private String coverUrl;
	private long endTime;
	private String ip;
	private int isPartIn;
	private int position;
	private int qaId;
	private String qaName;
	/**
	 * Starts as an empty list so parseItem can append to it without a null check; setQuestionList
	 * replaces it with whatever list is passed.
	 */
	private List<Question> questionList = new ArrayList<Question>();
	private long startTime;
	private int userNum;
	/**
	 * Defaults to 0 and keeps that value unless setIsPk is called.
	 */
	private int isPk = 0;
	private ExamRecommend recommendBook;
	
	/**
	 * Returns null only for a null argument; otherwise the fields of absent keys keep their Java
	 * defaults.
	 */
	public static ExamTest parseItem(JSONObject jSONObject) {
		ExamTest test = null;
		if(jSONObject == null){
			return null;
		}
		test = new ExamTest();
		try {
			
			// accuracy is read as a string and converted, so "85" gives 85; a non-numeric value
			// throws, the catch below ends parsing, and every later field keeps its default.
			if(jSONObject.has("accuracy")){
				test.accuracy = Integer.parseInt(JsonHelper.getString(jSONObject,"accuracy"));
			}
			if(jSONObject.has("coverUrl")){
				test.coverUrl = JsonHelper.getString(jSONObject,"coverUrl");
			}
			if(jSONObject.has("isPartIn")){
				test.isPartIn = JsonHelper.getInt(jSONObject,"isPartIn");
			}
			if(jSONObject.has("name")){
				test.qaName = JsonHelper.getString(jSONObject,"name");
			}
			if(jSONObject.has("position")){
				test.position = JsonHelper.getInt(jSONObject,"position");
			}
			if(jSONObject.has("qaId")){
				test.qaId = JsonHelper.getInt(jSONObject,"qaId");
			}
			if(jSONObject.has("userNum")){
				test.userNum = JsonHelper.getInt(jSONObject,"userNum");
			}
			if(jSONObject.has("recommendBook")){
				test.recommendBook = ExamRecommend.parseItem(jSONObject, "recommendBook");
			}
			// optJSONArray yields null when questionList is missing or not an array; the length
			// call then throws and is caught, so the test comes back with an empty question list.
			JSONArray jsonArray = jSONObject.optJSONArray("questionList");
			for (int i = 0; i < jsonArray.length(); i++) {
				// optJSONObject gives null for a non-object element, and whatever
				// Question.parseItem returns is added without a null check.
				Question item = Question.parseItem(jsonArray.optJSONObject(i));
				test.questionList.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return test;
	}
	
	public int getAccuracy() {
		return accuracy;
	}
	public String getCoverUrl() {
		return coverUrl;
	}
	public long getEndTime() {
		return endTime;
	}
	public String getIp() {
		return ip;
	}
	public int getIsPartIn() {
		return isPartIn;
	}
	public int getIsPk() {
		return isPk;
	}
	public int getPosition() {
		return position;
	}
	public int getQaId() {
		return qaId;
	}
	public String getQaName() {
		return qaName;
	}
	public List<Question> getQuestionList() {
		return questionList;
	}
	public ExamRecommend getRecommendBook() {
		return recommendBook;
	}
	public long getStartTime() {
		return startTime;
	}
	public int getUserNum() {
		return userNum;
	}
	public void setAccuracy(int accuracy) {
		this.accuracy = accuracy;
	}
	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public void setIsPartIn(int isPartIn) {
		this.isPartIn = isPartIn;
	}
	public void setIsPk(int isPk) {
		this.isPk = isPk;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	public void setQaId(int qaId) {
		this.qaId = qaId;
	}
	public void setQaName(String qaName) {
		this.qaName = qaName;
	}
	public void setQuestionList(List<Question> questionList) {
		this.questionList = questionList;
	}
	public void setRecommendBook(ExamRecommend recommendBook) {
		this.recommendBook = recommendBook;
	}
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public void setUserNum(int userNum) {
		this.userNum = userNum;
	}
	
	
	
}
