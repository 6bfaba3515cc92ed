/*
 * Shows special topics in a RecyclerView, each row with a name, an image, a coupon corner mark, a
 * VIP flag and a divider that the last row hides. A tap on a row's image goes through its holder,
 * which passes the bound topic to a SpecialTopicItemClickListener. The third constructor adapts a
 * position-based OnItemClickListener by looking the topic up in the list. Each holder keeps the
 * listener it was created with, so setSpecialTopicClickListener reaches only holders created after
 * the call.
 */
package com.syviria.oldapp.dreambook.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.R;
import com.syviria.dreambook.model.SpecialTopic;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SpecialTopicAdapter extends
        RecyclerView.Adapter<SpecialTopicAdapter.SpecialTopicHolder> {

    private List<SpecialTopic> mSpecialTopicList;

    private Context mContext;

    private SpecialTopicItemClickListener mSpecialTopicClickListener;

    /**
     * Without a listener, taps are ignored by the holder's null check.
     */
    public SpecialTopicAdapter(List<SpecialTopic> topicList, Context context) {
        mSpecialTopicList = topicList;
        mContext = context;
    }

    public SpecialTopicAdapter(List<SpecialTopic> topicList, Context context, SpecialTopicItemClickListener clickListener) {
        this(topicList,context);
        mSpecialTopicClickListener = clickListener;
    }

    /**
     * For lists that answer by position: the tapped topic's index in the list is passed on.
     */
    public SpecialTopicAdapter(final List<SpecialTopic> topicList, Context context, final OnItemClickListener itemClickListener) {
        // indexOf matches by equals. With duplicate topics the first index is passed on, and a
        // topic no longer in the list gives -1.
        this(topicList, context, new SpecialTopicItemClickListener() {
            @Override
            public void onSpecialTopicItemClick(SpecialTopic topic) {
                itemClickListener.onItemClick(topicList.indexOf(topic));
            }
        });
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    @Override
    public SpecialTopicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.special_item_layout, parent, false);
        // The holder captures whichever listener is set at this moment.
        return new SpecialTopicHolder(view, mSpecialTopicClickListener);
    }

    @Override
    public void onBindViewHolder(final SpecialTopicHolder holder, int position) {
        holder.mTvSpecialTopicName.setText(mSpecialTopicList.get(position).getSpecialTopicName());
        // FIT_XY stretches the image to the view's bounds without keeping its aspect ratio.
        holder.mIvSpecialTopicImage.setScaleType(ImageView.ScaleType.FIT_XY);
        // Rebinds the holder's topic on every bind, so a reused holder reports the topic now at
        // this position.
        holder.setTopic(mSpecialTopicList.get(position));
        // An empty image URL shows the default drawable directly. Otherwise Picasso uses it as the
        // placeholder until the URL loads.
        if (TextUtils.isEmpty(mSpecialTopicList.get(position).getSpecialTopicImage())) {
            holder.mIvSpecialTopicImage.setImageResource(R.drawable.default_special_topic);
        } else {
            Picasso.with(mContext).
                    load(mSpecialTopicList.get(position).getSpecialTopicImage()).
                    placeholder(mContext.getResources().getDrawable(R.drawable.default_special_topic)).
                    into(holder.mIvSpecialTopicImage);
        }

        // Only the last row hides its divider. Other rows set it visible again because holders are
        // reused.
        if (position == mSpecialTopicList.size() - 1) {
            holder.mCutline.setVisibility(View.GONE);
        } else {
            holder.mCutline.setVisibility(View.VISIBLE);
        }

        String flag = mSpecialTopicList.get(position).getCouponFlag();
        //设置角标的显示
        if (flag != null && flag.equals("1")) {
            holder.cornerMark.setVisibility(View.VISIBLE);
        } else {
            holder.cornerMark.setVisibility(View.GONE);
        }

        // A VIP flag of 1 shows the marker, and any other value hides it.
        if (mSpecialTopicList.get(position).getVipFlag() == 1) {
            holder.mVipFlag.setVisibility(View.VISIBLE);
        } else {
            holder.mVipFlag.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mSpecialTopicList.size();
    }

    public void setSpecialTopicClickListener(SpecialTopicItemClickListener specialTopicClickListener) {
        mSpecialTopicClickListener = specialTopicClickListener;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public interface SpecialTopicItemClickListener {

        public void onSpecialTopicItemClick(SpecialTopic topic);
    }

    class SpecialTopicHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView mTvSpecialTopicName;

        public ImageView mIvSpecialTopicImage,cornerMark,mVipFlag;

        public View mCutline;

        public SpecialTopicItemClickListener mSpecialTopicClickListener;

        public SpecialTopic topic;

        public SpecialTopicHolder(View itemView,SpecialTopicItemClickListener clickListener) {
            super(itemView);
            mTvSpecialTopicName = (TextView) itemView.findViewById(R.id.tv_special_topic_name);
            mIvSpecialTopicImage = (ImageView) itemView.findViewById(R.id.iv_special_topic_pic);
            cornerMark= (ImageView) itemView.findViewById(R.id.cornerMark);
            mVipFlag= (ImageView) itemView.findViewById(R.id.iv_vip_flag);
            mCutline= itemView.findViewById(R.id.view_cut_line2);
            mSpecialTopicClickListener = clickListener;
            // Only the image is clickable, so taps on the name or elsewhere in the row do nothing.
            mIvSpecialTopicImage.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(MoreClickPreventUtil.isDoubleClick()){
                return;
            }
            // Ignores taps before a topic is bound or when the holder was created without a
            // listener.
            if (topic != null && mSpecialTopicClickListener != null) {
                mSpecialTopicClickListener.onSpecialTopicItemClick(topic);
            }
        }


        public void setTopic(SpecialTopic topic) {
            this.topic = topic;
        }


    }


}
