/*
 * Records one answered question, with its id, an int correctness value and the chosen answer ids,
 * read from JSON by parseItem. parseList collects these from an array under a given key. It skips
 * elements that are not objects and returns null when json is null or the key holds no array.
 */
package com.syviria.dreambook.model;

import com.syviria.dreambook.util.JsonHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RandomQuestionMode implements Serializable{
	private static final long serialVersionUID = -10330003510086189L;
	    /** 问题ID*/
	    private int questionId;
	    /** 是否正确*/
	    private int isRight;
	    /** 答案ID集合*/
	    private List<Integer> answerIds = new ArrayList<Integer>();
	    
	    /**
		 * JsonObject转RandomQuestionMode
		 */
		public static RandomQuestionMode parseItem(JSONObject json) {
			RandomQuestionMode item = null;
			if(json == null) return item;
			item = new RandomQuestionMode();
			try{
				// questionId is read as a string and then parsed, so "12" gives 12. A string that
				// parseInt rejects throws, the exception is caught, and the item comes back with
				// questionId 0 and nothing else read.
				item.questionId =  Integer.parseInt(JsonHelper.getString(json, "questionId"));
				item.isRight = JsonHelper.getInt(json, "isRight");
				   // A missing answerIds array makes length() throw inside the try, leaving the
				   // list empty. Non-numeric elements become 0 through optInt, so [3,"x"] gives
				   // [3, 0].
				   JSONArray array = json.optJSONArray("answerIds");	
				   for (int i = 0; i < array.length(); i++) {
					   item.answerIds.add(array.optInt(i));	
					}
			}catch(Exception e){
				e.printStackTrace();
			}
			return item;
		}

		/**
		 * JsonObject转List
		 */
		public static List<RandomQuestionMode> parseList(JSONObject json,String type){
			List<RandomQuestionMode> list = null;
			if(json == null) return list;
			JSONArray array = json.optJSONArray(type);
			if(array == null) return list;
			list = new ArrayList<RandomQuestionMode>();
			for (int i = 0; i < array.length(); i++) {
				RandomQuestionMode item = parseItem(array.optJSONObject(i));
				if(item != null)
					list.add(item);
			}
			return list;
		}

		/**
		 * @return the questionId
		 */
		public int getQuestionId() {
			return questionId;
		}

		/**
		 * @return the isRight
		 */
		public int getIsRight() {
			return isRight;
		}

		/**
		 * @return the answerIds
		 */
		public List<Integer> getAnswerIds() {
			return answerIds;
		}

		/**
		 * @param questionId the questionId to set
		 */
		public void setQuestionId(int questionId) {
			this.questionId = questionId;
		}

		/**
		 * @param isRight the isRight to set
		 */
		public void setIsRight(int isRight) {
			this.isRight = isRight;
		}

		/**
		 * @param answerIds the answerIds to set
		 */
		public void setAnswerIds(List<Integer> answerIds) {
			this.answerIds = answerIds;
		}
}
