/*
 * Shows the VIP partner section as two horizontal lists: partners on top, and below them the zones
 * of the selected partner, with a footer link shown when that partner has more than six zones.
 * setData picks the selected partner, defaulting to the first, and fills both lists. Tapping a
 * partner moves the selection and rebuilds the zone list, while tapping a zone or the footer
 * navigates through an ARouter route. vipCenterDetail_selected and partnerZoneList are the shared
 * state that links the partner list, the zone list and the footer.
 */
package com.syviria.user.adapter.itemview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syviria.common.base.BaseItem;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.user.R;
import com.syviria.user.adapter.VipCooperateAdapter;
import com.syviria.user.adapter.VipCooperateItemAdapter;
import com.syviria.user.model.entity.PartnerZone;
import com.syviria.user.model.entity.VipCenterDetail;
import com.syviria.user.widget.RecyclerViewSupportHeaderFooter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class VipCooperateItem extends BaseItem implements VipCooperateAdapter.VipCooperateViewHolderInterface, VipCooperateItemAdapter.VipCooperateItemInterface {

    protected TextView tvCooperateTitle;
    protected RecyclerView rvCooperate;
    protected View rootView;
    private VipCooperateAdapter vipCooperateAdapter;
    private VipCooperateItemAdapter vipCooperateItemAdapter;
    private List<VipCenterDetail> cooperateList = new ArrayList<>();
    private List<PartnerZone> partnerZoneList = new ArrayList<>();
    protected RelativeLayout rlCooperate;
    protected RecyclerViewSupportHeaderFooter rvCooperateItem;
    /**
     * The partner whose zones are shown; it stays null until setData or a partner tap sets it, and
     * while it is null a footer click does nothing.
     */
    private VipCenterDetail vipCenterDetail_selected;
    private View footView;
    private Context mContext;
    private VipZoneItemInterface vipZoneItemInterface;

    public VipCooperateItem(Context mContext, ViewGroup parent) {
        super(mContext, parent, R.layout.vip_cooprate_item_parent);
        this.mContext = mContext;
        initView(itemView);
    }

    private void initView(View rootView) {
        this.rootView = rootView;
        tvCooperateTitle = (TextView) rootView.findViewById(R.id.tv_cooperate_title);
        rvCooperate = (RecyclerView) rootView.findViewById(R.id.rv_cooperate);
        rlCooperate = (RelativeLayout) rootView.findViewById(R.id.rl_cooperate);
        rvCooperateItem = (RecyclerViewSupportHeaderFooter) rootView.findViewById(R.id.rv_cooperate_item);

        vipCooperateAdapter = new VipCooperateAdapter(mContext, cooperateList);
        vipCooperateAdapter.setVipCooperateViewHolderInterface(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        rvCooperate.setLayoutManager(linearLayoutManager);
        rvCooperate.setAdapter(vipCooperateAdapter);

        // The footer view has to exist before addFooterView uses it, so initHeaderView runs first.
        initHeaderView();
        rvCooperateItem.addFooterView(footView);
        setItemAdapter();
    }

    /**
     * 初始化footer
     */
    private void initHeaderView() {
        if(mContext!=null){

            // Inflated with a null parent, so the root's layout_ attributes are not turned into
            // layout params at inflation.
            footView = LayoutInflater.from(mContext).inflate(R.layout.item_cooperate_footer, null);
            footView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MoreClickPreventUtil.isDoubleClick()) {
                        return;
                    }
                    if(vipCenterDetail_selected!=null){
                        // The zone name passed on is the partner name followed by the vip_cooprate
                        // string resource, sent together with the partner's module and partner
                        // ids.
                        ARouter.getInstance().build("/oldApp/CooperationZoneDetailActivity")
                                .withString("zoneName", vipCenterDetail_selected.getPartnerName() + mContext.getResources().getString(R.string.vip_cooprate))
                                .withInt("moduleId", vipCenterDetail_selected.getModuleId())
                                .withInt("partnerId", vipCenterDetail_selected.getPartnerId())
                                .navigation();
                    }

                }
            });
        }
    }

    private void setItemAdapter(){
        // Each call builds a fresh adapter and layout manager over the current partnerZoneList,
        // which is how a partner tap replaces the zone list.
        vipCooperateItemAdapter = new VipCooperateItemAdapter(mContext, partnerZoneList);
        vipCooperateItemAdapter.setVipCooperateItemInterface(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        rvCooperateItem.setLayoutManager(linearLayoutManager);
        rvCooperateItem.setAdapter(vipCooperateItemAdapter);
    }

    /**
     * 设置数据
     *
     * @param cooperateList
     */
    public void setData(String topTitle, List<VipCenterDetail> cooperateList) {
        tvCooperateTitle.setText(topTitle);
        this.cooperateList = cooperateList;
        boolean isSelect = false;
        int selectPosition = 0;
        if (cooperateList != null && cooperateList.size() > 0) {
            // Looks for the first partner already flagged as selected; if there is none,
            // selectPosition stays 0 and the first partner becomes the default.
            for (int i = 0; i < cooperateList.size(); i++) {
                if (cooperateList.get(i).isPartnerSelect()) {
                    //已有选中项则保持，否则默认选中第一个
                    isSelect = true;
                    selectPosition = i;
                    break;
                }
            }

            VipCenterDetail temp=this.cooperateList.get(selectPosition);
            // Only the no-selection case updates vipCenterDetail_selected and the zone list; when
            // an entry is already flagged, both keep the values they held before this call.
            if (!isSelect && temp!=null) {
                temp.setPartnerSelect(true);
                vipCenterDetail_selected=temp;
                partnerZoneList = vipCenterDetail_selected.getPartnerZoneList();
                vipCooperateItemAdapter.myNotify(partnerZoneList);
            }
            // The footer appears only past six zones: seven zones show it, while six or fewer hide
            // it.
            if(partnerZoneList.size()>6){
                rvCooperateItem.showFooterView();
            }else {
                rvCooperateItem.hideFooterView();
            }

        }
        vipCooperateAdapter.myNotify(cooperateList);
        // Scrolls so the selected partner sits at the leading edge of the list; e.g.
        // selectPosition 3 puts the fourth partner first.
        if (this.cooperateList != null && this.cooperateList.size() > 0) {
            ((LinearLayoutManager) rvCooperate.getLayoutManager()).scrollToPositionWithOffset(selectPosition, 0);
        }

    }

    @Override
    public void onItemClicked(VipCenterDetail vipCenterDetail, int position) {
        if (cooperateList != null && cooperateList.size() > 0 && vipCenterDetail != null) {
            for (VipCenterDetail cooperate : cooperateList) {
                // Partners are matched by partnerId, not by object; each match is flagged as
                // selected and every other entry is cleared, so if ids repeat, the last match ends
                // up as vipCenterDetail_selected.
                if (cooperate.getPartnerId() == vipCenterDetail.getPartnerId()) {
                    vipCenterDetail_selected=cooperate;
                    cooperate.setPartnerSelect(true);
                    partnerZoneList = cooperate.getPartnerZoneList();
                    // A new zone adapter is built here rather than notified, replacing the old one
                    // with the chosen partner's zones.
                    setItemAdapter();
                    if(partnerZoneList.size()>6){
                        rvCooperateItem.showFooterView();
                    }else {
                        rvCooperateItem.hideFooterView();
                    }
                    if (rvCooperate != null) {
                        RecyclerView.LayoutManager mLayoutManager = rvCooperate.getLayoutManager();
                        // Scrolls the partner list only as far as needed to bring the tapped
                        // position into view.
                        mLayoutManager.scrollToPosition(position);
                    }
                } else {
                    cooperate.setPartnerSelect(false);
                }
            }
            MobclickAgent.onEvent(mContext, "x_arkw_vip_hzf");
            // Notified after the loop so the partner list redraws with the new selection flags.
            vipCooperateAdapter.myNotify(cooperateList);

        }
    }

    @Override
    public void onItemClicked(PartnerZone partnerZone) {
        if(partnerZone!=null){
            // A zone id made only of digits that fits in an int is parsed. Any other id is sent as 0.
            ARouter.getInstance().build("/oldApp/BooksActivity")
                    .withInt("tagId", MethodUtil.parseTagId(partnerZone.getDetailId()))
                    .withString("tagName", partnerZone.getDetailName())
                    .withString("special_icon", partnerZone.getDetailImage())
                    .withString("special_desc", "")
                    .withString("laypertype", "one_layer")
                    .withInt("download_source_type", 8)
                    .navigation();
            if(vipZoneItemInterface!=null){
                // The listener receives the same parsed zone id that was sent as tagId, and it is
                // called after the navigation request.
                vipZoneItemInterface.onItemClick(MethodUtil.parseTagId(partnerZone.getDetailId()));
            }

        }
    }

    /**
     * Optional; with no listener set, zone taps only navigate.
     */
    public void setVipZoneItemInterface(VipZoneItemInterface vipZoneItemInterface) {
        this.vipZoneItemInterface = vipZoneItemInterface;
    }

    public interface  VipZoneItemInterface{
        void onItemClick(int zoneId);
    }
}
