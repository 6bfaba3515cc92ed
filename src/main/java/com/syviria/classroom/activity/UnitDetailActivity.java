/*
 * Shows one unit of a course. initData reads courseId, unitId and the title from the intent,
 * builds a vertical resource list and a horizontal book list, wires the test, feedback and retry
 * clicks, then asks the presenter for the unit. onUnitDetail fills both adapters, hides the books
 * row when it is empty, and hides the test button when examId is 0. A null detail shows the
 * load-failed view, and tapping that view repeats the request. The same request also runs after a
 * test returns RESULT_OK.
 */
package com.syviria.classroom.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.syviria.classroom.R;
import com.syviria.classroom.adapter.ARResourceAdapter;
import com.syviria.classroom.adapter.DetailExtendBookAdapter;
import com.syviria.classroom.api.model.UnitDetailModel;
import com.syviria.classroom.iview.IUnitDetailView;
import com.syviria.classroom.presenter.UnitDetailPresenter;
import com.syviria.common.base.BaseActivity;
import com.syviria.common.utils.MoreClickPreventUtil;

/**
 * A unit of an AR course ("courseId", "unitId", titled "titleName"): its AR resources to download
 * and open, the books it recommends, its test and the feedback form.
 */
@Route(path = "/classroom/UnitDetailActivity")
public class UnitDetailActivity extends BaseActivity<UnitDetailPresenter> implements IUnitDetailView, View.OnClickListener {
    /**
     * The request code that onActivityResult checks to reload the unit after a test.
     */
    private static final int REQUEST_TEST = 1;
    private int courseId;
    private int unitId;
    /**
     * 0 until a detail arrives. onUnitDetail sets it, and onClick passes it to the test screen.
     */
    private int examId;
    private UnitDetailPresenter presenter;
    private ARResourceAdapter resourceAdapter;
    private DetailExtendBookAdapter bookAdapter;
    private TextView tvTest;
    private View llBooks;
    private View loadFailed;

    @Override
    public int initView(Bundle savedInstanceState) {
        return R.layout.activity_unit_detail;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // A missing extra falls back to 0. These ids are reused for every reload, behavior record
        // and feedback intent.
        courseId = getIntent().getIntExtra("courseId", 0);
        unitId = getIntent().getIntExtra("unitId", 0);
        ((TextView) findViewById(R.id.title_text)).setText(getIntent().getStringExtra("titleName"));
        RecyclerView rvResources = findViewById(R.id.rv_unit_resources);
        rvResources.setLayoutManager(new LinearLayoutManager(this));
        // With nested scrolling off, the resource list does not scroll on its own and moves with
        // its scrolling parent.
        rvResources.setNestedScrollingEnabled(false);
        resourceAdapter = new ARResourceAdapter(this);
        rvResources.setAdapter(resourceAdapter);
        RecyclerView rvBooks = findViewById(R.id.rv_unit_books);
        rvBooks.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        bookAdapter = new DetailExtendBookAdapter(this, 0);
        rvBooks.setAdapter(bookAdapter);
        llBooks = findViewById(R.id.ll_unit_books);
        tvTest = findViewById(R.id.tv_unit_test);
        tvTest.setOnClickListener(this);
        findViewById(R.id.tv_unit_feedback).setOnClickListener(this);
        loadFailed = findViewById(R.id.load_failed);
        loadFailed.setOnClickListener(this);
        // Requested last, after every view and adapter that the result fills has been created.
        mPresenter.getUnitDetail(courseId, unitId);
    }

    @Override
    public UnitDetailPresenter obtainPresenter() {
        // One instance, as BaseActivity asks for it several times.
        if (presenter == null) {
            presenter = new UnitDetailPresenter(this, this);
        }
        return presenter;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Downloads may have ended or resources changed while away.
        resourceAdapter.notifyData();
    }

    @Override
    public void onUnitDetail(UnitDetailModel detail) {
        // A null detail shows the retry view and leaves the lists and the test button as they
        // were.
        if (detail == null) {
            loadFailed.setVisibility(View.VISIBLE);
            return;
        }
        loadFailed.setVisibility(View.GONE);
        // Clearing before adding makes each reload replace the resources instead of appending to
        // them. A null resource list leaves the list empty.
        resourceAdapter.getDetailList().clear();
        if (detail.getResourceList() != null) {
            resourceAdapter.getDetailList().addAll(detail.getResourceList());
        }
        resourceAdapter.notifyData();
        // The free flag is set before the books are replaced and redrawn, so the redraw below
        // already uses it.
        bookAdapter.setIsUnitFree(detail.getIsFree());
        bookAdapter.getBooks().clear();
        if (detail.getBookList() != null) {
            bookAdapter.getBooks().addAll(detail.getBookList());
        }
        bookAdapter.notifyDataSetChanged();
        // Checked after the books are replaced, so a unit with an empty or null book list hides
        // the whole books row.
        llBooks.setVisibility(bookAdapter.getBooks().isEmpty() ? View.GONE : View.VISIBLE);
        examId = detail.getExamId();
        // With examId 0 the test button is hidden. With, say, 17 it is shown, and a tap sends 17
        // to TestWebActivity.
        tvTest.setVisibility(examId == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Records that the user did something with a resource or book of this unit: actionType 2
     * opened; objectType 2 an AR resource, 4 a book.
     */
    public void onBehavior(String objectId, int actionType, int objectType) {
        mPresenter.behavior(courseId, unitId, objectId, actionType, objectType);
    }

    @Override
    public void onClick(View v) {
        // When MoreClickPreventUtil reports a double click, the tap is ignored before any branch
        // runs.
        if (MoreClickPreventUtil.isDoubleClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.tv_unit_test) {
            Intent intent = new Intent(this, TestWebActivity.class);
            intent.putExtra("examId", examId);
            // Started for a result, so onActivityResult can reload the unit when the test ends
            // with RESULT_OK.
            startActivityForResult(intent, REQUEST_TEST);
        } else if (id == R.id.tv_unit_feedback) {
            Intent intent = new Intent(this, ClassSuggestionActivity.class);
            intent.putExtra("courseId", courseId);
            intent.putExtra("unitId", unitId);
            startActivity(intent);
        } else if (id == R.id.load_failed) {
            // The retry tap repeats the same request with the stored ids.
            mPresenter.getUnitDetail(courseId, unitId);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a test the unit's results have changed.
        if (requestCode == REQUEST_TEST && resultCode == RESULT_OK) {
            // A cancelled test, or any other request code, leaves the shown detail unchanged.
            mPresenter.getUnitDetail(courseId, unitId);
        }
    }
}
