/*
 * Inflates the menu layout into a focusable popup and routes taps on its four items through one
 * click handler. A tap is dropped when MoreClickPreventUtil reports a double click. Otherwise the
 * menu closes first and the matching MenuCallback method runs. setEggActivity toggles the
 * make-book item before the menu is shown.
 */
package com.syviria.oldapp.dreambook.view.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.fragment.ShelfFragment;

/**
 * The shelf's drop-down menu: batch delete, purchase history, update books and (outside the
 * egg shelf) make a book. A pick closes the menu and goes to the MenuCallback.
 */
public class ShelfMenu extends PopupWindow implements View.OnClickListener {

    private final ShelfFragment.MenuCallback mCallback;
    /**
     * Kept as a field so setEggActivity can hide or show this item after construction.
     */
    private final TextView mMakeBookView;

    public ShelfMenu(Context context, ShelfFragment.MenuCallback callback) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_shelf_menu, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mCallback = callback;
        View root = getContentView();
        root.findViewById(R.id.tv_menu_edit).setOnClickListener(this);
        root.findViewById(R.id.tv_menu_purchase_history).setOnClickListener(this);
        root.findViewById(R.id.tv_menu_update_book).setOnClickListener(this);
        mMakeBookView = (TextView) root.findViewById(R.id.tv_menu_make_book);
        mMakeBookView.setOnClickListener(this);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public void setEggActivity(boolean eggActivity) {
        // GONE takes the item out of the layout, so the wrap-content menu becomes shorter instead
        // of leaving a gap.
        mMakeBookView.setVisibility(eggActivity ? View.GONE : View.VISIBLE);
    }

    public void show(View anchor) {
        // Opens just below the anchor, aligned with its left edge.
        showAsDropDown(anchor);
    }

    @Override
    public void onClick(View v) {
        if (MoreClickPreventUtil.isDoubleClick()) {
            return;
        }
        // Closing before the callback runs means the callback already sees the menu gone.
        dismiss();
        int id = v.getId();
        if (id == R.id.tv_menu_edit) {
            mCallback.edit();
        } else if (id == R.id.tv_menu_purchase_history) {
            mCallback.purchaseHistory();
        } else if (id == R.id.tv_menu_update_book) {
            mCallback.updateBook();
        } else if (id == R.id.tv_menu_make_book) {
            mCallback.makeBook();
        }
    }
}
