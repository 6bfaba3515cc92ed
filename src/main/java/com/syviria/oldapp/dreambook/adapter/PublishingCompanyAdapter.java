/*
 * Lays out a list of store sections, each built from a BookStoreCategory. Each section shows a
 * title, one of three nested item containers chosen by the category type, a "see all" link when
 * the category has more, and a divider below every section but the last. Nested adapters are
 * created again on each bind and send taps back to this adapter. This adapter forwards those taps
 * unchanged to the ItemCallBack set by addOnItemListener. A "see all" tap is forwarded with pos 0
 * and the section position, and every forward calls the callback directly, so it must be set
 * before taps arrive.
 */
package com.syviria.oldapp.dreambook.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.R;
import com.syviria.dreambook.model.BookStoreCategory;

import java.util.List;

public class PublishingCompanyAdapter extends RecyclerView.Adapter<PublishingCompanyAdapter.CategoryHolder> implements BookStoreItemRvAdapter.RecyclerViewItemClickListener, BookStoreViewPagerAdapter.ViewPagerItemClickListener {
    private Context mContext;
    private List<BookStoreCategory> mCategoryList;
    private ItemCallBack mItemClickListner;

    /**
     * onItemClick receives the row view, the tapped view, an item index and the section position;
     * onItemScrollListener is not called anywhere in this class.
     */
    public interface ItemCallBack {
         void onItemClick(View item, View view, int pos, int position);

         void onItemScrollListener(View item, int moduleId, int positionId, int itemPosition);
    }

    public PublishingCompanyAdapter(Context context, List<BookStoreCategory> list) {
        mContext = context;
        mCategoryList = list;
    }

    @Override
    public int getItemCount() {
        return mCategoryList == null ? 0 : mCategoryList.size();
    }

    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.publishing_company_item, parent, false);
        return new CategoryHolder(view);
    }

    @Override
    public void onBindViewHolder(final CategoryHolder holder, final int position) {
        holder.mTitle.setText(mCategoryList.get(position).getModuleName());
        int viewType = mCategoryList.get(position).getType();
        // All three containers are hidden first so a recycled holder does not keep another
        // section's container. Only the one matching the type is then shown: 2 uses the ViewPager,
        // 1 the second list and 3 the third list. Any other type shows none.
        holder.mVpFirstType.setVisibility(View.GONE);
        holder.mRvSecondType.setVisibility(View.GONE);
        holder.mRvThirdType.setVisibility(View.GONE);
        if (viewType == 2) {
            holder.mVpFirstType.setVisibility(View.VISIBLE);
            // The section position is passed in so nested taps can report which section they came
            // from.
            BookStoreViewPagerAdapter mVpAdapter = new BookStoreViewPagerAdapter(mCategoryList.get(position).getItems(), mContext, position);
            mVpAdapter.setOnViewPagerItemClickListener(this);
            holder.mVpFirstType.setAdapter(mVpAdapter);
        } else if (viewType == 1) {
            holder.mRvSecondType.setVisibility(View.VISIBLE);
            BookStoreItemRvAdapter mRvAdapter = new BookStoreItemRvAdapter(mContext, mCategoryList.get(position).getItems(), viewType, position);
            mRvAdapter.setOnRecyclerViewItemClickListener(this);
            holder.mRvSecondType.setAdapter(mRvAdapter);
        } else if (viewType == 3) {
            holder.mRvThirdType.setVisibility(View.VISIBLE);
            BookStoreItemRvAdapter mRvAdapter = new BookStoreItemRvAdapter(mContext, mCategoryList.get(position).getItems(), viewType, position);
            mRvAdapter.setOnRecyclerViewItemClickListener(this);
            holder.mRvThirdType.setAdapter(mRvAdapter);
        }

        // The link's visibility is set both ways because holders are reused across sections.
        if (mCategoryList.get(position).isHasMore()) {
            holder.seeAllBook.setVisibility(View.VISIBLE);
        } else {
            holder.seeAllBook.setVisibility(View.GONE);
        }

        // A new listener is attached on every bind and captures the position of that bind.
        holder.seeAllBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MoreClickPreventUtil.isDoubleClick()) {
                    return;
                }
                mItemClickListner.onItemClick(holder.itemView, v, 0, position);

            }
        });

        // The divider is hidden only under the final section, for example at index 4 of a
        // five-section list.
        if (position == mCategoryList.size() - 1) {
            holder.mCutLine.setVisibility(View.GONE);
        } else {
            holder.mCutLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both nested callbacks pass their view and both indexes to the outer callback unchanged.
     */
    @Override
    public void onViewPagerItemClick(View item, View view, int pos, int postion) {
        mItemClickListner.onItemClick(item, view, pos, postion);
    }

    @Override
    public void recyclerViewItemClick(View item, View view, int pos, int postion) {
        mItemClickListner.onItemClick(item, view, pos, postion);
    }

    class CategoryHolder extends RecyclerView.ViewHolder {
        private TextView mTitle;
        private LinearLayout seeAllBook;
        private ViewPager mVpFirstType;
        private RecyclerView mRvSecondType;
        private RecyclerView mRvThirdType;
        private View mCutLine;

        public CategoryHolder(View itemView) {
            super(itemView);
            mTitle = (TextView) itemView.findViewById(R.id.type_title);
            TextView seeAll = (TextView) itemView.findViewById(R.id.check_all);
            seeAllBook = (LinearLayout) itemView.findViewById(R.id.see_all_book);
            mVpFirstType = (ViewPager) itemView.findViewById(R.id.rv_first_type);
            mRvSecondType = (RecyclerView) itemView.findViewById(R.id.rv_second_type);
            mRvThirdType = (RecyclerView) itemView.findViewById(R.id.rv_third_type);
            mCutLine = itemView.findViewById(R.id.cut_line);
            // Each nested list gets its own horizontal manager, because a LayoutManager can be
            // attached to only one RecyclerView.
            LinearLayoutManager mRvSecondTypeManager = new LinearLayoutManager(mContext, LinearLayout.HORIZONTAL, false);
            LinearLayoutManager mRvThirdTypeManager = new LinearLayoutManager(mContext, LinearLayout.HORIZONTAL, false);
            mRvSecondType.setLayoutManager(mRvSecondTypeManager);
            mRvThirdType.setLayoutManager(mRvThirdTypeManager);

        }

    }

    public void addOnItemListener(ItemCallBack listener) {
        this.mItemClickListner = listener;
    }

}
