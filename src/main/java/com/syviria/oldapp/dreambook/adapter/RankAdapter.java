/*
 * Shows the dream tree ranking in rows inflated from item_dream_tree_rank. The adapter holds a
 * reference to the caller's list, and setList swaps it without notifying, so the caller must call
 * a notify method afterwards for the rows to change. Each bind fills the rank number, the name, a
 * level formatted through resources, the finish value as given, and the avatar.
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
import com.syviria.oldapp.dreambook.model.RankInfo;

import java.util.List;

/**
 * The dream tree's ranking: for each reader the rank number, avatar, name, level and how soon
 * they finished.
 */
public class RankAdapter extends RecyclerView.Adapter<RankAdapter.RankHolder> {

    private final Context mContext;
    private List<RankInfo> mList;

    public RankAdapter(Context context, List<RankInfo> list) {
        mContext = context;
        mList = list;
    }

    /**
     * Only replaces the reference; RecyclerView keeps showing the old rows until
     * notifyDataSetChanged or a similar call is made.
     */
    public void setList(List<RankInfo> list) {
        mList = list;
    }

    @Override
    public RankHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RankHolder(LayoutInflater.from(mContext).inflate(R.layout.item_dream_tree_rank, parent, false));
    }

    @Override
    public void onBindViewHolder(RankHolder holder, int position) {
        RankInfo info = mList.get(position);
        holder.rank.setText(String.valueOf(info.getRankNum()));
        holder.name.setText(info.getUserName());
        holder.level.setText(mContext.getString(R.string.dream_tree_rank_level, info.getUserLevel()));
        // The finish value goes to setText unformatted, unlike the level, which passes through the
        // dream_tree_rank_level string.
        holder.finish.setText(info.getFinishRate());
        // An empty or null icon URL falls back to the default head. Otherwise Glide loads the URL
        // into the view, replacing the picture a recycled row showed before.
        if (TextUtils.isEmpty(info.getIconUrl())) {
            holder.avatar.setImageResource(R.drawable.head_default);
        } else {
            Glide.with(mContext).load(info.getIconUrl()).into(holder.avatar);
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows instead of failing.
        return mList == null ? 0 : mList.size();
    }

    static class RankHolder extends RecyclerView.ViewHolder {
        final TextView rank;
        final ImageView avatar;
        final TextView name;
        final TextView level;
        final TextView finish;

        RankHolder(View itemView) {
            super(itemView);
            rank = (TextView) itemView.findViewById(R.id.tv_rank_num);
            avatar = (ImageView) itemView.findViewById(R.id.iv_rank_avatar);
            name = (TextView) itemView.findViewById(R.id.tv_rank_name);
            level = (TextView) itemView.findViewById(R.id.tv_rank_level);
            finish = (TextView) itemView.findViewById(R.id.tv_rank_finish);
        }
    }
}
