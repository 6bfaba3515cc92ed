/*
 * Keeps a book's custom markers in a list ordered by page index. addCustomMarkerByOrder is the
 * insertion path that keeps that order.
 */
package com.syviria.dreambook.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 一本书上用户自己加的页(自定义 marker), 按页码排序
 */
public class CustomMarkers {
    private final List<CustomMarker> mCustomMarkers = new ArrayList<CustomMarker>();

    /**
     * Returns the live list, so adding to it directly bypasses the page ordering.
     */
    public List<CustomMarker> getCustomMarkers() {
        return mCustomMarkers;
    }

    public CustomMarker getCustomMarkerByIndex(int index) {
        // An out-of-range index, negative ones included, returns null instead of throwing.
        if (index < 0 || index >= mCustomMarkers.size()) {
            return null;
        }
        return mCustomMarkers.get(index);
    }

    /**
     * 按页码顺序插入
     */
    public void addCustomMarkerByOrder(CustomMarker customMarker) {
        int i = 0;
        // Stops after the last marker whose page is not greater, so markers with equal pages keep
        // their arrival order. Example: pages 2, 5, 9 plus a new 5 gives 2, 5, 5 (new), 9.
        while (i < mCustomMarkers.size() && mCustomMarkers.get(i).getPageIndex() <= customMarker.getPageIndex()) {
            i++;
        }
        mCustomMarkers.add(i, customMarker);
    }

    public boolean remove(CustomMarker customMarker) {
        return mCustomMarkers.remove(customMarker);
    }

    public int size() {
        return mCustomMarkers.size();
    }
}
