/*
 * Binds a list of category groups into a RecyclerView, one three-cell row per group. The holder
 * looks up each cell's container, icon and name once, by index, from three parallel id arrays.
 * onBindViewHolder walks the same indexes, filling a cell when the group has a category there and
 * hiding it otherwise. Icons load by URL through Picasso.
 */
package com.syviria.dreambook.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.syviria.dreambook.R;
import com.syviria.dreambook.model.BookCategory;
import com.syviria.dreambook.model.CategoryGroup;

import java.util.List;

/**
 * One row per CategoryGroup: up to three categories, each with its icon and name; the cells a
 * shorter last row has no category for stay hidden.
 */
public class CategoryGroupAdapter extends RecyclerView.Adapter<CategoryGroupAdapter.ViewHolder> {
    /**
     * The three id arrays run in parallel: index i names the container, icon and name of the i-th
     * cell, so they must keep the same length and order.
     */
    private static final int[] CELL_IDS = {R.id.ll_category_0, R.id.ll_category_1, R.id.ll_category_2};
    private static final int[] ICON_IDS = {R.id.iv_category_0, R.id.iv_category_1, R.id.iv_category_2};
    private static final int[] NAME_IDS = {R.id.tv_category_0, R.id.tv_category_1, R.id.tv_category_2};

    private final Context context;
    private final List<CategoryGroup> groups;

    public CategoryGroupAdapter(Context context, List<CategoryGroup> groups) {
        this.context = context;
        this.groups = groups;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_category_group, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        List<BookCategory> categories = groups.get(position).getBookCategories();
        // The loop runs over the cells, not the categories, so a group with five categories shows
        // only its first three; a group with two fills cells 0 and 1 and hides cell 2.
        for (int i = 0; i < CELL_IDS.length; i++) {
            if (i < categories.size()) {
                BookCategory category = categories.get(i);
                holder.cells[i].setVisibility(View.VISIBLE);
                holder.names[i].setText(category.getName());
                if (!TextUtils.isEmpty(category.getIcon())) {
                    Picasso.with(context).load(category.getIcon()).into(holder.icons[i]);
                } else {
                    // An empty icon address clears the image, so a recycled row does not keep
                    // another category's icon.
                    holder.icons[i].setImageDrawable(null);
                }
            } else {
                // INVISIBLE keeps the hidden cell's space, so the filled cells of a short last row
                // stay in the same columns as in a full row.
                holder.cells[i].setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return groups == null ? 0 : groups.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        View[] cells = new View[CELL_IDS.length];
        ImageView[] icons = new ImageView[CELL_IDS.length];
        TextView[] names = new TextView[CELL_IDS.length];

        ViewHolder(View itemView) {
            super(itemView);
            for (int i = 0; i < CELL_IDS.length; i++) {
                cells[i] = itemView.findViewById(CELL_IDS[i]);
                icons[i] = (ImageView) itemView.findViewById(ICON_IDS[i]);
                names[i] = (TextView) itemView.findViewById(NAME_IDS[i]);
            }
        }
    }
}
