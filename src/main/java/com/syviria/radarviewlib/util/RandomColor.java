/*
 * Hands out colors from a fixed set of eleven and spreads their use evenly. LightColor maps each
 * color to how many times randomColor has returned it. randomColor draws at random until it finds
 * a color used no more often than the current limit, then adds one to that color's count.
 */
package com.syviria.radarviewlib.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class RandomColor {
    private HashMap<Integer, Integer> BrightColor = new HashMap<>();
    private HashMap<Integer, Integer> LightColor;

    public RandomColor() {
        HashMap<Integer, Integer> hashMap = new HashMap<>();
        this.LightColor = hashMap;
        hashMap.put(-1552832, 0);
        this.LightColor.put(-5552196, 0);
        this.LightColor.put(-8497214, 0);
        this.LightColor.put(-9203714, 0);
        this.LightColor.put(-14043402, 0);
        this.LightColor.put(-14235942, 0);
        this.LightColor.put(-6501275, 0);
        this.LightColor.put(-2825897, 0);
        this.LightColor.put(-13784, 0);
        this.LightColor.put(-36797, 0);
        this.LightColor.put(-7508381, 0);
    }

    public int randomColor() {
        List list = new ArrayList(this.LightColor.keySet());
        int color = 0;
        int allowedUses = 0;
        int attempts = 0;
        // Pick a color that has been used at most the allowed number of times; raise that number after too many misses
        do {
            int intValue = ((Integer) list.get(new Random().nextInt(list.size()))).intValue();
            attempts++;
            // After more misses than there are colors, the limit grows by one with each further
            // draw. For example, once all eleven colors have been used once, draws 1 to 11 all
            // fail, and draw 12 raises the limit to 1 and accepts whatever it picks.
            if (attempts > list.size()) {
                allowedUses++;
            }
            color = Integer.valueOf(intValue).intValue();
        } while (this.LightColor.get(Integer.valueOf(color)).intValue() > allowedUses);
        HashMap<Integer, Integer> hashMap = this.LightColor;
        hashMap.put(Integer.valueOf(color), Integer.valueOf(hashMap.get(Integer.valueOf(color)).intValue() + 1));
        return color;
    }
}
