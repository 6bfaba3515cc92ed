/*
 * Retrofit GETs for resource downloads: one returns the list of BucketModel entries; the other
 * sends the resource url as a query parameter and returns a DownloadAliToken.
 */
package com.syviria.oldapp.dreambook.webapi;

import com.syviria.oldapp.dreambook.util.alioss.BucketModel;
import com.syviria.oldapp.dreambook.webapi.model.DownloadAliToken;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 资源下载: 存储桶列表和下载用的临时凭证
 */
public interface DownloadApi {
    @GET("core/oss/buckets")
    Observable<List<BucketModel>> getBucketModel();

    @GET("core/oss/token")
    Observable<DownloadAliToken> getAliToken(@Query("url") String url);
}
