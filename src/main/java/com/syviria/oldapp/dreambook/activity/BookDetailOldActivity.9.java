/*
 * Runs a book detail page: it fetches the book's details, its first page of comments, the
 * publisher's profile and the user's VIP status over Volley GET requests, and decrypts each
 * response's Body before parsing it as JSON. The detail response fills the shared mStoreBook field
 * by field, builds mBook from it, toggles the VIP banner and then asks for the purchase mode with
 * the same CountDownLatch. The comment response rebuilds mList, keeping hidden-status items only
 * for their author, and hands off to addComments. onActivityResult and the payment event change
 * mList, the clicked comment or the cached user info after other screens return. The comment URL
 * uses whatever mBookGUID holds when it is called, and the detail response overwrites that field.
 */
package com.syviria.oldapp.dreambook.activity;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.common.manages.UserCacheManage;
import com.syviria.dreammoments.util.JSONObjectHelper;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.adapter.BookLabelAdapter;
import com.syviria.oldapp.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.model.BookComment;
import com.syviria.oldapp.dreambook.model.IDownloadListener;
import com.syviria.oldapp.dreambook.model.PayCallbackEvent;
import com.syviria.oldapp.dreambook.model.StoreBook;
import com.syviria.oldapp.dreambook.model.UserCommentContent;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.BookDetailUtils;
import com.syviria.oldapp.dreambook.util.ConversionUtils;
import com.syviria.oldapp.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.util.MXRBookUpdateManager;
import com.syviria.oldapp.dreambook.util.MXRCaiDanManager;
import com.syviria.oldapp.dreambook.util.MXRDebug;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;
import com.syviria.oldapp.dreambook.view.snippet.BookDetailCommentSnippet;
import com.syviria.oldapp.dreambook.view.widget.PublishInfoPopupWindow;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书籍详情页
 */
public class BookDetailOldActivity extends AppCompatActivity implements View.OnClickListener, IDownloadListener,
        MXRBookUpdateManager.IBookUpdateListener, MXRCaiDanManager.IColorEggListener,
        BookLabelAdapter.LabelItemClickListener, BookDetailUtils.BookDetail,
        BookDetailCommentSnippet.BookCommentOperateListener {

    /**
     * GUID placed in the detail and comment URLs; the detail response replaces it with the
     * server's bookGUID.
     */
    private String mBookGUID;
    /**
     * Must already exist when the detail response arrives, because the response calls setters on
     * it without creating it.
     */
    private StoreBook mStoreBook;
    /**
     * Rebuilt from mStoreBook by ConversionUtils only after every detail field has been set.
     */
    private Book mBook;

    /** 是否已经评分 */
    private boolean mHasGrade = false;
    /** true:刚评过分 flase:之前评过分 */
    private boolean isGrade = false;

    /** 用户评分 */
    private int mUserClickedStarsNum;

    /**
     * Comment whose reply list onActivityResult edits for callback types 2 and 3; while it is null
     * those edits are skipped.
     */
    private BookComment mClickBookComment;

    /**
     * Set to true on an error response or network failure in getBookDetail, and never set back to
     * false here.
     */
    private boolean mIsShowLoadFailed;

    /** 评论列表 */
    private List<BookComment> mList;

    /**
     * Shown when the server total is 10 or more, which matches the 10 rows the comment request
     * asks for.
     */
    private TextView mTvLookMore;
    /**
     * Empty-state view, shown whenever mCount is 0 after a comment load or a failed load.
     */
    private LinearLayout mTvNoComment;

    /** 评论条数 */
    private int mCount;

    /**
     * Anchor for the publisher popup; its screen position and size decide where the popup appears.
     */
    private TextView mTvPublisher;

    /**
     * Shown only when the book detail reports vipFlag 1, and hidden for any other value.
     */
    private RelativeLayout bdVip;
    /**
     * Its text is chosen in refreshUserInfo from the user's VIP state.
     */
    private TextView bdVipContent;
    /**
     * Made visible on every outcome of the comment request: success, error response or network
     * error.
     */
    private LinearLayout llSelectFragment;

    /**
     * Comes from bookCommentCount in the detail response. It is kept apart from mCount, which
     * holds the total from the comment list request.
     */
    private int commentCount=0;


    /**
     * Builds one line of publisher text from publisher, sex, teaching age and subject, each after
     * its label string, then shows it in a popup. On an error response or a network failure only a
     * debug print happens. On bad JSON no popup is shown.
     */
    private void getPublisherDetail(String bookGuid) {
        MxrRequest request = new MxrRequest(
                Request.Method.GET,
                URLS.PUBLISHER_INFO_URL + "?bookGuid=" + bookGuid,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The overload that takes the activity is used here, so the error is
                        // handled with this screen as context before returning.
                        if (ResponseHelper.isErrorResponse(response, BookDetailOldActivity.this)) {
                            return;
                        }
                        // The Body field is decrypted first and only the result is parsed, so a
                        // plain JSON body would fail here.
                        String decryption = Cryption.decryption(response.optString("Body"));
                        try {
                            JSONObject jsonObject = new JSONObject(decryption);
                            String publisher = JSONObjectHelper.optString(jsonObject,"publisher");
                            // publisherSex 1 gives the "man" string; any other value, including a
                            // missing key (optInt gives 0), gives the "woman" string.
                            String sex = jsonObject.optInt("publisherSex")==1?BookDetailOldActivity.this.getResources().getString(R.string.man):BookDetailOldActivity.this.getResources().getString(R.string.woman);
                            // The teaching age is appended as a bare integer with no unit added,
                            // so 0 is shown when the key is missing.
                            int time = jsonObject.optInt("publisherTeachingAge");
                            String subject = JSONObjectHelper.optString(jsonObject,"subject");
                            StringBuilder builder = new StringBuilder();
                            builder.append(BookDetailOldActivity.this.getResources().getString(R.string.publish));
                            builder.append(publisher);
                            builder.append(BookDetailOldActivity.this.getResources().getString(R.string.sex));
                            builder.append(sex);
                            builder.append(BookDetailOldActivity.this.getResources().getString(R.string.working_time));
                            builder.append(time);
                            builder.append(BookDetailOldActivity.this.getResources().getString(R.string.subject));
                            builder.append(subject);
                            showPublisherInfo(builder.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                MXRDebug.print("error");
            }

        });
        VolleyManager.getInstance().addRequest(request);
    }

    /**
     * Places the popup just below mTvPublisher, with its x shifted left from the view's right edge
     * by half of the login_register_182 dimension. For example, a view at x=100 that is 200 px
     * wide, with that dimension at 180 px, gives x = 100 + 200 - 90 = 210.
     */
    private void showPublisherInfo(String info){
        PublishInfoPopupWindow viewPopupWindow = new PublishInfoPopupWindow(this, info);
        int[] location = new int[2];
        mTvPublisher.getLocationOnScreen(location);
        viewPopupWindow.showAtLocation(mTvPublisher, Gravity.NO_GRAVITY,
                location[0] + mTvPublisher.getWidth() - getResources().getDimensionPixelSize(R.dimen.login_register_182) / 2,
                location[1] + mTvPublisher.getHeight());
    }


    public String getBookGUID() {
        return mBookGUID;
    }

    /**
     * 读取回调
     *
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code and request code together pick the update. Every branch reads data without a
        // null check, so a returning screen must always supply an Intent.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 12:
                    // A missing extra gives 0, which matches no case, so nothing changes.
                    int callBack = data.getIntExtra("callback_type", 0);
                    switch (callBack) {
                        case 3:
                            // 删除被点击评论下的指定回复
                            int replyID = data.getIntExtra("replyID", 0);
                            if (mClickBookComment != null) {
                                // Removing through the iterator avoids a
                                // ConcurrentModificationException, and every reply with a matching
                                // ID is removed, not only the first.
                                Iterator<UserCommentContent> itr = mClickBookComment.getCommentReplyList().iterator();
                                while (itr.hasNext()) {
                                    UserCommentContent o = itr.next();
                                    if (replyID == o.getReplayID()) {
                                        itr.remove();
                                    }
                                }
                                addComments();
                            }

                            break;
                        case 2:
                            // 将新回复插入被点击评论的回复列表首位
                            UserCommentContent userComment = data.getParcelableExtra("userComment");
                            if (userComment != null) {
                                if (mClickBookComment != null && mClickBookComment.getCommentReplyList() != null) {
                                    // Inserting at index 0 puts the new reply first; when the
                                    // clicked comment or its list is null the insert is skipped,
                                    // but addComments still runs.
                                    mClickBookComment.getCommentReplyList().add(0, userComment);
                                }
                            }
                            addComments();
                            break;
                        case 1:
                            // 移除被点击的评论
                            mList.remove(getClickCommentIndex());
                            // After a removal the count becomes the size of the loaded list, not
                            // the server total, so setCommentNum shows that smaller number.
                            mCount=mList.size();
                            setCommentNum();
                            addComments();
                            break;
                        case 6:
                            refreshUserInfo();
                            break;
                    }
                    break;
                case 13:
                    // Records the rating result from the grading screen; missing extras leave "not
                    // graded" and 0 stars.
                    mHasGrade = data.getBooleanExtra("isGrade", false);
                    mUserClickedStarsNum = data.getIntExtra("gradeStar", 0);
                    break;
                default:
                    break;
            }
        } else if (resultCode == 1) {
            switch (requestCode) {
                case 12:
                    BookComment bookComment = data.getParcelableExtra("bookComment");
                    mList.get(getClickCommentIndex()).setZanCount(bookComment.getZanCount());
                    mList.get(getClickCommentIndex()).setZan(bookComment.isZan());
                    addComments();
                    break;
                default:
                    break;
            }
        }else if (1 == requestCode && resultCode == RESULT_OK) {
            refreshUserInfo();
        }
        // The superclass is called after local handling, so fragments still receive the result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 支付成功后刷新用户信息
     */
    @Subscribe
    public void refreshInfo(PayCallbackEvent event){
        // Payment events that did not succeed are ignored; only a successful payment triggers a
        // user refresh.
        if (event.isPaySucceed()){
            refreshUserInfo();
        }
    }

    /**
     * 刷新本地用户信息
     */
    public void refreshUserInfo() {
        // Fetches the user profile, caches its VIP and present fields in UserCacheManage and sets
        // the VIP banner text. Unlike the other requests, the error check here is called without
        // the activity.
        String url = URLS.GET_USER_INFO_NEW;
        MxrRequest request = new MxrRequest(
                Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (ResponseHelper.isErrorResponse(response)) {
                            return;
                        }
                        String decryption = Cryption.decryption(response.optString("Body"));
                        Log.d("GET_USER_INFO_NEW", decryption);
                        try {
                            JSONObject jsonObject = new JSONObject(decryption);
                            int vipFlag = jsonObject.optInt("vipFlag");
                            int hasPresent = jsonObject.optInt("hasPresent");
                            // Start date, end date and remaining days are cached only for VIP
                            // users; for others the values cached earlier stay in place.
                            if (vipFlag == 1) {
                                String mVipStartDate = jsonObject.optString("startDate");
                                String mVipEndDate = jsonObject.optString("endDate");
                                UserCacheManage.get().setVipStartDate(mVipStartDate);
                                UserCacheManage.get().setVipEndDate(mVipEndDate);
                                int vipEndDays = jsonObject.optInt("vipEndDays");
                                UserCacheManage.get().setVipOverDays(vipEndDays);
                            }
                            // The flag and the whole decrypted profile string are cached on every
                            // successful response, whatever the flag's value.
                            UserCacheManage.get().setVipFlag(vipFlag);
                            UserCacheManage.get().setUserStr(decryption);

                            // Present days are cached only when hasPresent is 1, but the
                            // hasPresent flag itself is always stored.
                            if (hasPresent == 1) {
                                int presentDays = jsonObject.optInt("presentDays");
                                UserCacheManage.get().setPresentDays(presentDays);
                            }
                            UserCacheManage.get().setHasPresent(hasPresent);

                            // A missing vipFlag reads as 0 and gets the non-VIP text. A former
                            // recharger (isRechargeVip 1) sees the expired text, others see the
                            // server's first-discount text, and any nonzero flag sees the renew
                            // text.
                            if (vipFlag == 0) {
                                int isRechargeVip = jsonObject.optInt("isRechargeVip");
                                if (isRechargeVip == 1) {
                                    bdVipContent.setText(getString(R.string.vip_book_detail_over_time));
                                } else {
                                    // The open-up string is used only when firstVipDiscountText is
                                    // absent from the response.
                                    bdVipContent.setText(jsonObject.optString("firstVipDiscountText", getString(R.string.vip_book_detail_open_up)));
                                }
                            } else {
                                bdVipContent.setText(getString(R.string.vip_book_detail_renew));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MXRDebug.print(error.getMessage());
                    }

                });
        VolleyManager.getInstance().addRequest(request);
    }

    /**
     * Counts days from date1 to date2. It takes the whole days in the millisecond gap, rounded
     * toward zero, then steps date2 back by that many days plus one and adds one if the day of
     * month then equals date1's. Example: 10th 22:00 to 11th 08:00 is 10 h, giving 0; stepping
     * back one day lands on the 10th, so the result is 1.
     */
    public int getTimeDistance(Date date1, Date date2) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(date1);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(date2);
        // 1000 * 60 * 60 * 24 is 86,400,000 ms, which fits in an int, so the constant does not
        // overflow.
        int distance = (int) ((calendar2.getTime().getTime() - calendar1.getTime().getTime()) / (1000 * 60 *60 * 24));
        calendar2.add(Calendar.DAY_OF_MONTH, -distance);
        calendar2.add(Calendar.DAY_OF_MONTH, -1);// 优先将后一天退回
        if (calendar1.get(Calendar.DAY_OF_MONTH) == calendar2.get(Calendar.DAY_OF_MONTH)) {
            distance += 1;
        }
        distance += 0;
        return distance;
    }

    /**
     * Sets isGrade, the "just graded" flag, not mHasGrade.
     */
    public void isGrade(boolean isGrade) {
        this.isGrade = isGrade;
    }

    /**
     * The GUID is appended straight to the detail URL. The latch may be null; otherwise each of
     * the three outcomes counts it down once here before the callback returns.
     */
    private void getBookDetail(final CountDownLatch countDownLatch) {
        MxrRequest request = new MxrRequest(Request.Method.GET,
                URLS.GET_BOOK_DETAIL + mBookGUID, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (ResponseHelper.isErrorResponse(response, BookDetailOldActivity.this)) {
                            // On an error response the latch is released and the failure flag is
                            // set, and no fields are filled.
                            if (countDownLatch != null) {
                                countDownLatch.countDown();
                            }

                            mIsShowLoadFailed = true;
                            return;
                        }
                        // On success the latch is released before the Body is parsed, so
                        // mStoreBook is filled after any waiter has been released.
                        if (countDownLatch != null) {
                            countDownLatch.countDown();
                        }
                        String jsonObjectEncodeStr = response.optString("Body");
                        // An empty Body is treated as a missing book: a toast is shown and the
                        // screen closes.
                        if (TextUtils.isEmpty(jsonObjectEncodeStr)) {
                            Toast.makeText(BookDetailOldActivity.this, getString(R.string.book_missing), Toast.LENGTH_SHORT).show();
                            finish();
                            return ;
                        }
                        String decryption = Cryption
                                .decryption(jsonObjectEncodeStr);
                        try {
                            JSONObject jsonObject = new JSONObject(decryption);
                            commentCount=jsonObject.optInt("bookCommentCount");
                            mBookGUID = JSONObjectHelper.optString(jsonObject,"bookGUID");
                            mStoreBook.setGUID(mBookGUID);
                            List<String> modelList = new ArrayList<>();
                            // optString gives the array's text form, so a missing or empty value
                            // skips the list. A non-array value here makes getJSONArray throw, and
                            // the catch below drops the rest of the parsing.
                            if(jsonObject.optString("supportModelListNew") != null && jsonObject.optString("supportModelListNew").length() > 0) {
                                JSONArray mJsonSupportModelArray = jsonObject.getJSONArray("supportModelListNew");
                                for (int i = 0; i < mJsonSupportModelArray.length(); i++) {
                                    String modelId = mJsonSupportModelArray.getString(i);
                                    // Null entries are skipped, so the list holds only the entries
                                    // that were read.
                                    if (modelId != null)
                                        modelList.add(modelId);
                                }
                            }
                            mStoreBook.setSupportModelList(modelList);
                            mStoreBook.setBookName(JSONObjectHelper.optString(jsonObject,"bookName"));
                            mStoreBook.setBookDesc(JSONObjectHelper.optString(jsonObject,"bookDESC"));
                            mStoreBook.setBookSize(jsonObject.optLong("bookSize"));
                            mStoreBook.setBookType(JSONObjectHelper.optString(jsonObject,"bookType"));
                            mStoreBook.setFileListURL(JSONObjectHelper.optString(jsonObject,"bookFileList"));
                            mStoreBook.setUnlockType(jsonObject.optInt("bookUnlockType", 0));
                            mStoreBook.setCreateDate(JSONObjectHelper.optString(jsonObject,"bookCreateTime"));
                            mStoreBook.setCoverImagePath(JSONObjectHelper.optString(jsonObject,"bookCoverURL"));
                            // The icon path joins the encoded cover URL with the date string of
                            // the creation time, so a new cover or date gives a different path.
                            mStoreBook.setBookIconRealPath(MethodUtil.getInstance().encode(mStoreBook.getCoverImagePath())
                                    + ARUtil.getInstance().getDateString(mStoreBook.getCreateDate()));
                            mStoreBook.setBookPrice(jsonObject.optDouble("bookPrice"));
                            mStoreBook.setLockedPage(JSONObjectHelper.optString(jsonObject,"bookLockedPage"));
                            mStoreBook.setBookCategory(jsonObject.optInt("bookCategory"));
                            mStoreBook.setPublisher(JSONObjectHelper.optString(jsonObject,"bookPublisherName"));
                            mStoreBook.setIsNeedShowPublisherInfo(jsonObject.optInt("isNeedShowPublisherInfo"));
                            mStoreBook.setDownloadTimes(jsonObject.optInt("bookDownloadTimes"));
                            mStoreBook.setStars(jsonObject.optInt("bookStar"));
                            mStoreBook.setBookReadTimes(jsonObject
                                    .optInt("bookReadTimes"));
                            mStoreBook.setBookMailUrl(JSONObjectHelper.optString(jsonObject,"bookMailURL"));
                            mStoreBook.setPraiseTimes(jsonObject.optInt("bookStarClickNum", 0));
                            mStoreBook.setPressID(JSONObjectHelper.optString(jsonObject,"bookPublisherID"));
                            mStoreBook.setBookId(JSONObjectHelper.optString(jsonObject,"bookId"));
                            mStoreBook.setSerialNum(JSONObjectHelper.optString(jsonObject,"bookSeries"));
                            mStoreBook.setQaId(jsonObject.optInt("qaId"));
                            mStoreBook.setCourseId(jsonObject.optInt("courseId"));
                            mStoreBook.setVipFlag(jsonObject.optInt("vipFlag"));
                            // Only the value 1 turns the scan-free flag on; 0, a missing key or
                            // any other number leaves it off.
                            if(jsonObject.optInt("isFreeByScan", 0)==1)
                                mStoreBook.setFreeByScan(true);
                            else
                                mStoreBook.setFreeByScan(false);
                            // Same rule as above: only 1 marks ISLI support.
                            if(jsonObject.optInt("isSupportIsli", 0)==1)
                                mStoreBook.setSupportIsli(true);
                            else
                                mStoreBook.setSupportIsli(false);


                            // vipFlag is read again and stored through setIsVipBook as well as
                            // through setVipFlag above, and it also drives the banner.
                            int vipFlag = jsonObject.optInt("vipFlag");
                            mStoreBook.setIsVipBook(vipFlag);

                            mBook = ConversionUtils.storeBookToBook(mStoreBook);

                            if(vipFlag==1){
                                bdVip.setVisibility(View.VISIBLE);
                            }else{
                                bdVip.setVisibility(View.GONE);
                            }

                            // The order is: unlock handling, then tags from the support model
                            // list, then the purchase-mode request, which gets the same latch.
                            unlockExternalBook();

                            setTag(mStoreBook.getSupportModelList());


                            // 获取书籍下载模式
                            getBookPurchaseMode(countDownLatch);
                        } catch (JSONException e) {
                            // A JSON failure leaves mStoreBook partly filled and does not set
                            // mIsShowLoadFailed.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MXRDebug.print("error");
                        if (countDownLatch != null) {
                            countDownLatch.countDown();
                        }

                        mIsShowLoadFailed = true;
                    }

                });
        VolleyManager.getInstance().addRequest(request);
    }


    public int getCommentCount() {
        return commentCount;
    }

    /**
     * 获取本书评论列表
     */
    private void getBookCommentList() {
        // Requests page 1 with 10 rows of the book's comments, then fills mList with the comments
        // and replies the current user may see.
        MxrRequest request = new MxrRequest(Request.Method.GET,
                URLS.BOOK_COMMENT_LIST + "/" + mBookGUID + "/list" + "?page=1&rows=10", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        llSelectFragment.setVisibility(View.VISIBLE);
                        // The old list is cleared before the error check, so an error response
                        // leaves an empty list for addComments.
                        if(mList != null && mList.size() > 0) {
                            mList.clear();
                        }
                        if (ResponseHelper.isErrorResponse(response, BookDetailOldActivity.this)) {
                            addComments();
                            // After an error response the empty state depends on the mCount kept
                            // from the previous load.
                            if (mCount == 0) {
                                mTvNoComment.setVisibility(View.VISIBLE);
                            } else {
                                mTvNoComment.setVisibility(View.GONE);
                            }
                            return;
                        }
                        String jsonObjectEncodeStr = response.optString("Body");
                        String decryption = Cryption.decryption(jsonObjectEncodeStr);
                        try {
                            JSONObject jsonObject = new JSONObject(decryption);
                            // mCount takes the server total, which counts comments that the status
                            // filter below may drop.
                            mCount = jsonObject.optInt("total");
                            setCommentNum();
                            JSONArray jsonArray = jsonObject.optJSONArray("list");
                            if (jsonArray != null && jsonArray.length() > 0) {
                                for (int i = 0, len = jsonArray.length(); i < len; i++) {
                                    BookComment bookComment = new BookComment();
                                    JSONObject object = jsonArray.optJSONObject(i);
                                    int creatorId = object.optInt("creatorId");
                                    bookComment.setUserID(creatorId);
                                    bookComment.setNickname(JSONObjectHelper.optString(object, "creatorName"));
                                    bookComment.setUserAvatar(JSONObjectHelper.optString(object, "creatorIcon"));
                                    bookComment.setStarNum(object.optInt("starNum"));
                                    bookComment.setContent(JSONObjectHelper.optString(object, "commentContent"));
                                    bookComment.setCommentID(object.optInt("commentId"));
                                    // The time must match the pattern "yyyy-MM-dd HH:mm:ss.SSS". A
                                    // mismatch throws ParseException, which stops the loop and
                                    // skips the visibility updates and addComments, leaving only
                                    // the comments added so far in mList.
                                    bookComment.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(JSONObjectHelper.optString(object, "createTime")).getTime());
                                    bookComment.setCommentCount(object.optInt("replyCount"));
                                    int commentStatus=object.optInt("commentStatus");
                                    bookComment.setStatus(commentStatus);
                                    bookComment.setZan(object.optBoolean("isPraisedComment"));//添加点赞数目和是否点赞操作
                                    bookComment.setZanCount(object.optInt("praisedNum"));
                                    bookComment.setVipFlag(object.optInt("vipFlag"));
                                    JSONArray jsonArray1 = object.optJSONArray("commentReplyList");
                                    // A reply list is attached only when the array has entries;
                                    // otherwise the comment keeps its default reply list.
                                    if (jsonArray1 != null && jsonArray1.length() > 0) {
                                        ArrayList<UserCommentContent> list = new ArrayList<>();
                                        for (int j = 0, len1 = jsonArray1.length(); j < len1; j++) {
                                            UserCommentContent userCommentContent = new UserCommentContent();
                                            JSONObject object1 = jsonArray1.optJSONObject(j);
                                            userCommentContent.setCommentID(object1.optInt("commentId"));
                                            int replierId=object1.optInt("replierId");
                                            userCommentContent.setReplayUserID(replierId);
                                            userCommentContent.setOldNickname(JSONObjectHelper.optString(object1, "oldReplierName"));
                                            userCommentContent.setNickname(JSONObjectHelper.optString(object1, "replierName"));
                                            userCommentContent.setContent(JSONObjectHelper.optString(object1, "replyContent"));
                                            userCommentContent.setReplayID(object1.optInt("replyId"));
                                            userCommentContent.setVipFlag(object1.optInt("vipFlag"));
                                            int replayStatus=object1.optInt("replyStatus");
                                            userCommentContent.setStatus(replayStatus);
                                            // 状态2、3的回复只对回复者本人可见
                                            if (replayStatus == 0) {
                                                list.add(userCommentContent);
                                            } else if (replayStatus == 2) {
                                                if (replierId == MXRDBManager.getInstance(BookDetailOldActivity.this).getLoginUserID()) {
                                                    list.add(userCommentContent);
                                                }
                                            } else if (replayStatus == 3) {
                                                if (replierId == MXRDBManager.getInstance(BookDetailOldActivity.this).getLoginUserID()) {
                                                    list.add(userCommentContent);
                                                }
                                            }
                                        }
                                        bookComment.setCommentReplyList(list);
                                    }
                                    // 状态2、3的评论只对评论者本人可见
                                    if (commentStatus==0) {
                                        mList.add(bookComment);
                                    }else if(commentStatus==2)
                                    {
                                        if(creatorId==MXRDBManager.getInstance(BookDetailOldActivity.this).getLoginUserID()) {
                                            mList.add(bookComment);
                                        }
                                    }else if(commentStatus==3) {
                                        if (creatorId == MXRDBManager.getInstance(BookDetailOldActivity.this).getLoginUserID()) {
                                            mList.add(bookComment);
                                        }
                                    }
                                }
                            }
                            // The 10 here matches rows=10 in the URL, so "look more" appears once
                            // the total can exceed one page.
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
                            addComments();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure shows the list region and calls addComments without
                        // clearing mList, so the previously loaded comments stay.
                        llSelectFragment.setVisibility(View.VISIBLE);
                        addComments();
                        if (mCount == 0) {
                            mTvNoComment.setVisibility(View.VISIBLE);
                        } else {
                            mTvNoComment.setVisibility(View.GONE);
                        }
                    }

                });
        VolleyManager.getInstance().addRequest(request);
    }

}
