package com.syviria.dreambook.model;

import com.syviria.dreambook.util.JsonHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Public fields with a no-arg constructor; parseItem fills all three from JSON keys of the same
 * names.
 */
public class ConfigModel implements Serializable {
    private static final long serialVersionUID = 100810063500086179L;
    
    public String configName;
    
    public String configDesc;
    
    public String configValue;
    
    public ConfigModel() {
	
    }
    
    public static ConfigModel parseItem(JSONObject json) {

	if (json == null) {
	    return null;
	}

	ConfigModel model = new ConfigModel();

	model.configName = JsonHelper.getString(json, "configName");
	model.configDesc = JsonHelper.getString(json, "configDesc");
	model.configValue = JsonHelper.getString(json, "configValue");

	return model;
    }
    
    /**
     * Returns null for a null array, otherwise a list that may be empty. Entries that are not
     * objects are skipped.
     */
    public static List<ConfigModel> parseList(JSONArray array) {

	if (array == null) {
	    return null;
	}

	List<ConfigModel> list = new ArrayList<ConfigModel>();

	for (int i = 0; i < array.length(); i++) {
	    ConfigModel member = parseItem(array.optJSONObject(i));
	    if (member != null) {
		list.add(member);
	    }
	}

	return list;
    }
    /**
     * Same loop as the array overload, but it also returns null when json is null or listKey is
     * missing or not an array.
     */
    public static List<ConfigModel> parseList(JSONObject json, String listKey) {

	if (json == null) {
	    return null;
	}

	JSONArray array = json.optJSONArray(listKey);

	if (array == null) {
	    return null;
	}

	List<ConfigModel> list = new ArrayList<ConfigModel>();

	for (int i = 0; i < array.length(); i++) {
	    ConfigModel member = parseItem(array.optJSONObject(i));
	    if (member != null) {
		list.add(member);
	    }
	}

	return list;
    }

}
