/*
 * Single Retrofit POST that sends a String body to the book status check and returns the raw
 * response.
 */
package com.syviria.oldapp.dreambook.webapi;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 书架书籍状态检查
 */
public interface BaseApi {
    @POST("core/book/status/check")
    Observable<String> checkBookStatus(@Body String body);
}
