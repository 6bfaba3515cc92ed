/*
 * Shows a video inside an oval frame placed over a point on the screen and handles its playback.
 * The constructor loads sizes and the zoom animators, then binds the views and creates one
 * MediaPlayer. That player draws into the TextureView once the view's surface becomes available.
 * setPosition moves the oval and zooms it in, playVideo prepares and starts a clip with aspect
 * scaling, and stopVideo stops it and hides the root view, with or without a zoom-out. When the
 * clip ends or the mask is tapped, control goes back to the host activity, but only if the context
 * is an MXRARActivity.
 */
package com.syviria.dreambook.view;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.syviria.dreambook.R;
import com.syviria.oldapp.dreambook.activity.MXRARActivity;
import com.syviria.dreambook.model.Size;

import java.io.IOException;

public class FaceRecordView implements View.OnClickListener, TextureView.SurfaceTextureListener {

	private View mRootView = null;
	private TextureView mVideoView = null;
	private View mFaceRecord = null;
	/**
	 * Set true only after start() succeeds in playVideo and cleared by stopVideo; stopVideo does
	 * nothing while it is false.
	 */
	private boolean mIsPlaying = false;
	private Context mContext = null;
	/**
	 * Side of the square whose top-left corner is the (xPos, yPos) given to setPosition; the oval
	 * is centred on that square.
	 */
	private int mDefaultButtonSize = 0;
	/**
	 * Bounds the oval is kept inside; setPosition reads its width and height.
	 */
	private Size mMaxDragSize = null;
	private int mOvalWidth = 0;
	private int mOvalHeight = 0;
	private AnimatorSet mAnimatorZoomInSet = null;
	private AnimatorSet mAnimatorZoomOutSet = null;
	private MediaPlayer mMediaPlayer = null;

	/**
	 * The dimensions and animators are loaded before initView because initView sets the animators'
	 * targets.
	 */
	public FaceRecordView(Context context, View rootView, Size maxDragSize) {
		mContext = context;
		mRootView = rootView;
		mMaxDragSize = maxDragSize;
		mDefaultButtonSize = (int) mContext.getResources().getDimension(R.dimen.model_3d_normal);
		mOvalWidth = (int) mContext.getResources().getDimension(R.dimen.oval_face_width);
		mOvalHeight = (int) mContext.getResources().getDimension(R.dimen.oval_face_height);
		mAnimatorZoomInSet = (AnimatorSet) AnimatorInflater.loadAnimator(mContext, R.anim.face_record_zoomin);
		mAnimatorZoomOutSet = (AnimatorSet) AnimatorInflater.loadAnimator(mContext, R.anim.face_record_zoomout);
		initView();
	}

	/**
	 * With a null root view nothing is bound and no player is created, so playVideo returns early
	 * and setPosition and rotateView do nothing.
	 */
	private void initView() {
		if (mRootView != null) {
			mMediaPlayer = new MediaPlayer();
			mVideoView = (TextureView) mRootView.findViewById(R.id.vv_video);
			// The end of a clip is handled like a tap on the mask: true is passed to the host's
			// stopFaceRecrodVideoIfNeeded.
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					if (mContext instanceof MXRARActivity) {
						((MXRARActivity) mContext).stopFaceRecrodVideoIfNeeded(true);
					}
				}
			});
			// The player only gets a surface in onSurfaceTextureAvailable, so this listener must
			// be set for any video to be drawn.
			mVideoView.setSurfaceTextureListener(this);
			View maskView = mRootView.findViewById(R.id.iv_mask);
			maskView.setOnClickListener(this);
			mFaceRecord = mRootView.findViewById(R.id.fl_face_record);
			// Both animator sets act on the oval container, not on the root view.
			mAnimatorZoomInSet.setTarget(mFaceRecord);
			mAnimatorZoomOutSet.setTarget(mFaceRecord);
			// The player is released when its views leave the window, that is with the screen.
			mRootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
				public void onViewAttachedToWindow(View view) {
				}

				public void onViewDetachedFromWindow(View view) {
					mMediaPlayer.release();
				}
			});
		}
	}

	/**
	 * Centres the oval on the square at (xPos, yPos), then clamps it into mMaxDragSize. Example
	 * with button 100, oval 200x240 and max width 1080: xPos 10 gives left 10+50-100 = -40, which
	 * is clamped to 0. xPos 1000 gives left 950, but its right edge is 1150 > 1080, so left
	 * becomes 1080-200 = 880.
	 */
	public void setPosition(float xPos, float yPos) {
		if (mFaceRecord != null) {
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mFaceRecord.getLayoutParams();
			int leftMargin = (int) xPos + mDefaultButtonSize / 2 - mOvalWidth / 2;
			int topMargin = (int) yPos + mDefaultButtonSize / 2 - mOvalHeight / 2;
			// These two values are the oval's right and bottom edge coordinates, used only for the
			// bound checks below.
			int rightMargin = (int) xPos + mDefaultButtonSize / 2 + mOvalWidth / 2;
			int bottomMargin = (int) yPos + mDefaultButtonSize / 2 + mOvalHeight / 2;
			layoutParams.leftMargin = leftMargin;
			layoutParams.topMargin = topMargin;
			if (leftMargin < 0) {
				layoutParams.leftMargin = 0;
			}
			if (topMargin < 0) {
				layoutParams.topMargin = 0;
			}
			// The right and bottom checks run after the left and top ones, so if the oval is wider
			// than the bound, the left margin ends up at width minus oval width.
			if (rightMargin > mMaxDragSize.getWidth()) {
				layoutParams.leftMargin = mMaxDragSize.getWidth() - mOvalWidth;
			}
			if (bottomMargin > mMaxDragSize.getHeight()) {
				layoutParams.topMargin = mMaxDragSize.getHeight() - mOvalHeight;
			}
			mFaceRecord.setLayoutParams(layoutParams);
			// The zoom-in runs on every call, so each move plays the animation again.
			mAnimatorZoomInSet.start();
		}
	}

	/**
	 * Turns the face-record oval to the page's angle, animated like the page's own buttons.
	 */
	public void rotateView(int angle) {
		if (mFaceRecord != null) {
			ObjectAnimator.ofFloat(mFaceRecord, "rotation", angle).start();
		}
	}

	/**
	 * Prepares the clip synchronously, fits the view's scale to the clip's aspect ratio and starts
	 * it. An empty path or a missing TextureView returns without touching the player.
	 */
	public void playVideo(String path) {
		if (TextUtils.isEmpty(path) || mVideoView == null) {
			return;
		}
		mVideoView.setVisibility(View.VISIBLE);
		try {
			// reset() puts the reused player back into the idle state, where setDataSource is
			// allowed, whatever clip it held before.
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(mContext, Uri.parse(path), null);
			mMediaPlayer.prepare();
			int videoWidth = mMediaPlayer.getVideoWidth();
			int videoHeight = mMediaPlayer.getVideoHeight();
			ViewGroup.LayoutParams param = mVideoView.getLayoutParams();
			// These sizes come from the layout params, so they are the declared sizes, not
			// measured ones.
			float videoViewWidth = param.width;
			float videoViewHeight = param.height;
			// If the clip reports a width or height of 0, no scale is applied and the view keeps
			// its current scale.
			if (videoWidth != 0 && videoHeight != 0) {
				if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					float videoRatio = videoWidth * 1.0F / videoHeight;
					float videoViewRatio = videoViewWidth * 1.0F / videoViewHeight;
					// Portrait scales height only. Example: a 400x400 view (ratio 1) and a 640x480
					// clip (ratio 1.333) give scaleY 0.75, so the picture shows at 400x300.
					mVideoView.setScaleY(videoViewRatio / videoRatio);
				} else {
					float videoRatio = videoWidth * 1.0F / videoHeight;
					float videoViewRatio = videoViewWidth * 1.0F / videoViewHeight;
					// Landscape scales width only. With the same 400x400 view and 640x480 clip,
					// scaleX is 1.333, so the picture shows at 533x400.
					mVideoView.setScaleX(videoRatio / videoViewRatio);
				}
			}
			mMediaPlayer.start();
			mIsPlaying = true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			mVideoView.setVisibility(View.GONE);
		} catch (SecurityException e) {
			e.printStackTrace();
			mVideoView.setVisibility(View.GONE);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			mVideoView.setVisibility(View.GONE);
		} catch (IOException e) {
			e.printStackTrace();
			mVideoView.setVisibility(View.GONE);
		}
	}

	/**
	 * Stops playback, hides the video and then hides the whole root view. With isNeedAnim, the
	 * root view is hidden when the zoom-out ends or is cancelled; otherwise it is hidden at once.
	 */
	public void stopVideo(boolean isNeedAnim) {
		if (mIsPlaying) {
			if (mVideoView != null) {
				if (mMediaPlayer != null) {
					mMediaPlayer.stop();
				}
				mVideoView.setVisibility(View.GONE);
				mIsPlaying = false;
			}
			// The animation branch runs even when there is no video view, as long as mIsPlaying
			// was true.
			if (isNeedAnim) {
				mAnimatorZoomOutSet.start();
				mAnimatorZoomOutSet.addListener(new Animator.AnimatorListener() {
					public void onAnimationStart(Animator animation) {
					}

					public void onAnimationRepeat(Animator animation) {
					}

					public void onAnimationEnd(Animator animation) {
						mRootView.setVisibility(View.GONE);
					}

					public void onAnimationCancel(Animator animation) {
						mRootView.setVisibility(View.GONE);
					}
				});
			} else {
				mRootView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Only the mask has this class as its click listener; the tap passes true to the host's
	 * stopFaceRecrodVideoIfNeeded when the host is an MXRARActivity.
	 */
	public void onClick(View view) {
		if (view != null) {
			switch (view.getId()) {
			case R.id.iv_mask:
				if (mContext instanceof MXRARActivity) {
					((MXRARActivity) mContext).stopFaceRecrodVideoIfNeeded(true);
				}
				break;
			default:
				break;
			}
		}
	}

	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		// Wraps the texture in a Surface so the player's frames show in the TextureView.
		mMediaPlayer.setSurface(new Surface(surface));
	}

	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
	}

	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		// Returning false tells TextureView not to release the SurfaceTexture itself.
		return false;
	}

	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}
}
