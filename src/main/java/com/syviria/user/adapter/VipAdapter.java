/*
 * Builds the member home page list, a RecyclerView with a header row, a link row, a book row and
 * then one row per zone, all read from one VipHomePage. getItemViewType picks the row type from
 * the position alone, onCreateViewHolder builds the matching item, and onBindViewHolder fills it
 * from the home page's lists. The header holder is kept in a field so that bindData can refresh it
 * later, and addMore appends zones to the shared zone list before announcing the new rows.
 */
package com.syviria.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.syviria.common.base.BaseItem;
import com.syviria.user.adapter.itemview.VipBooksItem;
import com.syviria.user.adapter.itemview.VipHeaderItem;
import com.syviria.user.adapter.itemview.VipLinkItem;
import com.syviria.user.adapter.itemview.VipZoneItem;
import com.syviria.user.model.entity.VipHomePage;
import com.syviria.user.model.entity.VipZone;

import java.text.ParseException;
import java.util.List;

public class VipAdapter extends RecyclerView.Adapter<BaseItem> {
    /**
     * Row types are tied to fixed positions: 0 is the header, 1 the links, 2 the books, and 3
     * onward the zones.
     */
    private final int HEADER = 0;
    private final int LINK = 1;
    private final int BOOKS = 2;
    private final int ZONES = 3;
    private Context context;
    VipHomePage homePage;

    private VipHeaderItem vipHeaderItem;
    private ClickListenerInterface clickListenerInterface;

    public VipAdapter(Context context,VipHomePage homePage,ClickListenerInterface clickListenerInterface){
        this.context=context;
        this.homePage=homePage;
        this.clickListenerInterface=clickListenerInterface;
    }
    /**
     * Appends to the home page's own zone list, so the new zones become the last rows. Example: 4
     * zones plus 2 new ones gives a count of 3 + 6 = 9, so rows 7 and 8 are reported as inserted.
     */
    public void addMore(List<VipZone> vipZones){
        homePage.getVipZoneList().addAll(vipZones);
        notifyItemRangeInserted(getItemCount()-vipZones.size(),vipZones.size());
    }
    /**
     * Calls bindData on the cached header with null for both arguments. It does nothing if no
     * header holder has been created yet, and a ParseException is only printed.
     */
    public void bindData(){
        if (vipHeaderItem!=null){
            try {
                vipHeaderItem.bindData(null,null);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public int getItemViewType(int position) {
        switch (position){
            case 0:return HEADER;
            case 1:return LINK;
            case 2:return BOOKS;
            default:return ZONES;
        }
    }

    @Override
    public BaseItem onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType){
            case HEADER:
                // The header is stored as well as returned so that bindData can reach it. If
                // several headers are created, only the last one is kept.
                vipHeaderItem =new VipHeaderItem(context,parent,clickListenerInterface);
                return vipHeaderItem;
            case LINK:
                VipLinkItem linkItem = new VipLinkItem(context, parent);
                // The link list is handed over when the row is created, since onBindViewHolder
                // calls setData with no arguments.
                linkItem.setLinkList(homePage.getVipLinkList());
                return linkItem;
            case BOOKS:
                return new VipBooksItem(context,parent);
            case ZONES:
                return new VipZoneItem(context,parent);
        }
        // Only reached for a view type other than the four that getItemViewType returns.
        return null;
    }

    @Override
    public void onBindViewHolder(BaseItem holder, int position) {
        // Dispatches on the holder's class. Zone rows map position p to zone index p - 3, so
        // position 5 shows zone 2.
        if (holder instanceof VipHeaderItem) {
            try {
                ((VipHeaderItem)holder).bindData(homePage.getVipPriceList(),homePage.getVipActivityNotice());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else if (holder instanceof VipLinkItem) {
            ((VipLinkItem)holder).setData();
        } else if (holder instanceof VipBooksItem) {
            ((VipBooksItem)holder).bindData(homePage.getVipBookList());
        } else if (holder instanceof VipZoneItem) {
            ((VipZoneItem)holder).bindData(homePage.getVipZoneList().get(position-3));
        }
    }

    @Override
    public int getItemCount() {
        // The header is always counted. Zones count only when the book list is non-empty, and then
        // the link row is counted even with no links, as rows are fixed by position. Example:
        // 0 or 2 links, 3 books, 4 zones gives 1 + 1 + 1 + 4 = 7 rows.
        int ret = 1;
        if(homePage.getVipLinkList() != null && !homePage.getVipLinkList().isEmpty()){
            ret ++;
        }

        if(homePage.getVipBookList() != null && !homePage.getVipBookList().isEmpty()){
            ret = 3;
            if(homePage.getVipZoneList() != null) {
                ret += homePage.getVipZoneList().size();
            }
        }
        return ret;
    }

    /**
     * Passed to the header item so that it can report the user's action back to whoever built this
     * adapter.
     */
    public interface ClickListenerInterface{
        void receviveVip();
    }
}
