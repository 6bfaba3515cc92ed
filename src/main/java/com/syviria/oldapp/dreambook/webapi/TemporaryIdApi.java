package com.syviria.oldapp.dreambook.webapi;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 启动时取标签引导，未登录时取临时用户id (paths relative to RetrofitClient's base address)
 */
public interface TemporaryIdApi {
    @GET("core/tag/guides")
    Observable<String> getTagGuides();

    /** Body (encrypted): {"userId": n}, a guest user for this device. */
    @GET("user/temporary/id")
    Observable<String> getTemporaryId(@Query("deviceId") String deviceId);
}
