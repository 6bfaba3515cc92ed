/*
 * Supplies text labels to a gallery-style view, marking the label at mPosition as selected. Taps
 * go back to the OpeartionGalleryView through selectItem. setPosition moves the selection and
 * redraws every label.
 */
package com.syviria.oldapp.dreambook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.view.widget.OpeartionGalleryView;

import java.util.List;

/**
 * The labels of the AR screen's operation strip (photo, video). The label at the set position
 * shows as selected; tapping a label other than the first and the second-to-last (the strip's
 * spacers) selects it through the gallery view.
 */
public class OperationGalleryAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<String> mItems;
    private final OpeartionGalleryView mOpeartionGalleryView;
    /**
     * -1 means no label is selected until setPosition is called.
     */
    private int mPosition = -1;

    public OperationGalleryAdapter(Context context, List<String> items, OpeartionGalleryView opeartionGalleryView) {
        mContext = context;
        mItems = items;
        mOpeartionGalleryView = opeartionGalleryView;
    }

    public void setPosition(int position) {
        mPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.opeartion_gallery_filter_item, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.tv_operation_name);
        name.setText(mItems.get(position));
        // Reset on every call because convertView may be recycled from a selected row.
        name.setSelected(position == mPosition);
        // Positions 0 and count minus 2 get no tap handler. With six labels, positions 0 and 4 do
        // not respond to taps, while 1, 2, 3 and 5 do.
        if (position != 0 && position != getCount() - 2) {
            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOpeartionGalleryView.selectItem(position);
                }
            });
        } else {
            // Cleared explicitly because a recycled view may still carry a listener from a
            // tappable position.
            name.setOnClickListener(null);
        }
        return convertView;
    }
}
