package com.syviria.bookhome.networkinterface.response;

/**
 * The signed-in user's account as the zone-package purchase needs it: the MXZ coin balance.
 */
public class UserInfo {
    private int userId;
    private double userMXZ;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public double getUserMXZ() {
        return userMXZ;
    }

    public void setUserMXZ(double userMXZ) {
        this.userMXZ = userMXZ;
    }
}
