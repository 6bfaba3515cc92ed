/*
 * Loads the child's labels from the server into a multiple-choice list with every row checked, and
 * returns the rows still checked when Save is tapped. The labels list and the adapter are cleared
 * and filled together in the same order, so list position i matches labels.get(i). The Save
 * handler relies on this to map checked rows back to ChildLabel objects.
 */
package com.syviria.dreambook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.dreambook.R;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.model.ChildLabel;
import com.syviria.dreambook.util.RequestQueueManager;
import com.syviria.dreambook.util.ResponseDecoder;
import com.syviria.dreambook.util.network.JsonRequest;
import com.syviria.dreambook.util.network.ResponseChecker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Editing the child's interest labels from the profile: the labels of URLS.GET_MY_LABEL as a
 * checked list. "Save" hands the checked ones back to PersonalInfoActivity as "list", which
 * shows their count and sends them to the server.
 */
public class EditMyLabelActivity extends ToolbarActivity {

    private final ArrayList<ChildLabel> labels = new ArrayList<ChildLabel>();
    private ListView listView;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_my_label);
        toolbar.setTitle(R.string.edit_label_title);
        listView = (ListView) findViewById(R.id.lv_labels);
        // Multiple-choice mode keeps a checked state for each row, which isItemChecked reads on
        // save.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice);
        listView.setAdapter(adapter);
        ((Button) findViewById(R.id.btn_save_labels)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If Save is tapped before the labels arrive, labels is empty and an empty list is
                // returned.
                ArrayList<ChildLabel> chosen = new ArrayList<ChildLabel>();
                for (int i = 0; i < labels.size(); i++) {
                    if (listView.isItemChecked(i)) {
                        // Only the chosen labels get selected set to 1; unchecked ones keep the
                        // value they were loaded with.
                        labels.get(i).setSelected(1);
                        chosen.add(labels.get(i));
                    }
                }
                Intent data = new Intent();
                data.putExtra("list", chosen);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        loadLabels();
    }

    private void loadLabels() {
        JsonRequest request = new JsonRequest(Request.Method.GET, URLS.GET_MY_LABEL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // An error reported in the response body ends here silently; only a failed
                        // request shows the failure text.
                        if (ResponseChecker.hasError(jsonObject)) {
                            return;
                        }
                        try {
                            JSONArray array = new JSONArray(ResponseDecoder.decode(jsonObject.optString("Body")));
                            // Both are cleared together so that their positions stay paired.
                            labels.clear();
                            adapter.clear();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject item = array.optJSONObject(i);
                                ChildLabel label = new ChildLabel();
                                label.setAttentionId(item.optInt("attentionId"));
                                label.setAttentionName(item.optString("attentionName"));
                                labels.add(label);
                                adapter.add(label.getAttentionName());
                                // Each row starts checked, so Save with no changes returns every
                                // label; the user unchecks the ones to drop.
                                listView.setItemChecked(i, true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request reveals the failure text, and the list stays empty.
                findViewById(R.id.tv_labels_failed).setVisibility(View.VISIBLE);
            }
        });
        RequestQueueManager.getInstance().add(request);
    }
}
