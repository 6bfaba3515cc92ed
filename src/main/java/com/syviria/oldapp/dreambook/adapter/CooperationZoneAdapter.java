/*
 * Shows VIP cooperation zones as a RecyclerView list and, on a tap, opens that zone's book list
 * and reports the click to the server. onBindViewHolder hands each non-null zone to initZoneData.
 * initZoneData fills the cover, name and description, then stores the zone as the row's tag with
 * the adapter itself as the click listener. onClick reads that tag back, builds an ARouter
 * navigation from the zone's fields, then calls zoneClick, which queues a POST with the zone id
 * through VolleyManager.
 */
package com.syviria.oldapp.dreambook.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.R;
import com.syviria.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.manager.PicassoManager;
import com.syviria.oldapp.dreambook.model.VipCoopZone;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CooperationZoneAdapter extends RecyclerView.Adapter<CooperationZoneAdapter.ZoneViewHolder> implements View.OnClickListener {
    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    /**
     * Kept by reference, so changes the caller makes to this list are what getItemCount and
     * onBindViewHolder see after a notify call.
     */
    private final List<VipCoopZone> mItems;

    public CooperationZoneAdapter(Context context, List<VipCoopZone> items) {
        this.mContext = context;
        this.mItems = items;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public ZoneViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mLayoutInflater.inflate(R.layout.cooperation_zone_item_layout, parent, false);
        return new ZoneViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ZoneViewHolder holder, int position) {
        VipCoopZone zone = mItems.get(position);
        // A null entry is skipped, so a recycled holder keeps whatever the previous zone bound
        // into it.
        if (zone != null) {
            initZoneData(holder, zone);
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    private void initZoneData(ZoneViewHolder holder, VipCoopZone zone) {
        if (holder == null) {
            return;
        }
        // A blank image URL falls back to the disabled cover resource instead of asking Picasso to
        // load it. Both branches set the image, so a recycled view never keeps the previous zone's
        // cover.
        if (!TextUtils.isEmpty(zone.getZoneImage())) {
            PicassoManager.getInstance().displayBookIcon(zone.getZoneImage(), holder.mZoneCover);
        } else {
            holder.mZoneCover.setImageResource(R.drawable.book_disable_cover);
        }
        holder.mZoneName.setText(zone.getZoneName());
        holder.mZoneDesc.setText(zone.getZoneDesc());
        // This adapter is the listener for every row; the tag set next is what tells onClick which
        // zone was tapped, so it has to be refreshed on every bind.
        holder.mZoneItem.setOnClickListener(this);
        holder.mZoneItem.setTag(zone);
    }

    @Override
    public void onClick(View v) {
        // Returns early when isDoubleClick reports a repeated tap, before any navigation or
        // request is made.
        if (MoreClickPreventUtil.isDoubleClick()) return;
        if (v == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.zone_item:
                if (v.getTag() == null) {
                    return;
                }
                // Only a VipCoopZone tag leads anywhere; any other tag on a zone_item view falls
                // through to the break.
                if (v.getTag() instanceof VipCoopZone) {
                    final VipCoopZone zone = (VipCoopZone) v.getTag();
                    if (zone != null) {
                        // The extras carry the zone id as tagId plus its name, image and
                        // description so the target screen can show the zone header, along with a
                        // fixed layer type and download source value.
                        ARouter.getInstance().build("/oldApp/BooksActivity")
                                .withInt("tagId", zone.getItemId())
                                .withString("tagName", zone.getZoneName())
                                .withString("special_icon", zone.getZoneImage())
                                .withString("special_desc", zone.getZoneDesc())
                                .withString("laypertype", "one_layer")
                                .withInt("download_source_type", 8)
                                .navigation();
                        // zoneClick ignores 0, so a zone without an id opens the book list but is
                        // never reported.
                        zoneClick(zone.getItemId());
                    }
                }
                break;
        }
    }

    public class ZoneViewHolder extends RecyclerView.ViewHolder {
        private ImageView mZoneCover;
        private TextView mZoneName;
        private TextView mZoneDesc;
        private LinearLayout mZoneItem;

        public ZoneViewHolder(View itemView) {
            super(itemView);
            mZoneCover = (ImageView) itemView.findViewById(R.id.zone_img);
            mZoneName = (TextView) itemView.findViewById(R.id.zone_name_txt);
            mZoneDesc = (TextView) itemView.findViewById(R.id.zone_desc_txt);
            mZoneItem = (LinearLayout) itemView.findViewById(R.id.zone_item);
        }
    }

    public void zoneClick(final int zoneId) {
        if (0==zoneId) {
            return;
        }
        // The JSON request object is null here because getBody below supplies the request body
        // instead.
        MxrRequest request = new MxrRequest(Request.Method.POST, URLS.ZONE_CLICK, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // The response is only logged and nothing in the adapter changes; failures are
                // dropped by the empty error listener.
                Log.i("zoneClick", "jsonObject = " + jsonObject.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }) {
            @Override
            public byte[] getBody() {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("zoneId", zoneId);
                // Sends a one-entry map, for example {zoneId=12}, through MxrRequest's
                // encryptionBody; the id is captured from the final parameter of zoneClick.
                return encryptionBody(params);
            }
        };
        VolleyManager.getInstance().addRequest(request);
    }

}
