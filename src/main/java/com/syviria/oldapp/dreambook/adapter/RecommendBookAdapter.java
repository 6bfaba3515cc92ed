/*
 * Lists recommended store books in a RecyclerView, one inflated row per StoreBook. Each row shows
 * the cover loaded through PicassoManager, a star rating at half the stored stars value, a
 * filtered title, a VIP badge, and the description with "#r#n" removed. It also sets a download
 * progress bar whose state is mapped from the book's load state. Tapping the row hands the bound
 * StoreBook to an OnItemClickListener set through the setter.
 */
package com.syviria.oldapp.dreambook.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.manager.PicassoManager;
import com.syviria.dreambook.model.StoreBook;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.view.widget.StarView;
import com.syviria.oldapp.dreambook.view.widget.TextProgressBar;

import java.util.List;

public class RecommendBookAdapter extends RecyclerView.Adapter<RecommendBookAdapter.RecommendBookViewHolder> {

    private List<StoreBook> recommendBooks;

    /**
     * Must be set before any row is tapped; the row click calls it without a null check.
     */
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(StoreBook storeBook);
    }

    private Context mContext;

    public RecommendBookAdapter(Context context, List<StoreBook> recommendBooks) {
        this.recommendBooks = recommendBooks;
        this.mContext = context;
    }

    @Override
    public RecommendBookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_recommend_book_item, parent, false);
        return new RecommendBookViewHolder(view);
    }


    @Override
    public void onBindViewHolder(RecommendBookViewHolder holder, final int position) {
        final StoreBook storeBook = recommendBooks.get(position);

        // A null entry skips all binding, so a recycled holder shows the previous book and its
        // click target.
        if (storeBook != null) {

            PicassoManager.getInstance().displayBookIcon(mContext, storeBook.getCoverImagePath(), holder.cover);

            // The stored stars value is halved into filled stars, for example 7 becomes 3.5.
            holder.star.setStarFillCount(mContext, storeBook.getStars() / 2f);
            holder.title.setText(ARUtil.getInstance().stringFilter(storeBook.getBookName()));
            if (storeBook.isVipFlag()) {
                holder.mIvRecommendVip.setVisibility(View.VISIBLE);
            } else {
                holder.mIvRecommendVip.setVisibility(View.GONE);
            }
            // getBookDesc() must be non-null. Every literal "#r#n" is removed, so "A#r#nB"
            // displays as "AB".
            holder.desc.setText(storeBook.getBookDesc().replace("#r#n", ""));

            // Load states -2, 0, 1, 2 and 3 pass straight to the progress bar, and 4 is shown like
            // -1. Any other value leaves the state that the recycled bar already had.
            switch (storeBook.getLoadState()) {

                case -2:
                    holder.mTextProgressBar.setStateType(-2);
                    break;
                case -1:
                case 4:
                    holder.mTextProgressBar.setStateType(-1);
                    break;
                case 0:
                    holder.mTextProgressBar.setStateType(0);
                    break;
                case 1:
                    holder.mTextProgressBar.setStateType(1);
                    break;
                case 2:
                    holder.mTextProgressBar.setStateType(2);
                    break;
                case 3:
                    holder.mTextProgressBar.setStateType(3);
                    break;

                default:
                    break;
            }
            // Progress is applied whatever the load state, including states that fall to the
            // default case.
            holder.mTextProgressBar.setProgress(storeBook.getDownloadPercent());

            // Enabled on every bind, so a recycled bar that was disabled elsewhere becomes
            // clickable again.
            holder.mTextProgressBar.setEnabled(true);
            // The listener captures the StoreBook object itself rather than its position, so the
            // callback receives the entry that was bound when the row was set up.
            holder.llRecommend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(storeBook);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The list passed to the constructor must be non-null; there is no null check here.
        return recommendBooks.size();
    }

    public class RecommendBookViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout llRecommend;
        private ImageView cover;
        private TextView title;
        private StarView star;
        private TextView desc;
        private TextProgressBar mTextProgressBar;
        private ImageView mIvRecommendVip;

        public RecommendBookViewHolder(View itemView) {
            super(itemView);
            llRecommend = (RelativeLayout) itemView.findViewById(R.id.recommend_book);
            cover = (ImageView) itemView.findViewById(R.id.recommend_book_icon);
            title = (TextView) itemView.findViewById(R.id.recommend_book_title);
            star = (StarView) itemView.findViewById(R.id.rb_heart);
            desc = (TextView) itemView.findViewById(R.id.recommend_book_desc);
            mTextProgressBar = (TextProgressBar) itemView.findViewById(R.id.cp_download_state);
            mIvRecommendVip = (ImageView) itemView.findViewById(R.id.recommend_vip);
        }
    }

}
