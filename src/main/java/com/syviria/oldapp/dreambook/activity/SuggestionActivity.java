/*
 * Reads the intent extras once in onCreate to decide whether the feedback concerns a book and
 * page, and shows a label for it. The commit button checks the trimmed idea with
 * isIdeaLengthValid, then commit posts it. The button stays disabled while the request runs and is
 * enabled again on any reply. Only a successful, non-error reply closes the screen.
 */
package com.syviria.oldapp.dreambook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.dreambook.activity.ToolbarActivity;
import com.syviria.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Feedback to the app's makers: an idea of 3 to 250 characters and a way to reach the writer.
 * Opened from a book ("showFeedBackView") it is about that book ("bookName") and its page
 * ("currentIndex"). The screen closes once the server took it.
 */
public class SuggestionActivity extends ToolbarActivity {

    /**
     * Both bounds are inclusive and are counted in chars of the trimmed text.
     */
    static final int MIN_SIZE_LENGTH = 3;
    static final int MAX_SIZE_LENGTH = 250;

    private EditText mIdeaEdit;
    private EditText mContactEdit;
    private Button mCommitButton;
    private String mBookName;
    private int mCurrentIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion);
        Intent intent = getIntent();
        boolean aboutBook = intent.getBooleanExtra("showFeedBackView", false);
        // The book name is read only when the flag is true. Otherwise it stays null, so no label
        // is shown and the body carries no book fields, even if a "bookName" extra is present.
        mBookName = aboutBook ? intent.getStringExtra("bookName") : null;
        // The page is read whatever the flag is. The default of -1 means no page, and the label
        // then shows only the book name.
        mCurrentIndex = intent.getIntExtra("currentIndex", -1);
        if (mToolbar != null) {
            mToolbar.setTitle(R.string.suggestion_title);
        }
        TextView bookView = (TextView) findViewById(R.id.tv_suggestion_book);
        if (!TextUtils.isEmpty(mBookName)) {
            bookView.setVisibility(View.VISIBLE);
            // The page is shown 1-based: currentIndex 0 displays as page 1.
            bookView.setText(mCurrentIndex >= 0 ? getString(R.string.suggestion_book_page, mBookName, mCurrentIndex + 1)
                    : mBookName);
        } else {
            bookView.setVisibility(View.GONE);
        }
        mIdeaEdit = (EditText) findViewById(R.id.et_suggestion_idea);
        mContactEdit = (EditText) findViewById(R.id.et_suggestion_contact);
        mCommitButton = (Button) findViewById(R.id.btn_suggestion_commit);
        mCommitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means padding doesn't count: "  ab  " becomes "ab", length 2, and is
                // rejected.
                String idea = mIdeaEdit.getText().toString().trim();
                if (!isIdeaLengthValid(idea)) {
                    Toast.makeText(SuggestionActivity.this, R.string.suggestion_length_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The contact is sent as typed, even when it is empty; it is not checked.
                commit(idea, mContactEdit.getText().toString().trim());
            }
        });
    }

    /**
     * A null idea returns false. For example, "abc" (3) passes, while a text of 251 chars fails.
     */
    static boolean isIdeaLengthValid(String idea) {
        return idea != null && idea.length() >= MIN_SIZE_LENGTH && idea.length() <= MAX_SIZE_LENGTH;
    }

    private void commit(final String idea, final String contactWay) {
        // Disabling the button keeps repeated taps from posting the same feedback twice while the
        // request runs.
        mCommitButton.setEnabled(false);
        MxrRequest request = new MxrRequest(Request.Method.POST, URLS.BASIC_URL + "/core/suggestion", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The button is enabled again before the error check, so the user can
                        // retry after a server-side failure.
                        mCommitButton.setEnabled(true);
                        if (ResponseHelper.isErrorResponse(response)) {
                            Toast.makeText(SuggestionActivity.this, R.string.suggestion_failed, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Toast.makeText(SuggestionActivity.this, R.string.suggestion_thanks, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mCommitButton.setEnabled(true);
                        Toast.makeText(SuggestionActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            public byte[] getBody() {
                // The map is built when Volley asks for the body. bookName and pageIndex go in
                // together, only when a book name exists, and pageIndex may then be -1.
                HashMap<String, Object> param = new HashMap<>();
                param.put("content", idea);
                param.put("contactWay", contactWay);
                if (!TextUtils.isEmpty(mBookName)) {
                    param.put("bookName", mBookName);
                    param.put("pageIndex", mCurrentIndex);
                }
                // MxrRequest's encryptionBody turns the map into the bytes that are posted.
                return encryptionBody(param);
            }
        };
        VolleyManager.getInstance().addRequest(request);
    }
}
