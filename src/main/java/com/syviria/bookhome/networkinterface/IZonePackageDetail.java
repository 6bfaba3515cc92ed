package com.syviria.bookhome.networkinterface;

import com.syviria.bookhome.networkinterface.response.UserInfo;
import com.syviria.bookhome.networkinterface.response.ZonePackageDetailModel;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Zone-package (suit) detail, the user's coin balance, and buying the package with coins.
 */
public interface IZonePackageDetail {
    @GET("core/zone/suit")
    Observable<ZonePackageDetailModel> getPackageDetail(@Query("suitId") int suitId, @Query("pageIndex") int pageIndex,
                                                        @Query("pageSize") int pageSize);

    @GET("core/user/info")
    Observable<UserInfo> getUserInfo();

    /**
     * body is the JSON {"suitId": n}.
     */
    @POST("core/zone/suit/buy")
    Observable<ZonePackageDetailModel> buyPackage(@Body String body);
}
