/*
 * Lays out a page as a banner row at position 0, a navigation row at position 1, then one row per
 * CourseModuleDetail from position 2 on. Each module's own type picks one of three layouts, and
 * any other type gets an EmptyItem. The three setters only store references, so the caller must
 * notify the adapter after setting data. getItemViewType and onBindViewHolder both subtract 2 to
 * turn an adapter position into a module index.
 */
package com.syviria.classroom.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.syviria.classroom.adapter.itemview.BannerItemView;
import com.syviria.classroom.adapter.itemview.CourseNaviItem;
import com.syviria.classroom.adapter.itemview.CourseType1Item;
import com.syviria.classroom.adapter.itemview.CourseType2Item;
import com.syviria.classroom.adapter.itemview.CourseType3Item;
import com.syviria.classroom.adapter.itemview.EmptyItem;
import com.syviria.classroom.entity.CourseBanner;
import com.syviria.classroom.entity.CourseModuleDetail;
import com.syviria.classroom.entity.CourseNavigation;
import com.syviria.common.base.BaseItem;

import java.util.List;

public class CourseAdapter extends RecyclerView.Adapter<BaseItem> {

    Context mContext;

    List<CourseBanner> list;
    List<CourseNavigation> navigations;

    List<CourseModuleDetail> courseModuleDetails;


    public CourseAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void setList(List<CourseBanner> list) {
        this.list = list;
    }
    public void setNavigation(List<CourseNavigation> mNavigations){
        navigations = mNavigations;
    }

    public void setModules(List<CourseModuleDetail> modules) {
        courseModuleDetails = modules;
    }

    /**
     * The banner and navigation types are set apart from 1 to 3, because module rows use the raw
     * value of getModuleType as their view type.
     */
    public static final int TYPE_BANNER = 10;
    public static final int TYPE_NAVIGATION = 11;

    private static final int FLOOR_AREA_1 =1;
    private static final int FLOOR_AREA_2 =2;
    private static final int FLOOR_AREA_3 =3;

    @Override
    public int getItemViewType(int position) {
        if(position ==0){
            return TYPE_BANNER;
        }
        if(position ==1){
            return TYPE_NAVIGATION;
        }
        // For example, position 5 maps to module index 3, and that module's type becomes the view
        // type.
        if(position >1 && courseModuleDetails != null){
            return courseModuleDetails.get(position - 2).getModuleType();
        }
        // Only reached when no modules are set. The -1 falls to the default case and creates an
        // EmptyItem.
        return -1;
    }

    @Override
    public BaseItem onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_BANNER:
                return new BannerItemView(mContext, parent, null);
            case TYPE_NAVIGATION:
                return new CourseNaviItem(mContext, parent);
            case FLOOR_AREA_1:
                return new CourseType1Item(mContext,parent);
            case FLOOR_AREA_2:
                return new CourseType2Item(mContext,parent);
            case FLOOR_AREA_3:
                return new CourseType3Item(mContext,parent);

            // Unknown module types get an EmptyItem, which no branch in onBindViewHolder binds.
            default:
                return new EmptyItem(mContext, parent);
        }
    }

    @Override
    public void onBindViewHolder(BaseItem holder, int position) {

        // Binding dispatches on the holder's class rather than its view type. The banner and
        // navigation rows receive their whole lists, which are null until their setters run.
        if(holder instanceof  BannerItemView){
            ((BannerItemView) holder).bindData(list);
        } else if (holder instanceof CourseNaviItem){
            CourseNaviItem navi =  (CourseNaviItem) holder;
            navi.setData(navigations);
        } else if(holder instanceof  CourseType1Item){
            CourseType1Item item =  (CourseType1Item) holder;
            item.setData(courseModuleDetails.get(position-2));
        }else if(holder instanceof  CourseType2Item){
            CourseType2Item item =  (CourseType2Item) holder;
            item.setData(courseModuleDetails.get(position-2));
        }else if(holder instanceof  CourseType3Item){
            CourseType3Item item =  (CourseType3Item) holder;
            item.setData(courseModuleDetails.get(position-2));
        }
    }

    @Override
    public int getItemCount() {
        // With no modules, the banner and navigation rows still count as two items.
        if (courseModuleDetails == null){
            return 2;
        }
        return courseModuleDetails.size()+2;
    }
}
