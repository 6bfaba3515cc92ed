/*
 * Shows a titled section whose VipCenterDetail entries are laid out in a two-column grid. The
 * constructor wires an adapter that starts with an empty list and uses this item as its click
 * callback. setData sets the title and hands the new list to the adapter. A tapped entry opens the
 * books screen through ARouter with the entry's tag id, name, image and description.
 */
package com.syviria.user.adapter.itemview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syviria.common.base.BaseItem;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.user.R;
import com.syviria.user.adapter.VipArea2ItemAdapter;
import com.syviria.user.model.entity.VipCenterDetail;

import java.util.ArrayList;
import java.util.List;

public class VipArea2Item extends BaseItem implements VipArea2ItemAdapter.VipArea2ItemInterface {

	private Context mContext;
	private VipArea2ItemAdapter vipArea2ItemAdapter;
	/**
	 * Starts empty so the adapter has a list to count before setData is called.
	 */
	private List<VipCenterDetail> area2List = new ArrayList<VipCenterDetail>();

	protected View rootView;
	protected TextView tvFloor2Title;
	protected RecyclerView rvFloor2;
	protected RelativeLayout rlFloor2;

	public VipArea2Item(Context context, ViewGroup parent) {
		super(context, parent, R.layout.vip_area2_item_parent);
		this.mContext = context;
		initView(itemView);
	}

	private void initView(View view) {
		tvFloor2Title = (TextView) view.findViewById(R.id.tv_floor2_title);
		rvFloor2 = (RecyclerView) view.findViewById(R.id.rv_floor2);
		rlFloor2 = (RelativeLayout) view.findViewById(R.id.rl_floor2);
		vipArea2ItemAdapter = new VipArea2ItemAdapter(mContext, area2List);
		vipArea2ItemAdapter.setVipArea2ItemInterface(this);
		// Two entries per row, so 5 entries fill 3 rows, with the last row half full.
		GridLayoutManager girdLayoutManager = new GridLayoutManager(mContext, 2);
		rvFloor2.setLayoutManager(girdLayoutManager);
		rvFloor2.setAdapter(vipArea2ItemAdapter);
	}

	public void setData (String title, List<VipCenterDetail> infos) {
		tvFloor2Title.setText(title);
		// The adapter receives this same reference through myNotify.
		this.area2List = infos;

		vipArea2ItemAdapter.myNotify(infos);
	}

	@Override
	public void onItemClicked(VipCenterDetail vipCenterDetail) {
		// A null entry is ignored and no navigation happens.
		if (vipCenterDetail != null) {
			// A tag id made only of digits that fits in an int is parsed into tagId. Any other value is sent as 0.
			ARouter.getInstance()
					.build("/oldApp/BooksActivity")
					.withInt("tagId", MethodUtil.parseTagId(vipCenterDetail.getDetailId()))
					.withString("tagName", vipCenterDetail.getDetailName())
					.withString("special_icon", vipCenterDetail.getDetailImage())
					.withString("special_desc", vipCenterDetail.getDetailDesc())
					.withString("laypertype", "one_layer")
					.withInt("download_source_type", 8)
					.navigation();
		}
	}
}
