/*
 * Uses the two-rows-of-two floor layout, at most four books, but turns taps into callbacks.
 * openBook is overridden so a book tap reports its index instead of opening a screen. setData
 * shows the more link and wires it to report the floor. The listener is read when tapped, so it
 * may be set before or after setData; while it is null, taps do nothing.
 */
package com.syviria.bookhome.itemview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.syviria.bookhome.networkinterface.response.HomepageFirstModel;
import com.syviria.bookhome.networkinterface.response.HomepageItemModel;

import java.util.List;

/**
 * A scan-read zone floor of two rows of two books; a book tap reports its
 * index in the floor, and the "more" link the floor, to the listener.
 */
public class ScanBookTypeArea2Item extends BookTypeListItem {
    private ScanBookTypeArea2ItemInterface scanBookTypeArea2ItemInterface;
    /**
     * Item list of the current floor, kept to map a tapped item back to its index.
     */
    private List<HomepageItemModel> items;

    public interface ScanBookTypeArea2ItemInterface {
        void onArea2ItemClick(int index);

        void onArea2FloorMoreClick(HomepageFirstModel floorItem);
    }

    public ScanBookTypeArea2Item(Context context, ViewGroup parent) {
        super(context, parent, 2, 4);
    }

    @Override
    public void setData(final HomepageFirstModel floor) {
        // Stored before the base builds the book views, so the list matches the views whose clicks
        // use it.
        items = floor.getItems();
        super.setData(floor);
        tvFloorMore.setVisibility(View.VISIBLE);
        tvFloorMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (scanBookTypeArea2ItemInterface != null) {
                    scanBookTypeArea2ItemInterface.onArea2FloorMoreClick(floor);
                }
            }
        });
    }

    @Override
    protected void openBook(HomepageItemModel item) {
        if (scanBookTypeArea2ItemInterface != null) {
            // indexOf gives the position of the first item equal to the tapped one.
            scanBookTypeArea2ItemInterface.onArea2ItemClick(items.indexOf(item));
        }
    }

    public void setScanBookTypeArea2ItemInterface(ScanBookTypeArea2ItemInterface scanBookTypeArea2ItemInterface) {
        this.scanBookTypeArea2ItemInterface = scanBookTypeArea2ItemInterface;
    }
}
