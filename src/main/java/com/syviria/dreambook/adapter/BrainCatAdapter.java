/*
 * Shows BrainHomeCat entries in a RecyclerView, each with its picture and name, and starts
 * QaListActivity for the tapped one with its classify id and name. Data comes only through
 * setData; the adapter starts with an empty list so it can be attached before any data arrives.
 */
package com.syviria.dreambook.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviria.dreambook.R;
import com.syviria.dreambook.core.ImageLoader;
import com.syviria.dreambook.model.BrainHomeCat;
import com.syviria.react.QaListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The question categories of the brain war home below the two covers: picture and name. A tap
 * opens the category's question list, as a cover tap does.
 */
public class BrainCatAdapter extends RecyclerView.Adapter<BrainCatAdapter.ViewHolder> {
	private final Context context;
	private List<BrainHomeCat> data = new ArrayList<>();

	public BrainCatAdapter(Context context) {
		this.context = context;
	}

	/**
	 * The given list replaces the old one as is, with no notify here; the view changes once the
	 * caller notifies the adapter.
	 */
	public void setData(List<BrainHomeCat> data) {
		this.data = data;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_brain_cat, parent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		final BrainHomeCat cat = data.get(position);
		// Without a picture the default image is set, which also clears the picture a recycled row
		// still shows.
		if (TextUtils.isEmpty(cat.pic)) {
			holder.ivPic.setImageResource(R.drawable.default_pic);
		} else {
			ImageLoader.getInstance().display(cat.pic, holder.ivPic);
		}
		holder.tvName.setText(cat.name);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list is started from the adapter's context; the category id and name travel
				// as the extras .qa_cat_id and .qa_cat_name.
				Intent intent = new Intent(context, QaListActivity.class);
				intent.putExtra(".qa_cat_id", cat.classifyId);
				intent.putExtra(".qa_cat_name", cat.name);
				context.startActivity(intent);
			}
		});
	}

	@Override
	public int getItemCount() {
		// A null list from setData shows no rows.
		return data == null ? 0 : data.size();
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		ImageView ivPic;
		TextView tvName;

		ViewHolder(View itemView) {
			super(itemView);
			ivPic = (ImageView) itemView.findViewById(R.id.iv_pic);
			tvName = (TextView) itemView.findViewById(R.id.tv_name);
		}
	}
}
