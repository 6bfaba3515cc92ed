/*
 * Retrofit GET that sends bookGuid as a query parameter and returns the zones parsed into a list
 * of BookDetailZone.
 */
package com.syviria.oldapp.dreambook.webapi;

import com.syviria.oldapp.dreambook.webapi.model.BookDetailZone;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 书籍详情: 书所在的专区
 */
public interface BookDetailApi {
    @GET("core/book/zones")
    Observable<List<BookDetailZone>> response(@Query("bookGuid") String bookGuid);
}
