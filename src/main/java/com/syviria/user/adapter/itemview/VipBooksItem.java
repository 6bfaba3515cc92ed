/*
 * Shows a horizontal list of VipBook entries with a "more" link that starts VIPBookActivity. The
 * views are found in field initializers. Nothing is listed until bindData stores the list and
 * installs a new adapter. A tapped row routes to the book detail screen with that book's guid,
 * after a double-click guard.
 */
package com.syviria.user.adapter.itemview;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syviria.common.base.BaseItem;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.activity.VIPBookActivity;
import com.syviria.user.R;
import com.syviria.user.model.entity.VipBook;

import java.util.List;

public class VipBooksItem extends BaseItem {

    List<VipBook> itemList;
    /**
     * Field initializers run after the BaseItem constructor returns, so itemView is already set
     * when these lookups run.
     */
    TextView floorMore = (TextView) itemView.findViewById(R.id.floorMore);
    RecyclerView bookList = (RecyclerView) itemView.findViewById(R.id.bookList);
    private BookListAdapter bookAdapter;

    public VipBooksItem(Context context, ViewGroup parent) {
        super(context, parent, R.layout.item_vip_book_type_list);
        floorMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewClicked();
            }
        });
    }

    public void onViewClicked() {
        mContext.startActivity(new Intent(mContext, VIPBookActivity.class));
    }

    /**
     * Each call creates a new layout manager and adapter over the given reference; a null list
     * shows no rows.
     */
    public void bindData(List<VipBook> info1) {
        this.itemList = info1;
        bookList.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        bookAdapter = new BookListAdapter();
        bookList.setAdapter(bookAdapter);
        // Keeps the inner list from taking focus.
        bookList.setFocusable(false);
    }

    private class BookListAdapter extends RecyclerView.Adapter<VipBookListItem> {

        @Override
        public VipBookListItem onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VipBookListItem(mContext, parent);
        }

        @Override
        public void onBindViewHolder(VipBookListItem holder, final int position) {
            // Each row holder receives its VipBook through setData.
            holder.setData(itemList.get(position));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MoreClickPreventUtil.isDoubleClick()) {
                        return;
                    }
                    // Reads itemList at tap time with the position captured at bind, so it uses
                    // whatever list is current when the tap happens.
                    ARouter.getInstance()
                            .build("/oldApp/BookDetailActivity")
                            .withString("bookGUID", itemList.get(position).getBookGuid())
                            .withInt("download_source_type", 7)
                            .navigation();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reports 0 until bindData supplies a non-null list.
            if (itemList != null) {
                return itemList.size();
            } else {
                return 0;
            }
        }
    }
}
