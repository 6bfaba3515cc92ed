/*
 * Works as one decision routine and two small view helpers. dealNeedDownloadView first tests the
 * book's unlock type, then whether an activity is attached, then either the pay flags or the
 * activity type. Along the way it writes wording into a freshly inflated snippet and, for paid
 * cases, copies that wording into the bottom buy button through setBuyBookText. The isFreeBuy
 * field carries the verdict into a shared tail, which applies the unit-free override, chooses
 * between the download frame and the bottom VIP row, and hands the snippet to the progress bar.
 * setRightCorner is called only from the discount path.
 */
package com.syviria.oldapp.dreambook.activity;

import android.graphics.Paint;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.syviria.oldapp.dreambook.MainApplication;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.adapter.BookLabelAdapter;
import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.model.IDownloadListener;
import com.syviria.oldapp.dreambook.model.StoreBook;
import com.syviria.oldapp.dreambook.util.BookDetailUtils;
import com.syviria.oldapp.dreambook.util.MXRBookUpdateManager;
import com.syviria.oldapp.dreambook.util.MXRCaiDanManager;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.db.DBActivationManager;
import com.syviria.oldapp.dreambook.util.db.DBUserManager;
import com.syviria.oldapp.dreambook.view.snippet.BookDetailCommentSnippet;
import com.syviria.oldapp.dreambook.view.widget.DownloadProgressBar;
import java.math.BigDecimal;

/*
 * Builds the download or purchase area of the book detail screen, choosing its text,
 * icon and visibility from the book's unlock type, activation state and pricing, and
 * sets the corner badge that reflects an active discount.
 */
public class BookDetailActivity extends AppCompatActivity implements
        View.OnClickListener, IDownloadListener, MXRBookUpdateManager.IBookUpdateListener,
        MXRCaiDanManager.IColorEggListener, BookLabelAdapter.LabelItemClickListener,
        BookDetailUtils.BookDetail, BookDetailCommentSnippet.BookCommentOperateListener {

    /**
     * True when the current book can be downloaded without paying; the tail of
     * dealNeedDownloadView reads it for both the bottom button text and the choice of visible
     * area. It is not reset when dealNeedDownloadView starts, so a branch that never assigns it
     * keeps the value stored by an earlier call.
     */
    boolean isFreeBuy;
    /**
     * Read only when the book is paid with an activation code and not with money: 1 leads to the
     * scan prompt, 0 and 2 to the enter-code prompt, and any other value leaves the inflated text
     * unchanged.
     */
    private int mActivationType;
    /**
     * Zero selects the path driven by the pay flags, and any other value selects the path driven
     * by mActivityType. For book type "4", the tail also uses it to pick the download frame over
     * the bottom VIP row for an unpaid book.
     */
    private int mActivityID;
    /**
     * Read only when mActivityID is non-zero: 0 prices at the discount and sets a badge, 1 makes
     * the book free with the free badge, 3 shows the normal price with the free-get wording, and
     * any other value counts as free.
     */
    private int mActivityType;
    /**
     * Price shown on the discount path, and the numerator of the badge ratio in setRightCorner.
     */
    private int mDiscountPrice;
    /**
     * 1 pairs the discount price with the mxb icon and string, and 2 pairs it with the mxz ones.
     * setRightCorner compares it with mNormalPriceType to choose between the generic badge and a
     * numbered one.
     */
    private int mDiscountPriceType;
    /**
     * A value of 1 overrides the outcome of every branch that does not return early and forces the
     * free-download wording.
     */
    private int mIsUnitFree;
    /**
     * Tested for zero on unlock type 8, shown on the pay-money and activity type 3 paths, and used
     * as the denominator of the badge ratio.
     */
    private int mNormalPrice;
    /**
     * Same 1/2 meaning as mDiscountPriceType, but for the normal price; any other value makes the
     * pay-money and activity type 3 branches change nothing.
     */
    private int mNormalPriceType;
    /**
     * Together with mPayMoney, picks one of four pay-mode cases when no activity is attached; both
     * false counts as free.
     */
    private boolean mPayActivationCode;
    private boolean mPayMoney;
    /**
     * Member price placed in the bottom VIP label for a book of type "4" that is not itself a VIP
     * book.
     */
    private int mVipDiscountPrice;

    /**
     * Supplies the unlock type, GUID, VIP flag and book type; it must be set before
     * dealNeedDownloadView runs, because every path dereferences it.
     */
    private StoreBook mStoreBook;
    /**
     * The first button receives the buy text and icon from setBuyBookText and may be struck
     * through for VIP users; the second receives the member-price label.
     */
    private TextView mTvBottomBuyBook, mTvBottomBuyVip;
    /**
     * Every path through dealNeedDownloadView gives this frame and mLlBottomVipBuy opposite
     * visibilities, so exactly one of them is shown afterwards.
     */
    private FrameLayout mFlDownload;
    private LinearLayout mLlBottomVipBuy;
    /**
     * Corner badge; only activity type 1 and setRightCorner write it, and otherwise it keeps its
     * earlier image.
     */
    private ImageView mIvActivity;
    /**
     * Receives the inflated snippet as its initial view at the end of every path.
     */
    private DownloadProgressBar mPbDownload;

    /**
     * setRightCorner sets a badge only while the first is strictly less than the second; if they
     * are equal or reversed, the badge is left as it was.
     */
    private long mActivitySysTime, mActivityEndTime;

    /**
     * Inflates a new snippet on each call, so no snippet text or icon carries over. Only isFreeBuy
     * and the reused bottom bar views keep state between calls.
     */
    private void dealNeedDownloadView() {
        // Inflated with attachToRoot false, so mFlDownload only supplies layout parameters; the
        // view is handed to mPbDownload instead of being added here.
        View snippetDetailView = LayoutInflater.from(BookDetailActivity.this).inflate(R.layout.book_detail_download_content_layout, mFlDownload, false);
        ImageView ivDetailDownload = (ImageView) snippetDetailView.findViewById(R.id.iv_detail_download);
        TextView tvDetailDownload = (TextView) snippetDetailView.findViewById(R.id.tv_detail_download);
        // Unlock type 8 returns early, which skips the unit-free override and the tail's VIP
        // suffix, so the VIP case appends its suffix itself. The zero-price case leaves isFreeBuy
        // untouched.
        if (mStoreBook.getUnlockType() == 8) {
            if (mNormalPrice == 0) {
                ivDetailDownload.setVisibility(View.GONE);
                tvDetailDownload.setText(R.string.free_download);
            } else if (DBActivationManager.getInstance().isBookActivated(BookDetailActivity.this, mStoreBook.getGUID())) {
                ivDetailDownload.setVisibility(View.GONE);
                tvDetailDownload.setText(R.string.free_download);
                isFreeBuy = true;
            } else if (mStoreBook.getIsVipBook() == 1) {
                ivDetailDownload.setVisibility(View.GONE);
                tvDetailDownload.setText(R.string.free_download);
                tvDetailDownload.append(BookDetailActivity.this.getString(R.string.vip_book_free));
                isFreeBuy = true;
            } else {
                ivDetailDownload.setVisibility(View.VISIBLE);
                ivDetailDownload.setImageResource(R.drawable.detail_download_mxz);
                tvDetailDownload.setText(BookDetailActivity.this.getString(R.string.detail_download_mxz_buy, mNormalPrice));
                isFreeBuy = false;
            }
            // Each early return repeats the tail's final setup but always shows the download frame
            // and hides the VIP row, whatever the user's VIP status.
            Log.i("mFlDownload","2");
            mFlDownload.setVisibility(View.VISIBLE);
            mLlBottomVipBuy.setVisibility(View.GONE);
            mPbDownload.setInitialView(snippetDetailView);
            mPbDownload.setStateType(-1);
            mPbDownload.setProgress(0f, mStoreBook.getIsVipBook());
            return;
        } else if (mStoreBook.getUnlockType() == 0) {
            Log.i("mFlDownload","3");
            mFlDownload.setVisibility(View.VISIBLE);
            mLlBottomVipBuy.setVisibility(View.GONE);
            ivDetailDownload.setVisibility(View.GONE);
            tvDetailDownload.setText(R.string.free_download);
            mPbDownload.setInitialView(snippetDetailView);
            mPbDownload.setStateType(-1);
            mPbDownload.setProgress(0f, mStoreBook.getIsVipBook());
            return;
        } else if (mStoreBook.getUnlockType() != 0 && !mStoreBook.isExternalUnlock()) {
            Log.i("mFlDownload","4");
            mFlDownload.setVisibility(View.VISIBLE);
            mLlBottomVipBuy.setVisibility(View.GONE);
            ivDetailDownload.setVisibility(View.GONE);
            tvDetailDownload.setText(R.string.free_download);
            mPbDownload.setInitialView(snippetDetailView);
            mPbDownload.setStateType(-1);
            mPbDownload.setProgress(0f, mStoreBook.getIsVipBook());
            return;
        } else if (mStoreBook.getUnlockType() == 3) {
            // Two account types get a type 3 book free without any activation check; every other
            // account needs an activation record, or else it sees the authorization wording.
            MXRConstant.ACCOUNT2_TYPE accountType = ((MainApplication) getApplication()).getAccountType();
            if (accountType == MXRConstant.ACCOUNT2_TYPE.ECNU_ACCOUNT ||
                    accountType == MXRConstant.ACCOUNT2_TYPE.ECNU_RELATE_ACCOUNT) {
                ivDetailDownload.setVisibility(View.GONE);
                tvDetailDownload.setText(R.string.free_download);
                isFreeBuy = true;
            } else {
                ivDetailDownload.setVisibility(View.GONE);
                if (DBActivationManager.getInstance().isBookActivated(BookDetailActivity.this, mStoreBook.getGUID())) {
                    tvDetailDownload.setText(R.string.free_download);
                    isFreeBuy = true;
                } else {
                    // This paid case does not touch the bottom buy button, and the early return
                    // skips the tail, so the button keeps whatever text it had.
                    tvDetailDownload.setText(R.string.authorization_account_buy);
                    isFreeBuy = false;
                }
            }
            Log.i("mFlDownload","5");
            mFlDownload.setVisibility(View.VISIBLE);
            mLlBottomVipBuy.setVisibility(View.GONE);
            mPbDownload.setInitialView(snippetDetailView);
            mPbDownload.setStateType(-1);
            mPbDownload.setProgress(0f, mStoreBook.getIsVipBook());
            return;
        } else if (mActivityID == 0) {
            if (mPayMoney && mPayActivationCode) {
                if (!MethodUtil.getInstance().isUserLogin(BookDetailActivity.this)) {
                    ivDetailDownload.setVisibility(View.GONE);
                    tvDetailDownload.setText(R.string.buy_now);
                    isFreeBuy = false;
                    setBuyBookText(0, this.getString(R.string.buy_now));
                } else if (DBActivationManager.getInstance().isBookActivated(BookDetailActivity.this, mStoreBook.getGUID())) {
                    ivDetailDownload.setVisibility(View.GONE);
                    tvDetailDownload.setText(R.string.free_download);
                    isFreeBuy = true;
                } else {
                    ivDetailDownload.setVisibility(View.GONE);
                    tvDetailDownload.setText(R.string.buy_now);
                    isFreeBuy = false;
                    setBuyBookText(0, this.getString(R.string.buy_now));
                }
            } else if (mPayMoney && !mPayActivationCode) {
                if (!MethodUtil.getInstance().isUserLogin(BookDetailActivity.this)) {
                    if (mNormalPriceType == 1) {
                        ivDetailDownload.setVisibility(View.VISIBLE);
                        ivDetailDownload.setImageResource(R.drawable.detail_download_mxb);
                        tvDetailDownload.setText(BookDetailActivity.this.getString(R.string.detail_download_mxb_buy, mNormalPrice));
                        isFreeBuy = false;
                        // For book type "4", a VIP user sees the full price struck through, and a
                        // non-VIP book gets a member-price label in coin units. A VIP book leaves
                        // the member label as it was.
                        if (mStoreBook.getBookType().equals("4")) {
                            if (DBUserManager.getInstance().getVipFlag(BookDetailActivity.this) == 1) {
                                mTvBottomBuyBook.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                            }
                            if(mStoreBook.getIsVipBook() != 1){
                                mTvBottomBuyVip.setText("会员价：" + mVipDiscountPrice + "币");
                            }
                        }
                        setBuyBookText(R.drawable.detail_download_mxb, BookDetailActivity.this.getString(R.string.detail_download_mxb_buy, mNormalPrice));
                    } else if (mNormalPriceType == 2) {
                        // A free-by-scan book with price type 2 shows the plain buy prompt, with
                        // no icon or price.
                        if (mStoreBook.isFreeByScan()) {
                            ivDetailDownload.setVisibility(View.GONE);
                            tvDetailDownload.setText(R.string.buy_now);
                            setBuyBookText(0, this.getString(R.string.buy_now));
                            isFreeBuy = false;
                        } else {
                            ivDetailDownload.setVisibility(View.VISIBLE);
                            ivDetailDownload.setImageResource(R.drawable.detail_download_mxz);
                            tvDetailDownload.setText(BookDetailActivity.this.getString(R.string.detail_download_mxz_buy, mNormalPrice));
                            if (mStoreBook.getBookType().equals("4")) {
                                if (DBUserManager.getInstance().getVipFlag(BookDetailActivity.this) == 1) {
                                    mTvBottomBuyBook.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                                }
                                if(mStoreBook.getIsVipBook() != 1){
                                    // Same label as the type 1 case but with the unit that matches
                                    // the mxz price type.
                                    mTvBottomBuyVip.setText("会员价：" + mVipDiscountPrice + "钻");
                                }
                            }
                            setBuyBookText(R.drawable.detail_download_mxz, BookDetailActivity.this.getString(R.string.detail_download_mxz_buy, mNormalPrice));
                            isFreeBuy = false;
                        }
                    }
                } else if (DBActivationManager.getInstance().isBookActivated(BookDetailActivity.this, mStoreBook.getGUID())) {
                    ivDetailDownload.setVisibility(View.GONE);
                    tvDetailDownload.setText(R.string.free_download);
                    isFreeBuy = true;
                } else {
                    // Repeats the logged-out price display, so a logged-in user without activation
                    // sees identical text.
                    if (mNormalPriceType == 1) {
                        ivDetailDownload.setVisibility(View.VISIBLE);
                        ivDetailDownload.setImageResource(R.drawable.detail_download_mxb);
                        tvDetailDownload.setText(BookDetailActivity.this.getString(R.string.detail_download_mxb_buy, mNormalPrice));
                        if (mStoreBook.getBookType().equals("4")) {
                            if (DBUserManager.getInstance().getVipFlag(BookDetailActivity.this) == 1) {
                                mTvBottomBuyBook.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                            }
                            if(mStoreBook.getIsVipBook() != 1){
                                mTvBottomBuyVip.setText("会员价：" + mVipDiscountPrice + "币");
                            }
                        }
                        setBuyBookText(R.drawable.detail_download_mxb, BookDetailActivity.this.getString(R.string.detail_download_mxb_buy, mNormalPrice));
                        isFreeBuy = false;
                    } else if (mNormalPriceType == 2) {
                        if (mStoreBook.isFreeByScan()) {
                            ivDetailDownload.setVisibility(View.GONE);
                            tvDetailDownload.setText(R.string.buy_now);
                            setBuyBookText(0, this.getString(R.string.buy_now));
                            isFreeBuy = false;
                        } else {
                            ivDetailDownload.setVisibility(View.VISIBLE);
                            ivDetailDownload.setImageResource(R.drawable.detail_download_mxz);
                            tvDetailDownload.setText(BookDetailActivity.this.getString(R.string.detail_download_mxz_buy, mNormalPrice));
                            if (mStoreBook.getBookType().equals("4")) {
                                if (DBUserManager.getInstance().getVipFlag(BookDetailActivity.this) == 1) {
                                    mTvBottomBuyBook.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                                }
                                if(mStoreBook.getIsVipBook() != 1){
                                    mTvBottomBuyVip.setText("会员价：" + mVipDiscountPrice + "钻");
                                }
                            }
                            setBuyBookText(R.drawable.detail_download_mxz, BookDetailActivity.this.getString(R.string.detail_download_mxz_buy, mNormalPrice));
                            isFreeBuy = false;
                        }
                    }
                }
            } else if (!mPayMoney && mPayActivationCode) {
                if (mActivationType == 1) {
                    if (DBActivationManager.getInstance().isBookActivated(BookDetailActivity.this, mStoreBook.getGUID())) {
                        Log.i("mFlDownload","6");
                        mFlDownload.setVisibility(View.VISIBLE);
                        mLlBottomVipBuy.setVisibility(View.GONE);
                        ivDetailDownload.setVisibility(View.GONE);
                        tvDetailDownload.setText(R.string.free_download);
                        mPbDownload.setInitialView(snippetDetailView);
                        mPbDownload.setStateType(-1);
                        mPbDownload.setProgress(0f, mStoreBook.getIsVipBook());
                        return;
                    }
                    if (!MethodUtil.getInstance().isUserLogin(BookDetailActivity.this)) {
                        ivDetailDownload.setVisibility(View.GONE);
                        tvDetailDownload.setText(R.string.scan_free);
                        setBuyBookText(0, this.getString(R.string.scan_free));
                        isFreeBuy = false;
                    } else {
                        if (DBActivationManager.getInstance().isBookActivated(BookDetailActivity.this, mStoreBook.getGUID())) {
                            ivDetailDownload.setVisibility(View.GONE);
                            tvDetailDownload.setText(R.string.free_download);
                            isFreeBuy = true;
                        } else {
                            ivDetailDownload.setVisibility(View.GONE);
                            tvDetailDownload.setText(R.string.scan_free);
                            setBuyBookText(0, this.getString(R.string.scan_free));
                            isFreeBuy = false;
                        }
                    }
                } else if (mActivationType == 2 || mActivationType == 0) {
                    if (!MethodUtil.getInstance().isUserLogin(BookDetailActivity.this)) {
                        ivDetailDownload.setVisibility(View.GONE);
                        tvDetailDownload.setText(R.string.input_code_buy);
                        setBuyBookText(0, this.getString(R.string.input_code_buy));
                        isFreeBuy = false;
                    } else {
                        if (DBActivationManager.getInstance().isBookActivated(BookDetailActivity.this, mStoreBook.getGUID())) {
                            ivDetailDownload.setVisibility(View.GONE);
                            tvDetailDownload.setText(R.string.free_download);
                            isFreeBuy = true;
                        } else {
                            ivDetailDownload.setVisibility(View.GONE);
                            tvDetailDownload.setText(R.string.input_code_buy);
                            setBuyBookText(0, this.getString(R.string.input_code_buy));
                            isFreeBuy = false;
                        }
                    }
                }
            } else {
                ivDetailDownload.setVisibility(View.GONE);
                tvDetailDownload.setText(R.string.free_download);
                isFreeBuy = true;
            }
        } else if (mActivityType == 0) {
            if (MethodUtil.getInstance().isUserLogin(BookDetailActivity.this)) {
                if (DBActivationManager.getInstance().isBookActivated(BookDetailActivity.this, mStoreBook.getGUID())) {
                    ivDetailDownload.setVisibility(View.GONE);
                    tvDetailDownload.setText(R.string.free_download);
                    isFreeBuy = true;
                } else {
                    if (mDiscountPriceType == 1) {
                        ivDetailDownload.setVisibility(View.VISIBLE);
                        ivDetailDownload.setImageResource(R.drawable.detail_download_mxb);
                        tvDetailDownload.setText(BookDetailActivity.this.getString(R.string.detail_download_mxb_buy, mDiscountPrice));
                        setBuyBookText(R.drawable.detail_download_mxb, BookDetailActivity.this.getString(R.string.detail_download_mxb_buy, mDiscountPrice));
                        isFreeBuy = false;
                    } else if (mDiscountPriceType == 2) {
                        ivDetailDownload.setVisibility(View.VISIBLE);
                        ivDetailDownload.setImageResource(R.drawable.detail_download_mxz);
                        tvDetailDownload.setText(BookDetailActivity.this.getString(R.string.detail_download_mxz_buy, mDiscountPrice));
                        setBuyBookText(R.drawable.detail_download_mxz, BookDetailActivity.this.getString(R.string.detail_download_mxz_buy, mDiscountPrice));
                        isFreeBuy = false;
                    }
                    // Called after the price is chosen; it reads the price types, not the text, so
                    // the order here only matters for readability.
                    setRightCorner();
                }
            } else {
                if (mDiscountPriceType == 1) {
                    ivDetailDownload.setVisibility(View.VISIBLE);
                    ivDetailDownload.setImageResource(R.drawable.detail_download_mxb);
                    tvDetailDownload.setText(BookDetailActivity.this.getString(R.string.detail_download_mxb_buy, mDiscountPrice));
                    setBuyBookText(R.drawable.detail_download_mxb, BookDetailActivity.this.getString(R.string.detail_download_mxb_buy, mDiscountPrice));
                    isFreeBuy = false;
                } else if (mDiscountPriceType == 2) {
                    ivDetailDownload.setVisibility(View.VISIBLE);
                    ivDetailDownload.setImageResource(R.drawable.detail_download_mxz);
                    tvDetailDownload.setText(BookDetailActivity.this.getString(R.string.detail_download_mxz_buy, mDiscountPrice));
                    setBuyBookText(R.drawable.detail_download_mxz, BookDetailActivity.this.getString(R.string.detail_download_mxz_buy, mDiscountPrice));
                    isFreeBuy = false;
                }
                setRightCorner();
            }
        } else if (mActivityType == 1) {
            // Sets the free badge directly, without the end-time check that setRightCorner
            // applies.
            mIvActivity.setImageResource(R.drawable.upper_right_conner_detailfree);
            ivDetailDownload.setVisibility(View.GONE);
            tvDetailDownload.setText(R.string.free_download);
            isFreeBuy = true;
        } else if (mActivityType == 3) {
            if (DBActivationManager.getInstance().isBookActivated(BookDetailActivity.this, mStoreBook.getGUID())) {
                ivDetailDownload.setVisibility(View.GONE);
                tvDetailDownload.setText(R.string.free_download);
                isFreeBuy = true;
            } else if (mNormalPriceType == 1) {
                ivDetailDownload.setVisibility(View.VISIBLE);
                ivDetailDownload.setImageResource(R.drawable.detail_download_mxb);
                tvDetailDownload.setText(BookDetailActivity.this.getString(R.string.detail_download_mxb_buy_free_get, mNormalPrice));
                if (mStoreBook.getBookType().equals("4")) {
                    if (DBUserManager.getInstance().getVipFlag(BookDetailActivity.this) == 1) {
                        mTvBottomBuyBook.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                    if(mStoreBook.getIsVipBook() != 1){
                        mTvBottomBuyVip.setText("会员价：" + mVipDiscountPrice + "币");
                    }
                }
                setBuyBookText(R.drawable.detail_download_mxb, BookDetailActivity.this.getString(R.string.detail_download_mxb_buy, mNormalPrice));
                isFreeBuy = false;
            } else if (mNormalPriceType == 2) {
                ivDetailDownload.setVisibility(View.VISIBLE);
                ivDetailDownload.setImageResource(R.drawable.detail_download_mxz);
                tvDetailDownload.setText(BookDetailActivity.this.getString(R.string.detail_download_mxz_buy_free_get, mNormalPrice));
                if (mStoreBook.getBookType().equals("4")) {
                    if (DBUserManager.getInstance().getVipFlag(BookDetailActivity.this) == 1) {
                        mTvBottomBuyBook.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                    if(mStoreBook.getIsVipBook() != 1){
                        mTvBottomBuyVip.setText("会员价：" + mVipDiscountPrice + "钻");
                    }
                }
                setBuyBookText(R.drawable.detail_download_mxz, BookDetailActivity.this.getString(R.string.detail_download_mxz_buy, mNormalPrice));
                isFreeBuy = false;
            }
        } else {
            ivDetailDownload.setVisibility(View.GONE);
            tvDetailDownload.setText(R.string.free_download);
            isFreeBuy = true;
        }
        // Runs after the branch and before the bottom button is mirrored, so a unit-free book also
        // shows free download on the button with no icon.
        if (mIsUnitFree == 1) {
            ivDetailDownload.setVisibility(View.GONE);
            tvDetailDownload.setText(R.string.free_download);
            isFreeBuy = true;
        }
        // When free, the final snippet text is copied to the bottom button and its icon is
        // cleared. When not free, a VIP book only gets the suffix on the snippet, and the bottom
        // button keeps its price text.
        if (isFreeBuy) {
            setBuyBookText(0, tvDetailDownload.getText().toString());
        } else if (mStoreBook.getIsVipBook() == 1) {
            tvDetailDownload.append(BookDetailActivity.this.getString(R.string.vip_book_free));
        }
        // "4".equals treats a null book type as not "4". Outside type "4", only a non-VIP user
        // viewing a VIP book that is not free gets the VIP row.
        if (!"4".equals(mStoreBook.getBookType())) {
            if (DBUserManager.getInstance().getVipFlag(BookDetailActivity.this) != 1 && mStoreBook.getIsVipBook() == 1) {
                // The outer test already requires a flag other than 1, so as long as both reads
                // return the same value, isFreeBuy alone decides this.
                if (DBUserManager.getInstance().getVipFlag(BookDetailActivity.this) == 1 || isFreeBuy) {
                    Log.i("mFlDownload","7");
                    mFlDownload.setVisibility(View.VISIBLE);
                    mLlBottomVipBuy.setVisibility(View.GONE);
                } else {
                    mFlDownload.setVisibility(View.GONE);
                    mLlBottomVipBuy.setVisibility(View.VISIBLE);
                }
            } else {
                Log.i("mFlDownload","8");
                mFlDownload.setVisibility(View.VISIBLE);
                mLlBottomVipBuy.setVisibility(View.GONE);
            }
        } else {
            // For book type "4", an unpaid book with no activity shows the bottom bar with the buy
            // and member-price buttons; with an activity, it keeps the download frame showing the
            // activity price.
            if (!isFreeBuy) {
                if (mActivityID == 0) {
                    mFlDownload.setVisibility(View.GONE);
                    mLlBottomVipBuy.setVisibility(View.VISIBLE);
                } else {
                    mFlDownload.setVisibility(View.VISIBLE);
                    mLlBottomVipBuy.setVisibility(View.GONE);
                }
            } else {
                Log.i("mFlDownload","9" + isFreeBuy + mVipDiscountPrice);
                mFlDownload.setVisibility(View.VISIBLE);
                mLlBottomVipBuy.setVisibility(View.GONE);
            }
        }
        // The same three calls as each early return, passing state type -1, zero progress and the
        // book's VIP flag.
        mPbDownload.setInitialView(snippetDetailView);
        mPbDownload.setStateType(-1);
        mPbDownload.setProgress(0f, mStoreBook.getIsVipBook());
    }

    /**
     * i is a drawable resource id shown left of the text; 0 removes the icon, which is how
     * prompt-only and free cases clear an icon left by an earlier call.
     */
    private void setBuyBookText(int i, String text) {
        mTvBottomBuyBook.setCompoundDrawablesWithIntrinsicBounds(i, 0, 0, 0);
        mTvBottomBuyBook.setText(text);
    }
    /**
     * Does nothing once the activity time has reached its end. When the two price types differ, a
     * ratio would mix currencies, so the generic discount badge is used; a numbered badge is
     * computed only when both prices share a type.
     */
    private void setRightCorner() {
        if (mActivitySysTime < mActivityEndTime) {
            if (mNormalPriceType != mDiscountPriceType) {
                mIvActivity.setImageResource(R.drawable.upper_right_conner_detaildiscount);
            } else {
                // Guards the division: with a zero denominator the quotient would be infinite or
                // NaN, which new BigDecimal rejects with NumberFormatException.
                if (mNormalPrice > 0) {
                    // discount ratio rounded to one decimal, shown as a 1..9 badge
                    double price = (double) mDiscountPrice / (double) mNormalPrice;
                    // For example, 30/50 = 0.6 gives 6 and 45/50 = 0.9 gives 9. new
                    // BigDecimal(double) keeps the exact binary value, so 3/20, stored just below
                    // 0.15, rounds down to 0.1 and gives 1, not 2. 48/50 = 0.96 rounds to 1.0 and
                    // gives 10, and 1/50 gives 0; neither matches a badge.
                    int temp = (int) (new BigDecimal(price).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() * 10);
                    if (temp == 1) {
                        mIvActivity.setImageResource(R.drawable.upper_right_conner_detail1);
                    } else if (temp == 2) {
                        mIvActivity.setImageResource(R.drawable.upper_right_conner_detail2);
                    } else if (temp == 3) {
                        mIvActivity.setImageResource(R.drawable.upper_right_conner_detail3);
                    } else if (temp == 4) {
                        mIvActivity.setImageResource(R.drawable.upper_right_conner_detail4);
                    } else if (temp == 5) {
                        mIvActivity.setImageResource(R.drawable.upper_right_conner_detail5);
                    } else if (temp == 6) {
                        mIvActivity.setImageResource(R.drawable.upper_right_conner_detail6);
                    } else if (temp == 7) {
                        mIvActivity.setImageResource(R.drawable.upper_right_conner_detail7);
                    } else if (temp == 8) {
                        mIvActivity.setImageResource(R.drawable.upper_right_conner_detail8);
                    } else if (temp == 9) {
                        // Results outside 1 to 9 fall past this chain with no else, so mIvActivity
                        // keeps its previous image.
                        mIvActivity.setImageResource(R.drawable.upper_right_conner_detail9);
                    }
                }
            }
        }
    }
}
