/*
 * Shows BookInfoVo entries as DetailExtendBookItem rows. Tapping a row opens the book detail route
 * through ARouter with the book GUID and the current isUnitFree value. When the host is a
 * UnitDetailActivity, the tap is also reported to its onBehavior. The adapter creates the list
 * itself; callers fill it through getBooks and then notify.
 */
package com.syviria.classroom.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syviria.classroom.activity.UnitDetailActivity;
import com.syviria.classroom.adapter.itemview.DetailExtendBookItem;
import com.syviria.classroom.entity.BookInfoVo;
import com.syviria.common.utils.MoreClickPreventUtil;

import java.util.ArrayList;
import java.util.List;

public class DetailExtendBookAdapter extends RecyclerView.Adapter<DetailExtendBookItem> {

    /**
     * Starts empty and is never replaced, so the reference returned by getBooks stays valid for
     * the adapter's lifetime.
     */
    private List<BookInfoVo> books = new ArrayList<>();

    private Context context;
    private int isUnitFree;

    public DetailExtendBookAdapter(Context context, int isUnitFree) {
        this.context = context;
        this.isUnitFree = isUnitFree;
    }

    public List<BookInfoVo> getBooks() {
        return books;
    }

    /**
     * The click listener reads this field when tapped, so the new value reaches already bound rows
     * without rebinding.
     */
    public void setIsUnitFree(int isUnitFree) {
        this.isUnitFree = isUnitFree;
    }

    @Override
    public DetailExtendBookItem onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DetailExtendBookItem(context, parent);
    }

    @Override
    public void onBindViewHolder(DetailExtendBookItem holder, final int position) {
        holder.setData(books.get(position));
        // The tag holds the book bound to this view, so the click reads the book currently shown
        // even after the holder has been reused.
        holder.itemView.setTag(books.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MoreClickPreventUtil.isDoubleClick()) return;
                BookInfoVo book = (BookInfoVo) v.getTag();
                ARouter.getInstance()
                        .build("/oldApp/BookDetailActivity")
                        .withString("bookGUID", book.getBookGuid())
                        .withInt("isUnitFree",isUnitFree)
                        .navigation();
                // Only this host type receives the behaviour report; in any other context,
                // navigation happens alone.
                if(context instanceof UnitDetailActivity){
                    ((UnitDetailActivity)context).onBehavior(book.getBookGuid(),2,4);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return books.size();
    }


}
