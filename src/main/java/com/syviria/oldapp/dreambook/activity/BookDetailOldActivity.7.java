/*
 * Decides how the book detail screen offers a store book. dealNeedDownloadView reads mStoreBook
 * and the price, activation and activity fields. It then sets the download button's icon and
 * label, the bottom buy button through setBuyBookText, the corner badge through setRightCorner,
 * and isFreeBuy. The checks run in a fixed order: unlock type 8, unlock type 0, any non-external
 * unlock, unlock type 3, then activity or no-activity pricing, and last the unit-free override and
 * the VIP buy bar. The fields and views must be set before the call; login, activation and VIP
 * state are read from the database and utility singletons on each call.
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

public class BookDetailOldActivity extends AppCompatActivity implements View.OnClickListener, IDownloadListener,
	MXRBookUpdateManager.IBookUpdateListener, MXRCaiDanManager.IColorEggListener,
	BookLabelAdapter.LabelItemClickListener, BookDetailUtils.BookDetail,
	BookDetailCommentSnippet.BookCommentOperateListener {

    /**
     * Bar shown instead of mFlDownload when a non-VIP user views an unpaid VIP book; every exit of
     * dealNeedDownloadView leaves exactly one of the two visible.
     */
    private LinearLayout mLlBottomVipBuy;
    /**
     * Together with mPayActivationCode selects one of four no-activity branches: both true, money
     * only, code only, or neither, which is treated as free.
     */
    private boolean mPayMoney;
    private boolean mPayActivationCode;
    /**
     * Price shown in the no-activity and small-category branches and the divisor in
     * setRightCorner, which skips the ratio unless it is above zero; in the unlock type 8 branch a
     * value of 0 alone makes the book free.
     */
    private int mNormalPrice;
    /**
     * Price shown on discount-activity buttons and the numerator of the corner-badge ratio.
     */
    private int mDiscountPrice;
    /**
     * Member price written into mTvBottomBuyVip for book type "4"; for that type a value of -1
     * keeps the VIP buy bar hidden.
     */
    private int mVipDiscountPrice;

    /**
     * When 1, overrides the label chosen by every non-returning branch and marks the book free.
     */
    private int mIsUnitFree;
    /**
     * Read only in the code-only branch: 1 leads to scan prompts, 0 and 2 to code-entry prompts,
     * and other values change neither view.
     */
    private int mActivationType;
    /**
     * Any nonzero value sends dealNeedDownloadView to the activity branch keyed by mActivityType.
     */
    private int mActivityID;
	/**
	 * 免费活动类型，0是折扣，1是全免，3是小类折扣
	 */
    private int mActivityType;
    /**
     * 1 picks the mxb icon and string, 2 the mxz icon and string; setRightCorner compares this
     * with mNormalPriceType before computing a ratio.
     */
    private int mDiscountPriceType;
    /**
     * Same coding as mDiscountPriceType; 1 also pairs the member price with "币" and 2 with "钻".
     */
    private int mNormalPriceType;
    /**
     * setRightCorner shows a badge only while this is strictly below mActivityEndTime; otherwise
     * mIvActivity is left as it was.
     */
    private long mActivitySysTime;
    private long mActivityEndTime;
    /**
     * Package-visible result of dealNeedDownloadView, true when the book is offered without
     * payment. The unlock type 0 branch, the non-external branch and the activated scan-book
     * branch do not assign it, so it keeps its earlier value there.
     */
    boolean isFreeBuy;

	/**
	 * 底部购买按钮
	 */
    private TextView mTvBottomBuyBook;
    /**
     * Member-price label, filled only for book type "4" when the book is not itself a VIP book.
     */
    private TextView mTvBottomBuyVip;

    /**
     * Corner badge: set to the free badge for free activities, or by setRightCorner for discount
     * activities.
     */
    private ImageView mIvActivity;
    /**
     * Receives the inflated download content on every path, then is reset to state -1 and zero
     * progress.
     */
    private DownloadProgressBar mPbDownload;
    private FrameLayout mFlDownload;
    /**
     * Must be non-null before dealNeedDownloadView runs; its unlock type, VIP flag, book type and
     * GUID drive most branches.
     */
    private StoreBook mStoreBook;

	/**
	 * Each call inflates fresh download content and does not attach it, since mFlDownload only
	 * supplies layout params. The content is filled in and handed to mPbDownload.
	 */
	private void dealNeedDownloadView() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.book_detail_download_content_layout, mFlDownload, false);
		ImageView imageView = (ImageView) view.findViewById(R.id.iv_detail_download);
		TextView textView = (TextView) view.findViewById(R.id.tv_detail_download);

		// Unlock type 8 is decided alone and returns early: a zero price, an activated book or a
		// VIP book counts as free, otherwise the mxz price shows. The VIP suffix is appended here
		// because the shared tail that would append it is never reached.
		if (mStoreBook.getUnlockType() == 8) {
			if (mNormalPrice == 0) {//原价为0
				imageView.setVisibility(View.GONE);
				textView.setText(R.string.free_download);
			} else if (DBActivationManager.getInstance().isBookActivated(this, mStoreBook.getGUID())) {//这本书已激活
				imageView.setVisibility(View.GONE);
				textView.setText(R.string.free_download);
				isFreeBuy = true;
			} else if (mStoreBook.getIsVipBook() == 1) {//vip图书，显示vip图书免费
				imageView.setVisibility(View.GONE);
				textView.setText(R.string.free_download);
				textView.append(getString(R.string.vip_book_free));
				isFreeBuy = true;
			} else {//原价不是0，且未被激活，显示购买价格
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageResource(R.drawable.detail_download_mxz);
				textView.setText(getString(R.string.detail_download_mxz_buy, mNormalPrice));
				isFreeBuy = false;
			}
			// Each early return repeats the same reset: show the download frame, hide the VIP bar
			// and reset mPbDownload, because the shared tail at the end is skipped.
			Log.i("mFlDownload", "2");
			mFlDownload.setVisibility(View.VISIBLE);
			mLlBottomVipBuy.setVisibility(View.GONE);
			mPbDownload.setInitialView(view);
			mPbDownload.setStateType(-1);
			mPbDownload.setProgress(0, mStoreBook.getIsVipBook());
			return;
		}

		// Unlock type 0 and any non-external unlock show free download and return without touching
		// isFreeBuy or the bottom buy button.
		if (mStoreBook.getUnlockType() == 0) {//免费
			Log.i("mFlDownload", "3");
			mFlDownload.setVisibility(View.VISIBLE);
			mLlBottomVipBuy.setVisibility(View.GONE);
			imageView.setVisibility(View.GONE);
			textView.setText(R.string.free_download);
			mPbDownload.setInitialView(view);
			mPbDownload.setStateType(-1);
			mPbDownload.setProgress(0, mStoreBook.getIsVipBook());
			return;
		} else if (mStoreBook.getUnlockType() != 0 && !mStoreBook.isExternalUnlock()) {
			Log.i("mFlDownload", "4");
			mFlDownload.setVisibility(View.VISIBLE);
			mLlBottomVipBuy.setVisibility(View.GONE);
			imageView.setVisibility(View.GONE);
			textView.setText(R.string.free_download);
			mPbDownload.setInitialView(view);
			mPbDownload.setStateType(-1);
			mPbDownload.setProgress(0, mStoreBook.getIsVipBook());
			return;
		}
        //学籍专用
        else if (mStoreBook.getUnlockType() == 3) {
            // Accounts of the two listed types download without an activation check; any other
            // account needs the book activated, or else sees the authorization-account prompt.
            MXRConstant.ACCOUNT2_TYPE account_type =
                    ((MainApplication) getApplication()).getAccountType();
            if (account_type == MXRConstant.ACCOUNT2_TYPE.ECNU_ACCOUNT
                    || account_type == MXRConstant.ACCOUNT2_TYPE.ECNU_RELATE_ACCOUNT) {
                imageView.setVisibility(View.GONE);
                textView.setText(R.string.free_download);
                isFreeBuy = true;
            } else {
                imageView.setVisibility(View.GONE);
                if (DBActivationManager.getInstance().isBookActivated(this, mStoreBook.getGUID())) {
                    textView.setText(R.string.free_download);
                    isFreeBuy = true;
                } else {
                    textView.setText(R.string.authorization_account_buy);
                    isFreeBuy = false;
                }
            }
            Log.i("mFlDownload", "5");
            mFlDownload.setVisibility(View.VISIBLE);
            mLlBottomVipBuy.setVisibility(View.GONE);
            mPbDownload.setInitialView(view);
            mPbDownload.setStateType(-1);
            mPbDownload.setProgress(0, mStoreBook.getIsVipBook());
            return;
        }

        if (mActivityID == 0) {//没有活动
            // Here the download and bottom labels are the plain buy-now text, with no price and no
            // currency icon.
            if (mPayMoney && mPayActivationCode) {//可以付费购买 | 可以激活码激活
                if (!MethodUtil.getInstance().isUserLogin(this)) {//没有登录
                    imageView.setVisibility(View.GONE);
                    textView.setText(R.string.buy_now);
                    isFreeBuy = false;
                    setBuyBookText(0, getString(R.string.buy_now));
                } else {
                    if (DBActivationManager.getInstance().isBookActivated(this, mStoreBook.getGUID()))//这本书用户已经激活
                    {
                        imageView.setVisibility(View.GONE);
                        textView.setText(R.string.free_download);
                        isFreeBuy = true;
                    } else
                    {
                        imageView.setVisibility(View.GONE);
                        textView.setText(R.string.buy_now);
                        isFreeBuy = false;
                        setBuyBookText(0, getString(R.string.buy_now));
                    }
                }
            } else if (mPayMoney && !mPayActivationCode)//只可以付费购买
            {
                if (!MethodUtil.getInstance().isUserLogin(this))//没有登陆，显示原价
                {
                    // Type 1 shows the price with the mxb icon and type 2 with the mxz icon; any
                    // other price type leaves both views as inflated and isFreeBuy unchanged.
                    if (mNormalPriceType == 1) {
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageResource(R.drawable.detail_download_mxb);
                        textView.setText(getString(R.string.detail_download_mxb_buy, mNormalPrice));
                        isFreeBuy = false;
                        // For book type "4" the buy text is struck through when the user is a VIP,
                        // and a non-VIP book gets a member price label. The same block recurs in
                        // each priced branch below, and the later setBuyBookText replaces the text
                        // but not the paint flags.
                        if (mStoreBook.getBookType().equals("4")) {
                            if (DBUserManager.getInstance().getVipFlag(this) == 1) {
                                mTvBottomBuyBook.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                            }
                            if (mStoreBook.getIsVipBook() != 1) {
                                mTvBottomBuyVip.setText("会员价：" + mVipDiscountPrice + "币");
                            }
                        }
                        setBuyBookText(R.drawable.detail_download_mxb,
                                       getString(R.string.detail_download_mxb_buy, mNormalPrice));
                    } else if (mNormalPriceType == 2) {
                        // Scan-free books of price type 2 show buy-now with no price, whether or
                        // not the user is logged in.
                        if (mStoreBook.isFreeByScan()) {
                            imageView.setVisibility(View.GONE);
                            textView.setText(R.string.buy_now);
                            setBuyBookText(0, getString(R.string.buy_now));
                            isFreeBuy = false;
                        } else {
                            imageView.setVisibility(View.VISIBLE);
                            imageView.setImageResource(R.drawable.detail_download_mxz);
                            textView.setText(getString(R.string.detail_download_mxz_buy, mNormalPrice));
                            if (mStoreBook.getBookType().equals("4")) {
                                if (DBUserManager.getInstance().getVipFlag(this) == 1) {
                                    mTvBottomBuyBook.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                                }
                                if (mStoreBook.getIsVipBook() != 1) {
                                    mTvBottomBuyVip.setText("会员价：" + mVipDiscountPrice + "钻");
                                }
                            }
                            setBuyBookText(R.drawable.detail_download_mxz,
                                           getString(R.string.detail_download_mxz_buy, mNormalPrice));
                            isFreeBuy = false;
                        }
                    }
                } else//已经登陆
                {
                    // Logged-in users get the activation check first; otherwise this mirrors the
                    // logged-out pricing above.
                    if (DBActivationManager.getInstance().isBookActivated(this, mStoreBook.getGUID()))//这本书用户已经激活
                    {
                        imageView.setVisibility(View.GONE);
                        textView.setText(R.string.free_download);
                        isFreeBuy = true;
                    } else {
                        if (mNormalPriceType == 1) {
                            imageView.setVisibility(View.VISIBLE);
                            imageView.setImageResource(R.drawable.detail_download_mxb);
                            textView.setText(getString(R.string.detail_download_mxb_buy, mNormalPrice));
                            if (mStoreBook.getBookType().equals("4")) {
                                if (DBUserManager.getInstance().getVipFlag(this) == 1) {
                                    mTvBottomBuyBook.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                                }
                                if (mStoreBook.getIsVipBook() != 1) {
                                    mTvBottomBuyVip.setText("会员价：" + mVipDiscountPrice + "币");
                                }
                            }
                            setBuyBookText(R.drawable.detail_download_mxb,
                                           getString(R.string.detail_download_mxb_buy, mNormalPrice));
                            isFreeBuy = false;
                        } else if (mNormalPriceType == 2) {
                            if (mStoreBook.isFreeByScan()) {
                                imageView.setVisibility(View.GONE);
                                textView.setText(R.string.buy_now);
                                setBuyBookText(0, getString(R.string.buy_now));
                                isFreeBuy = false;
                            } else {
                                imageView.setVisibility(View.VISIBLE);
                                imageView.setImageResource(R.drawable.detail_download_mxz);
                                textView.setText(getString(R.string.detail_download_mxz_buy, mNormalPrice));
                                if (mStoreBook.getBookType().equals("4")) {
                                    if (DBUserManager.getInstance().getVipFlag(this) == 1) {
                                        mTvBottomBuyBook.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                                    }
                                    if (mStoreBook.getIsVipBook() != 1) {
                                        mTvBottomBuyVip.setText("会员价：" + mVipDiscountPrice + "钻");
                                    }
                                }
                                setBuyBookText(R.drawable.detail_download_mxz,
                                               getString(R.string.detail_download_mxz_buy, mNormalPrice));
                                isFreeBuy = false;
                            }
                        }
                    }
                }
            } else if (!mPayMoney && mPayActivationCode)//只可以激活码支付
            {
                if (mActivationType == 1)//扫码激活
                {
                    // An already activated scan book returns early with the free label and the
                    // usual reset, skipping the unit-free and VIP handling at the end.
                    if (DBActivationManager.getInstance().isBookActivated(this, mStoreBook.getGUID()))//这本书用户已经激活
                    {
                        Log.i("mFlDownload", "6");
                        mFlDownload.setVisibility(View.VISIBLE);
                        mLlBottomVipBuy.setVisibility(View.GONE);
                        imageView.setVisibility(View.GONE);
                        textView.setText(R.string.free_download);
                        mPbDownload.setInitialView(view);
                        mPbDownload.setStateType(-1);
                        mPbDownload.setProgress(0, mStoreBook.getIsVipBook());
                        return;
                    } else if (!MethodUtil.getInstance().isUserLogin(this))//未登录
                    {
                        imageView.setVisibility(View.GONE);
                        textView.setText(R.string.scan_free);
                        setBuyBookText(0, getString(R.string.scan_free));
                        isFreeBuy = false;
                    } else//已经登录
                    {
                        if (DBActivationManager.getInstance().isBookActivated(this, mStoreBook.getGUID())) {
                            imageView.setVisibility(View.GONE);
                            textView.setText(R.string.free_download);
                            isFreeBuy = true;

                        } else//还没有激活，显示购买
                        {
                            imageView.setVisibility(View.GONE);
                            textView.setText(R.string.scan_free);
                            setBuyBookText(0, getString(R.string.scan_free));
                            isFreeBuy = false;
                        }
                    }

                } else if (mActivationType == 2 || mActivationType == 0) {
                    // Code types 0 and 2 share the code-entry prompt; activation is checked only
                    // for logged-in users.
                    if (!MethodUtil.getInstance().isUserLogin(this))//表示没有登陆
                    {
                        imageView.setVisibility(View.GONE);
                        textView.setText(R.string.input_code_buy);
                        setBuyBookText(0, getString(R.string.input_code_buy));
                        isFreeBuy = false;
                    } else//表示已经登陆，判断这本书是否已经经过激活
                    {
                        if (DBActivationManager.getInstance().isBookActivated(this, mStoreBook.getGUID())) {
                            imageView.setVisibility(View.GONE);
                            textView.setText(R.string.free_download);
                            isFreeBuy = true;
                        } else {
                            imageView.setVisibility(View.GONE);
                            textView.setText(R.string.input_code_buy);
                            setBuyBookText(0, getString(R.string.input_code_buy));
                            isFreeBuy = false;
                        }
                    }
                }
            } else {
                // With neither payment route allowed the book is treated as free.
                imageView.setVisibility(View.GONE);
                textView.setText(R.string.free_download);
                isFreeBuy = true;
            }
        } else//有活动
		{
			if (mActivityType == 0)//折扣，按钮显示折扣价，右上角显示折扣角标
			{
				// Logged-out users see the discount price and badge without an activation check; a
				// logged-in user with an activated book sees free download, and the badge is not
				// updated.
				if (!MethodUtil.getInstance().isUserLogin(this))//没有登陆
				{
					if (mDiscountPriceType == 1) {
						imageView.setVisibility(View.VISIBLE);
						imageView.setImageResource(R.drawable.detail_download_mxb);
						textView.setText(getString(R.string.detail_download_mxb_buy, mDiscountPrice));
						setBuyBookText(R.drawable.detail_download_mxb, getString(R.string.detail_download_mxb_buy, mDiscountPrice));
						isFreeBuy = false;
					} else if (mDiscountPriceType == 2) {
						imageView.setVisibility(View.VISIBLE);
						imageView.setImageResource(R.drawable.detail_download_mxz);
						textView.setText(getString(R.string.detail_download_mxz_buy, mDiscountPrice));
						setBuyBookText(R.drawable.detail_download_mxz, getString(R.string.detail_download_mxz_buy, mDiscountPrice));
						isFreeBuy = false;
					}
					setRightCorner();
				} else//表示已经登录
				{
					if (DBActivationManager.getInstance().isBookActivated(this, mStoreBook.getGUID()))//这本书用户已经激活
					{
						imageView.setVisibility(View.GONE);
						textView.setText(R.string.free_download);
						isFreeBuy = true;
					} else//这本书未经过激活
					{
						if (mDiscountPriceType == 1) {
							imageView.setVisibility(View.VISIBLE);
							imageView.setImageResource(R.drawable.detail_download_mxb);
							textView.setText(getString(R.string.detail_download_mxb_buy, mDiscountPrice));
							setBuyBookText(R.drawable.detail_download_mxb, getString(R.string.detail_download_mxb_buy, mDiscountPrice));
							isFreeBuy = false;
						} else if (mDiscountPriceType == 2) {
							imageView.setVisibility(View.VISIBLE);
							imageView.setImageResource(R.drawable.detail_download_mxz);
							textView.setText(getString(R.string.detail_download_mxz_buy, mDiscountPrice));
							setBuyBookText(R.drawable.detail_download_mxz, getString(R.string.detail_download_mxz_buy, mDiscountPrice));
							isFreeBuy = false;
						}
						setRightCorner();
					}
				}
			} else if (mActivityType == 1)//免费，按钮显示免费下载，右上角显示免费角标
			{
				// The free badge is set directly, not through setRightCorner, so the activity time
				// window is not checked for free activities.
				mIvActivity.setImageResource(R.drawable.upper_right_conner_detailfree);
				imageView.setVisibility(View.GONE);
				textView.setText(R.string.free_download);
				isFreeBuy = true;
			} else
			{
				if (mActivityType == 3)//小类型折扣
				{
					// No login check here: activated books are free, otherwise the download label
					// uses the free_get strings with the normal price while the bottom button uses
					// the plain buy strings. setRightCorner is not called.
					if (DBActivationManager.getInstance().isBookActivated(this, mStoreBook.getGUID()))//这本书用户已经激活
					{
						imageView.setVisibility(View.GONE);
						textView.setText(R.string.free_download);
						isFreeBuy = true;
					} else//这本书未经过激活
					{
						if (mNormalPriceType == 1) {
							imageView.setVisibility(View.VISIBLE);
							imageView.setImageResource(R.drawable.detail_download_mxb);
							textView.setText(getString(R.string.detail_download_mxb_buy_free_get, mNormalPrice));
							if (mStoreBook.getBookType().equals("4")) {
								if (DBUserManager.getInstance().getVipFlag(this) == 1) {
									mTvBottomBuyBook.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
								}
								if (mStoreBook.getIsVipBook() != 1) {
									mTvBottomBuyVip.setText("会员价：" + mVipDiscountPrice + "币");
								}
							}
							setBuyBookText(R.drawable.detail_download_mxb, getString(R.string.detail_download_mxb_buy, mNormalPrice));
							isFreeBuy = false;
						} else if (mNormalPriceType == 2) {
							imageView.setVisibility(View.VISIBLE);
							imageView.setImageResource(R.drawable.detail_download_mxz);
							textView.setText(getString(R.string.detail_download_mxz_buy_free_get, mNormalPrice));
							if (mStoreBook.getBookType().equals("4")) {
								if (DBUserManager.getInstance().getVipFlag(this) == 1) {
									mTvBottomBuyBook.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
								}
								if (mStoreBook.getIsVipBook() != 1) {
									mTvBottomBuyVip.setText("会员价：" + mVipDiscountPrice + "钻");
								}
							}
							setBuyBookText(R.drawable.detail_download_mxz, getString(R.string.detail_download_mxz_buy, mNormalPrice));
							isFreeBuy = false;
						}
					}
				} else {
					// Any other activity type is treated as free.
					imageView.setVisibility(View.GONE);
					textView.setText(R.string.free_download);
					isFreeBuy = true;
				}
			}
		}

		// Runs after every non-returning branch, so it replaces a priced download label; the
		// bottom button catches up in the isFreeBuy step below.
		if (mIsUnitFree == 1) {
			imageView.setVisibility(View.GONE);
			textView.setText(R.string.free_download);
			isFreeBuy = true;
		}

		// A free result copies the download label to the bottom button with no icon; otherwise a
		// VIP book gets the VIP-free suffix on the download label only.
		if (isFreeBuy) {
			setBuyBookText(0, textView.getText().toString());
		} else if (mStoreBook.getIsVipBook() == 1) {
			textView.append(getString(R.string.vip_book_free));
		}

		// Non-VIP users viewing an unpaid VIP book get the VIP buy bar instead of the download
		// frame; book type "4" also needs a member price other than -1. Example: type "4", VIP
		// flag 0, VIP book, isFreeBuy false and price 30 show the bar; with -1 the frame stays.
		if (!"4".equals(mStoreBook.getBookType())) {
			if (DBUserManager.getInstance().getVipFlag(BookDetailOldActivity.this) != 1 && mStoreBook.getIsVipBook() == 1) {
				if (DBUserManager.getInstance().getVipFlag(BookDetailOldActivity.this) != 1 && !isFreeBuy) {
					mFlDownload.setVisibility(View.GONE);
					mLlBottomVipBuy.setVisibility(View.VISIBLE);
				} else {
					Log.i("mFlDownload", "7");
					mFlDownload.setVisibility(View.VISIBLE);
					mLlBottomVipBuy.setVisibility(View.GONE);
				}
			} else {
				Log.i("mFlDownload", "8");
				mFlDownload.setVisibility(View.VISIBLE);
				mLlBottomVipBuy.setVisibility(View.GONE);
			}
		} else {
			if (DBUserManager.getInstance().getVipFlag(BookDetailOldActivity.this) != 1 && mStoreBook.getIsVipBook() == 1) {
				if (!isFreeBuy && mVipDiscountPrice != -1) {
					mFlDownload.setVisibility(View.GONE);
					mLlBottomVipBuy.setVisibility(View.VISIBLE);
				} else {
					Log.i("mFlDownload", "9" + isFreeBuy + mVipDiscountPrice);
					mFlDownload.setVisibility(View.VISIBLE);
					mLlBottomVipBuy.setVisibility(View.GONE);
				}
			} else {
				Log.i("mFlDownload", "10");
				mFlDownload.setVisibility(View.VISIBLE);
				mLlBottomVipBuy.setVisibility(View.GONE);
			}
		}

		// Runs last, after all label changes, so the progress bar starts from the finished content
		// at state -1 with zero progress.
		mPbDownload.setInitialView(view);
		mPbDownload.setStateType(-1);
		mPbDownload.setProgress(0, mStoreBook.getIsVipBook());
	}

	/**
	 * 设置底部购买按钮的图标和文字
	 *
	 * @param resid  图标id
	 * @param string 购买文字
	 */
	private void setBuyBookText(int resid, String string) {
		// A resid of 0 clears the left drawable, which is how free and text-only labels drop the
		// currency icon; the other three sides are always cleared.
		mTvBottomBuyBook.setCompoundDrawablesWithIntrinsicBounds(resid, 0, 0, 0);
		mTvBottomBuyBook.setText(string);
	}

	/**
	 * Picks the discount badge from the discount-to-normal price ratio, only while the activity is
	 * running; differing price types get the generic discount badge. Equal types round the ratio
	 * half-up to one decimal, then scale to tenths: 75 over 100 gives 0.75, then 0.8, then 8, so
	 * the detail8 badge. Results outside 1 to 9, such as 0 for 3 over 100 or 10 for 96 over 100,
	 * set no image.
	 */
	private void setRightCorner() {
		if (mActivitySysTime < mActivityEndTime) {
			if (mNormalPriceType != mDiscountPriceType) {
				mIvActivity.setImageResource(R.drawable.upper_right_conner_detaildiscount);
			} else {
				// A normal price of zero or less skips the ratio, avoiding a division by zero, and
				// leaves the badge unchanged.
				if (mNormalPrice > 0) {
					// BigDecimal(double) takes the exact binary value of the quotient, so the
					// half-up rounding acts on that value rather than on a decimal string.
					BigDecimal b = new BigDecimal(mDiscountPrice / (double) mNormalPrice);
					int currentDiscount =
							(int) (b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() * 10);
					if (currentDiscount == 1) {
						mIvActivity.setImageResource(R.drawable.upper_right_conner_detail1);
					} else if (currentDiscount == 2) {
						mIvActivity.setImageResource(R.drawable.upper_right_conner_detail2);
					} else if (currentDiscount == 3) {
						mIvActivity.setImageResource(R.drawable.upper_right_conner_detail3);
					} else if (currentDiscount == 4) {
						mIvActivity.setImageResource(R.drawable.upper_right_conner_detail4);
					} else if (currentDiscount == 5) {
						mIvActivity.setImageResource(R.drawable.upper_right_conner_detail5);
					} else if (currentDiscount == 6) {
						mIvActivity.setImageResource(R.drawable.upper_right_conner_detail6);
					} else if (currentDiscount == 7) {
						mIvActivity.setImageResource(R.drawable.upper_right_conner_detail7);
					} else if (currentDiscount == 8) {
						mIvActivity.setImageResource(R.drawable.upper_right_conner_detail8);
					} else if (currentDiscount == 9) {
						mIvActivity.setImageResource(R.drawable.upper_right_conner_detail9);
					}
				}
			}
		}
	}

}
