package com.syviria.oldapp.dreambook.manager;

import android.content.Context;

import com.syviria.network.BaseObserver;
import com.syviria.network.RetrofitClient;
import com.syviria.oldapp.dreambook.model.gson.GsRank;
import com.syviria.oldapp.dreambook.webapi.QAApi;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 段位排名: loads the QA challenge ranking (the list and the login user's own place) and hands it
 * to the screen.
 */
public class RankManager {

    public interface IRank {
        void onRank(GsRank gsRank);
    }

    /** The screen passed in is the IRank; being a Context too, it shows the request's errors. */
    public static void getRank(final IRank iRank) {
        Context context = iRank instanceof Context ? (Context) iRank : null;
        RetrofitClient.get().create(QAApi.class).getChallengeRanking()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<GsRank>(context) {
                    @Override
                    public void onNext(GsRank gsRank) {
                        iRank.onRank(gsRank);
                    }
                });
    }
}
