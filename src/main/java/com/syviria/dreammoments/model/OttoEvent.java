package com.syviria.dreammoments.model;

/**
 * Bus event that asks the book store to show the store template tempId.
 */
public class OttoEvent {

    private final int tempId;

    public OttoEvent(int tempId) {
        this.tempId = tempId;
    }

    public int getTempId() {
        return tempId;
    }
}
