/*
 * Parses medal records from JSON into Serializable beans. parseItem reads one object. The two
 * parseList overloads build a list either from a JSONArray or from the array stored under a key of
 * a JSONObject, and both skip entries that are not objects.
 */
package com.syviria.dreambook.model;

import com.syviria.dreambook.util.JsonHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BrainMetal implements Serializable {

    public int id;
    /**
     * Kept as the raw int from the server; nothing here turns it into a boolean.
     */
    public int isHold;
    public int qaMedalConditionId;
    public int skipToQaClassifyId;

    public String name;
    public String iconActive;
    public String iconInactive;
    public String qaMedalConditionDesc;

    public static BrainMetal parseItem(JSONObject json) {
        if (json == null) {
            return null;
        }
        BrainMetal info = new BrainMetal();
        // id is filled from the "classifyId" key, not from "id", so renaming either side must keep
        // this mapping.
        info.id = JsonHelper.getInt(json, "classifyId");
        info.isHold = JsonHelper.getInt(json, "isHold");
        info.qaMedalConditionId = JsonHelper.getInt(json, "qaMedalConditionId");
        info.skipToQaClassifyId = JsonHelper.getInt(json, "skipToQaClassifyId");

        info.name = JsonHelper.getString(json, "name");
        info.iconActive = JsonHelper.getString(json, "iconActive");
        info.iconInactive = JsonHelper.getString(json, "iconInactive");
        info.qaMedalConditionDesc = JsonHelper.getString(json, "qaMedalConditionDesc");


        return info;
    }

    public static List<BrainMetal> parseList(JSONArray array) {
        if (array == null) {
            return null;
        }
        List<BrainMetal> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            BrainMetal info = BrainMetal.parseItem(array.optJSONObject(i));
            if (info != null) {
                list.add(info);
            }
        }
        return list;
    }

    /**
     * Returns null when json is null, or when the key is missing or not an array. An empty array
     * gives an empty list, so callers can tell "no data" apart from "empty". The loop then works
     * the same way as the JSONArray overload.
     */
    public static List<BrainMetal> parseList(JSONObject json, String key) {

        if (json == null) {
            return null;
        }
        JSONArray array = json.optJSONArray(key);
        if (array == null) {
            return null;
        }
        List<BrainMetal> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            BrainMetal info = BrainMetal.parseItem(array.optJSONObject(i));
            if (info != null) {
                list.add(info);
            }
        }
        return list;
    }


}
