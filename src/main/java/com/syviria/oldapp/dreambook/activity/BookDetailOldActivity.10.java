/*
 * Shows a book's details: it loads the book's purchase options from the server and keeps its
 * comment list on screen. A GET request fills the price and activity fields from an encrypted
 * response body, with -1 or false when a key is absent. Comments live in mList and are redrawn as
 * a whole by addComments whenever the list changes. Like, unlike and delete requests go to the
 * server. When the device is offline, the server reports an error or the request fails, the
 * operation is stored in a JSON cache file as {"list":[...]} to be sent later. EventBus
 * subscribers add new comments and replies, replace the list, rebind cached comments to server IDs
 * and reload after login.
 */
package com.syviria.oldapp.dreambook.activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.dreammoments.util.DreamGroupCacheDataUtilOperate;
import com.syviria.dreammoments.util.JSONObjectHelper;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.adapter.BookLabelAdapter;
import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.model.BookComment;
import com.syviria.oldapp.dreambook.model.BookCommentBind;
import com.syviria.oldapp.dreambook.model.BookLabel;
import com.syviria.oldapp.dreambook.model.BusBookComment;
import com.syviria.oldapp.dreambook.model.BusBookCommentBind;
import com.syviria.oldapp.dreambook.model.BusLogin;
import com.syviria.oldapp.dreambook.model.IDownloadListener;
import com.syviria.oldapp.dreambook.model.User;
import com.syviria.oldapp.dreambook.model.UserCommentContent;
import com.syviria.oldapp.dreambook.util.BookDetailUtils;
import com.syviria.oldapp.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.util.DataStatistics;
import com.syviria.oldapp.dreambook.util.JSONBuild;
import com.syviria.oldapp.dreambook.util.MXRBookUpdateManager;
import com.syviria.oldapp.dreambook.util.MXRCaiDanManager;
import com.syviria.oldapp.dreambook.util.MXRDebug;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.StringKit;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;
import com.syviria.oldapp.dreambook.view.dialog.MessageComment;
import com.syviria.oldapp.dreambook.view.snippet.BookDetailCommentSnippet;
import com.umeng.analytics.MobclickAgent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements listener interfaces for clicks, downloads, updates, label taps and comment actions,
 * so the other code calls back into this one activity. Comment actions work on the comment
 * recorded in mClickBookComment.
 */
public class BookDetailOldActivity extends AppCompatActivity implements View.OnClickListener,
        IDownloadListener, MXRBookUpdateManager.IBookUpdateListener,
        MXRCaiDanManager.IColorEggListener, BookLabelAdapter.LabelItemClickListener, BookDetailUtils.BookDetail, BookDetailCommentSnippet.BookCommentOperateListener {

    /**
     * Prices and price types are copied from the purchase-mode response, and each falls back to -1
     * when the key is missing.
     */
    private int mDiscountPrice;
    private int mVipDiscountPrice;

    private int mNormalPriceType;
    private int mDiscountPriceType;
    private int mActivationType;
    private int mActivityID;
    private int mActivityType;
    /**
     * Both times are converted from the response's "sysTime" and "endTime" date strings to
     * timestamps by MethodUtil.
     */
    private long mActivitySysTime;
    private long mActivityEndTime;
    private boolean mPayMoney;
    private boolean mPayActivationCode;
    private int mNormalPrice;
    /**
     * Time of the last accepted label tap, used to ignore taps that come less than 300 ms after
     * it.
     */
    private long mClickLableTime;
    /**
     * Comments currently on screen. Requests, bus events and cache writes all change this list,
     * and each change is followed by addComments.
     */
    private List<BookComment> mList;
    /**
     * The comment last acted on. getClickCommentIndex finds it in mList by server ID or by client
     * UUID.
     */
    private BookComment mClickBookComment;
    private LinearLayout mLlCommentContainer;
    private BookDetailCommentSnippet mBookDetailCommentSnippet;
    private TextView mTvLookMore;
    private LinearLayout mTvNoComment;
    /**
     * Appended to the purchase-mode URL and stamped onto every cached comment operation.
     */
    private String mBookGUID;

    /**
     * Set when the purchase-mode request returns an error or fails.
     */
    private boolean mIsShowLoadFailed;
    /**
     * Comment count that controls the views: 0 shows the empty view, and 10 or more shows "look
     * more". Each change clamps it at 0 and updates both views.
     */
    private int mCount;
    private MessageComment messageComment;
    private boolean mHasGrade = false;//用户是否评分过
    /**
     * When this is true, finish returns RESULT_OK with the book GUID. It is set only when a
     * comment with stars arrives through dealBookCommentContent.
     */
    private boolean isGrade = false;
    private int mUserClickedStarsNum;// 用户评分的星星个数
    /**
     * Scratch copy of the book-comment queue. It is cleared and reloaded from the cache file on
     * each use, so the file holds the real state.
     */
    private List<BookComment> mUnUploadBookCommentList;// 未上传书评
    /**
     * Scratch copy of the reply queue, cleared and reloaded from its cache file before each
     * append.
     */
    private List<UserCommentContent> mUnUploadUserCommentList;//未上传用户评论

    /**
     * Removes every child view and builds one item view per comment in list order. A null list
     * leaves the container empty.
     */
    private void addComments() {
        mLlCommentContainer.removeAllViews();
        if (mList == null) {
            return;
        }
        for (int i = 0; i < mList.size(); i++) {
            mLlCommentContainer.addView(mBookDetailCommentSnippet.getCommentItemView(mList.get(i)));
        }
    }

    /**
     * Returns the index of the first comment whose server ID matches, or whose non-empty client
     * UUID matches. If nothing matches, or no comment was clicked, it returns 0, so callers then
     * act on the first comment. mList must not be null here.
     */
    private int getClickCommentIndex() {
        int clickCommentIndex = 0;
        for (int i = 0; i < mList.size(); i++) {
            if (mClickBookComment != null
                    && (mClickBookComment.getCommentID() == mList.get(i).getCommentID() || (!TextUtils
                    .isEmpty(mClickBookComment.getClientUuid()) && mClickBookComment.getClientUuid()
                    .equals(mList.get(i).getClientUuid())))) {
                clickCommentIndex = i;
                break;
            }
        }
        return clickCommentIndex;
    }

    /**
     * 获取购买模式
     */
    private void getBookPurchaseMode(final CountDownLatch countDownLatch) {
        // Sends no request parameters: the book GUID is part of the URL. The latch, when given, is
        // counted down once on each path before any parsing, so a waiting thread is released even
        // if the body cannot be read.
        final JSONObject params = null;
        MxrRequest request = new MxrRequest(Request.Method.GET,
                URLS.GET_BOOK_PURCHASE_MODE + mBookGUID, params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // On an error response, an ErrCode of "404" in the Header shows a "book
                        // missing" toast and closes the screen through the finish override. Every
                        // other error only sets the load-failed flag.
                        if (ResponseHelper.isErrorResponse(response, BookDetailOldActivity.this)) {
                            if (null != countDownLatch) {
                                countDownLatch.countDown();
                            }
                            try {
                                String header = response.optString("Header");
                                JSONObject jsonHeader = new JSONObject(header);
                                String errCode = jsonHeader
                                        .getString("ErrCode");
                                if (StringKit.isNotEmpty(errCode) && "404".equals(errCode)) {
                                    Toast.makeText(BookDetailOldActivity.this,
                                            getString(R.string.book_missing),
                                            Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            mIsShowLoadFailed = true;
                            return;
                        } else {
                            if (null != countDownLatch) {
                                countDownLatch.countDown();
                            }
                        }

                        // The Body field is encrypted and must be decrypted before it can be
                        // parsed as JSON.
                        String result = Cryption.decryption(response.optString("Body"));
                        try {
                            JSONObject body = new JSONObject(result);

                                mActivityID = body.optInt("activityId", -1);
                                mActivityType = body.optInt("activityType", -1);
                                mActivitySysTime = MethodUtil.getInstance().date2TimeStamp(JSONObjectHelper.optString(body, "sysTime"));
                                mActivityEndTime = MethodUtil.getInstance().date2TimeStamp(JSONObjectHelper.optString(body, "endTime"));
                                mPayMoney = body.optBoolean("payMoney", false);
                                mPayActivationCode = body.optBoolean("payActivationCode", false);
                                mNormalPriceType = body.optInt("normalPriceType", -1);
                                mDiscountPriceType = body.optInt("discountPriceType", -1);
                                mActivationType = body.optInt("activationType", -1);
                                mNormalPrice = body.optInt("normalPrice", -1);
                                mDiscountPrice = body.optInt("discountPrice", -1);
                                mVipDiscountPrice = body.optInt("vipDiscountPrice", -1);
                                // Runs only after every purchase field has been set, so the
                                // download view sees a consistent set of values.
                                dealNeedDownloadView();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                MXRDebug.print("error");
                if (null != countDownLatch) {
                    countDownLatch.countDown();
                }
                mIsShowLoadFailed = true;
            }
        });
        VolleyManager.getInstance().addRequest(request);
    }

    /**
     * 点赞
     */
    private void praiseBookComment(final int bookCommentID) {
        // When the network check fails, the like is queued at once as operation 12. An error
        // response or a failed request also queues it.
        if (MethodUtil.getInstance().checkNetwork(this)) {
            MxrRequest request = new MxrRequest(Request.Method.POST, URLS.PRAISE_BOOK_COMMENT, null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            if (ResponseHelper.isErrorResponse(response)) {
                                uploadBookCommentToCache(12);
                                return;
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    MXRDebug.print("error");
                    uploadBookCommentToCache(12);
                }
            }) {
                // The body is built when Volley sends the request, and the params are encrypted by
                // encryptionBody. The user ID is the logged-in user's ID from the local database.
                @Override
                public byte[] getBody() {
                    HashMap<String, Object> params = new HashMap<>(16);
                    params.put("bcId", bookCommentID);
                    params.put("userId",
                            MXRDBManager.getInstance(BookDetailOldActivity.this).getLoginUserID());
                    return encryptionBody(params);
                }
            };
            VolleyManager.getInstance().addRequest(request);
        } else {
            uploadBookCommentToCache(12);
        }
    }

    /**
     * 取消赞
     */
    private void cancelPraiseBookComment(final int commentID) {
        // Works the same way as a like, but uses the cancel URL and queues operation 13 when the
        // request cannot go through.
        if (MethodUtil.getInstance().checkNetwork(this)) {
            MxrRequest request = new MxrRequest(Request.Method.POST,
                    URLS.CANCEL_PRAISE_BOOK_COMMENT, null, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    if (ResponseHelper.isErrorResponse(response)) {
                        uploadBookCommentToCache(13);
                        return;
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    MXRDebug.print("error");
                    uploadBookCommentToCache(13);
                }
            }) {
                @Override
                public byte[] getBody() {
                    HashMap<String, Object> params = new HashMap<>(16);
                    params.put("bcId", commentID);
                    params.put("userId",
                            MXRDBManager.getInstance(BookDetailOldActivity.this).getLoginUserID());
                    return encryptionBody(params);
                }
            };
            VolleyManager.getInstance().addRequest(request);
        } else {
            uploadBookCommentToCache(13);
        }
    }

    private void startBookCommentPraiseAnimation(final View view) {
        // Scales from 1.0 to 1.5 on both axes around the view's centre (pivot 0.5, 0.5 relative to
        // itself) over 500 ms.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f,
                Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(500L);
        view.setVisibility(View.VISIBLE);
        view.startAnimation(scaleAnimation);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When the animation ends, the view is hidden again and the list is rebuilt, so
                // like counts and icons show their new state.
                view.setVisibility(View.GONE);
                addComments();
            }
        });
    }

    /**
     * 删除一条书评
     */
    private void delComment(final int commentID) {
        // The count and the two views are updated on all three paths before the outcome is known.
        // For example, a count of 10 drops to 9 and hides "look more". The comment leaves mList on
        // every path: directly on success, and through the operation-15 branch of
        // uploadBookCommentToCache otherwise.
        if (MethodUtil.getInstance().checkNetwork(this)) {
            MxrRequest request = new MxrRequest(Request.Method.POST, URLS.COMMENT_COMMENT_DELETE, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Decremented even when the response turns out to be an error, because
                            // an error still ends with the comment removed locally through the
                            // queue.
                            --mCount;
                            if (mCount < 0) {
                                mCount = 0;
                            }
                            if (mCount == 0) {
                                mTvNoComment.setVisibility(View.VISIBLE);
                            } else {
                                mTvNoComment.setVisibility(View.GONE);
                            }
                            setCommentNum();
                            if (mCount >= 10) {
                                mTvLookMore.setVisibility(View.VISIBLE);
                            } else {
                                mTvLookMore.setVisibility(View.GONE);
                            }
                            if (ResponseHelper.isErrorResponse(response)) {
                                uploadBookCommentToCache(15);
                                return;
                            }
                            // On success the clicked comment is removed and the list redrawn.
                            // Nothing is queued.
                            if (mList != null && !mList.isEmpty()) {
                                mList.remove(getClickCommentIndex());
                                addComments();
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    --mCount;
                    if (mCount < 0) {
                        mCount = 0;
                    }
                    if (mCount == 0) {
                        mTvNoComment.setVisibility(View.VISIBLE);
                    } else {
                        mTvNoComment.setVisibility(View.GONE);
                    }
                    setCommentNum();
                    if (mCount >= 10) {
                        mTvLookMore.setVisibility(View.VISIBLE);
                    } else {
                        mTvLookMore.setVisibility(View.GONE);
                    }
                    MXRDebug.print("error");
                    uploadBookCommentToCache(15);
                }
            }) {
                @Override
                public byte[] getBody() {
                    HashMap<String, Object> params = new HashMap<>(16);
                    params.put("bcId", commentID);
                    params.put("userId",
                            MXRDBManager.getInstance(BookDetailOldActivity.this).getLoginUserID());
                    return encryptionBody(params);
                }
            };
            VolleyManager.getInstance().addRequest(request);
        } else {
            --mCount;
            if (mCount < 0) {
                mCount = 0;
            }
            if (mCount == 0) {
                mTvNoComment.setVisibility(View.VISIBLE);
            } else {
                mTvNoComment.setVisibility(View.GONE);
            }
            setCommentNum();
            if (mCount >= 10) {
                mTvLookMore.setVisibility(View.VISIBLE);
            } else {
                mTvLookMore.setVisibility(View.GONE);
            }
            uploadBookCommentToCache(15);
        }
    }

    /**
     * 上传失败或没网时,将书评数据写入本地缓存队列中
     */
    private void uploadBookCommentToCache(int operateType) {
        // Uses the clicked comment from the list and stamps it with the current user, the
        // operation type and the book GUID before merging it into the queue. getUserIfExist must
        // return a user here.
        BookComment bookComment = mList.get(getClickCommentIndex());
        User user = MXRDBManager.getInstance(this).getUserIfExist();
        bookComment.setLoginUserId(user.getUserID());
        bookComment.setLoginUserName(user.getName());
        bookComment.setOperateType(operateType);
        bookComment.setBookGUID(mBookGUID);
        findDataFromFile(bookComment);
        // For a delete, the comment is also taken off the screen. The index is looked up again
        // because the call above does not change mList.
        if (operateType == 15) {
            if (mList != null && !mList.isEmpty()) {
                mList.remove(getClickCommentIndex());
                addComments();
            }
        }
    }

    /**
     * Handles only comments sent from "BookDetailActivity". The dialog is emptied, dismissed and
     * dropped so the next comment opens a new one.
     */
    @Subscribe
    public void dealBookCommentContent(BookComment bookComment) {
        if ("BookDetailActivity".equals(bookComment.getFromWhere())) {
            if (messageComment != null && messageComment.isVisible()) {
                messageComment.mEditTextCommentText.setText("");
                messageComment.dismiss();
                messageComment = null;
            }
            mList.add(bookComment);
            // A comment with stars counts as a rating. The star count is kept, and finish will
            // report RESULT_OK.
            if (bookComment.getStarNum() > 0) {
                mHasGrade = true;
                isGrade = true;
                mUserClickedStarsNum = bookComment.getStarNum();
            }
            addComments();
            ++mCount;
            setCommentNum();
            if (mCount >= 10) {
                mTvLookMore.setVisibility(View.VISIBLE);
            } else {
                mTvLookMore.setVisibility(View.GONE);
            }
            if (mCount == 0) {
                mTvNoComment.setVisibility(View.VISIBLE);
            } else {
                mTvNoComment.setVisibility(View.GONE);
            }
            // A comment the server has not accepted yet is queued as operation 14. A later offline
            // delete can then cancel it by its client UUID.
            if (bookComment.isCache()) {
                User user = MXRDBManager.getInstance(this).getUserIfExist();
                bookComment.setLoginUserId(user.getUserID());
                bookComment.setLoginUserName(user.getName());
                bookComment.setOperateType(14);
                bookComment.setBookGUID(mBookGUID);
                findDataFromFile(bookComment);
            }
        }
    }

    /**
     * Replaces the list with the event's list and sets the count to its size, for example 12
     * comments, which shows "look more". A null event leaves the list empty, keeps the old count
     * and views, and still redraws.
     */
    @Subscribe
    public void refreshCommentList(BusBookComment busBookComment) {
        mList.clear();
        if (busBookComment != null) {
            mList.addAll(busBookComment.getBookCommentList());
            mCount = mList.size();
            setCommentNum();
            if (mCount >= 10) {
                mTvLookMore.setVisibility(View.VISIBLE);
            } else {
                mTvLookMore.setVisibility(View.GONE);
            }
            if (mCount == 0) {
                mTvNoComment.setVisibility(View.VISIBLE);
            } else {
                mTvNoComment.setVisibility(View.GONE);
            }
        }
        addComments();
    }

    /**
     * 从本地缓存队列中检索对应数据,如果有就移除,没有则添加
     */
    private void findDataFromFile(BookComment bookComment) {
        // Reads the queue again from the cache file each time. If the text cannot be parsed, the
        // list stays empty and the write below replaces the file with just the new entry.
        mUnUploadBookCommentList.clear();
        String dataFromCache = DreamGroupCacheDataUtilOperate
                .getDataFromCache(MXRConstant.UNUPLOAD_BOOK_COMMENT_DATA_FILE);
        boolean flag = false;
        try {
            JSONObject json = new JSONObject(dataFromCache);
            JSONArray array = json.optJSONArray("list");
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject itemJson = array.optJSONObject(i);
                    BookComment item = JSONBuild.getInstance().getBookCommentFromJsonObject(itemJson);
                    mUnUploadBookCommentList.add(item);
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // Like and unlike toggle each other. Any pending like or unlike with the same comment ID
        // cancels out and all such entries are dropped; otherwise the new one is queued. For
        // example, a like followed by an unlike while offline leaves nothing to send.
        if (bookComment.getOperateType() == 12
                || (bookComment.getOperateType() == 13)) {
            Iterator<BookComment> iterator = mUnUploadBookCommentList.iterator();
            while (iterator.hasNext()) {
                BookComment element = iterator.next();
                if (bookComment.getCommentID() == element.getCommentID()
                        && (element.getOperateType() == 12 || element.getOperateType() == 13)) {
                    iterator.remove();
                    flag = true;
                }
            }
            if (!flag) {
                mUnUploadBookCommentList.add(bookComment);
            }
        } else if (bookComment.getOperateType() == 15) {
            Iterator<BookComment> bookCommentIterator = mUnUploadBookCommentList.iterator();
            while (bookCommentIterator.hasNext()) {
                BookComment bookComment2 = bookCommentIterator.next();
                if (bookComment2.getClientUuid() != null
                        && bookComment2.getClientUuid().equals(bookComment.getClientUuid())
                        && bookComment2.getOperateType() == 14) {
                    flag = true;
                    bookCommentIterator.remove();
                }
            }
            if (!flag) {
                mUnUploadBookCommentList.add(bookComment);
            }
        } else {
            mUnUploadBookCommentList.add(bookComment);
        }
        writerDataToFile();
    }

    /**
     * 将书评数据集合转换成jsonarray,并写入到本地缓存
     */
    private void writerDataToFile() {
        // Each comment's toString must produce a JSON object's text, because it is parsed back
        // into a JSONObject here. The whole file is rewritten with the list that results.
        JSONObject listJson = new JSONObject();
        JSONArray listArray = new JSONArray();
        try {
            for (int i = 0; i < mUnUploadBookCommentList.size(); i++) {
                BookComment book = mUnUploadBookCommentList.get(i);
                JSONObject jsonObject = new JSONObject(book.toString());
                listArray.put(jsonObject);
            }
            listJson.put("list", listArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DreamGroupCacheDataUtilOperate.writerDataToCache(MXRConstant.UNUPLOAD_BOOK_COMMENT_DATA_FILE,
                listJson.toString());
    }

    /**
     * After a login, everything is reloaded through requestServer so the data matches the new
     * user.
     */
    @Subscribe
    public void refreshUserLogin(BusLogin busLogin) {
        requestServer();
    }

    /**
     * For each cached comment on screen, the first binding with the same client ID gives the
     * comment its server ID and clears its cache flag. Later likes and deletes then use the real
     * ID. Bindings are never removed, and unmatched comments stay cached.
     */
    @Subscribe
    public void dealBookCommentBind(BusBookCommentBind busBookCommentBind) {
        ArrayList<BookCommentBind> bookCommentBindList = busBookCommentBind.getBookCommentBindList();
        for (BookComment bookComment : mList) {
            if (bookComment.isCache()) {
                for (BookCommentBind commentBind : bookCommentBindList) {
                    if (commentBind.getBCClientId().equals(bookComment.getClientUuid())) {
                        bookComment.setCommentID(commentBind.getBCId());
                        bookComment.setCache(false);
                        break;
                    }
                }
            }
        }
    }

    /**
     * 用户评论界面的评论按钮弹框,
     * 将回复加入对应书评,刷新界面
     */
    @Subscribe
    public void dealUserCommentContent(UserCommentContent userCommentContent) {
        // Only replies from "BookDetailActivity" are handled. Every comment whose ID matches gets
        // the reply at the front of its reply list and its reply count raised by one. A null reply
        // list is replaced by a new one.
        if ("BookDetailActivity".equals(userCommentContent.getFromWhere())) {
            if (messageComment != null && messageComment.isVisible()) {
                messageComment.mEditTextCommentText.setText("");
                messageComment.dismiss();
                messageComment = null;
            }
            for (BookComment bookComment : mList) {
                if (bookComment.getCommentID() == userCommentContent.getCommentID()) {
                    ArrayList<UserCommentContent> userCommentContentList = bookComment.getCommentReplyList();
                    if (userCommentContentList != null) {
                        userCommentContentList.add(0, userCommentContent);
                    } else {
                        userCommentContentList = new ArrayList<>();
                        userCommentContentList.add(userCommentContent);
                    }
                    bookComment.setCommentCount(bookComment.getCommentCount() + 1);
                    bookComment.setCommentReplyList(userCommentContentList);
                }
            }
            addComments();
            // A reply the server has not accepted yet is queued as operation 16.
            if (userCommentContent.isCache()) {
                uploadUserCommentToCache(16, userCommentContent);
            }
        }
    }

    /**
     * 将用户评论数据写入本地缓存队列中
     *
     * @param operateType operateType
     */
    private void uploadUserCommentToCache(int operateType, UserCommentContent userCommentContent) {
        // Stamps only the user ID and the operation type. The reply already carries its comment ID
        // and its text.
        User user = MXRDBManager.getInstance(this).getUserIfExist();
        userCommentContent.setLoginUserId(user.getUserID());
        userCommentContent.setOperateType(operateType);
        findUserCommentDataFromFile(userCommentContent);
    }

    /**
     * 读取本地缓存队列,并追加一条数据
     */
    private void findUserCommentDataFromFile(UserCommentContent userCommentContent) {
        // Reloads the reply queue from its file and then always appends. Unlike the book-comment
        // queue, nothing cancels out, so two identical replies are stored twice.
        mUnUploadUserCommentList.clear();
        String dataFromCache = DreamGroupCacheDataUtilOperate
                .getDataFromCache(MXRConstant.UNUPLOAD_USER_COMMENT_DATA_FILE);
        try {
            JSONObject json = new JSONObject(dataFromCache);
            JSONArray array = json.optJSONArray("list");
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject itemJson = array.optJSONObject(i);
                    UserCommentContent item = JSONBuild.getInstance().getUserCommentContentFromJsonObject(itemJson);
                    mUnUploadUserCommentList.add(item);
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        mUnUploadUserCommentList.add(userCommentContent);
        writerUserCommentDataToFile();
    }

    /**
     * 将用户评论数据集合转换成jsonarray,并写入到本地缓存
     */
    private void writerUserCommentDataToFile() {
        // Relies on UserCommentContent.toString producing JSON object text, which is parsed back
        // before it is added to the array written to the file.
        JSONObject listJson = new JSONObject();
        JSONArray listArray = new JSONArray();
        try {
            for (int i = 0; i < mUnUploadUserCommentList.size(); i++) {
                UserCommentContent userCommentContent = mUnUploadUserCommentList.get(i);
                JSONObject jsonObject = new JSONObject(userCommentContent.toString());
                listArray.put(jsonObject);
            }
            listJson.put("list", listArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DreamGroupCacheDataUtilOperate.writerDataToCache(MXRConstant.UNUPLOAD_USER_COMMENT_DATA_FILE,
                listJson.toString());
    }

    @Override
    public void finish() {
        // the result has to be set before finishing, otherwise it is not delivered
        if (isGrade) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("BookGUID", mBookGUID);
            setResult(RESULT_OK, returnIntent);
        } else {
            setResult(1000);
        }
        super.finish();
    }

    @Override
    public void onLabelItemClick(BookLabel mBookLabel) {
        // Example: taps at 1000 ms and 1200 ms are 200 ms apart, so the second is ignored. A tap
        // at 1350 ms is 350 ms after the last accepted one and is handled. Only accepted taps
        // update the stored time.
        if ((System.currentTimeMillis() - mClickLableTime) < 300) {
            return;
        }
        mClickLableTime = System.currentTimeMillis();
        // The tap is logged to the analytics agent, to DataStatistics and through saveClickEvent
        // under two event names.
        MobclickAgent.onEvent(BookDetailOldActivity.this, "x_tsxq_bq");
        DataStatistics.getInstance(this).detailLabelBtn();
        saveClickEvent("Detail_labelBtn");

        DataStatistics.getInstance(this).book_tag();
        saveClickEvent("book_tag");

        // Opens the label's book list, passing the label's ID and name as tagID and tagName.
        Intent intent = new Intent(BookDetailOldActivity.this,
                LabelBooksActivity.class);
        intent.putExtra("tagID",
                mBookLabel.getBookLabelId());
        intent.putExtra("tagName",
                mBookLabel.getBookLabelName());
        startActivity(intent);
    }
}
