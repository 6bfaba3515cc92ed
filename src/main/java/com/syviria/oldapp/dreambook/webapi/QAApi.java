/*
 * Retrofit endpoints for the quiz challenge. Each call returns an Observable that the caller
 * subscribes to, as QAChallengePropsTask and MedalPresenter do.
 */
package com.syviria.oldapp.dreambook.webapi;

import com.syviria.network.utils.retrofitUtils.BaseModel;
import com.syviria.oldapp.dreambook.model.gson.GsRank;
import com.syviria.oldapp.dreambook.webapi.model.MedalList;
import com.syviria.oldapp.dreambook.webapi.model.QAChallengeProp;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 答题: 道具商店、购买道具、勋章
 */
public interface QAApi {
    /**
     * pageIndex and pageSize go out as query parameters; QAChallengePropsTask passes its current
     * page number and countPerPage.
     */
    @GET("qa/challenge/props")
    Observable<List<QAChallengeProp>> getProps(@Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize);

    /**
     * The body is a String, so the caller serialises the purchase request itself.
     */
    @POST("qa/challenge/prop/buy")
    Observable<BaseModel> buyProp(@Body String body);

    @GET("qa/medals")
    Observable<MedalList> getMedals();

    @GET("qa/challenge/ranking")
    Observable<GsRank> getChallengeRanking();
}
