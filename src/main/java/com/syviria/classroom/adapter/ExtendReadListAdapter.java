/*
 * Each row shows a unit name above a horizontal nested RecyclerView of that unit's StoreBook
 * items, driven by a UnitBookAdapter. Before the nested adapter is built, refreshBookState copies
 * download state from the local book database into the matching StoreBook objects. This lets the
 * nested list see current load states and percentages. Rows without books, and recycled rows, have
 * their nested adapter cleared.
 */
package com.syviria.classroom.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syviria.classroom.R;
import com.syviria.classroom.model.ExtendReadInfo;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.StoreBook;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.downloader.DownloadHelper;

import java.util.List;

public class ExtendReadListAdapter extends RecyclerView.Adapter<ExtendReadListAdapter.ExtendReadHolder> {

    private List<ExtendReadInfo> mExtendReadInfoList;
    private Context mContext;
    public ExtendReadListAdapter(List<ExtendReadInfo> extendInfoList,Context context){
        mExtendReadInfoList = extendInfoList;
        mContext = context;
    }
    @Override
    public ExtendReadHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.extend_read_list_item_layout,parent,false);
        return new ExtendReadHolder(view);
    }

    @Override
    public void onBindViewHolder(ExtendReadHolder holder, int position) {
        holder.unitName.setText(mExtendReadInfoList.get(position).getName());
        // Runs on every bind and reads every local book from MXRDBManager, updating the row's
        // StoreBook objects in place before they are handed on.
        refreshBookState(mExtendReadInfoList.get(position).getBookList());
        List<StoreBook> bookList = mExtendReadInfoList.get(position).getBookList();
        int isFree = mExtendReadInfoList.get(position).getIsFree();
        if (bookList != null &&  bookList.size() > 0){
            // A fresh UnitBookAdapter is built on each bind, with the row's isFree flag passed
            // through.
            UnitBookAdapter fatherAdapter = new UnitBookAdapter(mContext,bookList,6,isFree);
            holder.mUnitBookXRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
            holder.mUnitBookXRecyclerView.setAdapter(fatherAdapter);
        } else {
            // Clearing the adapter keeps a reused row from showing the previous unit's books.
            holder.mUnitBookXRecyclerView.setAdapter(null);
        }
    }
    /**
     * A recycled row lets go of its book adapter, which then leaves the download managers; the
     * next bind sets a new one.
     */
    @Override
    public void onViewRecycled(ExtendReadHolder holder) {
        super.onViewRecycled(holder);
        holder.mUnitBookXRecyclerView.setAdapter(null);
    }

    /**
     * Matches local books to row books by GUID. A fully downloaded match gets load state 3;
     * otherwise its percent is recomputed from the download cache and its local load state is
     * copied. The percent is copied in both cases. A null row list or an empty database leaves
     * everything unchanged.
     */
    private void refreshBookState(final List<StoreBook> bookList) {
        if (bookList == null) return;

        List<Book> allBooks = MXRDBManager.getInstance(mContext).getAllBooks();
        if (allBooks == null || allBooks.size() == 0) return;
        for (Book localBook : allBooks) {
            // This runs before the matching loop, so an unfinished matched book passes this state
            // on to its row item.
            if (localBook.isNeedUpdate()) {//如果要更新的话，就把状态改为可以更新
                localBook.setLoadState(-2);
            }
            for (int i = 0; i < bookList.size(); i++){
                StoreBook item = bookList.get(i);
                if (localBook.getGUID().equals(item.getGUID())) {
                    if (localBook.getDownloadPercent() >= 100) {
                        item.setLoadState(3);
                    } else {
                        // 根据缓存的下载数据重新计算进度
                        resetDownloadPercent(localBook);
                        item.setLoadState(localBook.getLoadState());
                    }
                    item.setDownloadPercent(localBook.getDownloadPercent());
                }
            }
        }
    }

    /**
     * Rebuilds the percent from cached byte progress, clamped to the book size. For example, 500
     * of 2000 bytes gives 25.0, and 2500 cached bytes is clamped to 2000 and gives 100.0. Zero
     * cached bytes or a zero size gives 0, which avoids dividing by zero.
     */
    private void resetDownloadPercent(Book localBook) {
        float percent = localBook.getDownloadPercent();
        if(percent < 100) {
            long downloadedData = DownloadHelper.getInstance().getCachedProgressData(localBook.getGUID());
            if (downloadedData > localBook.getBookSize()) {
                downloadedData = localBook.getBookSize();
            }
            if (downloadedData == 0 || localBook.getBookSize() == 0) {
                percent = 0;
            } else {
                percent = downloadedData * 100.0F / localBook.getBookSize();
            }
            localBook.setDownloadPercent(percent);
        } else {
            localBook.setDownloadPercent(100);
        }
    }
    @Override
    public int getItemCount() {
        return mExtendReadInfoList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ExtendReadHolder extends RecyclerView.ViewHolder{
        public LinearLayout extendReadItem;
        public TextView unitName;
        private RecyclerView mUnitBookXRecyclerView;

        public ExtendReadHolder(View itemView) {
            super(itemView);
            extendReadItem = itemView.findViewById(R.id.rli_extend_read);
            unitName = itemView.findViewById(R.id.rli_unit_name);
            mUnitBookXRecyclerView = itemView.findViewById(R.id.rli_recycler_view);
        }
    }
}
