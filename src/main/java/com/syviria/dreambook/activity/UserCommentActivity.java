/*
 * Takes the text of a reply, posts it with the user's id through the shared Volley queue, and on
 * success builds a UserCommentContent from what was sent plus the id the server returns. The send
 * button is disabled for one request and enabled again in both the success and the error listener,
 * so this screen has only one request in flight. The result is set only after the server accepts
 * the reply; leaving without sending keeps the activity's default canceled result.
 */
package com.syviria.dreambook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.dreambook.R;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.model.UserCommentContent;
import com.syviria.dreambook.util.RequestQueueManager;
import com.syviria.dreambook.util.ResponseDecoder;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreambook.util.network.JsonRequest;
import com.syviria.dreambook.util.network.ResponseChecker;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.UUID;

/**
 * Replying to one book comment ("commentID"): the reply is sent to URLS.COMMENT_REPLY_MOBILE and,
 * once the server has it, handed back to the book detail as "userComment" with callback_type 2,
 * which puts it at the top of the comment's replies.
 */
public class UserCommentActivity extends ToolbarActivity {

    private int commentID;
    private EditText replyEdit;
    private Button sendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_comment);
        toolbar.setTitle(R.string.reply_comment_title);
        // 0 when the extra is missing; the value is sent as BPC_BCId and stored on the returned
        // reply.
        commentID = getIntent().getIntExtra("commentID", 0);
        replyEdit = (EditText) findViewById(R.id.et_reply_content);
        sendButton = (Button) findViewById(R.id.btn_reply_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so input of spaces only counts as empty and shows the toast
                // without any request.
                String content = replyEdit.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(UserCommentActivity.this, R.string.reply_comment_empty, Toast.LENGTH_SHORT).show();
                } else {
                    sendReply(content);
                }
            }
        });
    }

    private void sendReply(final String content) {
        sendButton.setEnabled(false);
        final MXRDBManager userManager = MXRDBManager.getInstance(this);
        // One random id per send, put in the request body as BPClientId and on the returned reply
        // as its client uuid, so both carry the same value.
        final String clientUuid = UUID.randomUUID().toString();
        JsonRequest request = new JsonRequest(Request.Method.POST, URLS.COMMENT_REPLY_MOBILE, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        sendButton.setEnabled(true);
                        // A response the checker flags as an error is a failure: the user gets a
                        // toast and can send again.
                        if (ResponseChecker.hasError(response)) {
                            Toast.makeText(UserCommentActivity.this, R.string.reply_comment_failed, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        UserCommentContent reply = new UserCommentContent();
                        reply.setCommentID(commentID);
                        reply.setContent(content);
                        reply.setClientUuid(clientUuid);
                        // The replying user and the logged-in user are both the current login
                        // user, read from the database when the answer arrives.
                        reply.setReplayUserID(userManager.getLoginUserID());
                        reply.setLoginUserId(userManager.getLoginUserID());
                        reply.setNickname(userManager.getLoginUserName());
                        // The server's Body is decoded and parsed for BPCId; if parsing fails the
                        // reply still goes back, only without a reply id set here.
                        try {
                            JSONObject body = new JSONObject(ResponseDecoder.decode(response.optString("Body")));
                            reply.setReplayID(body.optInt("BPCId"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Intent data = new Intent();
                        data.putExtra("callback_type", 2);
                        data.putExtra("userComment", reply);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure re-enables the button so the same text can be sent again.
                sendButton.setEnabled(true);
                Toast.makeText(UserCommentActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public byte[] getBody() {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("BPC_BCId", commentID);
                params.put("BPCCContent", content);
                params.put("BPCUserId", userManager.getLoginUserID());
                params.put("BPCReplyedId", 0);
                params.put("BPClientId", clientUuid);
                return encodeParams(params);
            }
        };
        RequestQueueManager.getInstance().add(request);
    }
}
