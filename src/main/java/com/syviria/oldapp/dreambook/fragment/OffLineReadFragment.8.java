/*
 * An abstract reading fragment that turns pages, shows a recommend page at the end of the book and
 * lets the user drag and edit the 3D buttons they added to a page. toRightScroll moves forward
 * through mPhotos using mCurrentImageIndex, setPageNav and the content switcher's animations, and
 * playNextAudio finishes the turn when the in-animation ends. Page flips and button drags both
 * read and update shared state: mIsContentMoving, the thumbnail strip highlight and the touch
 * flags. onTouch and onLongClick work together on each gesture. A long press sets
 * mIsLongClickPerformed, and a release near the press point then opens the re-edit/delete dialog.
 */
package com.syviria.oldapp.dreambook.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.afollestad.materialdialogs.MaterialDialog;
import com.syviria.common.utils.DensityUtil;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.BaseARActivity;
import com.syviria.oldapp.dreambook.activity.FlashCardsActivity;
import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.listen.AppRunningStatusCallbacks;
import com.syviria.oldapp.dreambook.listen.IAudioListener;
import com.syviria.oldapp.dreambook.model.Button3D;
import com.syviria.oldapp.dreambook.model.CardCourse;
import com.syviria.oldapp.dreambook.model.CustomBitmap;
import com.syviria.oldapp.dreambook.model.Marker;
import com.syviria.oldapp.dreambook.model.Size;
import com.syviria.oldapp.dreambook.model.StoreBook;
import com.syviria.oldapp.dreambook.util.GucButtonAnimator;
import com.syviria.oldapp.dreambook.util.MXRScreenOrientationCtrller;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.UgcManager;
import com.syviria.oldapp.dreambook.util.XMLParse;
import com.syviria.oldapp.dreambook.util.knowledgetree.UnlockTestUtil;
import com.syviria.oldapp.dreambook.view.widget.CustomViewSwitcher;
import com.syviria.oldapp.dreambook.view.widget.ZoomableViewGroup;
import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply setPageNav, the button view methods, getMinTop and the other abstract hooks
 * used here.
 */
public abstract class OffLineReadFragment extends Fragment implements View.OnClickListener, View.OnTouchListener, View.OnLongClickListener, MXRScreenOrientationCtrller.IScreenOrientationListener, ZoomableViewGroup.ZoomCallable, IAudioListener, SeekBar.OnSeekBarChangeListener , RecommendFragment.IRecommendFragment{

	protected BaseARActivity mContext = null;
	protected List<CustomBitmap> mPhotos = null;
	protected MXRConstant.EDIT_TYPE mEditType = MXRConstant.EDIT_TYPE.UN_EDIT;

	/**
	 * Raw screen coordinates of the last applied drag step, so each ACTION_MOVE only moves the
	 * button by the change since the previous event.
	 */
	private int mLastX = 0;
	private int mLastY = 0;
	/**
	 * Raw coordinates at ACTION_DOWN, kept so ACTION_UP can measure the total distance of the
	 * gesture.
	 */
	private int mTempLastX = 0;
	private int mTempLastY = 0;

	/**
	 * Area a button may be dragged within, also the divisor used to turn a button's pixel position
	 * into its normalized position.
	 */
	protected Size mMaxDragSize = null;

	/** 用来显示小图标的水平滚动view */
	protected HorizontalScrollView mPhotosHSV = null;
	/** 用来存储小图标的 */
	protected LinearLayout mPhotosLL = null;
	protected FrameLayout mCustomParentView = null;
	protected CustomViewSwitcher mContentView = null;
	/** 当前文章的小页码 */
	protected TextView mCurrentPhotoView = null;
	protected FrameLayout mCurrentThumbnailView = null;
	/** 根布局 */
	protected View mRootView = null;
	/**
	 * Reset to UN_KNOW when the deleted button is the last child of mCustomParentView.
	 */
	protected MXRConstant.ACTION_TYPE mCustomCapture = MXRConstant.ACTION_TYPE.UN_KNOW;
	/** 按钮默认大小 */
	private int mDefaultButtonSize = 0;

	/**
	 * Width of one thumbnail in the strip; zero makes smoothScrollToCenter scroll to the start.
	 */
	protected int mPhotosHSVPerWidth = 0;
	/** 当前的小图标的位置 */
	protected int mCurrentImageIndex = 0;

	private boolean mIsMarkerClick = false;
	/** 是否正在拖动自定义view */
	private boolean mIsCustomViewMoving = false;
	/** 是否可以拖动自定义view */
	private boolean mCanCustomViewMove = false;
	/** 是否正在左右滑动内容view */
	protected boolean mIsContentMoving = false;
	/** 是否长点击 */
	private boolean mIsLongClickPerformed = false;


	private View mOperationView = null;
	protected TextView mBookNameView;
	private View mAddRecordView;
	private View mAddLinkView;
	private View mAddFaceRecordView;
	private View mAddPictureView;
	private View mAddVideoView;
	private View mOpenCloseView;

	/**
	 * 向右滑动
     */
	public void toRightScroll() {
		// In this branch, turning forward from index size-2 opens the recommend page instead of
		// flipping to another page.
		if (!mContext.isEcnuBook() && !(mContext instanceof FlashCardsActivity)) {
			if (mCurrentImageIndex == mPhotos.size() - 2) {
				// The last card course is checked. If the current page comes just before its first
				// page and the course is locked and not the unlocked one, a tip dialog is shown,
				// and the recommend page still opens.
				mCardCourses = XMLParse.getInstance().getCardCourses();
				if (mCardCourses.size() > 0) {
					mCardCourse = mCardCourses.get(mCardCourses.size() - 1);
					List<Integer> indexs = mCardCourse.getPageIndexs();
					if (mCurrentImageIndex == indexs.get(0) - 1) {
						String unlockCourseID = UnlockTestUtil.getUnlockCourseID(mContext, mContext.getBookGuid());
						if (!mCardCourse.getCardName().equals(unlockCourseID) && mCardCourse.islocked()) {
							//这里显示请完成卡片
							showTestTipDialog(mCardCourse);
						}
					}
				}
				mContext.stopContinueReadIfNeeded();
				// Card fragments only show a toast at this point and don't open the recommend
				// page.
				if (this instanceof CardOffLineReadFragment) {
					MethodUtil.getInstance().showCustomToast(mContext, mContext.getString(R.string.is_scroll_right), 100);
				} else {
					showContentViewClick();
					// highlight the last thumbnail, which stands for the recommend page
					ViewGroup lastItem = null;
					// The last strip item is used only when the strip has more children than
					// mPhotos.size()-1.
					if (mPhotos.size() - 1 < mPhotosLL.getChildCount()) {
						lastItem = (ViewGroup) mPhotosLL.getChildAt(mPhotosLL.getChildCount() - 1);
					}
					if (mCurrentPhotoView != null) {
						mCurrentPhotoView.setTextColor(getResources().getColor(R.color.gray_color_666666));
					}
					// Un-highlighting must exactly undo the highlight below. Highlighting widens
					// the thumbnail by twice the 2dp padding (8px at a density of 2), and
					// un-highlighting subtracts the same amount, so widths don't drift over
					// repeated turns.
					if (mCurrentThumbnailView != null) {
						mCurrentThumbnailView.setBackgroundResource(R.color.transparent);
						LinearLayout.LayoutParams oldParams = (LinearLayout.LayoutParams) mCurrentThumbnailView.getLayoutParams();
						int padding = DensityUtil.dip2px(mContext, 2.0f);
						oldParams.width -= padding * 2;
						mCurrentThumbnailView.setLayoutParams(oldParams);
						mCurrentThumbnailView.setPadding(0, padding, 0, padding);
					}
					if (lastItem != null && lastItem.getChildCount() > 0) {
						mCurrentPhotoView = (TextView) lastItem.findViewById(R.ViewIds.tv_photo_selected);
						mCurrentPhotoView.setTextColor(getResources().getColor(R.color.white));
						mCurrentThumbnailView = (FrameLayout) lastItem.findViewById(R.ViewIds.fl_photo);
						LinearLayout.LayoutParams newParams = (LinearLayout.LayoutParams) mCurrentThumbnailView.getLayoutParams();
						int padding = DensityUtil.dip2px(mContext, 2.0f);
						newParams.width += padding * 2;
						mCurrentThumbnailView.setLayoutParams(newParams);
						mCurrentThumbnailView.setPadding(padding, padding, padding, padding);
						mCurrentThumbnailView.setBackground(getResources().getDrawable(R.drawable.book_thumb_bg));
					}
					// First argument is 0 in landscape and 1 otherwise.
					RecommendFragment fragment = RecommendFragment.newInstance(mContext.isLandscape() ? 0 : 1,
							mContext.getGUID(), mContext.getQaId(), mContext.getBookComment(),
							mContext.getUserStarNum(), recommendCurrentPos, recommendBookList);
					fragment.setiRecommendFragmnet(this);
					try {
						frameLayout.setVisibility(View.VISIBLE);
						mOpenCloseView.setVisibility(View.GONE);
						mOperationView.setVisibility(View.GONE);
						mBookNameView.setText("\u76f8\u5173\u63a8\u8350");
						// Continuous reading and read-through are switched off while the recommend
						// page is showing.
						mContinueReadEnabled = false;
						mIsReadThroughEnabled = false;
						FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
						if (!fragment.isAdded()) {
							// Any previously shown child fragment is hidden first, and
							// currentFragment is updated so the next call can hide this one.
							if (currentFragment != null) {
								transaction.hide(currentFragment);
							}
							transaction.add(R.ViewIds.fl_recommend_container, fragment).commit();
						} else {
							if (currentFragment != null) {
								transaction.hide(currentFragment);
							}
							transaction.show(fragment).commit();
						}
						currentFragment = fragment;
					} catch (Exception e) {
						e.printStackTrace();
					}
					clearAnimation();
				}
				// Logs read time for the page being left, then returns without changing the index
				// or animating.
				Marker slate = mContext.getMarkerByIndex(mCurrentImageIndex);
				if (slate != null) {
					calReadTime(slate, true, 0L);
				}
				return;
			}
			if (mContext.isContinueReading()) {
				showContentViewClick();
			} else {
				isHideContentViewClick();
			}
		} else {
			if (mContext.isContinueReading()) {
				showContentViewClick();
			} else {
				isHideContentViewClick();
			}
			// The index is still incremented below. If setPageNav then returns false, the
			// animation is cleared and the index rolled back.
			if(mCurrentImageIndex == mPhotos.size()-1) {
				mContext.stopContinueReadIfNeeded();
				if(this instanceof CardOffLineReadFragment) {
					MethodUtil.getInstance().showCustomToast(mContext,mContext.getString(R.string.is_scroll_right),100);
				}
			}
		}
        mContext.resetState();

		// The animations are set before the index changes, so this transition pushes the content
		// to the left.
		Animation leftInAnim = AnimationUtils.loadAnimation(mContext, R.anim.push_left_in);
		Animation leftOutAnim = AnimationUtils.loadAnimation(mContext, R.anim.push_left_out);
		mContentView.setInAnimation(leftInAnim);
		mContentView.setOutAnimation(leftOutAnim);
		leftInAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// While the animation runs, mIsContentMoving makes onTouch consume every touch and
				// the button views are removed. They are rebuilt in playNextAudio when it ends.
				mContext.playAudio(R.raw.pageflip);
				mIsContentMoving = true;
				removeButtonViews();
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				playNextAudio();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		// The old index is kept so a failed navigation can restore it.
		int preIndex = mCurrentImageIndex++;

		if (!setPageNav()) {
			clearAnimation();
			mCurrentImageIndex = preIndex;
		}
		setRubbishGone();
		// With a foreground count of zero or less, playNextAudio is called directly instead of
		// waiting only for the animation end listener.
		if (AppRunningStatusCallbacks.foregroundCount <= 0) {
			playNextAudio();
		}
	}

	/**
	 * Rebuilds buttons and centers the thumbnail strip. In continuous reading it waits 150ms
	 * before clearing mIsContentMoving and starting the next page; otherwise it clears the flag at
	 * once. It then resets the zoom.
	 */
	private void playNextAudio() {
		resetButtonViews();
		smoothScrollToCenter(getRealImageIndex());
		if (mContext.isContinueReading()) {
			mRootView.postDelayed(new Runnable() {
				@Override
				public void run() {
					mIsContentMoving = false;
					mContext.playNextPageContinueRead();
				}
			}, 150);
		} else {
            mIsContentMoving = false;
		}
		rightScrollEnd();
	}
	/**
	 * perWidth is how many thumbnails fit in half the strip. With a width of 1000 and 100 per item
	 * it is 5, so index 8 scrolls to 300 and index 3 scrolls to 0.
	 */
	private void smoothScrollToCenter(int index) {
		if (mPhotosHSVPerWidth == 0) {
			mPhotosHSV.smoothScrollTo(0, 0);
			return;
		}
		int perWidth = mPhotosHSV.getWidth() / (2 * mPhotosHSVPerWidth);
		if(index - perWidth >= 0) {
			mPhotosHSV.smoothScrollTo(mPhotosHSVPerWidth * (index - perWidth), 0);
		}else {
			mPhotosHSV.smoothScrollTo( 0, 0);
		}

	}

	/**
	 * 向左滑动结束
	 */
	protected void leftScrollEnd() {
		// Posted so the zoom reset and redraw run after the current frame's work.
		mZoomableViewGroup.post(new Runnable() {
			@Override
			public void run() {
				mZoomableViewGroup.resetZoomableView();
				mContentView.invalidate();
			}
		});
	}

	/**
	 * 向右滑动结束
	 */
	protected void rightScrollEnd() {
		mZoomableViewGroup.post(new Runnable() {
			@Override
			public void run() {
				mZoomableViewGroup.resetZoomableView();
				mContentView.invalidate();
			}
		});
	}

	/**
	 * Jumps to a page without animation. The parameter shadows the field, so
	 * this.mCurrentImageIndex is the field, and indexes at or past mPhotos.size() are ignored.
	 */
	public void setShowContent(int mCurrentImageIndex) {
		if (mPhotos != null && mPhotos.size() > 0 && mCurrentImageIndex < mPhotos.size()) {
			mContentView.setInAnimation(null);
			mContentView.setOutAnimation(null);
			this.mCurrentImageIndex = mCurrentImageIndex;
			setCurrentCustomMarker(mCurrentImageIndex);
			smoothScrollToCenter(getRealImageIndex());
			if (setPageNav()) {
				resetButtonViews();
			}
		}
	}

	/**
	 * Index used to center the thumbnail strip; it returns mCurrentImageIndex.
	 */
	protected int getRealImageIndex() {
		return mCurrentImageIndex;
	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The tagged parent container is the view that actually moves during a drag.
		View rootView = (View) v.getTag(R.ViewIds.tag_parent);
		if (mIsContentMoving) return true;

		// Touches on the content image are marked as marker clicks and passed on unconsumed.
		if (v.getId() == R.ViewIds.iv_content) {
			mIsMarkerClick = true;
			return false;
		}

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mCanCustomViewMove = mGucButtonAnimator.canMove(v);
				if (!mGucButtonAnimator.isStart()) {
					setRubbishGone();
				}
				mIsCustomViewMoving = false;
				mLastX = (int) event.getRawX();
				mLastY = (int) event.getRawY();
				mTempLastX = mLastX;
				mTempLastY = mLastY;
				break;
			case MotionEvent.ACTION_MOVE:
				// Dragging is allowed when the animator reports the view movable, or in any edit
				// mode other than UN_EDIT.
				if (mCanCustomViewMove || mEditType != MXRConstant.EDIT_TYPE.UN_EDIT) {
					final int deltaX = (int) event.getRawX() - mLastX;
					final int deltaY = (int) event.getRawY() - mLastY;
					if (Math.abs(deltaX) > 0 || Math.abs(deltaY) > 0) {
						mIsCustomViewMoving = true;
						mGucButtonAnimator.pauseAll();
						int left = rootView.getLeft() + deltaX;
						int top = rootView.getTop() + deltaY;
						int right = rootView.getRight() + deltaX;
						int bottom = rootView.getBottom() + deltaY;
						// Clamps the box to [0, width] by [minTop, height], rebuilding the
						// opposite edge from the default size. Example: width 1000, size 100,
						// right 1030 gives right 1000 and left 900.
						if (left < 0) {
							left = 0;
							right = left + mDefaultButtonSize;
						}
						if (right > mMaxDragSize.getWidth()) {
							right = mMaxDragSize.getWidth();
							left = right - mDefaultButtonSize;
						}
						int minTop = getMinTop();
						if (top < minTop) {
							top = minTop;
							bottom = top + mDefaultButtonSize;
						}
						if (bottom > mMaxDragSize.getHeight()) {
							bottom = mMaxDragSize.getHeight();
							top = bottom - mDefaultButtonSize;
						}
						final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rootView.getLayoutParams();
						layoutParams.setMargins(left, top, 0, 0);
						rootView.setLayoutParams(layoutParams);
						// Updated only after a real move, so later deltas stay incremental.
						mLastX = (int) event.getRawX();
						mLastY = (int) event.getRawY();
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				mGucButtonAnimator.restartAll();
				setRubbishVisible();
				break;
			case MotionEvent.ACTION_UP:
				FrameLayout.LayoutParams upParams = (FrameLayout.LayoutParams) rootView.getLayoutParams();
				if (v.getTag() instanceof Button3D) {
					Button3D mb = (Button3D) v.getTag();
					// Maps the button center to -1..1. Example: leftMargin 450, size 100, width
					// 1000 gives center 500 and 2*500/1000-1 = 0. Z is given the same value as Y.
					float positionX = 2.0f * (upParams.leftMargin + mDefaultButtonSize / 2) / mMaxDragSize.getWidth() - 1.0f;
					float positionY = 2.0f * (upParams.topMargin + mDefaultButtonSize / 2) / mMaxDragSize.getHeight() - 1.0f;
					mb.getPosition().setX(positionX);
					mb.getPosition().setY(positionY);
					mb.getPosition().setZ(positionY);
					editButton3D(mb, v);
				}
				final int deltaUpX = (int) event.getRawX() - mTempLastX;
				final int deltaUpY = (int) event.getRawY() - mTempLastY;
				// Movement beyond mDeltaOffset from the press point counts as a drag and cancels
				// the pending long click. A release within it after a long press opens the edit
				// dialog.
				if (Math.abs(deltaUpX) > mDeltaOffset || Math.abs(deltaUpY) > mDeltaOffset) {
					v.setPressed(false);
					mIsLongClickPerformed = false;
				} else {
					mIsCustomViewMoving = false;
					if (mIsLongClickPerformed) {
						showEditUgcDialog(v, rootView);
						mIsLongClickPerformed = false;
					}
				}
				// 判断是否需要显示垃圾桶
				if (mCustomParentView.getChildCount() == 0 || !mGucButtonAnimator.isStart()) {
					setRubbishGone();
				} else {
					if (mIsCustomViewMoving && mCanCustomViewMove) {
						mGucButtonAnimator.restartAll();
						setRubbishVisible();
					}
				}
				break;
		}
		// Returning true after a drag consumes the event, which stops the view's own touch
		// handling from firing a click.
		if (mIsCustomViewMoving) {
			return true;
		}
		return false;
	}

	@Override
	public boolean onLongClick(View v) {
		// A long press during a drag is ignored. Otherwise it is flagged for ACTION_UP and starts
		// the button animation and trash bin when buttons exist.
		leftScrollEnd();
		if (mIsCustomViewMoving) {
			return false;
		}
		mIsLongClickPerformed = true;
		if (mCustomParentView.getChildCount() > 0) {
			mGucButtonAnimator.startAll();
			mCanCustomViewMove = mGucButtonAnimator.canMove(v);
			setRubbishVisible();
		}
		return true;
	}
	/**
	 * Choice 0 marks the button as being edited and re-opens the matching add tool by simulating
	 * its click; types not listed do nothing. Choice 1 stops the button's audio if it is playing,
	 * removes its model and container, and drops it from the animator.
	 */
	private void showEditUgcDialog(final View v, final View rootView) {
		String[] items = {getResources().getString(R.string.re_edit), getResources().getString(R.string.delete)};
		MaterialDialogUtil.getDialogCtrlView(mContext).getBuilder().cancelable(true).canceledOnTouchOutside(true).items(items).itemsCallback(new MaterialDialog.ListCallback() {
			@Override
			public void onSelection(MaterialDialog dialog, View arg1, int which, CharSequence arg3) {
				final Button3D item = (Button3D) v.getTag();
				if (which == 0) {
					mUgcManager.setBeingEditedButton3D(item);
					switch (item.getActionType()) {
						case DE_ACTION_AUDIO:
							mAddRecordView.performClick();
							break;
						case DE_ACTION_COMMENT:
							mContext.resetState();
							addComment();
							break;
						case DE_ACTION_FACE_RECORD:
							mAddFaceRecordView.performClick();
							break;
						case DE_ACTION_2D_IMAGE:
							mAddPictureView.performClick();
							break;
						case DE_ACTION_2D_VIDEO:
							mAddVideoView.performClick();
							break;
						case DE_ACTION_WEBSITE:
							mAddLinkView.performClick();
							break;
						default:
							break;
					}
				} else if (which == 1) {
					if (v == mContext.getCurrentAudioView()) {
						mContext.stopAudio(true);
					}
					removeButton3D(item);
					if (v == mCustomParentView.getChildAt(mCustomParentView.getChildCount() - 1)) {
						mCustomCapture = MXRConstant.ACTION_TYPE.UN_KNOW;
					}
					mCustomParentView.removeView(rootView);
					if (v != null) mGucButtonAnimator.remove(v);
				}
			}
		}).show();
	}

	protected boolean mContinueReadEnabled;
	/**
	 * Pixel distance separating a tap from a drag in onTouch.
	 */
	private int mDeltaOffset;
	protected FrameLayout frameLayout;
	private int recommendCurrentPos;
	private List<StoreBook> recommendBookList;
	/**
	 * Child fragment currently shown in the recommend container, hidden when another is shown.
	 */
	private Fragment currentFragment;
	private CardCourse mCardCourse;
	ArrayList<CardCourse> mCardCourses;
	protected UgcManager mUgcManager;
	public GucButtonAnimator mGucButtonAnimator;
	private ZoomableViewGroup mZoomableViewGroup;
	protected boolean mIsReadThroughEnabled;


}
