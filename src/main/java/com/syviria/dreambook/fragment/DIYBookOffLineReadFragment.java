package com.syviria.dreambook.fragment;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syviria.dreambook.R;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.model.CustomBitmap;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.FileOperator;

/**
 * Offline reader of a book the user makes from own pictures. The replace button swaps the current
 * page's picture, the add-page button inserts a new page; both go through the activity's
 * ADD_DIY picture flow, which hands the picture back to replaceMarker / addPage (or, for pictures
 * from the gallery, applyImageToMarker / addPhotoView).
 */
public class DIYBookOffLineReadFragment extends NormalBookOffLineReadFragment {

	/** True from a tap on add-page until the picture came back: the picture makes a new page. */
	private boolean addingPage = false;

	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}
		int id = v.getId();
		if (id == R.id.iv_replace) {
			addingPage = false;
			activity.showAddImageAnim(MXRConstant.IMAGE_ANIM_TYPE.ADD_DIY);
			return;
		}
		if (id == R.id.iv_add_page || id == R.id.btn_add_page) {
			addingPage = true;
			activity.showAddImageAnim(MXRConstant.IMAGE_ANIM_TYPE.ADD_DIY);
			return;
		}
		super.onClick(v);
	}

	public boolean isAddingPage() {
		return addingPage;
	}

	/**
	 * A DIY book that has added pages keeps them in its marker config file.
	 */
	public boolean hasMarkerConfig() {
		return FileOperator.isFileExist(activity.getBookPath() + MXRConstant.MARKER_CONFIG_PATH);
	}

	/**
	 * The picture at imagePath becomes the current page's picture (thumbnail and background).
	 */
	public void applyImageToMarker(String markerConfigPath, String imagePath, boolean needsBlur) {
		replacePagePicture(imagePath, needsBlur);
	}

	public void replaceMarker(String markerConfigPath, String imagePath, boolean needsBlur) {
		replacePagePicture(imagePath, needsBlur);
	}

	/**
	 * A page the activity added to the photo list gets its thumbnail and becomes current.
	 */
	public void addPhotoView(CustomBitmap photo) {
		addPage(photo);
	}

	public void addPage(CustomBitmap photo) {
		addingPage = false;
		int position = photos.indexOf(photo);
		if (position < 0) {
			return;
		}
		View photoView = createPhotoView(photo);
		if (photoView != null) {
			photoContainer.addView(photoView, Math.min(position, photoContainer.getChildCount()));
		}
		setCurrentPage(position);
	}

	/** The footer with the page strip slides out: the replace button goes with it. */
	public void onFooterHide() {
		if (replaceIcon != null) {
			replaceIcon.setVisibility(View.GONE);
		}
	}

	public void onFooterShow() {
		if (replaceIcon != null) {
			replaceIcon.setVisibility(View.VISIBLE);
		}
	}

	private void replacePagePicture(String imagePath, boolean needsBlur) {
		addingPage = false;
		Bitmap bitmap = ARUtil.getInstance().createChangedImage(imagePath);
		if (bitmap == null || photos == null || currentIndex >= photos.size()) {
			return;
		}
		CustomBitmap old = photos.get(currentIndex);
		CustomBitmap photo = new CustomBitmap(old.getMarkerIndex(), old.getPageIndex(), bitmap);
		photo.setCardPageIndex(old.getCardPageIndex());
		photos.set(currentIndex, photo);
		ViewGroup group = getCurrentPhotoGroup();
		if (group != null) {
			ImageView thumbnail = (ImageView) group.findViewById(R.id.iv_photo_content);
			if (thumbnail != null) {
				thumbnail.setImageBitmap(bitmap);
			}
		}
		loadBackground(imagePath, needsBlur);
	}
}
