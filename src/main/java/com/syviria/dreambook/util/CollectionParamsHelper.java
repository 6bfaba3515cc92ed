/*
 * Turns JSON objects from the upload cache files back into UserCommentContent and BookComment
 * objects through one shared instance. Each field is read with an opt call, so a missing key never
 * throws: numbers and flags fall back to 0 or false, and strings fall back to null. A book
 * comment's replies are read with parseUserComment, so both use the same reply keys.
 */
package com.syviria.dreambook.util;

import com.syviria.dreambook.model.BookComment;
import com.syviria.dreambook.model.UserCommentContent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads back the comments and replies kept in the not-yet-uploaded cache files (written with
 * their toString()).
 */
public class CollectionParamsHelper {
    private static CollectionParamsHelper sInstance;

    public static synchronized CollectionParamsHelper getInstance() {
        if (sInstance == null) {
            sInstance = new CollectionParamsHelper();
        }
        return sInstance;
    }

    public UserCommentContent parseUserComment(JSONObject obj) {
        UserCommentContent content = new UserCommentContent();
        if (obj == null) {
            // A null object gives an empty reply with every field at its default, so the result is
            // never null.
            return content;
        }
        content.setCommentID(obj.optInt("commentId"));
        content.setReplayID(obj.optInt("replayId"));
        // The null fallback keeps a missing string as null; plain optString would give an empty
        // string instead.
        content.setContent(obj.optString("content", null));
        content.setNickname(obj.optString("nickname", null));
        content.setOldNickname(obj.optString("oldNickname", null));
        content.setLoginUserId(obj.optInt("loginUserId"));
        content.setReplayUserID(obj.optInt("replayUserId"));
        content.setStatus(obj.optInt("status"));
        content.setVipFlag(obj.optInt("vipFlag"));
        content.setOperateType(obj.optInt("operateType"));
        content.setClientUuid(obj.optString("clientUuid", null));
        content.setFromWhere(obj.optString("fromWhere", null));
        content.setCache(obj.optBoolean("cache"));
        return content;
    }

    public BookComment parseBookComment(JSONObject obj) {
        BookComment comment = new BookComment();
        if (obj == null) {
            return comment;
        }
        comment.setBookGUID(obj.optString("bookGuid", null));
        comment.setCommentID(obj.optInt("commentId"));
        comment.setClientUuid(obj.optString("clientUuid", null));
        comment.setContent(obj.optString("content", null));
        comment.setStarNum(obj.optInt("starNum"));
        comment.setNickname(obj.optString("nickname", null));
        comment.setUserID(obj.optInt("userId"));
        comment.setUserAvatar(obj.optString("userAvatar", null));
        // Time is read as a long, so values beyond int range survive.
        comment.setTime(obj.optLong("time"));
        comment.setZanCount(obj.optInt("zanCount"));
        comment.setZan(obj.optBoolean("zan"));
        comment.setCommentCount(obj.optInt("commentCount"));
        comment.setOperateType(obj.optInt("operateType"));
        comment.setStatus(obj.optInt("status"));
        comment.setVipFlag(obj.optInt("vipFlag"));
        comment.setLoginUserId(obj.optInt("loginUserId"));
        comment.setLoginUserName(obj.optString("loginUserName", null));
        comment.setFromWhere(obj.optString("fromWhere", null));
        comment.setCache(obj.optBoolean("cache"));
        JSONArray replies = obj.optJSONArray("replies");
        // Without a "replies" array, the reply list is not set at all and stays whatever
        // BookComment starts with.
        if (replies != null) {
            ArrayList<UserCommentContent> list = new ArrayList<UserCommentContent>();
            for (int i = 0; i < replies.length(); i++) {
                // An entry that is not an object becomes an empty reply rather than being skipped,
                // so the list size equals the array length; an array of one object and the number
                // 5 gives two replies.
                list.add(parseUserComment(replies.optJSONObject(i)));
            }
            comment.setCommentReplyList(list);
        }
        return comment;
    }
}
