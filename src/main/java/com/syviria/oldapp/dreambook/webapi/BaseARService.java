/*
 * Retrofit endpoints that POST reading logs and return each raw response as a String observable.
 * The out-log call takes a String body; the other two take an OkHttp RequestBody.
 */
package com.syviria.oldapp.dreambook.webapi;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 阅读日志上报：离开的页、书籍阅读记录、资源使用记录
 */
public interface BaseARService {
    @POST("core/read/out/log")
    Observable<String> readOutLogs(@Body String body);

    @POST("core/read/book/logs")
    Observable<String> readBookLogs(@Body RequestBody body);

    @POST("core/read/res/logs")
    Observable<String> readResLogs(@Body RequestBody body);
}
