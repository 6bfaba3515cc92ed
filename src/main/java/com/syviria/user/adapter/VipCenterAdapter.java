/*
 * Lays out the member center as a vertical series of floors, one per VipCenterList module, where
 * each module's moduleType picks which floor item is created. getItemViewType reads the type from
 * the module at that position, onCreateViewHolder builds the matching item (or an EmptyItem for
 * any other type), and onBindViewHolder passes the same module's name and details into it. Welfare
 * floors get the presenter and limit-free floors get the local book list when they are created.
 * Cooperate floors report taps back here, and they are forwarded to the presenter.
 */
package com.syviria.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.syviria.dreambook.model.Book;
import com.syviria.user.adapter.itemview.EmptyItem;
import com.syviria.user.adapter.itemview.VipArea1Item;
import com.syviria.user.adapter.itemview.VipArea2Item;
import com.syviria.user.adapter.itemview.VipBookItem;
import com.syviria.user.adapter.itemview.VipBuyVipItem;
import com.syviria.user.adapter.itemview.VipCenterWelfareItem;
import com.syviria.user.adapter.itemview.VipCooperateItem;
import com.syviria.user.adapter.itemview.VipLimitFreeItem;
import com.syviria.user.model.entity.VipCenterList;
import com.syviria.user.model.entity.VipCenterModules;
import com.syviria.user.presenter.VipNewPresenter;

import java.util.List;

/**
 * Implements the cooperate floor's callback so that each cooperate item can pass its clicks here
 * through onItemClick.
 */
public class VipCenterAdapter extends RecyclerView.Adapter implements VipCooperateItem.VipZoneItemInterface{
    private Context mContext;
    private List<VipCenterList> vipCenterLists;
    private VipNewPresenter vipNewPresenter;
    /**
     * A null modules object leaves the module list null, which gives zero rows until myNotify
     * supplies one.
     */
    public VipCenterAdapter(Context mContext, VipCenterModules vipCenterModules, VipNewPresenter vipNewPresenter, List<Book> dbBookList) {
        this.mContext = mContext;
        this.vipNewPresenter=vipNewPresenter;
        this.dbBookList=dbBookList;
        if (vipCenterModules!=null){
            this.vipCenterLists = vipCenterModules.getList();
        }
    }

    /**
     * Local books handed to limit-free floors when they are created.
     */
    private List<Book> dbBookList;
    /**
     * A null argument keeps the previous value, so neither the modules nor the books can be
     * cleared through here. The whole list is redrawn in any case.
     */
    public void myNotify(VipCenterModules vipCenterModules,List<Book> dbBookList) {
        if (vipCenterModules!=null) {
            this.vipCenterLists = vipCenterModules.getList();
        }
        if (dbBookList!=null){
            this.dbBookList=dbBookList;
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // With no modules there are no rows, so there is nothing to bind.
        if (vipCenterLists == null) {
            return;
        }
      // Dispatches on the holder's class and reads the module at the same position. A null module
      // leaves the holder showing whatever it held before.
      if (holder instanceof VipBookItem){
          VipCenterList vipCenterList=vipCenterLists.get(position);
          if (vipCenterList != null) {
              ((VipBookItem) holder).setData(vipCenterList.getModuleName(),vipCenterList.getDetailList(),vipCenterList.getModuleId());
          }
      }else if (holder instanceof VipArea2Item){
          VipCenterList vipCenterList=vipCenterLists.get(position);
          if (vipCenterList != null) {
              ((VipArea2Item) holder).setData(vipCenterList.getModuleName(),vipCenterList.getDetailList());
          }
      }else if (holder instanceof VipArea1Item){
          VipCenterList vipCenterList=vipCenterLists.get(position);
          if (vipCenterList != null) {
              ((VipArea1Item) holder).setData(vipCenterList.getModuleName(),vipCenterList.getDetailList());
          }
      }else if (holder instanceof VipCooperateItem){
          VipCenterList vipCenterList=vipCenterLists.get(position);
          if (vipCenterList != null) {
              ((VipCooperateItem) holder).setData(vipCenterList.getModuleName(),vipCenterList.getDetailList());
          }
      }else if (holder instanceof VipCenterWelfareItem){
          VipCenterList vipCenterList=vipCenterLists.get(position);
          if (vipCenterList != null) {
              ((VipCenterWelfareItem) holder).setData(vipCenterList.getModuleName(),vipCenterList.getDetailList());
          }

      }else if (holder instanceof VipLimitFreeItem){
          VipCenterList vipCenterList=vipCenterLists.get(position);
          if (vipCenterList != null) {
              ((VipLimitFreeItem) holder).setData(vipCenterList);
          }
      }else if (holder instanceof  VipBuyVipItem){
          VipCenterList vipCenterList=vipCenterLists.get(position);
          if (vipCenterList != null) {
              ((VipBuyVipItem) holder).setData(vipCenterList.getModuleName(),vipCenterList.getDetailList());
          }
      }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is the module's moduleType. Any value outside 1 to 7, including the 0 used
        // for missing modules, becomes an EmptyItem.
        switch (viewType){
            case BOOK_FLOOR:
                return new VipBookItem(mContext,parent);
            case AREA_FLOOR_2ITEM:
                return new VipArea2Item(mContext,parent);
            case BOOK_FLOOR_1ITEM:
                return new VipArea1Item(mContext,parent);
            case COOPERATE_FLOOR:
                VipCooperateItem vipCooperateItem=new VipCooperateItem(mContext,parent);
                // Registers this adapter so that the floor's clicks arrive in onItemClick.
                vipCooperateItem.setVipZoneItemInterface(this);
                return vipCooperateItem;
            case WELFARE_FLOOR:
                // The welfare floor gets the presenter so that it can start its own requests.
                return new VipCenterWelfareItem(mContext,parent,vipNewPresenter);
            case LIMITE_FREE_FLOOR:
                // Built with the book list the field holds at that moment. A later myNotify
                // replaces the field but does not pass the new list to floors already created.
                return new VipLimitFreeItem(mContext,parent,dbBookList);
            case BUY_VIP_FLOOR:
                return new VipBuyVipItem(mContext,parent);
            default:
                return new EmptyItem(mContext, parent);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 0 for a null list, an out-of-range position or a null module, and 0 maps to
        // EmptyItem. Example: a module with type 4 gives a cooperate floor, while type 9 gives an
        // empty one.
        if (vipCenterLists == null){
            return 0;
        }
        if (0 <= position && position < vipCenterLists.size()) {
            VipCenterList vipCenterList = vipCenterLists.get(position);
            return vipCenterList == null ? 0 : vipCenterList.getModuleType();
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        return vipCenterLists==null?0:vipCenterLists.size();
    }
    /**
     * These values must equal the moduleType numbers carried in the module data, as
     * getItemViewType returns moduleType unchanged.
     */
    public final static int BOOK_FLOOR = 1;
    public final static int AREA_FLOOR_2ITEM = 2;
    public final static int BOOK_FLOOR_1ITEM = 3;
    public final static int COOPERATE_FLOOR = 4;
    public final static int WELFARE_FLOOR = 5;
    public final static int LIMITE_FREE_FLOOR = 6;
    public final static int BUY_VIP_FLOOR = 7;

    @Override
    public void onItemClick(int position) {
        // Forwards to vipZoneBrowse only when a presenter exists and the position is above 0.
        // Example: position 2 calls vipZoneBrowse(2), and position 0 is ignored.
        if (vipNewPresenter!=null&&position>0){
            vipNewPresenter.vipZoneBrowse(position);
        }
    }
}
