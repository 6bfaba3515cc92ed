/*
 * Routes the taps on a book detail screen, dispatching on the clicked view's id inside one onClick
 * whose try block catches and prints any exception. The download and buy buttons share one
 * sequence for the current book in mStoreBook: analytics events, a size check, copying the
 * unit-free flag (and sometimes the VIP discount price) onto the book, then a login check that
 * either calls unlockBook at once or defers it to a login callback. The three recommendation slots
 * index mRecommendBooksList from currentPos, which the change button cycles through 0, 3, 6 and 9.
 * State shared across taps includes mStoreBook, mCollectState, currentPos, mClickTimes and
 * isShowDeclare. Other taps open the comment list, topic, question, video, egg and VIP package
 * screens.
 */
package com.syviria.oldapp.dreambook.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.NetworkInfo;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.common.constant.UrlConstant;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.dreammoments.activity.TopicPageActivity;
import com.syviria.dreammoments.model.Topic;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.adapter.BookLabelAdapter;
import com.syviria.oldapp.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.listen.LoginCallBack;
import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.model.BookComment;
import com.syviria.oldapp.dreambook.model.IDownloadListener;
import com.syviria.oldapp.dreambook.model.StoreBook;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.BookDetailUtils;
import com.syviria.oldapp.dreambook.util.CollectUtils;
import com.syviria.oldapp.dreambook.util.DataStatistics;
import com.syviria.oldapp.dreambook.util.MXRBookUpdateManager;
import com.syviria.oldapp.dreambook.util.MXRCaiDanManager;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.StringKit;
import com.syviria.oldapp.dreambook.util.db.DBUserManager;
import com.syviria.oldapp.dreambook.util.server.ConnectServerFacade;
import com.syviria.oldapp.dreambook.view.snippet.BookDetailCommentSnippet;
import com.umeng.analytics.MobclickAgent;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so taps from the views registered with it arrive in
 * onClick below; it is also passed as the book-detail callback when a recommended book's details
 * are fetched.
 */
public class BookDetailActivity extends AppCompatActivity implements View.OnClickListener, IDownloadListener, MXRBookUpdateManager.IBookUpdateListener, MXRCaiDanManager.IColorEggListener, BookLabelAdapter.LabelItemClickListener, BookDetailUtils.BookDetail, BookDetailCommentSnippet.BookCommentOperateListener {

    private TextView title_left;
    /**
     * Sent to the comment list screen under the key "BookGUID" when more comments are requested.
     */
    private String mBookGUID;
    private CheckBox mCheckbox;
    private ImageView mIvBuy;
    private ImageView mIvGuide;
    private TextView mTvDeclare;
    /**
     * Passed as "bookModel" to the online video screen.
     */
    private Book mBook;
    /**
     * The book that the download, buy, collect, physical-book, guide and question taps act on;
     * those branches call it without a null check, so it must be set before those views can be
     * tapped.
     */
    private StoreBook mStoreBook;
    /**
     * Counts reload taps over the life of the activity; nothing in onClick resets it.
     */
    private int mClickTimes;
    /**
     * Chooses, on the collect tap, between collectCancel and a server add request.
     */
    private int mCollectState = 0; // 0 ：代表未收藏   1：代表已收藏
    /**
     * Holds the most recent dialog shown from onClick, either the poor-network toast or the
     * retry-limit dialog, whose positive button dismisses it through this field.
     */
    private Dialog mCurrentDialog;
    /**
     * While true the description is collapsed to two lines and the next tap on the check row
     * expands it; the tap flips it each time.
     */
    private boolean isShowDeclare = true;//详情字数较多时展开

    private boolean mHasGrade = false;
    /**
     * Must be an ArrayList at runtime, because the more-comments tap casts it to ArrayList to put
     * it into the intent as a parcelable list.
     */
    private List<BookComment> mList;
    /**
     * Forwarded as "count" to the comment list screen.
     */
    private int mCount;
    /**
     * Forwarded as "gradeStar" along with mHasGrade as "isGrade" to the comment list screen.
     */
    private int mUserClickedStarsNum;
    /**
     * Source type passed to unlockBook for the current book; the recommendation slots pass the
     * fixed value 3 instead.
     */
    private int mDownloadSourceType;    //书籍下载来源
    /**
     * Copied onto mStoreBook before every unlock of the current book.
     */
    private int mIsUnitFree;    //书是否是单本免费书

    /**
     * Read three at a time starting at currentPos; each slot checks the list size before reading
     * its index.
     */
    private List<StoreBook> mRecommendBooksList;
    /**
     * Set to true just before a recommended book is unlocked or its details are fetched.
     */
    private boolean isRecommend;
    /**
     * Set to true on a download or buy tap unless the book type is "110".
     */
    private boolean isClickDownload;

    /**
     * Takes the values 0, 3, 6 and 9, so slots one to three show indexes currentPos, currentPos +
     * 1 and currentPos + 2.
     */
    private int currentPos;// 当前显示的推荐书的初始位置

    /**
     * For a book of type "4", any value other than -1 makes the buy taps branch on the VIP flag,
     * and it is written into the book's price before unlocking.
     */
    private int mVipDiscountPrice;  //vip价格,等于-1时即没有
    /**
     * Its name and id are passed to the topic page when the join-topic button is tapped.
     */
    private Topic mBookTopicInfo;//主题

    /**
     * Handles every click on the screen; analytics calls sit before the checks they describe, so
     * an event can be recorded even when the action then stops early.
     */
    @Override
    public void onClick(View view) {
        try {
            // Returns early on a rapid repeat tap, so one tap cannot start two unlocks, two
            // requests or two screens.
            if (MoreClickPreventUtil.isDoubleClick()) {
                return;
            }

            // Download or read button for the current book.
            if (view.getId() == R.ViewIds.pb_download) {// 点击下载或开始阅读
                if (view.getId() == R.ViewIds.tv_bottom_buy_book) {// 点击下载或开始阅读
                    MobclickAgent.onEvent(this, "x_tsxq_czgm");//书详情-充值购买
                }
                // Books of type "110" leave isClickDownload unchanged.
                if (!mStoreBook.getBookType().equals("110")) {
                    isClickDownload = true;
                }

                // A size of 0 stops here, before the read or download event, before the flag copy
                // and before any login or unlock.
                if (mStoreBook.getBookSize() == 0) {
                    return;
                }

                // A load state of 3 is counted as a read event; any other state is counted as a
                // download.
                if (mStoreBook.getLoadState() == 3) {
                    MobclickAgent.onEvent(this, "x_tsxq_yd");//书详情-阅读
                } else {
                    MobclickAgent.onEvent(this, "x_tsxq_xz");//书详情-下载
                }

                // Set before the login check so the book already carries the flag whether
                // unlockBook runs now or later from the login callback.
                mStoreBook.setIsUnitFree(mIsUnitFree);// 是否是单本免费书

                // When not logged in, unlockBook is deferred to the login success callback and the
                // return keeps it from running now as well; a failed or cancelled login therefore
                // unlocks nothing.
                if (!MethodUtil.getInstance().isUserLogin(BookDetailActivity.this)) {
                    MethodUtil.getInstance().goLogin(BookDetailActivity.this, new LoginCallBack() {

                        @Override
                        public void loginSuccess() {
                            unlockBook(mStoreBook, mDownloadSourceType);

                        }
                    });
                    return;
                }
                unlockBook(mStoreBook, mDownloadSourceType);
            } else if (view.getId() == R.ViewIds.tv_bottom_buy_book) {
                // Buy button: a type "4" book with a discount price proceeds only when the VIP
                // flag is 0; with any other flag value this branch does nothing.
                if ("4".equals(mStoreBook.getBookType()) && mVipDiscountPrice != -1) {
                    if (DBUserManager.getInstance().getVipFlag(this) == 0) {
                        if (view.getId() == R.ViewIds.tv_bottom_buy_book) {// 点击下载或开始阅读
                            MobclickAgent.onEvent(this, "x_tsxq_czgm");//书详情-充值购买
                        }
                        if (!mStoreBook.getBookType().equals("110")) {
                            isClickDownload = true;
                        }

                        if (mStoreBook.getBookSize() == 0) {
                            return;
                        }

                        if (mStoreBook.getLoadState() == 3) {
                            MobclickAgent.onEvent(this, "x_tsxq_yd");//书详情-阅读
                        } else {
                            MobclickAgent.onEvent(this, "x_tsxq_xz");//书详情-下载
                        }

                        mStoreBook.setIsUnitFree(mIsUnitFree);// 是否是单本免费书
                        // Overwrites the price on the shared mStoreBook, so the discounted price
                        // stays on it for later taps as well.
                        mStoreBook.setBookPrice(mVipDiscountPrice);

                        if (!MethodUtil.getInstance().isUserLogin(BookDetailActivity.this)) {
                            MethodUtil.getInstance().goLogin(BookDetailActivity.this, new LoginCallBack() {

                                @Override
                                public void loginSuccess() {
                                    unlockBook(mStoreBook, mDownloadSourceType);

                                }
                            });
                            return;
                        }
                        unlockBook(mStoreBook, mDownloadSourceType);
                    }
                } else {
                    // Any other book runs the same unlock sequence at its own price.
                    if (view.getId() == R.ViewIds.tv_bottom_buy_book) {// 点击下载或开始阅读
                        MobclickAgent.onEvent(this, "x_tsxq_czgm");//书详情-充值购买
                    }
                    if (!mStoreBook.getBookType().equals("110")) {
                        isClickDownload = true;
                    }

                    if (mStoreBook.getBookSize() == 0) {
                        return;
                    }

                    if (mStoreBook.getLoadState() == 3) {
                        MobclickAgent.onEvent(this, "x_tsxq_yd");//书详情-阅读
                    } else {
                        MobclickAgent.onEvent(this, "x_tsxq_xz");//书详情-下载
                    }

                    mStoreBook.setIsUnitFree(mIsUnitFree);// 是否是单本免费书

                    if (!MethodUtil.getInstance().isUserLogin(BookDetailActivity.this)) {
                        MethodUtil.getInstance().goLogin(BookDetailActivity.this, new LoginCallBack() {

                            @Override
                            public void loginSuccess() {
                                unlockBook(mStoreBook, mDownloadSourceType);

                            }
                        });
                        return;
                    }
                    unlockBook(mStoreBook, mDownloadSourceType);
                }
            } else if (view.getId() == R.ViewIds.iv_buy) {//点击购买实体书
                // Physical-book button: an empty mail URL hides the button; otherwise the website
                // dialog needs a network, and without one a toast dialog is kept in
                // mCurrentDialog.
                MobclickAgent.onEvent(this, "x_tsxq_gwc");
                DataStatistics.getInstance(this).goBuyEntityBook();
                NetworkInfo netinfo = ConnectServerFacade.getInstance().checkNetwork(this);
                if (!TextUtils.isEmpty(mStoreBook.getBookMailUrl())) {
                    if (netinfo != null) {
                        showWebsiteViewPhysicalBookDialog();
                    } else {
                        // 显示对话框
                        mCurrentDialog = MethodUtil.getInstance().showToast(this, getString(R.string.network_poor));
                    }
                } else {
                    mIvBuy.setVisibility(View.GONE);
                }
            } else if (view.getId() == R.ViewIds.iv_share) {//点击分享
                MobclickAgent.onEvent(this, "x_tsxq_fxts");//书详情-分享tab
                goShare();
            } else if (view.getId() == R.ViewIds.iv_book_cover) {//点击书封面
                // Tapping the cover shows the image dialog.
                showImageDialog();
            } else if (view.getId() == R.ViewIds.iv_collect) {
                // 收藏
                if (!MethodUtil.getInstance().isUserLogin(this)) {
                    MethodUtil.getInstance().goLogin(this);
                    return;
                }
                if (mStoreBook.getBookSize() == 0) {
                    return;
                }
                NetworkInfo netinfo = ConnectServerFacade.getInstance().checkNetwork(this);
                if (netinfo == null) {
                    showToastDialog(getString(R.string.network_error));
                    return;
                }
                // The collect tap toggles: state 1 cancels, any other value sends an add request.
                if (mCollectState == 1) {// 如果已收藏，取消
                    collectCancel();
                } else { // 否则收藏添加
                    // The loading dialog is stopped in both the success and the error callback;
                    // the local collectAdd update runs only when the server responds.
                    startLoadingDialog();
                    MobclickAgent.onEvent(this, "x_tsxq_sc");//书详情-收藏
                    DataStatistics.getInstance(this).collectBook();

                    CollectUtils.collectAdd(this, mStoreBook.getGUID(),
                            new Response.Listener<JSONObject>() {

                                @Override
                                public void onResponse(JSONObject response) {
                                    collectAdd();
                                    stopLoadingDialog();
                                }
                            }, new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    stopLoadingDialog();
                                }
                            });
                }
            } else if (view.getId() == R.ViewIds.ll_inside_float || view.getId() == R.ViewIds.ll_outside_float) {// 评论
                // Both comment entry views record their statistics before the login check, so the
                // counts include taps by users who are not logged in.
                DataStatistics.getInstance(BookDetailActivity.this).book_comment();
                DataStatistics.getInstance(BookDetailActivity.this).detailCommentBtn();
                saveClickEvent("Detail_commentBtn");
                saveClickEvent("book_comment");
                // 评论
                if (!MethodUtil.getInstance().isUserLogin(BookDetailActivity.this)) {
                    MethodUtil.getInstance().goLogin(BookDetailActivity.this);
                } else {
                    // The comment fragment opens only when showBindPhoneDialog returns true.
                    if (MaterialDialogUtil.showBindPhoneDialog(this)) {
                        showCommentFragment(3);
                    }
                }
            } else if (view.getId() == R.ViewIds.tv_load_failed) {// 重新加载
                // Example: taps one to six each call requestServer; from the seventh tap on, every
                // tap shows the change-network dialog instead.
                mClickTimes++;
                if (mClickTimes > 6) {
                    mCurrentDialog = MaterialDialogUtil.getSingleButton(this);
                    ((MaterialDialog) mCurrentDialog)
                            .getBuilder()
                            .content(getResources().getString(R.string.change_net_try))
                            .positiveText(getResources().getString(R.string.ok))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    mCurrentDialog.dismiss();
                                }
                            }).show();
                } else {
                    requestServer();
                }
            } else if (view.getId() == R.ViewIds.tv_look_more) {// 查看更多评论
                DataStatistics.getInstance(BookDetailActivity.this).book_AllComments();
                if (!MethodUtil.getInstance().isUserLogin(BookDetailActivity.this)) {
                    MethodUtil.getInstance().goLogin(BookDetailActivity.this);
                } else {
                    // Opens the full comment list at page 1 with page size 10, carrying the loaded
                    // comments, count and grade state; its result comes back with request code 13.
                    Intent intent = new Intent(this, BookCommentActivity.class);
                    ArrayList<BookComment> arrayList = (ArrayList<BookComment>) this.mList;
                    intent.putParcelableArrayListExtra("list", arrayList);
                    intent.putExtra("BookGUID", mBookGUID);
                    intent.putExtra("pageIndex", 1);
                    intent.putExtra("pageSize", 10);
                    intent.putExtra("count", mCount);
                    intent.putExtra("isGrade", mHasGrade);
                    intent.putExtra("gradeStar", mUserClickedStarsNum);
                    startActivityForResult(intent, 13);
                }
            } else if (view.getId() == R.ViewIds.tv_join_talk) {// 加入话题
                DataStatistics.getInstance(BookDetailActivity.this).guide_to_topic();
                DataStatistics.getInstance(BookDetailActivity.this).addUmengAction("x_tsxq_ht");//书详情-主题
                // Opens the topic page for mBookTopicInfo, which must be set before this view is
                // tapped.
                Intent intent = new Intent(BookDetailActivity.this, TopicPageActivity.class);
                intent.putExtra("topicName", mBookTopicInfo.getName());
                intent.putExtra("topicId", mBookTopicInfo.getId());
                startActivity(intent);
            } else if (view.getId() == R.ViewIds.ll_question_start) {// 问答
                DataStatistics.getInstance(BookDetailActivity.this).addUmengAction("x_tsxq_wd");//书详情-问答
                // The question screen needs a network and a login, checked in that order, and
                // opens with the book's qaId.
                NetworkInfo netinfo = ConnectServerFacade.getInstance().checkNetwork(this);
                if (netinfo == null) {
                    showToastDialog(getString(R.string.network_error));
                    return;
                }

                if (!MethodUtil.getInstance().isUserLogin(this)) {
                    MethodUtil.getInstance().goLogin(BookDetailActivity.this);
                    return;
                }

                DataStatistics.getInstance(BookDetailActivity.this).detailQuestionBtn();
                saveClickEvent("Detail_questionBtn");
                Intent intent = new Intent(BookDetailActivity.this, ExamActivity.class);
                intent.putExtra("qaId", mStoreBook.getQaId());
                startActivity(intent);
            } else if (view.getId() == R.ViewIds.iv_video) {//视频
                DataStatistics.getInstance(this).detailGuideBtn();//统计书详情指引点击
                saveClickEvent("Detail_labelBtn");
                // Opens the video screen with the URL from getVideoUrl and the book model; passing
                // 0 and 0 to overridePendingTransition turns off the transition animation.
                Intent intent = new Intent(this, OnlineVideoActivity.class);
                intent.putExtra("videoUrl", getVideoUrl());
                intent.putExtra("bookModel", mBook);
                startActivity(intent);
                overridePendingTransition(0, 0);
                MobclickAgent.onEvent(this, "x_tsxq_syzn");
            } else if (view.getId() == R.ViewIds.iv_guide) {
                // Hides the guide image and records through ARUtil that the guide was seen, keyed
                // by book type.
                mIvGuide.setVisibility(View.GONE);
                ARUtil.getInstance().setBookDetailGuide(this, mStoreBook.getBookType());
            } else if (view.getId() == R.ViewIds.cp_download_state1) {//推荐书籍下载按钮1
                DataStatistics.getInstance(BookDetailActivity.this).detailRBookDownBtn();
                saveClickEvent("Detail_RbookdownBtn");
                // Slot one needs more than currentPos entries; for example currentPos 3 with a
                // list of 3 books returns here.
                if (mRecommendBooksList == null || mRecommendBooksList.size() <= currentPos) {
                    return;
                }
                isRecommend = true;
                final StoreBook storeBook = mRecommendBooksList.get(currentPos);
                if (storeBook == null) {
                    return;
                }
                // A recommended book with load state -1 and an empty type is missing its details,
                // so they are fetched with this activity as the callback and the tap ends there.
                if (storeBook.getLoadState() == -1 && StringKit.isEmpty(storeBook.getBookType())) {
                    //推荐书信息不全时，先请求该书的详细信息，供下载，判断购买
                    BookDetailUtils.getBookDetail(storeBook.getGUID(), this, false);
                    DataStatistics.getInstance(this).book_page_pressDownload();
                    return;
                }
                if (!MethodUtil.getInstance().isUserLogin(BookDetailActivity.this)) {
                    MethodUtil.getInstance().goLogin(BookDetailActivity.this, new LoginCallBack() {

                        @Override
                        public void loginSuccess() {
                            // Recommended books are always unlocked with source type 3, not
                            // mDownloadSourceType.
                            unlockBook(storeBook, 3);
                        }
                    });
                    return;
                }
                unlockBook(storeBook, 3);

            } else if (view.getId() == R.ViewIds.cp_download_state2) {//推荐书籍下载按钮2
                DataStatistics.getInstance(BookDetailActivity.this).detailRBookDownBtn();
                saveClickEvent("Detail_RbookdownBtn");
                // Slot two reads currentPos + 1; with currentPos 9 the list needs at least 11
                // books.
                if (mRecommendBooksList == null || mRecommendBooksList.size() <= currentPos + 1) {
                    return;
                }
                isRecommend = true;
                final StoreBook storeBook2 = mRecommendBooksList.get(currentPos + 1);
                if (storeBook2 == null) {
                    return;
                }

                if (storeBook2.getLoadState() == -1 && StringKit.isEmpty(storeBook2.getBookType())) {
                    //推荐书信息不全时，先请求该书的详细信息，供下载，判断购买
                    BookDetailUtils.getBookDetail(storeBook2.getGUID(), this, false);
                    DataStatistics.getInstance(this).book_page_pressDownload();
                    return;
                }
                if (!MethodUtil.getInstance().isUserLogin(BookDetailActivity.this)) {
                    MethodUtil.getInstance().goLogin(BookDetailActivity.this, new LoginCallBack() {

                        @Override
                        public void loginSuccess() {
                            unlockBook(storeBook2, 3);
                        }
                    });
                    return;
                }
                unlockBook(storeBook2, 3);
            } else if (view.getId() == R.ViewIds.cp_download_state3) {//推荐书籍下载按钮3
                DataStatistics.getInstance(BookDetailActivity.this).detailRBookDownBtn();
                saveClickEvent("Detail_RbookdownBtn");
                // Slot three reads currentPos + 2; with currentPos 9 the list needs at least 12
                // books.
                if (mRecommendBooksList == null || mRecommendBooksList.size() <= currentPos + 2) {
                    return;
                }
                isRecommend = true;
                final StoreBook storeBook3 = mRecommendBooksList.get(currentPos + 2);
                if (storeBook3 == null) {
                    return;
                }

                if (storeBook3.getLoadState() == -1 && StringKit.isEmpty(storeBook3.getBookType())) {
                    //推荐书信息不全时，先请求该书的详细信息，供下载，判断购买
                    BookDetailUtils.getBookDetail(storeBook3.getGUID(), this, false);
                    DataStatistics.getInstance(this).book_page_pressDownload();
                    return;
                }
                if (!MethodUtil.getInstance().isUserLogin(BookDetailActivity.this)) {
                    MethodUtil.getInstance().goLogin(BookDetailActivity.this, new LoginCallBack() {

                        @Override
                        public void loginSuccess() {
                            unlockBook(storeBook3, 3);
                        }
                    });
                    return;
                }
                unlockBook(storeBook3, 3);

            } else if (view.getId() == R.ViewIds.tv_recommend_change_list) {//推荐书籍换一换
                // Steps the window 0 to 3 to 6 to 9 and back to 0; any other value leaves
                // currentPos as it is. setData then redraws the slots.
                if (currentPos == 0) {
                    currentPos = 3;
                } else if (currentPos == 3) {
                    currentPos = 6;
                } else if (currentPos == 6) {
                    currentPos = 9;
                } else if (currentPos == 9) {
                    currentPos = 0;
                }
                setData();
                DataStatistics.getInstance(BookDetailActivity.this).book_page_pressChange();
                DataStatistics.getInstance(BookDetailActivity.this).detailRBookChangeBtn();
                saveClickEvent("Detail_RbookchangeBtn");
                MobclickAgent.onEvent(this, "x_tsxq_hyh");

            } else if (view.getId() == R.ViewIds.iv_recommend_book_icon1) {

                DataStatistics.getInstance(BookDetailActivity.this).detailReBookCoverClick();
                MobclickAgent.onEvent(this, "x_tsxq_tjxz");//推荐下载
                // Tapping a recommended cover opens another instance of this screen for that book,
                // passing its GUID under "bookGUID".
                if (mRecommendBooksList == null || mRecommendBooksList.size() <= currentPos) {
                    return;
                }
                final StoreBook bookInfo = mRecommendBooksList.get(currentPos);
                if (bookInfo == null) {
                    return;
                }
                Intent intent = new Intent(this, BookDetailActivity.class);
                intent.putExtra("bookGUID", bookInfo.getGUID());
                startActivity(intent);
                DataStatistics.getInstance(BookDetailActivity.this).book_detail();


            } else if (view.getId() == R.ViewIds.iv_recommend_book_icon2) {

                DataStatistics.getInstance(BookDetailActivity.this).detailReBookCoverClick();
                // Unlike slot one, slots two and three send the recommend-download event after the
                // bounds check whatever its result.
                if (mRecommendBooksList != null && mRecommendBooksList.size() > currentPos + 1) {
                    final StoreBook bookInfo2 = mRecommendBooksList.get(currentPos + 1);
                    if (bookInfo2 != null) {
                        Intent intent = new Intent(this, BookDetailActivity.class);
                        intent.putExtra("bookGUID", bookInfo2.getGUID());
                        startActivity(intent);
                        DataStatistics.getInstance(BookDetailActivity.this).book_detail();
                    }
                }
                MobclickAgent.onEvent(this, "x_tsxq_tjxz");//推荐下载

            } else if (view.getId() == R.ViewIds.iv_recommend_book_icon3) {
                DataStatistics.getInstance(BookDetailActivity.this).detailReBookCoverClick();
                if (mRecommendBooksList != null && mRecommendBooksList.size() > currentPos + 2) {
                    final StoreBook bookInfo3 = mRecommendBooksList.get(currentPos + 2);
                    if (bookInfo3 != null) {
                        Intent intent = new Intent(this, BookDetailActivity.class);
                        intent.putExtra("bookGUID", bookInfo3.getGUID());
                        startActivity(intent);
                        DataStatistics.getInstance(BookDetailActivity.this).book_detail();
                    }
                }
                MobclickAgent.onEvent(this, "x_tsxq_tjxz");//推荐下载

            } else if (view.getId() == R.ViewIds.iv_egg) {
                // EGG_URL is a static field, so once the default is filled in it stays for later
                // taps and other readers.
                if (TextUtils.isEmpty(UrlConstant.EGG_URL)) {
                    UrlConstant.EGG_URL = URLS.GET_SWING_EGG;

                }
                Intent intent = new Intent(this, SwingEggWebViewActivity.class);
                intent.putExtra("url", UrlConstant.EGG_URL);
                startActivity(intent);
                MobclickAgent.onEvent(this, getString(R.string.mob_Egg_BDetail_click));
                MobclickAgent.onEvent(this, "x_tsxq_ndj");//书详情点砸蛋
            } else if (view.getId() == R.ViewIds.rl_layout_check) {
                // Example: the first tap shows every line and checks the box; the second tap
                // returns to two lines and clears it.
                if (isShowDeclare) {
                    mTvDeclare.setMaxLines(Integer.MAX_VALUE);
                    mCheckbox.setChecked(true);
                    isShowDeclare = false;
                } else {
                    mTvDeclare.setMaxLines(2);
                    mCheckbox.setChecked(false);
                    isShowDeclare = true;
                }
            } else if (view.getId() == R.ViewIds.bd_vip) {
                // The VIP banner opens the VIP package screen with "select_min" set to true.
                if (view.getId() == R.ViewIds.tv_bottom_vip_buy) {
                    MobclickAgent.onEvent(this, "x_tsxq_vipmf");
                }
                MobclickAgent.onEvent(this, "x_tsxq_xrzx");
                ARouter.getInstance().build("/userinfo/VipPackageActivity")
                        .withBoolean("select_min", true)
                        .navigation();
            } else if (view.getId() == R.ViewIds.tv_bottom_vip_buy) {
                // VIP buy button: for a type "4" book with a discount, VIP flag 0 opens the
                // package screen, and any other flag runs the unlock sequence at the discount
                // price; all other books open the package screen.
                if ("4".equals(mStoreBook.getBookType()) && mVipDiscountPrice != -1) {
                    if (DBUserManager.getInstance().getVipFlag(this) == 0) {
                        if (view.getId() == R.ViewIds.tv_bottom_vip_buy) {
                            MobclickAgent.onEvent(this, "x_tsxq_vipmf");
                        }
                        //vip
                        ARouter.getInstance().build("/userinfo/VipPackageActivity")
                                .navigation();
                    } else {
                        if (view.getId() == R.ViewIds.tv_bottom_vip_buy) {// 点击下载或开始阅读
                            MobclickAgent.onEvent(this, "x_tsxq_czgm");//书详情-充值购买
                        }
                        if (!mStoreBook.getBookType().equals("110")) {
                            isClickDownload = true;
                        }

                        if (mStoreBook.getBookSize() == 0) {
                            return;
                        }

                        if (mStoreBook.getLoadState() == 3) {
                            MobclickAgent.onEvent(this, "x_tsxq_yd");//书详情-阅读
                        } else {
                            MobclickAgent.onEvent(this, "x_tsxq_xz");//书详情-下载
                        }

                        mStoreBook.setIsUnitFree(mIsUnitFree);// 是否是单本免费书
                        mStoreBook.setBookPrice(mVipDiscountPrice);

                        if (!MethodUtil.getInstance().isUserLogin(BookDetailActivity.this)) {
                            MethodUtil.getInstance().goLogin(BookDetailActivity.this, new LoginCallBack() {

                                @Override
                                public void loginSuccess() {
                                    unlockBook(mStoreBook, mDownloadSourceType);

                                }
                            });
                            return;
                        }
                        unlockBook(mStoreBook, mDownloadSourceType);
                    }
                } else {
                    if (view.getId() == R.ViewIds.tv_bottom_vip_buy) {
                        MobclickAgent.onEvent(this, "x_tsxq_vipmf");
                    }
                    ARouter.getInstance().build("/userinfo/VipPackageActivity")
                            .navigation();
                }
            } else if (view.getId() == R.ViewIds.title_left) {
                // The title's left view closes the screen.
                finish();
            } else if (view.getId() == R.ViewIds.zone_buy_txt) {
                getMxz();
            }

        } catch (Exception e) {
            // Any exception from any branch is printed and swallowed, so the failing tap simply
            // does nothing further.
            e.printStackTrace();
        }
    }
}
