/*
 * Binds each ranking entry from a caller-owned list to a row inflated from item_qa_rank. The
 * holder looks up its four views once, and onBindViewHolder fills the place, the name, a formatted
 * streak count and the avatar. The list is read by position at bind time, so the caller must
 * notify the adapter after changing it. A null list shows as empty.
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
import com.syviria.oldapp.dreambook.model.gson.GsRank;

import java.util.List;

/**
 * The quiz challenge's ranking: place, avatar, name and the number of questions answered right
 * in a row.
 */
public class QaRankAdapter extends RecyclerView.Adapter<QaRankAdapter.Holder> {

    private final List<GsRank.Rank> mRanks;
    private final Context mContext;

    public QaRankAdapter(List<GsRank.Rank> ranks, Context context) {
        mRanks = ranks;
        mContext = context;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mContext).inflate(R.layout.item_qa_rank, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        GsRank.Rank rank = mRanks.get(position);
        holder.place.setText(String.valueOf(rank.getUserRanking()));
        holder.name.setText(rank.getUserName());
        // The streak count is inserted into the qa_rank_correct_num format string, so the wording
        // around the number comes from resources, not from code.
        holder.score.setText(mContext.getString(R.string.qa_rank_correct_num, rank.getContinuousCorrectNum()));
        bindAvatar(mContext, holder.avatar, rank.getUserLogo());
    }

    /**
     * Static and package-visible, and it needs only a Context, so it can be called without an
     * adapter instance. An empty or null URL shows the bundled default head instead of starting a
     * Glide load, which also overwrites whatever a recycled row showed before.
     */
    static void bindAvatar(Context context, ImageView view, String url) {
        if (TextUtils.isEmpty(url)) {
            view.setImageResource(R.drawable.head_default);
        } else {
            Glide.with(context).load(url).into(view);
        }
    }

    @Override
    public int getItemCount() {
        return mRanks == null ? 0 : mRanks.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView place;
        final ImageView avatar;
        final TextView name;
        final TextView score;

        Holder(View itemView) {
            super(itemView);
            place = (TextView) itemView.findViewById(R.id.tv_qa_rank_place);
            avatar = (ImageView) itemView.findViewById(R.id.iv_qa_rank_avatar);
            name = (TextView) itemView.findViewById(R.id.tv_qa_rank_name);
            score = (TextView) itemView.findViewById(R.id.tv_qa_rank_score);
        }
    }
}
