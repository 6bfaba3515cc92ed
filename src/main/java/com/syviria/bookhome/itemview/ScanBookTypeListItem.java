/*
 * Keeps the base rows of three with no cap, but sends both kinds of tap to a listener. A book tap
 * passes the item itself rather than an index. setData shows the more link and wires it to pass
 * the floor. With no listener set, neither tap has any effect.
 */
package com.syviria.bookhome.itemview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.syviria.bookhome.networkinterface.response.HomepageFirstModel;
import com.syviria.bookhome.networkinterface.response.HomepageItemModel;

/**
 * A scan-read zone floor in rows of three; book taps and the "more" link go to the listener.
 */
public class ScanBookTypeListItem extends BookTypeListItem {
    private ScanBookTypeListItemInterface scanBookTypeListItemInterface;

    public interface ScanBookTypeListItemInterface {
        void onTypeListItemClick(HomepageItemModel item);

        void onTypeListFloorMoreClick(HomepageFirstModel floorItem);
    }

    public ScanBookTypeListItem(Context context, ViewGroup parent) {
        super(context, parent, 3, Integer.MAX_VALUE);
    }

    @Override
    public void setData(final HomepageFirstModel floor) {
        super.setData(floor);
        // Made visible on every bind, since the base setData doesn't touch the more link.
        tvFloorMore.setVisibility(View.VISIBLE);
        tvFloorMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (scanBookTypeListItemInterface != null) {
                    scanBookTypeListItemInterface.onTypeListFloorMoreClick(floor);
                }
            }
        });
    }

    @Override
    protected void openBook(HomepageItemModel item) {
        // Replaces the base navigation entirely; the tapped item goes to the listener unchanged.
        if (scanBookTypeListItemInterface != null) {
            scanBookTypeListItemInterface.onTypeListItemClick(item);
        }
    }

    public void setScanBookTypeListItemInterface(ScanBookTypeListItemInterface scanBookTypeListItemInterface) {
        this.scanBookTypeListItemInterface = scanBookTypeListItemInterface;
    }
}
