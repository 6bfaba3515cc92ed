package com.syviria.classroom.api.model;

/**
 * A filter option of the video course lists: its label and the value sent to the server (0 for
 * "all").
 */
public class ConditionModel {
    private String name;
    private int type;
    private transient boolean selected;

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
