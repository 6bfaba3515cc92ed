/*
 * Feeds a grid with one thumbnail per file path, reusing the cell views the grid hands back and
 * loading each picture from local storage through Glide.
 */
package com.syviria.dreambook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.syviria.dreambook.R;

import java.io.File;
import java.util.List;

/**
 * The pictures of one folder, as a grid of thumbnails of the given file paths.
 */
public class ImgsAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<String> mPaths;

    public ImgsAdapter(Context context, List<String> paths) {
        mContext = context;
        mPaths = paths;
    }

    @Override
    public int getCount() {
        return mPaths.size();
    }

    @Override
    public Object getItem(int position) {
        // The item is the path string itself, so a click handler can read the chosen file through
        // getItem.
        return mPaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_imgs, parent, false);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.iv_img);
        // Each path is wrapped in a File, so it must be a local file path, not a web address; a
        // reused view gets the new picture loaded into it.
        Glide.with(mContext).load(new File(mPaths.get(position))).into(image);
        return convertView;
    }
}
