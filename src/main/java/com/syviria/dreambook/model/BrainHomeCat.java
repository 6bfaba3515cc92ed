/*
 * Parses category entries from JSON into Serializable beans, each holding an id, a name and a
 * picture string. parseList maps a JSONArray through parseItem.
 */
package com.syviria.dreambook.model;

import com.syviria.dreambook.util.JsonHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 脑王的分类
 */
public class BrainHomeCat implements Serializable {

    private static final long serialVersionUID = -11887063500086177L;
    public int classifyId;
    public String name;
    public String pic;

    public static BrainHomeCat parseItem(JSONObject json) {
        if (json == null) {
            return null;
        }
        BrainHomeCat info = new BrainHomeCat();
        info.classifyId = JsonHelper.getInt(json, "classifyId");
        info.name = JsonHelper.getString(json, "name");
        info.pic = JsonHelper.getString(json, "pic");

        return info;
    }

    /**
     * A null array returns null, while an empty array returns an empty list. Entries that are not
     * JSON objects turn into null through optJSONObject and parseItem and are skipped, so the list
     * can be shorter than the array.
     */
    public static List<BrainHomeCat> parseList(JSONArray array) {
        if (array == null) {
            return null;
        }
        List<BrainHomeCat> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            BrainHomeCat info = BrainHomeCat.parseItem(array.optJSONObject(i));
            if (info != null) {
                list.add(info);
            }
        }
        return list;
    }


}
