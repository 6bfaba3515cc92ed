/*
 * Shows keyword suggestions while typing, from a list the caller can replace with setList. Each
 * bind writes the keyword into the row's text and also onto the row view as its tag. The click
 * listener, set once per holder, passes only the view, so the receiver reads the keyword from the
 * tag.
 */
package com.syviria.oldapp.dreambook.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.R;

import java.util.List;

/**
 * Keywords suggested while typing. A tapped row carries its keyword as the view's tag.
 */
public class SearchLeadAdapter extends RecyclerView.Adapter<SearchLeadAdapter.ViewHolder> {

    public interface onSearchLeadItemClickListener {
        void onSearchLeadItemClick(View view);
    }

    private final Context mContext;
    private List<String> mList;
    private onSearchLeadItemClickListener mListener;

    public SearchLeadAdapter(Context context, List<String> list) {
        mContext = context;
        mList = list;
    }

    /**
     * Does not notify; the caller must refresh the adapter after swapping lists.
     */
    public void setList(List<String> list) {
        mList = list;
    }

    /**
     * Can be set after rows already exist, because the click handler reads this field at tap time.
     * If no listener is set, taps do nothing.
     */
    public void setOnSearchLeadItemClickListener(onSearchLeadItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_search_lead, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String keyword = mList.get(position);
        holder.keyword.setText(keyword);
        // Rebound on every bind because holders are recycled, and the click callback carries
        // nothing but the view.
        holder.itemView.setTag(keyword);
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView keyword;

        ViewHolder(View itemView) {
            super(itemView);
            keyword = (TextView) itemView.findViewById(R.id.tv_lead_keyword);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MoreClickPreventUtil.isDoubleClick()) {
                        return;
                    }
                    if (mListener != null) {
                        mListener.onSearchLeadItemClick(v);
                    }
                }
            });
        }
    }
}
