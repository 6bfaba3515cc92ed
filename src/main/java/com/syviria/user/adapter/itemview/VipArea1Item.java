/*
 * Shows a titled section whose VipCenterDetail entries are laid out in a one-column grid. The
 * adapter is created in the constructor with an empty list and this item as its click callback.
 * setData then sets the title and passes the new list to the adapter. A tapped entry opens the
 * books screen through ARouter, carrying the entry's tag id, name, image and description.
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
import com.syviria.user.adapter.VipArea1ItemAdapter;
import com.syviria.user.model.entity.VipCenterDetail;

import java.util.ArrayList;
import java.util.List;

public class VipArea1Item extends BaseItem implements VipArea1ItemAdapter.VipArea1ItemInterface {

	private Context mContext;
	private VipArea1ItemAdapter vipArea1ItemAdapter;
	/**
	 * Starts empty so the adapter has a list to count before setData is called.
	 */
	private List<VipCenterDetail> area1List = new ArrayList<VipCenterDetail>();
	protected View rootView;
	protected TextView tvFloor1Title;
	protected RecyclerView rvFloor1;
	protected RelativeLayout rlFloor1;

	public VipArea1Item(Context context, ViewGroup parent) {
		super(context, parent, R.layout.vip_area1_item_parent);
		this.mContext = context;
		initView(itemView);
	}

	private void initView(View view) {
		tvFloor1Title = (TextView) view.findViewById(R.id.tv_floor1_title);
		rvFloor1 = (RecyclerView) view.findViewById(R.id.rv_floor1);
		rlFloor1 = (RelativeLayout) view.findViewById(R.id.rl_floor1);
		vipArea1ItemAdapter = new VipArea1ItemAdapter(mContext, area1List);
		vipArea1ItemAdapter.setVipArea1ItemInterface(this);
		// A span count of 1 places one entry per row.
		GridLayoutManager girdLayoutManager = new GridLayoutManager(mContext, 1);
		rvFloor1.setLayoutManager(girdLayoutManager);
		rvFloor1.setAdapter(vipArea1ItemAdapter);
	}

	public void setData (String title, List<VipCenterDetail> infos) {
		tvFloor1Title.setText(title);
		// The adapter receives the same reference through myNotify, so both point at one list.
		this.area1List = infos;

		vipArea1ItemAdapter.myNotify(infos);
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
