/*
 * Lists picture pages for a grid or list view, each with its bitmap, a 1-based number taken from
 * its position and a background that marks the chosen page. The constructor finds the chosen
 * position by comparing each PageMarker's number, as a string, with selectedPageIndex. setFlag
 * later moves the mark and redraws. The picture list and the marker list are read by the same
 * position.
 */
package com.syviria.oldapp.dreambook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviria.dreambook.model.CustomBitmap;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.model.PageMarker;

import java.util.List;

/**
 * The pages of a made-up book to pick the trial page from: each page's picture and number, the
 * page in use (by its number) framed until another one is picked (setFlag).
 */
public class ChangePageAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<CustomBitmap> mPhotos;
    private final List<PageMarker> mPageMarkers;
    /**
     * -1 means no page is chosen; it stays -1 if no marker matches or the marker list is empty.
     */
    private int mSelectedPosition = -1;

    public ChangePageAdapter(Context context, List<CustomBitmap> photos, List<PageMarker> pageMarkers,
                             String selectedPageIndex) {
        mContext = context;
        mPhotos = photos;
        mPageMarkers = pageMarkers;
        // Stops at the first match: markers numbered 3, 5 and 7 with selectedPageIndex "5" give
        // position 1. The comparison is on strings, so " 5" or "05" would not match.
        for (int i = 0; i < pageMarkers.size(); i++) {
            if (String.valueOf(pageMarkers.get(i).getNum()).equals(selectedPageIndex)) {
                mSelectedPosition = i;
                break;
            }
        }
    }

    /** Frames the page at position as the picked one. */
    public void setFlag(int position) {
        mSelectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mPhotos == null ? 0 : mPhotos.size();
    }

    @Override
    public CustomBitmap getItem(int position) {
        return mPhotos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_change_page, parent, false);
        }
        ImageView page = (ImageView) convertView.findViewById(R.id.iv_change_page);
        TextView number = (TextView) convertView.findViewById(R.id.tv_change_page_num);
        CustomBitmap photo = mPhotos.get(position);
        page.setImageBitmap(photo.getBitmap());
        // Numbered from the position, so the first picture shows 1 whatever its marker's number
        // is.
        number.setText(String.valueOf(position + 1));
        // Set on every call because convertView may be a recycled row still carrying the previous
        // selection background.
        convertView.setBackgroundResource(position == mSelectedPosition
                ? R.drawable.change_page_selected : R.drawable.change_page_normal);
        return convertView;
    }
}
