/*
 * Feeds a RecyclerView with homepage floors, one row per HomepageFirstModel, and picks the holder
 * type from the view type. setFloorList removes floors that have no items and stores the list that
 * rows are read from, so it must run before rows are bound. Each new holder gets this adapter as
 * its click callback. The adapter logs those clicks and passes them on to one outer
 * ScanBookZoneAdapterInterface, and drops them while none is set. getItemViewType reports
 * FLOOR_LIST for every position.
 */
package com.syviria.bookhome.itemview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.syviria.bookhome.itemview.EmptyItem;
import com.syviria.bookhome.itemview.ScanBookTypeArea1Item;
import com.syviria.bookhome.itemview.ScanBookTypeArea2Item;
import com.syviria.bookhome.itemview.ScanBookTypeListItem;
import com.syviria.bookhome.networkinterface.response.HomepageFirstModel;
import com.syviria.bookhome.networkinterface.response.HomepageItemModel;
import com.syviria.mcl.Log;

import java.util.List;

/**
 * Acts as the shared callback for the three holder kinds, so one outer listener gets clicks from
 * every row.
 */
public class ScanBookZoneAdapter extends RecyclerView.Adapter implements ScanBookTypeArea1Item.ScanBookTypeArea1ItemInterface,ScanBookTypeArea2Item.ScanBookTypeArea2ItemInterface,ScanBookTypeListItem.ScanBookTypeListItemInterface {

    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder; they must
     * stay distinct.
     */
    private static final int FLOOR_LIST = 1;
    private static final int FLOOR_AREA_1 = 2;
    private static final int FLOOR_AREA_2 = 3;

    private Context context;
    /**
     * Holds the caller's own list after setFloorList has pruned it. It is null until set, and
     * getItemCount reports that as zero rows.
     */
    private List<HomepageFirstModel> floorList;
    private ScanBookZoneAdapterInterface scanBookZoneAdapterInterface;


    /**
     * Receives the passed-on clicks: item clicks carry an index or an item model, and "more"
     * clicks carry the whole floor.
     */
    public interface ScanBookZoneAdapterInterface {
        void onArea1ItemClick(int index);
        void onArea2ItemClick(int index);

        void onTypeListItemClick(HomepageItemModel item);

        void onArea1FloorMoreClick(HomepageFirstModel floorItem);
        void onArea2FloorMoreClick(HomepageFirstModel floorItem);
        void onTypeListFloorMoreClick(HomepageFirstModel floorItem);
    }


    public ScanBookZoneAdapter(Context context) {
        this.context = context;
    }


    /**
     * Maps each view type to a new holder and registers this adapter as its click listener before
     * returning it, so clicks reach the methods below that pass them on.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case FLOOR_LIST:
                ScanBookTypeListItem scanBookTypeListItem = new ScanBookTypeListItem(context, parent);
                scanBookTypeListItem.setScanBookTypeListItemInterface(this);
                return scanBookTypeListItem;
            case FLOOR_AREA_1:
                ScanBookTypeArea1Item scanBookTypeArea1Item = new ScanBookTypeArea1Item(context, parent);
                scanBookTypeArea1Item.setScanBookTypeArea1ItemInterface(this);
                return scanBookTypeArea1Item;
            case FLOOR_AREA_2:
                ScanBookTypeArea2Item scanBookTypeArea2Item = new ScanBookTypeArea2Item(context, parent);
                scanBookTypeArea2Item.setScanBookTypeArea2ItemInterface(this);
                return scanBookTypeArea2Item;
        }
        // Any view type outside the three codes gets an EmptyItem, which onBindViewHolder leaves
        // unbound.
        return new EmptyItem(context, parent);
    }

    /**
     * Chooses the setData call by the holder's runtime class and passes the floor at this
     * position; position indexes the pruned list.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ScanBookTypeListItem) {
            ((ScanBookTypeListItem)holder).setData(floorList.get(position));
        } else if (holder instanceof ScanBookTypeArea1Item) {
            ((ScanBookTypeArea1Item)holder).setData(floorList.get(position));
        } else if (holder instanceof ScanBookTypeArea2Item) {
            ((ScanBookTypeArea2Item)holder).setData(floorList.get(position));
        } else if (holder instanceof EmptyItem) {

        }
    }

    @Override
    public int getItemCount() {
        return floorList == null ? 0 : floorList.size();
    }


    @Override
    public int getItemViewType(int position) {
        return FLOOR_LIST;
    }


    /**
     * Works on the caller's list in place: floors whose getItems() is empty are removed from that
     * same object before it is stored.
     */
    public void setFloorList(List<HomepageFirstModel> floorList) {
        if(floorList!= null && floorList.size()>0){
            // Walks from the end so that removing index i never shifts a floor not yet checked.
            // Example: item counts [2,0,3,0] remove index 3, then index 1, leaving [2,3].
            for(int i =floorList.size()-1;i>=0;i--){
                if(floorList.get(i).getItems().size()==0){
                    floorList.remove(i);
                }
            }
        }
        this.floorList = floorList;
    }

    @Override
    public void onArea1ItemClick(int index) {
        Log.i("ScanBookZoneAdapter", "111-onArea1ItemClick = " + index);
        // Each of these methods checks the outer listener first; without one the click is only
        // logged and goes no further.
        if (scanBookZoneAdapterInterface != null) {
            scanBookZoneAdapterInterface.onArea1ItemClick(index);
        }
    }

    @Override
    public void onArea1FloorMoreClick(HomepageFirstModel floorItem) {
        Log.i("ScanBookZoneAdapter", "111-onArea1FloorMoreClick = " + floorItem.getModuleName());
        if (scanBookZoneAdapterInterface != null) {
            scanBookZoneAdapterInterface.onArea1FloorMoreClick(floorItem);
        }
    }

    @Override
    public void onArea2ItemClick(int index) {
        Log.i("ScanBookZoneAdapter", "222-onArea2ItemClick = " + index);
        if (scanBookZoneAdapterInterface != null) {
            scanBookZoneAdapterInterface.onArea2ItemClick(index);
        }
    }

    @Override
    public void onArea2FloorMoreClick(HomepageFirstModel floorItem) {
        Log.i("ScanBookZoneAdapter", "222-onArea2FloorMoreClick = " + floorItem.getModuleName());
        if (scanBookZoneAdapterInterface != null) {
            scanBookZoneAdapterInterface.onArea2FloorMoreClick(floorItem);
        }
    }

    /**
     * Unlike the other click methods, this one passes the item on without logging.
     */
    @Override
    public void onTypeListItemClick(HomepageItemModel item) {
        if (scanBookZoneAdapterInterface != null) {
            scanBookZoneAdapterInterface.onTypeListItemClick(item);
        }
    }

    @Override
    public void onTypeListFloorMoreClick(HomepageFirstModel floorItem) {
        Log.i("ScanBookZoneAdapter", "4444-onFloorMoreClick = " + floorItem.getModuleName());
        if (scanBookZoneAdapterInterface != null) {
            scanBookZoneAdapterInterface.onTypeListFloorMoreClick(floorItem);
        }
    }

    public void setScanBookZoneAdapterInterface(ScanBookZoneAdapterInterface scanBookZoneAdapterInterface) {
        this.scanBookZoneAdapterInterface = scanBookZoneAdapterInterface;
    }
}
