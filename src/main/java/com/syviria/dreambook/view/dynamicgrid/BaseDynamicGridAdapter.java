package com.syviria.dreambook.view.dynamicgrid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.Collections;
import java.util.List;

/**
 * A grid adapter whose items the DynamicGridView can reorder by dragging. It works on the list
 * the caller hands over, so the caller's list follows every change.
 */
public abstract class BaseDynamicGridAdapter extends BaseAdapter implements DynamicGridAdapterInterface {

    private final List<Object> mItems;
    private final int mColumnCount;

    @SuppressWarnings("unchecked")
    protected BaseDynamicGridAdapter(Context context, List<?> items, int columnCount) {
        mItems = (List<Object>) items;
        mColumnCount = columnCount;
    }

    /**
     * Shows the given items; the list handed to the constructor is the one shown.
     */
    public void set(List<?> items) {
        if (items != mItems) {
            mItems.clear();
            mItems.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }

    public void remove(Object item) {
        mItems.remove(item);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean canReorder(int position) {
        return position >= 0 && position < mItems.size();
    }

    /**
     * Takes the item out of originalPosition and puts it in at newPosition.
     */
    @Override
    public void reorderItems(int originalPosition, int newPosition) {
        if (originalPosition == newPosition || !canReorder(originalPosition) || !canReorder(newPosition)) {
            return;
        }
        if (originalPosition < newPosition) {
            Collections.rotate(mItems.subList(originalPosition, newPosition + 1), -1);
        } else {
            Collections.rotate(mItems.subList(newPosition, originalPosition + 1), 1);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getColumnCount() {
        return mColumnCount;
    }
}
