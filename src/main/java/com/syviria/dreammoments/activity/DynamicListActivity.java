/*
 * Base class of the post list screens. onCreate sets the title from getScreenTitle, reads the
 * signed-in user's cached feed, keeps the posts that accept approves in feed order, and shows them
 * in a plain list whose rows are each post's toString. All of this runs once, synchronously, in
 * onCreate, so a later change to the cache does not reach a screen that is already open.
 */
package com.syviria.dreammoments.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import android.text.TextUtils;

import com.syviria.dreambook.R;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreammoments.model.Dynamic;
import com.syviria.dreammoments.util.DreamGroupCacheDataUtilOperate;
import com.syviria.dreammoments.util.OperateJsonObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled list of the feed's posts that a screen picks from the cached feed.
 */
public abstract class DynamicListActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dream_moments_list);
        ((TextView) findViewById(R.id.tv_dream_moments_title)).setText(getScreenTitle());
        findViewById(R.id.iv_dream_moments_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        List<Dynamic> shown = new ArrayList<>();
        for (Dynamic dynamic : cachedDynamics()) {
            if (accept(dynamic)) {
                shown.add(dynamic);
            }
        }
        ListView listView = (ListView) findViewById(R.id.lv_dream_moments);
        // When no post is accepted, the empty view is shown in place of the list.
        listView.setEmptyView(findViewById(R.id.tv_dream_moments_empty));
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, shown));
    }

    /**
     * The posts of the signed-in user's cached feed ({"list": [post, ...]}); empty when none is
     * cached.
     */
    private List<Dynamic> cachedDynamics() {
        List<Dynamic> dynamics = new ArrayList<>();
        int userId = MXRDBManager.getInstance(this).getLoginUserID();
        // The cache file name is built from the user id, so each account reads its own feed. An
        // empty result covers both a missing file and a failed read.
        String data = DreamGroupCacheDataUtilOperate.getDataFromCache(String.format(MXRConstant.DYNAMIC_LOCAL_DATA_FILE, userId));
        if (TextUtils.isEmpty(data)) {
            return dynamics;
        }
        try {
            JSONArray list = new JSONObject(data).optJSONArray("list");
            // A missing "list" array ends the loop at once. Entries that are not objects come back
            // as null and are skipped.
            for (int i = 0; list != null && i < list.length(); i++) {
                Dynamic dynamic = OperateJsonObject.getDynamicFromJsonObject(list.optJSONObject(i));
                if (dynamic != null) {
                    dynamics.add(dynamic);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dynamics;
    }

    protected abstract String getScreenTitle();

    /** Whether the post belongs on this screen. */
    protected abstract boolean accept(Dynamic dynamic);
}
