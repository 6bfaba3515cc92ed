/*
 * Shows the hot book ranking list: after binding views it titles the page, attaches a vertical
 * RankListAdapter to the RecyclerView and gives that adapter to the presenter to fill. Each
 * onResume starts a timing record, and each onStop hands the start time, page model and click list
 * to the behaviour manager under the name "RankListActivity". The back text is the only wired
 * control.
 */
package com.syviria.bookhome.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syviria.bookhome.R;
import com.syviria.bookhome.itemview.adapter.RankListAdapter;
import com.syviria.bookhome.present.RankListPresenter;
import com.syviria.common.base.BaseActivity;
import com.syviria.common.utils.OneMinuteUtil.ClickEventModel;
import com.syviria.common.utils.OneMinuteUtil.PageEventModel;
import com.syviria.report.util.OneMinuteUtil.OneMinuteBehaviorManager;

import java.util.ArrayList;

/**
 * @Dec 热门图书榜页面
 */
@Deprecated
public class RankListActivity extends BaseActivity<RankListPresenter>
{

	protected TextView titleLeft;
	protected TextView titleText;
	protected ImageButton titleRight;
	protected RecyclerView rankList;
	private RankListAdapter rankListAdapter;
	protected TextView tvNoContent;

	//收集埋点事件数据
	private long startTime = 0;
	private ArrayList<ClickEventModel> clickarray;
	private PageEventModel pageEventModel;

	@Override
	public int initView(Bundle savedInstanceState)
	{
		return R.layout.activity_rank_list;
	}

	@Override
	public void initData(Bundle savedInstanceState)
	{
		// initLayout runs first because the following lines use titleText and rankList.
		initLayout();
		titleText.setText("热门图书榜");
		rankList.setLayoutManager(new LinearLayoutManager(context));
		rankListAdapter = new RankListAdapter(context);
		rankList.setAdapter(rankListAdapter);
		// The adapter is attached before the presenter gets it, so items the presenter adds appear
		// in rankList.
		mPresenter.initData(rankListAdapter);
	}

	private void initLayout() {
		titleLeft = (TextView) findViewById(R.id.title_left);
		titleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onViewClicked();
			}
		});
		titleText = (TextView) findViewById(R.id.title_text);
		titleRight = (ImageButton) findViewById(R.id.title_right);
		rankList = (RecyclerView) findViewById(R.id.rankList);
		tvNoContent = (TextView) findViewById(R.id.tvNoContent);
	}

	@Override
	public RankListPresenter obtainPresenter()
	{
		return new RankListPresenter(context);
	}

	/**
	 * 返回按钮点击回调
	 * */
	public void onViewClicked() {
		onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		initStartTimeData();
	}

	private void saveClickEvent(String targetId) {
		ClickEventModel clickEventModel = new ClickEventModel();
		clickEventModel.setName(targetId);
		clickEventModel.setStartTime(OneMinuteBehaviorManager.timeFormat(System.currentTimeMillis()));
		clickarray.add(clickEventModel);
	}

	/**
	 * Each resume resets the timer and click list; the previous set was already reported by
	 * onStop.
	 */
	private void initStartTimeData(){
		startTime = System.currentTimeMillis();
		pageEventModel = new PageEventModel();
		clickarray = new ArrayList<ClickEventModel>();
	}

	private void saveOneMinuteUserData()    {
		// pageEventModel is created in initStartTimeData during onResume, which precedes onStop,
		// so it is set here, and this name labels the page in the record.
		pageEventModel.setName("RankListActivity");
		OneMinuteBehaviorManager.getInstance().addPageEventModel(startTime,pageEventModel,clickarray);
	}

	@Override
	protected void onStop() {
		super.onStop();
		saveOneMinuteUserData();
	}

}
