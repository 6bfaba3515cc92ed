/*
 * Rotates a one-line ticker of VIP purchases, where each line shows a user name in orange followed
 * by the days bought. The TextSwitcher advances to the next entry every 2 seconds and wraps back
 * to the first. The repeating runnable runs only while the switcher is attached and the list has
 * entries. setLinkList swaps the data, and setData shows the first line and starts the cycle.
 */
package com.syviria.user.adapter.itemview;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.syviria.common.base.BaseItem;
import com.syviria.user.R;
import com.syviria.user.model.entity.VipLink;

import java.util.ArrayList;
import java.util.List;

public class VipLinkItem extends BaseItem {

    private List<VipLink> linkList = new ArrayList<>();
    private int index = 0;
    private TextSwitcher switcher;

    Handler handler = new Handler();

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Rescheduling itself first keeps the 2-second cycle running until removeCallbacks is
            // called.
            handler.postDelayed(this, 2000);
            switchText();
        }
    };

    public VipLinkItem(Context context, ViewGroup parent) {
        super(context, parent, R.layout.item_vip_link);
        switcher = findViewById(R.id.linkList);
        switcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                // Each generated TextView is single-line at 14dp and ends with an ellipsis when a
                // name is too long.
                TextView textView = new TextView(mContext);
                textView.setSingleLine();
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                textView.setLayoutParams(
                        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                textView.setEllipsize(TextUtils.TruncateAt.END);
                return textView;
            }
        });
        switcher.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // A pending callback is removed before posting, so repeated attaches still leave
                // one cycle, and an empty list starts none.
                handler.removeCallbacks(runnable);
                if (linkList != null && linkList.size() > 0) {
                    handler.postDelayed(runnable, 2000);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                handler.removeCallbacks(runnable);
            }
        });
    }

    public void setLinkList(List<VipLink> linkList) {
        this.linkList = linkList;
        // index returns to 0 so it points into the new list; the shown text changes only at
        // setData or the next tick.
        index = 0;
    }

    public void setData() {
        if (linkList == null || linkList.size() == 0) {
            return;
        }
        switchText();
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 2000);

    }

    public void switchText() {
        if (linkList.size() == 0) {
            return;
        }
        Spanned text = Html.fromHtml(
                "<font color='#F16702'>" + linkList.get(index).getUserName() + "</font>购买了 " + linkList.get(index).getDays() + "VIP" +
                        "会员");
        switcher.setText(text);
        // Wraps the position: with 3 links, showing index 2 sets index to 0 for the next call.
        index = (index + 1) % linkList.size();
    }
}
