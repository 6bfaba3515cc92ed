package com.syviria.dreambook.model;

import com.syviria.dreambook.util.JsonHelper;

import java.io.Serializable;

import org.json.JSONObject;

public class ExamRecommend implements Serializable {
    /**
     * Fixed id, so changing it breaks reading instances serialized before.
     */
    private static final long serialVersionUID = -10330003510086189L;

    private String bookDesc;
    private String bookGuid;
    private String bookIconUrl;
    private String bookName;
    private int bookStar;
    
    /**
     * Reads the object nested under key. It returns null when json is null or key is missing or
     * not an object. Absent fields keep their defaults: null strings and bookStar 0.
     */
    public static ExamRecommend parseItem(JSONObject json,String key) {
        if (json == null) {
            return null;
        }
        JSONObject jo = json.optJSONObject(key);
        if(jo == null){
            return null;
        }
        ExamRecommend item = new ExamRecommend();
        // An exception from JsonHelper is printed, and the partly filled item is still returned
        // instead of null.
        try {
            if(jo.has("bookDesc")){
                item.setBookDesc(JsonHelper.getString(jo, "bookDesc"));  
            }
            
            if(jo.has("bookGuid")){
                item.setBookGuid(JsonHelper.getString(jo, "bookGuid"));  
            }
            
            if(jo.has("bookIconUrl")){
                item.setBookIconUrl(JsonHelper.getString(jo, "bookIconUrl"));  
            }
            
            if(jo.has("bookName")){
                item.setBookName(JsonHelper.getString(jo, "bookName"));  
            }
            
            if(jo.has("bookStar")){
                item.setBookStar(JsonHelper.getInt(jo, "bookStar"));  
            }
            
        } catch (Exception e) {
           e.printStackTrace();
        }
        return item;
    }

    public String getBookDesc() {
        return bookDesc;
    }

    public String getBookGuid() {
        return bookGuid;
    }

    public String getBookIconUrl() {
        return bookIconUrl;
    }

    public String getBookName() {
        return bookName;
    }

  
    public int getBookStar() {
        return bookStar;
    }


    public void setBookDesc(String bookDesc) {
        this.bookDesc = bookDesc;
    }

    public void setBookGuid(String bookGuid) {
        this.bookGuid = bookGuid;
    }

    public void setBookIconUrl(String bookIconUrl) {
        this.bookIconUrl = bookIconUrl;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }


    public void setBookStar(int bookStar) {
        this.bookStar = bookStar;
    }

}
