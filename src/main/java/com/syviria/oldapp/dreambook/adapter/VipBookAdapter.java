/*
 * Binds VIP books from the caller's list to rows inflated from item_vip_book, loading each cover
 * through LoadImageHelper with R.drawable.shape_bg passed as its drawable. The listener is
 * optional and can be set at any time, because the click handler reads it only when tapped. The
 * listener receives a position, so the receiver looks the book up in its own list.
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
import com.syviria.network.utils.LoadImageHelper;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.model.VIPBook;

import java.util.List;

/**
 * VIP 书籍列表: cover, name and description of each VIP book; a tap hands the row's position in
 * the list to the listener.
 */
public class VipBookAdapter extends RecyclerView.Adapter<VipBookAdapter.VipBookHolder> {

    public interface VipBookItemClickListener {
        void onVipBookItemClick(int position);
    }

    private final List<VIPBook> mVipBooks;
    private final Context mContext;
    private VipBookItemClickListener mListener;

    public VipBookAdapter(List<VIPBook> vipBooks, Context context) {
        mVipBooks = vipBooks;
        mContext = context;
    }

    /**
     * Can be left unset; taps are then ignored.
     */
    public void setVipBookClickListener(VipBookItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public VipBookHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VipBookHolder(LayoutInflater.from(mContext).inflate(R.layout.item_vip_book, parent, false));
    }

    @Override
    public void onBindViewHolder(VipBookHolder holder, final int position) {
        VIPBook vipBook = mVipBooks.get(position);
        holder.title.setText(vipBook.getBookName());
        holder.desc.setText(vipBook.getBookDesc());
        LoadImageHelper.loadURLImage(holder.icon, vipBook.getBookIconUrl(), R.drawable.shape_bg);
        // Each bind replaces the row's listener, so a recycled row reports the position it was
        // last bound to.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops a rapid second tap so that the listener does not fire twice for one
                // gesture.
                if (MoreClickPreventUtil.isDoubleClick()) {
                    return;
                }
                if (mListener != null) {
                    mListener.onVipBookItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return mVipBooks == null ? 0 : mVipBooks.size();
    }

    static class VipBookHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final TextView desc;

        VipBookHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_vip_book_icon);
            title = (TextView) itemView.findViewById(R.id.tv_vip_book_title);
            desc = (TextView) itemView.findViewById(R.id.tv_vip_book_desc);
        }
    }
}
