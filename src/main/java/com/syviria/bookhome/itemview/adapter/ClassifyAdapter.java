/*
 * Shows a list of BookBigClassifyModel entries as BigClassifyItem rows with a single view type.
 * setModeList stores the list without notifying, so a refresh must follow; until a list is set the
 * adapter reports no rows.
 */
package com.syviria.bookhome.itemview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.syviria.bookhome.itemview.BigClassifyItem;
import com.syviria.bookhome.networkinterface.response.BookBigClassifyModel;

import java.util.List;

public class ClassifyAdapter extends RecyclerView.Adapter<BigClassifyItem> {
    private Context context;
    private List<BookBigClassifyModel> modeList;

    public ClassifyAdapter(Context context) {
        this.context = context;
    }

    @Override
    public BigClassifyItem onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BigClassifyItem(context, parent);
    }

    @Override
    public void onBindViewHolder(BigClassifyItem holder, int position) {
        // The position indexes modeList directly, since there is no header row.
        holder.setData(modeList.get(position));
    }

    @Override
    public int getItemCount() {
        return modeList == null ? 0 : modeList.size();
    }

    public void setModeList(List<BookBigClassifyModel> list) {
        this.modeList = list;
    }
}
