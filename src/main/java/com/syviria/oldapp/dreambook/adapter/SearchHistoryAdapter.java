/*
 * Holds past search keywords in a caller-supplied list, which removeData changes in place. The
 * text and the delete icon share one click handler in the holder. That handler looks up the
 * keyword at the holder's current adapter position and passes the tapped view together with it.
 */
package com.syviria.oldapp.dreambook.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.R;

import java.util.List;

/**
 * Past search keywords. Tapping the text (tv_item) or the delete icon (iv_item) reports the view
 * and the keyword; removeData takes a keyword off the list.
 */
public class SearchHistoryAdapter extends RecyclerView.Adapter<SearchHistoryAdapter.ViewHolder> {

    public interface onSearchHistoryItemClickListener {
        void onSearchHistoryItemClick(View view, Object data);
    }

    private final Context mContext;
    private final List<String> mList;
    private final onSearchHistoryItemClickListener mListener;

    public SearchHistoryAdapter(Context context, List<String> list, onSearchHistoryItemClickListener listener) {
        mContext = context;
        mList = list;
        mListener = listener;
    }

    /**
     * Removes only the first match and ignores an unknown keyword. The list is changed before
     * notifyItemRemoved so that getItemCount already agrees with the removal animation. For
     * example, removing "b" from ["a","b","c"] removes index 1, and the following rows shift up.
     */
    public void removeData(String keyword) {
        int position = mList.indexOf(keyword);
        if (position < 0) {
            return;
        }
        mList.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_search_history, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.text.setText(mList.get(position));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView text;
        final ImageView delete;

        ViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.tv_item);
            delete = (ImageView) itemView.findViewById(R.id.iv_item);
            text.setOnClickListener(this);
            delete.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (MoreClickPreventUtil.isDoubleClick()) {
                return;
            }
            // Uses the adapter position rather than the bound position, so a tap after a removal
            // still reads the right keyword. NO_POSITION means the row is being removed or has not
            // been laid out yet.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION || mListener == null) {
                return;
            }
            mListener.onSearchHistoryItemClick(v, mList.get(position));
        }
    }
}
