/*
 * Bean for an attention label exchanged with the server: an id, a name, a color string, four
 * separate int channels and a selected marker. Equality uses attentionId only, so labels with the
 * same id are equal whatever their names, colors or selection. All fields change only through
 * setters.
 */
package com.syviria.dreambook.model;

import java.io.Serializable;

/**
 * 与后台适配的关注标签
 */

public class ChildLabel implements Serializable {

    /**
     * The four channels are stored apart from attentionColor, and nothing here keeps the string
     * and the ints consistent.
     */
    private int aRgb;
    private String attentionColor;
    private int attentionId;
    private String attentionName;
    private int bRgb;
    private int gRgb;
    private int rRgb;
    /**
     * Defaults to 0. It is a plain int with no range check, so any value is stored as given.
     */
    private int selected = 0;

    public int getaRgb() {
        return aRgb;
    }

    public String getAttentionColor() {
        return attentionColor;
    }

    public int getAttentionId() {
        return attentionId;
    }

    public String getAttentionName() {
        return attentionName;
    }

    public int getbRgb() {
        return bRgb;
    }

    public int getgRgb() {
        return gRgb;
    }

    public int getrRgb() {
        return rRgb;
    }

    public int getSelected() {
        return selected;
    }

    public void setaRgb(int aRgb) {
        this.aRgb = aRgb;
    }

    public void setAttentionColor(String attentionColor) {
        this.attentionColor = attentionColor;
    }

    public void setAttentionId(int attentionId) {
        this.attentionId = attentionId;
    }

    public void setAttentionName(String attentionName) {
        this.attentionName = attentionName;
    }

    public void setbRgb(int bRgb) {
        this.bRgb = bRgb;
    }

    public void setgRgb(int gRgb) {
        this.gRgb = gRgb;
    }

    public void setrRgb(int rRgb) {
        this.rRgb = rRgb;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    /**
     * Compares ids only. For example, two labels with id 7 are equal even if one has selected 1
     * and the other 0. Anything that is not a ChildLabel falls back to Object identity.
     */
    @Override
    public boolean equals(Object o) {
        return (o != null && (o instanceof ChildLabel)) ? (((ChildLabel) o).getAttentionId() ==
                getAttentionId()) : super.equals(o);
    }
}
