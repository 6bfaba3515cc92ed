package com.syviria.oldapp.dreambook.itemview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.webapi.model.QAChallengeProp;

/**
 * One offer of the quiz challenge's tool shop: the card (type 1 a revive card, any other an
 * error card), how many, and the coins it costs. The buy button carries the offer as its tag.
 */
public class QAChallengePropItem extends RecyclerView.ViewHolder {

    private final Context mContext;
    private final ImageView mIcon;
    private final TextView mName;
    private final TextView mPrice;
    private final TextView mBuy;

    public QAChallengePropItem(Context context, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.item_qa_challenge_prop, parent, false));
        mContext = context;
        mIcon = (ImageView) itemView.findViewById(R.id.iv_prop_icon);
        mName = (TextView) itemView.findViewById(R.id.tv_prop_name);
        mPrice = (TextView) itemView.findViewById(R.id.tv_prop_price);
        mBuy = (TextView) itemView.findViewById(R.id.tv_prop_buy);
    }

    public void setData(QAChallengeProp prop, View.OnClickListener buyListener) {
        boolean revive = prop.getType() == 1;
        mIcon.setImageResource(revive ? R.drawable.prop_revive_card : R.drawable.prop_error_card);
        mName.setText(mContext.getString(revive ? R.string.prop_revive_cards : R.string.prop_error_cards, prop.getNum()));
        mPrice.setText(String.valueOf(prop.getCoinNum()));
        mBuy.setTag(prop);
        mBuy.setOnClickListener(buyListener);
    }
}
