/*
 * Shows a book's detail page: it binds click handlers, registers with the download, update and
 * colour-egg managers, fills the views from mStoreBook, and loads a list of zones and a blurred
 * cover background in the background. Zone data comes from a Retrofit call on an IO thread and is
 * inflated into rows on the main thread. The cover image is fetched on a plain worker thread,
 * decoded at half size, blurred and set as the content background through runOnUiThread.
 * mStoreBook, mBookStateType and mCollectState are shared state: setBtnCollectState changes the
 * load state that setDetailData later reads to choose the bottom bar. initData must run before
 * initListener, because initListener uses the comment snippet that initData creates.
 */
package com.syviria.oldapp.dreambook.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.android.arouter.launcher.ARouter;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.network.BaseObserver;
import com.syviria.network.RetrofitClient;
import com.syviria.network.utils.LoadImageHelper;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.adapter.BookLabelAdapter;
import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.manager.PurchaseLogsManager;
import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.model.BookComment;
import com.syviria.oldapp.dreambook.model.IDownloadListener;
import com.syviria.oldapp.dreambook.model.StoreBook;
import com.syviria.oldapp.dreambook.model.UserCommentContent;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.BookDetailUtils;
import com.syviria.oldapp.dreambook.util.DensityUtil;
import com.syviria.oldapp.dreambook.util.FileKit;
import com.syviria.oldapp.dreambook.util.ImageUtil;
import com.syviria.oldapp.dreambook.util.MXRBookUpdateManager;
import com.syviria.oldapp.dreambook.util.MXRCaiDanManager;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.db.DBActivationManager;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.downloader.MXRDownloadManager;
import com.syviria.oldapp.dreambook.view.snippet.BookDetailCommentSnippet;
import com.syviria.oldapp.dreambook.view.widget.DownloadProgressBar;
import com.syviria.oldapp.dreambook.view.widget.FullyLinearLayoutManager;
import com.syviria.oldapp.dreambook.view.widget.GoldenStarView;
import com.syviria.oldapp.dreambook.view.widget.RoundedImageView;
import com.syviria.oldapp.dreambook.view.widget.TextProgressBar;
import com.syviria.oldapp.dreambook.webapi.BookDetailApi;
import com.syviria.oldapp.dreambook.webapi.model.BookDetailZone;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class BookDetailOldActivity extends AppCompatActivity implements View.OnClickListener,
        IDownloadListener, MXRBookUpdateManager.IBookUpdateListener,
        MXRCaiDanManager.IColorEggListener, BookLabelAdapter.LabelItemClickListener,
        BookDetailUtils.BookDetail, BookDetailCommentSnippet.BookCommentOperateListener {

    private StoreBook mStoreBook;
    private GoldenStarView mRbZan;
    private TextView mTvLoadFailed;
    private ImageView mIvBookCover;
    private LinearLayout mLlInsideFloat;
    private TextView mTvPublisher;
    private LinearLayout mTvDetailLinear;
    private LinearLayout mTvCommentLinear;
    private ImageView mIvBuy;
    private DownloadProgressBar mPbDownload;
    private View mIvShare;
    private ImageView mIvVideo;
    private LinearLayout mTvJoinTalk;
    private TextProgressBar mCpDownloadState1;
    private TextProgressBar mCpDownloadState2;
    private TextProgressBar mCpDownloadState3;
    private RecyclerView mRvBookTag;
    private LinearLayout mLlOutsideFloat;
    private ImageView mIvIsli;
    private ImageView mIvCollect;
    /**
     * Collect flag, 0 or 1; only setBtnCollectState writes it and sets the matching icon.
     */
    private int mCollectState = 0;
    private FrameLayout mLContent;
    private TextView mTvBookName;
    private CollapsingToolbarLayout collapsing_toolbar_layout;

    private Bitmap mBlurBitmap;

    private RelativeLayout bdVip;

    private TextView zonePayTxt;

    private ImageView mIvRecommendBookIcon1;
    private ImageView mIvRecommendBookIcon2;
    private ImageView mIvRecommendBookIcon3;
    private TextView mTvDownloadedCount;
    private TextView mTvReadCount;
    private ImageView mIvGuide;
    private TextView mTvLookMore;
    private Book mBook;
    private LinearLayout mLlQuestionStart;
    private TextView mTvBookContents;
    private TextView mTvRecommendChangeList;
    private TextView mTvNeedBook;
    private TextView mTvDeclare;
    private RelativeLayout mrlCheck;
    private CheckBox mCheckbox;
    private ImageView mImgEgg;
    private LinearLayout mLlDetailBottom;

    /**
     * Starts as UN_KNOW; setBtnCollectState moves it between UN_KNOW and COLLECT only, so other
     * states are never overwritten there.
     */
    private MXRConstant.BOOK_STATE_TYPE mBookStateType = MXRConstant.BOOK_STATE_TYPE.UN_KNOW;
    private List<UserCommentContent> mUnUploadUserCommentList;
    private List<BookComment> mUnUploadBookCommentList;
    private boolean mIsNeedShowBuy = true; //是否需要显示购买按钮

    private TextView mTvBottomBuyBook;
    private TextView mTvBottomBuyVip;
    private LinearLayout mZoneList;

    private LinearLayout zoneBottomll;

    /**
     * Created in initData; messages reach onMXRHandler only while the activity is still softly
     * reachable.
     */
    private MxrHandler mHandler = null;

    /**
     * When true, initZoneList hides the zone section and sends no request.
     */
    private boolean isZhuanqu;
    /**
     * When true, setDetailData always shows the regular bottom bar instead of the zone pay bar.
     */
    private boolean isPurchaseType;
    private BookDetailCommentSnippet mBookDetailCommentSnippet;
    private String mBookGUID;
    private List<BookComment> mList;
    private LinearLayout mLlZone;

    /**
     * Holds the activity through a SoftReference, so a queued message does not keep a finished
     * page alive. Once the reference is cleared, the message is dropped. The constructor accepts
     * any Activity, but handleMessage casts to BookDetailOldActivity, so only that class may be
     * passed in.
     */
    private static class MxrHandler extends Handler {
        private SoftReference<Activity> contextSoftRef = null;

        public MxrHandler(final Activity context) {
            contextSoftRef = new SoftReference<>(context);
        }

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            if (contextSoftRef.get() != null) {
                ((BookDetailOldActivity) contextSoftRef.get()).onMXRHandler(msg);
            }
        }

    }


    /**
     * Every view listed here uses this activity as its View.OnClickListener, so one onClick
     * dispatches by view. mBookDetailCommentSnippet must already exist, which means initData has
     * to run first.
     */
    private void initListener() {
        mTvPublisher.setOnClickListener(this);
        mTvDetailLinear.setOnClickListener(this);
        mTvCommentLinear.setOnClickListener(this);
        mIvBookCover.setOnClickListener(this);
        mIvCollect.setOnClickListener(this);
        mIvBuy.setOnClickListener(this);
        mPbDownload.setOnClickListener(this);
        mIvShare.setOnClickListener(this);
        mIvVideo.setOnClickListener(this);
        mIvGuide.setOnClickListener(this);
        mTvJoinTalk.setOnClickListener(this);
        mTvRecommendChangeList.setOnClickListener(this);
        mIvRecommendBookIcon1.setOnClickListener(this);
        mCpDownloadState1.setOnClickListener(this);
        mIvRecommendBookIcon2.setOnClickListener(this);
        mCpDownloadState2.setOnClickListener(this);
        mIvRecommendBookIcon3.setOnClickListener(this);
        mCpDownloadState3.setOnClickListener(this);
        mLlInsideFloat.setOnClickListener(this);
        mLlOutsideFloat.setOnClickListener(this);
        mTvLoadFailed.setOnClickListener(this);
        mTvLookMore.setOnClickListener(this);
        mLlQuestionStart.setOnClickListener(this);
        mTvBookContents.setOnClickListener(this);
        bdVip.setOnClickListener(this);
        mrlCheck.setOnClickListener(this);
        mBookDetailCommentSnippet.setBookCommentOperateListener(this);
        mImgEgg.setOnClickListener(this);
        mCheckbox.setOnClickListener(this);
        mCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton button, final boolean isChecked) {
                // Checked expands the declaration text to unlimited lines; unchecked collapses it
                // back to two lines.
                if (isChecked) {
                    mTvDeclare.setMaxLines(Integer.MAX_VALUE);
                    mCheckbox.setChecked(true);
                } else {
                    mTvDeclare.setMaxLines(2);
                    mCheckbox.setChecked(false);
                }

            }
        });
        mTvBottomBuyBook.setOnClickListener(this);
        mTvBottomBuyVip.setOnClickListener(this);
        zonePayTxt.setOnClickListener(this);
    }

    /**
     * Registers this activity with three singleton managers and reads the activation state for
     * mBookGUID, so mBookGUID must be set before this runs. The comment lists start empty, and
     * mStoreBook starts as a blank StoreBook until the detail data fills it.
     */
    private void initData() {
        MXRCaiDanManager.getInstance().registerColorEggListener(this);
        MXRDownloadManager.getInstance(this).registerDownloadListener(this);
        MXRBookUpdateManager.getInstance().registerListener(this);
        mHandler = new MxrHandler(this);
        isActivated = DBActivationManager.getInstance().isBookActivated(this, mBookGUID);
        mList = new ArrayList<>();
        mUnUploadBookCommentList = new ArrayList<>();
        mUnUploadUserCommentList = new ArrayList<>();
        mStoreBook = new StoreBook();
        mBookDetailCommentSnippet = new BookDetailCommentSnippet(this);
    }

    /**
     * Tags scroll in one horizontal row.
     */
    private void initRecyclerView() {
        FullyLinearLayoutManager layoutManager = new FullyLinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRvBookTag.setLayoutManager(layoutManager);
    }

    /**
     * subscribeOn(io) keeps the request off the main thread, and observeOn(mainThread) lets
     * refreshZoneList touch views directly.
     */
    private void initZoneList() {
        if (isZhuanqu) {
            mLlZone.setVisibility(View.GONE);
            return;
        }

        RetrofitClient.get().create(BookDetailApi.class)
                .response(mBookGUID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<BookDetailZone>>(this) {
                    @Override
                    public void onNext(List<BookDetailZone> bookDetailZones) {
                        refreshZoneList(bookDetailZones);
                    }
                });
    }

    /**
     * An empty list hides the section. Otherwise the old rows are removed first, so repeated
     * responses never stack duplicate rows.
     */
    private void refreshZoneList(List<BookDetailZone> bookDetailZones) {
        if (bookDetailZones.size() == 0) {
            mLlZone.setVisibility(View.GONE);
            return;
        }
        mLlZone.setVisibility(View.VISIBLE);
        mZoneList.removeAllViews();
        for (BookDetailZone bookDetailZone : bookDetailZones) {
            // Each zone gets its own inflated row with a 10dp bottom margin, converted to pixels
            // for the device.
            View zoneView = LayoutInflater.from(this).inflate(R.layout.item_detail_zone, null);
            TextView tvZoneName = (TextView) zoneView.findViewById(R.id.zoneName);
            RoundedImageView tvZoneImage = (RoundedImageView) zoneView.findViewById(R.id.zoneImage);
            tvZoneName.setText(bookDetailZone.getName());
            // The response can arrive after the page has closed, so image loading is skipped on a
            // destroyed activity.
            if (!isDestroyed()) {
                LoadImageHelper.loadURLImage(tvZoneImage, bookDetailZone.getCover(), R.drawable.ad_bg);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.bottomMargin = DensityUtil.dip2px(this, 10);
            zoneView.setLayoutParams(layoutParams);
            // The zone is stored as the view tag, and the click handler reads it back from the
            // clicked view.
            zoneView.setTag(bookDetailZone);
            zoneView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rapid repeat taps are ignored, so one tap opens one list screen.
                    if (MoreClickPreventUtil.isDoubleClick()) {
                        return;
                    }
                    BookDetailZone bookDetailZone = (BookDetailZone) v.getTag();


                    // tagId falls back to 0 when the id's text is not all digits. For example, an
                    // id of -5 becomes "-5", and the '-' makes isDigitsOnly false, so 0 is sent.
                    ARouter.getInstance()
                            .build("/oldApp/BooksActivity")
                            .withInt("tagId", TextUtils.isDigitsOnly(bookDetailZone.getId() + "") ? bookDetailZone.getId() : 0)
                            .withString("tagName", bookDetailZone.getName())
                            .withString("special_icon", bookDetailZone.getCover())
                            .withString("special_desc", bookDetailZone.getDescription())
                            .withString("laypertype", "one_layer")
                            .withInt("download_source_type", 6)
                            .navigation();
                }
            });


            mZoneList.addView(zoneView);
        }
    }

    /**
     * 解锁外部的文件
     */
    private void unlockExternalBook() {
        // Reads a Book cached under the key ".file_external_book". If nothing is cached, the
        // method returns without removing anything.
        Book externalBook = (Book) FileKit.getObject(BookDetailOldActivity.this, ".file_external_book");

        if (externalBook == null) return;

        // Unlock type 2, book type "107" or "105", and no activation lead to a confirmation
        // dialog; the positive button then acts like a tap on the download button.
        if (mStoreBook.getUnlockType() == 2 && ("107".equals(mStoreBook.getBookType()) || "105".equals(mStoreBook.getBookType())) && !isActivated) {
            MaterialDialogUtil.getDialogCtrlView(BookDetailOldActivity.this).getBuilder()
                    .cancelable(false)
                    .content(R.string.need_buy)
                    .positiveText(getResources().getString(R.string.buy_now))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // Sound effects are switched off around performClick, so the simulated
                            // tap makes no click sound, and then switched back on.
                            mPbDownload.setSoundEffectsEnabled(false);
                            mPbDownload.performClick();
                            mPbDownload.setSoundEffectsEnabled(true);
                        }

                    })
                    .negativeText(getResources().getString(R.string.cancel_message))
                    .show();
        } else {
            mPbDownload.setSoundEffectsEnabled(false);
            mPbDownload.performClick();
            mPbDownload.setSoundEffectsEnabled(true);
        }

        // Runs right after the dialog is shown, before the user answers, so the cached file is
        // consumed once whichever branch ran.
        FileKit.remove(BookDetailOldActivity.this, ".file_external_book");
    }

    /**
     * State 0 clears a COLLECT state back to UN_KNOW with load state -1. State 1 sets COLLECT with
     * load state 4, but only from UN_KNOW. Any other value is ignored.
     */
    private void setBtnCollectState(int state) {
        switch (state) {
            case 0:
                mCollectState = 0;
                if (MXRConstant.BOOK_STATE_TYPE.COLLECT == mBookStateType) {
                    mBookStateType = MXRConstant.BOOK_STATE_TYPE.UN_KNOW;
                    mStoreBook.setLoadState(-1);
                }
                mIvCollect.setImageResource(R.drawable.detail_no_zan);
                break;

            case 1:
                mCollectState = 1;
                if (mBookStateType == MXRConstant.BOOK_STATE_TYPE.UN_KNOW) {
                    mBookStateType = MXRConstant.BOOK_STATE_TYPE.COLLECT;
                    mStoreBook.setLoadState(4);
                }
                mIvCollect.setImageResource(R.drawable.detail_zan);
                break;

            default:
                break;
        }
    }

    private boolean isActivated = false;

    /**
     * Counts below 100000 go through dealIntlNumber; 100000 and above use snapExchangeTimes. For
     * example, 99999 takes the first branch and 100000 the second.
     */
    private void setSnaplearnDataNum() {
        if (mStoreBook.getBookReadTimes() < 100000) {
            mTvReadCount.setText(MethodUtil.getInstance().dealIntlNumber(String.valueOf(mStoreBook.getBookReadTimes())));
        } else {
            mTvReadCount.setText(MethodUtil.getInstance().snapExchangeTimes(mStoreBook.getBookReadTimes()));
        }
        if (mStoreBook.getDownloadTimes() < 100000) {
            mTvDownloadedCount.setText(MethodUtil.getInstance().dealIntlNumber(String.valueOf(mStoreBook.getDownloadTimes())));
        } else {
            mTvDownloadedCount.setText(MethodUtil.getInstance().snapExchangeTimes(mStoreBook.getDownloadTimes()));
        }
    }

    /**
     * Counts below 10000 are shown as is. Larger counts are divided by 10000 as a float, so 25000
     * gives 2.5; without the cast, integer division would give 2.
     */
    private void setDetailDataNum() {
        if (mStoreBook.getBookReadTimes() < 10000) {
            mTvReadCount.setText(getResources().getString(R.string.person_placeholder, mStoreBook.getBookReadTimes()));
        } else {
            mTvReadCount.setText(getResources().getString(R.string.ten_thousand_person_placeholder,
                    (float) mStoreBook.getBookReadTimes() / 10000));
        }

        if (mStoreBook.getDownloadTimes() < 10000) {
            mTvDownloadedCount.setText(getResources().getString(R.string.times_placeholder, mStoreBook.getDownloadTimes()));
        } else {
            mTvDownloadedCount.setText(getResources().getString(R.string.ten_thousand_times_placeholder,
                    (float) mStoreBook.getDownloadTimes() / 10000));
        }
    }


    private void setDetailData() {

        setDetailDataNum();
        // A negative praise count is clamped to 0 before anything uses it.
        if (mStoreBook.getPraiseTimes() < 0) {
            mStoreBook.setPraiseTimes(0);
        }
        if ("1".equals(mStoreBook.getBookType())) {
            ARUtil.getInstance().saveHandDrawMailURL(this, mBookGUID, mStoreBook.getBookMailUrl());
        } else if ("4".equals(mStoreBook.getBookType())) {
            mIsNeedShowBuy = false;
        }

        // The buy icon and hint are hidden for type "200", once type "4" has cleared
        // mIsNeedShowBuy, or when there is no mail URL.
        if ("200".equals(mStoreBook.getBookType()) || !mIsNeedShowBuy || TextUtils.isEmpty(mStoreBook.getBookMailUrl())) {
            mIvBuy.setVisibility(View.GONE);
            mTvNeedBook.setVisibility(View.GONE);
        }

        // Encoded cover path plus the date string from the create date; setBlurBackground builds
        // the same string, so both load one image URL.
        String path = MethodUtil.getInstance().encode(mStoreBook.getCoverImagePath()) + ARUtil.getInstance().getDateString(mStoreBook.getCreateDate());
        if (!isDestroyed()) {
            LoadImageHelper.loadURLRoundImageBorder(mIvBookCover, path, R.drawable.book_cover_white_bg);
        }

        // The icon turns to collected only if the book is in the database, mBook is set, it is on
        // the shelf, and bit 0 of shelfType is set. A book that exists without these keeps its
        // current state; a missing book is reset to 0.
        if (MXRDBManager.getInstance(this).isBookExist(mBookGUID)) {
            if (mBook != null && ARUtil.getInstance().getIsAddShelf(this, mBookGUID)) {
                if ((mBook.getShelfType() & 1) != 0) {
                    setBtnCollectState(1);
                }
            }
        } else {
            setBtnCollectState(0);
        }
        if (!TextUtils.isEmpty(mStoreBook.getBookName())) {
            mTvBookName.setText(mStoreBook.getBookName());
            collapsing_toolbar_layout.setTitle(mStoreBook.getBookName());
        }

        if (!TextUtils.isEmpty(mStoreBook.getPublisher())) {
            // Publisher names longer than five characters are cut, so "ABCDEFG" is shown as
            // "ABCDE".
            if (mStoreBook.getPublisher().length() > 5) {
                mTvPublisher.setText(getResources().getString(R.string.publisher_placeholder, mStoreBook.getPublisher().substring(0, 5)));
            } else {
                mTvPublisher.setText(getResources().getString(R.string.publisher_placeholder, mStoreBook.getPublisher()));
            }
        }

        if (mStoreBook.isNeedShowPublisherInfo() == 1) {
            mTvDeclare.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(mStoreBook.getBookDesc())) {
            // Literal "#r#n" markers are removed from the description.
            mTvBookContents.setText(mStoreBook.getBookDesc().replace("#r#n", ""));
        }

        // The star value is halved as a float, so 7 fills 3.5 stars.
        mRbZan.setStarFillCount(this, (float) mStoreBook.getStars() / 2);


        updateDownloadButtonState();

        if (mStoreBook.getQaId() == 0) {
            mLlQuestionStart.setVisibility(View.GONE);
        } else {
            mLlQuestionStart.setVisibility(View.VISIBLE);
        }

        if ("200".equals(mStoreBook.getBookType()) || "110".equals(mStoreBook.getBookType())) {
            mIvVideo.setVisibility(View.GONE);
        } else {
            mIvVideo.setVisibility(View.VISIBLE);
        }


        if (this.mIvIsli != null) {
            if (mStoreBook.isSupportIsli()) {
                this.mIvIsli.setVisibility(View.VISIBLE);
            } else {
                this.mIvIsli.setVisibility(View.GONE);
            }
        } else if (mIvIsli != null) {
            mIvIsli.setVisibility(View.GONE);
        }


        if (!"4".equals(mStoreBook.getBookType())) {
            mImgEgg.setVisibility(View.GONE);
        } else {
            mImgEgg.setVisibility(View.VISIBLE);

        }

        mIvShare.setVisibility(View.VISIBLE);

        // Load states -1 and 4 are the two values setBtnCollectState writes, and both count as not
        // downloaded.
        boolean alreadyLoad = false;
        if (mStoreBook.getLoadState() == -1 || mStoreBook.getLoadState() == 4) {
            alreadyLoad = false;
        } else {
            alreadyLoad = true;
        }
        // The regular bottom bar wins if the book is a purchase type, already loaded, has unlock
        // type 0, or has been purchased. In the else branch the unlock type is non-zero, so the
        // zone pay bar is shown.
        if(isPurchaseType || alreadyLoad || mStoreBook.getUnlockType() == 0 || PurchaseLogsManager.getInstance().hasPurchased(mStoreBook.getGUID())){
            zoneBottomll.setVisibility(View.GONE);
            mLlDetailBottom.setVisibility(View.VISIBLE);
        }else{
            mLlDetailBottom.setVisibility(View.GONE);
            if (mStoreBook.getUnlockType() != 0 || PurchaseLogsManager.getInstance().hasPurchased(mStoreBook.getGUID())) {
                zoneBottomll.setVisibility(View.VISIBLE);
            }
        }

    }


    /**
     * Network access runs on a new thread because it cannot run on the main thread. On any
     * exception the trace is printed and the background stays unchanged.
     */
    private void setBlurBackground() {
        new Thread(new Runnable() {

            @Override
            public void run() {

                try {

                    String path = MethodUtil.getInstance().encode(mStoreBook.getCoverImagePath()) + ARUtil.getInstance().getDateString(mStoreBook.getCreateDate());
                    URL url = new URL(path);
                    URLConnection conn = url.openConnection();
                    conn.connect();
                    InputStream in = conn.getInputStream();
                    Bitmap mMaskBitmap = getFitSampleBitmap(in);
                    in.close();
                    // A stream that cannot be decoded gives a null bitmap, so no blur or UI update
                    // happens.
                    if (mMaskBitmap != null) {
                        // Blurred with radius 25 and kept in the field that the UI runnable reads.
                        mBlurBitmap = ImageUtil.blur(BookDetailOldActivity.this, mMaskBitmap, 25);
                        // The view background must be set on the main thread, so it is posted
                        // there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                BitmapDrawable bit = new BitmapDrawable(mBlurBitmap);
                                mLContent.setBackground(bit);
                            }
                        });
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The whole stream is buffered, so the bytes can be decoded twice. The first pass only
     * measures bounds and returns no pixels. The second pass uses a fixed sample size of 2, so an
     * 800x1200 image decodes as 400x600, a quarter of the pixels.
     */
    public static Bitmap getFitSampleBitmap(InputStream inputStream) throws Exception {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        byte[] bytes = readStream(inputStream);
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
        opts.inSampleSize = 2;
        opts.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1, then closes both streams. An
     * empty stream yields an empty array.
     */
    public static byte[] readStream(InputStream inputStream) throws Exception {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, len);
        }
        outputStream.close();
        inputStream.close();
        return outputStream.toByteArray();
    }

}
