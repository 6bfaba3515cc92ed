/*
 * Drives a zone package detail screen through a ZonePackageTask, which loads the detail into a
 * list and adapter supplied by the caller. initDataRequest must run first, because refreshData and
 * loadMore do nothing while no task exists. A successful reset pushes the purchase state,
 * description, prices and total count from the task to the view; with no network, the network
 * status is shown instead. getUserInfo fetches user info and opens the buy dialog with its
 * getUserMXZ value.
 */
package com.syviria.bookhome.present;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.syviria.bookhome.networkinterface.IZonePackageDetail;
import com.syviria.bookhome.networkinterface.ZonePackageTask;
import com.syviria.bookhome.networkinterface.response.UserInfo;
import com.syviria.bookhome.view.ZonePackageDetailView;
import com.syviria.common.base.BasePresenter;
import com.syviria.network.BaseObserver;
import com.syviria.network.RetrofitClient;
import com.syviria.pagination.BaseTaskListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class ZonePackageDetailPresenter extends BasePresenter {
    private ZonePackageDetailView view;
    private ZonePackageTask task;
    private BaseTaskListener taskListener = new BaseTaskListener(){
        @Override
        public void onExcuteResetSuccess() {
            // A purchase flag of 1 means bought; any other value shows the package as not bought.
            view.setBuyStatus(task.getModelInfo().getIsPurchase()==1);
            view.setDetailDescription(task.getModelInfo().getDesc());
            view.setPrice(task.getModelInfo().getAlreadyDiscountPrice(),task.getModelInfo().getSuitPrice());
            view.setZoneTotalNum(task.getTotalZone());
            view.showNetStatus(false);
        }

        @Override
        public void onExcuteResetNoNetwork() {
            super.onExcuteResetNoNetwork();
            view.showNetStatus(true);
        }
    };


    public ZonePackageDetailPresenter(Context context,ZonePackageDetailView view){
        super(context);
        this.view = view;
    }

    public void initDataRequest(int id, RecyclerView.Adapter adapter, List dataList) {
        // Replaces any earlier task; the list and adapter are passed through for the task to fill
        // and refresh.
        task = new ZonePackageTask(context,id,dataList,adapter,taskListener);
    }

    public void refreshData() {
        if(task!= null){
            task.excuteReset();
        }
    }

    public void loadMore(){
        // Loads further pages only while the task reports needFresh().
        if(task!= null && task.needFresh()){
            task.excute();
        }
    }

    public void getUserInfo(){

        RetrofitClient.get().create(IZonePackageDetail.class).getUserInfo().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<UserInfo>(context){
                    @Override
                    public void onNext(UserInfo userInfo) {
                        // The value is narrowed by an int cast before the dialog receives it.
                        view.showBuyDialog((int)userInfo.getUserMXZ());
                    }
                });
    }

}
