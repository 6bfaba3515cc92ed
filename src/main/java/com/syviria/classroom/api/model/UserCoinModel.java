package com.syviria.classroom.api.model;

/**
 * The part of the user's account that the purchase dialogs read: the 美学值 balance.
 */
public class UserCoinModel {
    private double userMXZ;

    public double getUserMXZ() {
        return userMXZ;
    }
}
