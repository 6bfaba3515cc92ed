/*
 * Abstract base for an offline reading screen that shows page photos in a view switcher and places
 * 3D-positioned buttons over them as views. changePage and toLeftScroll change mCurrentImageIndex
 * and then call setPageNav; if setPageNav returns false, the old index is put back, and on success
 * the button views are rebuilt. addView maps each button's X/Z position onto the drag area, clamps
 * it, and adds it to either the custom layer or the default layer, with extra steps for flash-card
 * and normal-book subclasses. The test-tip dialogs check that the user is logged in before opening
 * the test screen for a card course.
 */
package com.syviria.oldapp.dreambook.fragment;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.BaseARActivity;
import com.syviria.oldapp.dreambook.activity.FlashCardsActivity;
import com.syviria.oldapp.dreambook.activity.MobileQuickLoginActivity;
import com.syviria.oldapp.dreambook.activity.TestTipActivity;
import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.listen.IAudioListener;
import com.syviria.oldapp.dreambook.model.BaseEvent;
import com.syviria.oldapp.dreambook.model.Button3D;
import com.syviria.oldapp.dreambook.model.CardCourse;
import com.syviria.oldapp.dreambook.model.CustomBitmap;
import com.syviria.oldapp.dreambook.model.Size;
import com.syviria.oldapp.dreambook.model.StoreBook;
import com.syviria.oldapp.dreambook.model.Vector2D;
import com.syviria.oldapp.dreambook.model.Vector3D;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.DIYUtils;
import com.syviria.oldapp.dreambook.util.GucButtonAnimator;
import com.syviria.oldapp.dreambook.util.MXRScreenOrientationCtrller;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.ReadTimeUtils;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.view.widget.CommentContentView;
import com.syviria.oldapp.dreambook.view.widget.CustomViewSwitcher;
import com.syviria.oldapp.dreambook.view.widget.ZoomableViewGroup;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class OffLineReadFragment extends Fragment implements View.OnClickListener, View.OnTouchListener, View.OnLongClickListener,
															  MXRScreenOrientationCtrller.IScreenOrientationListener, ZoomableViewGroup.ZoomCallable, IAudioListener, SeekBar.OnSeekBarChangeListener , RecommendFragment.IRecommendFragment{
	protected BaseARActivity mContext             = null;
	protected FrameLayout    frameLayout;
	
	private GestureDetector      	mGestureDetector = null;
	private CommentContentView      mCommentContentView;
	private ImageView mContinueReadView, mContinueRead1View;
	public GucButtonAnimator mGucButtonAnimator;
	protected List<CustomBitmap>    mPhotos          = null;
	private Size                    mMarkerSize      = null;
	protected Size                  mMaxDragSize     = null;
	protected FrameLayout           mDefaultParentView = null;
	protected FrameLayout           mCustomParentView  = null;
	protected CustomViewSwitcher    mContentView       = null;
	private ReadTimeUtils mReadTimeUtils;
	
	protected int mCurrentImageIndex = 0;
	protected boolean              mIsContentMoving      = false;
	private int                    mPortrait;
	protected int mAngle;
	protected boolean mContinueReadEnabled;
	protected HashMap<String, BaseEvent> mEvents;
	private boolean mTestFlag;
	private int recommendCurrentPos;
	private List<StoreBook> recommendBookList;
	private int animButton;

    protected class Pair {
    	
    	protected int mPageIndex      = 0;
    	protected int mAddedPageIndex = 0;
    }
	
	/**
	 * index is normally a photo position, but in FlashCardsActivity it is a marker index and is
	 * changed to the position of the first photo with that marker; if no photo matches, the value
	 * is used as a position unchanged. mTestFlag is set back to true only when the page is
	 * reopened or the switch succeeds.
	 */
	protected void changePage(int index) {
		mTestFlag = false;

		// Flash cards pass a marker index; map it to the photo position
		if (mContext instanceof FlashCardsActivity) {
			for (int i = 0; i < mPhotos.size(); i++) {
				if (mPhotos.get(i).getMarkerIndex() == index) {
					index = i;
					break;
				}
			}
		}

		// A position past the end is ignored; for example, index 5 with 5 photos returns with
		// nothing changed.
		if (index >= mPhotos.size()) {
			return;
		}

		// Tapping the current page while frameLayout is missing or not visible does not switch
		// pages; it opens added page 0 of that marker page.
		if (mCurrentImageIndex == index && (frameLayout == null || frameLayout.getVisibility() != View.VISIBLE)) {// 单击当前页
			Pair pair = new Pair();
			pair.mPageIndex = getMarkerPageIndexByMarkerIndex();
			pair.mAddedPageIndex = 0;
			this.clickAddPageImage(pair);
			startCountNormal();
			mTestFlag = true;
			return;
		}

		// Reading state and continuous reading are stopped first, and both animations are cleared
		// so this jump shows no slide, unlike toLeftScroll.
		mContext.resetState();
		mContext.stopContinueReadIfNeeded();
		mContentView.setInAnimation(null);
		mContentView.setOutAnimation(null);
		// The old index is kept so it can be restored if setPageNav rejects the new page.
		int oldIndex = mCurrentImageIndex;
		mCurrentImageIndex = index;
		// The current custom marker must be removed while mCurrentImageIndex already points at the
		// new page and before the new marker is set.
		removeCurrentCustomMarker();

		if (setPageNav()) {
			setCurrentCustomMarker(mCurrentImageIndex);
			resetButtonViews();
			mTestFlag = true;
		} else { // 无此页
			mCurrentImageIndex = oldIndex;
		}

	}    

	/**
	 * Parses names of the form "page-added"; for example, "3-1" gives mPageIndex 3 and
	 * mAddedPageIndex 1. An empty name, a name without exactly one dash, or non-digit parts return
	 * null, and a number too large for an int is caught and also returns null.
	 */
	protected Pair getPair(String name) {

		if (TextUtils.isEmpty(name))
			return null;

		Pair pair = null;
		String[] strs = null;

		strs = name.split("-");

		if (strs != null && strs.length == 2 && TextUtils.isDigitsOnly(strs[0])
				&& TextUtils.isDigitsOnly(strs[1])) {

			pair = new Pair();
			try {
				pair.mPageIndex = Integer.parseInt(strs[0]);
				pair.mAddedPageIndex = Integer.parseInt(strs[1]);
			} catch (NumberFormatException ignore) {
				pair = null;
			}

		}
		return pair;
	}

	/**
	 * The comment popup is created on first use and reused for later calls, with only its content
	 * replaced.
	 */
	public void showCommentContentView(View view, String content) {
		if (mCommentContentView == null) {
			mCommentContentView = new CommentContentView(mContext);
		}
		mCommentContentView.setContent(content);
		mCommentContentView.show(view);
	}
	
	/**
	 * When this list has entries, the next custom button added first updates the icon of the last
	 * view in mCustomParentView and then clears the list.
	 */
	private List<Button3D> mNewUgcButtons = new ArrayList<>();
	/**
	 * Null arguments are ignored. The layout params are 30 px larger than size in each direction,
	 * around the button.
	 */
	public void addView(Button3D button, View cbv, Size size) {
		if (button == null || cbv == null || size == null)
			return;

		FrameLayout.LayoutParams linearParams = new FrameLayout.LayoutParams(
				size.getWidth() + 30, size.getHeight() + 30);

		Vector3D ugcPosition = button.getPosition();
		
		// Only the button's X and Z become the 2D screen position; Y is dropped.
		Vector2D position = new Vector2D(ugcPosition.getX(), ugcPosition.getZ());
		
		if (mMaxDragSize != null) {

			Vector2D ugcDesVector = ARUtil.getInstance().getDesPosition(mMaxDragSize,
																		mMarkerSize, position);

			// The projected centre is rounded to the nearest pixel and moved back by half the size
			// to get the top-left corner. For example, a centre of (100.4, 50.6) with size 40x20
			// gives (80, 41). That point is then clamped so the button stays inside mMaxDragSize.
			int newX = (int) (ugcDesVector.getX() + 0.5) - size.getWidth() / 2;
			int newY = (int) (ugcDesVector.getY() + 0.5) - size.getHeight() / 2;

			if (newX < 0)
				newX = 0;
			else if (newX > mMaxDragSize.getWidth() - size.getWidth())
				newX = mMaxDragSize.getWidth() - size.getWidth();

			if (newY < 0)
				newY = 0;
			else if (newY > mMaxDragSize.getHeight() - size.getHeight())
				newY = mMaxDragSize.getHeight() - size.getHeight();

			// This shift is applied after clamping, so a clamped 0 becomes a margin of -10 or -15.
			newX -= 10;
			newY -= 15;

			linearParams.setMargins(newX, newY, 0, 0);
		}

		// cbv carries its container view and its read-time label as tags; the container is what
		// goes into the parent layer.
		View v = (View) cbv.getTag(R.id.tag_parent);
		TextView textView = (TextView) cbv.getTag(R.id.tag_readtime);

		// 自定义
		if (button.isCustom() && (!button.isDiyDefault() || DIYUtils.isMyDiyBook(mContext, mContext.getBook()))) {
			cbv.setOnLongClickListener(this);
			cbv.setOnTouchListener(this);

			if (mCustomParentView != null) {
				if (mNewUgcButtons.size() > 0) {
					int listSize = mCustomParentView.getChildCount();
					if (listSize > 0) {
						View mCust = mCustomParentView.getChildAt(listSize - 1);
						ImageView mTypeIcon = (ImageView) mCust.findViewById(R.id.ugc_image);
						Object tag = mTypeIcon.getTag();
						if (tag != null) {
							Button3D mBtn = (Button3D) tag;
							// Action types not listed here leave the icon background unchanged.
							switch (mBtn.getActionType()) {
								case DE_ACTION_AUDIO:
									mTypeIcon.setBackgroundResource(R.drawable.select_btn_custom_audio);
									break;
								case DE_ACTION_2D_IMAGE:
									mTypeIcon.setBackgroundResource(R.drawable.select_btn_custom_image);
									break;
								case DE_ACTION_2D_VIDEO:
									mTypeIcon.setBackgroundResource(R.drawable.select_btn_custom_video);
									break;
								case DE_ACTION_WEBSITE:
									mTypeIcon.setBackgroundResource(R.drawable.select_btn_custom_link);
									break;
								case DE_ACTION_FACE_RECORD:
									mTypeIcon.setBackgroundResource(R.drawable.select_btn_custom_face_record);
									break;
								case DE_ACTION_COMMENT:// 评论
									mTypeIcon.setBackgroundResource(R.drawable.select_btn_custom_comment);
									break;
							}
						}
					}
					mNewUgcButtons.clear();
				}
				mCustomParentView.addView(v, linearParams);
				mGucButtonAnimator.addView(cbv);
			}

		} else {// 内置
			if (mDefaultParentView != null) {
				mDefaultParentView.addView(v, linearParams);
				// The stored read time is written into the label, but the label stays GONE.
				int readtime = mReadTimeUtils.getReadTimeById(button.getID());
				if (mContext.isNormalBook() && !mContext.isFlashCard() && readtime > 0) {
					textView.setText(String.valueOf(readtime));
					textView.setVisibility(View.GONE);
				}
			}

			// animButton makes this block run only for the first default button this fragment
			// adds. That button gets the hint animation only if the has_click_first_btn preference
			// is still false.
			if (animButton == 0 && mContext != null) {
				SharedPreferences mRegPref = mContext.getSharedPreferences("first_btn_anim",
						Context.MODE_MULTI_PROCESS);
				boolean hasFirst = mRegPref.getBoolean("has_click_first_btn", false);
				if (!hasFirst) {
					mGucButtonAnimator.addView(cbv);
					mGucButtonAnimator.start(cbv);
				}
				animButton++;
			}
			// Any default button with an audio action turns on continuous reading and shows both
			// continue-read icons as enabled.
			if (ARUtil.getInstance().hasAudioAction(mEvents, button) != null) {
				mContinueReadEnabled = true;
				mContinueRead1View.setBackgroundResource(R.drawable.select_btn_continue_read);
				mContinueReadView.setBackgroundResource(R.drawable.select_btn_continue_read);
			}
		}
		// Outside flash cards, each button is rotated to mAngle when the screen angle differs from
		// the portrait value.
		if (!(mContext instanceof FlashCardsActivity) && mAngle != mPortrait) {
			ObjectAnimator animator1 = ObjectAnimator.ofFloat(cbv, "rotation", mAngle);
			animator1.start();
		}
		
		// Flash-card fragments return here, so the normal-book steps below never run for them;
		// only BAIKE cards get order icons.
		if (this instanceof CardOffLineReadFragment && mContext instanceof FlashCardsActivity) {
			FlashCardsActivity context = ((FlashCardsActivity) mContext);
			if (context.getCardType() == MXRConstant.CARD_TYPE.BAIKE && cbv instanceof ImageView) {
				addOrderView(button, (ImageView) cbv);
				}
			return;
		}

		if (this instanceof NormalBookOffLineReadFragment) {
			// 添加排序图标
			if (cbv instanceof ImageView) {
				addOrderView(button, (ImageView) cbv);
			}

			// Once has360SceneAction is true, later buttons skip this check. Until then, each
			// button sets the explore view's state from its own 360-scene action.
			if (mContext != null && !mContext.has360SceneAction) {
				if (ARUtil.getInstance().has360SceneAction(mContext.getEvents(), button.getID()))
				{
					((NormalBookOffLineReadFragment) this).setExploreViewEnabled(false);
					mContext.has360SceneAction = true;
				} else {
					((NormalBookOffLineReadFragment) this).setExploreViewEnabled(true);
					mContext.has360SceneAction = false;
				}

			}

		}
	}

	/**
	 * The gesture detector is created on first call and then reused.
	 */
	public GestureDetector getGestureDetector() {

		if (mGestureDetector == null) {
			mGestureDetector = new GestureDetector(mContext, new CustomGestureListener());
		}

		return mGestureDetector;
	}
    
    /**
     * Moves back one page; it does nothing on the first page.
     */
    public void toLeftScroll(){
		if (mCurrentImageIndex == 0)
			return;
		mContext.resetState();
		Animation inAnimation = AnimationUtils.loadAnimation(mContext,
				R.anim.push_right_in);

		Animation outAnimation = AnimationUtils.loadAnimation(mContext,
				R.anim.push_right_out);

		mContentView.setInAnimation(inAnimation);
		mContentView.setOutAnimation(outAnimation);

		// While the slide runs, the moving flag is set and the buttons are removed; when it ends,
		// they are rebuilt and recentred before leftScrollEnd is called.
		inAnimation.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {

				mContext.playAudio(R.raw.pageflip);
				mIsContentMoving = true;
				removeButtonViews();

			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {

				resetButtonViews();
				smoothScrollToCenter(getRealImageIndex());
				mIsContentMoving = false;
				leftScrollEnd();

			}
		});

		// 跳转
		int temp = mCurrentImageIndex--;
		if (!setPageNav()) {
			clearAnimation();
			mCurrentImageIndex = temp;
		}
		setRubbishGone();
		// The content view is shown or hidden depending on whether continuous reading is active.
		if (mContext.isContinueReading()) {
			showContentViewClick();
		} else {
			isHideContentViewClick();
		}
	}

	protected void clearAnimation() {

		if (mContentView != null) {

			mContentView.setInAnimation(null);
			mContentView.setOutAnimation(null);
			mContentView.clearAnimation();
		}
	}
	
	@Override
	public void resetRecommendList(int currentPos,List<StoreBook> recommendBookList) {
		recommendCurrentPos = currentPos;
		this.recommendBookList = recommendBookList;
	}
	private void showTestTipDialog(final CardCourse cardCourse) {
		// The dialog cannot be dismissed by cancelling. Its positive button sends a logged-out
		// user to the login prompt and a logged-in user to the test screen.
		MaterialDialogUtil.getDialogCtrlView(mContext).getBuilder().cancelable(false).content(getResources().getString(R.string.do_test_tip))
				.positiveText(getResources().getString(R.string.go_right_now))
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						MXRDBManager mMxrdbManager = MXRDBManager.getInstance(mContext);
						mMxrdbManager.getLoginUserID();
						if (!MethodUtil.getInstance().isUserLogin(mContext)) {
							dialog.dismiss();
							showLoginDialog();
						} else {
							goTestTipActivity(cardCourse);
						}
					}
				}).negativeText("").show();
	}

	/**
	 * The parent chapter ID is sent under two keys. Request code 102 sends the test result back to
	 * this fragment's onActivityResult.
	 */
	private void goTestTipActivity(CardCourse cardCourse) {
		Intent intent = new Intent(mContext,TestTipActivity.class);
		intent.putExtra("unlockScore",cardCourse.getLockScore());
		intent.putExtra("testCount",cardCourse.getTestPaperCount());
		intent.putExtra("chapterID",cardCourse.getChapterID());
		intent.putExtra("pertain_chapterID",cardCourse.getParentChapterID());
		intent.putExtra("bookGuid",mContext.getBookGuid());
		intent.putExtra("courseID",cardCourse.getCardName());
		intent.putExtra("parentChapterID",cardCourse.getParentChapterID());
		startActivityForResult(intent,102);
	}

	private void showLoginDialog() {
		// Unlike the test dialog, this one can be cancelled. Login is started with request code 4
		// and an upward slide-in transition.
		MaterialDialogUtil.getDialogCtrlView(mContext).getBuilder().cancelable(true).content(getResources().getString(R.string.go_login_before_dotest))
				.positiveText(getResources().getString(R.string.go_to_login))
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						Intent loginIntent = new Intent(mContext, MobileQuickLoginActivity.class);
						startActivityForResult(loginIntent, 4);
						mContext.overridePendingTransition(R.anim.anim_login_up, 0);
					}
				}).negativeText(getResources().getString(R.string.cancel)).show();
	}

}
