/*
 * Shows a titled section of books in a three-column grid, with a "more" link. setData stores the
 * title, the module id and the list, and passes the list to the adapter. The "more" link sends an
 * analytics event and opens the recommendation screen with the stored module id. A tapped book is
 * packed into a JSON object, turned into a StoreBook, and passed to the book detail screen.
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
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.dreambook.model.StoreBook;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.user.R;
import com.syviria.user.adapter.VipBookAdapter;
import com.syviria.user.model.entity.VipCenterDetail;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VipBookItem extends BaseItem implements View.OnClickListener, VipBookAdapter.VipBookViewHolderInterface {

	private Context mContext;
	private VipBookAdapter vipBookAdapter;
	private List<VipCenterDetail> vipBookList = new ArrayList<VipCenterDetail>();
	/**
	 * Stays 0 until setData runs, so a tap on "more" before then sends moduleId 0.
	 */
	private int moduleId;

	protected View rootView;
	protected TextView tvVipBookTitle;
	protected TextView floorMore;
	protected RelativeLayout rlVipbookSpan;
	protected RecyclerView rvVipBook;
	protected RelativeLayout rlVipBook;

	public VipBookItem(Context context, ViewGroup parent) {
		super(context, parent, R.layout.vip_book_item_parent);
		this.mContext = context;
		initView(itemView);
	}

	private void initView(View view) {
		tvVipBookTitle = (TextView) view.findViewById(R.id.tv_vip_book_title);
		floorMore = (TextView) view.findViewById(R.id.floorMore);
		rlVipbookSpan = (RelativeLayout) view.findViewById(R.id.rl_vipbook_span);
		rvVipBook = (RecyclerView) view.findViewById(R.id.rv_vip_book);
		rlVipBook = (RelativeLayout) view.findViewById(R.id.rl_vip_book);
		vipBookAdapter = new VipBookAdapter(mContext, vipBookList);
		vipBookAdapter.setVipBookViewHolderInterface(this);
		// Three books per row, so 7 books fill 3 rows.
		GridLayoutManager girdLayoutManager = new GridLayoutManager(mContext, 3);
		rvVipBook.setLayoutManager(girdLayoutManager);
		rvVipBook.setAdapter(vipBookAdapter);

		// This item is the only click listener here. onClick tells the sources apart by view id.
		floorMore.setOnClickListener(this);
	}

	public void setData(String title, List<VipCenterDetail> infos, int moduleId) {
		tvVipBookTitle.setText(title);
		this.moduleId = moduleId;
		this.vipBookList = infos;

		vipBookAdapter.myNotify(infos);
	}

	@Override
	public void onClick(View v) {
		// This guard covers only the "more" link. Book taps arrive through onItemClicked and are
		// not checked here.
		if (MoreClickPreventUtil.isDoubleClick()) {
			return;
		}

		if (v.getId() == R.id.floorMore) {
			MobclickAgent.onEvent(mContext, "x_arkw_vip_gd");
			ARouter.getInstance()
					.build("/oldApp/VipRecommendActivity")
					.withInt("moduleId", moduleId)
					.navigation();
		}
	}

	@Override
	public void onItemClicked(VipCenterDetail vipCenterDetail) {
		if (vipCenterDetail != null) {
			// The name, cover and id are placed under the keys passed to parseStoreBook. If a put
			// or the parse throws JSONException, the trace is printed and no screen opens.
			JSONObject obj = new JSONObject();
			try {
				obj.put("bookName", vipCenterDetail.getDetailName());
				obj.put("bookCoverURL", vipCenterDetail.getDetailImage());
				obj.put("bookGUID", vipCenterDetail.getDetailId());

				StoreBook book = ARUtil.getInstance().parseStoreBook(obj);
				ARUtil.getInstance().goBookDetailActivity(mContext, book, 7, false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
