/*
 * Lists the colour-egg books from the local database in a three-column grid and handles each tap
 * by the book's download state. The list is reloaded in onResume, so it is current on first show
 * and after returning from the reader; onCreate only sets up the views. EggAdapter reads the
 * shared mEggs list by position, and EggHolder keeps each cell's views.
 */
package com.syviria.oldapp.dreambook.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviria.dreambook.activity.ToolbarActivity;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreambook.util.downloader.MXRDownloadManager;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.manager.PicassoManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The shelf's colour-egg folder opened: the colour-egg books on this device, most recently read
 * first, three to a row. Downloaded eggs open in the reader; the others show their download
 * progress and pause or go on when tapped. Extra "eggIndex" is the folder's position on the shelf it was opened from.
 */
public class ShelfEggActivity extends ToolbarActivity {

    /**
     * Refilled in every onResume and read by EggAdapter by position.
     */
    private final List<Book> mEggs = new ArrayList<Book>();
    private EggAdapter mAdapter;
    private View mEmptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shelf_egg);
        mEmptyView = findViewById(R.id.shelf_egg_empty);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.shelf_egg_recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mAdapter = new EggAdapter();
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // reading an egg changes the order (most recently read first)
        mEggs.clear();
        // A null result is treated as no eggs, which shows the empty view.
        List<Book> eggs = MXRDBManager.getInstance(this).getColorEggs();
        if (eggs != null) {
            mEggs.addAll(eggs);
        }
        mAdapter.notifyDataSetChanged();
        mEmptyView.setVisibility(mEggs.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * An inner class, so it can read mEggs and the activity's strings directly.
     */
    private class EggAdapter extends RecyclerView.Adapter<EggHolder> {
        @Override
        public EggHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new EggHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shelf_egg_book, parent, false));
        }

        @Override
        public void onBindViewHolder(EggHolder holder, int position) {
            final Book book = mEggs.get(position);
            holder.name.setText(book.getBookName());
            PicassoManager.getInstance().displayBookIcon(ShelfEggActivity.this, book.getBookIconRealPath(), holder.cover);
            // Anything under 100 is not ready. The percentage is shown cut to a whole number, so
            // 57.8 shows as 57.
            if (book.getDownloadPercent() < 100f) {
                holder.progress.setVisibility(View.VISIBLE);
                holder.progress.setText(getString(R.string.shelf_egg_progress, (int) book.getDownloadPercent()));
            } else {
                holder.progress.setVisibility(View.GONE);
            }
            // The listener keeps the bound Book and reads its percentage again at tap time, not
            // the value shown at bind time.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a complete download opens; at 99.9 the tap goes to the download manager
                    // instead.
                    if (book.getDownloadPercent() >= 100f) {
                        ARUtil.getInstance().openBook(book, ShelfEggActivity.this);
                    } else {
                        // as on the shelf: a waiting or loading egg pauses, a paused one goes on
                        MXRDownloadManager.getInstance(ShelfEggActivity.this).ctrlPauseOrWaitToDownload(book.getGUID(), false);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mEggs.size();
        }
    }

    /**
     * Static; it holds the cover, name and progress views, found once per cell so binding does not
     * look them up again.
     */
    private static class EggHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView name;
        final TextView progress;

        EggHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.shelf_egg_cover);
            name = (TextView) itemView.findViewById(R.id.shelf_egg_name);
            progress = (TextView) itemView.findViewById(R.id.shelf_egg_progress);
        }
    }
}
