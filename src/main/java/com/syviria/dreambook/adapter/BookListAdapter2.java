/*
 * Shows the store's categories as rows, each with a header and a strip of item views built by hand
 * in the row's LinearLayout rather than by a nested adapter. Both click paths pass
 * category.getModuleType(), so the listener gets the module type whether the more link or an item
 * was tapped. Item icons load through Picasso with the default picture as placeholder and
 * fallback.
 */
package com.syviria.dreambook.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.syviria.dreambook.R;
import com.syviria.dreambook.model.BookStoreCategory;
import com.syviria.dreambook.model.BookStoreModuleInfo;

import java.util.List;

/**
 * The book store's modules, one row each: the module name with a "more" link, and a row of the
 * module's items (icon and name). The link reports the module, an item reports itself, both with
 * the module's type (1 and 2: books, 3: special topics) to the BookListListener.
 */
public class BookListAdapter2 extends RecyclerView.Adapter<BookListAdapter2.ModuleHolder> {
	private final Context context;
	private final List<BookStoreCategory> categories;
	private BookListListener bookListListener;

	public interface BookListListener {
		void onCategoryClick(int moduleType, BookStoreCategory category);

		void onModuleItemClick(int moduleType, BookStoreModuleInfo itemInfo);
	}

	public BookListAdapter2(Context context, List<BookStoreCategory> categories) {
		this.context = context;
		this.categories = categories;
	}

	public void setBookListListener(BookListListener bookListListener) {
		this.bookListListener = bookListListener;
	}

	@Override
	public ModuleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ModuleHolder(LayoutInflater.from(context).inflate(R.layout.item_book_store_module, parent, false));
	}

	@Override
	public void onBindViewHolder(ModuleHolder holder, int position) {
		// Final so the listeners created below capture this row's category, not whatever the
		// recycled holder shows later.
		final BookStoreCategory category = categories.get(position);
		holder.tvModuleName.setText(category.getModuleName());
		holder.tvMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bookListListener != null) {
					bookListListener.onCategoryClick(category.getModuleType(), category);
				}
			}
		});
		// Rows are reused, so the item views are rebuilt on every bind.
		holder.llItems.removeAllViews();
		List<BookStoreModuleInfo> items = category.getModuleItems();
		// A module without items keeps only its name and more link; the strip was already emptied
		// above, so no items of an earlier binding stay.
		if (items == null) {
			return;
		}
		for (final BookStoreModuleInfo item : items) {
			// Each item is inflated with the strip as parent but not attached, then added at the
			// end of the loop; an item with no icon gets the default picture.
			View itemView = LayoutInflater.from(context).inflate(R.layout.item_book_store_module_item, holder.llItems, false);
			ImageView ivIcon = (ImageView) itemView.findViewById(R.id.iv_icon);
			TextView tvName = (TextView) itemView.findViewById(R.id.tv_name);
			if (TextUtils.isEmpty(item.getItemIcon())) {
				Picasso.with(context).load(R.drawable.default_pic).into(ivIcon);
			} else {
				Picasso.with(context).load(item.getItemIcon())
						.placeholder(R.drawable.default_pic)
						.error(R.drawable.default_pic).into(ivIcon);
			}
			tvName.setText(item.getItemName());
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is read at tap time; with none set, taps do nothing.
					if (bookListListener != null) {
						bookListListener.onModuleItemClick(category.getModuleType(), item);
					}
				}
			});
			holder.llItems.addView(itemView);
		}
	}

	@Override
	public int getItemCount() {
		// A null list shows no rows.
		return categories == null ? 0 : categories.size();
	}

	static class ModuleHolder extends RecyclerView.ViewHolder {
		TextView tvModuleName;
		TextView tvMore;
		LinearLayout llItems;

		ModuleHolder(View itemView) {
			super(itemView);
			tvModuleName = (TextView) itemView.findViewById(R.id.tv_module_name);
			tvMore = (TextView) itemView.findViewById(R.id.tv_more);
			llItems = (LinearLayout) itemView.findViewById(R.id.ll_items);
		}
	}
}
