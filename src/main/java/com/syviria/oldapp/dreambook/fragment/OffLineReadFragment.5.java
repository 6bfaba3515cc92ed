/*
 * Base fragment for reading a book's pages offline. It fills a strip with page thumbnails from
 * mPhotos, and for normal books it adds the marker images that belong to each page. It slides the
 * header, footer, seek bar and UGC rubbish area in and out. It also lets the reader pin user-made
 * buttons (image, audio, link, video, face record, comment) to the current page. Page lookups turn
 * mCurrentImageIndex into a page number through the host BaseARActivity, which also handles button
 * taps and opening feedback. Card, DIY and normal-book subclasses change behavior through
 * instanceof checks, and the views and helpers used here are read without null checks.
 */
package com.syviria.oldapp.dreambook.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.BaseARActivity;
import com.syviria.oldapp.dreambook.activity.FlashCardsActivity;
import com.syviria.oldapp.dreambook.activity.SuggestionActivity;
import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.listen.IAudioListener;
import com.syviria.oldapp.dreambook.model.Button3D;
import com.syviria.oldapp.dreambook.model.CustomBitmap;
import com.syviria.oldapp.dreambook.model.CustomMarker;
import com.syviria.oldapp.dreambook.model.CustomMarkers;
import com.syviria.oldapp.dreambook.model.PageMarker;
import com.syviria.oldapp.dreambook.model.Size;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.DataStatistics;
import com.syviria.oldapp.dreambook.util.GucButtonAnimator;
import com.syviria.oldapp.dreambook.util.MXRScreenOrientationCtrller;
import com.syviria.oldapp.dreambook.util.ReadTimeUtils;
import com.syviria.oldapp.dreambook.util.UgcManager;
import com.syviria.oldapp.dreambook.view.widget.CustomViewSwitcher;
import com.syviria.oldapp.dreambook.view.widget.ZoomableViewGroup;
import java.util.List;

public abstract class OffLineReadFragment extends Fragment implements
		View.OnClickListener, View.OnTouchListener, View.OnLongClickListener,
		MXRScreenOrientationCtrller.IScreenOrientationListener,
		ZoomableViewGroup.ZoomCallable, IAudioListener, SeekBar.OnSeekBarChangeListener,
		RecommendFragment.IRecommendFragment {
	/**
	 * Host activity; page-number lookups, book identity, popups and button handling all go through
	 * it.
	 */
	protected BaseARActivity mContext = null;
	/**
	 * Pages shown in the strip; the first one is also used to size thumbnails in loadImages.
	 */
	protected List<CustomBitmap> mPhotos = null;
	protected LinearLayout mPhotosLL = null;
	protected UgcManager mUgcManager;
	/**
	 * For card fragments, holds the first page index that parses as a number; it is set only while
	 * still 0.
	 */
	protected int mDeltaMarkerIndex;
	protected View mOfflineFooterView;
	protected CustomViewSwitcher mContentView = null;
	/**
	 * Action type of the most recently added custom button; it picks that button's icon and
	 * statistics label.
	 */
	protected MXRConstant.ACTION_TYPE mCustomCapture = MXRConstant.ACTION_TYPE.UN_KNOW;
	private ReadTimeUtils mReadTimeUtils;
	private int mDefaultButtonSize = 0;
	/**
	 * Position in the marker list, turned into a page number by the activity before it is shown or
	 * reported.
	 */
	protected int mCurrentImageIndex = 0;

	private View mHeadView = null;
	private View mSeekLayout;
	private View mUGCRubbishParentView;
	private List<Button3D> mNewUgcButtons;
	protected CustomMarkers mCustomMarkers;
	/**
	 * Extra marker images created in loadImages; entries are only appended, one for each extra
	 * view added.
	 */
	protected List<CustomBitmap> mAddPhotos = null;
	public GucButtonAnimator mGucButtonAnimator;
	private boolean isDiyBook;

	/**
	 * Adds extras to the intent in order: feedback flag, book name, a card-type label (only for a
	 * card fragment inside FlashCardsActivity), a diybook flag, the current page number and the
	 * book GUID.
	 */
	private void goSuggestionActivity() {
		// 进入意见反馈界面,需要判断是否是卡片活动,或者是出版物,具体传值参照SuggestionActivity;
		Intent intent = new Intent(mContext, SuggestionActivity.class);
		intent.putExtra("showFeedBackView", true);
		intent.putExtra("bookName", mContext.getBookName());
		// Both checks are needed before the cast; a card fragment hosted elsewhere sends no
		// cardType.
		if (this instanceof CardOffLineReadFragment
				&& mContext instanceof FlashCardsActivity) {
			MXRConstant.CARD_TYPE cardType = ((FlashCardsActivity) mContext).getCardType();
			switch (cardType) {
			case LOOK:
				intent.putExtra("cardType", getResources().getString(R.string.kantu_shitu));
				break;
			case COGNITION:
				intent.putExtra("cardType", getResources().getString(R.string.zhiguan_renzhi));
				break;
			case LISTEN:
				intent.putExtra("cardType", getResources().getString(R.string.tingsheng_shitu));
				break;
			case BAIKE:
				intent.putExtra("cardType", getResources().getString(R.string.baike));
				break;
			// Card types not listed add no cardType extra.
			default:
				break;
			}
		}
		if (mContext.isDiyBook()) {
			intent.putExtra("bookType", "diybook");
		}
		// Sends the page number mapped from mCurrentImageIndex, not the raw marker index.
		intent.putExtra("currentIndex",
				getMarkerPageIndexByMarkerIndex(mCurrentImageIndex));
		intent.putExtra("bookGUID", mContext.getGUID());
		mContext.startActivity(intent);
	}

	
	/** 点击内容区显示或隐藏 **/
	protected void responseContentViewClick() {
		
		// Acts as a toggle: the footer counts as shown whenever it is not INVISIBLE, so a GONE
		// footer also takes this hide path.
		if (this.mOfflineFooterView.getVisibility() != View.INVISIBLE) {
			ObjectAnimator animator2 = (ObjectAnimator) AnimatorInflater
					.loadAnimator(mContext, R.animator.offline_footer_bottom_in_animator);
			ObjectAnimator animator4 = (ObjectAnimator) AnimatorInflater
					.loadAnimator(mContext, R.animator.offline_footer_bottom_in_animator);
			// Only this footer animator gets a listener, so the end state is set once: footer
			// INVISIBLE, header GONE, both on end and on cancel.
			final ObjectAnimator animator = (ObjectAnimator) AnimatorInflater
					.loadAnimator(mContext, R.animator.offline_footer_bottom_in_animator);
			animator.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {
					// A DIY fragment hides its add-view area as the slide begins rather than when
					// it ends.
					if (OffLineReadFragment.this instanceof DIYBookOffLineReadFragment) {
						((DIYBookOffLineReadFragment) OffLineReadFragment.this).setAddViewParentInvisible();
					}
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					mOfflineFooterView.setVisibility(View.INVISIBLE);
					mHeadView.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					mOfflineFooterView.setVisibility(View.INVISIBLE);
					mHeadView.setVisibility(View.GONE);
				}
			});

			// Three copies of the same animator move the footer, seek layout and rubbish area
			// together, and the speed popup is dismissed before they start.
			animator.setTarget(mOfflineFooterView);
			mContext.dismissSpeedPopupWindow();
			animator4.setTarget(mSeekLayout);
			animator4.start();
			animator2.setTarget(mUGCRubbishParentView);
			animator2.start();
			animator.start();

		} else {//footer隐藏情况
			// Reached when the footer is INVISIBLE. It logs a full-screen tap, then shows the
			// header at once with a top slide-in.
			if (this.mOfflineFooterView.getVisibility() != View.VISIBLE) {
				// 点击屏幕弹出退出全屏的按钮
				DataStatistics.getInstance(mContext).pressFullScreen();
				mHeadView.setVisibility(View.VISIBLE);
				mHeadView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_top_in));

				ObjectAnimator animatorf = (ObjectAnimator) AnimatorInflater
						.loadAnimator(mContext, R.animator.offline_footer_bottom_out_animator);
				ObjectAnimator animator3 = (ObjectAnimator) AnimatorInflater
						.loadAnimator(mContext, R.animator.offline_footer_bottom_out_animator);
				final ObjectAnimator animatorg = (ObjectAnimator) AnimatorInflater
						.loadAnimator(mContext, R.animator.offline_footer_bottom_out_animator);
				// The footer is made VISIBLE when its slide starts so it can be seen moving in;
				// the DIY add-view area appears at the same time.
				animator3.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationStart(Animator animation) {
						mOfflineFooterView.setVisibility(View.VISIBLE);
						if (OffLineReadFragment.this instanceof DIYBookOffLineReadFragment) {
							((DIYBookOffLineReadFragment) OffLineReadFragment.this).setAddViewParentVisible();
						}
					}
				});
				animator3.setTarget(mOfflineFooterView);
				animator3.start();
				mContext.dismissSpeedPopupWindow();
				animatorg.setTarget(mSeekLayout);
				animatorg.start();
				animatorf.setTarget(mUGCRubbishParentView);
				animatorf.start();
			}
		}
	}
	
	/**
	 *  闪卡活动中，仅百科卡片隐藏
	 */
	protected void isHideContentViewClick() {
		// In a flash-card activity a card fragment hides the content area only for BAIKE cards.
		// Every other fragment or host always hides it.
		if (this instanceof CardOffLineReadFragment
				&& mContext instanceof FlashCardsActivity) {
			if (((FlashCardsActivity) mContext).getCardType() == MXRConstant.CARD_TYPE.BAIKE) {
				hideContentViewClick();
			}
		}else{
			hideContentViewClick();
		}
		
	}
	
	/** 隐藏内容区显示 **/
	protected void hideContentViewClick() {
		// One-way form of the hide branch of responseContentViewClick; it does nothing if the
		// footer is already INVISIBLE.
		if (this.mOfflineFooterView.getVisibility() != View.INVISIBLE) {
			ObjectAnimator animator2 = (ObjectAnimator) AnimatorInflater
					.loadAnimator(mContext, R.animator.offline_footer_bottom_in_animator);
			ObjectAnimator animator4 = (ObjectAnimator) AnimatorInflater
					.loadAnimator(mContext, R.animator.offline_footer_bottom_in_animator);
			final ObjectAnimator animator = (ObjectAnimator) AnimatorInflater
					.loadAnimator(mContext, R.animator.offline_footer_bottom_in_animator);
			animator.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {
					if (OffLineReadFragment.this instanceof DIYBookOffLineReadFragment) {
						((DIYBookOffLineReadFragment) OffLineReadFragment.this).setAddViewParentInvisible();
					}
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					mOfflineFooterView.setVisibility(View.INVISIBLE);
					mHeadView.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					mOfflineFooterView.setVisibility(View.INVISIBLE);
					mHeadView.setVisibility(View.GONE);
				}
			});

			animator.setTarget(mOfflineFooterView);
			animator4.setTarget(mSeekLayout);
			mContext.dismissSpeedPopupWindow();
			animator4.start();
			animator2.setTarget(mUGCRubbishParentView);
			animator2.start();
			animator.start();

		} 
	}
	
	/** 点击显示内容区 **/
	protected void showContentViewClick() {
		// One-way show; it does nothing if the footer is already VISIBLE, and unlike the toggle it
		// also shows a GONE footer.
		if (this.mOfflineFooterView.getVisibility() != View.VISIBLE) {
			// 点击屏幕弹出退出全屏的按钮
			DataStatistics.getInstance(mContext).pressFullScreen();
			mHeadView.setVisibility(View.VISIBLE);
			mHeadView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_top_in));

			ObjectAnimator animatorf = (ObjectAnimator) AnimatorInflater.loadAnimator(mContext,
					R.animator.offline_footer_bottom_out_animator);
			ObjectAnimator animator3 = (ObjectAnimator) AnimatorInflater.loadAnimator(mContext,
					R.animator.offline_footer_bottom_out_animator);
			ObjectAnimator animatorg = (ObjectAnimator) AnimatorInflater.loadAnimator(mContext,
					R.animator.offline_footer_bottom_out_animator);
			animator3.addListener(new AnimatorListenerAdapter(){
				@Override
				public void onAnimationStart(Animator animation) {
					mOfflineFooterView.setVisibility(View.VISIBLE);
					if(OffLineReadFragment.this instanceof DIYBookOffLineReadFragment){
						((DIYBookOffLineReadFragment) OffLineReadFragment.this).setAddViewParentVisible();
					}}
				});
			animator3.setTarget(mOfflineFooterView);
			animator3.start();
			mContext.dismissSpeedPopupWindow();
			animatorg.setTarget(mSeekLayout);
			animatorg.start();
			animatorf.setTarget(mUGCRubbishParentView);
			animatorf.start();
		}
	}
	/**
	 * Time of the last accepted tap on any custom button; all buttons share it for the 300 ms
	 * debounce.
	 */
	long mClickTime;
	public int addReadTime(String markerId) {
		return mReadTimeUtils.addReadTime(markerId);
	}

	/**
	 * A null or empty url adds nothing. The button is keyed by getAddedPageIndex, the current page
	 * number as a string unless a subclass overrides it.
	 */
	public void addCustomButton(String url, int addButtonType) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		String markerId = getAddedPageIndex();
		// 如果有去重
		if (mUgcManager.editButtonSuccessful(markerId, url)) {
			return;
		}
		final Button3D button3d = new Button3D();
		// The ID is the current time in milliseconds, written as a decimal string.
		button3d.setID(String.valueOf(System.currentTimeMillis()));
		button3d.setActionType(addButtonType);
		button3d.setPosition(getProperVector3D());
		button3d.setUrl(url);
		button3d.setIsNewUGC(true);
		button3d.setIsCustom(true);
		if (this instanceof DIYBookOffLineReadFragment) {
			button3d.setSource("diy_default");
		}
		// Saving the action type here lets the switch below choose the icon and the statistics
		// label.
		mCustomCapture = button3d.getActionType();
		mUgcManager.addUgc(markerId, button3d);
		// The image view carries the read-time label and its parent layout under keyed tags, and
		// the Button3D as its plain tag.
		View addView = LayoutInflater.from(getActivity()).inflate(
				R.layout.ugc_layout, null);
		final View ugcImg = addView.findViewById(R.id.ugc_image);
		TextView readTimeText = (TextView) addView.findViewById(R.id.read_time);
		ugcImg.setTag(R.id.tag_readtime, readTimeText);
		ugcImg.setTag(R.id.tag_parent, addView);
		// Each known type gets its own icon and a click statistic with the page number; other
		// types get neither.
		switch (mCustomCapture) {
		case DE_ACTION_2D_IMAGE:// 照片
			ugcImg.setBackgroundResource(R.drawable.select_btn_custom_image_new);
			DataStatistics.getInstance(mContext).statisticsUGCClick(
					mContext.getGUID(),
					String.valueOf(getMarkerPageIndexByMarkerIndex()), "image", mContext.getUserID());
			break;
		case DE_ACTION_AUDIO:// 语音
			ugcImg.setBackgroundResource(R.drawable.select_btn_custom_audio_new);
			DataStatistics.getInstance(mContext).statisticsUGCClick(
					mContext.getGUID(),
					String.valueOf(getMarkerPageIndexByMarkerIndex()), "audio", mContext.getUserID());
			break;
		case DE_ACTION_WEBSITE:
			ugcImg.setBackgroundResource(R.drawable.select_btn_custom_link_new);
			DataStatistics.getInstance(mContext).statisticsUGCClick(
					mContext.getGUID(),
					String.valueOf(getMarkerPageIndexByMarkerIndex()), "website", mContext.getUserID());
			break;
		case DE_ACTION_2D_VIDEO:
			ugcImg.setBackgroundResource(R.drawable.select_btn_custom_video_new);
			DataStatistics.getInstance(mContext).statisticsUGCClick(
					mContext.getGUID(),
					String.valueOf(getMarkerPageIndexByMarkerIndex()), "video", mContext.getUserID());
			break;
		case DE_ACTION_FACE_RECORD:
			ugcImg
					.setBackgroundResource(R.drawable.select_btn_custom_face_record_new);
			DataStatistics.getInstance(mContext).statisticsUGCClick(
					mContext.getGUID(),
					String.valueOf(getMarkerPageIndexByMarkerIndex()), "faceRecord",
					mContext.getUserID());
			break;
		case DE_ACTION_COMMENT://评论
			ugcImg.setBackgroundResource(R.drawable.select_btn_custom_new_comment);
			DataStatistics.getInstance(mContext).statisticsUGCClick(
					mContext.getGUID(), String.valueOf(getMarkerPageIndexByMarkerIndex()), "comment",
					mContext.getUserID());
			break;
		default:
			break;
		}
		ugcImg.setTag(button3d);
		ugcImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only accepted taps update mClickTime. For example, taps at 1000, 1200 and 1350
				// ms: 1200 is dropped (200 < 300), and 1350 passes because it is compared with
				// 1000.
				if(System.currentTimeMillis() - mClickTime < 300){return;}
				mClickTime = System.currentTimeMillis();
				mContext.stopContinueReadIfNeeded();
				mContext.clickCustomButton3D(button3d,v);
			}
		});
		// Places the view at the position from getProperVector3D as a square of
		// mDefaultButtonSize. It then animates it, shows the rubbish area and records it as a new
		// UGC button.
		addView(button3d, ugcImg,new Size(mDefaultButtonSize,mDefaultButtonSize));
		mGucButtonAnimator.start(ugcImg);
		setRubbishVisible();
		mNewUgcButtons.add(button3d);
	}

	/**
	 * Subclasses can override this to key custom buttons by something other than the mapped page
	 * number.
	 */
	protected String getAddedPageIndex() {
		return String.valueOf(getMarkerPageIndexByMarkerIndex());
	}

	/**
	 * Maps any marker index; the no-argument overload below uses the current one.
	 */
	public int getMarkerPageIndexByMarkerIndex(int index){
		return mContext.getMarkerPageIndexByMarkerIndex(index);
	}
	public int getMarkerPageIndexByMarkerIndex(){
		return  mContext.getMarkerPageIndexByMarkerIndex(mCurrentImageIndex);
	}
	/**
	 * Static, so every instance shares the size; loadImages replaces it from the first photo, with
	 * 140 by 160 passed in as the base.
	 */
	private static int firstPhotoWidth = 140;
	private static int firstPhotoHeight = 160;
	
	/**
	 * The switcher factory is set first. Then, if there are photos, the strip is cleared and
	 * rebuilt. Any exception stops loading silently and keeps the views added so far.
	 */
	private void loadImages() {
		try {
			mContentView.setFactory(new ViewSwitcher.ViewFactory() {
				@Override
				public View makeView() {
					// Each view the switcher makes fills its parent and is centered.
					View v = LayoutInflater.from(mContext).inflate(R.layout.offline_content, null);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
					params.gravity = Gravity.CENTER;
					v.setLayoutParams(params);
					return v;
				}
			});
			if (mPhotos != null && mPhotos.size() > 0) {
				mPhotosLL.removeAllViews();
				firstPhotoWidth = ARUtil.getInstance().calcTheFirstPhotoWidth(mPhotos.get(0),140);
				firstPhotoHeight = ARUtil.getInstance().calcTheFirstPhotoHeight(mPhotos.get(0),160);
				int cardIndex = 0;
				boolean isNomalBook = (this instanceof NormalBookOffLineReadFragment);
				for (CustomBitmap photo : mPhotos) {
					if(this instanceof CardOffLineReadFragment){
						// Pre-increment, so cards are numbered from "1".
						photo.setCardPageIndex(String.valueOf(++cardIndex));
						if(mDeltaMarkerIndex == 0 && TextUtils.isDigitsOnly(photo.getPageIndex())){
							try {
								// A parse failure is logged and leaves mDeltaMarkerIndex at 0, so
								// the next photo tries again.
								mDeltaMarkerIndex = Integer.parseInt(photo.getPageIndex());
							} catch (NumberFormatException e) {Log.e("DreamBook", "loadImages error.");}
						}
					}
					mPhotosLL.addView(createImageView(photo));
					// Only normal-book fragments with loaded custom markers add each page's marker
					// images right after that page's thumbnail.
					if(isNomalBook &&mCustomMarkers != null){
						CustomMarker marker = getCustomMarkerByPageIndex(photo.getPageIndex());
						if (marker != null &&marker.getPageMarkersSize() > 0) {
							for(int i = 0;i<marker.getPageMarkersSize();i++){
								PageMarker pageMarker = marker.getPageMarkerByIndex(i);
								if(pageMarker != null){
									Bitmap bitmap = ARUtil.getInstance().createMarkerImage(pageMarker.getURL(mContext.getGUID()));
									if(bitmap != null){
										// The new image's page index is the page index and the
										// marker number joined by a dash, e.g. page "5" with
										// marker 2 gives "5-2".
										CustomBitmap customBitmap = new CustomBitmap(photo.getMarkerIndex(), marker.getPageIndex()+"-"+pageMarker.getNum(),bitmap);
										if(this instanceof CardOffLineReadFragment){
											customBitmap.setCardPageIndex(cardIndex+"-"+pageMarker.getNum());
										}
										View imageView = createImageView(customBitmap);
										// A null view is neither added nor recorded, so mAddPhotos
										// lines up with the extra views in the strip.
										if(imageView != null){
											mPhotosLL.addView(imageView);
											mAddPhotos.add(customBitmap);
										}
									}
								}
							}
						}
					}
				}
				// setPageIndex runs only for a normal-book fragment inside a DIY book host, after
				// the whole strip is built.
				if (isNomalBook && mContext.isDiyBook()) {
					setPageIndex();
				}
			}
		}catch (Exception e) {
		}
	}

}
