/*
 * Uses the two-books-side-by-side floor layout but turns taps into callbacks. openBook is
 * overridden so a book tap reports its index instead of opening a screen. setData shows the more
 * link and wires it to report the floor. The listener is read when tapped, so it can be set before
 * or after setData; while it is null, taps do nothing.
 */
package com.syviria.bookhome.itemview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.syviria.bookhome.networkinterface.response.HomepageFirstModel;
import com.syviria.bookhome.networkinterface.response.HomepageItemModel;

import java.util.List;

/**
 * A scan-read zone floor of two books side by side; a book tap reports its
 * index in the floor, and the "more" link the floor, to the listener.
 */
public class ScanBookTypeArea1Item extends BookTypeListItem {
    private ScanBookTypeArea1ItemInterface scanBookTypeArea1ItemInterface;
    /**
     * Item list of the current floor, kept to turn a tapped item back into its index.
     */
    private List<HomepageItemModel> items;

    public interface ScanBookTypeArea1ItemInterface {
        void onArea1ItemClick(int index);

        void onArea1FloorMoreClick(HomepageFirstModel floorItem);
    }

    public ScanBookTypeArea1Item(Context context, ViewGroup parent) {
        super(context, parent, 2, 2);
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
                if (scanBookTypeArea1ItemInterface != null) {
                    scanBookTypeArea1ItemInterface.onArea1FloorMoreClick(floor);
                }
            }
        });
    }

    @Override
    protected void openBook(HomepageItemModel item) {
        if (scanBookTypeArea1ItemInterface != null) {
            // indexOf gives the position of the first item equal to the tapped one.
            scanBookTypeArea1ItemInterface.onArea1ItemClick(items.indexOf(item));
        }
    }

    public void setScanBookTypeArea1ItemInterface(ScanBookTypeArea1ItemInterface scanBookTypeArea1ItemInterface) {
        this.scanBookTypeArea1ItemInterface = scanBookTypeArea1ItemInterface;
    }
}
