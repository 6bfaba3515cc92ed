/*
 * Lets the logged-in user pick a friend to share a work with by private letter. It loads the
 * friend list from the server and shows it in a vertical list. On confirmation, it looks up any
 * existing letter conversation with that friend, opens LetterPushContentActivity and closes
 * itself. onCreate reads the login user id and device id before any request is made, because the
 * friend request carries the encrypted id and the letter request carries both. The image path and
 * the share type taken from the intent are forwarded to the letter screen, and clicks index into
 * mFriendsList, which the friend response fills.
 */
package com.syviria.oldapp.dreambook.activity;

import com.syviria.dreambook.activity.LetterPushContentActivity;
import com.syviria.dreambook.activity.ToolbarActivity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.adapter.FriendAdapter;
import com.syviria.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.model.Friend;
import com.syviria.oldapp.dreambook.model.Letter;
import com.syviria.dreambook.model.StoreBook;
import com.syviria.dreambook.util.Cryption;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.db.DBUserManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LetterFriendsActivity extends ToolbarActivity implements FriendAdapter.RecyItemListener{
    /*分享用户相关*/
    private FriendAdapter mFriendsAdapter;
    private RecyclerView mRcyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private List<Friend> mFriendsList;
    /**
     * Read from the local database in onCreate. It is encrypted into both request URLs.
     */
    private int mUserId = 0;// 登录用户的ID
    private String mUserName = null;// 登录用户的昵称
    private int mUserType = 0;// 登录用户的类型
    /**
     * Looked up by the user id as a string. It is encrypted into the letter list request only.
     */
    private String mDeviceId;//用户的deviceId
    private String mImagePath;//作品图片路径

    private int mLetterFriendsPage = 1;
    /**
     * Forwarded as "shareType" only when the letter list loads successfully.
     */
    private int mShareType;//分享类型
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_letter_friends);
        MXRDBManager mxrdbManager = MXRDBManager.getInstance(this);
        mUserId = mxrdbManager.getLoginUserID();
        mUserName = mxrdbManager.getLoginUserName();
        mUserType = mxrdbManager.getLoginAccountType();
        mDeviceId = DBUserManager.getInstance().getDeviceId(this, String.valueOf(mUserId));

        mFriendsList = new ArrayList<Friend>();
        // The work's image path from the caller. It is passed on as "image_path" on both paths
        // that open the letter screen.
        mImagePath = this.getIntent().getStringExtra("image_path");

        initView();
        initData();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRcyclerView = (RecyclerView) findViewById(R.id.lv_friends_list);
        mRcyclerView.setLayoutManager(mLinearLayoutManager);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        //获取私信分享类型
        mShareType = ((StoreBook)getIntent().getSerializableExtra("StoreBook")).getSdkShareType();

        // With no network, a toast is shown and no friend request is made, so the list stays
        // empty.
        boolean isNetworkOpen = MethodUtil.getInstance().checkNetwork(this);
        if (!isNetworkOpen) {
            Toast.makeText(this, getString(R.string.network_exception), Toast.LENGTH_SHORT).show();
        } else {
            initFriendsData();
        }
    }

    /**
     * 获取好友数据
     */
    private void initFriendsData() {
        // The user id is encrypted and sent as the "u" query parameter.
        String encryptionToStr = Cryption.encryptionToStr("" + mUserId,
                true);
        String encryptionUrl = URLS.FRIEND_LIST + "?u=" + encryptionToStr;
        MxrRequest request = new MxrRequest(Request.Method.GET, encryptionUrl,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (ResponseHelper.isErrorResponse(response,
                        LetterFriendsActivity.this)) {
                    // An error response returns here and leaves the list and adapter as they were.
                    return;
                }
                String body = response.optString("Body");
                body = Cryption.decryption(body);
                // Cleared before parsing, so a repeated load replaces the friends instead of
                // appending to them.
                mFriendsList.clear();
                JSONArray friendsArray;
                try {
                    friendsArray = new JSONArray(body);
                    for (int i = 0; i < friendsArray.length(); i++) {
                        JSONObject friendObj = friendsArray
                                .optJSONObject(i);
                        Friend friend = new Friend(friendObj.optInt("userId"), friendObj.optString("userName"), friendObj.optString("userIcon"));
                        mFriendsList.add(friend);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // An empty result sets no adapter, so the list shows nothing.
                if (mFriendsList.size() > 0) {
                    // The adapter is created once and shares mFriendsList. Later loads only notify
                    // it.
                    if (mFriendsAdapter == null) {
                        mFriendsAdapter = new FriendAdapter(LetterFriendsActivity.this, mFriendsList);
                        mFriendsAdapter.setmRecyItemListener(LetterFriendsActivity.this);
                        mRcyclerView.setAdapter(mFriendsAdapter);
                    } else {
                        mFriendsAdapter.notifyDataSetChanged();
                    }

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network error is only logged; the screen shows no failure state.
                MXRDebug.print("error");
            }
        });
        VolleyManager.getInstance().addRequest(request);
    }

    /**
     * 获取私信列表，找到与该用户的会话后打开私信页面
     */
    private void getNewLetterDataFromServer(final MaterialDialog materialDialog, final int userId) {
        String encryptionToStr = Cryption.encryptionToStr("" + mUserId,
                true);
        String encryptionDeviceId = Cryption.encryptionToStr("" + mDeviceId,
                true);
        // The URL is the letter list path with the encrypted user id as "user_id" and the
        // encrypted device id as "device_id".
        String letterListUrl = URLS.PRIVATE_LETTER_LIST
                + "?user_id=" + encryptionToStr
                + "&device_id=" + encryptionDeviceId;
        MxrRequest request = new MxrRequest(Request.Method.GET, letterListUrl,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // An error response still opens the letter screen, with MessageListID "0" and
                // without the "shareType" extra. It then closes the dialog and this screen.
                if (ResponseHelper.isErrorResponse(response,
                        LetterFriendsActivity.this)) {
                    Intent intent = new Intent(LetterFriendsActivity.this, LetterPushContentActivity.class);
                    intent.putExtra("MessageListID", "0");
                    intent.putExtra("image_path", mImagePath);
                    intent.putExtra("receiver_id", userId);
                    startActivity(intent);
                    materialDialog.dismiss();
                    finish();
                    return;
                }
                String body = response.optString("Body");
                body = Cryption.decryption(body);

                List<Letter> mMessageLists = new ArrayList<>();
                JSONArray messageListsArray;
                try {
                    messageListsArray = new JSONArray(body);
                    for (int i = 0; i < messageListsArray.length(); i++) {
                        JSONObject messageListsObj = messageListsArray
                                .optJSONObject(i);
                        Letter mlUser = new Letter(messageListsObj.optInt("messageListID"),
                                messageListsObj.optString("senderName"), messageListsObj.optString("senderIcon"),
                                messageListsObj.optString("lastestTime"), messageListsObj.optString("lastestContent"),
                                1,
                                messageListsObj.optInt("senderId"), messageListsObj.optInt("receiverId"),
                                messageListsObj.optString("receiverName"), messageListsObj.optString("receiverIcon"));
                        mMessageLists.add(mlUser);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The first conversation whose sender or receiver is the chosen friend wins. For
                // friend 42, an entry with sender 7 and receiver 42 gives that entry's id. If
                // nothing matches, the id stays 0, the same as the error path.
                int messageListID = 0;
                for (int i = 0; i < mMessageLists.size(); i++) {
                    if (userId == mMessageLists.get(i).getmSenderId()
                            || userId == mMessageLists.get(i)
                            .getmReceiverId()) {
                        messageListID = mMessageLists.get(i)
                                .getmMessageListID();
                        break;
                    }
                }
                Intent intent = new Intent(LetterFriendsActivity.this,
                        LetterPushContentActivity.class);
                // The id is sent as a string, matching the "0" sent on the error path.
                intent.putExtra("MessageListID", "" + messageListID);
                intent.putExtra("image_path", mImagePath);
                intent.putExtra("receiver_id", userId);
                intent.putExtra("shareType", mShareType);
                startActivity(intent);
                materialDialog.dismiss();
                // This screen finishes after the letter screen starts, so going back skips the
                // friend picker.
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // After a network error the dialog stays open. It is not cancelable, so only its
                // buttons close it.
                MXRDebug.print("error");
            }
        });
        VolleyManager.getInstance().addRequest(request);

    }



    @Override
    public void onItemClickListener(View view, final int position) {
        final MaterialDialog materialDialog = MaterialDialogUtil.getDialogCtrlView(this);
        materialDialog.setCancelable(false);
        materialDialog.setContent(getString(R.string.share_for) + mFriendsList.get(position).getmUserName());
        materialDialog.setActionButton(DialogAction.POSITIVE, getResources().getText(R.string.edit_confirm));
        materialDialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Drops repeat taps, so a double tap does not send two letter list requests or
                // open the letter screen twice.
                if (MoreClickPreventUtil.isDoubleClick()) {
                    return;
                }
                // The friend's id is read from mFriendsList when the button is tapped and passed
                // to the conversation lookup.
                getNewLetterDataFromServer(materialDialog, mFriendsList.get(position).getmUserId());
            }
        });
        materialDialog.setActionButton(DialogAction.NEGATIVE, getResources().getText(R.string.login_no));
        materialDialog.getActionButton(DialogAction.NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MoreClickPreventUtil.isDoubleClick()) {
                    return;
                }
                materialDialog.dismiss();
            }
        });
        materialDialog.show();
    }
}
