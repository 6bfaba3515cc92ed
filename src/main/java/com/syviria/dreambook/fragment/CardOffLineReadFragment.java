package com.syviria.dreambook.fragment;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syviria.dreambook.R;

import com.syviria.dreambook.model.CustomBitmap;

/**
 * Offline reader of a flash-card book (FlashCardsActivity). Each thumbnail is labelled with its
 * card page index instead of the book page index.
 */
public class CardOffLineReadFragment extends NormalBookOffLineReadFragment {

	/**
	 * Called after the current page changed: the selected thumbnail shows the current card's
	 * page index.
	 */
	public void refreshCardPage() {
		if (photos == null || currentIndex < 0 || currentIndex >= photos.size() || selectedIndicator == null) {
			return;
		}
		CustomBitmap photo = photos.get(currentIndex);
		String cardPageIndex = photo.getCardPageIndex();
		if (!TextUtils.isEmpty(cardPageIndex)) {
			selectedIndicator.setText(cardPageIndex);
			selectedIndicator.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A picture taken for the current card becomes its picture: strip thumbnail and page.
	 */
	public void setCardPicture(Bitmap bitmap) {
		if (bitmap == null || photos == null || currentIndex < 0 || currentIndex >= photos.size()) {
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
		if (contentSwitcher != null) {
			contentSwitcher.setImages(bitmap, null);
		}
	}
}
