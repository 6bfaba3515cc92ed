/*
 * Shows the user's quiz medals. onCreate reads the earned count from the ".metal_count" extra,
 * which defaults to 0, and initViews picks a heading for that count. It then sets up a
 * three-column grid and calls loadMedalList, whose response fills the adapter. showMedalDialog
 * opens a BrainMetalDialog for one medal, and finishMy closes the page.
 */
package com.syviria.dreambook.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.dreambook.R;
import com.syviria.dreambook.adapter.MedalAdapter;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.model.BrainMetal;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.dreambook.util.RequestQueueManager;
import com.syviria.dreambook.util.ResponseDecoder;
import com.syviria.dreambook.util.network.JsonRequest;
import com.syviria.dreambook.util.network.ResponseChecker;
import com.syviria.oldapp.dreambook.view.dialog.BrainMetalDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 答题-个人-头脑争霸-授奖勋章
 */
public class BrainWarMedalActivity extends ToolbarActivity {

    /**
     * The earned medal count, which decides the heading in initViews.
     */
    private int metalCount;
    private List<BrainMetal> metals = new ArrayList<>();

    private TextView titleText;

    private RecyclerView medalRecycler;
    private MedalAdapter adapter;

    private void initViews() {
        titleText = (TextView) findViewById(R.id.medal_top_text);
        // Three ranges: 0 or less gives the "none" text, 1 to 8 formats the count into the text (4
        // gives the text with 4), and 9 or more gives the "all" text.
        if (metalCount <= 0) {
            titleText.setText(R.string.exam_metal_get_none_text);
        } else if (metalCount > 0 && metalCount < 9) {
            titleText.setText(getString(R.string.exam_metal_get_text, metalCount));
        } else {
            titleText.setText(R.string.exam_metal_get_all_text);
        }

        medalRecycler = (RecyclerView) findViewById(R.id.brain_war_medal_recyclerView);
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        medalRecycler.setLayoutManager(manager);

        adapter = new MedalAdapter(this);
        medalRecycler.setAdapter(adapter);

        loadMedalList();
    }

    public void finishMy() {
        finish();
    }

    /**
     * Each call makes and shows a new dialog for the given medal.
     */
    public void showMedalDialog(BrainMetal metal) {
        BrainMetalDialog dialog = new BrainMetalDialog(this, metal);
        dialog.show();
    }

    /**
     * Requests the medal list. It decodes "Body" into a JSON object and reads its "medalVos" array
     * with BrainMetal.parseList.
     */
    public void loadMedalList() {
        JsonRequest request = new JsonRequest(Request.Method.GET,
                URLS.BRAIN_METAL_LIST,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (!ResponseChecker.hasError(response, BrainWarMedalActivity.this)) {
                            String info = ResponseDecoder.decode(response.optString("Body"));
                            try {
                                JSONObject o = new JSONObject(info);
                                // The field is replaced even by a null or empty result, but the
                                // adapter is updated only with a non-empty list, so the grid keeps
                                // its earlier items.
                                metals = BrainMetal.parseList(o, "medalVos");
                                if (metals != null && metals.size() > 0) {
                                    adapter.setData(metals);
                                    adapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failure is only logged, and the grid stays as it was.
                        MXRDebug.print("error");
                    }
                });
        RequestQueueManager.getInstance().addRequest(request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brain_war_medal);

        // A missing extra gives 0, which shows the "none" heading.
        metalCount = getIntent().getIntExtra(".metal_count", 0);

        initViews();
    }

    @Override
    public void finish() {
        super.finish();
    }
}
