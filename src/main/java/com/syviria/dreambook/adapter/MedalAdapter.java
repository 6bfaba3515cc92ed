/*
 * Binds brain war medals, handed over through setData, into RecyclerView rows of icon and name.
 * Each tap is sent back to the owning activity's showMedalDialog. Icons load by URL through
 * Picasso, with a fallback drawable.
 */
package com.syviria.dreambook.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.syviria.dreambook.R;
import com.syviria.dreambook.activity.BrainWarMedalActivity;
import com.syviria.dreambook.model.BrainMetal;

import java.util.ArrayList;
import java.util.List;

/**
 * The brain war medals, three to a row: the active icon of a held medal (isHold not 0), the
 * inactive one otherwise, and the name. A tap shows the medal's dialog.
 */
public class MedalAdapter extends RecyclerView.Adapter<MedalAdapter.ViewHolder> {
	private final BrainWarMedalActivity activity;
	/**
	 * Starts empty, so binding before setData shows no rows. setData swaps the reference without
	 * notifying, so the caller has to refresh the list afterwards.
	 */
	private List<BrainMetal> data = new ArrayList<>();

	public MedalAdapter(BrainWarMedalActivity activity) {
		this.activity = activity;
	}

	public void setData(List<BrainMetal> data) {
		this.data = data;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_brain_medal, parent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		// Final so the click listener created in this bind captures the medal of this row.
		final BrainMetal metal = data.get(position);
		// An isHold of 0 means not held; any other value picks the active icon.
		String icon = metal.isHold == 0 ? metal.iconInactive : metal.iconActive;
		if (TextUtils.isEmpty(icon)) {
			// The same fallback drawable covers an empty address, the wait while loading and a
			// failed load.
			holder.ivIcon.setImageResource(R.drawable.metal_fail_icon);
		} else {
			Picasso.with(activity).load(icon).placeholder(R.drawable.metal_fail_icon)
					.error(R.drawable.metal_fail_icon).into(holder.ivIcon);
		}
		holder.tvName.setText(metal.name);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.showMedalDialog(metal);
			}
		});
	}

	@Override
	public int getItemCount() {
		return data == null ? 0 : data.size();
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		ImageView ivIcon;
		TextView tvName;

		ViewHolder(View itemView) {
			super(itemView);
			ivIcon = (ImageView) itemView.findViewById(R.id.iv_medal_icon);
			tvName = (TextView) itemView.findViewById(R.id.tv_medal_name);
		}
	}
}
