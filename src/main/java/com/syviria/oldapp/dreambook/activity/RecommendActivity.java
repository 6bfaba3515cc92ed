/*
 * Lists recommendation entries from two sources in turn: the cached copy of an earlier server
 * reply, shown at once, and a fresh request that replaces it. Both go through showRecommends,
 * which parses the body and swaps the rows only when the whole list parses. A fresh body is
 * written back to the cache only when it parsed. The adapter gets the shared mRecommends list and
 * the current entry's key when it is created.
 */
package com.syviria.oldapp.dreambook.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.model.RecommendBook;
import com.syviria.dreambook.util.Cryption;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.dreammoments.util.CacheFiles;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.adapter.RecommendAdapter;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 书城推荐入口列表: shows the recommendation entries (section labels and selectable entries) with the
 * current one ("recommend_info") marked. RecommendAdapter returns the picked RecommendBook under
 * "recommend_into" with result 0 and closes this screen.
 */
public class RecommendActivity extends Activity implements View.OnClickListener {
    /**
     * Shared with RecommendAdapter and replaced as a whole by showRecommends.
     */
    private final List<RecommendBook> mRecommends = new ArrayList<RecommendBook>();
    private RecommendAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_recommend_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new RecommendAdapter(this, mRecommends, getIntent().getStringExtra("recommend_info"));
        recyclerView.setAdapter(mAdapter);
        findViewById(R.id.iv_recommend_close).setOnClickListener(this);
        // The last list is shown at once; the server's list replaces it when it arrives.
        showRecommends(CacheFiles.read(MXRConstant.RECOMMEND_TOPIC_LOCAL_DATA_FILE));
        loadRecommends();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_recommend_close) {
            finish();
        }
    }

    /** Body (encrypted): {"list": [{"name", "detailName", "icon", "search", "param", "tempId"}, ...]} */
    private void loadRecommends() {
        VolleyManager.getInstance().init(this);
        MxrRequest request = new MxrRequest(Request.Method.GET, URLS.GET_RECOMMEND_TOPIC, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Error replies, like network failures, leave the cached rows on screen.
                if (ResponseHelper.isErrorResponse(response)) {
                    return;
                }
                String body = Cryption.decryption(response.optString("Body"));
                // Cached only after it parsed, so an unreadable reply cannot overwrite a readable
                // cached list.
                if (showRecommends(body)) {
                    CacheFiles.write(MXRConstant.RECOMMEND_TOPIC_LOCAL_DATA_FILE, body);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged; nothing changes on screen.
                MXRDebug.printServerError(error, URLS.GET_RECOMMEND_TOPIC);
            }
        });
        VolleyManager.getInstance().addRequest(request);
    }

    /** Replaces the rows with the body's list; false when the body holds no readable list. */
    boolean showRecommends(String body) {
        // Covers both a missing cache file and an empty Body.
        if (body == null || body.length() == 0) {
            return false;
        }
        try {
            // getJSONArray throws when "list" is missing or is not an array, so such a body
            // returns false.
            JSONArray array = new JSONObject(body).getJSONArray("list");
            // Items are collected in a separate list first, so a bad item partway through leaves
            // the current rows as they were.
            List<RecommendBook> recommends = new ArrayList<RecommendBook>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                RecommendBook recommend = new RecommendBook();
                recommend.setName(item.optString("name"));
                recommend.setDetailName(item.optString("detailName"));
                recommend.setIcon(item.optString("icon"));
                // Defaults for missing fields: search becomes "normal" and tempId becomes 1, while
                // param falls back to 0 through optInt.
                recommend.setSearch(item.optString("search", "normal"));
                recommend.setParam(item.optInt("param"));
                recommend.setTempId(item.optInt("tempId", 1));
                recommends.add(recommend);
            }
            mRecommends.clear();
            mRecommends.addAll(recommends);
            mAdapter.notifyDataSetChanged();
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }
}
