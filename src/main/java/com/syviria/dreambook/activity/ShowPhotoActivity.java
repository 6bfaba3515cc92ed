/*
 * Shows a generated share picture with a text box, and shares a book's link to several platforms
 * through the share SDK or ARUtil helpers. onCreate reads the book extras, registers for color-egg
 * events and wires every button to onClick. For network platforms, a persistent toast is shown,
 * the picture is uploaded on a worker thread, and responseShare then calls the platform share on
 * the UI thread with this activity as the result listener. A successful share may ask the server
 * for coins on another thread; results come back as SHARE or SHARE_LIMIT messages through
 * mHandler. All toasts and prompts share the single mCurrentDialog slot, and each new one
 * dismisses the previous.
 */
package com.syviria.dreambook.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.wechat.friends.Wechat;

import com.syviria.dreambook.R;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.DataStatistics;
import com.syviria.dreambook.util.MXRCaiDanManager;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.util.db.DBUserManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreambook.util.server.ConnectServerFacade;
import com.syviria.dreambook.view.DialogCtrlView;
import com.syviria.dreambook.view.GatherGoldDialog;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as click handler, share-result listener and color-egg listener; callbacks that touch views
 * are routed through runOnUiThread or mHandler rather than changing views directly.
 */
public class ShowPhotoActivity extends Activity implements View.OnClickListener,
		PlatformActionListener, MXRCaiDanManager.IColorEggListener {
	/** 点击控件过快保护时间间隔 */
	private long mClickTime = 0;
	/** 当前对话框，全局控制 */
	private Dialog mCurrentDialog = null;

	/** 当前登录用户ID【默认：未登录】 */
	private String mUserId = "0";
	/** 书籍图标URL地址或本地地址 */
	private String mIconPath = null;
	/** 书籍GUID（全球唯一标识） */
	private String mBookGUID = null;
	/** 书籍名字 */
	private String mBookName = null;
	/** 书籍类型 */
	private String mBookType = "103";
	/** 书籍的出版社ID */
	private String mPressID = null;
	
	/**
	 * 分享
	 */
	private static final int SHARE = 0x0c;
	/**
	 * Message codes for onMXRHandler: SHARE follows a server status of 0 from the coin request,
	 * and SHARE_LIMIT is sent when a share completes but canGetCoinByShare refuses, so only a
	 * success toast appears.
	 */
	private static final int SHARE_LIMIT = 0x0b;
	//最大字数为一百
	private EditText mEditTextShareContent = null;
	/**
	 * Works with mEditContent, which holds the last text of at most this many characters seen
	 * before an edit, so an edit that goes over can be rolled back to it.
	 */
	private final int MAX_SIZE_LENGTH = 100;
	private String mEditContent = null;
	/**
	 * Made visible when an over-long edit is rolled back, then hidden again 1500 ms later by
	 * afterTextChanged.
	 */
	private TextView mTextViewMore = null;
	// 分享是否在第三方分享界面
	private boolean mIsStop = false;

	/**
	 * 自定义Handler
	 */
	private MXRHandler mHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_photo_layout);
		Intent intent = getIntent();
		// Without an intent the book fields stay null and are passed on as null to every share
		// call.
		if (null != intent) {
			mIconPath = intent.getStringExtra("bookIconPath");
			mBookGUID = intent.getStringExtra("bookGUID");
			mBookName = intent.getStringExtra("bookName");
			mPressID = intent.getStringExtra("pressID");
		}
		mHandler = new MXRHandler(this);
		// Stays registered until onDestroy, so onGetColorEgg and onOpenColorEgg check mIsStop
		// themselves before showing anything.
		MXRCaiDanManager.getInstance().registerColorEggListener(this);
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// Replaces the default "0"; onComplete later sends this ID and its device ID with the coin
		// request.
		mUserId = String
				.valueOf(MXRDBManager.getInstance(this).getLoginUserID());
		ImageView imageView = (ImageView) findViewById(R.id.iv_content);
		// The bitmap is fetched again inside getShareIDFromServer for upload rather than reusing
		// this one.
		imageView.setImageBitmap(getShareBitmap());
		mEditTextShareContent = (EditText)findViewById(R.id.et_share_content);
		// The watcher also uses mTextViewMore, which is assigned on the next line, before any
		// typing can trigger it.
		setListener();
		mTextViewMore = (TextView)findViewById(R.id.tv_more);
		View back = findViewById(R.id.iv_back);
		back.setOnClickListener(this);
		View shareSina = findViewById(R.id.ll_share_sina);
		View shareWeChat = findViewById(R.id.ll_share_wechat);
		View shareQzone = findViewById(R.id.ll_share_qzone);
		View shareQWeibo = findViewById(R.id.ll_share_qweibo);
		View shareEmail = findViewById(R.id.ll_share_email);
		View shareQMoments = findViewById(R.id.ll_share_qmoments);
		View shareShortMessage = findViewById(R.id.ll_share_short_message);
		View shareCopy = findViewById(R.id.ll_share_copy);
		shareSina.setOnClickListener(this);
		shareWeChat.setOnClickListener(this);
		shareQzone.setOnClickListener(this);
		shareQWeibo.setOnClickListener(this);
		shareEmail.setOnClickListener(this);
		shareQMoments.setOnClickListener(this);
		shareShortMessage.setOnClickListener(this);
		shareCopy.setOnClickListener(this);
	}

	
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);

		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);

		super.onPause();
	}

	@Override
	protected void onStart() {
		// 未在第三方分享界面
		mIsStop = false;

		super.onStart();
	}

	/**
	 * While stopped, results from non-WeChat platforms and color-egg events are ignored; onStart
	 * clears the flag when this screen returns.
	 */
	@Override
	protected void onStop() {
		// 第三方分享界面
		mIsStop = true;

		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// 关闭当前对话框是有必要的
		dismissCurrentDialog();
		// 取消注册彩蛋监听
		MXRCaiDanManager.getInstance().unregisterColorEggListener(
				toString());
		// Setting mHandler to null also makes onComplete, onOpenColorEgg and getCoinByShare's
		// worker skip sending anything after destroy.
		if (mHandler != null) {
			// 虽然是软引用，但是Handler还是可能会产生该Activity的引用
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// A 400 ms debounce that only moves mClickTime on accepted clicks: taps at 0, 300 and 600
		// ms accept the first and third, since 600 − 0 ≥ 400.
		if (System.currentTimeMillis() - mClickTime < 400) {
			return;
		}
		mClickTime = System.currentTimeMillis();
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.ll_share_wechat:
			// WeChat taps are counted before the network check, so they count even when the share
			// then fails for lack of network.
			DataStatistics.getInstance(this).wxShare();
			if (!MethodUtil.getInstance().checkNetwork(this)) {
				showToastDialog(getString(R.string.share_network_error_message));
			} else {
				getShareIDFromServer(MXRConstant.SHARE_TYPE.WECHAT);
			}
			break;
		case R.id.ll_share_qmoments:
			if (!MethodUtil.getInstance().checkNetwork(this)) {
				showToastDialog(getString(R.string.share_network_error_message));
			} else {
				getShareIDFromServer(MXRConstant.SHARE_TYPE.QMOMENTS);
			}
			break;
		case R.id.ll_share_sina:
			if (!MethodUtil.getInstance().checkNetwork(this)) {
				showToastDialog(getString(R.string.share_network_error_message));
			} else {
				getShareIDFromServer(MXRConstant.SHARE_TYPE.SINA);
			}
			break;
		case R.id.ll_share_qzone:
			if (!MethodUtil.getInstance().checkNetwork(this)) {
				showToastDialog(getString(R.string.share_network_error_message));
			} else {
				getShareIDFromServer(MXRConstant.SHARE_TYPE.QZONE);
			}
			break;
		case R.id.ll_share_qweibo:
			if (!MethodUtil.getInstance().checkNetwork(this)) {
				showToastDialog(getString(R.string.share_network_error_message));
			} else {
				getShareIDFromServer(MXRConstant.SHARE_TYPE.QWEIBO);
			}
			break;
		// Copy, email and SMS skip both the network check and the image upload, and call ARUtil
		// directly.
		case R.id.ll_share_copy:
			ARUtil.getInstance().shareCopyLink(this, mBookGUID, mBookName,
					mPressID, mBookType, false, "");
			break;
		case R.id.ll_share_email:
			ARUtil.getInstance().shareEmail(this, mBookGUID, mBookName,
					mPressID, mBookType, false, "");
			break;
		case R.id.ll_share_short_message:
			ARUtil.getInstance().shareShortMessage(this, mBookGUID, mBookName,
					mPressID, mBookType, false, "");
			break;
		default:
			break;
		}
	}

	/**
	 * 展示Toast提示<br/>
	 * 备注：展示完成即关闭对话框
	 * 
	 * @param content
	 */
	private void showToastDialog(String content) {
		// Null or empty text shows nothing and leaves any current dialog in place.
		if (!TextUtils.isEmpty(content)) {
			dismissCurrentDialog();
			mCurrentDialog = MethodUtil.getInstance()
					.showToast(this, content);
		}
	}

	/**
	 * 展示Toast提示<br/>
	 * 备注：展示完成即关闭对话框
	 * 
	 * @param content
	 * @param duration
	 *            显示时间
	 */
	private void showToastDialog(String content, int duration) {
		if (!TextUtils.isEmpty(content)) {
			dismissCurrentDialog();
			mCurrentDialog = MethodUtil.getInstance().showToast(
					this, content, duration);
		}
	}

	/**
	 * 带毫无睡眠（即一直存在）的Toast对话框
	 * 
	 * @param content
	 */
	private void showToastNoSleep(String content) {
		if (!TextUtils.isEmpty(content)) {
			dismissCurrentDialog();
			mCurrentDialog = MethodUtil.getInstance()
					.showToastNoSleep(this, content);
		}
	}

	/**
	 * 销毁当前已经显示的对话框
	 */
	private void dismissCurrentDialog() {
		// The slot is cleared even when the dialog was already hidden, so a stale dialog is never
		// kept.
		if ((mCurrentDialog != null) && mCurrentDialog.isShowing()) {
			mCurrentDialog.dismiss();
		}
		mCurrentDialog = null;
	}

	/**
	 * 获取分享在手机上生成的Bitmap
	 * 
	 * @return
	 */
	public Bitmap getShareBitmap() {
		return ARUtil.getInstance()
				.createChangedImage(MXRConstant.SHARED_PICTURE);
	}

	/**
	 * 分享获取ID
	 * 
	 * @param shareType
	 */
	private void getShareIDFromServer(final MXRConstant.SHARE_TYPE shareType) {
		// This toast has no timeout; it stays until responseShare dismisses it on the UI thread.
		showToastNoSleep(getString(R.string.share_delay_message));
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 上传分享截图
				String imageUrl = ConnectServerFacade.getInstance()
						.uploadAppScreenShots(
								MethodUtil.getInstance().BitmapToString(
										getShareBitmap()));
				// A failed upload (empty URL) does not stop the share: responseShare still runs,
				// only no new URL is saved.
				if (!TextUtils.isEmpty(imageUrl)) {
					ARUtil.getInstance().saveScreenShotsUrl(
							ShowPhotoActivity.this, imageUrl);
				}
				responseShare(shareType);
			}
		}).start();
	}

	/**
	 * 分享响应
	 * 
	 * @param shareType
	 */
	private void responseShare(final MXRConstant.SHARE_TYPE shareType) {
		// Called from the upload thread, so the dialog and share calls are moved to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissCurrentDialog();
				switch (shareType) {
				case QZONE:
					ARUtil.getInstance().shareQZone(ShowPhotoActivity.this,
							ShowPhotoActivity.this, mBookGUID, mBookName,
							mPressID, mBookType, null, false, "");
					break;
				case WECHAT:
					ARUtil.getInstance().shareWechat(ShowPhotoActivity.this,
							ShowPhotoActivity.this, mBookGUID, mBookName,
							mPressID, mBookType, null,  false, "");
					break;
				case QWEIBO:
					ARUtil.getInstance().shareQWeibo(ShowPhotoActivity.this,
							ShowPhotoActivity.this, mBookGUID, mBookName,
							mPressID, mBookType, null, false, "");
					break;
				case QMOMENTS:
					ARUtil.getInstance().shareQMoments(ShowPhotoActivity.this,
							ShowPhotoActivity.this, mBookGUID, mBookName,
							mPressID, mBookType, null, false, "");
					break;
				// Only Sina receives the book icon path; the other platforms get null there.
				case SINA:
					ARUtil.getInstance().shareSina(ShowPhotoActivity.this,
							ShowPhotoActivity.this, mBookGUID, mBookName,
							mPressID, mBookType, mIconPath, false, "");
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * 展示彩蛋转换控件
	 * 
	 * @param getType
	 */
	private void showColorEggCtrlViewDialog(final int getType) {
		// getType 0 chooses the downloaded-egg tip with a Cancel button; any other value chooses
		// the general tip with a "consider later" button.
		int tipContentResID = R.string.tip_get_egg_with_downloaded;
		int cancelResID = R.string.cancel_message;
		if (getType != 0) {
			tipContentResID = R.string.tip_get_egg;
			cancelResID = R.string.consider_later;
		}
		dismissCurrentDialog();
		// This dialog is not stored in mCurrentDialog, so later dismissCurrentDialog calls,
		// including the one in onDestroy, do not close it.
		DialogCtrlView dialog = new DialogCtrlView(this, 2);
		dialog.show();
		dialog.setContent(tipContentResID).keepTwoBtn(cancelResID,
				R.string.click_color_egg).setOnBtnClickListener(
				new DialogCtrlView.IDialogCtrlListener() {
					@Override
					public void onDialogBtnClick(int resID) {
						// Only the confirm button acts here; it turns on going straight to the
						// shelf and closes this screen.
						if (R.id.btn_confirm == resID) {
							// 开启直接转换
							MethodUtil.getInstance()
									.enableGo2ShelfDirectly(
											ShowPhotoActivity.this, true);
							finish();
						}
					}
				});
	}

	@Override
	public void onCancel(Platform platform, int action) {
		// 微信分享的回调不受界面是否停止的限制
		if (!mIsStop && !Wechat.NAME.equals(platform.getName())
				|| Wechat.NAME.equals(platform.getName())) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dismissCurrentDialog();
				}
			});
		}		
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> arg2) {
		if (!mIsStop && !Wechat.NAME.equals(platform.getName())
				|| Wechat.NAME.equals(platform.getName())) {
			// 分享成功后获取金币
			if (ARUtil.getInstance().canGetCoinByShare(this)) {
				getCoinByShare(mUserId, DBUserManager.getInstance().getDeviceId(
						this, mUserId));
			}
			else if (mHandler != null) {
				mHandler.sendEmptyMessage(SHARE_LIMIT);
			}
			// Counted on both paths, whether a coin was requested or the limit was hit.
			MethodUtil.getInstance().statisticsSharedCount(this);
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		if (!mIsStop && !Wechat.NAME.equals(platform.getName())
				|| Wechat.NAME.equals(platform.getName())) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showToastDialog(getString(R.string.shared_error));
				}
			});
		}		
	}

	@Override
	public void onGetColorEgg(final int getType, List<Book> colorEggBooks) {
		if (!mIsStop) {
			// A null or empty book list shows no prompt.
			if ((colorEggBooks != null) && (colorEggBooks.size() > 0)) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showColorEggCtrlViewDialog(getType);
					}
				});
			}
		}		
	}

	@Override
	public void onOpenColorEgg(Book book) {
		if (!mIsStop) {
			if ((mHandler != null) && (book != null)) {
				// 更新彩蛋开启时需显示的信息
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						dismissCurrentDialog();
						// The toast stays for 5000 ms, replacing whatever dialog was current.
						showToastDialog(getString(R.string.getted_egg_later),
								5000);
					}
				});
			}
		}
	}

	/**
	 * 静态Handler，防止内存泄露
	 */
	private static class MXRHandler extends Handler {
		/**
		 * 持有软引用Activity
		 */
		private SoftReference<Activity> contextSoftRef = null;

		/**
		 * The soft reference lets the activity be collected; handleMessage then drops messages
		 * once get() returns null.
		 */
		public MXRHandler(Activity context) {
			contextSoftRef = new SoftReference<Activity>(context);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Activity activity = contextSoftRef.get();
			if (null != activity) {
				((ShowPhotoActivity)activity).onMXRHandler(msg);
			}
		}
	}

	private void onMXRHandler(Message msg) {
		switch (msg.what) {
		case SHARE: 
			// The coin count in the text is read from ARUtil when the dialog is shown.
			GatherGoldDialog gather = new GatherGoldDialog(this, getString(R.string.share_acquire_coins, ARUtil.getInstance().getCoinNumByShare(this)));
			gather.show();
			break;
		case SHARE_LIMIT:
			showToastDialog(getString(R.string.shared_success));
			break;
		default:
			break;
		}		
	}
	
	private void setListener(){
		mEditTextShareContent.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// s is the text after the change, so this length includes what was just typed or
				// pasted.
				int length = s.length();
				//大于100个时，恢复原内容并给出提示
				if(length > MAX_SIZE_LENGTH){
					// Example: 98 characters plus a 5-character paste gives 103 > 100, so the
					// 98-character text saved by beforeTextChanged is restored with the cursor at
					// its end; that setText runs the watcher again with 98 characters, which
					// passes.
					mEditTextShareContent.setText(mEditContent);
					mEditTextShareContent.setSelection(mEditContent.length());
					mTextViewMore.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				int length = s.length();
				// A text of exactly 100 characters is still saved as a rollback point.
				if(length <= MAX_SIZE_LENGTH){
					mEditContent = s.toString();
				}
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// A hide is posted on every change while the hint is visible, so several timers
				// may be pending; each only hides it.
				if(mTextViewMore.getVisibility() == View.VISIBLE){
					mTextViewMore.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							mTextViewMore.setVisibility(View.GONE);
						}
					}, 1500);
				}
			}
		});
	}
	
	/**
	 * Because of the watcher, the returned text is at most 100 characters.
	 */
	public String getShareContent(){
		return mEditTextShareContent.getText().toString();
	}
	
	/**
	 * 分享金币
	 * 
	 * @param userID
	 * @param deviceID
	 */
	private void getCoinByShare(final String userID, final String deviceID) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String[] params = new String[] { userID, deviceID };
				int status = ConnectServerFacade.getInstance().getCoinByShare(
						params);
				// mHandler is copied first because onDestroy may set the field to null on the UI
				// thread between the check and the send.
				Handler handler = mHandler;
				// Only status 0 leads to the coin dialog; any other status shows nothing.
				if (status == 0 && handler != null) {
					handler.sendEmptyMessage(SHARE);
				}
			}
		}).start();
	}

}
