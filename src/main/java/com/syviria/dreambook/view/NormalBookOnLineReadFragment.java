/*
 * Runs the on-line scanning screen for a normal picture book: it inflates its own layout into the
 * parent's mRootView, routes its buttons to its own onClick, and receives on-line callbacks after
 * registering itself with setIOnLineListener. When tracking is lost, the default and custom
 * toggles are greyed out and a Timer is armed; four seconds later it sends message 2 to mContext,
 * unless audio was already playing or mIsHiddenOrPause is set. When tracking returns, the toggles
 * are re-enabled and that timer is cancelled. A second timer, the inherited mNavTimer, hides the
 * head and operation views three seconds after they are shown, but only while the gallery panel
 * reports taste mode.
 */
package com.syviria.dreambook.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviria.dreambook.R;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.model.IOnLineListener;
import com.syviria.dreambook.util.ARUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**********************************************************
 * Title: NormalBookOnLineReadFragment
 *
 * Description: 普通绘本在线扫描模式界面
 ***********************************************************/
public class NormalBookOnLineReadFragment extends OnLineReadFragment implements
		IOnLineListener, View.OnClickListener {
	/** 记录页码的导航 **/
	private ArrayList<TextView> mPageIndexTVs = null;
	
	/** 播放语音动画控制 **/
	private Timer mTTSTimer = null;
	
	/** 控制是否显示操作的控件 **/
	private View mOperationView = null;

	/**
	 * Clickable container for the default-layout toggle; it starts disabled at alpha 0.3 and is
	 * enabled only by setOnLineTrackState(true).
	 */
	private View mDefaultOperationView = null;
	/** 绘本显示(默认布局) 注释控件 **/
	private View mDefaultView = null;
	/** 绘本显示(默认布局) 注释提示信息控件 **/
	private TextView mDefaultTextView = null;

	/**
	 * Clickable container for the custom-layout toggle, enabled and dimmed together with
	 * mDefaultOperationView.
	 */
	private View mCustomOperationView = null;
	/** 立体触发(自定义布局) 注释控件 **/
	private View mCustomView = null;
	/** 立体触发(自定义布局) 注释提示信息控件 **/
	private TextView mCustomTextView = null;

	/** 播放语音图标控件 **/
	private ImageView mTTSView = null;
    
	/** 播放配音的等待时间 **/
	private final int TTS_DURATION = 4000;

	/** 手势Operation View panel控制 **/
	private OpeartionGalleryView mOpeartionGalleryView = null;

	/**
	 * Shows the count passed to setStarState, which never displays a value below zero.
	 */
	private TextView mGoldNumView = null;

	public NormalBookOnLineReadFragment() {
		super();
		// Registering itself means the parent delivers its on-line callbacks to the overrides
		// below.
		setIOnLineListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no container there is nothing to attach the layout to, so no view is created.
		if (null == container) {
			return null;
		}
		mRootView = (ViewGroup) inflater.inflate(
				R.layout.fragment_online_content_layout, container, false);
		// The root starts invisible, and nothing in this class makes it visible again.
		mRootView.setVisibility(View.INVISIBLE);
		// initOnLineView adds its layout to mRootView, so mRootView is assigned here before the
		// super call.
		super.onCreateView(inflater, container, savedInstanceState);
		return mRootView;
	}

	@Override
	public void setStarState(int starFlickNum) {
		// Zero and negative counts both display as "0"; for example -3 shows "0" and 7 shows "7".
		if (starFlickNum > 0) {
			mGoldNumView.setText(String.valueOf(starFlickNum));
		} else {
			mGoldNumView.setText(String.valueOf(0));
		}
	}

	@SuppressLint("InflateParams") 
	@Override
	public void initOnLineView() {
		// Inflated without a parent because the whole tree is added to mRootView by hand further
		// down.
		View rootView = LayoutInflater.from(mContext).inflate(R.layout.fragment_normal_book_online_layout, null);
		mOfflineView = rootView.findViewById(R.id.iv_ar_offline);
		mDefaultView = rootView.findViewById(R.id.iv_default);
		mCustomView = rootView.findViewById(R.id.iv_custom);

		mDefaultTextView = (TextView) rootView.findViewById(R.id.tv_default);
		mCustomTextView = (TextView) rootView.findViewById(R.id.tv_custom);

		mDefaultOperationView = rootView.findViewById(R.id.ll_default);
		mCustomOperationView = rootView.findViewById(R.id.ll_custom);
		mOfflineView.setOnClickListener(this);
		mDefaultOperationView.setOnClickListener(this);
		mCustomOperationView.setOnClickListener(this);

		// Both toggles stay disabled at 30% alpha until a target is tracked.
		mDefaultOperationView.setEnabled(false);
		mDefaultOperationView.setAlpha(0.3f);
		mCustomOperationView.setEnabled(false);
		mCustomOperationView.setAlpha(0.3f);

		mOperationView = rootView.findViewById(R.id.rl_operation);
		mGoldNumView = (TextView) rootView.findViewById(R.id.tv_gold_num);
		mTTSView = (ImageView) rootView.findViewById(R.id.iv_tts);
		mTTSView.setVisibility(View.GONE);

		// setPageNav and setDefaultPageNav walk this list in order, so tx_page1 through tx_page4
		// fix which slot shows which neighbouring page.
		if (mPageIndexTVs == null) {
			mPageIndexTVs = new ArrayList<TextView>(5);
		}
		TextView pageIndex1 = (TextView) rootView.findViewById(R.id.tx_page1);
		TextView pageIndex2 = (TextView) rootView.findViewById(R.id.tx_page2);
		TextView pageIndex3 = (TextView) rootView.findViewById(R.id.tx_page3);
		TextView pageIndex4 = (TextView) rootView.findViewById(R.id.tx_page4);
		mPageIndexTVs.add(pageIndex1);
		mPageIndexTVs.add(pageIndex2);
		mPageIndexTVs.add(pageIndex3);
		mPageIndexTVs.add(pageIndex4);

		View backView = rootView.findViewById(R.id.iv_back);
		backView.setOnClickListener(this);

		//Add OnLine View to root view.
		mRootView.addView(rootView);

		View footerView = rootView.findViewById(R.id.footer_view);
		// The gallery view wraps the footer and owns the video-recording and taste-mode state that
		// setARHeadView, stopRecordVideo and isARTasteMode query.
		mOpeartionGalleryView = new OpeartionGalleryView(mContext, footerView, this);
	}

	/**
	 * 播放配音动画
	 */
	@Override
	public void startTTSAnimDrawable() {
		// The sound plays on every call, even when mTTSView is null and no animation can be shown.
		mContext.playAudio(R.raw.nocontent);
		if (mTTSView != null) {
			mTTSView.setVisibility(View.VISIBLE);
			ARUtil.getInstance().startAnimDrawable(mTTSView);
		}
	}
	
	/**
	 * Needs mTTSView from initOnLineView, since stopTimer calls this without a null check.
	 */
	private void stopTTSAnimDrawable(){
		mTTSView.setVisibility(View.INVISIBLE);
		ARUtil.getInstance().stopAnimDrawable(mTTSView);
	}

	@Override
	public void stopTimer() {
		if (mTTSTimer != null) {
			// Cancelling discards the pending TimerTask so message 2 is not sent after tracking
			// returns.
			mTTSTimer.cancel();
			mTTSTimer = null;
		}
		stopTTSAnimDrawable();
	}

	/**
	 * 播放配音等待动画
	 */
	private void startTimer() {
		// Stopping first keeps at most one pending TTS timer, and it also hides the TTS icon.
		stopTimer();
		mTTSTimer = new Timer();

		// If audio is already playing, the Timer exists but nothing is scheduled, so message 2 is
		// never sent for this loss of tracking.
		if (!mContext.isPlayingAudio()) {
			mTTSTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Runs on the Timer's own thread, and mIsHiddenOrPause is read when the task
					// fires, not when it was scheduled.
					if(!mIsHiddenOrPause){
						mContext.sendMessage(2);
					}
				}
			}, TTS_DURATION);
		}
	}

	@Override
	public void setOnLineTrackState(boolean isTracked) {
		// Tracked enables both toggles at full alpha, hides the TTS icon and cancels the timer;
		// lost dims them and arms a new four-second wait.
		if (isTracked) {
			mDefaultOperationView.setEnabled(true);
			mDefaultOperationView.setAlpha(1.0f);
			mCustomOperationView.setEnabled(true);
			mCustomOperationView.setAlpha(1.0f);
			mTTSView.setVisibility(View.INVISIBLE);
			stopTimer();
		} else {
			mDefaultOperationView.setEnabled(false);
			mDefaultOperationView.setAlpha(0.3f);
			mCustomOperationView.setEnabled(false);
			mCustomOperationView.setAlpha(0.3f);
			startTimer();
		}
	}

	public void pressBackBtn() {
		// A normal book always dismisses the dialog and goes offline; other books go offline only
		// when isOffLine4DClick, after resetting the return type, and otherwise take the plain
		// back path.
		if (mContext.getBookType() == MXRConstant.BOOK_TYPE.NORMAL_BOOK){
			mContext.dismissCurrentDialog();
			mContext.responseOfflineClick();
		}else{
			if (mContext.isOffLine4DClick()) {
				mContext.resetReturnType();
				mContext.dismissCurrentDialog();

				mContext.responseOfflineClick();
			} else {
				mContext.responseBackClick();
			}
		}
	}

    @Override
    public void onDestroyView() {
        if(mOpeartionGalleryView!=null){
            // The gallery's video countdown is stopped before the parent tears the view down.
            mOpeartionGalleryView.stopVideoDownTimer();
        }
        super.onDestroyView();
    }

	@Override
	public void onClick(View v) {
		if (null == v) {
			return;
		}
		// The parent handles the click first, then the ids below add this screen's behaviour.
		super.onClick(v);
		int id = v.getId();
		switch (id) {
		case R.id.iv_back: {
			stopRecordVideo();
			mContext.MsgResetParameterWhenBack();
			break;
		}
		case R.id.ll_default: {
			// mDefaultFlag flips on each tap: going to false shows the display text, calls
			// responseClick(false) and sends 0; going to true shows the hide text and sends 1
			// without calling responseClick.
			if (mDefaultFlag) {
				mDefaultFlag = false;
				mDefaultView.setBackgroundResource(R.drawable.select_btn_default1);
				mDefaultTextView.setText(getString(R.string.display_message));
				mContext.responseClick(false);
				mContext.MsgShowAndHideOnLineButtons(0);
			} else {
				mDefaultFlag = true;
				mDefaultView.setBackgroundResource(R.drawable.select_btn_default2);
				mDefaultTextView.setText(getString(R.string.hide_message));
				mContext.MsgShowAndHideOnLineButtons(1);
			}
			break;
		}
		case R.id.ll_custom: {
			// Same two-state toggle as the default branch, except responseClick receives true and
			// the custom-button message is sent.
			if (mCustomFlag) {
				mCustomFlag = false;
				mCustomView.setBackgroundResource(R.drawable.select_btn_custom1);
				mCustomTextView.setText(getString(R.string.display_message));
				mContext.responseClick(true);
				mContext.MsgShowAndHideCustomButtons(0);
			} else {
				mCustomFlag = true;
				mCustomView.setBackgroundResource(R.drawable.select_btn_custom2);
				mCustomTextView.setText(getString(R.string.hide_message));
				mContext.MsgShowAndHideCustomButtons(1);
			}
			
			break;
		}
		case R.id.iv_ar_offline: {
				mContext.dismissCurrentDialog();
				mContext.responseOfflineClick();
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void setDefaultPageNav() {
		if (mPageIndexTVs != null) {
			for (int i = 0; i < mPageIndexTVs.size(); i++) {
				// ".." marks a slot with no page to show.
				mPageIndexTVs.get(i).setText("..");
			}
		}
	}

	@Override
	public void setPageNav(int currentIndex, ArrayList<Integer> list) {
		// A null or empty list leaves the previous page text untouched.
		if (list == null || list.size() == 0) {
			return;
		}
		for (int i = 0; i < mPageIndexTVs.size(); i++) {
			// The window starts one entry before currentIndex; with currentIndex 3 and list
			// [10,11,12,13,14], slots get indices 2 to 5 and show "12", "13", "14" and "..".
			int index = (currentIndex) + i - 1;
			if (index < 0 || index >= list.size()) {
				mPageIndexTVs.get(i).setText("..");
			} else {
				mPageIndexTVs.get(i)
						.setText(String.valueOf(list.get(index)));
			}
		}
	}

	@Override
	public void stopOnLineTimer() {
		// The Unity-success flag is cleared before the TTS timer and icon are stopped.
		mIsUnityCallSucceed = false;
		stopTimer();
	}

	@Override
	public void startOnLineTimer() {
		startTimer();
	}

	@Override
	public void setOnLineViewEnable(boolean isEnable) {
		// Whatever isEnable holds, the call only resets the gallery panel.
		resetOpeartionGalleryView();
	}

	@Override
	public void setARHeadView() {
		// 处于录制状态不响应
		if (null != mOpeartionGalleryView
				&& mOpeartionGalleryView.isVideoRecording()) {
			// A tap during recording must not toggle the header away.
			return;
		}
		if (mARHeadView != null) {
			// INVISIBLE falls to the default case, so a head view in that state is left as it is.
			switch (mARHeadView.getVisibility()) {
			case View.GONE:
				setARHeadViewVisible(true, true);
				break;
			case View.VISIBLE:
				setARHeadViewVisible(false, true);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void setARHeadViewVisible(boolean isVisible,
			boolean isNeedAnimation) {
		if (isVisible) {
			// The visibility check stops a repeated show from re-running the panel changes, while
			// the hide timer is still restarted on every call, pushing the three seconds back.
			if (mARHeadView != null && mARHeadView.getVisibility() != View.VISIBLE) {
				mARHeadView.setVisibility(View.VISIBLE);
				// 显示控件
				setOpeartionGalleryView(true, false);
				mOperationView.setVisibility(View.VISIBLE);
			}
			// 3秒后隐藏控件
			startNavgationTimer();
		} else {
			// 隐藏时 停止计数器
			super.stopTimer();
			if (mARHeadView != null && mARHeadView.getVisibility() != View.GONE) {
				mARHeadView.setVisibility(View.GONE);
				// 隐藏控件
				setOpeartionGalleryView(false, false);
				mOperationView.setVisibility(View.GONE);
			}
		}
	}

	/** 开始导航计数器 ，**/
	@Override
	public void startNavgationTimer() {
		// super.stopTimer is called because this class overrides stopTimer for the TTS timer; the
		// parent's version is the one used for navigation.
		super.stopTimer();
		mNavTimer = new Timer();
		mNavTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Timer tasks run off the main thread, so the view change is posted to the UI
				// thread.
				mContext.runOnUiThread(new Runnable() {
					@Override
					@SuppressLint("NewApi") 
					public void run() {
						// 仅在体验模式下自动隐藏
						if (isARTasteMode()) {
							setARHeadViewVisible(false, true);
						}
					}
				});
			}
		}, 3 * 1000);
	}

	@Override
	public void setOfflineView(boolean visible) {
		if (mOfflineView != null) {
			if (visible) {
				// The slide-in animation only starts when the view actually becomes visible, so
				// repeated calls do not restart it.
				if (mOfflineView.getVisibility() != View.VISIBLE) {
					mOfflineView.setVisibility(View.VISIBLE);
					mOfflineView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in));
				}
			} else {
				if (mOfflineView.getVisibility() != View.GONE) {
					mOfflineView.setVisibility(View.GONE);
				}
			}
		}
	}

	/** 设置 操作VIEW的 显示和隐藏 **/
	private void setOpeartionGalleryView(boolean visible,
			boolean isNeedAnimation) {
		if (mOpeartionGalleryView != null) {
			mOpeartionGalleryView.setParentViewVisible(visible,
					isNeedAnimation);
		}
	}

	@Override
	public void stopRecordVideo() {
		// 视频录制 需要立即停止
		if (mOpeartionGalleryView != null
				&& mOpeartionGalleryView.isVideoRecording()) {
			// Recording is stopped only when one is in progress.
			mOpeartionGalleryView.stopRecord(false);
		}
	}

	private void resetOpeartionGalleryView() {
		if (mOpeartionGalleryView!=null){
			mOpeartionGalleryView.resetOpeartionGalleryView();
		}
	}

	// 判断 OpeartionGalleryView 当前是否处于 体验模式（非操作模式）
	private boolean isARTasteMode() {
		// A missing gallery view counts as taste mode, so the auto-hide still applies before
		// initOnLineView has run.
		return mOpeartionGalleryView != null ? mOpeartionGalleryView.isARTasteMode() : true;
	}

	/** Unity's back button in custom-book mode: the same as a tap on back. */
	public void onBackClicked() {
		pressBackBtn();
	}

	public void hideHeadViews() {
		if (mARHeadView != null) {
			mARHeadView.setVisibility(View.GONE);
		}
		setOperationViewVisible(false);
	}

	public void showHeadViews() {
		if (mARHeadView != null) {
			mARHeadView.setVisibility(View.VISIBLE);
		}
		setOperationViewVisible(true);
	}

	/** The button that jumps to offline reading. */
	public void setJumpToOfflineBtnVisible(boolean visible) {
		setOfflineView(visible);
	}

	/** Unity downloads the resources of this marker: the page strip moves to it. */
	public void setDownloadMarkerIndex(int markerIndex) {
		setPageNavByMarkerIndex(markerIndex);
	}

	@Override
	protected void setOperationViewVisible(boolean visible) {
		if (mOperationView != null) {
			// GONE rather than INVISIBLE, so the hidden operation bar gives up its layout space.
			mOperationView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
}
