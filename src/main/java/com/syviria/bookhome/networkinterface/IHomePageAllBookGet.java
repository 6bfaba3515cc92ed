package com.syviria.bookhome.networkinterface;

import com.syviria.bookhome.networkinterface.response.GiftPackagesInfo;
import com.syviria.bookhome.networkinterface.response.HomeWordLinkModel;
import com.syviria.bookhome.networkinterface.response.HomepageFirstModel;
import com.syviria.bookhome.networkinterface.response.HomepageNaviModel;
import com.syviria.bookhome.networkinterface.response.PageBannerModel;
import com.syviria.bookhome.networkinterface.response.ScanReadModel;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The content of a book-city page template (tempId): floors, banners, navigation, search words,
 * the gift package, and the scan-read books of a zone item.
 */
public interface IHomePageAllBookGet {
    @GET("core/homepage/floors")
    Observable<List<HomepageFirstModel>> getFloors(@Query("tempId") int tempId);

    @GET("core/homepage/banners")
    Observable<List<PageBannerModel>> getBanners(@Query("tempId") int tempId);

    @GET("core/homepage/navis")
    Observable<List<HomepageNaviModel>> getNavis(@Query("tempId") int tempId);

    @GET("core/homepage/wordlinks")
    Observable<List<HomeWordLinkModel>> getWordLinks();

    @GET("core/homepage/giftpackage")
    Observable<GiftPackagesInfo> getGiftPackagesInfo();

    /**
     * Books of a scan-read zone item, optionally narrowed to names containing bookName.
     */
    @GET("core/scanread/books")
    Observable<ScanReadModel> getMoreScanBooks(@Query("itemId") int itemId, @Query("itemType") int itemType,
                                               @Query("bookName") String bookName, @Query("pageIndex") int pageIndex,
                                               @Query("pageSize") int pageSize);
}
