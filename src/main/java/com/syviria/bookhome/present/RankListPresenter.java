/*
 * Starts the rank list. The adapter and a RankListTask share this presenter's single rankList, so
 * the rows the task loads into that list are the rows the adapter shows. initData connects both
 * and runs the first reset load; each call builds a new task over the same list.
 */
package com.syviria.bookhome.present;

import android.content.Context;

import com.syviria.bookhome.itemview.adapter.RankListAdapter;
import com.syviria.bookhome.networkinterface.RankListTask;
import com.syviria.bookhome.networkinterface.response.BookRankModel;
import com.syviria.common.base.BasePresenter;
import com.syviria.pagination.BaseTaskListener;

import java.util.ArrayList;
import java.util.List;

public class RankListPresenter extends BasePresenter{
    private List<BookRankModel> rankList = new ArrayList<>();
    private RankListTask rankListTask;

    public RankListPresenter(Context context){
        super(context);
    }


    public void initData(RankListAdapter rankListAdapter) {
        rankListAdapter.setRankList(rankList);

        rankListTask = new RankListTask(context,rankList,rankListAdapter,new BaseTaskListener(){

            @Override
            public void onExcuteResetEnd() {

            }
        });
        rankListAdapter.setRankListTask(rankListTask);
        rankListTask.excuteReset();
    }




}
