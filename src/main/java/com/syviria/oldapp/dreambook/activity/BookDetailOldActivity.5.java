/*
 * Handles every tap on the book detail screen in one onClick that ignores repeated taps, branches
 * on the view id, and catches any Exception thrown along the way so a failed step just ends that
 * click. The buy and download taps share one sequence: flag the click, stop for a zero-size book,
 * log an event chosen by load state, copy the unit-free flag onto mStoreBook and hand it to a new
 * UnlockBook to unlock and download. For type "4" books with a discount price, that price is
 * written onto the book first. Recommended books are shown three at a time from
 * mRecommendBooksList, with currentPos as the start of the window. Other taps open related
 * screens, switch the detail and comment tabs, expand the declaration text, or add or remove a
 * collection.
 */
package com.syviria.oldapp.dreambook.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.NetworkInfo;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.syviria.oldapp.dreambook.util.unlock.UnlockBook;
import com.syviria.oldapp.dreambook.view.snippet.BookDetailCommentSnippet;
import com.umeng.analytics.MobclickAgent;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

// Book detail screen: click handling for buying, downloading, collecting, sharing, comments,
// recommended books, tabs and the VIP entry.
public class BookDetailOldActivity extends AppCompatActivity implements View.OnClickListener, IDownloadListener, MXRBookUpdateManager.IBookUpdateListener,
        MXRCaiDanManager.IColorEggListener, BookDetailUtils.BookDetail, BookLabelAdapter.LabelItemClickListener, BookDetailCommentSnippet.BookCommentOperateListener {

    /**
     * Book model sent to the video screen as the "bookModel" extra.
     */
    private Book mBook;
    /**
     * The book that the buy, download, collect, share-mail and quiz taps act on; onClick reads it
     * without a null check, so a null value ends the click inside the catch.
     */
    private StoreBook mStoreBook;
    /**
     * Sent as the "count" extra when the full comment list is opened.
     */
    private int mCount;
    /**
     * 是否已评分
     */
    private boolean mHasGrade = false;
    /**
     * 用户点击的星级
     */
    private int mUserClickedStarsNum;
    /**
     * 加载失败后重试的点击次数
     */
    private int mClickTimes;
    /**
     * Key of the shown book, used for the publisher lookup and sent as "BookGUID" to the comment
     * list screen.
     */
    private String mBookGUID;
    /**
     * Unlocker for the most recently tapped recommended book, always run with download source type
     * 3.
     */
    private UnlockBook mUnlockBook;
    /**
     * Last dialog opened from onClick (network toast or retry limit notice); the retry notice's OK
     * button dismisses it through this field.
     */
    private Dialog mCurrentDialog;
    /**
     * 当前推荐商品位置
     */
    private int currentPos;
    /**
     * 是否是点击推荐的下载按钮
     */
    private boolean isRecommend;
    /**
     * 是否点击了下载
     */
    private boolean isClickDownload;

    /**
     * Its name and id are sent as "topicName" and "topicId" when the user joins the discussion.
     */
    private Topic mBookTopicInfo;
    /**
     * Content of the detail tab; the tab taps show one of this and mLlComment and hide the other
     * with GONE.
     */
    private LinearLayout mLlDetail;
    /**
     * Tab underlines use INVISIBLE rather than GONE so the unselected underline keeps its space
     * and the tab row does not shift.
     */
    private View tv_comment_line;
    private View tv_detail_line;
    private LinearLayout mLlComment;
    private TextView mTvDetail;
    private TextView mTvComment;
    /**
     * Sent to BookCommentActivity through putParcelableArrayListExtra, so at run time it must be
     * an ArrayList (or null) for the cast to succeed.
     */
    private List<BookComment> mList;

    /**
     * Read in windows of three starting at currentPos; every slot checks the list size before
     * indexing.
     */
    private List<StoreBook> mRecommendBooksList; //推荐的书列表

    /**
     * Declaration text, collapsed to two lines or expanded to unlimited lines by the check row.
     */
    private TextView mTvDeclare;
    private CheckBox mCheckbox;
    private ImageView mIvGuide;
    /**
     * True while the declaration is collapsed; each tap on the check row flips it together with
     * the line limit and mCheckbox.
     */
    private boolean isShowDeclare = true;
    /**
     * Hidden together with mIvBuy when the book has no physical-book mail URL.
     */
    private TextView mTvNeedBook;
    private ImageView mIvBuy;
    /**
     * Copied onto mStoreBook with setIsUnitFree just before each unlock of the main book.
     */
    private int mIsUnitFree;
    /**
     * Unlocker for the main book; a new one is built on every buy or download tap.
     */
    private UnlockBook mUnlockStoreBook;
    /**
     * Source type passed to unLockAndDownload for the main book, unlike the fixed 3 used for
     * recommended books.
     */
    private int mDownloadSourceType;
    /**
     * Any value other than -1 turns on the discount path for type "4" books, where it replaces the
     * book price before unlocking.
     */
    private int mVipDiscountPrice;
    private TextView title_left;

    // 1 表示已收藏
    private int mCollectState = 0;
    /**
     * Dispatches a tap by view id; the whole body sits in one try so an Exception in any branch is
     * printed and the tap is dropped without reaching the caller.
     */
    @Override
    public void onClick(View v) {
        try {
            // A tap that MoreClickPreventUtil counts as a double click is ignored before the id is
            // even read.
            if (MoreClickPreventUtil.isDoubleClick()) {
                return;
            }

            int id = v.getId();
            // Main download: this is the reference form of the download sequence that the buy and
            // VIP buy branches repeat.
            if (id == R.ViewIds.pb_download) {
                if (id == R.ViewIds.tv_bottom_buy_book) {
                    MobclickAgent.onEvent(this, "x_tsxq_czgm");
                }
                // Type "110" books leave isClickDownload untouched; every other type sets it, even
                // if the size check below then returns.
                if (!(mStoreBook.getBookType().equals("110"))) {
                    isClickDownload = true;
                }
                // A size of 0 stops here, after isClickDownload is set but before any analytics or
                // unlock, so such a book is never downloaded from this screen.
                if (mStoreBook.getBookSize() == 0) {
                    return;
                }

                // 点击下载前的统计
                if (mStoreBook.getLoadState() == 3) {
                    MobclickAgent.onEvent(this, "x_tsxq_yd");
                } else {
                    MobclickAgent.onEvent(this, "x_tsxq_xz");
                }
                // The unit-free flag is set on mStoreBook before it is handed to UnlockBook, so
                // the unlocker receives the book with the current flag.
                mStoreBook.setIsUnitFree(mIsUnitFree);
                mUnlockStoreBook = new UnlockBook(this, mStoreBook);
                mUnlockStoreBook.unLockAndDownload(mDownloadSourceType);

            } else if (id == R.ViewIds.tv_bottom_buy_book) {
                // The discount path needs both type "4" and a discount price other than -1; the
                // constant is compared first, so a null book type simply fails the test here.
                if("4".equals(mStoreBook.getBookType())&&(mVipDiscountPrice !=-1)){
                    // A VIP flag of 0 is treated as a non-VIP user; only that case runs the
                    // purchase below in this branch.
                    if(DBUserManager.getInstance().getVipFlag(this) == 0){
                        // 用户不是VIP
                        if (id == R.ViewIds.tv_bottom_buy_book) {
                            MobclickAgent.onEvent(this, "x_tsxq_czgm");
                        }
                        if (!(mStoreBook.getBookType().equals("110"))) {
                            isClickDownload = true;
                        }
                        if (mStoreBook.getBookSize() == 0) {
                            return;
                        }
                        // 点击下载前的统计
                        if (mStoreBook.getLoadState() == 3) {
                            MobclickAgent.onEvent(this, "x_tsxq_yd");
                        } else {
                            MobclickAgent.onEvent(this, "x_tsxq_xz");
                        }

                        mStoreBook.setIsUnitFree(mIsUnitFree);
                        // The stored price is replaced by mVipDiscountPrice before unlocking, and
                        // it stays replaced on mStoreBook for later taps; for example a discount
                        // price of 300 makes getBookPrice return 300 afterwards.
                        mStoreBook.setBookPrice(mVipDiscountPrice);
                        mUnlockStoreBook = new UnlockBook(this, mStoreBook);
                        mUnlockStoreBook.unLockAndDownload(mDownloadSourceType);
                    }

                }else{
                    if (id == R.ViewIds.tv_bottom_buy_book) {
                        MobclickAgent.onEvent(this, "x_tsxq_czgm");
                    }
                    if (!(mStoreBook.getBookType().equals("110"))) {
                        isClickDownload = true;
                    }
                    if (mStoreBook.getBookSize() == 0) {
                        return;
                    }

                    // 点击下载前的统计
                    if (mStoreBook.getLoadState() == 3) {
                        MobclickAgent.onEvent(this, "x_tsxq_yd");
                    } else {
                        MobclickAgent.onEvent(this, "x_tsxq_xz");
                    }

                    mStoreBook.setIsUnitFree(mIsUnitFree);
                    mUnlockStoreBook = new UnlockBook(this, mStoreBook);
                    mUnlockStoreBook.unLockAndDownload(mDownloadSourceType);
                }
            } else if (id == R.ViewIds.iv_buy) {
                // 进纸质书网址之前的点击事件统计
                MobclickAgent.onEvent(this, "x_tsxq_gwc");
                // Both analytics calls run before the URL and network checks, so they are logged
                // even when nothing opens.
                DataStatistics.getInstance(this).goBuyEntityBook();
                // 进纸质书网址之前需要判断网络是否通畅
                NetworkInfo networkType = ConnectServerFacade.getInstance().checkNetwork(BookDetailOldActivity.this);
                // 未联网无法进入购买纸质书网址
                if (!TextUtils.isEmpty(mStoreBook.getBookMailUrl())) {
                    // A non-null NetworkInfo from checkNetwork counts as being online; null shows
                    // the poor-network toast instead of the website dialog.
                    if (networkType != null) {
                        showWebsiteViewPhysicalBookDialog();
                    } else {
                        mCurrentDialog = MethodUtil.getInstance().showToast(this, getString(R.string.network_poor));
                    }
                } else {
                    // With no mail URL, the tap hides the buy icon and its prompt so they cannot
                    // be tapped again.
                    mIvBuy.setVisibility(View.GONE);
                    mTvNeedBook.setVisibility(View.GONE);
                }
            } else if (id == R.ViewIds.iv_share) {
                MobclickAgent.onEvent(this, "x_tsxq_fxts");
                goShare();
            } else if (id == R.ViewIds.iv_book_cover) {
                // 点击图片
                showImageDialog();
            } else if (id == R.ViewIds.tv_publisher) {
                // 出版社简介界面
                DataStatistics.getInstance(this).showPublisherDetailInfo();
                getPublisherDetail(mBookGUID);
            } else if (id == R.ViewIds.iv_collect) {
                // 收藏
                if (mStoreBook.getBookSize() == 0) {
                    return;
                }
                NetworkInfo networkType = ConnectServerFacade.getInstance().checkNetwork(BookDetailOldActivity.this);
                if (networkType != null) {
                    // 收藏
                    if (mCollectState == 1) { // 取消收藏
                        collectCancel();
                    } else { // 添加收藏
                        // The loading dialog opens before the request and is closed in both the
                        // success and error callbacks, so it never stays up after the request
                        // ends.
                        startLoadingDialog();
                        MobclickAgent.onEvent(this, "x_tsxq_sc");
                        DataStatistics.getInstance(this).collectBook();
                        CollectUtils.collectAdd(BookDetailOldActivity.this, mStoreBook.getGUID(),
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        // collectAdd updates local state only after the server
                                        // accepts the request; an error leaves the collect state
                                        // as it was.
                                        collectAdd();
                                        stopLoadingDialog();
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError volleyError) {
                                        stopLoadingDialog();
                                    }
                                });
                    }
                } else {
                    showToastDialog(getString(R.string.network_error));
                }
            } else if (id == R.ViewIds.ll_inside_float || id == R.ViewIds.ll_outside_float) {
                // 评论
                DataStatistics.getInstance(this).book_comment();
                DataStatistics.getInstance(this).detailCommentBtn();
                saveClickEvent("Detail_commentBtn");
                saveClickEvent("book_comment");
                // Commenting needs a logged-in user first, then showBindPhoneDialog must return
                // true before the comment editor opens with mode 3.
                if (!MethodUtil.getInstance().isUserLogin(this)) {
                    // 先登录再评论
                    MethodUtil.getInstance().goLogin(BookDetailOldActivity.this);
                } else if (MaterialDialogUtil.showBindPhoneDialog(this)) {
                    // 进入评论编辑界面
                    showCommentFragment(3);
                }

            } else if (id == R.ViewIds.tv_load_failed) {
                // Each retry tap counts up; once the count is over 6, from the seventh tap on,
                // every tap shows the change-network notice and skips requestServer, since onClick
                // only increments this counter.
                mClickTimes++;
                if (mClickTimes > 6) {
                    mCurrentDialog =  MaterialDialogUtil.getSingleButton(this);
                    ((MaterialDialog) mCurrentDialog).getBuilder().content(getResources().getString(R.string.change_net_try)).positiveText(getResources().getString(R.string.ok)).onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            mCurrentDialog.dismiss();
                        }
                    }) .show();
                    return;
                }
                requestServer();
            } else if (id == R.ViewIds.tv_look_more) {
                // 书籍评论查看更多
                DataStatistics.getInstance(this).book_AllComments();
                if (!MethodUtil.getInstance().isUserLogin(this)) {
                    //判断用户是否登录
                    MethodUtil.getInstance().goLogin(BookDetailOldActivity.this);
                } else {
                    // The comment list screen starts at page 1 with 10 items per page and receives
                    // the current grade state so it can show whether the user already rated.
                    Intent toReview = new Intent(this, BookCommentActivity.class);
                    toReview.putParcelableArrayListExtra("list", (ArrayList) mList);
                    toReview.putExtra("BookGUID", mBookGUID);
                    toReview.putExtra("pageIndex", 1);
                    toReview.putExtra("pageSize", 10);
                    toReview.putExtra("count", mCount);
                    toReview.putExtra("isGrade", mHasGrade);
                    toReview.putExtra("gradeStar", mUserClickedStarsNum);
                    // Request code 13 identifies the result that comes back from the comment list
                    // screen.
                    startActivityForResult(toReview, 13);
                }
            } else if (id == R.ViewIds.tv_join_talk) {
                // 加入讨论
                DataStatistics.getInstance(this).guide_to_topic();
                DataStatistics.getInstance(this).addUmengAction("x_tsxq_ht");
                Intent intent = new Intent(this, TopicPageActivity.class);
                intent.putExtra("topicName", mBookTopicInfo.getName());
                intent.putExtra("topicId", mBookTopicInfo.getId());
                startActivity(intent);
            } else if (id == R.ViewIds.ll_question_start) {
                // 微答
                DataStatistics.getInstance(this).addUmengAction("x_tsxq_wd");
                // The quiz needs a network first and a login second; without a network the error
                // toast shows and login is not checked.
                NetworkInfo networkType = ConnectServerFacade.getInstance().checkNetwork(BookDetailOldActivity.this);
                if (networkType != null) {
                    if (!MethodUtil.getInstance().isUserLogin(this)) {
                        // 先登录再微答
                        MethodUtil.getInstance().goLogin(BookDetailOldActivity.this);
                    } else {
                        DataStatistics.getInstance(this).detailQuestionBtn();
                        saveClickEvent("Detail_questionBtn");
                        Intent intent = new Intent(this, ExamActivity.class);
                        // The quiz is opened by the book's qaId.
                        intent.putExtra("qaId", mStoreBook.getQaId());
                        startActivity(intent);
                    }

                } else {
                    showToastDialog(getString(R.string.network_error));
                }
            } else if (id == R.ViewIds.iv_video) {
                DataStatistics.getInstance(this).detailGuideBtn();
                saveClickEvent("Detail_labelBtn");
                Intent intent = new Intent(this, OnlineVideoActivity.class);
                intent.putExtra("videoUrl", getVideoUrl());
                intent.putExtra("bookModel", mBook);
                startActivity(intent);
                // Passing 0 for both animations makes the switch to the video screen happen
                // without a transition.
                overridePendingTransition(0, 0);
                MobclickAgent.onEvent(this, "x_tsxq_syzn");
            } else if (id == R.ViewIds.iv_guide) {
                // 书籍使用指导
                mIvGuide.setVisibility(View.GONE);
                // The guide overlay is hidden first, then ARUtil is told the book type so it can
                // record the guide for that type.
                ARUtil.getInstance().setBookDetailGuide(BookDetailOldActivity.this,mStoreBook.getBookType());
            } else if (id == R.ViewIds.cp_download_state1) {
                DataStatistics.getInstance(this).detailRBookDownBtn();
                saveClickEvent("Detail_RbookdownBtn");
                // Slot 1 is index currentPos; the size check skips the tap when the window runs
                // past the end, e.g. currentPos 6 with 6 books.
                if (mRecommendBooksList != null && mRecommendBooksList.size() > currentPos) {
                    isRecommend = true;
                    StoreBook recommendBook = mRecommendBooksList.get(currentPos);
                    if (recommendBook != null) {
                        // A recommended book with load state -1 and no book type has not been
                        // filled in yet, so its full detail is fetched first, with this activity,
                        // which implements BookDetailUtils.BookDetail, passed along; any other
                        // book is unlocked directly with source type 3.
                        if (recommendBook.getLoadState() == -1 && StringKit.isEmpty(recommendBook.getBookType())) {
                            BookDetailUtils.getBookDetail(recommendBook.getGUID(), BookDetailOldActivity.this, false);
                            DataStatistics.getInstance(this).book_page_pressDownload();
                        } else {
                            mUnlockBook = new UnlockBook(BookDetailOldActivity.this, recommendBook);
                            mUnlockBook.unLockAndDownload(3);
                        }
                    }
                }
            } else if (id == R.ViewIds.cp_download_state2) {
                DataStatistics.getInstance(this).detailRBookDownBtn();
                saveClickEvent("Detail_RbookdownBtn");
                // Slot 2 reads currentPos + 1; with currentPos 3 and 4 books, index 4 is out of
                // range and the tap does nothing.
                if (mRecommendBooksList != null && mRecommendBooksList.size() > currentPos + 1) {
                    isRecommend = true;
                    int position = currentPos + 1;
                    StoreBook recommendBook = mRecommendBooksList.get(position);
                    if (recommendBook != null) {
                        if (recommendBook.getLoadState() == -1 && StringKit.isEmpty(recommendBook.getBookType())) {
                            BookDetailUtils.getBookDetail(recommendBook.getGUID(), this, false);
                            DataStatistics.getInstance(this).book_page_pressDownload();
                        } else {
                            mUnlockBook = new UnlockBook(BookDetailOldActivity.this, recommendBook);
                            mUnlockBook.unLockAndDownload(3);
                        }
                    }
                }
            } else if (id == R.ViewIds.cp_download_state3) {
                DataStatistics.getInstance(this).detailRBookDownBtn();
                saveClickEvent("Detail_RbookdownBtn");
                // Slot 3 reads currentPos + 2; with currentPos 6 and 8 books, index 8 is out of
                // range and only slots 1 and 2 respond.
                if (mRecommendBooksList != null && mRecommendBooksList.size() > currentPos + 2) {
                    isRecommend = true;
                    int position = currentPos + 2;
                    StoreBook recommendBook = mRecommendBooksList.get(position);
                    if (recommendBook != null) {
                        if (recommendBook.getLoadState() == -1 && StringKit.isEmpty(recommendBook.getBookType())) {
                            BookDetailUtils.getBookDetail(recommendBook.getGUID(), this, false);
                            DataStatistics.getInstance(this).book_page_pressDownload();
                        } else {
                            mUnlockBook = new UnlockBook(BookDetailOldActivity.this, recommendBook);
                            mUnlockBook.unLockAndDownload(3);
                        }
                    }
                }

            } else if (id == R.ViewIds.tv_recommend_change_list) {
                // The window start cycles 0, 3, 6, 9 and back to 0; any other value is left
                // unchanged, and setData then redraws the three slots from the new start.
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
                DataStatistics.getInstance(this).book_page_pressChange();
                DataStatistics.getInstance(this).detailRBookChangeBtn();
                saveClickEvent("Detail_RbookchangeBtn");
                MobclickAgent.onEvent(this, "x_tsxq_hyh");
            } else if (id == R.ViewIds.iv_recommend_book_icon1) {
                DataStatistics.getInstance(this).detailReBookCoverClick();
                MobclickAgent.onEvent(this, "x_tsxq_tjxz");
                // Each cover opens a new instance of this screen for that recommended book, keyed
                // by its GUID in the "bookGUID" extra, using the same index and size rule as the
                // matching download slot.
                if (mRecommendBooksList != null && mRecommendBooksList.size() > currentPos) {
                    StoreBook storeBook = mRecommendBooksList.get(currentPos);
                    if (storeBook != null) {
                        Intent intent = new Intent(this, BookDetailOldActivity.class);
                        intent.putExtra("bookGUID", storeBook.getGUID());
                        startActivity(intent);
                        DataStatistics.getInstance(this).book_detail();
                    }
                }
            } else if (id == R.ViewIds.iv_recommend_book_icon2) {
                DataStatistics.getInstance(this).detailReBookCoverClick();
                if (mRecommendBooksList != null && mRecommendBooksList.size() > currentPos + 1) {
                    StoreBook storeBook = mRecommendBooksList.get(currentPos + 1);
                    if (storeBook != null) {
                        Intent intent = new Intent(this, BookDetailOldActivity.class);
                        intent.putExtra("bookGUID", storeBook.getGUID());
                        startActivity(intent);
                        DataStatistics.getInstance(this).book_detail();
                    }
                }
                MobclickAgent.onEvent(this, "x_tsxq_tjxz");
            } else if (id == R.ViewIds.iv_recommend_book_icon3) {
                DataStatistics.getInstance(this).detailReBookCoverClick();
                if (mRecommendBooksList != null && mRecommendBooksList.size() > currentPos + 2) {
                    StoreBook storeBook = mRecommendBooksList.get(currentPos + 2);
                    if (storeBook != null) {
                        Intent intent = new Intent(this, BookDetailOldActivity.class);
                        intent.putExtra("bookGUID", storeBook.getGUID());
                        startActivity(intent);
                        DataStatistics.getInstance(this).book_detail();
                    }
                }
                MobclickAgent.onEvent(this, "x_tsxq_tjxz");
            } else if (id == R.ViewIds.tv_detail_linear) {
                // Detail tab: shows the detail content and underline, hides the comment content,
                // and swaps the white and assistant text colors.
                DataStatistics.getInstance(this).detailDetailsBtn();
                saveClickEvent("Detail_detailsBtn");
                mLlComment.setVisibility(View.GONE);
                mLlDetail.setVisibility(View.VISIBLE);
                tv_detail_line.setVisibility(View.VISIBLE);
                tv_comment_line.setVisibility(View.INVISIBLE);
                mTvDetail.setTextColor(ContextCompat.getColor(this, R.color.white));
                mTvComment.setTextColor(ContextCompat.getColor(this, R.color.text_assistant_color));
                MobclickAgent.onEvent(this, "x_tsxq_xq");
            } else if (id == R.ViewIds.tv_comment1_linear) {
                // Comment tab: the mirror of the detail tab branch above.
                DataStatistics.getInstance(this).detailCommentsBtn();
                saveClickEvent("Detail_commentsBtn");
                mLlDetail.setVisibility(View.GONE);
                mLlComment.setVisibility(View.VISIBLE);
                tv_comment_line.setVisibility(View.VISIBLE);
                tv_detail_line.setVisibility(View.INVISIBLE);
                mTvComment.setTextColor(ContextCompat.getColor(this, R.color.white));
                mTvDetail.setTextColor(ContextCompat.getColor(this, R.color.text_assistant_color));
                MobclickAgent.onEvent(this, "x_tsxq_pl");
            } else if (id == R.ViewIds.iv_egg) {
                //游戏按钮
                if (TextUtils.isEmpty(UrlConstant.EGG_URL)) {
                    UrlConstant.EGG_URL = URLS.GET_SWING_EGG;
                }
                Intent intent = new Intent(this, SwingEggWebViewActivity.class);
                intent.putExtra("url", UrlConstant.EGG_URL);
                startActivity(intent);
                // 友盟统计数据的搜集
                MobclickAgent.onEvent(this, getString(R.string.mob_Egg_BDetail_click));
                MobclickAgent.onEvent(this, "x_tsxq_ndj");
            } else if (id == R.ViewIds.rl_layout_check) {
                // Expands the declaration to unlimited lines when collapsed and back to two lines
                // when expanded, keeping the checkbox in step.
                if (isShowDeclare) {
                    mTvDeclare.setMaxLines(Integer.MAX_VALUE);
                    mCheckbox.setChecked(true);
                    isShowDeclare = false;
                } else {
                    mTvDeclare.setMaxLines(2);
                    mCheckbox.setChecked(false);
                    isShowDeclare = true;
                }
            } else if (id == R.ViewIds.bd_vip) {
                if (id == R.ViewIds.tv_bottom_vip_buy) {
                    MobclickAgent.onEvent(this, "x_tsxq_vipmf");
                }

                MobclickAgent.onEvent(this, "x_tsxq_xrzx");
                // This entry opens the VIP package page with select_min set to true.
                ARouter.getInstance().build("/userinfo/VipPackageActivity").withBoolean("select_min", true).navigation();
            } else if (id == R.ViewIds.tv_bottom_vip_buy) {
                // Type "4" with a discount price: non-VIP users go to the VIP page, while VIP
                // users buy right away at the discount price through the shared download sequence;
                // every other book only opens the VIP page.
                if("4".equals(mStoreBook.getBookType())&&(mVipDiscountPrice !=-1)){
                    if(DBUserManager.getInstance().getVipFlag(this) == 0){
                        // 用户不是VIP 跳转到VIP购买页
                        if (id == R.ViewIds.tv_bottom_vip_buy) {
                            MobclickAgent.onEvent(this, "x_tsxq_vipmf");
                        }
                        ARouter.getInstance().build("/userinfo/VipPackageActivity").navigation();
                    }else{
                        // 用户是VIP，直接购买
                        if (id == R.ViewIds.tv_bottom_vip_buy) {
                            MobclickAgent.onEvent(this, "x_tsxq_czgm");
                        }
                        if (!(mStoreBook.getBookType().equals("110"))) {
                            isClickDownload = true;
                        }
                        if (mStoreBook.getBookSize() == 0) {
                            return;
                        }
                        // 点击下载前的统计
                        if (mStoreBook.getLoadState() == 3) {
                            MobclickAgent.onEvent(this, "x_tsxq_yd");
                        } else {
                            MobclickAgent.onEvent(this, "x_tsxq_xz");
                        }

                        mStoreBook.setIsUnitFree(mIsUnitFree);
                        // As in the buy branch, the discount price is written onto mStoreBook
                        // before unlocking and stays there.
                        mStoreBook.setBookPrice(mVipDiscountPrice);
                        mUnlockStoreBook = new UnlockBook(this, mStoreBook);
                        mUnlockStoreBook.unLockAndDownload(mDownloadSourceType);
                    }
                }else{
                    if (id == R.ViewIds.tv_bottom_vip_buy) {
                        MobclickAgent.onEvent(this, "x_tsxq_vipmf");
                    }
                    ARouter.getInstance().build("/userinfo/VipPackageActivity").navigation();
                }
            }else if (id == R.ViewIds.title_left) {
                finish();
            } else if (id == R.ViewIds.zone_buy_txt) {
                // The zone buy text hands off to getMxz.
                getMxz();
            }
        } catch (Exception e) {
            // Any Exception from the branches above ends here; it is only printed, and the screen
            // stays as it was at the failing step.
            e.printStackTrace();
        }
    }
}
