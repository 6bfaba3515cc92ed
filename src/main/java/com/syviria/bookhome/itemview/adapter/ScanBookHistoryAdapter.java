/*
 * Shows an array of history strings as clickable rows and reports the clicked string to a
 * listener. Rows bind straight from the array by position, and a null array counts as zero rows.
 * myNotify replaces the array and redraws every row.
 */
package com.syviria.bookhome.itemview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syviria.bookhome.R;
import com.syviria.common.utils.MoreClickPreventUtil;

public class ScanBookHistoryAdapter extends RecyclerView.Adapter<ScanBookHistoryAdapter.ScanBookListViewHolder> {

    private Context mContext;
    private String[] historyList;

    /**
     * This callback receives the text of the row that was clicked. It is registered through
     * setScanBookHistoryViewHolderInterface, and clicks are dropped while none is set.
     */
    public interface ScanBookHistoryViewHolderInterface {
        void onItemClicked(String historyName);
    }

    private ScanBookHistoryViewHolderInterface scanBookHistoryViewHolderInterface;

    public void setScanBookHistoryViewHolderInterface(ScanBookHistoryViewHolderInterface scanBookHistoryViewHolderInterface) {
        this.scanBookHistoryViewHolderInterface = scanBookHistoryViewHolderInterface;
    }

    public ScanBookHistoryAdapter(Context mContext, String[] historyList) {
        this.mContext = mContext;
        this.historyList = historyList;
    }

    public void myNotify(String[] list) {
        historyList = list;
        notifyDataSetChanged();
    }

    @Override
    public ScanBookListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.scan_book_history_item, null);
        return new ScanBookListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ScanBookListViewHolder holder, int position) {
        // The string is captured in a final local so the click listener reports the value bound to
        // this row. A null entry sets neither text nor a listener on the holder.
        final String log = historyList[position];
        if (log != null) {
            holder.tv_history_name.setText(log);
            holder.rl_history_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click for which MoreClickPreventUtil.isDoubleClick() returns true is
                    // ignored, so repeated taps do not fire the callback again.
                    if (MoreClickPreventUtil.isDoubleClick()) {
                        return;
                    }
                    if (scanBookHistoryViewHolderInterface != null) {
                        scanBookHistoryViewHolderInterface.onItemClicked(log);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return historyList == null ? 0 : historyList.length;
    }

    public class ScanBookListViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_history_name;
        private RelativeLayout rl_history_item;


        /**
         * Both views are looked up once per holder and reused on every bind.
         */
        public ScanBookListViewHolder(View itemView) {
            super(itemView);
            tv_history_name = itemView.findViewById(R.id.tv_history_name);
            rl_history_item = itemView.findViewById(R.id.rl_history_item);
        }
    }
}
