/*
 * Reuses the floor's row building with four columns and swaps only the book view for a text label.
 * openBook is inherited, so tapping a label opens the detail the same way a cover does.
 */
package com.syviria.bookhome.itemview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syviria.bookhome.R;
import com.syviria.bookhome.networkinterface.response.HomepageItemModel;

/**
 * A floor of small labels: each book shows as its name only, four to a row.
 */
public class HomeLabelItem extends BookTypeListItem {

    public HomeLabelItem(Context context, ViewGroup parent) {
        super(context, parent, 4, Integer.MAX_VALUE);
    }

    @Override
    protected View createBookView(ViewGroup row, final HomepageItemModel item) {
        // The cast requires the label layout's root view to be a TextView.
        TextView label = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_book_city_label, row, false);
        // Same zero width and weight 1 as the base book view, so four labels share a row evenly.
        label.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        label.setText(item.getBookName());
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBook(item);
            }
        });
        return label;
    }
}
