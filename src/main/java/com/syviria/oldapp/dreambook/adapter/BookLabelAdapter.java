/*
 * Shows each BookLabel's name in a RecyclerView row and turns taps on the name into calls to the
 * LabelItemClickListener with the tapped label. The click handler is installed once per holder. It
 * looks up the label by getAdapterPosition at tap time, so it follows the list as rows move or are
 * recycled. A tap that MoreClickPreventUtil's isDoubleClick flags is dropped before anything else
 * runs.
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
import com.syviria.dreambook.model.BookLabel;

import java.util.List;

/**
 * A book's tags; a tapped tag goes to the LabelItemClickListener.
 */
public class BookLabelAdapter extends RecyclerView.Adapter<BookLabelAdapter.ViewHolder> {

    public interface LabelItemClickListener {
        void onLabelItemClick(BookLabel bookLabel);
    }

    private final Context mContext;
    private final List<BookLabel> mLabels;
    private LabelItemClickListener mListener;

    public BookLabelAdapter(Context context, List<BookLabel> labels) {
        mContext = context;
        mLabels = labels;
    }

    public void setOnLabelItemClickListener(LabelItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_book_label, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.name.setText(mLabels.get(position).getBookLabelName());
    }

    @Override
    public int getItemCount() {
        return mLabels == null ? 0 : mLabels.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tv_label_name);
            // Only the name view is clickable, not the whole row.
            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MoreClickPreventUtil.isDoubleClick()) {
                        return;
                    }
                    // The position is resolved when tapped, not when bound, because one holder is
                    // reused for many positions. NO_POSITION comes back while the row is being
                    // removed or before a layout pass, and the tap is then ignored.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && mListener != null) {
                        // Reads from the same list the adapter was given, so a label added to it
                        // becomes tappable once the view is told of the change.
                        mListener.onLabelItemClick(mLabels.get(position));
                    }
                }
            });
        }
    }
}
