/*
 * Binds limited-free entries to rows. On each bind, findStoreBook pairs the entry with the
 * StoreBook whose GUID equals the entry's detail id. That pair, with isLimitFreeOver, decides the
 * download button's text and whether it is enabled. Cover and download taps go to the listener
 * with the entry and the matched StoreBook, which is null when no book matches. myNotify replaces
 * both lists together, setLimitFreeOver changes the flag, and each redraws all rows.
 */
package com.syviria.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.dreambook.model.StoreBook;
import com.syviria.network.utils.LoadImageHelper;
import com.syviria.user.R;
import com.syviria.user.model.entity.VipCenterDetail;

import java.util.List;

/**
 * Limited-free books: cover, name and a download button showing the book's download state
 * (matched to the entry by GUID). Once the offer is over, books not yet downloaded cannot be
 * fetched.
 */
public class VipLimitFreeAdapter extends RecyclerView.Adapter<VipLimitFreeAdapter.LimitFreeViewHolder> {
    private Context mContext;
    private List<VipCenterDetail> limitFreeList;
    /**
     * Once true, only rows whose book is fully downloaded keep an enabled button.
     */
    private boolean isLimitFreeOver;
    /**
     * Local download records; may be null or lack a row's book, and that row then shows the plain
     * download text.
     */
    private List<StoreBook> storeBookList;
    private VipLimitFreeViewHolderInterface vipLimitFreeViewHolderInterface;

    public interface VipLimitFreeViewHolderInterface {
        void onCoverClicked(VipCenterDetail vipCenterDetail, StoreBook storeBook);

        void onDownLoadClicked(VipCenterDetail vipCenterDetail, StoreBook storeBook, int position);
    }

    public VipLimitFreeAdapter(Context mContext, List<VipCenterDetail> limitFreeList, boolean isLimitFreeOver, List<StoreBook> storeBookList) {
        this.mContext = mContext;
        this.limitFreeList = limitFreeList;
        this.isLimitFreeOver = isLimitFreeOver;
        this.storeBookList = storeBookList;
    }

    public void setVipLimitFreeViewHolderInterface(VipLimitFreeViewHolderInterface vipLimitFreeViewHolderInterface) {
        this.vipLimitFreeViewHolderInterface = vipLimitFreeViewHolderInterface;
    }

    public void myNotify(List<VipCenterDetail> limitFreeList, List<StoreBook> storeBookList) {
        this.limitFreeList = limitFreeList;
        this.storeBookList = storeBookList;
        notifyDataSetChanged();
    }

    public void setLimitFreeOver(boolean limitFreeOver) {
        this.isLimitFreeOver = limitFreeOver;
        notifyDataSetChanged();
    }

    /**
     * A linear search on each bind, where the first match wins among duplicate GUIDs. Returns null
     * when the list or the entry's id is null, or when nothing matches.
     */
    private StoreBook findStoreBook(VipCenterDetail detail) {
        if (storeBookList == null || detail.getDetailId() == null) {
            return null;
        }
        for (StoreBook storeBook : storeBookList) {
            if (storeBook != null && detail.getDetailId().equals(storeBook.getGUID())) {
                return storeBook;
            }
        }
        return null;
    }

    @Override
    public LimitFreeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LimitFreeViewHolder(LayoutInflater.from(mContext).inflate(R.layout.vip_limit_free_book_item, parent, false));
    }

    @Override
    public void onBindViewHolder(LimitFreeViewHolder holder, final int position) {
        final VipCenterDetail detail = limitFreeList.get(position);
        final StoreBook storeBook = findStoreBook(detail);
        holder.tvBookName.setText(detail.getDetailName());
        LoadImageHelper.loadURLImage(holder.ivBookCover, detail.getDetailImage(), R.drawable.shape_bg);
        // A percent of 100 or more counts as downloaded, whatever the load state.
        boolean downloaded = storeBook != null && storeBook.getDownloadPercent() >= 100;
        // Checked in order: downloaded beats offer-over, which beats the load states. So a
        // downloaded book still reads as downloaded after the offer ends, while an unfinished one
        // shows the over text.
        if (downloaded) {
            holder.btnDownload.setText(R.string.vip_limit_free_downloaded);
        } else if (isLimitFreeOver) {
            holder.btnDownload.setText(R.string.vip_limit_free_over);
        } else if (storeBook != null && storeBook.getLoadState() == 2) {
            // Load state 2 shows progress as a whole number; for example, a percent of 42 shows
            // "42%".
            holder.btnDownload.setText((int) storeBook.getDownloadPercent() + "%");
        } else if (storeBook != null && storeBook.getLoadState() == 1) {
            holder.btnDownload.setText(R.string.vip_limit_free_paused);
        } else {
            holder.btnDownload.setText(R.string.vip_limit_free_download);
        }
        // Enabled when downloaded or while the offer runs; for example, an ended offer with a book
        // at 60% gives false || false, so the button is disabled.
        holder.btnDownload.setEnabled(downloaded || !isLimitFreeOver);
        holder.ivBookCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vipLimitFreeViewHolderInterface != null) {
                    vipLimitFreeViewHolderInterface.onCoverClicked(detail, storeBook);
                }
            }
        });
        holder.btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeated taps that MoreClickPreventUtil.isDoubleClick flags are dropped before
                // reaching the listener.
                if (MoreClickPreventUtil.isDoubleClick()) {
                    return;
                }
                if (vipLimitFreeViewHolderInterface != null) {
                    // storeBook is the match from bind time and may be null; position is the row's
                    // bind-time index.
                    vipLimitFreeViewHolderInterface.onDownLoadClicked(detail, storeBook, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return limitFreeList == null ? 0 : limitFreeList.size();
    }

    static class LimitFreeViewHolder extends RecyclerView.ViewHolder {
        ImageView ivBookCover;
        TextView tvBookName;
        Button btnDownload;

        LimitFreeViewHolder(View itemView) {
            super(itemView);
            ivBookCover = itemView.findViewById(R.id.iv_limit_free_cover);
            tvBookName = itemView.findViewById(R.id.tv_limit_free_name);
            btnDownload = itemView.findViewById(R.id.btn_limit_free_download);
        }
    }
}
