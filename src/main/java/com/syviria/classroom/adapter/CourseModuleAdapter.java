/*
 * Maps each CourseModuleDetail to one of three row layouts by its module type, with an EmptyItem
 * for any other type. Unlike CourseAdapter, there are no header rows: the adapter position is the
 * list index. Rows are filled through setDataShow, which also receives the position. setModules
 * only replaces the reference, so the caller notifies the adapter afterwards.
 */
package com.syviria.classroom.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.syviria.classroom.adapter.itemview.CourseType1Item;
import com.syviria.classroom.adapter.itemview.CourseType2Item;
import com.syviria.classroom.adapter.itemview.CourseType3Item;
import com.syviria.classroom.adapter.itemview.EmptyItem;
import com.syviria.classroom.entity.CourseModuleDetail;
import com.syviria.common.base.BaseItem;

import java.util.List;

public class CourseModuleAdapter extends RecyclerView.Adapter<BaseItem> {

    Context mContext;
    List<CourseModuleDetail> courseModuleDetails;

    public CourseModuleAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public CourseModuleAdapter(Context mContext, List<CourseModuleDetail> modules) {
        this.mContext = mContext;
        this.courseModuleDetails = modules;
    }

    public void setModules(List<CourseModuleDetail> modules) {
        this.courseModuleDetails = modules;
    }

    private static final int FLOOR_AREA_1 =1;
    private static final int FLOOR_AREA_2 =2;
    private static final int FLOOR_AREA_3 =3;
    @Override
    public int getItemViewType(int position) {
        // A null or empty list, or a position outside it, gives -1, which onCreateViewHolder turns
        // into an EmptyItem.
        if(courseModuleDetails!=null && courseModuleDetails.size()>0){
            if(position>=0 && position <courseModuleDetails.size()){
                return courseModuleDetails.get(position).getModuleType();
            }
        }
        return -1;
    }

    @Override
    public BaseItem onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case FLOOR_AREA_1:
                return new CourseType1Item(mContext,parent);
            case FLOOR_AREA_2:
                return new CourseType2Item(mContext,parent);
            case FLOOR_AREA_3:
                return new CourseType3Item(mContext,parent);

            default:
                return new EmptyItem(mContext, parent);
        }
    }

    @Override
    public void onBindViewHolder(BaseItem holder, int position) {
        // An EmptyItem matches no branch and is left unbound.
        if(holder instanceof  CourseType1Item){
            CourseType1Item item =  (CourseType1Item) holder;
            item.setDataShow(courseModuleDetails.get(position), position);
        }else if(holder instanceof  CourseType2Item){
            CourseType2Item item =  (CourseType2Item) holder;
            item.setDataShow(courseModuleDetails.get(position), position);
        }else if(holder instanceof  CourseType3Item){
            CourseType3Item item =  (CourseType3Item) holder;
            item.setDataShow(courseModuleDetails.get(position), position);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows rather than throwing.
        if (courseModuleDetails == null) return 0;
        return courseModuleDetails.size();
    }
}
