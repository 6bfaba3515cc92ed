/*
 * Posts reading logs to the server through BaseARService. One call sends a book guid and an out
 * page number as a JSON string; two others send lists of book or resource log beans as a JSON
 * array body. Each request runs on the IO scheduler, and its result reaches the given BaseObserver
 * on the Android main thread.
 */
package com.syviria.oldapp.dreambook.presenter;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.syviria.common.base.BasePresenter;
import com.syviria.network.BaseObserver;
import com.syviria.network.RetrofitClient;
import com.syviria.oldapp.dreambook.webapi.BaseARService;
import com.syviria.oldapp.dreambook.model.ReadBookLogBean;
import com.syviria.oldapp.dreambook.model.ReadResLogBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class BaseARPresenter extends BasePresenter {

    private Context mContext;

    public BaseARPresenter(Context context){
        super(context);
        mContext = context;
    }

    /**
     * Builds a fastjson object holding just these two keys and passes the service its serialized
     * string rather than a RequestBody.
     */
    public void readOutLogs(String bookGuid, String outPageNo, BaseObserver observer){
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("bookGuid",bookGuid);
        jsonObject.put("outPageNo", outPageNo);
        RetrofitClient.get().create(BaseARService.class).readOutLogs(jsonObject.toJSONString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * A null or empty list sends nothing and never subscribes the observer, so none of its
     * callbacks run. Otherwise fastjson serializes every bean into one array, which is sent as an
     * application/json body.
     */
    public void readBookLogs(List<ReadBookLogBean> readBookLogBeans, BaseObserver observer){
        if (readBookLogBeans != null && readBookLogBeans.size() > 0){
            JSONArray jsonArray = new JSONArray();
            jsonArray.addAll(readBookLogBeans);
            RequestBody body = RequestBody.create(MediaType.parse("application/json"),jsonArray.toJSONString());
            RetrofitClient.get().create(BaseARService.class).readBookLogs(body)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observer);
        }
    }

    /**
     * Uses the same guard and body format as readBookLogs, but for resource log beans and the
     * service's readResLogs call.
     */
    public void readResLogs(List<ReadResLogBean> readResLogBeans, BaseObserver observer){
        if (readResLogBeans != null && readResLogBeans.size() > 0){
            JSONArray jsonArray = new JSONArray();
            jsonArray.addAll(readResLogBeans);
            RequestBody body = RequestBody.create(MediaType.parse("application/json"),jsonArray.toJSONString());
            RetrofitClient.get().create(BaseARService.class).readResLogs(body)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observer);
        }
    }


}
