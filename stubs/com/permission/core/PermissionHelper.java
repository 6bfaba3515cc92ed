// Small replacement for a runtime permission helper: asks the system for permissions and sorts the answer for a PermissionListener.
package com.permission.core;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

import java.util.List;

public class PermissionHelper {
    private final Activity activity;
    private int requestCode;
    private String[] permissions = new String[0];

    private PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public static PermissionHelper with(Activity activity) {
        return new PermissionHelper(activity);
    }

    public PermissionHelper setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PermissionHelper setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /** The answer comes to the activity's onRequestPermissionsResult. */
    public void request() {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /** onSucceed when every permission was granted, else onFailed with the denied ones. */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  PermissionListener listener) {
        List<String> denied = Permissions.withResult(permissions, grantResults, false);
        if (denied.isEmpty()) {
            listener.onSucceed(requestCode, Permissions.withResult(permissions, grantResults, true));
        } else {
            listener.onFailed(requestCode, denied);
        }
    }

    public static boolean isPermanentlyDenied(Activity activity, List<String> permissions) {
        return Permissions.somePermanentlyDenied(activity, permissions);
    }
}
