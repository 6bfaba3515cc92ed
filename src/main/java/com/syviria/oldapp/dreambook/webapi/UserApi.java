/*
 * Retrofit endpoints for the user's purchase records. Book logs are fetched with a POST whose
 * String body the caller builds; VIP records come from a plain GET.
 */
package com.syviria.oldapp.dreambook.webapi;

import com.syviria.dreambook.model.PurchaseBook;
import com.syviria.oldapp.dreambook.model.personal.VipRecord;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * 用户的购买(解锁)记录
 */
public interface UserApi {
    @POST("core/user/book/logs")
    Observable<List<PurchaseBook>> loadBookLogs(@Body String body);

    /** The login user's VIP purchases, newest first. */
    @GET("core/vip/records")
    Observable<List<VipRecord>> loadVipRecords();
}
