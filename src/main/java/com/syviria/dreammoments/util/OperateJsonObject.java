package com.syviria.dreammoments.util;

import com.syviria.dreammoments.model.Dynamic;

import org.json.JSONObject;

public class OperateJsonObject {

    /**
     * A feed post from its JSON ("id", "userId", "userName", "content", "createTime",
     * "topicId", "topicName"); null for a null object.
     */
    public static Dynamic getDynamicFromJsonObject(JSONObject json) {
        if (json == null) {
            return null;
        }
        Dynamic dynamic = new Dynamic();
        dynamic.setId(json.optLong("id"));
        dynamic.setUserId(json.optInt("userId"));
        dynamic.setUserName(JSONObjectHelper.optString(json, "userName"));
        dynamic.setContent(JSONObjectHelper.optString(json, "content"));
        dynamic.setCreateTime(JSONObjectHelper.optString(json, "createTime"));
        dynamic.setTopicId(json.optInt("topicId"));
        dynamic.setTopicName(JSONObjectHelper.optString(json, "topicName"));
        return dynamic;
    }
}
