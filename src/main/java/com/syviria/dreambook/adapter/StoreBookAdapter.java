/*
 * Turns a list of StoreBook into RecyclerView rows for BooksActivity. Each bind sets every view of
 * the reused row (cover, name, progress visibility and click target), so nothing carries over from
 * the book the row showed before. The list is kept by reference, not copied, so its owner must
 * notify the adapter after changing it.
 */
package com.syviria.dreambook.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.syviria.dreambook.R;
import com.syviria.dreambook.activity.BooksActivity;
import com.syviria.dreambook.model.StoreBook;

import java.util.List;

/**
 * The books of one page of BooksActivity: cover, name and, while a book downloads (load state 2),
 * its download percent. A tap opens the book through the activity, counted under
 * downloadSourceType.
 */
public class StoreBookAdapter extends RecyclerView.Adapter<StoreBookAdapter.ViewHolder> {
	private final BooksActivity activity;
	private final List<StoreBook> books;
	/**
	 * Passed unchanged to openBook on every tap, so all rows of one adapter report the same
	 * download source.
	 */
	private final int downloadSourceType;

	public StoreBookAdapter(BooksActivity activity, List<StoreBook> books, int downloadSourceType) {
		this.activity = activity;
		this.books = books;
		this.downloadSourceType = downloadSourceType;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_store_book, parent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		final StoreBook book = books.get(position);
		// A null or empty icon path skips Picasso and sets the placeholder directly. Otherwise the
		// same drawable shows while the cover loads and if it fails, replacing whatever cover the
		// recycled row last showed.
		if (TextUtils.isEmpty(book.getBookIconRealPath())) {
			holder.ivCover.setImageResource(R.drawable.book_disable_cover);
		} else {
			Picasso.with(activity).load(book.getBookIconRealPath())
					.placeholder(R.drawable.book_disable_cover)
					.error(R.drawable.book_disable_cover).into(holder.ivCover);
		}
		holder.tvName.setText(book.getBookName());
		if (book.getLoadState() == 2) {
			holder.pbDownload.setVisibility(View.VISIBLE);
			// The cast drops any fractional part of the percent before it reaches the progress
			// bar.
			holder.pbDownload.setProgress((int) book.getDownloadPercent());
		} else {
			// Hiding the bar in every other state matters because a recycled row may still show it
			// from a book that was downloading.
			holder.pbDownload.setVisibility(View.GONE);
		}
		// Set again on each bind so the click captures this row's current book rather than one it
		// showed earlier.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.openBook(book, downloadSourceType);
			}
		});
	}

	@Override
	public int getItemCount() {
		return books == null ? 0 : books.size();
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		ImageView ivCover;
		TextView tvName;
		ProgressBar pbDownload;

		ViewHolder(View itemView) {
			super(itemView);
			ivCover = (ImageView) itemView.findViewById(R.id.iv_cover);
			tvName = (TextView) itemView.findViewById(R.id.tv_name);
			pbDownload = (ProgressBar) itemView.findViewById(R.id.pb_download);
		}
	}
}
