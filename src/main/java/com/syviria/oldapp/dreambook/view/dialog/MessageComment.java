/*
 * Sends a reply or a book comment through onClick. onClick reads the trimmed text and the
 * arguments, picks reply mode when "conentId" is non-empty, disables the send button, and queues
 * an MxrRequest with VolleyManager. The request's getBody builds the matching field map and passes
 * it to encryptionBody. On success the listener is told and, for a reply, a UserCommentContent
 * built partly from the response is posted on both event buses. Server errors and Volley errors
 * both go through onFailure, which enables sending again.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.alibaba.fastjson.JSON;
import com.syviria.dreambook.bus.EventBus2;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.model.ResponseHeader;
import com.syviria.dreambook.model.UserCommentContent;
import com.syviria.dreambook.util.ResponseDecoder;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.manager.OttoBus;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.UUID;

/**
 * Writes a reply to a comment (argument "conentId", the comment replied to; "replyedUserName"
 * and "mReplyeredID" name its author), or without one a comment on the book "guid". The text is
 * sent to the server; the listener hears whether it was accepted.
 */
public class MessageComment extends DialogFragment implements View.OnClickListener {

    public interface CommentResultListener {
        void onCommentSuccess(int retCode, String message);

        void onCommentFailure(int errCode, String errMessage);
    }

    private CommentResultListener mListener;
    /**
     * Public, and null until onCreateView has run.
     */
    public EditText inputText;
    private Button mSendView;

    public static MessageComment newInstance() {
        return new MessageComment();
    }

    /**
     * Both setters write the same single field, so the last call of either one wins.
     */
    public void setCommentListener(CommentResultListener listener) {
        mListener = listener;
    }

    public void setCommentResultListener(CommentResultListener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.Model_Dialog_Transparent);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_message_comment, container, false);
        inputText = (EditText) view.findViewById(R.id.et_comment);
        mSendView = (Button) view.findViewById(R.id.btn_send);
        mSendView.setOnClickListener(this);
        // The hint names the user only when "replyedUserName" is present and non-empty; otherwise
        // the layout's own hint stays.
        String repliedUserName = getArguments() == null ? null : getArguments().getString("replyedUserName");
        if (!TextUtils.isEmpty(repliedUserName)) {
            inputText.setHint(getString(R.string.reply_to_user, repliedUserName));
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        if (MoreClickPreventUtil.isDoubleClick()) {
            return;
        }
        // The text is trimmed, so input made only of spaces counts as empty and gets the toast
        // instead of a request.
        final String content = inputText.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(getContext(), R.string.comment_content_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // Without arguments an empty Bundle is used: the strings read as null, so this becomes a
        // book comment with a null "guid", and "mReplyeredID" reads as 0.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        final String commentId = args.getString("conentId");
        final String bookGuid = args.getString("guid");
        final int repliedUserId = args.getInt("mReplyeredID");
        // Id and name are read from the local database on each send, and the anonymous classes
        // below capture these final values.
        final int userId = MXRDBManager.getInstance(getContext()).getLoginUserID();
        final String userName = MXRDBManager.getInstance(getContext()).getLoginUserName();
        // Reply mode chooses both the URL and the body fields; an empty "conentId" counts as
        // absent.
        final boolean reply = !TextUtils.isEmpty(commentId);
        // Only onFailure enables it again; on success the dialog closes instead, so a request in
        // flight cannot be resent from this button.
        mSendView.setEnabled(false);
        MxrRequest request = new MxrRequest(Request.Method.POST, reply ? URLS.COMMENT_REPLY_MOBILE : URLS.COMMENT_BOOK_MOBILE, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A response can arrive as a network success yet carry an error header;
                        // with no readable header it is reported as -1 with an empty message.
                        if (ResponseHelper.isErrorResponse(response)) {
                            ResponseHeader header = ResponseHelper.getResponseHeader(response);
                            onFailure(header == null ? -1 : header.getErrCode(), header == null ? "" : header.getErrMsg());
                            return;
                        }
                        if (reply) {
                            // the screen named by "fromwhere" adds the reply under its comment (its UserCommentContent subscriber: the dreambook screens listen on EventBus2, the oldapp ones on OttoBus)
                            UserCommentContent replied = new UserCommentContent();
                            // The comment id is parsed from the "conentId" string, and the new
                            // reply's id is the "BPCId" field of the decoded response Body.
                            replied.setCommentID(Integer.parseInt(commentId));
                            replied.setReplayID(JSON.parseObject(ResponseDecoder.decode(response.optString("Body"))).getIntValue("BPCId"));
                            replied.setReplayUserID(userId);
                            replied.setNickname(userName);
                            replied.setContent(content);
                            replied.setFromWhere(args.getString("fromwhere"));
                            EventBus2.getInstance().post(replied);
                            OttoBus.getInstance().post(replied);
                        }
                        if (mListener != null) {
                            // Success always reports code 0 and echoes the text that was sent, not
                            // anything from the server.
                            mListener.onCommentSuccess(0, content);
                        }
                        // The response may arrive after the fragment has been removed; the
                        // listener is told either way, but the toast and dismiss run only while it
                        // is still added.
                        if (isAdded()) {
                            Toast.makeText(getContext(), R.string.comment_success, Toast.LENGTH_SHORT).show();
                            dismissAllowingStateLoss();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network-level failures carry code -1; a null error gives an empty
                        // message, which onFailure replaces with the network-error text.
                        onFailure(-1, error == null ? "" : String.valueOf(error.getMessage()));
                    }
                }) {
            @Override
            public byte[] getBody() {
                // Volley calls this when it needs the body; it uses the values captured when send
                // was tapped.
                HashMap<String, Object> params = new HashMap<String, Object>();
                if (reply) {
                    params.put("BPC_BCId", commentId);
                    params.put("BPCCContent", content);
                    params.put("BPCUserId", userId);
                    params.put("BPCReplyedId", repliedUserId);
                    // A new random UUID is made each time getBody runs.
                    params.put("BPClientId", UUID.randomUUID().toString());
                } else {
                    params.put("BCBookGuid", bookGuid);
                    params.put("BCUserId", userId);
                    params.put("BCContent", content);
                    // Book comments are sent with a star count of 0.
                    params.put("starNum", 0);
                }
                // MxrRequest's encryptionBody turns the map into the bytes that are sent.
                return encryptionBody(params);
            }
        };
        VolleyManager.getInstance().addRequest(request);
    }

    private void onFailure(int errCode, String errMessage) {
        if (mListener != null) {
            mListener.onCommentFailure(errCode, errMessage);
        }
        // mSendView and getContext belong to a live fragment, so they are used only while it is
        // still added; the listener call above is not limited this way.
        if (isAdded()) {
            mSendView.setEnabled(true);
            // An empty message falls back to the generic network-error string.
            Toast.makeText(getContext(), TextUtils.isEmpty(errMessage) ? getString(R.string.network_error) : errMessage,
                    Toast.LENGTH_SHORT).show();
        }
    }
}
