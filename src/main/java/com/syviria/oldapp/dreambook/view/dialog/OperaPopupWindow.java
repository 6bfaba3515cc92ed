/*
 * mActions holds the menu items in order. Each change to it, through addAction, removeAction or
 * notifyData, rebuilds every row in mContainer from scratch. Each row captures its item and its
 * index at build time; a tap dismisses the popup and then passes both to the listener. The
 * drawable id is the key for removal and lookup, so items that share an id are removed together.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.dreambook.model.OperaItem;
import com.syviria.oldapp.dreambook.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The AR screen's operation menu: one row (icon and title) per action, told apart by the icon's
 * drawable id. A tapped row closes the menu and goes to the OnItemOnClickListener.
 */
public class OperaPopupWindow extends PopupWindow {

    public interface OnItemOnClickListener {
        void onItemClick(OperaItem item, int position);
    }

    private final Context mContext;
    private final LinearLayout mContainer;
    private final List<OperaItem> mActions = new ArrayList<>();
    private OnItemOnClickListener mItemOnClickListener;

    public OperaPopupWindow(Context context, int width, int height) {
        // Focusable, with outside touches enabled and a background drawable set below, so a tap
        // outside the menu closes it.
        super(LayoutInflater.from(context).inflate(R.layout.popup_opera_layout, null), width, height, true);
        mContext = context;
        mContainer = (LinearLayout) getContentView().findViewById(R.id.ll_opera_items);
        setOutsideTouchable(true);
        // Colour 0 is fully transparent, so the container's own background is what shows.
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public void setItemOnClickListener(OnItemOnClickListener listener) {
        mItemOnClickListener = listener;
    }

    public void addAction(OperaItem item) {
        mActions.add(item);
        // Each add rebuilds all rows, so adding three items one at a time inflates 1 + 2 + 3 = 6
        // rows.
        refresh();
    }

    public void removeAction(int drawableId) {
        // Going backwards means a removal at i does not shift entries still to be checked; every
        // item with that id goes, and an id that is not there still causes a rebuild.
        for (int i = mActions.size() - 1; i >= 0; i--) {
            if (mActions.get(i).mDrawableId == drawableId) {
                mActions.remove(i);
            }
        }
        refresh();
    }

    /**
     * A linear scan on the same drawable-id key that removeAction uses.
     */
    public boolean isActionExist(int drawableId) {
        for (OperaItem item : mActions) {
            if (item.mDrawableId == drawableId) {
                return true;
            }
        }
        return false;
    }

    public int getActionSize() {
        return mActions.size();
    }

    /**
     * Landscape and portrait menus sit on different backgrounds.
     */
    public void switchBackground(boolean landscape) {
        mContainer.setBackgroundResource(landscape ? R.drawable.opera_popup_bg_land : R.drawable.opera_popup_bg);
    }

    /**
     * Redraws the rows after an action's title or icon was changed in place.
     */
    public void notifyData() {
        refresh();
    }

    public void show(View anchor) {
        showAsDropDown(anchor);
    }

    private void refresh() {
        mContainer.removeAllViews();
        for (int i = 0; i < mActions.size(); i++) {
            final OperaItem item = mActions.get(i);
            // The index as of this rebuild; since every change rebuilds all rows, it stays in step
            // with mActions.
            final int position = i;
            View row = LayoutInflater.from(mContext).inflate(R.layout.item_opera_popup, mContainer, false);
            ((ImageView) row.findViewById(R.id.iv_opera_icon)).setImageResource(item.mDrawableId);
            ((TextView) row.findViewById(R.id.tv_opera_title)).setText(item.mTitle);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MoreClickPreventUtil.isDoubleClick()) {
                        return;
                    }
                    // The popup is dismissed before the listener runs, so anything the listener
                    // opens appears after the menu has closed.
                    dismiss();
                    if (mItemOnClickListener != null) {
                        mItemOnClickListener.onItemClick(item, position);
                    }
                }
            });
            mContainer.addView(row);
        }
    }
}
