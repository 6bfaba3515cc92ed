/*
 * Shows the pages of a spine book as cells. Each cell is sized at creation to the parent's width
 * divided by photoNum, so that many cells fill a row. Binding loads each page picture from a local
 * file path through Glide and shows its page number. Taps report the holder's current adapter
 * position to an optional OnClickItem.
 */
package com.syviria.oldapp.dreambook.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syviria.oldapp.dreambook.R;
import com.syviria.dreambook.model.Marker;

import java.io.File;
import java.util.List;

/**
 * The page strip of the animated (spine) book: each page's picture and number, photoNum pages a
 * row, the cell's width shared out of the screen; a tap goes to the page.
 */
public class SpineImageAdapter extends RecyclerView.Adapter<SpineImageAdapter.PageHolder> {

    public interface OnClickItem {
        void onItem(int pos);
    }

    private final Context mContext;
    private final List<Marker> mMarkers;
    private final int mPhotoNum;
    private OnClickItem mOnClickItem;

    public SpineImageAdapter(Context context, List<Marker> markers, int photoNum) {
        mContext = context;
        mMarkers = markers;
        mPhotoNum = photoNum;
    }

    public void setOnClickItem(OnClickItem onClickItem) {
        mOnClickItem = onClickItem;
    }

    @Override
    public PageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_spine_page, parent, false);
        // Before the first layout the parent can still report a width of 0, so the screen width is
        // used instead. For example, a 1080-pixel width with photoNum 4 gives 270-pixel cells.
        int width = parent.getWidth() > 0 ? parent.getWidth()
                : mContext.getResources().getDisplayMetrics().widthPixels;
        // Math.max keeps a photoNum of 0 or below from dividing by zero. Integer division drops
        // the remainder: 1080 divided by 7 gives 154-pixel cells, leaving 2 pixels over.
        view.getLayoutParams().width = width / Math.max(1, mPhotoNum);
        return new PageHolder(view);
    }

    @Override
    public void onBindViewHolder(final PageHolder holder, int position) {
        Marker marker = mMarkers.get(position);
        if (!TextUtils.isEmpty(marker.getPath())) {
            Glide.with(mContext).load(new File(marker.getPath())).into(holder.page);
        } else {
            // Clearing the drawable stops a recycled cell from showing the previous page's
            // picture.
            holder.page.setImageDrawable(null);
        }
        // a marker without a page counts as page 1, as the screen's page list does
        int pageIndex = marker.getPageIndex();
        holder.number.setText(String.valueOf(pageIndex == -1 ? 1 : pageIndex));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickItem != null) {
                    // Reads the position at tap time rather than at bind time, so later inserts or
                    // removals do not send a stale index. The value can be NO_POSITION while the
                    // row is being removed.
                    mOnClickItem.onItem(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mMarkers == null ? 0 : mMarkers.size();
    }

    static class PageHolder extends RecyclerView.ViewHolder {
        final ImageView page;
        final TextView number;

        PageHolder(View itemView) {
            super(itemView);
            page = (ImageView) itemView.findViewById(R.id.iv_spine_page);
            number = (TextView) itemView.findViewById(R.id.tv_spine_page_num);
        }
    }
}
