/*
 * Declares the VIP endpoints as Retrofit calls that return RxJava Observables. Nothing is sent
 * until a caller subscribes, and each subscription makes its own request. The paths have no
 * leading slash, so they resolve under the base address's path. Write calls are typed as String
 * replies, while reads are typed as the model classes.
 */
package com.syviria.user.api;

import com.syviria.user.model.entity.ReceiverInfo;
import com.syviria.user.model.entity.UserInfo;
import com.syviria.user.model.entity.VipBannerItem;
import com.syviria.user.model.entity.VipCenterModules;
import com.syviria.user.model.entity.VipHomePage;
import com.syviria.user.model.entity.VipPrice;
import com.syviria.user.model.entity.VipPrivilegeModel;
import com.syviria.user.model.entity.VipTask;
import com.syviria.user.model.entity.VipZone;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The user's VIP account, relative to RetrofitClient's base address: state, plans, privileges,
 * VIP-centre content, tasks and the gift address.
 */
public interface UserApiService {
    @GET("core/vip/user")
    Observable<UserInfo> getUserInfo();

    @GET("core/vip/prices")
    Observable<List<VipPrice>> getVipPrices();

    @GET("core/vip/privileges")
    Observable<List<VipPrivilegeModel>> getPrivileges();

    @GET("core/vip/center/modules")
    Observable<VipCenterModules> getVipCenterModules();

    @GET("core/vip/center/banners")
    Observable<List<VipBannerItem>> getVipBanners();

    @POST("core/vip/zone/browse")
    Observable<String> vipZoneBrowse(@Query("zoneId") int zoneId);

    @GET("core/vip/task")
    Observable<VipTask> getVipTask();

    /**
     * conditionType is the condition type of the VipTaskItem whose award is being claimed.
     */
    @POST("core/vip/task/award")
    Observable<String> receiveTaskAward(@Query("conditionType") int conditionType);

    @GET("core/vip/homepage")
    Observable<VipHomePage> getVipHomePage();

    /**
     * pageIndex and pageSize select one page of zones, and VipHomePage collects these pages into
     * its zone list.
     */
    @GET("core/vip/zones")
    Observable<List<VipZone>> getVipZones(@Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize);

    @POST("core/vip/receive")
    Observable<String> receiveVip();

    @GET("core/user/address")
    Observable<ReceiverInfo> getReceiverInfo();

    /**
     * body is the ReceiverInfo as JSON.
     */
    @POST("core/user/address/update")
    Observable<String> receiveAddressUpdate(@Body String body);
}
