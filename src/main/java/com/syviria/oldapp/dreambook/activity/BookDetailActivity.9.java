/*
 * Shows the detail page of one store book by loading its metadata, publisher profile and first
 * page of comments from the server through Volley, decrypting each response's "Body" field and
 * drawing the results into the views. getBookDetail fills mStoreBook, derives mBook from it,
 * rewrites mBookGUID and then hands its CountDownLatch on to getBookPurchaseMode.
 * getBookCommentList rebuilds mList and mCount, and addComments redraws them. Results returned
 * from the comment screen (request 12) and the grading screen (request 13) patch mList or the
 * grade fields in memory instead of reloading. A successful PayCallbackEvent, or callback type 6,
 * reloads the user's VIP state, which is written to the local database, to UserCacheManage and to
 * the VIP banner text.
 */
package com.syviria.oldapp.dreambook.activity;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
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
import com.syviria.oldapp.dreambook.model.User;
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

public class BookDetailActivity extends AppCompatActivity implements View.OnClickListener, IDownloadListener, MXRBookUpdateManager.IBookUpdateListener, MXRCaiDanManager.IColorEggListener, BookLabelAdapter.LabelItemClickListener, BookDetailUtils.BookDetail, BookDetailCommentSnippet.BookCommentOperateListener {

    /**
     * Built by ConversionUtils.storeBookToBook only after getBookDetail has finished filling
     * mStoreBook, so it stays unset until the first detail response has been parsed.
     */
    private Book mBook;
    /**
     * Receives every field parsed from the book detail response and is the source for mBook, the
     * label tags and the support-model list.
     */
    private StoreBook mStoreBook;
    /**
     * Used to build the detail and comment URLs, and replaced by the server's "bookGUID" once the
     * detail response arrives, so later requests use the value the server returned.
     */
    private String mBookGUID;
    /**
     * The comment whose reply list is edited in place when the comment screen returns callback
     * type 2 or 3; when it is null those results only redraw.
     */
    private BookComment mClickBookComment;
    /**
     * Comments currently drawn by addComments, holding only the entries that pass the status
     * filter in getBookCommentList, so its size can be smaller than mCount.
     */
    private List<BookComment> mList;
    private TextView mTvLookMore;
    private LinearLayout mTvNoComment;
    /**
     * Set to true when the detail request fails or returns an error, whether the failure came from
     * the server response or from the network.
     */
    private boolean mIsShowLoadFailed;
    private RelativeLayout bdVip;
    private TextView bdVipContent;
    /**
     * Star count chosen on the grading screen, copied from its "gradeStar" extra; it defaults to 0
     * when the extra is absent.
     */
    private int mUserClickedStarsNum;
    /**
     * Total taken from the detail response's "bookCommentCount"; it is kept apart from mCount,
     * which comes from the comment list's "total" and is changed locally when a comment is
     * deleted.
     */
    private int commentCount = 0;

    /**
     * Fetches the publisher profile for the given book and passes one display string built from
     * label resources and field values to showPublisherInfo; a network failure only logs a message
     * and leaves the view unchanged.
     */
    private void getPublisherDetail(String bookGuid) {
        MxrRequest mxrRequest = new MxrRequest(Request.Method.GET, URLS.PUBLISHER_INFO_URL + "?bookGuid=" + bookGuid, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (ResponseHelper.isErrorResponse(response, BookDetailActivity.this)) {
                    return;
                }
                // The payload arrives encrypted inside "Body" and has to be decrypted before it
                // can be parsed as JSON.
                String body = Cryption.decryption(response.optString("Body"));
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    String publishName = JSONObjectHelper.optString(jsonObject, "publisher");

                    String sex = "";
                    // Only the value 1 selects the male label; any other value, including 0 when
                    // the field is missing, selects the female label.
                    int i = jsonObject.optInt("publisherSex");
                    if (i == 1) {
                        sex = BookDetailActivity.this.getResources().getString(R.string.man);
                    } else {
                        sex = BookDetailActivity.this.getResources().getString(R.string.woman);
                    }
                    int teachingAge = jsonObject.optInt("publisherTeachingAge");


                    String subject = JSONObjectHelper.optString(jsonObject, "subject");

                    // Each label resource is followed directly by its value, e.g. label, name,
                    // label, sex, label, 5, label, subject; a missing teaching age shows as 0.
                    String info = BookDetailActivity.this.getResources().getString(R.string.publish) + publishName +
                            BookDetailActivity.this.getResources().getString(R.string.sex) + sex +
                            BookDetailActivity.this.getResources().getString(R.string.working_time) + teachingAge +
                            BookDetailActivity.this.getResources().getString(R.string.subject) + subject;
                    showPublisherInfo(info);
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
        VolleyManager.getInstance().addRequest(mxrRequest);
    }


    /**
     * Comment total shown by setCommentNum; it starts as the server's "total" and becomes
     * mList.size() after a comment is deleted.
     */
    private int mCount;

    public String getBookGUID() {
        return mBookGUID;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 12 is the comment screen and 13 the grading screen; both are handled only when
        // the result is RESULT_OK, apart from the like update that arrives with result code 1.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 12:
                    int resultCallBackType = data.getIntExtra("callback_type", 0);
                    switch (resultCallBackType) {
                        case 1:
                            // Type 1 means the clicked comment was deleted; the count is then
                            // taken from the local list size rather than the server total, so the
                            // number shown matches the entries drawn.
                            mList.remove(getClickCommentIndex());
                            mCount = mList.size();
                            setCommentNum();
                            addComments();
                            break;
                        case 2:
                            UserCommentContent userCommentContent = data.getParcelableExtra("userComment");
                            if (userCommentContent != null) {
                                if (mClickBookComment != null) {
                                    if (mClickBookComment.getCommentReplyList() != null) {
                                        // A new reply is inserted at index 0 so it appears first;
                                        // it is skipped when the reply list is null, but the
                                        // comments are still redrawn.
                                        mClickBookComment.getCommentReplyList().add(0, userCommentContent);
                                    }
                                }
                            }
                            addComments();
                            break;
                        case 3:
                            // Type 3 removes every reply whose reply ID equals the returned
                            // "replyID"; 0 is the default when the extra is missing.
                            int replayId = data.getIntExtra("replyID", 0);
                            if (mClickBookComment != null) {
                                // The explicit Iterator is needed because removing entries from
                                // the list inside a for-each loop would throw
                                // ConcurrentModificationException.
                                Iterator<UserCommentContent> iterator = mClickBookComment.getCommentReplyList().iterator();
                                while (iterator.hasNext()) {
                                    if (replayId == iterator.next().getReplayID()) {
                                        iterator.remove();
                                    }
                                }
                                addComments();
                            }
                            break;
                        case 6:
                            refreshUserInfo();
                            break;
                    }
                    break;
                case 13:
                    // The grading screen reports whether the user has graded the book and with how
                    // many stars; both values are only stored here and nothing is redrawn.
                    mHasGrade = data.getBooleanExtra("isGrade", false);
                    mUserClickedStarsNum = data.getIntExtra("gradeStar", 0);
                    break;
            }
        } else if (resultCode == 1) {
            if (requestCode == 12) {

                BookComment bookComment = data.getParcelableExtra("bookComment");
                mList.get(getClickCommentIndex()).setZanCount(bookComment.getZanCount());
                mList.get(getClickCommentIndex()).setZan(bookComment.isZan());
                addComments();
            }
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            refreshUserInfo();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Subscribe
    public void refreshInfo(PayCallbackEvent event) {
        boolean paySucceed = event.isPaySucceed();
        if (paySucceed) {
            refreshUserInfo();
        }
    }

    /**
     * Requests the current user's info and writes VIP flag, VIP dates, remaining VIP days and
     * present data into both the local database user and UserCacheManage, then picks the banner
     * text from the new VIP state.
     */
    public void refreshUserInfo() {
        String url = URLS.GET_USER_INFO_NEW;
        MxrRequest mxrRequest = new MxrRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (ResponseHelper.isErrorResponse(response)) {
                    return;
                }
//                网络获取的user info
                String body = Cryption.decryption(response.optString("Body"));

                // The database user is changed in place and saved back below, so the local record
                // follows the server's VIP state.
                User currUser = MXRDBManager.getInstance(BookDetailActivity.this).getUserIfExist();
//                本地database里的user
                Log.d("GET_USER_INFO_NEW", body);
                try {
                    JSONObject jo = new JSONObject(body);
                    int vipFlag = jo.optInt("vipFlag");
                    int has_present = jo.optInt("hasPresent");
                    // Dates and remaining days are written only for VIP users, so a user whose VIP
                    // has lapsed keeps the old dates while the flag changes to 0.
                    if (vipFlag == 1) {
                        String startDate = jo.optString("startDate");
                        String endDate = jo.optString("endDate");
                        UserCacheManage.get().setVipStartDate(startDate);
                        UserCacheManage.get().setVipEndDate(endDate);
                        currUser.setVipStartDate(startDate);
                        currUser.setVipEndDate(endDate);
                        int vipOverDays = jo.optInt("vipEndDays");
                        UserCacheManage.get().setVipOverDays(vipOverDays);
                        currUser.setVipOverDays(vipOverDays);
                    }
                    // The flag is saved whatever its value, which makes this the step that marks a
                    // lapsed VIP user as non-VIP in the database and the cache.
                    currUser.setVipFlag(vipFlag);
                    MXRDBManager.getInstance(BookDetailActivity.this).updateUser(currUser);
                    UserCacheManage.get().setVipFlag(vipFlag);
                    UserCacheManage.get().setUserStr(body);
                    // Present days are stored only when "hasPresent" is 1, but the has-present
                    // flag itself is always overwritten.
                    if (has_present == 1) {
                        int presentDays = jo.optInt("presentDays");
                        UserCacheManage.get().setPresentDays(presentDays);
                    }
                    UserCacheManage.get().setHasPresent(has_present);
                    // Non-VIP users who recharged VIP before get the expired text; other non-VIP
                    // users get the server's "firstVipDiscountText", falling back to the open-up
                    // string; VIP users get the renew text.
                    if (vipFlag == 0) {
                        if (jo.optInt("isRechargeVip") == 1) {
                            bdVipContent.setText(getString(R.string.vip_book_detail_over_time));
                        } else {
                            bdVipContent.setText(jo.optString("firstVipDiscountText", getString(R.string.vip_book_detail_open_up)));
                        }
                    } else {
                        bdVipContent.setText(getString(R.string.vip_book_detail_renew));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MXRDebug.print(error.getMessage());
            }
        });
        VolleyManager.getInstance().addRequest(mxrRequest);
    }

    /**
     * Counts calendar days between two dates, inclusive of the start day, by truncating the
     * millisecond difference to whole days and then checking whether stepping back from the end
     * lands on the start's day of month.
     */
    public int getTimeDistance(Date start, Date end) {
        Calendar startCal = Calendar.getInstance();
        startCal.setTime(start);

        Calendar endCal = Calendar.getInstance();
        endCal.setTime(end);

        long startTime = startCal.getTime().getTime();
        long endTime = endCal.getTime().getTime();

        long diffTime = endTime - startTime;
        // Integer division drops any partial day, e.g. 1 Jan 10:00 to 3 Jan 09:00 is 47 hours,
        // which gives 1.
        int diffDays = (int) (diffTime / (1000 * 60 * 60 * 24));

        // Moving end back diffDays and then one more day lands on the start's day of month when a
        // partial day was dropped: 3 Jan 09:00 becomes 1 Jan 09:00, the days match and 2 is
        // returned; for 1 Jan 10:00 to 3 Jan 11:00 it becomes 31 Dec, so 2 is returned as is.
        endCal.add(Calendar.DAY_OF_MONTH, -diffDays);
        endCal.add(Calendar.DAY_OF_MONTH, -1);
        if (startCal.get(Calendar.DAY_OF_MONTH) != endCal.get(Calendar.DAY_OF_MONTH)) {
            return diffDays;
        } else {
            return diffDays + 1;
        }
    }

    /**
     * mHasGrade is set from the grading screen result, while isGrade is set through
     * isGrade(boolean) by other callers.
     */
    private boolean mHasGrade = false, isGrade = false;


    public void isGrade(boolean isGrade) {
        this.isGrade = isGrade;
    }

    /**
     * Loads the book's metadata into mStoreBook, shows or hides the VIP banner, applies unlocking
     * and label tags, and then starts the purchase-mode request with the same latch. Every failure
     * path counts the latch down, so a waiter on it is not left blocked.
     */
    private void getBookDetail(final CountDownLatch countDownLatch) {
        MxrRequest mxrRequest = new MxrRequest(Request.Method.GET, URLS.GET_BOOK_DETAIL + mBookGUID, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (ResponseHelper.isErrorResponse(response, BookDetailActivity.this)) {
                    // An error response counts down here and returns early, so the purchase-mode
                    // request is never started for a failed detail load.
                    if (countDownLatch != null) {
                        countDownLatch.countDown();
                    }
                    mIsShowLoadFailed = true;
                    return;
                }
                // On success the latch is counted down before parsing and is then also passed on
                // to getBookPurchaseMode.
                if (countDownLatch != null) {
                    countDownLatch.countDown();
                }
                String body = response.optString("Body");
                // An empty Body means the book is missing on the server, so the user sees a toast
                // and the page closes instead of showing empty fields.
                if (TextUtils.isEmpty(body)) {
                    Toast.makeText(BookDetailActivity.this, getString(R.string.book_missing), Toast.LENGTH_SHORT).show();
                    BookDetailActivity.this.finish();
                } else {
                    String decryption = Cryption.decryption(body);
                    try {
                        JSONObject jsonObject = new JSONObject(decryption);
                        commentCount = jsonObject.optInt("bookCommentCount");
                        // The GUID must be stored on mStoreBook before conversion to mBook,
                        // because the request URL's GUID is replaced by the server's value here.
                        mBookGUID = JSONObjectHelper.optString(jsonObject, "bookGUID");
                        mStoreBook.setGUID(mBookGUID);

                        List<String> list = new ArrayList<>();
                        // When the key is absent optString returns an empty string, so the length
                        // check skips getJSONArray, which would otherwise throw.
                        if (null != jsonObject.optString("supportModelListNew") && jsonObject.optString("supportModelListNew").length() > 0) {
                            JSONArray jsonArray = jsonObject.getJSONArray("supportModelListNew");
                            for (int i = 0; i < jsonArray.length(); ++i) {
                                String model = jsonArray.getString(i);
                                // Null entries are skipped, so the tag list only holds models
                                // actually returned by the server.
                                if (null != model) {
                                    list.add(model);
                                }
                            }
                        }
                        mStoreBook.setSupportModelList(list);


                        mStoreBook.setBookName(JSONObjectHelper.optString(jsonObject, "bookName"));
                        mStoreBook.setBookDesc(JSONObjectHelper.optString(jsonObject, "bookDESC"));
                        mStoreBook.setBookSize(jsonObject.optLong("bookSize"));
                        mStoreBook.setBookType(JSONObjectHelper.optString(jsonObject, "bookType"));
                        mStoreBook.setFileListURL(JSONObjectHelper.optString(jsonObject, "bookFileList"));
                        mStoreBook.setUnlockType(jsonObject.optInt("bookUnlockType", 0));
                        mStoreBook.setCreateDate(JSONObjectHelper.optString(jsonObject, "bookCreateTime"));
                        mStoreBook.setCoverImagePath(JSONObjectHelper.optString(jsonObject, "bookCoverURL"));
                        // Depends on the cover URL and create date set just above, so these
                        // setters must stay before this line; the path is the encoded cover URL
                        // followed by the date string.
                        mStoreBook.setBookIconRealPath(MethodUtil.getInstance().encode(mStoreBook.getCoverImagePath()) + ARUtil.getInstance().getDateString(mStoreBook.getCreateDate()));
                        mStoreBook.setBookPrice(jsonObject.optDouble("bookPrice"));
                        mStoreBook.setLockedPage(JSONObjectHelper.optString(jsonObject, "bookLockedPage"));
                        mStoreBook.setBookCategory(jsonObject.optInt("bookCategory"));
                        mStoreBook.setPublisher(JSONObjectHelper.optString(jsonObject, "bookPublisherName"));
                        mStoreBook.setIsNeedShowPublisherInfo(jsonObject.optInt("isNeedShowPublisherInfo"));
                        mStoreBook.setDownloadTimes(jsonObject.optInt("bookDownloadTimes"));
                        mStoreBook.setStars(jsonObject.optInt("bookStar"));

                        mStoreBook.setBookReadTimes(jsonObject.optInt("bookReadTimes"));
                        mStoreBook.setBookMailUrl(JSONObjectHelper.optString(jsonObject, "bookMailURL"));
                        mStoreBook.setPraiseTimes(jsonObject.optInt("bookStarClickNum", 0));
                        mStoreBook.setPressID(JSONObjectHelper.optString(jsonObject, "bookPublisherID"));
                        mStoreBook.setBookId(JSONObjectHelper.optString(jsonObject, "bookId"));
                        mStoreBook.setSerialNum(JSONObjectHelper.optString(jsonObject, "bookSeries"));
                        mStoreBook.setQaId(jsonObject.optInt("qaId"));
                        mStoreBook.setCourseId(jsonObject.optInt("courseId"));
                        mStoreBook.setVipFlag(jsonObject.optInt("vipFlag"));
                        mStoreBook.setAudioNumber(jsonObject.optInt("audioNumber"));
                        mStoreBook.setVideoNumber(jsonObject.optInt("videoNumber"));
                        mStoreBook.setImageNumber(jsonObject.optInt("imageNumber"));
                        mStoreBook.setModelNumber(jsonObject.optInt("modelNumber"));
                        mStoreBook.setUrlNumber(jsonObject.optInt("urlNumber"));
                        mStoreBook.setMarkerNumber(jsonObject.optInt("markerNumber"));
                        mStoreBook.setTwoDimensionalNumber(jsonObject.optInt("twoDimensionalNumber"));
                        // Only the value 1 turns the flag on; a missing field defaults to 0 and so
                        // gives false.
                        int freeByScan = jsonObject.optInt("isFreeByScan", 0);
                        if (freeByScan == 1) {
                            mStoreBook.setFreeByScan(true);
                        } else {
                            mStoreBook.setFreeByScan(false);
                        }

                        int support_Isli = jsonObject.optInt("isSupportIsli", 0);
                        if (support_Isli == 1) {
                            mStoreBook.setSupportIsli(true);
                        } else {
                            mStoreBook.setSupportIsli(false);
                        }

                        // The same "vipFlag" value is stored as the VIP-book marker and decides
                        // whether the VIP banner is shown.
                        int vipFlag = jsonObject.optInt("vipFlag");
                        mStoreBook.setIsVipBook(vipFlag);

                        // The conversion comes after every setter so that mBook is built from
                        // fully populated data.
                        mBook = ConversionUtils.storeBookToBook(mStoreBook);
                        if (vipFlag == 1) {
                            bdVip.setVisibility(View.VISIBLE);
                        } else {
                            bdVip.setVisibility(View.GONE);
                        }
                        // Unlocking and tagging run only after mStoreBook and mBook are complete,
                        // and the purchase-mode request is started last.
                        unlockExternalBook();
                        setTag(mStoreBook.getSupportModelList());

                        getBookPurchaseMode(countDownLatch);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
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
        VolleyManager.getInstance().addRequest(mxrRequest);
    }

    public int getCommentCount() {
        return commentCount;
    }

    /**
     * Fetches only the first page of at most 10 comments and rebuilds mList from it, keeping
     * visible comments and replies, then updates the count, the look-more link and the empty-state
     * view before redrawing.
     */
    private void getBookCommentList() {
        MxrRequest mxrRequest = new MxrRequest(Request.Method.GET, URLS.BOOK_COMMENT_LIST + "/" + mBookGUID + "/list?page=1&rows=10", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The list is cleared before the error check, so an error response redraws an
                // empty list while keeping the previous mCount.
                if (mList != null && mList.size() > 0) {
                    mList.clear();
                }
                if (ResponseHelper.isErrorResponse(response, BookDetailActivity.this)) {
                    addComments();
                    if (mCount == 0) {
                        mTvNoComment.setVisibility(View.VISIBLE);
                    } else {
                        mTvNoComment.setVisibility(View.GONE);
                    }
                    return;
                }
                String body = response.optString("Body");
                String decryption = Cryption.decryption(body);
                try {
                    JSONObject jsonObject = new JSONObject(decryption);
                    // mCount comes from the server's "total", not from the filtered list, so
                    // hidden comments still count toward the number shown.
                    mCount = jsonObject.optInt("total");
                    setCommentNum();

                    JSONArray jsonArray = jsonObject.optJSONArray("list");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        BookComment bookComment;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            bookComment = new BookComment();
                            JSONObject jsonObject1 = jsonArray.optJSONObject(i);
                            int creatorId = jsonObject1.optInt("creatorId");
                            bookComment.setUserID(creatorId);
                            bookComment.setNickname(JSONObjectHelper.optString(jsonObject1, "creatorName"));
                            bookComment.setUserAvatar(JSONObjectHelper.optString(jsonObject1, "creatorIcon"));
                            bookComment.setStarNum(jsonObject1.optInt("starNum"));
                            bookComment.setContent(JSONObjectHelper.optString(jsonObject1, "commentContent"));
                            bookComment.setCommentID(jsonObject1.optInt("commentId"));
                            // The creation time must match the pattern down to milliseconds; a
                            // ParseException leaves the loop, and the visibility updates and the
                            // redraw below are then skipped.
                            bookComment.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(JSONObjectHelper.optString(jsonObject1, "createTime")).getTime());
                            bookComment.setCommentCount(jsonObject1.optInt("replyCount"));
                            int commentStatus = jsonObject1.optInt("commentStatus");
                            bookComment.setStatus(commentStatus);
                            bookComment.setZan(jsonObject1.optBoolean("isPraisedComment"));

                            bookComment.setZanCount(jsonObject1.optInt("praisedNum"));
                            bookComment.setVipFlag(jsonObject1.optInt("vipFlag"));

                            // A comment whose reply array is absent or empty gets no reply list
                            // set at all, so its reply list can be null, which the type 2 handler
                            // checks.
                            JSONArray commentReplyArray = jsonObject1.optJSONArray("commentReplyList");
                            if (commentReplyArray != null && commentReplyArray.length() > 0) {
                                ArrayList<UserCommentContent> list = new ArrayList<>();
                                UserCommentContent userCommentContent;
                                for (int j = 0; j < commentReplyArray.length(); j++) {
                                    userCommentContent = new UserCommentContent();
                                    JSONObject commentReplyObject = commentReplyArray.optJSONObject(j);
                                    userCommentContent.setCommentID(commentReplyObject.optInt("commentId"));
                                    int replierId = commentReplyObject.optInt("replierId");
                                    userCommentContent.setReplayUserID(replierId);
                                    userCommentContent.setOldNickname(JSONObjectHelper.optString(commentReplyObject, "oldReplierName"));
                                    userCommentContent.setNickname(JSONObjectHelper.optString(commentReplyObject, "replierName"));
                                    userCommentContent.setContent(JSONObjectHelper.optString(commentReplyObject, "replyContent"));
                                    userCommentContent.setReplayID(commentReplyObject.optInt("replyId"));
                                    userCommentContent.setVipFlag(commentReplyObject.optInt("vipFlag"));
                                    int replyStatus = commentReplyObject.optInt("replyStatus");
                                    userCommentContent.setStatus(replyStatus);
                                    // Status 0 is visible to everyone; 2 and 3 only to the replier
                                    if (replyStatus == 0 || (replyStatus == 2 && replierId == MXRDBManager.getInstance(BookDetailActivity.this).getLoginUserID()) || (replyStatus == 3 && replierId == MXRDBManager.getInstance(BookDetailActivity.this).getLoginUserID())) {
                                        list.add(userCommentContent);
                                    }
                                }
                                bookComment.setCommentReplyList(list);
                            }
                            // Top-level comments use the same rule as replies: status 0 is shown
                            // to everyone, and status 2 or 3 only when the comment's creator is
                            // the logged-in user.
                            if (commentStatus == 0 || (commentStatus == 2 && creatorId == MXRDBManager.getInstance(BookDetailActivity.this).getLoginUserID()) || (commentStatus == 3 && creatorId == MXRDBManager.getInstance(BookDetailActivity.this).getLoginUserID())) {
                                mList.add(bookComment);
                            }
                        }
                    }
                    // The look-more link shows only when the server total is above 2, e.g. a total
                    // of 3 shows it and a total of 2 hides it.
                    if (mCount > 2) {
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
                addComments();
                if (mCount == 0) {
                    mTvNoComment.setVisibility(View.VISIBLE);
                } else {
                    mTvNoComment.setVisibility(View.GONE);
                }
            }
        });
        VolleyManager.getInstance().addRequest(mxrRequest);
    }

}
