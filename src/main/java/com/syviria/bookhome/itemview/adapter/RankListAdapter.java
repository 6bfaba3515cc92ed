/*
 * Lists rank entries as RankItem rows and loads further pages on demand. Binding the last row asks
 * the RankListTask whether more data is needed and, if so, starts it. setRankListTask must be
 * called before the last row is bound, because that bind calls the task without a null check.
 */
package com.syviria.bookhome.itemview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.syviria.bookhome.itemview.RankItem;
import com.syviria.bookhome.networkinterface.RankListTask;
import com.syviria.bookhome.networkinterface.response.BookRankModel;

import java.util.List;

public class RankListAdapter extends RecyclerView.Adapter<RankItem> {
    private RankListTask rankListTask;
    private List<BookRankModel> rankList;
    private Context context;

    public RankListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RankItem onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RankItem(context, parent);
    }

    @Override
    public void onBindViewHolder(RankItem holder, int position) {
        holder.setData(rankList.get(position), position);
        //滑到最后一项时加载下一页
        if (position == rankList.size() - 1 && rankListTask.needFresh()) {
            rankListTask.excute();
        }
    }

    @Override
    public int getItemCount() {
        return rankList == null ? 0 : rankList.size();
    }

    public void setRankList(List<BookRankModel> model) {
        this.rankList = model;
    }

    public void setRankListTask(RankListTask task) {
        this.rankListTask = task;
    }
}
