/*
 * Backs a ListView of received messages using the convertView/ViewHolder pattern. getView inflates
 * a row only when no recycled view is offered and keeps the looked-up child views in the row's
 * tag. It then fills title, creation date, creator name and unread marker, and indents the divider
 * on every row except the last. The delete button reports its view and position to an
 * IItemBtnClickListener given in the constructor or replaced through the setter.
 */
package com.syviria.oldapp.dreambook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.R;
import com.syviria.dreambook.model.IItemBtnClickListener;
import com.syviria.dreambook.model.Message;

import java.util.List;

public class ReceivedMessageAdapter extends BaseAdapter {
    private Context mContext;
    private List<Message> mList;
    private IItemBtnClickListener mItemBtnClickListener;
    /**
     * Left divider indent in pixels, read once from a dimension resource in the constructor; it
     * stays 0 only until then.
     */
    private int offSet = 0;

    public void setmItemBtnClickListener(
            IItemBtnClickListener mItemBtnClickListener) {
        this.mItemBtnClickListener = mItemBtnClickListener;
    }

    public ReceivedMessageAdapter(Context context, List<Message> data,
                                  IItemBtnClickListener itemBtnClickListener) {

        mContext = context;
        mList = data;
        mItemBtnClickListener = itemBtnClickListener;
        // Reads resources, so the context passed in must be non-null.
        offSet = mContext.getResources().getDimensionPixelSize(R.dimen.login_register_15);
    }

    @Override
    public int getCount() {
        // A null list yields zero rows.
        if (mList != null) {
            return mList.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    private class ViewHolder {
        private TextView mTitleView;
        private TextView mMessageDateView;
        private TextView mMessagePeople;
        private LinearLayout mLinearLayout;
        private Button mButtonDel;
        private ImageView mHasIcon;
        private View lineView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder mHolder;
        // Inflation and findViewById happen only for new rows; recycled rows get their cached
        // holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.activity_message_item, null);
            mHolder = new ViewHolder();
            mHolder.mTitleView = (TextView) convertView
                    .findViewById(R.id.tv_msg_received_title);
            mHolder.mMessageDateView = (TextView) convertView
                    .findViewById(R.id.tv_msg_received_time);
            mHolder.mMessagePeople = (TextView) convertView
                    .findViewById(R.id.tv_msg_received_people);
            mHolder.mLinearLayout = (LinearLayout) convertView
                    .findViewById(R.id.front_view);
            mHolder.mButtonDel = (Button) convertView.findViewById(R.id.btn_delete);
            mHolder.mHasIcon = (ImageView) convertView.findViewById(R.id.img_has_message);
            mHolder.lineView = convertView.findViewById(R.id.line);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        final Message data = mList.get(position);

        // The cast requires the divider's parent in the row layout to be a FrameLayout; any other
        // parent type throws ClassCastException here.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mHolder.lineView.getLayoutParams();
        // With 5 messages, position 4 gets a full-width divider (margin 0) and positions 0 to 3
        // are indented by offSet. The margin is set on every call because recycled rows may carry
        // the other setting.
        if (position == mList.size() - 1) {
            layoutParams.setMargins(0, 0, 0, 0);
        } else {
            layoutParams.setMargins(offSet, 0, 0, 0);
        }
        mHolder.lineView.setLayoutParams(layoutParams);

        // A null message still gets its divider margin, but texts, marker and delete listener
        // remain from whatever row last used this view.
        if (data != null) {
            mHolder.mTitleView.setText(data.getMessageTitle());
            mHolder.mMessageDateView.setText(data.getCreateDate());
            mHolder.mMessagePeople.setText(data.getCreaterName());

            mHolder.mButtonDel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (MoreClickPreventUtil.isDoubleClick()) {
                        return;
                    }

                    // With no listener set, delete taps are silently ignored.
                    if (mItemBtnClickListener != null) {
                        mItemBtnClickListener.onItemBtnClickListener(view, position);
                    }
                }
            });

            // A value of 1 hides the unread marker; anything else shows it.
            if (data.getHasRead() == 1) {
                mHolder.mHasIcon.setVisibility(View.GONE);
            } else {
                mHolder.mHasIcon.setVisibility(View.VISIBLE);
            }

        }

        return convertView;
    }
}
