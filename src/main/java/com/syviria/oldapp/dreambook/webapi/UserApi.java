package com.syviria.oldapp.dreambook.webapi;

import com.syviria.dreambook.model.PurchaseBook;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 用户的购买(解锁)记录
 */
public interface UserApi {
    @POST("core/user/book/logs")
    Observable<List<PurchaseBook>> loadBookLogs(@Body String body);
}
