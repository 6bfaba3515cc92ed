/*
 * Binds the me tab's views in onViewCreated and then fills them. The name, avatar and new-message
 * mark come from MXRDBManager and PreferenceKit. The balances and sign-in days come from two GET
 * requests sent through VolleyManager, whose "Body" field is decrypted into JSON. Each fill method
 * returns early while its view is still null, so the host can call the public refresh methods
 * before onViewCreated without effect. A signed-out user sees the login text and the default head,
 * and no request is sent.
 */
package com.syviria.oldapp.dreambook.fragment.personal;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.syviria.dreambook.activity.SettingActivity;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.util.Cryption;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.RechargeActivity;
import com.syviria.oldapp.dreambook.util.PreferenceKit;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;

import org.json.JSONException;
import org.json.JSONObject;
import org.kobjects.base64.Base64;

/**
 * The "me" tab of MainManageActivity: the signed-in user's avatar and name (a tap logs in when
 * nobody is signed in), the diamond (MXZ) and coin (MXB) balances from the server (a tap
 * recharges), the days signed in, the new-message mark and the settings.
 */
public class BookMyFragment extends Fragment implements View.OnClickListener {

    private ImageView mAvatarView;
    private TextView mUserNameView;
    private TextView mMxzView;
    private TextView mMxbView;
    private TextView mSignDaysView;
    private ImageView mNewMsgIcon;
    /**
     * The last diamond balance from the server, 0 until a response arrives; the coins tap hands it
     * to RechargeActivity as MXB.
     */
    private int mUserMxz;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_book_my_personal, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAvatarView = (ImageView) view.findViewById(R.id.iv_my_avatar);
        mUserNameView = (TextView) view.findViewById(R.id.tv_my_user_name);
        mMxzView = (TextView) view.findViewById(R.id.tv_my_mxz);
        mMxbView = (TextView) view.findViewById(R.id.tv_my_mxb);
        mSignDaysView = (TextView) view.findViewById(R.id.tv_my_sign_days);
        mNewMsgIcon = (ImageView) view.findViewById(R.id.iv_my_new_msg);
        mAvatarView.setOnClickListener(this);
        mUserNameView.setOnClickListener(this);
        view.findViewById(R.id.ll_my_coins).setOnClickListener(this);
        view.findViewById(R.id.tv_my_setting).setOnClickListener(this);
        // These run only after every field above is bound; called earlier, each would stop at its
        // null check and leave its view empty.
        setUserNameAndAvatar();
        displayNewMsgIcon();
        getSignDaysFromServer();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_my_avatar || id == R.id.tv_my_user_name) {
            // A tap by a signed-in user does nothing here; only a signed-out user is sent to log
            // in.
            if (!MethodUtil.getInstance().isUserLogin(getActivity())) {
                MethodUtil.getInstance().goLogin(getActivity());
            }
        } else if (id == R.id.ll_my_coins) {
            Intent intent = new Intent(getActivity(), RechargeActivity.class);
            intent.putExtra("TYPE", 1);
            intent.putExtra("MXB", mUserMxz);
            startActivity(intent);
        } else if (id == R.id.tv_my_setting) {
            startActivity(new Intent(getActivity(), SettingActivity.class));
        }
    }

    /** Name, avatar and balances of the user now signed in. */
    public void setUserNameAndAvatar() {
        // Each step checks the login itself. After logout the name and avatar fall back, and the
        // balance request is skipped, so the balance texts keep what they last showed.
        resetUserName();
        initAvatarImage();
        refreshMxzAndMxb();
    }

    public void resetUserName() {
        if (mUserNameView == null) {
            return;
        }
        if (MethodUtil.getInstance().isUserLogin(getActivity())) {
            mUserNameView.setText(MXRDBManager.getInstance(getActivity()).getLoginUserName());
        } else {
            mUserNameView.setText(R.string.my_need_login);
        }
    }

    /** The stored avatar path; "register", "login" or none mean the default head. */
    public void initAvatarImage() {
        if (mAvatarView == null) {
            return;
        }
        String userImagePath = MXRDBManager.getInstance(getActivity()).getLoginUserImgPath();
        // The login state is checked last, so a path left in the database after logout still gives
        // the default head.
        if (TextUtils.isEmpty(userImagePath) || "register".equals(userImagePath) || "login".equals(userImagePath)
                || !MethodUtil.getInstance().isUserLogin(getActivity())) {
            mAvatarView.setImageResource(R.drawable.head_default);
        } else {
            // Glide.with(this) ties the load to this fragment's lifecycle, so the request is
            // paused and cleared along with the fragment.
            Glide.with(this).load(userImagePath).into(mAvatarView);
        }
    }

    /** The unread-message count MainManageActivity keeps decides the mark. */
    public void displayNewMsgIcon() {
        if (mNewMsgIcon == null) {
            return;
        }
        int userId = MXRDBManager.getInstance(getActivity()).getLoginUserID();
        // The key is ".unread_count_all" followed by the user ID. For example, user 42 reads
        // ".unread_count_all42", so each user keeps a separate count. A missing key reads as 0 and
        // hides the mark.
        int unread = PreferenceKit.getInt(getActivity(), ".unread_count_all" + userId, 0);
        boolean show = MethodUtil.getInstance().isUserLogin(getActivity()) && unread > 0;
        mNewMsgIcon.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Asks the server for the user's diamond and coin balances. */
    public void refreshMxzAndMxb() {
        if (mMxzView == null || !MethodUtil.getInstance().isUserLogin(getActivity())) {
            return;
        }
        int uid = MXRDBManager.getInstance(getActivity()).getLoginUserID();
        // The user ID is encrypted, Base64-encoded and stripped of the line breaks the encoder may
        // add, so it can be appended to the URL as one piece.
        String encryUid = Base64.encode(Cryption.encryption(String.valueOf(uid), true)).replace("\r", "").replace("\n", "");
        MxrRequest request = new MxrRequest(Request.Method.GET, URLS.GET_USER_INFO + encryUid, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The reply may arrive after the fragment is detached, and getString would then
                // throw. Such replies are dropped, along with error replies.
                if (!isAdded() || ResponseHelper.isErrorResponse(response)) {
                    return;
                }
                try {
                    // The payload is an encrypted JSON string in Body. A missing field reads as 0
                    // through optInt. Malformed JSON is only logged and leaves the texts
                    // unchanged.
                    JSONObject obj = new JSONObject(Cryption.decryption(response.optString("Body")));
                    // Only the diamond count is kept, for the recharge tap; the coin count is
                    // shown and not stored.
                    mUserMxz = obj.optInt("userMXZ");
                    mMxzView.setText(getString(R.string.my_mxz, mUserMxz));
                    mMxbView.setText(getString(R.string.my_mxb, obj.optInt("userMXB")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are only logged; the shown values stay as they were.
                error.printStackTrace();
            }
        });
        VolleyManager.getInstance().addRequest(request);
    }

    /** The days in a row the user signed in, and whether today is signed. */
    public void getSignDaysFromServer() {
        if (mSignDaysView == null || !MethodUtil.getInstance().isUserLogin(getActivity())) {
            return;
        }
        MxrRequest request = new MxrRequest(Request.Method.GET, URLS.NEW_SING_IN, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!isAdded() || ResponseHelper.isErrorResponse(response)) {
                    return;
                }
                try {
                    JSONObject obj = new JSONObject(Cryption.decryption(response.optString("Body")));
                    int days = obj.optInt("signDayNum");
                    // hasSigned picks the text. For example, with 5 days the view shows
                    // my_signed_days with 5 if today is signed, and my_not_signed_days with 5
                    // otherwise. A missing flag counts as not signed.
                    mSignDaysView.setText(obj.optBoolean("hasSigned")
                            ? getString(R.string.my_signed_days, days) : getString(R.string.my_not_signed_days, days));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        VolleyManager.getInstance().addRequest(request);
    }
}
