/*
 * Shows a list of folder entries, each a string map read by key, in a reusable row of cover, name
 * and count. The row view is inflated once and reused when the list passes it back. Covers load
 * from local files through Glide.
 */
package com.syviria.dreambook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syviria.dreambook.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * The phone's picture folders: each row shows the folder's first picture ("imgPath"), its name
 * ("fileName") and how many pictures it holds ("fileCount").
 */
public class ImgFileListAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<HashMap<String, String>> mFolders;

    public ImgFileListAdapter(Context context, List<HashMap<String, String>> folders) {
        mContext = context;
        mFolders = folders;
    }

    @Override
    public int getCount() {
        return mFolders.size();
    }

    @Override
    public Object getItem(int position) {
        return mFolders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_img_file_list, parent, false);
        }
        HashMap<String, String> folder = mFolders.get(position);
        ImageView cover = (ImageView) convertView.findViewById(R.id.iv_folder_cover);
        TextView name = (TextView) convertView.findViewById(R.id.tv_folder_name);
        TextView count = (TextView) convertView.findViewById(R.id.tv_folder_count);
        name.setText(folder.get("fileName"));
        // The count is already text in the map, so it goes straight into the view without
        // formatting.
        count.setText(folder.get("fileCount"));
        String imgPath = folder.get("imgPath");
        // A folder without "imgPath" gets its cover cleared, so a reused row does not go on
        // showing the previous folder's picture.
        if (imgPath != null) {
            Glide.with(mContext).load(new File(imgPath)).into(cover);
        } else {
            cover.setImageDrawable(null);
        }
        return convertView;
    }
}
