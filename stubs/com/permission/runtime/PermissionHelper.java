// Small replacement for a runtime permission helper: sorts a permission answer for PermissionCallbacks.
package com.permission.runtime;

import android.app.Activity;

import com.permission.core.Permissions;

import java.util.List;

public class PermissionHelper {
    /** onPermissionsGranted with the granted ones (if any), then onPermissionsDenied with the denied ones (if any). */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  PermissionCallbacks callbacks) {
        List<String> granted = Permissions.withResult(permissions, grantResults, true);
        List<String> denied = Permissions.withResult(permissions, grantResults, false);
        if (!granted.isEmpty()) callbacks.onPermissionsGranted(requestCode, granted);
        if (!denied.isEmpty()) callbacks.onPermissionsDenied(requestCode, denied);
    }

    public static boolean somePermissionPermanentlyDenied(Activity activity, List<String> perms) {
        return Permissions.somePermanentlyDenied(activity, perms);
    }
}
