/*
 * Shows one category's quizzes as a list and opens the tapped quiz. onCreate sets the title and
 * back button, binds an ArrayAdapter to qaList itself, and then calls loadList with the category
 * id. The server answer later replaces qaList's contents and notifies the adapter, so the list
 * fills in place. Taps read the quiz id from that same qaList, so row positions and entries line
 * up.
 */
package com.syviria.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.dreambook.R;
import com.syviria.dreambook.activity.ExamActivity;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The quizzes of one brain-war category (".qa_cat_id", title ".qa_cat_name"); a tap starts that
 * quiz (ExamActivity with its "qaId").
 */
public class QaListActivity extends Activity {

    /** A quiz of the list: its id and name. */
    static class Qa {
        /**
         * Passed to ExamActivity as "qaId"; it is 0 when the server entry lacks it, because it is
         * read with optInt.
         */
        final int qaId;
        final String name;

        Qa(int qaId, String name) {
            this.qaId = qaId;
            this.name = name;
        }

        /**
         * ArrayAdapter with simple_list_item_1 shows each row as toString(), so this makes the row
         * text the quiz name.
         */
        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Shared with the adapter, which keeps this very list; only loadList's answer changes it, and
     * notifyDataSetChanged follows.
     */
    private final List<Qa> qaList = new ArrayList<>();
    private ArrayAdapter<Qa> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qa_list);
        // A missing title extra gives an empty title rather than null text.
        String name = getIntent().getStringExtra(".qa_cat_name");
        ((TextView) findViewById(R.id.tv_qa_list_title)).setText(name == null ? "" : name);
        findViewById(R.id.iv_qa_list_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView listView = (ListView) findViewById(R.id.lv_qa_list);
        // The empty view shows while qaList is empty: before the answer arrives, after a failure,
        // or when the category has no quizzes.
        listView.setEmptyView(findViewById(R.id.tv_qa_list_empty));
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, qaList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(QaListActivity.this, ExamActivity.class)
                        .putExtra("qaId", qaList.get(position).qaId));
            }
        });
        // Without ".qa_cat_id" the request asks for classifyId=0.
        loadList(getIntent().getIntExtra(".qa_cat_id", 0));
    }

    /**
     * Asks the server for the category's quizzes: the Body is [{"qaId", "name"}, ...].
     */
    private void loadList(int classifyId) {
        MxrRequest request = new MxrRequest(Request.Method.GET,
                URLS.BASIC_URL + "/qa/brain/list?classifyId=" + classifyId, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // On an error answer the list keeps what it had.
                        if (ResponseHelper.isErrorResponse(response)) {
                            return;
                        }
                        try {
                            // If the decrypted Body is not a JSON array, the exception is thrown
                            // here, before clear, so the old entries stay.
                            JSONArray array = new JSONArray(Cryption.decryption(response.optString("Body")));
                            // Clearing first makes each answer replace the list instead of adding
                            // to it, so a reload doesn't duplicate quizzes.
                            qaList.clear();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject qa = array.getJSONObject(i);
                                qaList.add(new Qa(qa.optInt("qaId"), qa.optString("name")));
                            }
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures go to MxrRequest.timeOutError with this activity, and qaList is
                // left as it was.
                MxrRequest.timeOutError(QaListActivity.this, error);
            }
        });
        VolleyManager.getInstance().addRequest(request);
    }
}
