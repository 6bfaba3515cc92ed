/*
 * A focusable popup with four text entries for the shelf menu. Each entry closes the popup and
 * then calls one method of the shelf listener: edit calls refreshShelf, purchase history calls
 * openPurchaseHistory, update book calls onManageClicked and make book calls openDiyBook. The edit
 * entry can be greyed out and disabled from outside, so the popup must exist before setEditEnabled
 * is called.
 */
package com.syviria.dreambook.view.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syviria.dreambook.R;
import com.syviria.dreambook.fragment.ShelfFragment;

/**
 * The shelf page's menu: edit the shelf, purchase history, update books and make a book.
 * A pick closes the menu and goes to the ShelfActionListener.
 */
public class ShelfMenuPopup extends PopupWindow implements View.OnClickListener {

    private final ShelfFragment.ShelfActionListener listener;
    private final TextView editView;

    public ShelfMenuPopup(Context context, ShelfFragment.ShelfActionListener listener) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_shelf_menu, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.listener = listener;
        View root = getContentView();
        editView = (TextView) root.findViewById(R.id.tv_menu_edit);
        editView.setOnClickListener(this);
        root.findViewById(R.id.tv_menu_purchase_history).setOnClickListener(this);
        root.findViewById(R.id.tv_menu_update_book).setOnClickListener(this);
        root.findViewById(R.id.tv_menu_make_book).setOnClickListener(this);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    /**
     * The edit entry works only on a shelf that has books.
     */
    public void setEditEnabled(boolean enabled) {
        editView.setEnabled(enabled);
        // A disabled entry gets no clicks, so refreshShelf cannot be reached from it, and the 0.4
        // alpha shows that state.
        editView.setAlpha(enabled ? 1f : 0.4f);
    }

    @Override
    public void onClick(View v) {
        // The popup closes first, so the menu is gone before the listener opens another screen or
        // refreshes the shelf.
        dismiss();
        int id = v.getId();
        if (id == R.id.tv_menu_edit) {
            listener.refreshShelf();
        } else if (id == R.id.tv_menu_purchase_history) {
            listener.openPurchaseHistory();
        } else if (id == R.id.tv_menu_update_book) {
            listener.onManageClicked();
        } else if (id == R.id.tv_menu_make_book) {
            listener.openDiyBook();
        }
    }
}
