/*
 * Fetches the zones of one zone package, chosen by the suitId given to the constructor, one page
 * at a time, and appends them to the list held by Task_Base. The page count comes from the server,
 * not from a short page: onGetResult copies totalPage from each response. It also keeps the whole
 * response in modelInfo, which getModelInfo and getTotalZone read until the next page replaces it.
 */
package com.syviria.bookhome.networkinterface;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.syviria.bookhome.networkinterface.response.ZonePackageDetailModel;
import com.syviria.network.BaseObserver;
import com.syviria.network.RetrofitClient;
import com.syviria.pagination.BaseTaskListener;
import com.syviria.pagination.Task_Base;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Pages through the zones of one zone package. The package information of the latest page is
 * kept in modelInfo.
 */
public class ZonePackageTask extends Task_Base<ZonePackageDetailModel> {
    private int suitId;
    private ZonePackageDetailModel modelInfo;

    public ZonePackageTask(Context context, int suitId, List list, RecyclerView.Adapter adapter, BaseTaskListener listener) {
        super(context, list, adapter, listener);
        this.suitId = suitId;
    }

    @Override
    public void onGetResult(ZonePackageDetailModel result) {
        // Replaced on every page. Until the first result arrives it stays null, so getModelInfo
        // returns null.
        modelInfo = result;
        totalPage = result.getTotalPage();
        if (result.getZones() != null) {
            list.addAll(result.getZones());
        }
        // onSuccess receives only this page's zones, which can be null when the response has none.
        onSuccess(result.getZones());
    }

    @Override
    public void post(BaseObserver<ZonePackageDetailModel> observer, int pageNum) {
        RetrofitClient.get().create(IZonePackageDetail.class).getPackageDetail(suitId, pageNum, countPerPage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public ZonePackageDetailModel getModelInfo() {
        return modelInfo;
    }

    public int getTotalZone() {
        // Before any page has arrived this returns 0 instead of reading a null model.
        return modelInfo == null ? 0 : modelInfo.getZoneCount();
    }
}
