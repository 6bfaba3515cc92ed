/*
 * Turns JSON records into beans that hold a user's win, lose and draw counts, medal count, name
 * and icon. parseItem reads one object, and parseList maps an array through it and drops entries
 * that are not objects.
 */
package com.syviria.dreambook.model;

import com.syviria.dreambook.util.JsonHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BrainHomeInfo implements Serializable {

    public int draw;
    public int id;
    public int lose;
    public int medalCount;
    public String userIcon;
    public int userId;
    public String userName;
    public int win;

    /**
     * Returns null for null input, which lets parseList drop the entry. Otherwise each field is
     * read from the key of the same name.
     */
    public static BrainHomeInfo parseItem(JSONObject json) {
        if (json == null) {
            return null;
        }
        BrainHomeInfo info = new BrainHomeInfo();
        info.id = JsonHelper.getInt(json, "id");
        info.lose = JsonHelper.getInt(json, "lose");
        info.win = JsonHelper.getInt(json, "win");
        info.draw = JsonHelper.getInt(json, "draw");
        info.medalCount = JsonHelper.getInt(json, "medalCount");
        info.userId = JsonHelper.getInt(json, "userId");
        info.userName = JsonHelper.getString(json, "userName");
        info.userIcon = JsonHelper.getString(json, "userIcon");

        return info;
    }

    /**
     * A null array gives null and an empty array gives an empty list. For [obj, "x", obj] the
     * string becomes null and is skipped, so two items come back.
     */
    public static List<BrainHomeInfo> parseList(JSONArray array) {
        if (array == null) {
            return null;
        }
        List<BrainHomeInfo> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            BrainHomeInfo info = BrainHomeInfo.parseItem(array.optJSONObject(i));
            if (info != null) {
                list.add(info);
            }
        }
        return list;
    }


}
