/*
 * Models one quiz question read from JSON: its id, its text-and-picture content, an analysis, an
 * answer type, an optional linked exam recommendation and a list of answers built by
 * Answer.parseItem. parseList turns an array under a given key into Questions, each built by
 * parseItem, which reads the nested content through QuestionContent.parseItem. The chosen indexes,
 * the correctness flag, the multi-select flag, the multi count and the index are never filled from
 * JSON; callers set them through setters.
 */
package com.syviria.dreambook.model;

import com.syviria.dreambook.util.JsonHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Question implements Serializable{
	private static final long serialVersionUID = -10330003510086189L;
    
    /**
     * Nested holder for a question's word and picture. Its parseItem takes the parent object plus
     * the key of the nested object, not the nested object itself.
     */
    public static class QuestionContent implements Serializable{
    	private static final long serialVersionUID = -10330003510086189L;
		/** 题目的内容文字*/
    	private String word;
    	/** 题目的内容图片*/
    	private String pic;
    	/**
    	 * JsonObject转QuestionContent
    	 */
    	public static QuestionContent parseItem(JSONObject json, String type) {
    		QuestionContent item = null;
    		if(json == null) return item;
    		// json now points at the nested object. If the key is missing it becomes null and
    		// json.has throws inside the try, so the caller still gets a QuestionContent, just
    		// with null word and pic.
    		json = json.optJSONObject(type);
    		item = new QuestionContent();
    		try{
    				if(json.has("pic")){
    					item.pic =  JsonHelper.getString(json, "pic");
    				}
    				if(json.has("word")){
    					item.word =  JsonHelper.getString(json, "word");
    				}
    		}catch(Exception e){
    			e.printStackTrace();
    		}
    		return item;
    	}

		/**
		 * @return the word
		 */
		public String getWord() {
			return word;
		}
		/**
		 * @return the pic
		 */
		public String getPic() {
			return pic;
		}
		/**
		 * @param word the word to set
		 */
		public void setWord(String word) {
			this.word = word;
		}
		/**
		 * @param pic the pic to set
		 */
		public void setPic(String pic) {
			this.pic = pic;
		}
    	
    }
    
    
    /** 问题ID*/
    private int questionId;
    /**
     * Starts at 1 and is never read from JSON; only setMultiCount changes it.
     */
    private int MultiCount = 1;// 当作多选题的第几题
    /** 问题内容*/
    private QuestionContent questionContent;
    /** 解析*/
    private String analysis;
    /** 答案*/
    private List<Answer> answer = new ArrayList<Answer>();
    /** 题目类型*/
    private int answerType = 0;
    /** 是否多选*/
    private boolean isMultiselect = false;
    // 是否已答对
    private boolean isRighr = false;
    
    public boolean isRighr() {
		return isRighr;
	}

	public void setRighr(boolean isRighr) {
		this.isRighr = isRighr;
	}

	private ExamRecommend questionBook;
    
    /**
     * Starts empty and is never filled by parsing. The getter hands out this same list, so callers
     * that add to it change the question.
     */
    private List<Integer> selectedIndexArray = new ArrayList<Integer>();
    

	/**
	 * JsonObject转Question
	 */
	public static Question parseItem(JSONObject json) {
		Question item = null;
		// Null comes back only for a null json; any later failure still returns the partly filled
		// question.
		if(json == null) return item;
		item = new Question();
		try{
			// Each scalar is read only when its key exists, so a missing key keeps the default: 0
			// for the id and answer type, null for the strings and objects.
			if(json.has("questionId")){
				item.questionId =  JsonHelper.getInt(json, "questionId");
			}
			if(json.has("questionContent")){
				item.questionContent =  QuestionContent.parseItem(json, "questionContent");
			}
			if(json.has("analysis")){
				item.analysis = JsonHelper.getString(json, "analysis");
			}
			if(json.has("answerType")){
				item.answerType = JsonHelper.getInt(json, "answerType");
			}
			if(json.has("questionBook")){
				item.questionBook = ExamRecommend.parseItem(json, "questionBook");
			}
			// Answers are read last, so a failure here leaves the other fields set. If "answer" is
			// absent the array is null and length() throws, leaving the list empty. A throw on
			// element 3 keeps elements 0 to 2.
			JSONArray array = json.optJSONArray("answer");	
			for (int i = 0; i < array.length(); i++) {
				Answer ansr= Answer.parseItem(array.optJSONObject(i));
				item.answer.add(ansr);	
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return item;
	}

	/**
	 * JsonObject转List
	 */
	public static List<Question> parseList(JSONObject json,String type){
		List<Question> list = null;
		if(json == null) return list;
		JSONArray array = json.optJSONArray(type);
		if(array == null) return list;
		list = new ArrayList<Question>();
		for (int i = 0; i < array.length(); i++) {
			// A non-object element gives null from optJSONObject, so parseItem returns null and
			// the element is skipped: [{...}, 5] yields one Question. The method itself returns
			// null when json is null or the key holds no array.
			Question item = parseItem(array.optJSONObject(i));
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

	/** Position (from 1) of the question in its exam. */
	private int index;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
	/**
	 * @return the questionContent
	 */
	public QuestionContent getQuestionContent() {
		return questionContent;
	}
	/**
	 * @return the analysis
	 */
	public String getAnalysis() {
		return analysis;
	}
	/**
	 * @return the answer
	 */
	public List<Answer> getAnswer() {
		return answer;
	}
	/**
	 * @return the answerType
	 */
	public int getAnswerType() {
		return answerType;
	}
	/**
	 * @param questionId the questionId to set
	 */
	public void setQuestionId(int questionId) {
		this.questionId = questionId;
	}
	/**
	 * @param questionContent the questionContent to set
	 */
	public void setQuestionContent(QuestionContent questionContent) {
		this.questionContent = questionContent;
	}
	/**
	 * @param analysis the analysis to set
	 */
	public void setAnalysis(String analysis) {
		this.analysis = analysis;
	}
	/**
	 * @param answer the answer to set
	 */
	public void setAnswer(List<Answer> answer) {
		this.answer = answer;
	}
	/**
	 * @param answerType the answerType to set
	 */
	public void setAnswerType(int answerType) {
		this.answerType = answerType;
	}
	/**
	 * @param isMultiselect the isMultiselect to set
	 */
	public void setMultiselect(boolean isMultiselect) {
		this.isMultiselect = isMultiselect;
	}
	
	
	/**
	 * @param questionBook the questionBook to set
	 */
	public void setQuestionBook(ExamRecommend questionBook) {
		this.questionBook = questionBook;
	}

	/**
	 * @return the isMultiselect
	 */
	public boolean isMultiselect() {
		return isMultiselect;
	}

	public List<Integer> getSelectedIndexArray() {
		return selectedIndexArray;
	}

	public void setSelectedIndexArray(List<Integer> selectedIndexArray) {
		this.selectedIndexArray = selectedIndexArray;
	}


	public int getMultiCount() {
		return MultiCount;
	}

	public void setMultiCount(int multiCount) {
		MultiCount = multiCount;
	}

	public ExamRecommend getQuestionBook() {
		return questionBook;
	}
	
}
