/*
 * Builds the praises the user has received from server JSON. parseList walks an array and hands
 * each object to parseItem, which copies every server field into the public fields. The getters
 * read the fields back, and setReadStatus changes only the read flag.
 */
package com.syviria.dreambook.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 收到的赞: 谁在什么时候赞了我的哪条评论(书评或梦想圈动态), 以及是否已读
 */
public class PraiseModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public long contentIdLong;
    public String contentIdStr;
    public String contentName;
    public String contentImage;
    public String myComment;
    public int bookStar;
    public int priseUserId;
    public String priseUserName;
    public String priseUserIcon;
    public String priseTime;
    public String dynamicUserName;
    /**
     * 2: 已读
     */
    public int readStatus;

    public static PraiseModel parseItem(JSONObject json) {
        if (json == null) {
            return null;
        }
        PraiseModel model = new PraiseModel();
        // contentId is read twice, once as a long and once as a string, so both numeric and
        // non-numeric ids are kept; optLong yields 0 when the value is not a number.
        model.contentIdLong = json.optLong("contentId");
        model.contentIdStr = json.optString("contentId");
        model.contentName = json.optString("contentName");
        model.contentImage = json.optString("contentImage");
        model.myComment = json.optString("myComment");
        model.bookStar = json.optInt("bookStar");
        model.priseUserId = json.optInt("priseUserId");
        model.priseUserName = json.optString("priseUserName");
        model.priseUserIcon = json.optString("priseUserIcon");
        model.priseTime = json.optString("priseTime");
        model.dynamicUserName = json.optString("dynamicUserName");
        // A missing readStatus becomes 0, which differs from the read value 2.
        model.readStatus = json.optInt("readStatus");
        return model;
    }

    public static List<PraiseModel> parseList(JSONArray array) {
        // A null array gives null, while an empty array gives an empty list, so callers can tell
        // "no data" from "no praises".
        if (array == null) {
            return null;
        }
        List<PraiseModel> list = new ArrayList<PraiseModel>();
        for (int i = 0; i < array.length(); i++) {
            // optJSONObject returns null for entries that are not objects, and parseItem passes
            // that null through, so such entries are dropped; for example [{..}, 5, {..}] yields
            // two models.
            PraiseModel model = parseItem(array.optJSONObject(i));
            if (model != null) {
                list.add(model);
            }
        }
        return list;
    }

    public String getContentName() {
        return contentName;
    }

    public String getContentImage() {
        return contentImage;
    }

    public String getMyComment() {
        return myComment;
    }

    public int getBookStar() {
        return bookStar;
    }

    public int getPriseUserId() {
        return priseUserId;
    }

    public String getPriseUserName() {
        return priseUserName;
    }

    public String getPriseUserIcon() {
        return priseUserIcon;
    }

    public String getPriseTime() {
        return priseTime;
    }

    public int getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }
}
