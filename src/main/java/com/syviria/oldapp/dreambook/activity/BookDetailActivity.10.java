/*
 * Manages the comment part of a book detail screen and loads the book's purchase settings.
 * Comments are rendered from mList, with at most two shown, while mCount drives the count text,
 * the empty hint and the "look more" link. Like, unlike and delete are sent as encrypted Volley
 * POSTs. When the device is offline or a request fails, the operation is instead merged into a
 * JSON queue file of pending book-comment operations, with new replies queued in a second file.
 * EventBus subscribers feed in new comments, replies, refreshed lists and server bind results, all
 * of which must arrive on the main thread because they touch views.
 */
package com.syviria.oldapp.dreambook.activity;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.android.volley.Request.Method;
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
import com.syviria.oldapp.dreambook.model.BusBookComment;
import com.syviria.oldapp.dreambook.model.BusBookCommentBind;
import com.syviria.oldapp.dreambook.model.BusLogin;
import com.syviria.oldapp.dreambook.model.IDownloadListener;
import com.syviria.oldapp.dreambook.model.User;
import com.syviria.oldapp.dreambook.model.UserCommentContent;
import com.syviria.oldapp.dreambook.util.BookDetailUtils;
import com.syviria.oldapp.dreambook.util.Cryption;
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
 * 绘本详情界面
 */
public class BookDetailActivity extends AppCompatActivity implements View.OnClickListener, IDownloadListener,
        MXRBookUpdateManager.IBookUpdateListener, MXRCaiDanManager.IColorEggListener,
        BookLabelAdapter.LabelItemClickListener, BookDetailUtils.BookDetail,
        BookDetailCommentSnippet.BookCommentOperateListener {

    /**
     * Holds the rendered comment item views; addComments rebuilds it completely from mList on
     * every call.
     */
    private LinearLayout mLlCommentContainer;
    //查看更多
    private TextView mTvLookMore;
    // 暂无评论提示
    private LinearLayout mTvNoComment;
    /**
     * Purchase and activity settings filled only by getBookPurchaseMode; every int field defaults
     * to -1 when its key is absent from the response.
     */
    private int mActivityID;
    private int mActivityType;
    private int mActivationType;
    private long mActivityEndTime;
    private long mActivitySysTime;
    private boolean mPayMoney;
    private boolean mPayActivationCode;
    private int mNormalPriceType;
    private int mDiscountPriceType;
    private int mNormalPrice;
    private int mDiscountPrice;
    private int mVipDiscountPrice;
    // 书籍GUID
    private String mBookGUID;
    // 用户当前评论数
    private int mCount;
    //书评列表
    private List<BookComment> mList;
    /**
     * Working copy of the pending book-comment queue file, reloaded from the file on each
     * findDataFromFile call before being merged and written back.
     */
    private List<BookComment> mUnUploadBookCommentList;
    /**
     * Working copy of the pending reply queue file, reloaded and rewritten on each
     * findUserCommentDataFromFile call.
     */
    private List<UserCommentContent> mUnUploadUserCommentList;

    /**
     * Builds the view for one comment in addComments.
     */
    private BookDetailCommentSnippet mBookDetailCommentSnippet;
    /**
     * The comment the user last acted on; getClickCommentIndex resolves it to a position in mList
     * for like, unlike and delete.
     */
    private BookComment mClickBookComment;
    /**
     * Reply or comment dialog, cleared and dismissed when its posted content comes back through
     * EventBus.
     */
    private MessageComment messageComment;

    /**
     * Set once a newly added comment carries a star rating, with the star count kept in
     * mUserClickedStarsNum.
     */
    private boolean mHasGrade = false;
    /**
     * Chooses which result finish() returns to the caller.
     */
    private boolean isGrade = false;
    /**
     * 星星对应的点击星星数
     */
    private int mUserClickedStarsNum;

    /**
     * 添加评论
     */
    private void addComments() {
        // Clearing first lets this be called after any list change without duplicating item views.
        mLlCommentContainer.removeAllViews();

        // A null list hides the container, while an empty list leaves it visible but empty.
        if (mList == null) {
            mLlCommentContainer.setVisibility(View.GONE);
            return;
        }
        mLlCommentContainer.setVisibility(View.VISIBLE);

        for (int i = 0; i < mList.size(); i++) {
            // Stops after indexes 0 and 1, so with five comments only the first two are shown. A
            // comment appended to the end of a list that already holds two is therefore not
            // displayed.
            if (i > 1) {
                return;
            }
            BookComment bookComment = mList.get(i);
            View commentItemView = mBookDetailCommentSnippet.getCommentItemView(bookComment);
            mLlCommentContainer.addView(commentItemView);
        }
    }

    /**
     * 获取点击的评论position
     *
     * @return
     */
    private int getClickCommentIndex() {
        // Falls back to position 0 when nothing matches or no comment was clicked.
        int index = 0;
        for (int i = 0; i < mList.size(); i++) {
            if (mClickBookComment != null) {
                //注意：本地评论与接口请求回来的评论关联
                if (mClickBookComment.getCommentID() == mList.get(i).getCommentID()
                        || (!TextUtils.isEmpty(mClickBookComment.getClientUuid())
                        && mClickBookComment.getClientUuid().equals(mList.get(i).getClientUuid()))) {
                    index = i;
                    // The first match wins when several entries share an ID or UUID.
                    break;
                }
            }
        }
        return index;
    }

    /**
     * 获取绘本的打赏模式相关数据
     */
    private void getBookPurchaseMode(final CountDownLatch countDownLatch) {
        // 获取打赏模式的url
        String getBookRewardBookUrl = URLS.GET_BOOK_PURCHASE_MODE + mBookGUID;

        // 后台请求绘本的打赏所需要的相关信息
        MxrRequest getBookRewardMessageRequest = new MxrRequest(Method.GET,
                getBookRewardBookUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject arg0) {
                // Both the error branch and the success branch count the latch down, so a thread
                // waiting on it is released whatever the server returns.
                if (ResponseHelper.isErrorResponse(arg0, BookDetailActivity.this)) {
                    if (countDownLatch != null) {
                        countDownLatch.countDown();
                    }
                    try {
                        // The error code sits in a JSON string under "Header". Error code 404
                        // shows a missing-book toast and closes the screen, which also sets the
                        // activity result through finish().
                        String header = arg0.optString("Header");
                        JSONObject jsonObject = new JSONObject(header);
                        String errCode = jsonObject.getString("ErrCode");
                        if (StringKit.isNotEmpty(errCode)) {
                            // 书籍在后台被删除/不存在
                            if ("404".equals(errCode)) {
                                Toast.makeText(BookDetailActivity.this, BookDetailActivity.this.getString(R.string.book_missing), Toast.LENGTH_SHORT).show();
                                BookDetailActivity.this.finish();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Records the failed load for later display logic; it is also set on network
                    // errors below.
                    mIsShowLoadFailed = true;
                    return;
                }
                if (countDownLatch != null) {
                    countDownLatch.countDown();
                }
                // The body arrives encrypted and must be decrypted before it can be parsed as
                // JSON.
                String bodyData = Cryption.decryption(arg0.optString("Body"));
                try {
                    JSONObject jsonObject = new JSONObject(bodyData);
                    mActivityID = jsonObject.optInt("activityId", -1);
                    mActivityType = jsonObject.optInt("activityType", -1);
                    // sysTime and endTime are date strings converted to timestamps, so both fields
                    // share one time base.
                    mActivitySysTime = MethodUtil.getInstance().date2TimeStamp(JSONObjectHelper.optString(jsonObject, "sysTime"));
                    mActivityEndTime = MethodUtil.getInstance().date2TimeStamp(JSONObjectHelper.optString(jsonObject, "endTime"));
                    mPayMoney = jsonObject.optBoolean("payMoney", false);
                    mPayActivationCode = jsonObject.optBoolean("payActivationCode", false);
                    mNormalPriceType = jsonObject.optInt("normalPriceType", -1);
                    mDiscountPriceType = jsonObject.optInt("discountPriceType", -1);
                    mActivationType = jsonObject.optInt("activationType", -1);
                    mNormalPrice = jsonObject.optInt("normalPrice", -1);
                    mDiscountPrice = jsonObject.optInt("discountPrice", -1);
                    mVipDiscountPrice = jsonObject.optInt("vipDiscountPrice", -1);

                    // Runs only after every purchase field above has been assigned, so it sees the
                    // fresh values.
                    dealNeedDownloadView();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                // A network failure still counts the latch down and marks the load as failed.
                MXRDebug.print("error");
                if (countDownLatch != null) {
                    countDownLatch.countDown();
                }
                mIsShowLoadFailed = true;
            }

        });
        // Queued asynchronously; the fields are only populated later, in the listener.
        VolleyManager.getInstance().addRequest(getBookRewardMessageRequest);
    }

    /**
     * 书评点赞接口
     */
    private void praiseBookComment(final int bookCommentID) {
        // When offline, no request is made; the like is queued as operation 12 for the clicked
        // comment, to be uploaded later.
        if (!MethodUtil.getInstance().checkNetwork(BookDetailActivity.this)) {
            uploadBookCommentToCache(12);
            return;
        }
        String interfaceName = URLS.PRAISE_BOOK_COMMENT;
        MxrRequest mxrRequest = new MxrRequest(Method.POST, interfaceName, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // An error body from the server is handled the same as being offline: the like is
                // queued instead of being lost.
                if (ResponseHelper.isErrorResponse(response)) {
                    uploadBookCommentToCache(12);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MXRDebug.print("error");
                uploadBookCommentToCache(12);
            }

        }) {
            // The body is built when Volley sends the request. It carries the comment ID and the
            // logged-in user ID, and is encrypted by encryptionBody.
            @Override
            public byte[] getBody() {

                // 16 is only the initial map capacity; the map holds two entries.
                HashMap<String, Object> para = new HashMap<>(16);
                para.put("bcId", bookCommentID);
                para.put("userId", MXRDBManager.getInstance(BookDetailActivity.this).getLoginUserID());
                //加密
                return encryptionBody(para);
            }
        };

        VolleyManager.getInstance().addRequest(mxrRequest);
    }

    /***
     * 取消点赞
     *
     * @param bookCommentID 评论ID
     */
    private void cancelPraiseBookComment(final int bookCommentID) {
        // The unlike mirrors praiseBookComment, but every failure path queues operation 13 instead
        // of 12.
        if (!MethodUtil.getInstance().checkNetwork(BookDetailActivity.this)) {
            uploadBookCommentToCache(13);
            return;
        }
        String interfaceName = URLS.CANCEL_PRAISE_BOOK_COMMENT;
        // On success nothing local changes; the caller is expected to have already updated the
        // display.
        MxrRequest mxrRequest = new MxrRequest(Method.POST, interfaceName, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (ResponseHelper.isErrorResponse(response)) {
                    uploadBookCommentToCache(13);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MXRDebug.print("error");
                uploadBookCommentToCache(13);
            }
        }) {
            @Override
            public byte[] getBody() {

                HashMap<String, Object> para = new HashMap<String, Object>(16);
                para.put("bcId", bookCommentID);
                para.put("userId", MXRDBManager.getInstance(BookDetailActivity.this).getLoginUserID());
                //加密
                return encryptionBody(para);
            }
        };
        VolleyManager.getInstance().addRequest(mxrRequest);
    }

    /**
     * 书评点赞缩放动画
     *
     * @param viewInstance
     */
    private void startBookCommentPraiseAnimation(final View viewInstance) {
        //点赞
        Animation scaleAnim = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Scales from 1.0 to 1.5 about the view's centre over 500 ms.
        scaleAnim.setDuration(500);
        // The overlay is shown only for the duration of the animation and hidden again when it
        // ends.
        viewInstance.setVisibility(View.VISIBLE);
        viewInstance.startAnimation(scaleAnim);
        scaleAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                viewInstance.setVisibility(View.GONE);
                // The list is re-rendered only after the animation finishes, so updated like state
                // appears once the effect is done.
                addComments();
            }
        });
    }

    /**
     * 删除评论接口
     */
    private void delComment(final int bookCommentID) {
        // Offline deletes update the count at once and queue operation 15.
        // uploadBookCommentToCache then also removes the comment from mList and re-renders.
        if (!MethodUtil.getInstance().checkNetwork(BookDetailActivity.this)) {
            // The count is clamped at zero, so a delete at 0 goes 0 → -1 → 0 and the empty hint
            // stays visible.
            mCount--;
            if (mCount < 0) {
                mCount = 0;
            }
            if (mCount == 0) {
                mTvNoComment.setVisibility(View.VISIBLE);
            } else {
                mTvNoComment.setVisibility(View.GONE);
            }
            setCommentNum();
            // The "look more" link appears only while ten or more comments are counted.
            if (mCount >= 10) {
                mTvLookMore.setVisibility(View.VISIBLE);
            } else {
                mTvLookMore.setVisibility(View.GONE);
            }
            uploadBookCommentToCache(15);
            return;
        }
        String interfaceName = URLS.COMMENT_COMMENT_DELETE;
        MxrRequest mxrRequest = new MxrRequest(Method.POST, interfaceName, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // The count is decremented before the response is checked, so it drops even when
                // the server reports an error.
                mCount--;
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
                // On an error body the delete is queued as 15. That call already removes the
                // comment from mList, so returning here avoids removing a second entry.
                if (ResponseHelper.isErrorResponse(response)) {
                    uploadBookCommentToCache(15);
                    return;
                }

                // On success, the clicked comment is removed from the list and the visible items
                // are rebuilt.
                if (mList != null && !mList.isEmpty()) {
                    int index = getClickCommentIndex();
                    mList.remove(index);
                    addComments();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                // A network error is treated like offline: the count is adjusted and the delete is
                // queued, which also removes the comment from the list.
                mCount--;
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

                HashMap<String, Object> para = new HashMap<>(16);
                para.put("bcId", bookCommentID);
                para.put("userId", MXRDBManager.getInstance(BookDetailActivity.this).getLoginUserID());
                //加密
                return encryptionBody(para);
            }
        };
        VolleyManager.getInstance().addRequest(mxrRequest);
    }

    private void uploadBookCommentToCache(int actionType) {
        // Takes the clicked comment, or position 0 when none matches, and stamps it in place with
        // the user, operation type and book GUID before queuing it.
        BookComment mCurrentBookComment = mList.get(getClickCommentIndex());
        User mUser = MXRDBManager.getInstance(BookDetailActivity.this).getUserIfExist();
        mCurrentBookComment.setLoginUserId(mUser.getUserID());
        mCurrentBookComment.setLoginUserName(mUser.getName());
        mCurrentBookComment.setOperateType(actionType);
        mCurrentBookComment.setBookGUID(mBookGUID);
        // Merges the stamped record into the pending queue file using the rules in
        // findDataFromFile.
        findDataFromFile(mCurrentBookComment);
        // Only deletes (15) change the visible list. Likes and unlikes leave mList as it is.
        if (actionType == 15) {
            if (mList != null && !mList.isEmpty()) {
                int index = getClickCommentIndex();
                mList.remove(index);
                addComments();
            }
        }
    }


    @Subscribe
    public void dealBookCommentContent(BookComment bookComment) {
        // Events are tagged with their origin; only comments posted from this screen are handled
        // here.
        if ("BookDetailActivity".equals(bookComment.getFromWhere())) {
            // Clears the dialog's text and drops the reference so a later comment opens a fresh
            // dialog.
            if (messageComment != null && messageComment.isVisible()) {
                messageComment.mEditTextCommentText.setText("");
                messageComment.dismiss();
                messageComment = null;
            }
            // The new comment is appended at the end, which matters for display because only the
            // first two entries are rendered.
            mList.add(bookComment);
            if (bookComment.getStarNum() > 0) {
                mHasGrade = true;
                mUserClickedStarsNum = bookComment.getStarNum();
            }
            addComments();
            // The count is raised by one. The hints are recomputed after it, so the tenth comment
            // reveals the "look more" link.
            mCount++;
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
            /**
             * 添加书评缓存
             */
            if (bookComment.isCache()) {
                // Comments flagged as cached were not accepted by the server yet; they are queued
                // as operation 14 so they can be uploaded and later bound by dealBookCommentBind.
                User mUser = MXRDBManager.getInstance(BookDetailActivity.this).getUserIfExist();
                bookComment.setLoginUserId(mUser.getUserID());
                bookComment.setLoginUserName(mUser.getName());
                bookComment.setOperateType(14);
                bookComment.setBookGUID(mBookGUID);
                findDataFromFile(bookComment);
            }
        }
    }

    @Subscribe
    public void refreshCommentList(BusBookComment busBookComment) {
        // The list is cleared even for a null event. The count and hints change only when an event
        // is present, but the container is always re-rendered.
        mList.clear();
        if (busBookComment != null) {
            mList.addAll(busBookComment.getBookCommentList());
            // The count is reset to the size of the delivered list rather than incremented.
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

    private void findDataFromFile(BookComment bookComment) {
        //先清空，再从缓存读取后进行相应的操作
        boolean hasSameData = false;
        // The queue file is the source of truth: the in-memory list is refilled from it, merged
        // with the new record, and then the whole file is rewritten.
        mUnUploadBookCommentList.clear();
        String dataFromCache = DreamGroupCacheDataUtilOperate.getDataFromCache(MXRConstant.UNUPLOAD_BOOK_COMMENT_DATA_FILE);
        try {
            // If the stored text fails to parse as JSON, the JSONException is caught, the queue
            // starts empty, and the write below stores only the new record.
            JSONObject jsonObject = new JSONObject(dataFromCache);
            JSONArray optJSONArray = jsonObject.optJSONArray("list");
            if (optJSONArray != null && optJSONArray.length() > 0) {
                for (int i = 0; i < optJSONArray.length(); i++) {
                    JSONObject optJSONObject = optJSONArray.optJSONObject(i);
                    BookComment otherBookComment = JSONBuild.getInstance().getBookCommentFromJsonObject(optJSONObject);
                    mUnUploadBookCommentList.add(otherBookComment);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // For likes and unlikes, the new record is added only when no queued 12 or 13 exists for
        // the same comment ID. Otherwise the existing records are dropped and nothing is added.
        if (bookComment.getOperateType() == 12
                || bookComment.getOperateType() == 13) {
            /**
             * 点赞或取消点赞：移除同一评论的已有记录，没有则添加
             */
            Iterator<BookComment> it = mUnUploadBookCommentList.iterator();
            while (it.hasNext()) {
                BookComment message = it.next();
                // Every like or unlike record for the same comment ID is removed.
                // For example, a queued like followed by an unlike leaves nothing to upload.
                if (bookComment.getCommentID() == message.getCommentID()
                        && (message.getOperateType() == 12 || message.getOperateType() == 13)) {
                    it.remove();
                    hasSameData = true;
                }
            }
            if (!hasSameData) {
                mUnUploadBookCommentList.add(bookComment);
            }
        } else if (bookComment.getOperateType() == 15) {
            /**
             * 删除：缓存中有对应的未上传评论就移除，没有就添加此删除记录
             */
            Iterator<BookComment> it = mUnUploadBookCommentList.iterator();
            // For deletes, a queued add (14) with the same client UUID is removed. A comment
            // created and deleted while offline thus leaves nothing to upload.
            while (it.hasNext()) {
                BookComment message = it.next();
                //删除缓存对应的评论
                if (message.getClientUuid() != null && message.getClientUuid().equals(bookComment.getClientUuid()) && message.getOperateType() == 14) {
                    it.remove();
                    hasSameData = true;
                }
            }
            // If no pending add matched, the comment is already on the server, so the delete
            // itself is queued.
            if (!hasSameData) {
                mUnUploadBookCommentList.add(bookComment);
            }
        } else {
            // Adds (14) and any other operation type are appended without de-duplication.
            mUnUploadBookCommentList.add(bookComment);
        }
        /**
         *
         * 1、添加的时候，直接添加到数据集合中
         * 2、删除的时候，若是集合中存在则删除此评论，不应该保留，若不存在则添加此删除来抹去添加的数据痕迹。
         * 3、点赞或取消点赞的时候，若集合中已有对该评论的记录则直接移除，否则添加此操作。
         */
        writerDataToFile();
    }

    private void writerDataToFile() {
        // Each record's toString() is parsed as JSON, so the stored format is whatever that method
        // emits, wrapped under a top-level "list" key that the readers expect.
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            for (int i = 0; i < mUnUploadBookCommentList.size(); i++) {
                JSONObject item = new JSONObject(mUnUploadBookCommentList.get(i).toString());
                jsonArray.put(item);
            }
            jsonObject.put("list", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Overwrites the whole file with the merged queue.
        DreamGroupCacheDataUtilOperate.writerDataToCache(MXRConstant.UNUPLOAD_BOOK_COMMENT_DATA_FILE, jsonObject.toString());
    }

    /**
     * Any login event refetches the page through requestServer, so the comments shown reflect the
     * new user.
     */
    @Subscribe
    public void refreshUserLogin(BusLogin busLogin) {
        //请求接口，刷新页面数据
        requestServer();
    }

    /**
     * Delivers the server IDs given to comments uploaded from the queue, keyed by the client UUID
     * each comment was created with.
     */
    @Subscribe
    public void dealBookCommentBind(BusBookCommentBind busBookCommentBind) {
        ArrayList<BookCommentBind> bookCommentBindList = busBookCommentBind.getBookCommentBindList();
        //检查待上传评论是否上传成功，若成功则更新本地状态关联关系
        Iterator<BookComment> it = mList.iterator();
        while (it.hasNext()) {
            BookComment bookComment = it.next();
            if (bookComment.isCache()) {
                for (BookCommentBind bookCommentBind : bookCommentBindList) {
                    //上传成功状态
                    if (bookCommentBind.getBCClientId().equals(bookComment.getClientUuid())) {
                        //更改CommentId和服务器关联
                        bookComment.setCommentID(bookCommentBind.getBCId());
                        bookComment.setCache(false);
                        // Each comment takes the first matching bind and stops searching.
                        break;
                    }
                }
            }
        }
    }

    @Subscribe
    public void dealUserCommentContent(UserCommentContent userCommentContent) {
        // Only replies posted from this screen are applied here.
        if ("BookDetailActivity".equals(userCommentContent.getFromWhere())) {
            if (messageComment != null && messageComment.isVisible()) {
                messageComment.mEditTextCommentText.setText("");
                messageComment.dismiss();
                messageComment = null;
            }
            // The loop does not break, so every comment in mList with the matching ID receives the
            // reply.
            for (BookComment bookComment : mList) {
                if (bookComment.getCommentID() == userCommentContent.getCommentID()) {
                    ArrayList<UserCommentContent> commentReplyList = bookComment.getCommentReplyList();
                    if (commentReplyList != null) {
                        // Replies are inserted at the front, keeping the newest reply first.
                        commentReplyList.add(0, userCommentContent);
                    } else {
                        commentReplyList = new ArrayList<>();
                        commentReplyList.add(userCommentContent);
                    }
                    //设置评论数量
                    bookComment.setCommentCount(bookComment.getCommentCount() + 1);
                    bookComment.setCommentReplyList(commentReplyList);
                }
            }
            // Re-renders so the two visible items show the updated replies and counts.
            addComments();
            /**
             * 添加书评回复缓存
             */
            if (userCommentContent.isCache()) {
                // Cached replies are queued as operation 16 in the separate reply queue file.
                uploadUserCommentToCache(16, userCommentContent);
            }
        }
    }

    /**
     * Stamps the reply in place with the logged-in user ID and the operation type before queuing
     * it.
     */
    private void uploadUserCommentToCache(int actionType, UserCommentContent userCommentContent) {
        User mUser = MXRDBManager.getInstance(BookDetailActivity.this).getUserIfExist();
        userCommentContent.setLoginUserId(mUser.getUserID());
        userCommentContent.setOperateType(actionType);
        findUserCommentDataFromFile(userCommentContent);
    }

    /**
     * Set true when the purchase-mode request fails or returns an error.
     */
    private boolean mIsShowLoadFailed;

    /**
     * @param userCommentContent 用户回复评论对象
     */
    private void findUserCommentDataFromFile(UserCommentContent userCommentContent) {
        // Unlike the book-comment queue, replies are never merged: every call appends one record
        // after reloading the file.
        mUnUploadUserCommentList.clear();
        String dataFromCache = DreamGroupCacheDataUtilOperate.getDataFromCache(MXRConstant.UNUPLOAD_USER_COMMENT_DATA_FILE);
        try {
            JSONObject jsonObject = new JSONObject(dataFromCache);
            JSONArray optJSONArray = jsonObject.optJSONArray("list");
            if (optJSONArray != null && optJSONArray.length() > 0) {
                for (int i = 0; i < optJSONArray.length(); i++) {
                    JSONObject optJSONObject = optJSONArray.optJSONObject(i);
                    UserCommentContent otherUserCommentContent = JSONBuild.getInstance().getUserCommentContentFromJsonObject(optJSONObject);
                    mUnUploadUserCommentList.add(otherUserCommentContent);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mUnUploadUserCommentList.add(userCommentContent);
        writerUserCommentDataToFile();
    }

    /**
     * Writes the same "list" layout as writerDataToFile, but to the reply queue file, replacing
     * its previous contents.
     */
    private void writerUserCommentDataToFile() {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            for (int i = 0; i < mUnUploadUserCommentList.size(); i++) {
                JSONObject item = new JSONObject(mUnUploadUserCommentList.get(i).toString());
                jsonArray.put(item);
            }
            jsonObject.put("list", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DreamGroupCacheDataUtilOperate.writerDataToCache(MXRConstant.UNUPLOAD_USER_COMMENT_DATA_FILE, jsonObject.toString());
    }

    /**
     * The result must be set before super.finish() so the caller receives it. Returns RESULT_OK
     * with the BookGUID extra when isGrade is set, and result code 1000 with no data otherwise.
     */
    @Override
    public void finish() {
        if (isGrade) {
            Intent intent = new Intent();
            intent.putExtra("BookGUID", mBookGUID);
            setResult(Activity.RESULT_OK, intent);
        } else {
            setResult(1000);
        }
        super.finish();
    }
}
