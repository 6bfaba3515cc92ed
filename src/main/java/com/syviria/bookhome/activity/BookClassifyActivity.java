/*
 * Shows a category list: after binding views it titles the page, attaches a vertical
 * ClassifyAdapter to the RecyclerView and passes that adapter to the presenter to fill. Like the
 * other list pages, it opens a timing record on each onResume and, on onStop, hands the start
 * time, page model and click list to the behaviour manager under the name "BookClassifyActivity".
 * The only wired control is the back text, which calls onBackPressed.
 */
package com.syviria.bookhome.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syviria.bookhome.R;
import com.syviria.bookhome.itemview.adapter.ClassifyAdapter;
import com.syviria.bookhome.present.BookClassifyPresenter;
import com.syviria.common.base.BaseActivity;
import com.syviria.common.utils.OneMinuteUtil.ClickEventModel;
import com.syviria.common.utils.OneMinuteUtil.PageEventModel;
import com.syviria.report.util.OneMinuteUtil.OneMinuteBehaviorManager;

import java.util.ArrayList;

/**
 * @Dec 分类列表页面
 */
@Deprecated
public class BookClassifyActivity extends BaseActivity<BookClassifyPresenter>
{

	protected TextView titleLeft;
	protected TextView titleText;
	protected ImageButton titleRight;
	protected RecyclerView bigClassifyList;
	private ClassifyAdapter classifyAdapter;

	//收集埋点事件数据
	private long startTime = 0;
	private ArrayList<ClickEventModel> clickarray;
	private PageEventModel pageEventModel;

	@Override
	public int initView(Bundle savedInstanceState)
	{
		return R.layout.activity_book_classify;
	}

	@Override
	public void initData(Bundle savedInstanceState)
	{
		// Views must be bound before the title texts and the list are set below.
		initLayout();
		titleText.setText("分类");
		titleLeft.setText("返回");
		classifyAdapter = new ClassifyAdapter(context);
		bigClassifyList.setLayoutManager(new LinearLayoutManager(context));
		bigClassifyList.setAdapter(classifyAdapter);
		// The adapter is attached to bigClassifyList before it is passed on, so data the presenter
		// puts into it is shown in the list.
		mPresenter.initData(classifyAdapter);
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
		bigClassifyList = (RecyclerView) findViewById(R.id.bigClassifyList);
	}

	@Override
	public BookClassifyPresenter obtainPresenter()
	{
		return new BookClassifyPresenter(context);
	}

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
	 * Called from onResume, so each resume starts a fresh timer and empty click list; the previous
	 * set was already reported by onStop.
	 */
	private void initStartTimeData(){
		startTime = System.currentTimeMillis();
		pageEventModel = new PageEventModel();
		clickarray = new ArrayList<ClickEventModel>();
	}

	/**
	 * Depends on pageEventModel from initStartTimeData; onResume precedes onStop, so it is set
	 * here, and the name string labels this page in the record.
	 */
	private void saveOneMinuteUserData()    {
		pageEventModel.setName("BookClassifyActivity");
		OneMinuteBehaviorManager.getInstance().addPageEventModel(startTime,pageEventModel,clickarray);
	}

	@Override
	protected void onStop() {
		super.onStop();
		saveOneMinuteUserData();
	}

}
