/*
 * Shows one book's detail screen: a strip of three recommended books with their download state, a
 * tap-to-hide guide image chosen by book type, and actions on the book's comments (open, delete,
 * like and reply). refreshBookState copies download state from the local book database into
 * mRecommendBooksList, and setData then draws three entries of that list starting at currentPos.
 * When a book's detail arrives through onDetailSuccess, the list entry is replaced and the book is
 * unlocked, after a login prompt if the user is not logged in. mListLock guards the two places
 * that change the list, and the comment callbacks record the touched comment in mClickBookComment
 * for later steps. MxrHandler passes handler messages to onMXRHandler only while the activity is
 * still reachable.
 */
package com.syviria.oldapp.dreambook.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.adapter.BookLabelAdapter;
import com.syviria.oldapp.dreambook.listen.LoginCallBack;
import com.syviria.oldapp.dreambook.manager.PicassoManager;
import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.model.BookComment;
import com.syviria.oldapp.dreambook.model.BookInfo;
import com.syviria.oldapp.dreambook.model.BookLabel;
import com.syviria.oldapp.dreambook.model.IDownloadListener;
import com.syviria.oldapp.dreambook.model.LaunchAdsModel;
import com.syviria.oldapp.dreambook.model.StoreBook;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.BookDetailUtils;
import com.syviria.oldapp.dreambook.util.ConversionUtils;
import com.syviria.oldapp.dreambook.util.DataStatistics;
import com.syviria.oldapp.dreambook.util.MXRBookUpdateManager;
import com.syviria.oldapp.dreambook.util.MXRCaiDanManager;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.downloader.DownloadHelper;
import com.syviria.oldapp.dreambook.util.unlock.UnlockBook;
import com.syviria.oldapp.dreambook.view.dialog.PurchaseLoadingDialog;
import com.syviria.oldapp.dreambook.view.snippet.BookDetailCommentSnippet;
import com.syviria.oldapp.dreambook.view.widget.TextProgressBar;
import com.umeng.analytics.MobclickAgent;
import java.lang.ref.SoftReference;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BookDetailActivity extends AppCompatActivity implements View.OnClickListener,
        IDownloadListener,
        MXRBookUpdateManager.IBookUpdateListener,
        MXRCaiDanManager.IColorEggListener,
        BookLabelAdapter.LabelItemClickListener,
        BookDetailUtils.BookDetail,
        BookDetailCommentSnippet.BookCommentOperateListener {

    private static final String GUIDE_NORMAL = "0";//点读书
    private static final String GUIDE_HAND_DRAW = "1";//绘本
    private static final String GUIDE_COLOR_EGG = "4";//4D彩蛋
    private static final String GUIDE_COGNITION_CARD_B = "5";//4D认知卡B
    private static final String GUIDE_COGNITION_CARD = "103";//4D认知卡
    private static final String GUIDE_GLASSES_SAFETY = "105";//4D魔镜
    private static final String GUIDE_GLASSES_SAFETY_B = "107";//4D魔镜
    private static final String GUIDE_CURRICULUM_SCHEDULE = "106";//4D课程表

    /**
     * Intro video addresses, one per guide type; getVideoUrl picks among them with the same type
     * codes as the GUIDE_ constants above.
     */
    private static final String GUIDE_NORMAL_VIDEO = "http://video.picturebook.example/book/instruction/new/点读书.mp4";
    private static final String GUIDE_HAND_DRAW_VIDEO = "http://video.picturebook.example/book/instruction/new/绘本.mp4";
    private static final String GUIDE_COLOR_EGG_VIDEO = "http://video.picturebook.example/book/instruction/new/4D彩蛋.mp4";
    private static final String GUIDE_COGNITION_CARD_VIDEO = "http://video.picturebook.example/book/instruction/new/4D认知卡.mp4";
    private static final String GUIDE_COGNITION_CARD_B_VIDEO = "http://video.picturebook.example/book/instruction/new/4D认知卡B.mp4";
    private static final String GUIDE_GLASSES_SAFETY_VIDEO = "http://video.picturebook.example/book/instruction/new/4D魔镜.mp4";
    private static final String GUIDE_CURRICULUM_SCHEDULE_VIDEO = "http://video.picturebook.example/book/instruction/new/4D课程表.mp4";

    //点击评论的item
    private BookComment mClickBookComment;

    private StoreBook mStoreBook;
    /**
     * Lock object for mRecommendBooksList; refreshBookState and onDetailSuccess both hold it while
     * they read or replace entries.
     */
    private final Object mListLock = new Object();
    private List<BookComment> mList;
    /**
     * Index of the first of the three recommended books that setData shows; entries currentPos to
     * currentPos + 2 are drawn.
     */
    private int currentPos;
    private List<StoreBook> mRecommendBooksList;
    /**
     * Comment count; setCommentNum raises a negative value to zero.
     */
    private int mCount;

    private DialogFragment mLoadingDialog;

    private TextView mTvRecommendBookTitle1;
    private TextView mTvRecommendBookTitle2;
    private TextView mTvRecommendBookTitle3;

    private ImageView mIvRecommendBookIcon1;
    private ImageView mIvRecommendBookIcon2;
    private ImageView mIvRecommendBookIcon3;

    private ImageView mIvRecommendVip1;
    private ImageView mIvRecommendVip2;
    private ImageView mIvRecommendVip3;

    private TextProgressBar mCpDownloadState1;
    private TextProgressBar mCpDownloadState2;
    private TextProgressBar mCpDownloadState3;

    private ImageView mIvGuide;
    private UnlockBook mUnlockStoreBook;
    /**
     * Copied onto the StoreBook built in onDetailSuccess before it is unlocked.
     */
    private int mIsUnitFree;

    private Dialog mCurrentDialog;

    /**
     * Time in milliseconds of the last label click that was accepted, used by onLabelItemClick to
     * ignore rapid repeats.
     */
    private long mClickLableTime;

    /**
     * Static so it holds no implicit reference to the activity; it keeps a SoftReference instead,
     * which lets the activity be collected while messages are still queued.
     */
    private static class MxrHandler extends Handler {

        private SoftReference<Activity> contextSoftRef = null;

        public MxrHandler(Activity avtivity) {
            contextSoftRef = new SoftReference<Activity>(avtivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // If the reference has been cleared the message is dropped. The cast assumes the
            // handler was built with a BookDetailActivity.
            if (contextSoftRef.get() != null) {
                ((BookDetailActivity) contextSoftRef.get()).onMXRHandler(msg);
            }
        }
    }

    @Override
    public void onLabelItemClick(BookLabel bookLabel) {
        // Ignores a click that comes within 300 ms of the last accepted one. Clicks at 1000, 1200
        // and 1350 ms: the second is skipped and does not move the stored time, so the third (350
        // ms after 1000) goes through.
        if (System.currentTimeMillis() - mClickLableTime < 300) {
            return;
        }
        mClickLableTime = System.currentTimeMillis();
        //友盟事件
        MobclickAgent.onEvent(BookDetailActivity.this, "x_tsxq_bq");
        // Logs the click to the statistics helper and the local click log under two event names
        // before opening the label's book list.
        DataStatistics.getInstance(this).detailLabelBtn();
        saveClickEvent("Detail_labelBtn");
        DataStatistics.getInstance(this).book_tag();
        saveClickEvent("book_tag");
        Intent intent = new Intent(this, LabelBooksActivity.class);
        intent.putExtra("tagID", bookLabel.getBookLabelId());
        intent.putExtra("tagName", bookLabel.getBookLabelName());
        startActivity(intent);
    }

    private void startLoadingDialog() {
        // Each call creates and shows a new dialog, and the field keeps only the newest one, which
        // is the one stopLoadingDialog dismisses.
        mLoadingDialog = PurchaseLoadingDialog.newInstance();
        mLoadingDialog.show(getSupportFragmentManager(), "PurchaseLoadingDialog");
    }

    private void stopLoadingDialog() {
        if (mLoadingDialog != null) {
            // Dismisses with state loss allowed, so this also works after the activity has saved
            // its state; the null check covers the case where no dialog was ever started.
            mLoadingDialog.dismissAllowingStateLoss();
        }
    }

    private void setData() {
        // Draws only when at least three entries exist from currentPos on. With 5 books and
        // currentPos 2 the check is 5 > 4 and entries 2, 3 and 4 are shown; with currentPos 3 it
        // is 5 > 5, so the views keep what they showed before.
        if (mRecommendBooksList != null && mRecommendBooksList.size() > currentPos + 2) {
            StoreBook storeBook1 = mRecommendBooksList.get(currentPos);
            PicassoManager.getInstance()
                    .displayBookIcon(BookDetailActivity.this, storeBook1.getCoverImagePath(), mIvRecommendBookIcon1);
            mTvRecommendBookTitle1.setText(ARUtil.getInstance().stringFilter(storeBook1.getBookName()));
            mIvRecommendVip1.setVisibility(storeBook1.isVipFlag() ? View.VISIBLE : View.GONE);

            // States -1 and 4 are both shown as -1. States 0 to 3 and -2, which refreshBookState
            // sets for books needing an update, are passed through as they are. Any other value
            // leaves the bar's previous state type.
            switch (storeBook1.getLoadState()) {
                case -1:
                case 4:
                    mCpDownloadState1.setStateType(-1);
                    break;
                case 1:
                case 2:
                case 3:
                case -2:
                case 0:
                    mCpDownloadState1.setStateType(storeBook1.getLoadState());
                    break;
            }
            mCpDownloadState1.setProgress(storeBook1.getDownloadPercent());
            mCpDownloadState1.setEnabled(true);

            StoreBook storeBook2 = mRecommendBooksList.get(currentPos + 1);
            // The second and third covers use the displayBookIcon overload without a context,
            // unlike the first.
            PicassoManager.getInstance().displayBookIcon(storeBook2.getCoverImagePath(), mIvRecommendBookIcon2);
            mTvRecommendBookTitle2.setText(ARUtil.getInstance().stringFilter(storeBook2.getBookName()));
            mIvRecommendVip2.setVisibility(storeBook2.isVipFlag() ? View.VISIBLE : View.GONE);

            switch (storeBook2.getLoadState()) {
                case -1:
                case 4:
                    mCpDownloadState2.setStateType(-1);
                    break;
                case 1:
                case 2:
                case 3:
                case -2:
                case 0:
                    mCpDownloadState2.setStateType(storeBook2.getLoadState());
                    break;
            }
            mCpDownloadState2.setProgress(storeBook2.getDownloadPercent());
            mCpDownloadState2.setEnabled(true);


            StoreBook storeBook3 = mRecommendBooksList.get(currentPos + 2);
            PicassoManager.getInstance().displayBookIcon(storeBook3.getCoverImagePath(), mIvRecommendBookIcon3);
            mTvRecommendBookTitle3.setText(ARUtil.getInstance().stringFilter(storeBook3.getBookName()));
            mIvRecommendVip3.setVisibility(storeBook3.isVipFlag() ? View.VISIBLE : View.GONE);

            switch (storeBook3.getLoadState()) {
                case -1:
                case 4:
                    mCpDownloadState3.setStateType(-1);
                    break;
                case 1:
                case 2:
                case 3:
                case -2:
                case 0:
                    mCpDownloadState3.setStateType(storeBook3.getLoadState());
                    break;
            }
            mCpDownloadState3.setProgress(storeBook3.getDownloadPercent());
            mCpDownloadState3.setEnabled(true);
        }
    }

    private void refreshBookState(boolean hideDownLoadInfo) {
        // Returns early when there is nothing to update, either no recommended books or no books
        // in the local database.
        if (mRecommendBooksList == null || mRecommendBooksList.size() == 0) {
            return;
        }
        List<Book> listBooks = MXRDBManager.getInstance(BookDetailActivity.this).getAllBooks();
        //如果是空的话，就不用更新状态了
        if (listBooks == null || listBooks.size() == 0) {
            return;
        }
        /** 按本地书籍更新推荐列表的下载状态 */
        for (Book book : listBooks) {
            if (book != null) {
                if (book.isNeedUpdate()) {
                    // Marks the local Book object itself with -2 as well, not only the matching
                    // StoreBook.
                    book.setLoadState(-2);
                }
                synchronized (mListLock) {
                    for (StoreBook storeBook : mRecommendBooksList) {
                        if (book.getGUID().equals(storeBook.getGUID())) {

                            if (book.isNeedUpdate()) {
                                storeBook.setLoadState(-2);
                            } else {
                                // A finished download, shown by 100 percent or state 3, is stored
                                // as state 3 with exactly 100 percent. Otherwise the percent is
                                // first rebuilt from cached progress by resetDownloadPercent and
                                // then copied over.
                                if (book.getDownloadPercent() >= 100
                                    || book.getLoadState() == 3) {
                                    storeBook.setLoadState(3);
                                    storeBook.setDownloadPercent(100);
                                } else {
                                    resetDownloadPercent(book);
                                    storeBook.setLoadState(book.getLoadState());
                                    storeBook.setDownloadPercent(book.getDownloadPercent());
                                }
                            }
                            // When hideDownLoadInfo is false the local record's ids, sizes, paths,
                            // unlock data and tags are also copied onto the store entry.
                            if (!hideDownLoadInfo) {
                                storeBook.setId(book.getID());
                                storeBook.setBookId(book.getBookID());
                                storeBook.setDownloadTimes((int) book.getDownloadTime());
                                storeBook.setBookReadTimes((int) book.getReadTime());
                                storeBook.setBookSize(book.getBookSize());
                                storeBook.setBookPress(book.getPressID());
                                storeBook.setBookType(book.getBookType());
                                storeBook.setCreateDate(book.getCreateDate());
                                storeBook.setAppDownloadPath(book.getPath());
                                storeBook.setFileListURL(book.getFileListURL());
                                storeBook.setSerialNum(book.getSerialNum());
                                storeBook.setUnlockType(book.getUnlockType());
                                storeBook.setBookTagList(book.getBookTagList());
                                storeBook.setBookListID(book.getBookListID());
                                storeBook.setLockedPage(book.getLockedPage());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the percentage of an unfinished download from the downloader's cached byte count.
     * With 512 bytes cached of a 2048-byte book it stores 25.0; a cached count of 3000 is first
     * cut to 2048, giving 100.
     */
    private void resetDownloadPercent(Book book) {
        if (book.getDownloadPercent() < 100) {
            long curSize = DownloadHelper.getInstance().getCachedProgressData(book.getGUID());
            if (curSize > book.getBookSize()) {
                curSize = book.getBookSize();
            }

            // A zero cached count or zero book size gives 0 percent, which also keeps the division
            // below from dividing by zero.
            if ((curSize == 0) || (book.getBookSize() == 0)) {
                book.setDownloadPercent(0);
            } else {
                book.setDownloadPercent(curSize * 100.f / book.getBookSize());
            }
        } else {
            book.setDownloadPercent(100);
        }
    }

    @Override
    public void onDetailSuccess(Book detailBook) {
        if (detailBook != null) {
            // Converts the fetched Book, then swaps it into the list at the index of the first
            // entry with the same GUID, keeping the list's order. Only the first match is replaced
            // because of the break.
            final StoreBook storeBookDetail = ConversionUtils.bookToStoreBook(detailBook);
            synchronized (mListLock) {
                for (int i = 0; i < mRecommendBooksList.size(); i++) {
                    StoreBook storeBook = mRecommendBooksList.get(i);
                    if (detailBook.getGUID().equals(storeBook.getGUID())) {
                        mRecommendBooksList.remove(i);
                        mRecommendBooksList.add(i, storeBookDetail);
                        break;
                    }
                }
            }

            //免费单元
            storeBookDetail.setIsUnitFree(mIsUnitFree);

            // Unlocking needs a logged-in user. Otherwise the login flow runs first and the unlock
            // starts from its success callback, so it never happens if login does not succeed.
            if (MethodUtil.getInstance().isUserLogin(BookDetailActivity.this)) {
                unlockBook(storeBookDetail, 3);
            } else {
                MethodUtil.getInstance().goLogin(BookDetailActivity.this, new LoginCallBack() {

                    @Override
                    public void loginSuccess() {
                        unlockBook(storeBookDetail, 3);
                    }
                });
            }
        }
    }

    @Override
    public void onDetailFailed(VolleyError error) {
        Toast.makeText(BookDetailActivity.this, getString(R.string.get_book_detail_fail), Toast.LENGTH_SHORT).show();
    }

    private void showGuide() {
        if (mStoreBook != null) {
            // A true result from the ARUtil check hides the guide. Otherwise the guide is shown
            // and its image picked by book type.
            boolean isEnable = ARUtil.getInstance().getBookDetailGuide(this, mStoreBook.getBookType());

            if (isEnable) {//引导页不允许显示
                mIvGuide.setVisibility(View.GONE);
            } else {//显示引导页，按书籍类型设置图片
                mIvGuide.setVisibility(View.VISIBLE);
                // When the type is null or matches no case, the guide is still made visible but
                // keeps whatever image it had.
                if(mStoreBook.getBookType() != null){
                    switch (mStoreBook.getBookType()){
                        case GUIDE_NORMAL:
                            mIvGuide.setImageResource(R.drawable.guide_book_detail_normal);
                            break;
                        case GUIDE_HAND_DRAW:
                            mIvGuide.setImageResource(R.drawable.guide_book_detail_hand_draw);
                            break;
                        case GUIDE_COLOR_EGG:
                            mIvGuide.setImageResource(R.drawable.guide_book_detail_color_egg);
                            break;
                        case GUIDE_COGNITION_CARD:
                        case GUIDE_COGNITION_CARD_B:
                            mIvGuide.setImageResource(R.drawable.guide_book_detail_rzk);
                            break;
                        case GUIDE_GLASSES_SAFETY:
                        case GUIDE_GLASSES_SAFETY_B:
                            mIvGuide.setImageResource(R.drawable.guide_book_detail_glasses_safety);
                            break;
                        case GUIDE_CURRICULUM_SCHEDULE:
                            mIvGuide.setImageResource(R.drawable.guide_book_detail_curriculum_schedule);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Maps the current book's type to its intro video; a type with no matching case gives an empty
     * string. The same type codes as showGuide are used, but the two cognition-card types get
     * separate videos here while they share one guide image.
     */
    private String getVideoUrl(){
        String url = "";
        switch (mStoreBook.getBookType()){
            case GUIDE_NORMAL:
                url = GUIDE_NORMAL_VIDEO;
                break;
            case GUIDE_HAND_DRAW:
                url = GUIDE_HAND_DRAW_VIDEO;
                break;
            case GUIDE_COLOR_EGG:
                url = GUIDE_COLOR_EGG_VIDEO;
                break;
            case GUIDE_COGNITION_CARD_B:
                url = GUIDE_COGNITION_CARD_B_VIDEO;
                break;
            case GUIDE_COGNITION_CARD:
                url = GUIDE_COGNITION_CARD_VIDEO;
                break;
            case GUIDE_GLASSES_SAFETY:
            case GUIDE_GLASSES_SAFETY_B:
                url = GUIDE_GLASSES_SAFETY_VIDEO;
                break;
            case GUIDE_CURRICULUM_SCHEDULE:
                url = GUIDE_CURRICULUM_SCHEDULE_VIDEO;
                break;
        }

        return url;
    }

    private void setCommentNum() {

        // Raises a negative count to zero; a count of zero or more is left as it is.
        if (mCount < 0) {
            mCount = 0;
        }
    }

    private void showPublisherInfo(String pressId) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On Back, posts a LaunchAdsModel event on the default EventBus before the usual key
        // handling, which still runs for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            EventBus.getDefault().post(new LaunchAdsModel());
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Keeps the UnlockBook in a field so it outlives this call while unLockAndDownload runs with
     * the given type.
     */
    public void unlockBook(BookInfo book, int type) {
        mUnlockStoreBook = new UnlockBook(this, book);
        mUnlockStoreBook.unLockAndDownload(type);
    }

    @Override
    public void onBookCommentContainer(BookComment bookComment) {

        mClickBookComment = bookComment;
        int commentCotainerID = bookComment.getCommentID();
        Intent intent;
        intent = new Intent(this, UserCommentActivity.class);
        intent.putExtra("commentID", commentCotainerID);
        // Opens the comment's page for a result; request code 12 tells this launch apart when the
        // result comes back.
        startActivityForResult(intent, 12);

    }

    @Override
    public void onBookCommentDelete(final BookComment bookComment) {
        mClickBookComment = bookComment;
        // The dialog cannot be cancelled, so it closes only through its buttons. Confirm calls
        // delComment with the comment's id, and Cancel only dismisses.
        mCurrentDialog = MaterialDialogUtil.getDialogCtrlView(this);
        ((MaterialDialog) mCurrentDialog).getBuilder().cancelable(false)
                .content(R.string.sure_to_delete_dynamic_comment)
                .positiveText(getResources().getString(R.string.confirm_message))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        delComment(bookComment.getCommentID());
                    }
                })
                .negativeText(getResources().getString(R.string.cancel_message))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void onBookCommentPrasie(View viewAnim, BookComment bookComment) {
        this.mClickBookComment = bookComment;
        // Updates the stored comment at the index from getClickCommentIndex, which uses
        // mClickBookComment; that is why it is set just above.
        int clickIndex = getClickCommentIndex();
        if (!bookComment.isZan()) {
            // Liking sends the like, marks the stored comment as liked with one more like, shows
            // the selected icon and the count, and restarts the praise animation.
            praiseBookComment(bookComment.getCommentID());
            mList.get(clickIndex).setZan(true);
            mList.get(clickIndex).setZanCount(bookComment.getZanCount() + 1);
            ((ImageView) viewAnim.findViewById(R.ViewIds.iv_zan)).setImageResource(R.drawable.img_bookdetail_comment_like_select);
            viewAnim.findViewById(R.ViewIds.tv_praise_ani).clearAnimation();
            viewAnim.findViewById(R.ViewIds.tv_count_zan).setVisibility(View.VISIBLE);
            ((TextView) viewAnim.findViewById(R.ViewIds.tv_count_zan)).setText(String.valueOf(bookComment.getZanCount()));
            startBookCommentPraiseAnimation(viewAnim.findViewById(R.ViewIds.tv_praise_ani));
        } else {
            cancelPraiseBookComment(bookComment.getCommentID());
            mList.get(clickIndex).setZan(false);
            ((ImageView) viewAnim.findViewById(R.ViewIds.iv_zan)).setImageResource(R.drawable.img_bookdetail_comment_like_noral);
            // Unliking lowers the count and never goes below zero. From 1 like the count becomes
            // 0, the counter view is hidden and 0 is stored.
            int count = bookComment.getZanCount() - 1;
            if (count <= 0) {
                viewAnim.findViewById(R.ViewIds.tv_count_zan).setVisibility(View.GONE);
                count = 0;
            } else {
                viewAnim.findViewById(R.ViewIds.tv_count_zan).setVisibility(View.VISIBLE);
                ((TextView) viewAnim.findViewById(R.ViewIds.tv_count_zan)).setText(String.valueOf(count));
            }
            mList.get(clickIndex).setZanCount(count);
            viewAnim.findViewById(R.ViewIds.tv_praise_ani).clearAnimation();
        }
    }

    @Override
    public void onBookCommentReply(BookComment bookComment) {
        DataStatistics.getInstance(this).detailReplyBtn();
        saveClickEvent("Detail_replyBtn");
        this.mClickBookComment = bookComment;
        // Opens the reply dialog for this comment, passing its id as a string and the author's
        // nickname, after logging the reply click.
        showCommentDialog(4, String.valueOf(bookComment.getCommentID()), bookComment.getNickname());
    }

}
