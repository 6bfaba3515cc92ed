/*
 * Binds a list of PressBanner objects to image rows in a RecyclerView. onCreateViewHolder inflates
 * banner_item. onBindViewHolder tags the row's view with its banner, passes the banner URL through
 * MethodUtil's encode and loads the result with Glide. Each holder sends clicks to the listener
 * set by setBannerListener. That listener gets only the row view, so it reads the banner back from
 * the tag.
 */
package com.syviria.oldapp.dreambook.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.syviria.dreambook.R;
import com.syviria.dreambook.model.PressBanner;
import com.syviria.dreambook.util.MethodUtil;

import java.util.List;

/**
 * Banner strip of the book store and publisher pages, shown in a horizontal RecyclerView. Each
 * banner view carries its PressBanner as tag and hands clicks to the BannerListener.
 */
public class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.BannerHolder> {

    /**
     * Receives the tapped row view; getTag() on it returns the PressBanner most recently bound to
     * that row.
     */
    public interface BannerListener {
        void onBannerItemClick(View view);
    }

    private Context mContext;
    private List<PressBanner> mList;
    private BannerListener mListener;

    /**
     * Keeps the list itself, so callers refill it in place and call notifyDataSetChanged.
     */
    public BannerAdapter(Context context, List<PressBanner> bannerList) {
        mContext = context;
        mList = bannerList;
    }

    public void setBannerListener(BannerListener listener) {
        mListener = listener;
    }

    @Override
    public BannerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.banner_item, parent, false);
        return new BannerHolder(view);
    }

    @Override
    public void onBindViewHolder(BannerHolder holder, int position) {
        PressBanner banner = mList.get(position);
        // The tag is reset on every bind, so a recycled row reports the banner it shows now, not
        // the one it was created for.
        holder.itemView.setTag(banner);
        String imageUrl = MethodUtil.getInstance().encode(banner.getBannerURL());
        Glide.with(mContext).load(imageUrl).into(holder.image);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the view shows nothing instead of failing.
        return mList == null ? 0 : mList.size();
    }

    class BannerHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image;

        BannerHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.gallery_image);
            // The click listener is registered once, when the holder is created; rebinding only
            // changes the tag.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The field is read at tap time, so a listener set after the rows exist still receives
            // clicks; taps before any listener is set are dropped.
            if (mListener != null) {
                mListener.onBannerItemClick(v);
            }
        }
    }
}
