package com.syviria.radarviewlib;

import com.syviria.radarviewlib.util.RandomColor;

import java.util.List;

/**
 * One data set of a RadarView: a value per vertex, in the vertices' order, and the colour it is
 * drawn in (one of RandomColor's, so several data sets differ).
 */
public class RadarData {

    private static final RandomColor RANDOM_COLOR = new RandomColor();

    private final List<Float> value;
    private final int color;

    public RadarData(List<Float> value) {
        this.value = value;
        this.color = RANDOM_COLOR.randomColor();
    }

    public List<Float> getValue() {
        return value;
    }

    public int getColor() {
        return color;
    }
}
