/*
 * Fills QaRankAdapter's Holder rows from a list of QaRanking entries, reusing the item_qa_rank
 * layout and QaRankAdapter's bindAvatar helper for the user logo. The place number is the list
 * position plus one, so the list must already be in ranking order: the third entry shows 3.
 */
package com.syviria.oldapp.dreambook.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.syviria.dreambook.model.QaRanking;
import com.syviria.oldapp.dreambook.R;

import java.util.List;

/**
 * The ranking of a finished pass-through mission, in the server's order: place, avatar, name
 * and accuracy.
 */
public class MissionRankAdapter extends RecyclerView.Adapter<QaRankAdapter.Holder> {

    private final List<QaRanking> mRankings;
    private final Context mContext;

    public MissionRankAdapter(List<QaRanking> rankings, Context context) {
        mRankings = rankings;
        mContext = context;
    }

    @Override
    public QaRankAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new QaRankAdapter.Holder(LayoutInflater.from(mContext).inflate(R.layout.item_qa_rank, parent, false));
    }

    @Override
    public void onBindViewHolder(QaRankAdapter.Holder holder, int position) {
        QaRanking ranking = mRankings.get(position);
        holder.place.setText(String.valueOf(position + 1));
        holder.name.setText(ranking.getUserName());
        // The accuracy is passed as the format argument of mission_rank_accuracy, so how it is
        // shown depends on that string resource.
        holder.score.setText(mContext.getString(R.string.mission_rank_accuracy, ranking.getAccuracy()));
        QaRankAdapter.bindAvatar(mContext, holder.avatar, ranking.getUserLogo());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mRankings == null ? 0 : mRankings.size();
    }
}
