package com.syviria.oldapp.dreambook.webapi;

import io.reactivex.Observable;
import retrofit2.http.GET;

/**
 * 启动时取标签引导(paths relative to RetrofitClient's base address)
 */
public interface TemporaryIdApi {
    @GET("core/tag/guides")
    Observable<String> getTagGuides();
}
