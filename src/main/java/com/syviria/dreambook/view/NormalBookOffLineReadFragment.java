/*
 * Shows one page of an offline picture book, with buttons to show or hide the book's own hotspot
 * buttons and the user-added (UGC) buttons, and a UGC editing panel whose five add buttons fly in
 * and out with staggered animations. onCreateView inflates a layout chosen by book type, then
 * initView binds the views and routes every click to onClick. onClick first ends continuous
 * reading for most buttons, then lets the superclass handle the click, then dispatches by view id.
 * Continuous reading walks mOrderViews by mAudioIndex, skipping hidden groups, and mPlayType
 * records which group is playing. The default and custom visibility flags are shared with the
 * superclass.
 */
package com.syviria.dreambook.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syviria.dreambook.R;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.model.IUGCListener;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.DataStatistics;
import com.syviria.dreambook.util.FileOperator;
import com.syviria.dreambook.util.MethodUtil;

/**
 * 绘本，点读，阅读Fragment，主要是离线绘本，点读，阅读
 */
public class NormalBookOffLineReadFragment extends OffLineReadFragment implements View.OnClickListener, IUGCListener {

	/**
	 * Kind of button continuous reading is playing: a default button, a custom (UGC) button, or
	 * nothing.
	 */
	private enum PLAY_TYPE {
		DEFAULT, UGC, STOP
	}

	/** UGC浮动按钮所在RelativeLayout */
	private View mTooltipParent = null;
	/** 打开或关闭UGC编辑功能按钮 */
	private View mOpenCloseView = null;
	/** 增加人脸录制按钮 */
	private View mAddFaceRecordView = null;
	/** 增加超链接按钮 */
	private View mAddLinkView = null;
	/** 增加视频按钮 */
	private View mAddVideoView = null;
	/** 增加图片按钮 */
	private View mAddPictureView = null;
	/** 增加录音按钮 */
	private View mAddRecordView = null;
	/** 关闭UGC所在RelativeLayout */
	protected View mCloseTooltipParentView = null;
	/** 打开关闭UGC气泡 */
	private TextView mAddOpenCloseBalloonView = null;

	/** 默认功能所在区域 */
	private View mDefaultOperationView = null;
	/** 默认功能显示隐藏的按钮 */
	private View mDefaultView = null;
	/** 默认按钮的文字 */
	private TextView mDefaultTextView = null;

	/** 自定义功能所在区域 */
	protected View mCustomOperationView = null;
	/** 自定义功能显示隐藏的按钮 */
	private View mCustomView = null;
	/** 自定义按钮的文字 */
	private TextView mCustomTextView = null;

	/** 看功能所在区域 */
	protected View mLookView = null;

	/** 明星数量 */
	private TextView mGoldNumView = null;
	/** 是否连续阅读 */
	private boolean mIsContinueReading = false;
	/** 连续播放的当前按钮索引 */
	private int mAudioIndex = 0;
	/** 人脸录制包裹的view，主要是用于关闭点击位移动画效果 */
	private FrameLayout mFaceRecordParentView = null;

	/**
	 * Built at the end of initView around mFaceRecordParentView; it stays null until then, which
	 * the face-record methods check.
	 */
	private FaceRecordView mFaceRecordView = null;

	/**
	 * Starts as STOP; clickDefaultView and clickCustomView read it so that hiding one group ends
	 * continuous reading only when that group is the one playing.
	 */
	private PLAY_TYPE mPlayType = PLAY_TYPE.STOP;

	/**
	 * Registers this fragment as its own UGC listener, so the UGC callbacks overridden below come
	 * back to this instance.
	 */
	public NormalBookOffLineReadFragment() {
		setIUGCListener(this);
	}

	/**
	 * Returns null without inflating when there is no container. Otherwise the layout is picked by
	 * book type and stored in the inherited mRootView before the superclass call and initView, and
	 * that same root is returned.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container == null) {
			return null;
		}
		mIsContinueReading = false;

		if (mContext.getBookType() == MXRConstant.BOOK_TYPE.ECNU_BOOK) {
			mRootView = inflater.inflate(R.layout.fragment_ecnu_book_offline_layout, container, false);
		} else {
			mRootView = inflater.inflate(R.layout.fragment_normal_book_offline_layout, container, false);
		}

		super.onCreateView(inflater, container, savedInstanceState);

		initView(mRootView);
		mContext.setStarState();

		return mRootView;
	}

	@Override
	public void onDestroyView() {
		mIsContinueReading = false;
		super.onDestroyView();
	}

	/**
	 * Binds the views of whichever layout onCreateView inflated; every interactive view uses this
	 * fragment as its click listener. mLookView is bound only for ECNU books and stays null for
	 * others.
	 */
	protected void initView(View rootView) {
		mCloseTooltipParentView = rootView.findViewById(R.id.fl_close_tooltip_parent);
		mTooltipParent = rootView.findViewById(R.id.ll_tooltip_parent);
		mRubbishView = rootView.findViewById(R.id.iv_rubbish);
		mOpenCloseView = rootView.findViewById(R.id.iv_add_open_close);
		mAddFaceRecordView = rootView.findViewById(R.id.iv_add_face_record);
		mAddLinkView = rootView.findViewById(R.id.iv_add_link);
		mAddVideoView = rootView.findViewById(R.id.iv_add_video);
		mAddPictureView = rootView.findViewById(R.id.iv_add_picture);
		mAddRecordView = rootView.findViewById(R.id.iv_add_record);
		mAddOpenCloseBalloonView = (TextView) rootView.findViewById(R.id.tv_add_open_close_balloon);
		mAddOpenCloseBalloonView.setVisibility(View.VISIBLE);

		// With one balloon text only the share balloon is set; with two or more, the first goes to
		// the share balloon and the second to the open/close balloon, and later entries are
		// ignored.
		if (mBalloonData != null && mBalloonData.size() > 0) {
			if (mBalloonData.size() == 1) {
				mShareBalloonView.setText(mBalloonData.get(0));
			} else {
				mShareBalloonView.setText(mBalloonData.get(0));
				mAddOpenCloseBalloonView.setText(mBalloonData.get(1));
			}
		}

		mDefaultView = rootView.findViewById(R.id.iv_default);
		mCustomView = rootView.findViewById(R.id.iv_custom);
		mDefaultTextView = (TextView) rootView.findViewById(R.id.tv_default);
		mCustomTextView = (TextView) rootView.findViewById(R.id.tv_custom);
		mDefaultOperationView = rootView.findViewById(R.id.ll_default);
		mCustomOperationView = rootView.findViewById(R.id.ll_custom);
		View backView = rootView.findViewById(R.id.iv_back);
		backView.setOnClickListener(this);
		mExploreView = rootView.findViewById(R.id.iv_explore);
		mExploreView.setOnClickListener(this);
		mExploreView.setVisibility(View.VISIBLE);
		mGoldNumView = (TextView) rootView.findViewById(R.id.tv_gold_num);

		mDefaultOperationView.setOnClickListener(this);
		mCustomOperationView.setOnClickListener(this);
		mOpenCloseView.setOnClickListener(this);
		mAddFaceRecordView.setOnClickListener(this);

		mAddLinkView.setOnClickListener(this);
		mAddVideoView.setOnClickListener(this);
		mAddPictureView.setOnClickListener(this);
		mAddRecordView.setOnClickListener(this);

		if (mContext.getBookType() == MXRConstant.BOOK_TYPE.ECNU_BOOK) {
			mLookView = rootView.findViewById(R.id.iv_look);
			mLookView.setOnClickListener(this);
		}

		mFaceRecordParentView = (FrameLayout) rootView.findViewById(R.id.fl_face_record_parent);
		// The face-record view is created last, because it needs the parent frame found just above
		// and the inherited drag limit mMaxDragSize.
		mFaceRecordView = new FaceRecordView(mContext, mFaceRecordParentView, mMaxDragSize);
	}

	/**
	 * Despite the parameter name, this takes a view id. The two visibility toggles and the
	 * continue-read button return false and leave continuous reading running; any other id returns
	 * true.
	 */
	private boolean isStopViewID(int position) {
		boolean flag;
		switch (position) {
		case R.id.ll_default:
		case R.id.ll_custom:
		case R.id.iv_continue_read:
			flag = false;
			break;
		default:
			flag = true;
			break;
		}
		return flag;
	}

	/**
	 * Order matters: continuous reading is stopped before the superclass sees the click, and the
	 * id-specific action runs after it.
	 */
	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}
		if (isStopViewID(v.getId())) {// 判断是否需要暂停连续播放
			if (isContinueReading()) {
				resetContinueRead();
			}
		}
		super.onClick(v);
		switch (v.getId()) {
		// The face-record video is stopped without animation before leaving; ECNU books go to the
		// explore response instead of back.
		case R.id.iv_back:
			stopFaceRecrodVideoIfNeeded(false);
			if (mContext.getBookType() == MXRConstant.BOOK_TYPE.ECNU_BOOK) {
				mContext.responseExploreClick(false);
			} else {
				mContext.responseBackClick();
			}
			break;
		case R.id.ll_default:
			clickDefaultView();
			break;
		case R.id.ll_custom:
			clickCustomView();
			break;
		// The video folder comes from the current marker index. If that path is empty, no dialog
		// opens, though the statistic and resetState have already run; otherwise the folder is
		// created before the dialog receives it.
		case R.id.iv_add_face_record:// 人脸录制
			DataStatistics.getInstance(mContext).pressUGCFaceRecrod();
			mContext.resetState();
			String videoFolderPath = mContext.getMarkerPathByIndex(mOffLineMarkerIndex);
			if (!TextUtils.isEmpty(videoFolderPath)) {
				FileOperator.newFolder(videoFolderPath);
				mContext.showFaceRecordDialog(videoFolderPath);
			}
			break;
		// Same flow as face recording: the folder for the current marker is created first, then
		// the audio capture dialog gets it.
		case R.id.iv_add_record:// 录音
			DataStatistics.getInstance(mContext).ugcRecording();
			mContext.resetState();
			String audioFolderPath = mContext.getMarkerPathByIndex(mOffLineMarkerIndex);
			if (!TextUtils.isEmpty(audioFolderPath)) {
				FileOperator.newFolder(audioFolderPath);
				mContext.showAudioCaptureDialog(audioFolderPath);
			}
			break;
		case R.id.iv_add_picture:// 图片
			DataStatistics.getInstance(mContext).ugcImage();
			mContext.resetState();
			mContext.showAddImageAnim(MXRConstant.IMAGE_ANIM_TYPE.ADD_IMAGE);
			break;
		case R.id.iv_add_video:// 视频
			DataStatistics.getInstance(mContext).ugcVideo();
			mContext.resetState();
			mContext.showAddVideoAnim();
			break;
		case R.id.iv_add_link:// 超链接

			DataStatistics.getInstance(mContext).ugcWeb();
			mContext.resetState();
			mContext.showWebsiteCaptureDialog();
			break;
		case R.id.iv_add_open_close:
			clickOpenCloseUGCButton();
			break;
		case R.id.iv_explore:
			stopFaceRecrodVideoIfNeeded(false);
			mContext.responseExploreClick(false);
			break;
		case R.id.iv_look:
			stopFaceRecrodVideoIfNeeded(false);
			mContext.dismissCurrentDialog();
			mContext.responseExploreClick(false);
			break;
		// Toggles continuous reading from the current mIsContinueReading value.
		case R.id.iv_continue_read:
			DataStatistics.getInstance(mContext).pressContinueRead();
			if (mIsContinueReading) {
				setContinueReadState(false);
			} else {
				setContinueReadState(true);
			}
			break;
		default:
			break;
		}
	}

	private void setContinueReadEnable(boolean isEnable) {
	}

	@Override
	public void resetContinueRead() {
		setContinueReadState(false);
	}

	private void setContinueReadState(boolean isReading) {
	}

	/**
	 * Hides the balloons and, for books that are not hand-drawn, shows the first help dialog once,
	 * saving that it was shown before it is displayed. It then flips mEditType: leaving EDIT
	 * resets the custom button, and entering EDIT records the UGC press and clears mCustomCapture
	 * to UN_KNOW. setViewState then animates the panel to match the new state.
	 */
	private void clickOpenCloseUGCButton() {
		setBalloonViewVisible();
		if (!mContext.isHandDrawBook()
				&& ARUtil.getInstance().canShowHelp(mContext, MXRConstant.HELP_TYPE.HELP_01)) {
			ARUtil.getInstance().saveSharedPreferences(mContext, MXRConstant.HELP_TYPE.HELP_01);
			mContext.showHelpDialog(MXRConstant.HELP_TYPE.HELP_01);
		}
		resetUGCIndex();
		switch (mEditType) {
		case EDIT:
			resetCustomButton();
			mEditType = MXRConstant.EDIT_TYPE.UN_EDIT;
			break;
		case UN_EDIT:
			DataStatistics.getInstance(mContext).pressUGC();
			mCustomCapture = MXRConstant.ACTION_TYPE.UN_KNOW;
			mEditType = MXRConstant.EDIT_TYPE.EDIT;
			break;
		default:
			break;
		}
		setViewState();
	}

	/**
	 * Restarts the walk at the first entry of mOrderViews.
	 */
	private void playContinueRead() {
		mAudioIndex = 0;
		playContinueReadAudio();
	}

	@Override
	public boolean isContinueReading() {
		return mIsContinueReading;
	}

	/**
	 * Plays the entry at mAudioIndex, only while continuous reading is on and the index is
	 * non-negative. If the entry's group is hidden, it moves to the next index and recurses. For
	 * example, with three entries and a hidden custom group, a custom entry at index 0 passes
	 * straight to index 1, and recursion never goes deeper than the list length. After a button is
	 * clicked, the index advances by one. Past the end, or with no list, it resets to 0, marks
	 * STOP and calls toRightScroll.
	 */
	@Override
	public void playContinueReadAudio() {

		if (mAudioIndex < 0) {
			return;
		}
		if (mIsContinueReading) {

			if (mOrderViews != null) {
				if (mOrderViews.size() > mAudioIndex) {
					OrderView orderView = mOrderViews.get(mAudioIndex);
					// A null entry or button plays nothing, but the index still advances below.
					if (orderView != null && orderView.mButton3D != null) {
						ARUtil.getInstance().saveButtonClickCount(mContext, MXRConstant.READ_TYPE.OFFLINE);
						if (orderView.mButton3D.isCustom()) {
							if (!mCustomFlag) {
								// 自定义按钮被隐藏时跳过，播放下一个
								mPlayType = PLAY_TYPE.STOP;
								mAudioIndex++;
								playContinueReadAudio();
								return;
							}
							mPlayType = PLAY_TYPE.UGC;
							mContext.clickCustomButton3D(orderView.mButton3D, orderView.mImageView);
						} else {
							if (!mDefaultFlag) {
								// 默认按钮被隐藏时跳过，播放下一个
								mPlayType = PLAY_TYPE.STOP;
								mAudioIndex++;
								playContinueReadAudio();
								return;
							}
							mPlayType = PLAY_TYPE.DEFAULT;
							mContext.clickDefaultButton3D(orderView.mButton3D, orderView.mImageView);
						}
					}
					mAudioIndex++;
				} else {
					mPlayType = PLAY_TYPE.STOP;
					mAudioIndex = 0;
					toRightScroll();
				}
			} else {
				mPlayType = PLAY_TYPE.STOP;
				mAudioIndex = 0;
				toRightScroll();
			}
		}
	}

	/**
	 * Advances mAudioIndex by one before delegating, so the play step starts from the incremented
	 * index.
	 */
	@Override
	public void playNextContinueReadAudio() {
		mAudioIndex++;
		playContinueReadAudio();
	}

	@Override
	public void playNextPageContinueRead() {
		playContinueRead();
	}

	private void stopContinueRead() {
	}

	/**
	 * In EDIT the custom buttons are forced visible (clickCustomView flips mCustomFlag to true),
	 * and the custom toggle is disabled and dimmed to 0.3 so they cannot be hidden while editing.
	 * The five add buttons animate with parameters growing per button: scale 1 to 5, rotation 360
	 * to 1800 degrees, delay 0 to 400 ms in 100 ms steps, each 600 ms long.
	 */
	private void setViewState() {
		switch (mEditType) {
		case EDIT: {
			if (!mCustomFlag) {
				mCustomParentView.setVisibility(View.VISIBLE);
				clickCustomView();
			}
			mCustomOperationView.setEnabled(false);
			mCustomOperationView.setAlpha(0.3f);
			mOpenCloseView.setBackgroundResource(R.drawable.btn_ugc_close);
			mRubbishView.setVisibility(View.VISIBLE);
			mTooltipParent.clearAnimation();

			mTooltipParent.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.alpha_in));
			mTooltipParent.setVisibility(View.VISIBLE);

			mAddLinkView.startAnimation(MethodUtil.getInstance().ugcButtonAnim(1.0f, 0.0f, 360, 600L, 0L));
			mAddVideoView.startAnimation(MethodUtil.getInstance().ugcButtonAnim(2.0f, 0.0f, 720, 600L, 100L));
			mAddPictureView.startAnimation(MethodUtil.getInstance().ugcButtonAnim(3.0f, 0.0f, 1080, 600L, 200L));
			mAddRecordView.startAnimation(MethodUtil.getInstance().ugcButtonAnim(4.0f, 0.0f, 1440, 600L, 300L));
			mAddFaceRecordView.startAnimation(MethodUtil.getInstance().ugcButtonAnim(5.0f, 0.0f, 1800, 600L, 400L));
		}
			break;
		// Reverses the EDIT animations with negative rotations. When the link animation ends, the
		// panel is hidden, the open icon is restored, and the custom toggle is re-enabled only if
		// the current marker has at least one button.
		case UN_EDIT:
			mRubbishView.setVisibility(View.GONE);
			// 只在第一个收起动画上监听结束，统一隐藏浮动按钮并恢复状态
			Animation animation = MethodUtil.getInstance().ugcButtonAnim(0.0f, 1.0f, -360, 600L, 0L);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mTooltipParent.setVisibility(View.INVISIBLE);
					if (mCurrentJSONMarker != null && mCurrentJSONMarker.getButton3DsLength() > 0) {
						mCustomOperationView.setEnabled(true);
						mCustomOperationView.setAlpha(1.0f);
					}
					mOpenCloseView.setBackgroundResource(R.drawable.btn_ugc_open);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
			mAddLinkView.startAnimation(animation);
			mAddVideoView.startAnimation(MethodUtil.getInstance().ugcButtonAnim(0.0f, 2.0f, -720, 600L, 100L));
			mAddPictureView.startAnimation(MethodUtil.getInstance().ugcButtonAnim(0.0f, 3.0f, -1080, 600L, 200L));
			mAddRecordView.startAnimation(MethodUtil.getInstance().ugcButtonAnim(0.0f, 4.0f, -1440, 600L, 300L));
			mAddFaceRecordView.startAnimation(MethodUtil.getInstance().ugcButtonAnim(0.0f, 5.0f, -1800, 600L, 400L));
			break;
		default:
			break;
		}
	}

	/**
	 * A positive value shifts the rubbish icon left and the close area and open/close balloon
	 * right; for example 120 with a 16 px base balloon margin gives a balloon right margin of 136.
	 * Zero and negatives other than -1 change nothing.
	 */
	@Override
	public void setRubbishLayout(int totalTranslation) {
		if (totalTranslation > 0) {
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mRubbishView.getLayoutParams();
			layoutParams.leftMargin = totalTranslation;
			mRubbishView.setLayoutParams(layoutParams);

			FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) mCloseTooltipParentView.getLayoutParams();
			layoutParams2.rightMargin = totalTranslation;
			mCloseTooltipParentView.setLayoutParams(layoutParams2);

			int normal_margin_right = (int) getResources().getDimension(R.dimen.tv_add_open_close_balloon_margin_right);

			FrameLayout.LayoutParams layoutParams3 = (FrameLayout.LayoutParams) mAddOpenCloseBalloonView.getLayoutParams();
			layoutParams3.rightMargin = totalTranslation + normal_margin_right;
			mAddOpenCloseBalloonView.setLayoutParams(layoutParams3);
		} else if (totalTranslation == -1) {
			mRootView.post(new Runnable() {
				@Override
				public void run() {
					int marginBottom = getUGCRubbishBottomHeight();
					if (marginBottom > 0) {
						FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mRubbishView.getLayoutParams();
						layoutParams.bottomMargin = marginBottom;
						mRubbishView.setLayoutParams(layoutParams);

						FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) mCloseTooltipParentView.getLayoutParams();
						layoutParams2.bottomMargin = marginBottom;
						mCloseTooltipParentView.setLayoutParams(layoutParams2);

						int normal_margin_right = (int) getResources().getDimension(
								R.dimen.tv_add_open_close_balloon_margin_right);

						FrameLayout.LayoutParams layoutParams3 = (FrameLayout.LayoutParams) mAddOpenCloseBalloonView.getLayoutParams();
						layoutParams3.rightMargin = totalTranslation + normal_margin_right;
						layoutParams3.bottomMargin = marginBottom;
						mAddOpenCloseBalloonView.setLayoutParams(layoutParams3);
					}
				}
			});
		}
	}

	/**
	 * After the superclass step, the open/close balloon is also hidden if it is showing.
	 */
	@Override
	public void setBalloonViewVisible() {
		super.setBalloonViewVisible();
		if (mAddOpenCloseBalloonView.getVisibility() == View.VISIBLE) {
			mAddOpenCloseBalloonView.setVisibility(View.GONE);
		}
	}

	/**
	 * Counts of zero or less are shown as 0.
	 */
	@Override
	public void setStarState(int starFlickNum) {
		if (starFlickNum > 0) {
			mGoldNumView.setText(String.valueOf(starFlickNum));
		} else {
			mGoldNumView.setText(String.valueOf(0));
		}
	}

	/**
	 * Toggles the default buttons. Hiding them stops continuous reading only if a default button
	 * is playing, then reports false to responseClick. Showing them sets the flag and swaps the
	 * icon and label back.
	 */
	private void clickDefaultView() {
		if (mDefaultFlag)// 隐藏默认按钮
		{
			if (isContinueReading() && mPlayType == PLAY_TYPE.DEFAULT) {
				resetContinueRead();
			}
			mDefaultFlag = false;
			mDefaultParentView.setVisibility(View.INVISIBLE);
			mDefaultView.setBackgroundResource(R.drawable.select_btn_default1);
			mDefaultTextView.setText(getString(R.string.display_message));
			mContext.responseClick(false);
			setContinueReadEnable(false);
		} else// 显示默认按钮
		{

			mDefaultFlag = true;
			mDefaultParentView.setVisibility(View.VISIBLE);
			mDefaultView.setBackgroundResource(R.drawable.select_btn_default2);
			mDefaultTextView.setText(getString(R.string.hide_message));
			setContinueReadEnable(true);
		}
	}

	/**
	 * Mirror of clickDefaultView for custom buttons; it reports true to responseClick and stops
	 * reading only when a UGC button is playing. setViewState also calls it to force the custom
	 * buttons visible on entering EDIT.
	 */
	private void clickCustomView() {
		if (mCustomFlag) {
			if (isContinueReading() && mPlayType == PLAY_TYPE.UGC) {
				resetContinueRead();
			}
			mCustomFlag = false;
			mCustomParentView.setVisibility(View.INVISIBLE);
			mCustomView.setBackgroundResource(R.drawable.select_btn_custom1);
			mCustomTextView.setText(getString(R.string.display_message));
			mContext.responseClick(true);
			setContinueReadEnable(false);
		} else {
			mCustomFlag = true;

			mCustomParentView.setVisibility(View.VISIBLE);
			mCustomView.setBackgroundResource(R.drawable.select_btn_custom2);
			mCustomTextView.setText(getString(R.string.hide_message));

			setContinueReadEnable(true);
		}
	}

	/**
	 * Uses the same enabled/alpha pair as setViewState: enabled at full opacity, or disabled and
	 * dimmed to 0.3.
	 */
	@Override
	public void setCustomOperationViewVisible(boolean isVisibe) {
		if (isVisibe) {
			mCustomOperationView.setEnabled(true);
			mCustomOperationView.setAlpha(1.0f);
		} else {
			mCustomOperationView.setEnabled(false);
			mCustomOperationView.setAlpha(0.3f);
		}
	}

	/**
	 * Returns false for every index.
	 */
	@Override
	public boolean isNeedShowLookView(int index) {
		return false;
	}

	@Override
	public void resetLookView() {

	}

	@Override
	public void setFaceRecordParentView(FrameLayout.LayoutParams layoutParams) {
		if (mFaceRecordParentView != null) {
			mFaceRecordParentView.setLayoutParams(layoutParams);
		}
	}

	/**
	 * Checks only mFaceRecordView, which initView creates together with its parent. The parent
	 * frame is made visible before the player is positioned and started.
	 */
	@Override
	public void playFaceRecordVideo(float setX, float setY, String filePath) {
		if (mFaceRecordView != null) {
			mFaceRecordParentView.setVisibility(View.VISIBLE);
			mFaceRecordView.setPosition(setX, setY);// 设置位置
			mFaceRecordView.playVideo(filePath);
		}
	}

	/**
	 * Called with false before back, explore and look navigation, so the video stops without its
	 * exit animation.
	 */
	@Override
	public void stopFaceRecrodVideoIfNeeded(boolean needAnim) {
		if (mFaceRecordView != null) {
			mFaceRecordView.stopVideo(needAnim);
		}
	}

}
