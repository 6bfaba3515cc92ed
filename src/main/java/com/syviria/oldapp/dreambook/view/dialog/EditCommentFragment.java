/*
 * onCreateView reads the rating arguments once into fields. onClick builds a POST whose body
 * getBody makes from values fixed at tap time. The send button is off while a request is out and
 * comes back only on failure. On success the new comment is posted on both buses and the dialog
 * closes. Both callbacks check isAdded first, because a reply can arrive after the fragment is
 * gone.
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
import com.syviria.dreambook.model.BookComment;
import com.syviria.dreambook.util.ResponseDecoder;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.manager.OttoBus;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;
import com.syviria.oldapp.dreambook.view.widget.StarView;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Writes a comment on the book "guid" with a star rating. When the reader already rated the
 * book ("isGrade", "gradeStar" in points out of 10) that rating is sent and the stars only show
 * it; otherwise the stars picked here count (two points a star). Closes once the server accepts.
 */
public class EditCommentFragment extends DialogFragment implements View.OnClickListener {

    private EditText mContentView;
    private StarView mStarView;
    private Button mSendView;
    /**
     * Whether an existing rating is reused, and that rating in points out of 10. Both are fixed
     * when the view is created.
     */
    private boolean mIsGrade;
    private int mGradeStar;

    public static EditCommentFragment newInstance() {
        return new EditCommentFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.Model_Dialog_Transparent);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_edit_comment, container, false);
        mContentView = (EditText) view.findViewById(R.id.et_comment);
        mStarView = (StarView) view.findViewById(R.id.rb_comment_star);
        mSendView = (Button) view.findViewById(R.id.btn_send);
        mSendView.setOnClickListener(this);
        Bundle args = getArguments();
        mIsGrade = args != null && args.getBoolean("isGrade");
        // Missing arguments mean no prior rating and 0 points.
        mGradeStar = args == null ? 0 : args.getInt("gradeStar");
        if (mIsGrade) {
            // Half the points fills that many stars, e.g. 7 points shows 3.5. The stars are then
            // locked, so the rating sent can't differ from what is shown.
            mStarView.setStarFillCount(getContext(), mGradeStar / 2f);
            mStarView.setEnabled(false);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        if (MoreClickPreventUtil.isDoubleClick()) {
            return;
        }
        final String content = mContentView.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(getContext(), R.string.comment_content_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // A missing guid is sent as null, not refused here.
        final String bookGuid = getArguments() == null ? null : getArguments().getString("guid");
        final int userId = MXRDBManager.getInstance(getContext()).getLoginUserID();
        // For example, a prior grade of 7 sends 7, while 4 stars picked here send 8.
        final float starNum = mIsGrade ? mGradeStar : mStarView.getFillStars() * 2;
        // Stays off until a reply comes, so repeated taps can't post the same comment twice.
        mSendView.setEnabled(false);
        MxrRequest request = new MxrRequest(Request.Method.POST, URLS.COMMENT_BOOK_MOBILE, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A reply that comes after the fragment has left its host is ignored,
                        // because getContext and the views can no longer be used.
                        if (!isAdded()) {
                            return;
                        }
                        // A reply the server marks as an error is treated like a network failure:
                        // the button comes back for another try.
                        if (ResponseHelper.isErrorResponse(response)) {
                            mSendView.setEnabled(true);
                            Toast.makeText(getContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // the screen named by "fromwhere" lists the new comment (its BookComment subscriber: the dreambook screens listen on EventBus2, the oldapp ones on OttoBus)
                        BookComment comment = new BookComment();
                        // The new comment's id is the "commentId" field of the JSON object decoded
                        // from the "Body" text.
                        comment.setCommentID(JSON.parseObject(ResponseDecoder.decode(response.optString("Body"))).getIntValue("commentId"));
                        comment.setBookGUID(bookGuid);
                        comment.setUserID(userId);
                        comment.setNickname(MXRDBManager.getInstance(getContext()).getUserIfExist().getName());
                        comment.setContent(content);
                        // The rating goes into the event as whole points, e.g. 8.0 becomes 8.
                        comment.setStarNum((int) starNum);
                        comment.setTime(System.currentTimeMillis());
                        comment.setFromWhere(getArguments().getString("fromwhere"));
                        EventBus2.getInstance().post(comment);
                        OttoBus.getInstance().post(comment);
                        Toast.makeText(getContext(), R.string.comment_success, Toast.LENGTH_SHORT).show();
                        // The dialog closes only here, after a successful reply.
                        dismissAllowingStateLoss();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isAdded()) {
                            mSendView.setEnabled(true);
                            Toast.makeText(getContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                }) {
            @Override
            public byte[] getBody() {
                // Called by Volley when the request is performed, using the values captured at tap
                // time. starNum goes in as a float, e.g. 8.0.
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("BCBookGuid", bookGuid);
                params.put("BCUserId", userId);
                params.put("BCContent", content);
                params.put("starNum", starNum);
                return encryptionBody(params);
            }
        };
        // Volley delivers both callbacks on the main thread, so they can touch views and show
        // toasts.
        VolleyManager.getInstance().addRequest(request);
    }
}
