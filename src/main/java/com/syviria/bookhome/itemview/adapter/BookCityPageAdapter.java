/*
 * Feeds a RecyclerView with the book city page in one of two layouts, chosen at construction. In
 * the home layout the first four rows are fixed slots (search link, banner, navigation, gift
 * package) and the floors from floorList start at row 4. In the classify layout row 0 is a banner
 * and the floors start at row 1. Callers store data through the setters; the RecyclerView then
 * asks getItemViewType for a code, onCreateViewHolder builds the matching item, and
 * onBindViewHolder gives it its data. setTimeRefresh drives the link and banner rows that were
 * bound most recently.
 */
package com.syviria.bookhome.itemview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.syviria.bookhome.itemview.AllBookLinkItem;
import com.syviria.bookhome.itemview.BookBannerItem;
import com.syviria.bookhome.itemview.BookNaviItem;
import com.syviria.bookhome.itemview.BookTypeArea1Item;
import com.syviria.bookhome.itemview.BookTypeArea2Item;
import com.syviria.bookhome.itemview.BookTypeDetailItem;
import com.syviria.bookhome.itemview.BookTypeListItem;
import com.syviria.bookhome.itemview.BookTypeZonePackageItem;
import com.syviria.bookhome.itemview.EmptyItem;
import com.syviria.bookhome.itemview.HomeLabelItem;
import com.syviria.bookhome.itemview.PackageStatusItem;
import com.syviria.bookhome.networkinterface.response.GiftPackagesInfo;
import com.syviria.bookhome.networkinterface.response.HomePackageStatus;
import com.syviria.bookhome.networkinterface.response.HomeWordLinkModel;
import com.syviria.bookhome.networkinterface.response.HomepageFirstModel;
import com.syviria.bookhome.networkinterface.response.HomepageNaviModel;
import com.syviria.bookhome.networkinterface.response.PageBannerModel;

import java.util.List;

public class BookCityPageAdapter extends RecyclerView.Adapter {
    /**
     * getItemViewType returns a floor's getType() unchanged, so floor data selects a real item
     * only when its type equals one of codes 1 to 6. Codes 11 to 14 are assigned only to the fixed
     * home rows.
     */
    private static final int FLOOR_LIST = 1;    //列表
    private static final int FLOOR_DETAIL = 2;
    private static final int FLOOR_AREA_1 = 3;
    private static final int FLOOR_AREA_2 = 4;
    private static final int FLOOR_AREA_3 = 5;
    private static final int FLOOR_LABEL = 6;
    private static final int LINK = 11;
    private static final int BANNER = 12;
    private static final int NAVI = 13;
    private static final int GIFT = 14;
    private String specialName;
    /**
     * These hold the link and banner holders that were bound most recently, so that setTimeRefresh
     * can advance them. Both stay null until such a row has been bound.
     */
    private BookBannerItem bannerItem;
    private AllBookLinkItem linkItem;
    private List<HomeWordLinkModel> linkList;
    private GiftPackagesInfo giftPackagesInfo;
    private List<PageBannerModel> bannerList;
    private List<HomepageNaviModel> naviList;
    private HomePackageStatus homePackageStatus;
    private List<HomepageFirstModel> floorList;
    private boolean isHomePage=true;//false是分类，分类时不需要走专区的一系列数据。


    private Context context;


    public BookCityPageAdapter(Context context,boolean isHomePage) {
        this.context = context;
        this.isHomePage=isHomePage;
    }

    /**
     * Unknown codes fall to the default and get an EmptyItem, so every code yields a holder. This
     * includes the 0 that getItemViewType returns for an empty home slot.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int type) {
        RecyclerView.ViewHolder rv = null;
        switch (type) {
            case FLOOR_LIST:    //列表
                rv = new BookTypeListItem(context, parent);
                break;
            case FLOOR_DETAIL:  //左侧详情+右侧列表
                rv = new BookTypeDetailItem(context, parent);
                break;
            case FLOOR_AREA_1:  //左右2个
                rv = new BookTypeArea1Item(context, parent);
                break;
            case FLOOR_AREA_2:  //上下两行
                rv = new BookTypeArea2Item(context, parent);
                break;
            case FLOOR_LABEL:  //小标签
                rv = new HomeLabelItem(context, parent);
                break;
            case LINK:  //搜索
                rv = new AllBookLinkItem(context, parent);
                break;
            case FLOOR_AREA_3:  //左右+横排2个
                rv = new BookTypeZonePackageItem(context, parent);
                break;
            case BANNER:  //轮播
                rv = new BookBannerItem(context, parent);
                break;
            case NAVI:  //金刚区
                rv = new BookNaviItem(context, parent);
                break;
            case GIFT:  //礼包狀態
                rv = new PackageStatusItem(context, parent);
                break;
            default:
                rv = new EmptyItem(context, parent);
                break;
        }
        return rv;
    }

    /**
     * Holders are told apart by their class, not by the view type code. Floor rows read floorList
     * at the position minus the header count, which is 4 on the home page and 1 on the classify
     * page. For example, home row 6 shows floorList.get(2). EmptyItem rows get no data.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof AllBookLinkItem) {
            linkItem = (AllBookLinkItem) holder;
            linkItem.setData(specialName, linkList);
        } else if (holder instanceof BookBannerItem) {
            bannerItem = (BookBannerItem) holder;
            bannerItem.setData(bannerList);
        } else if (holder instanceof BookNaviItem) {
            ((BookNaviItem) holder).setData(naviList);
        } else if (holder instanceof BookTypeListItem) {
            if (isHomePage){
                ((BookTypeListItem) holder).setData(floorList.get(position - 4));
            }else {
                ((BookTypeListItem) holder).setData(floorList.get(position - 1));
            }

        } else if (holder instanceof BookTypeDetailItem) {
            if (isHomePage){
                ((BookTypeDetailItem) holder).setData(floorList.get(position - 4));
            }else {
                ((BookTypeDetailItem) holder).setData(floorList.get(position - 1));
            }
        } else if (holder instanceof BookTypeArea1Item) {
            if (isHomePage){
                ((BookTypeArea1Item) holder).setData(floorList.get(position - 4));
            }else {
                ((BookTypeArea1Item) holder).setData(floorList.get(position - 1));
            }
        } else if (holder instanceof BookTypeArea2Item) {
            if (isHomePage){
                ((BookTypeArea2Item) holder).setData(floorList.get(position - 4));
            }else {
                ((BookTypeArea2Item) holder).setData(floorList.get(position - 1));
            }
        } else if (holder instanceof PackageStatusItem) {
            ((PackageStatusItem) holder).setData(giftPackagesInfo);
        } else if (holder instanceof BookTypeZonePackageItem) {
            if (isHomePage){
                ((BookTypeZonePackageItem) holder).setData(floorList.get(position - 4));
            }else {
                ((BookTypeZonePackageItem) holder).setData(floorList.get(position - 1));
            }

        } else if (holder instanceof HomeLabelItem) {
            if (isHomePage){
                ((HomeLabelItem) holder).setData(floorList.get(position - 4));
            }else {
                ((HomeLabelItem) holder).setData(floorList.get(position - 1));
            }
        } else if (holder instanceof EmptyItem) {

        }

    }

    /**
     * The home page always reports four header rows, even while floorList is null, so the fixed
     * slots render before floor data arrives. The classify page reports no rows, not even its
     * banner, until floorList is set.
     */
    @Override
    public int getItemCount() {
        if (!isHomePage){
            return floorList == null ? 0 : floorList.size() + 1;
        }else {
            return floorList == null ? 4 : floorList.size() + 4;
        }



    }


    @Override
    public int getItemViewType(int position) {
        if (!isHomePage){
            if (position==0){
                return BANNER;
            }else {
                return floorList.get(position - 1).getType();
            }
        }else {
            // Each home header slot keeps its position even when its data is missing. Such a row
            // falls through to return 0 and is shown as an EmptyItem, which keeps the floor offset
            // fixed at 4. Position 0 is a link row when there is at least one link or specialName
            // is non-null.
            if (position == 0 && ((linkList!=null && linkList.size()>0) || specialName!=null)){
                return LINK;
            }

            if (position == 1) {
                return BANNER;
            }

            if (position == 2  && (naviList!=null && naviList.size()>0)) {
                return NAVI;
            }

            if (position == 3 && giftPackagesInfo!=null) {
                return GIFT;
            }

            if (position > 3 && floorList != null) {
                return floorList.get(position - 4).getType();
            }
            return 0;
        }

    }

    /**
     * 时间轮播，调用一次，更换一次文案和banner。
     */
    public void setTimeRefresh() {
        // Either row is skipped until it has been bound at least once. Only the holder bound most
        // recently is advanced.
        if (linkItem != null) {
            linkItem.switchText();
        }

        if (bannerItem != null) {
            bannerItem.switchBanner();
        }
    }


    /**
     * The setters only store references and do not notify the RecyclerView, so the caller must
     * trigger a refresh after changing data.
     */
    public void setSpecialName(String specialName) {
        this.specialName = specialName;
    }

    public void setLinkList(List<HomeWordLinkModel> data) {
        this.linkList = data;
    }

    public void setBannerList(List<PageBannerModel> model) {
        this.bannerList = model;
    }

    public void setNaviList(List<HomepageNaviModel> model) {
        this.naviList = model;
    }

    public void setGiftPackageImage(HomePackageStatus model) {
        this.homePackageStatus = model;
    }

    public void setGiftPackagesInfo(GiftPackagesInfo model) {
        this.giftPackagesInfo = model;
    }

    /**
     * Floors whose getItems() list is empty are removed from the passed list itself, not from a
     * copy. Walking from the end keeps the indices still to be visited valid after a removal. For
     * [A with 2 items, B empty, C empty], i = 2 removes C and i = 1 removes B, leaving [A]. A null
     * or empty list is stored as is.
     */
    public void setFloorList(List<HomepageFirstModel> floorList) {
        if (floorList != null && floorList.size() > 0) {
            for (int i = floorList.size() - 1; i >= 0; i--) {
                if(floorList.get(i).getItems().size()==0){
                    floorList.remove(i);
                }
            }
        }
        this.floorList = floorList;
    }
}
