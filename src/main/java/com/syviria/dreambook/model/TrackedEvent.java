/*
 * Represents a recognized marker. setEventKeyID joins the inherited event type and the marker id
 * with "+".
 */
package com.syviria.dreambook.model;

import com.syviria.oldapp.dreambook.model.BaseEvent;

/**
 * 事件: marker 被识别到. 键为 "DE_EVENT_TRACKED+" 加 marker id
 */
public class TrackedEvent extends BaseEvent {
    private String mMarkerID;

    public String getMarkerID() {
        return mMarkerID;
    }

    public void setMarkerID(String markerID) {
        mMarkerID = markerID;
    }

    @Override
    public void setEventKeyID() {
        // Set the marker id first; for example, "T" and "m1" give "T+m1".
        mEventKeyID = mEventType + "+" + mMarkerID;
    }
}
