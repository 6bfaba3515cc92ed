/*
 * Lets a grid ask its adapter which items move, and how.
 */
package com.syviria.dreambook.view.dynamicgrid;

/**
 * 排序相关操作...
 */
public interface DynamicGridAdapterInterface {
    boolean canReorder(int position);

    void reorderItems(int originalPosition, int newPosition);

	int getColumnCount();
}
