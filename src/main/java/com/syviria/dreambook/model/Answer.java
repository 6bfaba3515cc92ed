/*
 * Parses one quiz answer from JSON into an id, a correctness value and an optional content object
 * holding a picture and a word, plus an isChoose flag that parsing never sets. Answer.parseItem
 * delegates the nested object to AnswerContent.parseItem, and both catch every exception, so a bad
 * field yields a partly filled item instead of an error.
 */
package com.syviria.dreambook.model;

import com.syviria.dreambook.util.JsonHelper;

import java.io.Serializable;

import org.json.JSONObject;

public class Answer implements Serializable {

	private static final long serialVersionUID = -10330003510086189L;

	private int answerId;
	private int correct;
	private AnswerContent answerContent;
	/**
	 * Starts false and is changed only through setChoose.
	 */
	private boolean isChoose = false;
	
	/**
	 * Returns null only for a null input; keys that are absent leave their fields at 0 or null,
	 * and a failure part way through returns the fields read so far.
	 */
	public static Answer parseItem(JSONObject jsonObject) {
		if(jsonObject == null) {
			return null;
		}
		Answer item = new Answer();
		try{

			if(jsonObject.has("answerId"))
			{
				item.setAnswerId(JsonHelper.getInt(jsonObject, "answerId"));
			}
			
			if(jsonObject.has("correct"))
			{
				item.setCorrect(JsonHelper.getInt(jsonObject, "correct"));
			}
			
			if(jsonObject.has("answerContent"))
			{
				item.setAnswerContent(Answer.AnswerContent.parseItem(jsonObject, "answerContent"));
			}
			
			
		
		} catch (Exception e) {
			e.printStackTrace();
		}

		return item;
	}

	public AnswerContent getAnswerContent() {
		return answerContent;
	}


	public int getAnswerId() {
		return answerId;
	}


	public int getCorrect() {
		return correct;
	}




	public boolean isChoose() {
		return isChoose;
	}

	public void setAnswerContent(AnswerContent answerContent) {
		this.answerContent = answerContent;
	}




	public void setAnswerId(int answerId) {
		this.answerId = answerId;
	}
	public void setChoose(boolean isChoose) {
		this.isChoose = isChoose;
	}

	public void setCorrect(int correct) {
		this.correct = correct;
	}

	public static class AnswerContent implements Serializable{
		private String pic;
		private String word;

		private static final long serialVersionUID = -10330003510086189L;
		/**
		 * Looks up the child object named jsonName inside the given object. If that value is
		 * missing or not an object, the first lookup fails inside the try and an item with null
		 * picture and word is returned.
		 */
		public static AnswerContent parseItem(JSONObject jsonObject,String jsonName) {
			if(jsonObject == null) {
				return null;
			}

			jsonObject=jsonObject.optJSONObject(jsonName);

			AnswerContent item = new AnswerContent();
			try{

				if(jsonObject.has("pic"))
				{
					item.setPic(JsonHelper.getString(jsonObject, "pic"));
				}

				if(jsonObject.has("word"))
				{
					item.setWord(JsonHelper.getString(jsonObject, "word"));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return item;
		}

		public String getPic() {
			return pic;
		}


		public String getWord() {
			return word;
		}


		public void setPic(String pic) {
			this.pic = pic;
		}

		public void setWord(String word) {
			this.word = word;
		}
	}


}
