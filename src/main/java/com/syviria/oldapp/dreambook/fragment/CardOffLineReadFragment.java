package com.syviria.oldapp.dreambook.fragment;

import android.graphics.Bitmap;
import android.view.View;

import com.syviria.oldapp.dreambook.R;

/**
 * Offline pages of a flash-card book (FlashCardsActivity): the normal offline reader, with the
 * card's photo as page content and the marker-change button on the pages the reader added.
 */
public class CardOffLineReadFragment extends NormalBookOffLineReadFragment {

    /** An added page is shown: its marker can be changed, so the marker-change button shows. */
    public void setMarkerChangeViewInAddedPage() {
        View root = getView();
        if (root != null) {
            View markerChangeView = root.findViewById(R.id.iv_marker_change);
            if (markerChangeView != null) {
                markerChangeView.setVisibility(View.VISIBLE);
            }
        }
    }

    /** Shows a photo the reader has just taken as the current card's picture. */
    public void changeContentView(Bitmap photo) {
        if (mContentView != null) {
            mContentView.setImages(photo, null);
        }
    }
}
