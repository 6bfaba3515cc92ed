/*
 * Fetches the full book tag list from the server and caches it in the preferences, then answers
 * tag lookups from that cache without going to the network. The singleton holds only the
 * application context; getTagList sends one asynchronous request, decrypts the "Body" of a good
 * answer and hands it to saveTagList, which overwrites the stored map. A failed request or a body
 * that won't parse is only logged, so the previous cache stays in place. getBookTag returns null
 * until a successful save has stored a name for the id.
 */
package com.syviria.oldapp.dreambook.manager;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.model.BookDisplaySettingDetail;
import com.syviria.dreambook.model.BookTag;
import com.syviria.dreambook.util.Cryption;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.oldapp.dreambook.util.PreferenceKit;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 书籍标签列表: loads every tag (id and name) from the server and keeps it as a JSON map
 * {"id": "name"} in the preferences (KEY_TAG_LIST), where MethodUtil.getTagList turns a book's tag
 * ids into tag names.
 */
public class TagListManager {
    public static final String KEY_TAG_LIST = "tag_list";
    /** Body (encrypted): {"list": [{"itemId": n, "name": "..."}, ...]} */
    public static final String TAG_LIST_URL = URLS.GET_ALL_TAG + "all";

    private static TagListManager sInstance;
    private final Context mContext;

    private TagListManager(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * The first caller's context creates the instance and any later context is ignored; keeping
     * the application context means no activity is held by the singleton.
     */
    public static synchronized TagListManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TagListManager(context);
        }
        return sInstance;
    }

    public void getTagList() {
        // The request queue is initialised on every call before the request is added, so
        // getTagList works even if nothing else has set up the queue yet.
        VolleyManager.getInstance().init(mContext);
        MxrRequest request = new MxrRequest(Request.Method.GET, TAG_LIST_URL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // An error answer returns without writing anything, so the tags saved last time
                // stay usable.
                if (ResponseHelper.isErrorResponse(response)) {
                    return;
                }
                try {
                    saveTagList(new JSONObject(Cryption.decryption(response.optString("Body"))));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MXRDebug.printServerError(error, "TagListManager.TAG_LIST_URL");
            }
        });
        VolleyManager.getInstance().addRequest(request);
    }

    /**
     * Rebuilds the whole map from the new list, so a tag that the server no longer returns
     * disappears from the cache; for example, list [{"itemId":3,"name":"Science"}] is stored as
     * {"3":"Science"}. A repeated id keeps the name that comes later in the list, and a null list
     * stores "{}", which empties the cache.
     */
    void saveTagList(JSONObject body) throws JSONException {
        List<BookDisplaySettingDetail> tags = BookDisplaySettingDetail.parseList(body, "list");
        JSONObject map = new JSONObject();
        if (tags != null) {
            for (BookDisplaySettingDetail tag : tags) {
                map.put(String.valueOf(tag.getItemId()), tag.getName());
            }
        }
        PreferenceKit.putString(mContext, KEY_TAG_LIST, map.toString());
    }

    /** The cached tag with this id, or null while the tag list holds no name for it. */
    public BookTag getBookTag(int tagId) {
        String stored = PreferenceKit.getString(mContext, KEY_TAG_LIST);
        if (stored == null || stored.length() == 0) {
            return null;
        }
        try {
            // Keys are stored as strings, so tag id 3 is looked up as "3"; the "" fallback makes a
            // missing id and a stored empty name both come back as null.
            String name = new JSONObject(stored).optString(String.valueOf(tagId), "");
            return name.length() == 0 ? null : new BookTag(tagId, name);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
