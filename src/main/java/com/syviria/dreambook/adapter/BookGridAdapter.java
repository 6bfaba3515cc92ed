/*
 * Adapts a list of display details to a RecyclerView, inflating for every item the layout chosen
 * at construction. The list is held as given, so a caller that changes it must notify the adapter.
 * Binding loads the icon with Picasso, sets the name and wires a click that forwards the bound
 * detail to the listener.
 */
package com.syviria.dreambook.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.syviria.dreambook.R;
import com.syviria.dreambook.model.BookDisplaySettingDetail;

import java.util.List;

/**
 * Grid of the first tab of all books. One item per BookDisplaySettingDetail: its icon and name. A tap hands the item to the
 * ItemClickListener. The other tabs show the same items in their own item layouts (BookCategoryGridAdapter, BookListAdapter).
 */
public class BookGridAdapter extends RecyclerView.Adapter<BookGridAdapter.ViewHolder> {
	private final Context context;
	private final List<BookDisplaySettingDetail> details;
	private final int itemLayout;
	private ItemClickListener itemClickListener;

	public interface ItemClickListener {
		void onItemClick(BookDisplaySettingDetail detail);
	}

	public BookGridAdapter(Context context, List<BookDisplaySettingDetail> details) {
		this(context, details, R.layout.item_book_grid);
	}

	/**
	 * Subclasses choose the item layout here; it has to hold iv_icon and tv_name, which ViewHolder
	 * looks up.
	 */
	protected BookGridAdapter(Context context, List<BookDisplaySettingDetail> details, int itemLayout) {
		this.context = context;
		this.details = details;
		this.itemLayout = itemLayout;
	}

	public void setOnItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(context).inflate(itemLayout, parent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		final BookDisplaySettingDetail detail = details.get(position);
		// An empty or null icon loads the default picture, which also replaces the image left on a
		// recycled item; a URL that fails to load falls back to it too.
		if (TextUtils.isEmpty(detail.getIcon())) {
			Picasso.with(context).load(R.drawable.default_pic).into(holder.ivIcon);
		} else {
			Picasso.with(context).load(detail.getIcon())
					.placeholder(R.drawable.default_pic)
					.error(R.drawable.default_pic).into(holder.ivIcon);
		}
		holder.tvName.setText(detail.getName());
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is read at tap time, so it can be set after items are bound; with
				// none set, taps do nothing.
				if (itemClickListener != null) {
					itemClickListener.onItemClick(detail);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		// A null list shows as an empty grid.
		return details == null ? 0 : details.size();
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		ImageView ivIcon;
		TextView tvName;

		ViewHolder(View itemView) {
			super(itemView);
			ivIcon = (ImageView) itemView.findViewById(R.id.iv_icon);
			tvName = (TextView) itemView.findViewById(R.id.tv_name);
		}
	}
}
