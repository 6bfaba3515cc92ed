/*
 * Maps server JSON for home-page hot-word links into objects with public fields. Both parseList
 * overloads walk a JSONArray, pass each element to parseItem and keep the non-null results. The
 * second overload first looks the array up under a key in a root object.
 */
package com.syviria.dreambook.model;

import com.syviria.dreambook.util.JsonHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页热词推荐
 *
 */
public class HomeWordLink implements Serializable {
	private static final long serialVersionUID = 10130013814087107L;
	/**主键*/
    public int id;
    
    /**所属年龄组*/
    public int ageGroupId ;
    
    /**链接具体位置*/
    public int position ;
    
    /**图片资源**/
    public String imageUrl ;
    
    /**链接名字**/
    public String name;
    
    /**链接内容**/
    public String positionContent;
	
    /**
     * 解析服务端返回的数据
     * 
     * @param jSONObject
     */
    public static HomeWordLink parseItem(JSONObject jSONObject) {
    	HomeWordLink link = null;
        if (jSONObject == null) {
            return null;
        }
        
        link = new HomeWordLink();
        // All six fields are read through JsonHelper without checking whether the key exists, so
        // what it yields for a missing key decides the defaults.
        link.id = JsonHelper.getInt(jSONObject, "id");
        link.ageGroupId = JsonHelper.getInt(jSONObject, "ageGroupId");
        link.position = JsonHelper.getInt(jSONObject, "position");
        link.imageUrl = JsonHelper.getString(jSONObject, "imageUrl");
        link.name = JsonHelper.getString(jSONObject, "name");
        link.positionContent = JsonHelper.getString(jSONObject, "positionContent");
        return link;
    }
    
    /**
     * 解析服务端返回的热词链接列表
     * 
     * @param jSONArray
     */
    public static List<HomeWordLink> parseList(JSONArray jSONArray) {
    	List<HomeWordLink> homeWord = null;
    	
        // A null array gives null, while an empty array gives an empty list, so callers must
        // handle both.
        if (jSONArray == null) {
            return null;
        }

        homeWord = new ArrayList<HomeWordLink>();

        for (int i = 0; i < jSONArray.length(); i++) {
            // optJSONObject returns null for an element that is not an object, parseItem then
            // returns null, and the entry is skipped; for example an array of one object and the
            // number 5 yields a list of one.
            HomeWordLink item = parseItem(jSONArray.optJSONObject(i));
            
            if (item != null) {
                homeWord.add(item);
            }
        }

        return homeWord;
    }
    
    /**
     * 解析root中key对应的热词链接列表
     * 
     * @param root
     * @param key
     */
    public static List<HomeWordLink> parseList(JSONObject root, String key) {
    	List<HomeWordLink> homeWord = null;
    	
        if (root == null) {
            return null;
        }

        JSONArray arrayJsonArray = root.optJSONArray(key);

        // optJSONArray returns null when the key is absent or holds a non-array, so both cases
        // give null rather than an empty list.
        if (arrayJsonArray == null) {
            return null;
        }

        homeWord = new ArrayList<HomeWordLink>();

        for (int i = 0; i < arrayJsonArray.length(); i++) {
            HomeWordLink homeInfo = parseItem(arrayJsonArray.optJSONObject(i));
            
            if (homeInfo != null) {
                homeWord.add(homeInfo);
            }
        }

        return homeWord;
    }
}
