/*
 * Shows a titled list of book floors whose name and id arrive as the "tempName" and "tempId"
 * intent extras. The adapter goes to the presenter, which fills it and calls back through the
 * AllBookPageView methods to refresh the list or show and hide the loading dialog. Between each
 * onResume and the next onStop it keeps a visit record: onResume stamps a start time and creates
 * fresh event holders, and onStop passes them to the behaviour manager under this page's name. The
 * back text closes the page, and the right button opens book search.
 */
package com.syviria.bookhome.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syviria.bookhome.R;
import com.syviria.bookhome.itemview.adapter.BookCityPageAdapter;
import com.syviria.bookhome.present.AllBookPagePresenter;
import com.syviria.bookhome.view.AllBookPageView;
import com.syviria.common.base.BaseActivity;
import com.syviria.common.utils.OneMinuteUtil.ClickEventModel;
import com.syviria.common.utils.OneMinuteUtil.PageEventModel;
import com.syviria.oldapp.dreambook.view.dialog.LoadingDialog;
import com.syviria.report.util.OneMinuteUtil.OneMinuteBehaviorManager;

import java.util.ArrayList;

/**
 * ARouter resolves this path to the class; BookClassifyWebActivity navigates here with tempName
 * and tempId.
 */
@Route(path = "/bookCity/AllBookPageActivity")
public class AllBookPageActivity extends BaseActivity<AllBookPagePresenter> implements AllBookPageView,View.OnClickListener{
    protected TextView titleLeft;
    protected TextView titleText;
    protected ImageButton titleRight;
    protected RecyclerView bookFloorList;
    private BookCityPageAdapter adapter;

    //loading
    private LoadingDialog loadingDialog;

    //收集埋点事件数据
    private long startTime = 0;
    /**
     * clickarray and pageEventModel are replaced on each onResume, so the record passed on in
     * onStop covers only the latest visible period.
     */
    private ArrayList<ClickEventModel> clickarray;
    private PageEventModel pageEventModel;


    @Override
    public int initView(Bundle savedInstanceState) {
        return R.layout.activity_all_book_page;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // initLayout must run first because the lines after it dereference titleRight, titleText
        // and bookFloorList.
        initLayout();
        titleRight.setVisibility(View.VISIBLE);

        String tempName = getIntent().getStringExtra("tempName");
        titleText.setText(tempName);

        bookFloorList.setLayoutManager(new LinearLayoutManager(context));
        adapter = new BookCityPageAdapter(context,false);
        bookFloorList.setAdapter(adapter);
        // The adapter is attached to the list and handed to the presenter before initInterface, so
        // the data the presenter loads has somewhere to go and is shown by bookFloorList.
        mPresenter.onInitData(adapter);

        // Without a "tempId" extra the id defaults to 1.
        int tempId = getIntent().getIntExtra("tempId",1);
        mPresenter.initInterface(tempId,false);
    }

    private void initLayout() {
        titleLeft = (TextView) findViewById(R.id.title_left);
        titleLeft.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.title_text);
        titleRight = (ImageButton) findViewById(R.id.title_right);
        titleRight.setOnClickListener(this);
        bookFloorList = (RecyclerView) findViewById(R.id.bookFloorList);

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
     * Runs on each resume, so a page returning from search starts a new timing window with an
     * empty click list.
     */
    private void initStartTimeData(){
        startTime = System.currentTimeMillis();
        pageEventModel = new PageEventModel();
        clickarray = new ArrayList<ClickEventModel>();
    }

    /**
     * Relies on initStartTimeData having run; in the normal lifecycle onResume precedes onStop, so
     * pageEventModel is set by the time this is called.
     */
    private void saveOneMinuteUserData()    {
        pageEventModel.setName("AllBookPageActivity");
        OneMinuteBehaviorManager.getInstance().addPageEventModel(startTime,pageEventModel,clickarray);
    }

    @Override
    protected void onStop() {
        super.onStop();
        saveOneMinuteUserData();
    }

    @Override
    public AllBookPagePresenter obtainPresenter() {
        return new AllBookPagePresenter(context,this);
    }

    @Override
    public void onClick(View v) {
        onViewClicked(v);
    }

    public void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.title_left) {
            onBackPressed();
        } else if (id == R.id.title_right) {
            ARouter.getInstance().build("/oldApp/BookSearchActivity").withString("pressID","-1").navigation();
        }
    }

    @Override
    public void onNoticePageRefresh() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showNoNetwork() {
    }

    @Override
    public void showLoading() {
        // One dialog instance is built and reused, and the isAdded check keeps a second show call
        // from adding it again while it is attached.
        if( loadingDialog == null){
            loadingDialog = new LoadingDialog();
        }
        if(!loadingDialog.isAdded()){
            loadingDialog.show(getSupportFragmentManager(),"loading");
        }
    }

    @Override
    public void dismissLoading() {
        // dismissAllowingStateLoss lets the dialog close even after the activity state has been
        // saved, for example when loading ends while the page is in the background.
        if(loadingDialog != null && loadingDialog.getShowsDialog()){
            loadingDialog.dismissAllowingStateLoss();
        }
    }

}
