/*
 * Turns a list of string maps into icon-and-count cells. Each map's "type" value picks a drawable
 * through iconOf, and its "resNum" value is shown as text unchanged. myNotify swaps in a new list
 * and redraws every cell, so callers can replace the data instead of changing it in place.
 */
package com.syviria.oldapp.dreambook.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviria.oldapp.dreambook.R;

import java.util.List;
import java.util.Map;

/**
 * What a book holds, one cell per resource kind: the kind's icon and how many there are. Each
 * entry carries "type" (audio, video, image, model, spine2d, link) and "resNum".
 */
public class BookResNumberAdapter extends RecyclerView.Adapter<BookResNumberAdapter.ViewHolder> {

    private final Context mContext;
    private List<Map<String, String>> mResList;

    public BookResNumberAdapter(Context context, List<Map<String, String>> resList) {
        mContext = context;
        mResList = resList;
    }

    /**
     * Takes the new list as it is, null included; a null list then shows zero cells.
     */
    public void myNotify(List<Map<String, String>> resList) {
        mResList = resList;
        notifyDataSetChanged();
    }

    /**
     * Maps a type string to its icon using exact, case-sensitive matches. For example, "Audio",
     * null or any unknown type falls through to the link icon.
     */
    private static int iconOf(String type) {
        if ("audio".equals(type)) {
            return R.drawable.icon_res_audio;
        } else if ("video".equals(type)) {
            return R.drawable.icon_res_video;
        } else if ("image".equals(type)) {
            return R.drawable.icon_res_image;
        } else if ("model".equals(type)) {
            return R.drawable.icon_res_model;
        } else if ("spine2d".equals(type)) {
            return R.drawable.icon_res_spine2d;
        }
        return R.drawable.icon_res_link;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_book_res_number, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Map<String, String> res = mResList.get(position);
        holder.icon.setImageResource(iconOf(res.get("type")));
        // The count is shown as the raw string; if the map has no "resNum" key, null is passed to
        // setText.
        holder.number.setText(res.get("resNum"));
    }

    @Override
    public int getItemCount() {
        return mResList == null ? 0 : mResList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView number;

        ViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_res_icon);
            number = (TextView) itemView.findViewById(R.id.tv_res_num);
        }
    }
}
