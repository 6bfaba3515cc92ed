/*
 * A RecyclerView whose items can open a context menu that carries their adapter position. When a
 * child asks for its menu, the position is looked up and stored as the menu info, and then the
 * normal menu path runs, which reads the info back through getContextMenuInfo.
 */
package com.syviria.dreambook.view.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;

/**
 * RecyclerView whose items can open a context menu: the menu info names the adapter position of
 * the long-pressed item.
 */
public class RecyclerViewImplementsContextMenu extends RecyclerView {

    public static class PositionInfo implements ContextMenu.ContextMenuInfo {
        public final int position;

        public PositionInfo(int position) {
            this.position = position;
        }
    }

    private PositionInfo mContextMenuInfo;

    public RecyclerViewImplementsContextMenu(Context context) {
        super(context);
    }

    public RecyclerViewImplementsContextMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return mContextMenuInfo;
    }

    @Override
    public boolean showContextMenuForChild(View originalView) {
        int position = getChildAdapterPosition(originalView);
        // An item with no adapter position, such as one being removed, opens no menu, and the
        // earlier stored info is kept.
        if (position == NO_POSITION) {
            return false;
        }
        mContextMenuInfo = new PositionInfo(position);
        return super.showContextMenuForChild(originalView);
    }
}
