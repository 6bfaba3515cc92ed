/*
 * Lists recommendation entries in a RecyclerView that mixes two row types. Entries with a name but
 * no detail name become section labels; all others become items with a cover and detail name. The
 * item whose detail name equals the recommendInfo string passed in is drawn bold with a mark.
 * Tapping an item records a statistics event chosen by its search kind, highlights the row,
 * returns the entry as an Intent extra with result code 0, and finishes the hosting screen, so the
 * context must be a RecommendActivity. The nested CropSquareTransformation is a Picasso
 * transformation that scales large bitmaps down to fixed dimensions.
 */
package com.syviria.oldapp.dreambook.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.RecommendActivity;
import com.syviria.dreambook.model.RecommendBook;
import com.syviria.dreambook.util.DataStatistics;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.Serializable;
import java.util.List;

public class RecommendAdapter extends RecyclerView.Adapter {
    private List<RecommendBook> mRecommends;
    private String mRecommendInfo;
    private Context mContext;

    /**
     * View type ids returned by getItemViewType: 0 for section labels, 1 for book items.
     */
    private final int RECOMMEND_LABLE = 0;
    private final int RECOMMEND_ITEM = 1;

    public RecommendAdapter(Context context, List<RecommendBook> recommends, String recommendInfo) {
        this.mContext = context;
        this.mRecommends = recommends;
        this.mRecommendInfo = recommendInfo;
    }

    /**
     * Only the views belonging to the given view type are looked up. In a label holder the cover,
     * mark and item dividers stay null, so binding code must only touch fields of its own type.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        View mRootView;
        ImageView mIvCover;
        TextView mTvName;
        ImageView mIvMark;
        View mViewCutline;
        View mViewCutItemLine;
        View mViewCutItemLine10;


        public MyViewHolder(View view, int viewType) {
            super(view);
            mRootView = view;
            switch (viewType) {
                case RECOMMEND_ITEM:
                    mIvCover = (ImageView) view.findViewById(R.id.iv_recommend_cover);
                    mTvName = (TextView) view.findViewById(R.id.tv_recommend_name);
                    mIvMark = (ImageView) view.findViewById(R.id.iv_mark);
                    mViewCutItemLine = view.findViewById(R.id.view_cut_item_line);
                    mViewCutItemLine10 = view.findViewById(R.id.view_cut_item_line_10);
                    break;
                case RECOMMEND_LABLE:
                    mTvName = (TextView) view.findViewById(R.id.tv_recommend_name);
                    mViewCutline = view.findViewById(R.id.view_cut_line);
                    break;
            }

        }
    }

    @Override
    public int getItemCount() {
        // The list must be non-null; unlike the other adapters, there is no null fallback.
        return mRecommends.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions outside the list fall through to the item type.
        if (mRecommends.size() > 0 && position < mRecommends.size() && position >= 0) {
            String name = mRecommends.get(position).getName();
            String detailName = mRecommends.get(position).getDetailName();

            // For example, name "Fantasy" with an empty detail name is a label, while name
            // "Fantasy" with detail name "Epic" is an item.
            if (!TextUtils.isEmpty(name) && TextUtils.isEmpty(detailName)) {
                return RECOMMEND_LABLE;
            }
            if (!TextUtils.isEmpty(detailName)) {


            }

        }
        return RECOMMEND_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;
        switch (viewType) {
            case RECOMMEND_LABLE:
                v = LayoutInflater.from(mContext).inflate(
                        R.layout.recommend_lable, parent, false);
                break;
            case RECOMMEND_ITEM:
                v = LayoutInflater.from(mContext).inflate(
                        R.layout.recommend_item, parent, false);
                break;
        }
        // getItemViewType only returns 0 or 1, so both switch cases are covered and v is always
        // inflated.
        return new MyViewHolder(v, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        RecommendAdapter.MyViewHolder myHolder = (RecommendAdapter.MyViewHolder) holder;

        // The row type is recomputed from the data and stored as the root view's tag.
        int numItem = getItemViewType(position);
        RecommendBook recommend = mRecommends.get(position);

        myHolder.mRootView.setTag(numItem);
        switch (numItem) {
            case RECOMMEND_LABLE:
                myHolder.mTvName.setText(recommend.getName());
                break;
            case RECOMMEND_ITEM:
                // The upper divider is hidden when the position is 0 or 1, or when the entry has a
                // non-empty name. For example, position 3 with an empty name shows it, while
                // position 3 named "X" hides it.
                if ((!TextUtils.isEmpty(recommend.getName()) && position != 1) || position == 0 || position == 1) {
                    myHolder.mViewCutItemLine.setVisibility(View.GONE);
                } else {
                    myHolder.mViewCutItemLine.setVisibility(View.VISIBLE);
                }

                // This second divider appears only above the very first row.
                if (position == 0) {
                    myHolder.mViewCutItemLine10.setVisibility(View.VISIBLE);
                } else {
                    myHolder.mViewCutItemLine10.setVisibility(View.GONE);
                }
                // Bold, color and mark are reset on every bind so a recycled holder does not keep
                // an earlier row's highlight. The check below then reapplies it only to the
                // matching entry.
                myHolder.mTvName.getPaint().setFakeBoldText(false);
                myHolder.mTvName.setTextColor(mContext.getResources().getColor(R.color.text_normal_color));

                myHolder.mIvMark.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(recommend.getIcon())) {
                    Picasso.with(mContext)
                            .load(recommend.getIcon())
                            .placeholder(R.drawable.book_defalt)
                            .into(myHolder.mIvCover);
                } else {
                    myHolder.mIvCover.setImageResource(R.drawable.book_defalt);
                }

                // The entry is highlighted only when its detail name exactly equals the
                // recommendInfo string; an empty recommendInfo highlights nothing.
                if (!TextUtils.isEmpty(mRecommendInfo) && mRecommendInfo.equals(mRecommends.get(position).getDetailName())) {
                    myHolder.mIvMark.setVisibility(View.VISIBLE);
                    myHolder.mTvName.getPaint().setFakeBoldText(true);
                    myHolder.mTvName.setTextColor(mContext.getResources().getColor(R.color.black_1));
                }

                myHolder.mTvName.setText(recommend.getDetailName());

                myHolder.mRootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (MoreClickPreventUtil.isDoubleClick()) {
                            return;
                        }
                        // getSearch() must be non-null. The values "category", "tags" and "normal"
                        // each log a different statistics event with the detail name, and any
                        // other value logs nothing.
                        if (mRecommends.get(position).getSearch().equals("category")) {
                            DataStatistics.getInstance(mContext).pressTypeButton(mRecommends.get(position).getDetailName());
                        } else if (mRecommends.get(position).getSearch().equals("tags")) {
                            DataStatistics.getInstance(mContext).pressTasteButton(mRecommends.get(position).getDetailName());
                        } else if (mRecommends.get(position).getSearch().equals("normal")) {
                            DataStatistics.getInstance(mContext).pressPressButton(mRecommends.get(position).getDetailName());
                        }
                        // The tapped row is highlighted right away so the selection is visible
                        // before the screen closes.
                        TextView tv_recommend_name = (TextView) v.findViewById(R.id.tv_recommend_name);
                        tv_recommend_name.getPaint().setFakeBoldText(true);
                        tv_recommend_name.setText(tv_recommend_name.getText());

                        tv_recommend_name.setTextColor(mContext.getResources().getColor(R.color.black_1));

                        v.findViewById(R.id.iv_mark).setVisibility(View.VISIBLE);

                        // The entry is sent under the "recommend_into" key, so RecommendBook must
                        // implement Serializable. The context is then cast to RecommendActivity to
                        // set result code 0 and finish it.
                        Intent intent = new Intent();
                        intent.putExtra("recommend_into", (Serializable) mRecommends.get(position));
                        ((RecommendActivity) mContext).setResult(0, intent);
                        ((RecommendActivity) mContext).finish();

                    }

                });
                break;
        }

    }

    /**
     * Downscales only when the source is larger than the grid in both width and height, ignoring
     * aspect ratio. With a 100×150 grid, a 300×400 bitmap becomes 100×150, while a 300×100 bitmap
     * is returned unchanged because its height is not larger.
     */
    public class CropSquareTransformation implements Transformation {

        private int mGridWidth;
        private int mGridHeight;

        public CropSquareTransformation(int gridWidth,int gridHeight){
            mGridWidth = gridWidth;
            mGridHeight = gridHeight;

        }
        @Override
        public Bitmap transform(Bitmap source) {
            if (source.getWidth() > mGridWidth && source.getHeight() > mGridHeight) {
                final Bitmap squaredBitmap = Bitmap.createScaledBitmap(source, mGridWidth, mGridHeight, false);
                // Picasso requires a transformation that returns a new bitmap to recycle its
                // input. The identity check keeps a returned bitmap from being recycled.
                if (squaredBitmap != source) {
                    source.recycle();
                }
                return squaredBitmap;
            } else {
                return source;
            }
        }

        @Override
        public String key() {
            // Picasso uses this string in its cache key. It is the same for every grid width and
            // height.
            return "square()";
        }
    }
}
