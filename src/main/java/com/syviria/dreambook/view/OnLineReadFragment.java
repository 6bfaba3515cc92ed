/*
 * Hosts the online AR reading screen: it embeds the Unity player view in its root layout,
 * registers itself as the camera listener, and passes tracking, Unity-ready and camera-failure
 * events on to the host BaseARActivity and an optional IOnLineListener. onAttach must run first,
 * since every other method reaches the activity through mContext. For hand-drawn and 4D books it
 * builds a strip of thumbnails from the activity's photos. Tapping a thumbnail maps its marker
 * index to a position in mPhotos, highlights that item and asks the activity to switch page and
 * model. Lifecycle and hidden-state callbacks pause and resume the Unity player and camera
 * together, and mIsHiddenOrPause records which state was last entered.
 */
package com.syviria.dreambook.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aipai.recnow.RecNow;
import com.syviria.dreambook.R;
import com.syviria.dreambook.activity.BaseARActivity;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.model.CustomBitmap;
import com.syviria.dreambook.model.IOnLineListener;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.mcl.IMXRCameraListener;
import com.syviria.mcl.mclCamera;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class OnLineReadFragment extends Fragment implements View.OnClickListener,
		IMXRCameraListener {

	/**
	 * Set in onAttach. The host activity must be a BaseARActivity, or the cast there throws
	 * ClassCastException.
	 */
	protected BaseARActivity mContext = null;

	/**
	 * Created in initARView. onHiddenChanged uses it without a null check, so it relies on
	 * onCreateView having run with a non-null container.
	 */
	private UnityLayer mUnityPlayer = null;
	// click time to prevent double click
	private long mClickTime = 0;

	protected View mOfflineView = null;
	/**
	 * Delay in milliseconds before the Runnable posted by initUnitySucceed runs.
	 */
	private final int LOADING_DELAY = 100;

	/**
	 * Delay in milliseconds before the thumbnail strip is filled in onCreateView.
	 */
	private static final int LOADING_DURATION = 10;

	protected View mARHeadView = null;
	protected Button mMultiView = null;

	protected boolean mDefaultFlag = true;
	protected boolean mCustomFlag = true;

	protected ViewGroup mRootView = null;

	/**
	 * Set to true on each onCreateView, so the first setTrackState call afterwards, tracked or
	 * not, dismisses the activity's current dialog exactly once.
	 */
	private boolean mFirstAccess = true;

	private View mShareView = null;

	// hidden or pause for timer
	protected boolean mIsHiddenOrPause = false;

	/**
	 * Stays false from onCreateView until the Runnable posted by initUnitySucceed has finished its
	 * UI work.
	 */
	protected boolean mIsUnityCallSucceed = false;

	/**
	 * Thumbnail height in pixels; every thumbnail is scaled to it and keeps its aspect ratio.
	 */
	private int mPhotoHeight = 0;
	/**
	 * Width of the first thumbnail built; it stays unchanged once it is non-zero.
	 */
	protected int mPhotosHSVPerWidth = 0;
	/**
	 * Position of the selected thumbnail in mPhotos and mPhotosLL. initUnitySucceed also writes a
	 * marker index here.
	 */
	protected int mCurrentImageIndex = 0;
	protected TextView mCurrentPhotoView = null;

	private IOnLineListener mIOnLineListener = null;

	protected List<CustomBitmap> mPhotos = null;
	protected LinearLayout mPhotosLL = null;

	/**
	 * Cleared by stopTimer, which cancels it and sets it to null.
	 */
	protected Timer mNavTimer = null;

	public OnLineReadFragment() {
		super();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		mContext = (BaseARActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no container this returns no view, and none of the setup below runs: no Unity
		// player, thumbnails, camera listener or autofocus.
		if (container == null) {
			return null;
		}

		mPhotoHeight = (int) mContext.getResources().getDimension(
				R.dimen.hsv_photos_height);

		initARView();
		initView();

		if (mContext.isHandDrawBook() || mContext.isFourDBook()) {
			mPhotos = mContext.getPhotos();
			// add images to hsv
			mRootView.postDelayed(new Runnable() {

				@Override
				public void run() {
					loadImages();

					if (mPhotos != null && mPhotos.size() > 0) {
						mCurrentImageIndex = 0;
						setPageNavByMarkerIndex(mCurrentImageIndex);
					}
				}
			}, LOADING_DURATION);
		}

		mContext.MsgOnLineAndLoadBookMarker();
		mContext.setStarState();

		mFirstAccess = true;

		// The listener is registered on every view creation; onCameraOpenFailed can clear it
		// again.
		mclCamera.getInstance(mContext).setListener(this);
		// enable camera auto focus
		mContext.enableCameraAutoFocus(true);

		// Reset here so isUnityCallSucceed reports false until Unity confirms through
		// initUnitySucceed.
		mIsUnityCallSucceed = false;

		return mRootView;
	}

	public void setIOnLineListener(IOnLineListener onLineListener) {
		this.mIOnLineListener = onLineListener;
	}

	/**
	 * init unity model
	 */
	private void initARView() {
		mUnityPlayer = new UnityLayer(mContext);

		// hide_status_bar defaults to true, so the window goes fullscreen unless the setting is
		// stored as false. gles_mode defaults to 1, and 32-bit colour is always off.
		if (mUnityPlayer.getSettings()
				.getBoolean("hide_status_bar", true) == true) {
			mContext.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		int glesMode = mUnityPlayer.getSettings().getInt("gles_mode", 1);

		boolean trueColor8888 = false;
		mUnityPlayer.init(glesMode, trueColor8888);

		View playerView = mUnityPlayer.getView();
		mRootView.addView(playerView);

		playerView.requestFocus();

		// RecNow is initialized only on ARMv7 CPUs, and its init status is ignored.
		if (ARUtil.getInstance().isARMv7CPU()) {
			initRecNow();
		}
	}

	private void initRecNow() {
		// 录制
		RecNow.initializeWithApplication(mContext.getApplication(),
				new RecNow.OnInitListener() {

					@Override
					public void onInit(int status) {

					}
				});
	}

	public void setStarState(int starFlickNum) {

	}

	public void startTTSAnimDrawable() {

	}

	@Override
	public void onDestroyView() {
		// Turns off the autofocus that onCreateView turned on, before the view is torn down.
		mContext.enableCameraAutoFocus(false);

		super.onDestroyView();
	}

	@SuppressLint("InflateParams")
	private void initView() {
		if (mIOnLineListener != null) {
			mIOnLineListener.initOnLineView();
		}

		mShareView = mRootView.findViewById(R.id.iv_share);
		mShareView.setOnClickListener(mContext);

		// show current view index
		mMultiView = (Button) mRootView.findViewById(R.id.btn_multi_view);
		mMultiView.setOnClickListener(this);
		mMultiView.setVisibility(View.GONE);

		mARHeadView = mRootView.findViewById(R.id.fl_ar_head);
		mARHeadView.setVisibility(View.VISIBLE);

		if (mContext.isClickModel4D() == false) {
			resetView();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		// The flag is set whatever the read mode. Unity is resumed only while the activity reports
		// online reading.
		mIsHiddenOrPause = false;

		// pause or resume unity model when the activity pause or resume
		if (mUnityPlayer != null && mContext.isOnlineRead() == true) {
			mUnityPlayer.resume();
		}

		super.onResume();
	}

	@Override
	public void onPause() {
		// Mirrors onResume: the flag is always set, but Unity is paused only while reading online.
		mIsHiddenOrPause = true;

		// pause or resume unity model when the activity pause or resume
		if (mUnityPlayer != null && mContext.isOnlineRead() == true) {
			mUnityPlayer.pause();
		}

		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	public void setMultiViewVisible(boolean visible) {
		if (mMultiView != null) {
			if (visible == true) {
				mMultiView.setVisibility(View.VISIBLE);
			} else {
				mMultiView.setVisibility(View.GONE);
			}
		}
	}

	public void setMultiViewText(int currentViewIndex) {
		if (mMultiView != null) {
			mMultiView.setText(getString(R.string.multi_view_message,
					currentViewIndex));

			if (mMultiView.getVisibility() != View.VISIBLE) {
				mMultiView.setVisibility(View.VISIBLE);
			}
		}
	}

	public void setTrackState(boolean isTracked) {
		if (mFirstAccess == true) {
			mFirstAccess = false;
			mContext.dismissCurrentDialog();
		}

		// The listener and the share button follow tracking: the button is enabled while a page is
		// tracked and dimmed while it is not.
		if (isTracked == true) {
			if (mIOnLineListener != null) {
				mIOnLineListener.setOnLineTrackState(true);
			}

			setShareViewEnabled(true);
		} else {
			if (mIOnLineListener != null) {
				mIOnLineListener.setOnLineTrackState(false);
			}

			setShareViewEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			// Debounce. With accepted taps at 0 ms, a tap at 300 ms is dropped and one at 600 ms
			// passes, because mClickTime changes only when a click is accepted.
			if (System.currentTimeMillis() - mClickTime < 400) {
				return;
			}
		} else {
			return;
		}

		mClickTime = System.currentTimeMillis();

		switch (v.getId()) {
		case R.id.btn_multi_view:
			mContext.MsgMultiViewSwitchEvent();
			break;
		default:
			break;
		}
	}

	public void setDefaultPageNav() {

	}

	public void setARHeadView() {

	}

	public void setARHeadViewVisible(boolean isVisible,
			boolean isNeedShowUnityModel) {

	}

	public void resetView() {
		setShareViewEnabled(false);
	}

	public void setShareViewEnabled(boolean isEnable) {
		// A disabled share view is drawn at 30% alpha and ignores taps. Before initView finds the
		// view, this does nothing.
		if (mShareView != null) {
			if (isEnable) {
				mShareView.setAlpha(1f);
				mShareView.setEnabled(true);
			} else {
				mShareView.setAlpha(0.3f);
				mShareView.setEnabled(false);
			}
		}
	}

	public void setPageNav(int pageNum, ArrayList<Integer> pageIndexs) {

	}

	public UnityLayer getUnityPlayer() {
		return mUnityPlayer;
	}

	public boolean isUnityCallSucceed() {
		return mIsUnityCallSucceed;
	}

	public void resetUnityCallSucceed() {
		if (mIOnLineListener != null) {
			mIOnLineListener.stopOnLineTimer();
		}
	}

	public void initUnitySucceed(final boolean isClickModel4D,
			final int markerIndex) {
		// Posted to mRootView so the work runs on the UI thread after LOADING_DELAY. The order is:
		// dismiss the dialog, show the views, show help once, play book-specific audio, set the
		// page nav, mark success, then update the head.
		mRootView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mContext.dismissCurrentDialog();

				mContext.getRootView().setVisibility(View.VISIBLE);
				mRootView.setVisibility(View.VISIBLE);

				// show help once when launch
				if (mContext.isNormalBook()
						&& ARUtil.getInstance().canShowHelp(mContext,
								MXRConstant.HELP_TYPE.HELP_03) == true) {
					// Saving the help type right after canShowHelp succeeds means the HELP_03
					// dialog is shown only on the first launch that reaches here.
					ARUtil.getInstance().saveSharedPreferences(mContext,
							MXRConstant.HELP_TYPE.HELP_03);
					mContext.showHelpDialog(MXRConstant.HELP_TYPE.HELP_03);
				}

				// play audio
				if (mContext.isNormalBook() && isClickModel4D == false) {
					mContext.playAudio(R.raw.tip);

					if (mIOnLineListener != null) {
						mIOnLineListener.startOnLineTimer();
					}
				} else if (mContext.isPuzzleBook()) {
					mContext.playAudio(R.raw.puzzle);

					mContext.showARHintView(false, false);
				} else if (mContext.isHandDrawBook() || mContext.isFourDBook()) {
					mContext.showARHintView(true, false);
				}

				// After a 4D click, the given marker index selects the page and the model detail
				// is shown; otherwise the page nav goes back to marker 0.
				if (isClickModel4D) {
					mCurrentImageIndex = markerIndex;

					mContext.setPageNavByMarkerIndex(mCurrentImageIndex);
					mContext.MsgShow4DModelDetailEvent(null);
				} else {
					mContext.setPageNavByMarkerIndex(0);
				}

				mIsUnityCallSucceed = true;

				setARHeadViewVisible(true, false);
			}
		}, LOADING_DELAY);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Hiding pauses Unity and releases a working camera. Showing resumes Unity and restarts
		// the camera unless the read type is offline.
		if (hidden == true) {
			mIsHiddenOrPause = true;

			mUnityPlayer.pause();

			if (mclCamera.isCameraWorking() == true) {
				mclCamera.getInstance(mContext).Release();
			}

		} else {
			mIsHiddenOrPause = false;

			mUnityPlayer.resume();

			if (mclCamera.isCameraWorking() == false
					&& mContext.getReadType() != MXRConstant.READ_TYPE.OFFLINE) {
				mclCamera.getInstance(mContext).Start();
			}

			// Coming back from a 4D click enables sharing. The listener's online view stays
			// disabled only for an offline 4D click.
			if (mContext.isClickModel4D()) {
				setShareViewEnabled(true);

				if (mIOnLineListener != null) {
					if (mContext.isOffLine4DClick()) {
						mIOnLineListener.setOnLineViewEnable(false);
					} else {
						mIOnLineListener.setOnLineViewEnable(true);
					}
				}
			} else {
				if (mIOnLineListener != null) {
					mIOnLineListener.setOnLineViewEnable(true);
				}
			}
		}

		super.onHiddenChanged(hidden);
	}

	@Override
	public void onCameraOpenCompleted() {

	}

	@Override
	public void onCameraOpenFailed(String error) {
		// isAdded skips a callback that arrives after the fragment has left its activity. The
		// listener is cleared before the dialog is shown.
		if (isAdded() == true && mContext.getReadType() != MXRConstant.READ_TYPE.OFFLINE) {
			mclCamera.getInstance(mContext).setListener(null);

			mContext.showCameraOpenFailedDialog();
		}
	}

	/**
	 * add images to hsv
	 */
	private void loadImages() {
		// Each photo gets one view, in list order, so child i of mPhotosLL belongs to mPhotos at
		// position i.
		if (mPhotosLL == null || mPhotos == null || mPhotos.size() <= 0) {
			return;
		}

		for (CustomBitmap bitmap : mPhotos) {
			mPhotosLL.addView(createImageView(bitmap));
		}
	}

	@SuppressLint("InflateParams")
	private View createImageView(CustomBitmap bitmap) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.offline_photo_item, null);
		ImageView ivContent = (ImageView) view
				.findViewById(R.id.iv_photo_content);
		TextView tvSelected = (TextView) view
				.findViewById(R.id.tv_photo_selected);
		tvSelected.setText(bitmap.getName());
		Bitmap bitmapTemp = bitmap.getBitmap();
		// w2 = h2 * w1 / h1
		float scale = (float) mPhotoHeight / (float) bitmapTemp.getHeight();
		int itemWidth = (int) ((float) bitmapTemp.getWidth() * scale);

		// record hsv width per item
		if (mPhotosHSVPerWidth == 0) {
			mPhotosHSVPerWidth = itemWidth;
		}

		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(itemWidth,
				FrameLayout.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(fl);

		ivContent.setImageBitmap(bitmap.getBitmap());
		// The tag holds the marker index, which the click handler reads back through toString.
		ivContent.setTag(bitmap.getMarkerIndex());
		ivContent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mContext.resetState();

				String imageIndex = v.getTag().toString();

				// A tag that is not all digits, such as a negative marker "-1", makes the tap do
				// nothing.
				if (TextUtils.isDigitsOnly(imageIndex) == false) {
					return;
				}

				if (mPhotos == null || mPhotos.size() <= 0) {
					return;
				}

				int markerIndex = Integer.parseInt(imageIndex);

				int photoIndex = 0;

				// Linear search. With marker indices [3, 5, 8] and tag "5", photoIndex ends at 1;
				// an unknown marker leaves it at mPhotos.size().
				for (CustomBitmap bitmap : mPhotos) {
					if (bitmap.getMarkerIndex() == markerIndex) {
						break;
					} else {
						photoIndex++;
					}
				}

				// A marker that is not found, or the photo already selected, changes nothing.
				if (photoIndex >= mPhotos.size()
						|| mCurrentImageIndex == photoIndex) {
					return;
				} else {
					mCurrentImageIndex = photoIndex;
				}

				// change page nav
				if (setPageNavByMarkerIndex(mCurrentImageIndex) == true) {
					// hide cur view index
					if (mMultiView != null) {
						mMultiView.setVisibility(View.GONE);
					}

					mContext.clickDefaultButton3D(mCurrentImageIndex);
				}
			}
		});

		return view;
	}

	protected boolean setPageNavByMarkerIndex(int currentImageIndex) {
		// An inactive book allows only position 0. Any other position opens activation and returns
		// false without touching the highlight.
		if (mContext.isBookInactive() && currentImageIndex > 0) {
			mContext.goActivationActivity();
			return false;
		}

		if (mPhotosLL != null) {
			ViewGroup viewGroup = (ViewGroup) mPhotosLL
					.getChildAt(currentImageIndex);

			// The old highlight is cleared first. If no child exists at the index, nothing is
			// highlighted, but the activity is still told about the index.
			if (mCurrentPhotoView != null) {
				mCurrentPhotoView
						.setBackgroundResource(R.drawable.icon_pagenumber);
			}

			if (viewGroup != null && viewGroup.getChildCount() > 0) {
				mCurrentPhotoView = (TextView) viewGroup
						.findViewById(R.id.tv_photo_selected);
				mCurrentPhotoView
						.setBackgroundResource(R.drawable.icon_pagenumber_selected);
			}
		}

		mContext.setPageNavByMarkerIndex(currentImageIndex);

		return true;
	}

	public void setImageIndex4Inactive() {
	}

	public void setImageIndex4Active() {
	}

	/**
	 * Starts the timer after which the reading controls hide. This page has no controls of its
	 * own to hide, so it only clears a pending timer; book types with controls schedule theirs.
	 */
	public void startNavgationTimer() {
		stopTimer();
	}

	public void stopTimer() {
		// Cancelling and then clearing the timer makes repeated calls do nothing.
		if (mNavTimer != null) {
			mNavTimer.cancel();
			mNavTimer = null;
		}
	}

	public void setARHintView(final boolean isHandDrawBook,
			boolean isNeddShowBalloon) {

	}

	public void hideARHintView() {
		if (mARHintImage != null) {
			mARHintImage.setVisibility(View.GONE);
		}
	}

	/** The page to point the camera at, shown over the camera picture. */
	private ImageView mARHintImage = null;

	/**
	 * Shows (or hides) the picture of the page to scan; with isAddListener a tap on it hides it.
	 */
	public void setARHintView(Bitmap hint, boolean visible, boolean isAddListener) {
		if (mRootView == null) {
			return;
		}
		// Created lazily and added as the last child of mRootView, so it fills the root and is
		// drawn over the earlier children.
		if (mARHintImage == null) {
			mARHintImage = new ImageView(mRootView.getContext());
			mARHintImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
			mRootView.addView(mARHintImage, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		mARHintImage.setImageBitmap(hint);
		// The bitmap is set even when hidden, and the view is shown only when visible is true and
		// hint is non-null.
		mARHintImage.setVisibility(visible && hint != null ? View.VISIBLE : View.GONE);
		// The click listener is replaced on every call, and false removes it.
		if (isAddListener) {
			mARHintImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideARHintView();
				}
			});
		} else {
			mARHintImage.setOnClickListener(null);
		}
	}

	/** Unity's operation panel for the model on screen. */
	public void showOperatinView() {
		setOperationViewVisible(true);
	}

	public void hideOperatinView() {
		setOperationViewVisible(false);
	}

	/** Book types with an operation panel show or hide it here; the AR head stands for it here. */
	protected void setOperationViewVisible(boolean visible) {
		if (mARHeadView != null) {
			mARHeadView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Unity shows or hides the head of the camera screen; in model mode the operation panel
	 * goes with it.
	 */
	public void setOnlineHeadVisibility(boolean modelMode, boolean visible) {
		if (mARHeadView != null) {
			mARHeadView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
		setOperationViewVisible(modelMode && visible);
	}

	/**
	 * The newest picture in the folder (e.g. the book's screenshots), or null when it holds none.
	 */
	public Bitmap getNewestBitmap(java.io.File folder) {
		// listFiles returns null when the folder is not a directory or cannot be read, and the
		// result is then null.
		java.io.File[] files = folder.listFiles();
		java.io.File newest = null;
		if (files != null) {
			for (java.io.File file : files) {
				// Directories are skipped. Only a strictly later time replaces the current pick,
				// so when times are equal the first file listed wins.
				if (file.isFile() && (newest == null || file.lastModified() > newest.lastModified())) {
					newest = file;
				}
			}
		}
		// decodeFile returns null when the newest file is not a decodable image.
		return newest == null ? null : android.graphics.BitmapFactory.decodeFile(newest.getAbsolutePath());
	}

	public void setOfflineView(boolean visible) {

	}

	/**
	 * stop recording video
	 */
	public void stopRecordVideo() {
	}

}
