/*
 * Builds one check box per tag the server offers, collects the ticked ids, posts them, and then
 * moves to the next screen. loadTags fills mTagContainer and enables confirm only once the boxes
 * exist. Confirm runs checkedTagIds and then saveTags. Skip, a rejected or unreadable tag list,
 * and a saved choice all go through goNext, which finishes this screen. Each box keeps its tag id
 * as its view tag, which is what checkedTagIds reads back.
 */
package com.syviria.oldapp.dreambook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.util.PreferenceKit;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * After a first login the user picks the interest tags the server offers (GET core/tag/guides,
 * a list of {id, name}); the choice is sent back to the same address, and the free books for it
 * come next (FreeBookActivity) unless they were taken already, else the main screen. "Skip" goes on
 * without a choice.
 */
public class SelecTagActivity extends AppCompatActivity {

    /**
     * The GET that lists the tags and the POST that saves the choice both use this path under the
     * base URL.
     */
    private static final String TAG_GUIDES = "/core/tag/guides";

    private LinearLayout mTagContainer;
    private TextView mConfirmView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_tag);
        mTagContainer = (LinearLayout) findViewById(R.id.ll_select_tags);
        mConfirmView = (TextView) findViewById(R.id.tv_select_tag_confirm);
        // Stays disabled until the tags are shown, so confirm cannot run against an empty
        // container.
        mConfirmView.setEnabled(false);
        mConfirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tagIds = checkedTagIds();
                // Nothing ticked gives an empty string, and the user is told to choose instead of
                // a request being sent.
                if (tagIds.isEmpty()) {
                    Toast.makeText(SelecTagActivity.this, R.string.select_tag_none, Toast.LENGTH_SHORT).show();
                    return;
                }
                saveTags(tagIds);
            }
        });
        findViewById(R.id.tv_select_tag_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNext();
            }
        });
        loadTags();
    }

    private void loadTags() {
        MxrRequest request = new MxrRequest(Request.Method.GET, URLS.BASIC_URL + TAG_GUIDES, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // With no tags to offer, the screen moves straight on as if skip had been
                        // tapped.
                        if (ResponseHelper.isErrorResponse(response)) {
                            goNext();
                            return;
                        }
                        try {
                            JSONArray tags = new JSONArray(Cryption.decryption(response.optString("Body")));
                            for (int i = 0; i < tags.length(); i++) {
                                JSONObject tag = tags.getJSONObject(i);
                                CheckBox box = new CheckBox(SelecTagActivity.this);
                                box.setText(tag.optString("name"));
                                // Stored as an Integer view tag; checkedTagIds appends its string
                                // form.
                                box.setTag(tag.optInt("id"));
                                mTagContainer.addView(box);
                            }
                            // An empty array still enables confirm; with no boxes, a tap only
                            // shows the choose-a-tag toast.
                            mConfirmView.setEnabled(true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            goNext();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure leaves no boxes and confirm disabled, so only skip
                        // leads on.
                        Toast.makeText(SelecTagActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                });
        VolleyManager.getInstance().addRequest(request);
    }

    /** The ids of the ticked tags, comma separated. */
    private String checkedTagIds() {
        // Example: with boxes for ids 3, 5 and 7 and only 3 and 7 ticked, the result is "3,7"; a
        // comma goes before every id except the first.
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < mTagContainer.getChildCount(); i++) {
            View child = mTagContainer.getChildAt(i);
            // Any other child view in the container is passed over.
            if (child instanceof CheckBox && ((CheckBox) child).isChecked()) {
                if (ids.length() > 0) {
                    ids.append(',');
                }
                ids.append(child.getTag());
            }
        }
        return ids.toString();
    }

    private void saveTags(final String tagIds) {
        // Disabled while the request is out so a second tap cannot post the choice twice; both
        // failure paths enable it again.
        mConfirmView.setEnabled(false);
        MxrRequest request = new MxrRequest(Request.Method.POST, URLS.BASIC_URL + TAG_GUIDES, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (ResponseHelper.isErrorResponse(response)) {
                            mConfirmView.setEnabled(true);
                            Toast.makeText(SelecTagActivity.this, R.string.select_tag_failed, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        goNext();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mConfirmView.setEnabled(true);
                        Toast.makeText(SelecTagActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            public byte[] getBody() {
                HashMap<String, Object> params = new HashMap<>();
                params.put("tagIds", tagIds);
                // The ids go out as the single field tagIds through the request's encryptionBody.
                return encryptionBody(params);
            }
        };
        VolleyManager.getInstance().addRequest(request);
    }

    private void goNext() {
        // A missing flag reads as false and leads to FreeBookActivity.
        if (!PreferenceKit.getBoolean(this, ".has_get_give_book", false)) {
            startActivity(new Intent(this, FreeBookActivity.class));
        } else {
            startActivity(new Intent(this, MainManageActivity.class));
        }
        // Finished on both paths, so back does not return to the tag choice.
        finish();
    }
}
