/*
 * A dialog that lets a user spend coins to unlock a store book. On creation it shows a loading
 * state, asks the server for a device ID if none was given, and then asks for the user's coin
 * total. Server callbacks post messages to mHandler, so every later view change runs through
 * onMXRHandler. If the coins cover the price, confirm records a purchase; otherwise it opens
 * DreamMoneyActivity. After a purchase, a four-second timer tells the listener to go to the
 * bookshelf unless a button is tapped first, and any failure shows a message and closes the dialog
 * after 1.5 seconds.
 */
package com.syviria.dreambook.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.syviria.dreambook.R;
import com.syviria.oldapp.dreambook.activity.DreamMoneyActivity;
import com.syviria.dreambook.model.PurchaseHistory;
import com.syviria.dreambook.model.StoreBook;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.util.db.DBUserManager;
import com.syviria.dreambook.util.server.BaseServer;
import com.syviria.dreambook.util.server.CoinServer;
import com.syviria.dreambook.util.server.ConnectServerFacade;

import java.lang.ref.SoftReference;

public class BookUnlockDialog extends Dialog implements
		View.OnClickListener {
	/**
	 * TYPE_ values are stored in mProgressType and decide what the confirm button does, while
	 * OP_TYPE_ values are what IPurchaseListener receives.
	 */
	public static final int TYPE_GO_UNLOCK = 2001;
	public static final int TYPE_GO_MAKE_MONEY = 2002;
	public static final int TYPE_GO_BOOKSHELF = 2003;
	public static final int OP_TYPE_GO_BOOKSHELF = 3001;
	public static final int OP_TYPE_CANCEL = 3002;
	/**
	 * Message codes for mHandler; each negative code is a failure that ends in showError and a
	 * delayed dismiss.
	 */
	private final int HANDLER_GET_COIN_COMPLETED = 1001;
	private final int HANDLER_DISMISS_DIALOG = 1002;
	private final int HANDLER_PURCHASE_COMPLETED = 1003;
	private final int HANDLER_PURCHASE_FAILED = -1001;
	private final int HANDLER_GET_COIN_FAILED = -1002;
	private final int HANDLER_GET_DEVICE_ID_FAILED = -1003;
	
	private View mRootView = null;
	private View mLoadView = null;
	private View mRsltView = null;
	private View mMenuLine = null;
	private View mMenuView = null;
	private View mCompleteView = null;
	
	private TextViewComposing mTxtCountDown = null;
	private TextViewComposing mTxtTip = null;
	private Button mBtnConfirm = null;
	private Button mBtnCancel = null;

	private Context mContext = null;
	private String mBookGuid = null;
	private String mUserId = null;
	private String mDeviceId = null;

	/**
	 * Compared in getMyCoin with equality counting as enough, e.g. 8 coins for a price of 8 gives
	 * TYPE_GO_UNLOCK and 5 coins gives TYPE_GO_MAKE_MONEY.
	 */
	private double mTotalCoin = 0;
	private double mBookPrice = 0;
	/**
	 * The start value is never acted on, because the confirm button stays disabled until the coin
	 * reply overwrites it.
	 */
	private int mProgressType = TYPE_GO_UNLOCK;

	private MXRHandler mHandler = null;
	private IPurchaseListener mPurchaseListener = null;
	
	/**
	 * Created only when a purchase completes, so a non-null timer means the book was bought; the
	 * cancel branch relies on this.
	 */
	private DialogTimer mCountDownTimer = null;
	
	/** Whether the unlock dialog is on screen. */
	public boolean isVisible() {
		return isShowing();
	}

	/**
	 * The GUID and price are read once here, so book must be non-null. An empty deviceId makes
	 * onCreate fetch one from the server.
	 */
	public BookUnlockDialog(Context context, StoreBook book, String userId, String deviceId) {
		super(context, R.style.Model_Dialog_Transparent);
		mContext = context;
		mUserId = userId;
		mBookGuid = book.getGUID();
		mDeviceId = deviceId;

		mBookPrice = book.getBookPrice();
		Window window = getWindow();
		window.setWindowAnimations(R.style.Model_Dialog_Transparent);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
		setCancelable(true);
		
		// The handler is made on the thread building the dialog, so messages posted from server
		// callbacks are handled on that thread's looper.
		mHandler = new MXRHandler(this);
	}
	
	/**
	 * Every view change that follows a server reply or a delayed post goes through this switch.
	 */
	private void onMXRHandler(Message msg) {
		switch (msg.what) {
		case HANDLER_GET_COIN_COMPLETED:
			showRsltView(mProgressType);
			break;
			
		case HANDLER_PURCHASE_FAILED:
			showError(msg.obj.toString());
			break;
			
		case HANDLER_GET_COIN_FAILED:
			showError(mContext.getString(R.string.network_ill));
			break;
			
		case HANDLER_PURCHASE_COMPLETED:
			showPurchaseCompleteView();
			break;
			
		case HANDLER_GET_DEVICE_ID_FAILED:
			showError(mContext.getString(R.string.network_ill));
			break;
			
		// isShowing is checked because the user may have closed the dialog before the 1.5-second
		// delay ran out.
		case HANDLER_DISMISS_DIALOG:
			if (isShowing()) {
				dismiss();
			}
			break;
		
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_book_unlock_layout);
		initView();
		// Loading disables both buttons, so no click can act before mProgressType has been set
		// from the coin total.
		showLoadingView();

		if (!TextUtils.isEmpty(mDeviceId)) {
			getMyCoin();
		} else {
			// On success the new ID is saved for the user after the coin request starts; on
			// failure the dialog shows a network error and closes.
			ConnectServerFacade.getInstance().getDeviceID(
					new BaseServer.IServerGetDeviceListener() {

						@Override
						public void onGetFailed(String errMsg) {
							if (null != mHandler) {
								mHandler.sendEmptyMessage(HANDLER_GET_DEVICE_ID_FAILED);
							}
						}

						@Override
						public void onGetCompleted(String deviceID) {
							// This must be set before getMyCoin, since both the coin request and
							// the later PurchaseHistory send mDeviceId.
							mDeviceId = deviceID;
							getMyCoin();
							
						DBUserManager.getInstance().setDeviceId(mContext,
								mUserId, mDeviceId);
						}
					}, "2", MethodUtil.getInstance().getDeviceMsg());

		}
	}	
	
	/**
	 * The float total is widened into the double mTotalCoin before it is compared with the price.
	 */
	private void getMyCoin () {
		ConnectServerFacade.getInstance().getMyCoin(
				new CoinServer.IServerGetTotalCoinListener() {

					@Override
					public void onGetTotalCoinCompleted(float result) {
						mTotalCoin = result;
						if (mTotalCoin >= mBookPrice) {
							mProgressType = TYPE_GO_UNLOCK;
						} else {
							mProgressType = TYPE_GO_MAKE_MONEY;
						}
						// mHandler becomes null once the dialog leaves the window, so a reply that
						// arrives late is dropped.
						if (null != mHandler) {
							mHandler.sendEmptyMessage(HANDLER_GET_COIN_COMPLETED);
						}
					}

					@Override
					public void onGetAllCoinFailed(String errMsg) {
						if (null != mHandler) {
							mHandler.sendEmptyMessage(HANDLER_GET_COIN_FAILED);
						}
					}
				}, mUserId, mDeviceId);
	}
	
	@Override
	public void onDetachedFromWindow () {
		if (null != mCountDownTimer) {
			mCountDownTimer.setCounting(false);
			mCountDownTimer.cancel();
		}
		if (null != mHandler) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		super.onDetachedFromWindow();
	}

	private void initView() {
		mRootView = findViewById(R.id.rl_book_unlock_dialog);
		mLoadView = findViewById(R.id.rl_load_view);
		mRsltView = findViewById(R.id.rl_rslt_view);
		mMenuLine = findViewById(R.id.menu_line);
		mMenuView = findViewById(R.id.menu);
		mCompleteView = findViewById(R.id.rl_purchase_complete_view);

		mTxtCountDown = (TextViewComposing) findViewById(R.id.tv_count_down);
		mTxtTip = (TextViewComposing) findViewById(R.id.tv_content);
		mBtnConfirm = (Button) findViewById(R.id.btn_confirm);
		mBtnCancel = (Button) findViewById(R.id.btn_cancel);
		mBtnConfirm.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
		mBtnConfirm.setTextColor(mContext.getResources().getColor(R.color.blue));
	}

	private void showLoadingView() {
		mRootView.setBackgroundResource(R.drawable.alpha);
		mLoadView.setVisibility(View.VISIBLE);
		mRsltView.setVisibility(View.GONE);
		mBtnConfirm.setEnabled(false);
		mBtnCancel.setEnabled(false);
		mMenuLine.setVisibility(View.GONE);
		mMenuView.setVisibility(View.GONE);
	}

	/**
	 * The unlock text formats two numbers (coins held, then price), while the not-enough text
	 * formats only the price.
	 */
	private void showRsltView(int type) {
		mRootView.setBackgroundResource(R.drawable.toast_bg);
		mLoadView.setVisibility(View.GONE);
		mRsltView.setVisibility(View.VISIBLE);
		mMenuLine.setVisibility(View.VISIBLE);
		mMenuView.setVisibility(View.VISIBLE);
		mBtnConfirm.setEnabled(true);
		mBtnCancel.setEnabled(true);

		switch (type) {
		case TYPE_GO_UNLOCK:
			mBtnConfirm.setText(R.string.go_unlock);
			mTxtTip.setText(String.format(mContext
					.getString(R.string.ensure_to_unlock), mTotalCoin,
					mBookPrice));
			break;

		case TYPE_GO_MAKE_MONEY:
			mBtnConfirm.setText(R.string.go_mk_money);
			mTxtTip.setText(String.format(mContext
					.getString(R.string.money_not_enough), mBookPrice));
			mTxtTip.refresh();
			break;

		default:
			break;
		}
	}
	
	/**
	 * The menu is hidden and the buttons disabled, so the dialog closes through the delayed
	 * dismiss or the back key, since it stays cancelable.
	 */
	private void showError(String txt) {
		mRootView.setBackgroundResource(R.drawable.toast_bg);
		mLoadView.setVisibility(View.GONE);
		mRsltView.setVisibility(View.VISIBLE);
		mBtnConfirm.setEnabled(false);
		mBtnCancel.setEnabled(false);
		mMenuLine.setVisibility(View.GONE);
		mMenuView.setVisibility(View.GONE);
		
		mTxtTip.setText(txt);
		mTxtTip.refresh();
		
		if (null != mHandler) {
			mHandler.sendEmptyMessageDelayed(HANDLER_DISMISS_DIALOG, 1500);
		}
	}

	private void showPurchaseCompleteView() {
		mRootView.setBackgroundResource(R.drawable.toast_bg);
		// Switching the type here makes the same confirm button lead to the bookshelf rather than
		// buying again.
		mProgressType = TYPE_GO_BOOKSHELF;
		mLoadView.setVisibility(View.GONE);
		mRsltView.setVisibility(View.GONE);
		mCompleteView.setVisibility(View.VISIBLE);
		mMenuLine.setVisibility(View.VISIBLE);
		mMenuView.setVisibility(View.VISIBLE);
		mBtnConfirm.setEnabled(true);
		mBtnCancel.setEnabled(true);
		
		mBtnConfirm.setText(R.string.go_bookshelf_lookaround);
		mBtnCancel.setText(R.string.i_see);
		
		// Shows 3 straight away, before the timer's first tick replaces it.
		mTxtCountDown.setText(String.format(mContext.getString(R.string.count_down_go_shelf), 3));
		mTxtCountDown.refresh();
		
		mCountDownTimer = new DialogTimer();
		mCountDownTimer.start();
	}

	/**
	 * Call this only after onCreate, because mTxtTip is looked up in initView.
	 */
	public BookUnlockDialog setContent(int res) {
		mTxtTip.setText(res);
		mTxtTip.refresh();
		return this;
	}
	
	public void setOnPurchaseListener(IPurchaseListener listener) {
		mPurchaseListener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			// The listener hears OP_TYPE_CANCEL only after a purchase, since the timer exists only
			// then; before that, cancel just closes the dialog.
			if (null != mCountDownTimer) {
				mCountDownTimer.setCounting(false);
				mCountDownTimer.cancel();
				
				if (null != mPurchaseListener) {
					mPurchaseListener.onPurchaseCompleted(OP_TYPE_CANCEL);
				}
			}
			dismissDialog();
			break;

		case R.id.btn_confirm:
			switch (mProgressType) {
			// showLoadingView disables the buttons, which stops a second purchase request while
			// the first is pending.
			case TYPE_GO_UNLOCK:
				showLoadingView();
				PurchaseHistory his = new PurchaseHistory();
				his.setUserId(mUserId);
				his.setDeviceId(mDeviceId);
				his.setGuid(mBookGuid);
				his.setUsedCoinNum(mBookPrice);
				ConnectServerFacade.getInstance().addPurchaseHistory(
						new CoinServer.IServerAddPurchaseHistoryListener() {

							@Override
							public void onAddPurchaseHistoryFailed(String errMsg) {
								if (null != mHandler) {
									Message msg = mHandler.obtainMessage();
									msg.what = HANDLER_PURCHASE_FAILED;
									msg.obj = errMsg;
									mHandler.sendMessage(msg);
								}
							}

							@Override
							public void onAddPurchaseHistoryCompleted() {
								if (null != mHandler) {
									mHandler.sendEmptyMessage(HANDLER_PURCHASE_COMPLETED);
								}
							}

						}, his);
				break;

			case TYPE_GO_MAKE_MONEY:
				Intent intent = new Intent(mContext,
						DreamMoneyActivity.class);
				mContext.startActivity(intent);
				dismissDialog();
				break;
			// Clearing the flag before cancel keeps a pending onFinish from telling the listener a
			// second time.
			case TYPE_GO_BOOKSHELF:
				if (null != mCountDownTimer) {
					mCountDownTimer.setCounting(false);
					mCountDownTimer.cancel();
				}
				
				if (null != mPurchaseListener) {
					mPurchaseListener.onPurchaseCompleted(OP_TYPE_GO_BOOKSHELF);
				}
				dismissDialog();
				break;

			default:
				break;
			}
			break;

		default:
			break;
		}
	}

	private void dismissDialog() {
		if (isShowing()) {
			dismiss();
		}
	}
	
	/**
	 * Counts down 4000 ms in 1000 ms steps. It goes to the bookshelf on its own when it finishes,
	 * unless a button or a detach stops it first.
	 */
	private class DialogTimer extends CountDownTimer {
		private static final long INTERVAL = 1000;
		private static final long DURAIION = 1000 * 4;
		
		/**
		 * Both onTick and onFinish check this flag, so clearing it silences any callback already
		 * queued when cancel is called.
		 */
		private boolean mIsCounting = true;
		
		public DialogTimer (long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		
		public DialogTimer () {
			this(DURAIION, INTERVAL);
		}
		
		@Override
		public void onFinish() {
			// The flag is cleared before the listener call, so OP_TYPE_GO_BOOKSHELF is delivered
			// at most once from here.
			if (mIsCounting) {
				mIsCounting = false;
				if (null != mPurchaseListener) {
					mPurchaseListener.onPurchaseCompleted(OP_TYPE_GO_BOOKSHELF);
				}
				dismiss();
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if (mIsCounting) {
			// Whole seconds are truncated, e.g. 2500 ms left shows 2.
			mTxtCountDown.setText(String.format(mContext.getString(R.string.count_down_go_shelf), (int) (millisUntilFinished / 1000)));
			mTxtCountDown.refresh();
			}
		}
		
		public boolean isCounting() {
			return mIsCounting;
		}
		
		public void setCounting(boolean isCounting) {
			mIsCounting = isCounting;
		}
		
	}
	
	public interface IPurchaseListener {
		public void onPurchaseCompleted(int opType);
	}

	 /**
	  * Holds the dialog through a SoftReference rather than a strong one; a message that arrives
	  * after the reference is cleared is ignored.
	  */
	 private static class MXRHandler extends Handler {
	        private SoftReference <BookUnlockDialog> contextSoftRef = null;
	        
	        public MXRHandler (BookUnlockDialog dialog) {
	        	contextSoftRef = new SoftReference<BookUnlockDialog>(dialog);
	        }

	        @Override
	        public void handleMessage (Message msg) {
	            super.handleMessage(msg);
	            if (null != contextSoftRef.get()) {
	            	BookUnlockDialog dialog = contextSoftRef.get();
	            	dialog.onMXRHandler(msg);
	            }
	        }
	    }
}
