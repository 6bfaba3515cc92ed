/*
 * Retrofit service declarations. Each method returns an RxJava Observable that runs the request
 * when subscribed and converts the response body to the declared type.
 */
package com.syviria.bookhome.networkinterface;

import com.syviria.bookhome.networkinterface.response.BookBigClassifyModel;
import com.syviria.bookhome.networkinterface.response.BookRankModel;
import com.syviria.bookhome.networkinterface.response.LuckyBagEntryModel;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Book-city requests (paths relative to RetrofitClient's base address): the floating lucky-bag
 * entry, the ranking and the categories.
 */
public interface IBookCity {
    @GET("core/bookcity/luckybag/check")
    Observable<LuckyBagModel> luckyBagCheck();

    @GET("core/bookcity/luckybag/entry")
    Observable<LuckyBagEntryModel> getLuckyBag();

    @POST("core/bookcity/luckybag/click")
    Observable<String> clickLuckyBag();

    /**
     * Pages are chosen by the pageIndex and pageSize query parameters.
     */
    @GET("core/bookcity/rank")
    Observable<List<BookRankModel>> getRankList(@Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize);

    @GET("core/bookcity/classify")
    Observable<List<BookBigClassifyModel>> getClassifyList();
}
