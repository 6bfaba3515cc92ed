/*
 * Loads the topic list once, when the screen is created, with a GET request on the shared Volley
 * queue. The response's "Body" field is decrypted and parsed as a JSON array of SpecialTopic into
 * mTopics, and the adapter was built on that same list. A single tip view stands for every
 * failure: a server error flag, an empty or unparsable list, and a network error, which also
 * changes its text. Item clicks come back to this activity through the adapter's listener
 * interface.
 */
package com.syviria.oldapp.dreambook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.dreambook.activity.ToolbarActivity;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.model.SpecialTopic;
import com.syviria.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.adapter.SpecialTopicAdapter;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * All special topics (zones) the store offers (GET topic). A topic that is still on sale opens its
 * books, with the topic's image and description at their head; a removed one only says so.
 */
public class SpecialTopicActivity extends ToolbarActivity implements SpecialTopicAdapter.SpecialTopicItemClickListener {

    /**
     * This instance is given to the adapter at construction, so every reload clears and refills it
     * in place and then calls notifyDataSetChanged, rather than assigning a new list.
     */
    private final List<SpecialTopic> mTopics = new ArrayList<>();
    private SpecialTopicAdapter mAdapter;
    private TextView mTipView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_topic);
        if (mToolbar != null) {
            mToolbar.setTitle(R.string.special_topic_title);
        }
        // One view serves as the empty, server-error and network-error tip. Only the network error
        // changes its text; the other cases show whatever text it already has.
        mTipView = (TextView) findViewById(R.id.tv_special_topic_tip);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_special_topic);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The activity is both the context and the click listener, so taps arrive at
        // onSpecialTopicItemClick.
        mAdapter = new SpecialTopicAdapter(mTopics, this, this);
        recyclerView.setAdapter(mAdapter);
        // This is the only load; nothing on the screen reloads the list later.
        loadTopics();
    }

    private void loadTopics() {
        MxrRequest request = new MxrRequest(Request.Method.GET, URLS.SPECIAL_TOPIC_BOOK_URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // On an error flag the tip is shown and the list is left as it was, which
                        // is empty on this first and only load.
                        if (ResponseHelper.isErrorResponse(response)) {
                            mTipView.setVisibility(View.VISIBLE);
                            return;
                        }
                        // The body is decrypted before parsing. parseArray can yield null, and the
                        // next lines treat that as an empty list.
                        List<SpecialTopic> topics = JSON.parseArray(Cryption.decryption(response.optString("Body")), SpecialTopic.class);
                        // The list is cleared before the null check, so a null parse leaves it
                        // empty, and the tip then shows.
                        mTopics.clear();
                        if (topics != null) {
                            mTopics.addAll(topics);
                        }
                        mAdapter.notifyDataSetChanged();
                        mTipView.setVisibility(mTopics.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mTipView.setText(R.string.network_error);
                        mTipView.setVisibility(View.VISIBLE);
                    }
                });
        VolleyManager.getInstance().addRequest(request);
    }

    @Override
    public void onSpecialTopicItemClick(SpecialTopic topic) {
        // Any non-zero delFlag counts as removed, not only 1.
        if (topic.getDelFlag() != 0) {
            Toast.makeText(this, R.string.special_topic_removed, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, BooksActivity.class);
        // The topic's recommend id is passed as the id BooksActivity loads. The two extras after
        // it use literal keys that the receiving screen must read under the same names.
        intent.putExtra(BooksActivity.TAG_ID, topic.getRecommendId());
        intent.putExtra(BooksActivity.TAG_NAME, topic.getSpecialTopicName());
        intent.putExtra("special_icon", topic.getSpecialTopicImage());
        intent.putExtra("special_desc", topic.getSpecialTopicDescription());
        startActivity(intent);
    }
}
