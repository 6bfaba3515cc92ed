package com.syviria.user.api;

import com.syviria.user.model.entity.VipWelfare;
import com.syviria.user.model.entity.VipWelfareItem;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * VIP coupons (welfare), relative to RetrofitClient's base address.
 */
public interface VipWelfareService {
    /**
     * One page of the coupons VIP members can claim.
     */
    @GET("core/vip/welfare")
    Observable<VipWelfare> getVipWelfare(@Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize);

    /**
     * Claims a coupon; body is the JSON {"couponId": n}.
     */
    @POST("core/user/coupon/add")
    Observable<VipWelfare> userCouponAdd(@Body String body);

    @GET("core/vip/welfare/detail")
    Observable<VipWelfareItem> getDetail(@Query("couponId") int couponId, @Query("pageType") int pageType);

    /**
     * One page of the user's own coupons: still usable (available) or used and expired.
     */
    @GET("core/user/coupon/list")
    Observable<List<VipWelfareItem>> getMyWelfare(@Query("available") boolean available, @Query("pageType") int pageType,
                                                  @Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize);
}
