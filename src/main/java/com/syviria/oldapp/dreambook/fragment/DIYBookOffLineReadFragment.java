/*
 * Runs the offline reading screen for a user-made (DIY) book on top of OffLineReadFragment. The
 * page thumbnails live in mPhotosLL, with their entries in mPhotos, and mCurrentImageIndex marks
 * the page being read. Index 0 is handled as the cover: it cannot be deleted, and replacing it
 * opens the cover editor instead of a dialog. addMarker, responseDeleteAddPage and replacePage
 * change that strip and keep the delete and upload buttons enabled or dimmed to match. The last
 * read index is restored from a JSON log after the view is created and written back in
 * onDestroyView, and UGC is saved in onStop. Button clicks are passed on to the host
 * BaseARActivity for dialogs, the add-image animation and the cover-edit and upload activities.
 */
package com.syviria.oldapp.dreambook.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.syviria.common.utils.DensityUtil;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.BaseARActivity;
import com.syviria.oldapp.dreambook.activity.DIYBookActivity;
import com.syviria.oldapp.dreambook.activity.DIYUploadActivity;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.model.CustomBitmap;
import com.syviria.dreambook.model.CustomMarker;
import com.syviria.dreambook.model.Marker;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.BookReadingLogUtil;
import com.syviria.dreambook.util.DataStatistics;
import com.syviria.oldapp.dreambook.util.ExoMediaPlayer;
import com.syviria.dreambook.util.FileOperator;
import com.syviria.dreambook.util.JSONBuild;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreambook.util.server.ConnectServerFacade;
import com.syviria.dreambook.view.FaceRecordView;
import com.syviria.oldapp.dreambook.view.widget.ZoomableViewGroup;

import java.io.File;
import java.util.Iterator;

/**
 * Deprecated calls such as onAttach(Activity), getColor and getDrawable are used below.
 */
@SuppressWarnings("deprecation")
public class DIYBookOffLineReadFragment extends OffLineReadFragment implements
		View.OnClickListener, Animator.AnimatorListener, ZoomableViewGroup.ZoomCallable {

	protected View mDefaultOperationView = null;
	protected View mCustomOperationView = null;
	protected RelativeLayout mOperationView = null;

	/**
	 * Shown in initView and slid in and out by setAddViewParentVisible and
	 * setAddViewParentInvisible, which also drive onAnimationEnd.
	 */
	private LinearLayout mAddViewParent = null; // 整个长条的布局
	// 增加和删除布局的父布局
	private FrameLayout mAddPageFrameLayout = null; // 增加布局，左边的加号
	private ImageView mDeleTextView = null;
	private ImageView mAddPageTextView = null;
	/**
	 * The add and replace buttons both start the same ADD_DIY image animation, and in this
	 * fragment only this flag, read through isAddPage, tells the two requests apart.
	 */
	private boolean mIsAddPage = false; // 是否是新增加的页面,默认是false

	private FrameLayout mFaceRecordParentView = null;
	private FaceRecordView mFaceRecordView = null;

	/**
	 * Set by setCurrentCustomMarker and left null when no custom marker matches the page.
	 */
	private CustomMarker mCurrentCustomMarker = null;

	private View mUploadImageView = null;
	private View mReplaceImageView = null;

	/**
	 * Appended to the book path to name the reading-log file, which is read in onCreateView and
	 * written in onDestroyView.
	 */
	private String reading_log_name = "/reading_log.json";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host activity is not a BaseARActivity.
		mContext = (BaseARActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no container, nothing is inflated, so the saved page is not restored and no buttons
		// are set up.
		if (container == null) {
			return null;
		}
		// mRootView is assigned before the superclass call, so that call already sees this
		// fragment's layout.
		mRootView = inflater.inflate(R.layout.fragment_diy_book_offline_layout,
				container, false);
		super.onCreateView(inflater, container, savedInstanceState);
		initView(mRootView);
		mContext.setStarState();
		// The saved page is restored 100 ms later instead of inline, and resetPageIndex then
		// renumbers the thumbnails after the jump.
		mRootView.postDelayed(new Runnable() {
			@Override
			public void run() {
				int readIndex = BookReadingLogUtil.getReadIndex(mContext.getBookPath() + reading_log_name);
				changePage(readIndex);
				resetPageIndex();
			}
		}, 100);

		// Upload stays unclickable at half alpha while the book has one page or none.
		if (mPhotos.size() <= 1 && mUploadImageView != null) {
			mUploadImageView.setClickable(false);
			mUploadImageView.setAlpha(0.5f);
		}
		return mRootView;
	}

	@Override
	public void onStop() {
		super.onStop();
		mUgcManager.saveUgcForDiy();
	}

	@Override
	public void onDestroyView() {
		// The index is saved before the superclass tears down the view.
		BookReadingLogUtil.saveReadIndex(mContext.getBookPath() + reading_log_name, mCurrentImageIndex);
		super.onDestroyView();
	}

	protected void initView(View rootView) {
		mDefaultOperationView = rootView.findViewById(R.id.ll_default);
		mCustomOperationView = rootView.findViewById(R.id.ll_custom);

		mDefaultOperationView.setOnClickListener(this);
		mCustomOperationView.setOnClickListener(this);

		mOperationView = (RelativeLayout) rootView
				.findViewById(R.id.rl_operation);

		if (mFeedbackView != null) {
			mFeedbackView.setVisibility(View.GONE);
		}

		rootView.findViewById(R.id.iv_back).setOnClickListener(this); // 返回按钮

		mFaceRecordParentView = (FrameLayout) rootView
				.findViewById(R.id.fl_face_record_parent); // 情绪父布局
		// The emotion video box is sized by mMaxDragSize from the superclass and rotated along
		// with the page in rotateView.
		mFaceRecordView = new FaceRecordView(mContext, mFaceRecordParentView,
				mMaxDragSize);// 情绪框

		mUploadImageView = rootView.findViewById(R.id.iv_upload); // 发布diy按钮
		mReplaceImageView = rootView.findViewById(R.id.iv_replace); // 替换图片按钮
		mExploreView = rootView.findViewById(R.id.iv_explore); // 探索按钮
		mDeleTextView = (ImageView) rootView.findViewById(R.id.iv_delete); // 删除操作
		mAddPageTextView = (ImageView) rootView.findViewById(R.id.iv_add); // 添加的加号

		mDeleTextView.setOnClickListener(this);
		mAddPageTextView.setOnClickListener(this);
		if (mUploadImageView != null) {
			mUploadImageView.setOnClickListener(this);
		}
		mReplaceImageView.setOnClickListener(this);
		mExploreView.setOnClickListener(this);
		// The explore, read-through, operation and share controls are hidden, and upload and
		// replace are shown instead.
		mExploreView.setVisibility(View.GONE);
		mReadThroughView.setVisibility(View.GONE);
		mOperationView.setVisibility(View.GONE);
		if (mUploadImageView != null) {
			mUploadImageView.setVisibility(View.VISIBLE);
		}
		mReplaceImageView.setVisibility(View.VISIBLE);
		mShareView.setVisibility(View.GONE);

		// The footer's params are cast to FrameLayout.LayoutParams, so the footer's parent must be
		// a FrameLayout or this throws.
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mOfflineFooterView
				.getLayoutParams();
		layoutParams.setMargins(
				getResources().getDimensionPixelSize(R.dimen.login_register_5),
				0,
				getResources().getDimensionPixelSize(R.dimen.login_register_96),
				0);
		mOfflineFooterView.setLayoutParams(layoutParams);

		mAddViewParent = (LinearLayout) rootView.findViewById(R.id.ll_add_del);
		mAddPageFrameLayout = (FrameLayout) rootView
				.findViewById(R.id.fl_add_page);
		mAddViewParent.setVisibility(View.VISIBLE);
		mAddPageFrameLayout.setOnClickListener(this);

		// With no pages, only the add-page area is usable: delete and upload are dimmed and the
		// tooltip is hidden. responseDeleteAddPage restores this same state.
		if (mPhotos.size() == 0) { // 第一次进入读页无图片
			mAddPageFrameLayout.setVisibility(View.VISIBLE);
			mDeleTextView.setClickable(false);
			mDeleTextView.setAlpha(0.5f);
			if (mUploadImageView != null) {
				mUploadImageView.setClickable(false);
				mUploadImageView.setAlpha(0.5f);
			}
			mCloseTooltipParentView.setVisibility(View.GONE);
		} else {
			// With pages present, the UGC button is toggled 300 ms later on a new main-thread
			// Handler.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					clickOpenCloseUGCButton();
				}
			}, 300);
		}

		if (mAddPageView != null) {
			mAddPageView.setVisibility(View.INVISIBLE);
		}
		if (mAddPageButton != null) {
			mAddPageButton.setVisibility(View.INVISIBLE);
		}
		mRubbishView.setVisibility(View.GONE); // 加号或垃圾桶
		mShareBalloonView.setVisibility(View.GONE);
		mAddOpenCloseBalloonView.setVisibility(View.GONE);
	}

	@SuppressLint("NewApi")
	public void setAddViewParentInvisible() {
		if (mAddViewParent != null) {
			ObjectAnimator inObjectAnimator = (ObjectAnimator) AnimatorInflater
					.loadAnimator(
							mContext,
							R.animator.offline_footer_bottom_in_animator);
			inObjectAnimator.addListener(this);
			inObjectAnimator.setTarget(mAddViewParent);
			inObjectAnimator.start();
		}
	}

	@SuppressLint("NewApi")
	public void setAddViewParentVisible() {
		if (mAddViewParent != null) {
			ObjectAnimator outObjectAnimator = (ObjectAnimator) AnimatorInflater
					.loadAnimator(
							mContext,
							R.animator.offline_footer_bottom_out_animator);
			outObjectAnimator.addListener(this);
			outObjectAnimator.setTarget(mAddViewParent);
			outObjectAnimator.start();
		}
	}

	@Override
	public void onScale(float scale) {
		if (scale > 1.0) {
			stopAllUGCAnimator();
		}
		closeUGCButton();
	}

	@Override
	public void toLeftScroll() {
		super.toLeftScroll();
	}

	@Override
	public void toRightScroll() {
		super.toRightScroll();
	}

	@Override
	protected int getRealImageIndex() {
		return mCurrentImageIndex;
	}

	@Override
	protected void rotateView() {
		super.rotateView();
		if (mFaceRecordView != null) {
			mFaceRecordView.rotateView(mAngle);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}

		// The superclass handles its shared buttons first, then the ids below are checked.
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.iv_back) {
			stopFaceRecrodVideoIfNeeded(false);
			// ECNU books leave through the explore response rather than the normal back response.
			if (mContext.getBookType() == MXRConstant.BOOK_TYPE.ECNU_BOOK) {
				mContext.responseExploreClick();
			} else {
				mContext.responseBackClick();
			}
		} else if (id == R.id.iv_delete) {// 删除按钮,弹出提示框
			mContext.showAddPageDeleteDialog();
		} else if (id == R.id.iv_replace) {// 替换封面按钮
			DataStatistics.getInstance(mContext).pressDIYUnderGraph();
			// A non-cover page asks for confirmation and then starts the ADD_DIY animation with
			// mIsAddPage cleared, so the picked image replaces the page.
			if (mCurrentImageIndex != 0) {
				mIsAddPage = false;
				final MaterialDialog dialog = MaterialDialogUtil
						.getDialogCtrlView(mContext);
				dialog.setContent(R.string.replace_tip);
				dialog.setActionButton(DialogAction.POSITIVE, getResources().getText(R.string.confirm_message));
				dialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mContext.showAddImageAnim(MXRConstant.IMAGE_ANIM_TYPE.ADD_DIY);
						dialog.dismiss();
					}
				});

				dialog.setActionButton(DialogAction.NEGATIVE, getResources().getText(R.string.cancel_message));
				dialog.getActionButton(DialogAction.NEGATIVE).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();

			} else {
				// On the cover, DIYBookActivity is opened for request code 101 with
				// updateBookCover set. The arguments travel as a nested Bundle under the "book"
				// extra.
				Intent intent = new Intent(mContext, DIYBookActivity.class);
				Bundle args = new Bundle();
				args.putString("bookGUID", mContext.getGUID());
				args.putString("bookName", mContext.getBook().getBookName());
				args.putString("bookAuthor", mContext.getBook().getBookAuthor());
				args.putBoolean("updateBookCover", true);
				intent.putExtra("book", args);

				mContext.startActivityForResult(intent, 101);
			}
		} else if (id == R.id.iv_add) {// 增加按钮
			mIsAddPage = true;
			mContext.showAddImageAnim(MXRConstant.IMAGE_ANIM_TYPE.ADD_DIY);
		} else if (id == R.id.fl_add_page) {
			responseContentViewClick();
		} else if (id == R.id.iv_upload) {// 发布DIY按钮
			// A null result from checkNetwork is treated as having no connection.
			if (ConnectServerFacade.getInstance().checkNetwork(mContext) == null) {
				MethodUtil.getInstance().showToast(mContext,
						getString(R.string.network_error));
			} else {
				final int loadState = MXRDBManager.getInstance(mContext).getBook(
						mContext.getGUID()).getLoadState();
				// A stored load state of -4 blocks upload and shows the audit_no_upload toast for
				// 3000 ms.
				if (loadState == -4) {
					MethodUtil
							.getInstance()
							.showToastNoTitle(
									mContext,
									getString(R.string.audit_no_upload),
									3000);
				} else {
					Intent intent = new Intent(mContext,
							DIYUploadActivity.class);
					intent.putExtra("book_data", mContext.getBook());
					mContext.startActivityForResult(intent, 100);
					// UGC is saved right after the upload activity (request code 100) is launched.
					mUgcManager.saveUgcForDiy(); // 一定要保存一下.
				}

			}
		}
	}


	@Override
	public void getCurrentMediaPlayer(ExoMediaPlayer player, float alphaValue,
									  float voiceValue) {
	}

	@Override
	public void getCurrentMediaPlayer(MediaPlayer player, float alphaValue,
									  float voiceValue) {
	}

	@Override
	public void playFaceRecordVideo(float x, float y, String path) {
		if (mFaceRecordView != null) {
			mFaceRecordParentView.setVisibility(View.VISIBLE);
			mFaceRecordView.setPosition(x, y);
			mFaceRecordView.playVideo(path);
		}
	}

	@Override
	public void stopFaceRecrodVideoIfNeeded(boolean appearNew) {
		if (mFaceRecordView != null) {
			mFaceRecordView.stopVideo(appearNew);
		}
	}

	@Override
	public void setFaceRecordParentView(FrameLayout.LayoutParams params) {
		if (mFaceRecordParentView != null) {
			mFaceRecordParentView.setLayoutParams(params);
		}
	}

	@Override
	protected String getAddedPageIndex() {
		return super.getAddedPageIndex();
	}

	@Override
	public void addPage(String assistJsonPath) {
		// 离线DIY书中不需要实现
	}

	@Override
	protected void resetDeleteAddedPage(boolean deleteAllOnceTime) {
		// 离线DIY书中不需要实现
	}

	@Override
	public void responseDeleteAddPage() {
		// The page's DIY entry is removed from the marker config using the page index mapped from
		// the image index, and then the page entry itself is removed. Files are deleted before the
		// photo list changes, while mCurrentImageIndex still refers to the deleted page.
		JSONBuild.getInstance().removeDIYInfoByIndex(mContext,
				mContext.getBookPath() + MXRConstant.MARKER_CONFIG_PATH,
				mContext.getPageIndexByCurrentImageIndex(mCurrentImageIndex),
				mCurrentImageIndex);
		JSONBuild.getInstance().removeDIYPageByIndex(
				mContext.getBookPath() + MXRConstant.MARKER_CONFIG_PATH,
				mCurrentImageIndex);
		deletePageRelatedFiles();

		// The bounds check guards the removals. The index moves back to size minus two only when
		// it equals the new last position. For example, with 4 pages, deleting index 2 leaves 3
		// pages and moves the index to 1.
		if (mPhotos != null && mCurrentImageIndex < mPhotos.size()) {
			mPhotos.remove(mCurrentImageIndex);
			mPhotosLL.removeViewAt(mCurrentImageIndex);
			if (mPhotos.size() - 1 == mCurrentImageIndex) {
				mCurrentImageIndex = mPhotos.size() - 2;
			}
		}

		// Markers are reloaded from the edited config before the strip is refreshed.
		mContext.setPageMarkers();

		if (mPhotos.size() == 0) {
			mAddPageFrameLayout.setVisibility(View.VISIBLE);
			mDeleTextView.setClickable(false);
			mDeleTextView.setAlpha(0.5f);
			if (mUploadImageView != null) {
				mUploadImageView.setClickable(false);
				mUploadImageView.setAlpha(0.5f);
			}
			mCloseTooltipParentView.setVisibility(View.GONE);
		} else {

			// Thumbnails are renumbered first, and the control buttons are rebuilt only when
			// setPageNav reports true.
			resetPageIndex();

			if (setPageNav()) {
				resetButtonViews();
			}
		}

		if (mPhotos.size() <= 1 && mUploadImageView != null) {
			mUploadImageView.setClickable(false);
			mUploadImageView.setAlpha(0.5f);
		}
	}

	@Override
	protected boolean setPageNav() {
		// The cover at index 0 can never be deleted, so the delete button is dimmed there. Every
		// other page enables it.
		if (mCurrentImageIndex == 0) {
			mDeleTextView.setClickable(false);
			mDeleTextView.setAlpha(0.5f);
		} else {
			mDeleTextView.setClickable(true);
			mDeleTextView.setAlpha(1.0f);
		}
		return super.setPageNav();
	}

	public boolean isAddPage() {
		return mIsAddPage;
	}

	@Override
	public void onAnimationStart(Animator animation) {}

	@Override
	public void onAnimationEnd(Animator animation) {
		// Both slide animators end here. A GONE strip becomes VISIBLE, and an INVISIBLE one stays
		// INVISIBLE.
		if(mAddViewParent.getVisibility() != View.INVISIBLE){
			mAddViewParent.setVisibility(View.VISIBLE);
		}else{
			mAddViewParent.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onAnimationCancel(Animator animation) {}

	@Override
	public void onAnimationRepeat(Animator animation) {}

	/**
	 * 删除DIY添加的页面时获取文件的标志，便于删除
	 */
	private void deletePageRelatedFiles() {
		// Removes the <custom path><added index>.json UGC file and the folder of the same index
		// under the book path. responseDeleteAddPage calls this after editing the config and
		// before touching mPhotos.
		FileOperator.delFile(mUgcManager.getCustomPath()
				+ getAddedPageIndex() + ".json");
		FileOperator.delFolder(mContext.getBookPath() + File.separator
				+ getAddedPageIndex());
	}

	@Override
	public void setCustomOperationViewVisible(boolean isVisible) {}

	// setPageMarkers()后重置页码
	private void resetPageIndex() {
		// Each thumbnail must hold an ImageView at child 0 and a TextView at child 1, or the casts
		// throw. For example, 3 children get tags 0, 1, 2 and labels hidden, "1", "2". Labels at i
		// > 0 are never made visible again here.
		int count = mPhotosLL.getChildCount();
		for (int i = 0; i < count; ++i) {
			ViewGroup parent = (ViewGroup) mPhotosLL.getChildAt(i);
			ImageView imageView = (ImageView) parent.getChildAt(0);
			imageView.setTag(i);

			TextView textView = (TextView) parent.getChildAt(1);
			textView.setText(String.valueOf(0 + i));
			if (i == 0) {
				textView.setVisibility(View.GONE);
			}
		}

	}

	@Override
	protected void setCurrentCustomMarker(int markerIndex) {
		// Cleared first, so a marker index with no matching page leaves no current marker.
		mCurrentCustomMarker = null;

		if (mCustomMarkers != null && mCustomMarkers.size() > 0) {
			Iterator<CustomMarker> iterator = mCustomMarkers
					.getCustomMarkers().iterator();

			while (iterator.hasNext()) {
				CustomMarker customMarker = iterator.next();
				if (customMarker != null) {
					// Maps the marker index to a page. The first custom marker on that page wins:
					// its add-page index is reset to 0 and it is pointed at the UGC folder.
					int pageIndex = getMarkerPageIndexByMarkerIndex(markerIndex);
					if (customMarker.getPageIndex() == pageIndex) {
						customMarker.setCurrentAddPageIndex(0);
						mCurrentCustomMarker = customMarker;
						customMarker.setUGCJsonFolder(mUgcManager
								.getCustomPath());

						break;
					}
				}
			}
		}
	}

	/**
	 * 给diy书增加底图
	 */

	public void addMarker(CustomBitmap bitmap) {

		// The index is incremented before the insert, so the new thumbnail goes right after the
		// current one. For example, at page 2 it is inserted at 3 and becomes current.
		++mCurrentImageIndex;

		View view = createImageView(bitmap);
		final ViewGroup parentLayout = (ViewGroup) view;

		synchronized (mPhotosLL) {
			mPhotosLL.addView(parentLayout, mCurrentImageIndex);
		}

		// Delete, upload and the tooltip are enabled only when mPhotos holds more than one entry
		// at this point.
		if (mPhotos.size() > 1) {
			mDeleTextView.setClickable(true);
			mDeleTextView.setAlpha(1.0f);
			if (mUploadImageView != null) {
				mUploadImageView.setClickable(true);
				mUploadImageView.setAlpha(1.0f);
			}
			mCloseTooltipParentView.setVisibility(View.VISIBLE);
		}

		// 初始化控制view
		removeButtonViews();

		// Loads the full image for the new page, found by its new index.
		Marker marker = mContext.getMarkerByIndex(mCurrentImageIndex);
		if (marker != null) {
			setImageSwitch(marker.getPath(), true);
		}

		// The previous thumbnail loses its highlight before the new one gets it.
		if (mCurrentPhotoView != null) {
			mCurrentPhotoView.setTextColor(getResources().getColor(
					R.color.gray_color_666666));
		}

		if (mCurrentThumbnailView != null) {
			mCurrentThumbnailView.setBackgroundResource(R.color.transparent);
		}

		if (parentLayout != null && parentLayout.getChildCount() > 0) {
			mCurrentPhotoView = (TextView) parentLayout
					.findViewById(R.id.tv_photo_selected);
			mCurrentPhotoView.setTextColor(getResources().getColor(
					R.color.white));
			mCurrentThumbnailView = (FrameLayout) parentLayout
					.findViewById(R.id.fl_photo);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mCurrentThumbnailView
					.getLayoutParams();
			// The highlight widens the frame by 2 dp on each side and pads it by the same amount.
			// At a density of 2, that is 4 px of padding and 8 px of extra width.
			int margins = DensityUtil.dip2px(mContext, 2.0f);
			params.width += margins * 2;
			mCurrentThumbnailView.setLayoutParams(params);
			mCurrentThumbnailView.setPadding(margins, margins, margins, margins);
			mCurrentThumbnailView.setBackground(getResources().getDrawable(
					R.drawable.book_thumb_bg));
		}

		// The scroll is posted so it runs after this call returns, once the inserted child is in
		// the strip. For example, index 3 with a per-item width of 120 scrolls to x = 360.
		mPhotosHSV.post(new Runnable() {

			@Override
			public void run() {
				mPhotosHSV.scrollTo(mPhotosHSVPerWidth * mCurrentImageIndex, 0);
			}
		});
		resetPageIndex();
	}

	/**
	 * 替换当前页（或封面）的底图并刷新缩略图
	 */
	public void replacePage(String md5, String path, boolean isFirstPage) {
		ImageView imageView = null;
		// For the cover, the large image reloads only if the cover is on screen, and the thumbnail
		// is always child 0. The md5 value is not used in this branch.
		if (isFirstPage) {
			if (mCurrentImageIndex == 0) {
				Marker marker = mContext
						.getMarkerByIndex(mCurrentImageIndex);
				if (marker != null) {
					setImageSwitch(marker.getPath(), true);
				}
			}
			ViewGroup parentLayout = (ViewGroup) mPhotosLL.getChildAt(0);
			imageView = (ImageView) parentLayout
					.findViewById(R.id.iv_photo_content);
		} else {
			// For other pages, the marker URL at the current index is rewritten, markers are
			// reloaded, and the current thumbnail is updated.
			JSONBuild.getInstance().replaceMarkerUrl(md5, path,
					mCurrentImageIndex);
			mContext.setPageMarkers();
			Marker marker = mContext
					.getMarkerByIndex(mCurrentImageIndex);
			if (marker != null) {
				setImageSwitch(marker.getPath(),true);
			}
			imageView = (ImageView) mCurrentThumbnailView
					.findViewById(R.id.iv_photo_content);
		}

		// Both branches end by decoding the image at path and setting it on the chosen thumbnail.
		Bitmap bitmap = ARUtil.getInstance().createChangedImage(path);
		imageView.setImageBitmap(bitmap);
	}

	public void setBookName(String name) {
		mBookNameView.setText(name);
	}
}
