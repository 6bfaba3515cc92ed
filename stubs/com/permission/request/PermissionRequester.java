// Small replacement for a runtime permission helper: sorts a permission answer for PermissionCallbacks.
package com.permission.request;

import android.app.Activity;

import com.permission.core.Permissions;

import java.util.List;

public class PermissionRequester {
    /** onPermissionsGranted with the granted ones (if any), then onPermissionsDenied with the denied ones (if any). */
    public static void dispatchResult(int requestCode, String[] permissions, int[] grantResults,
                                                  PermissionCallbacks callbacks) {
        List<String> granted = Permissions.withResult(permissions, grantResults, true);
        List<String> denied = Permissions.withResult(permissions, grantResults, false);
        if (!granted.isEmpty()) callbacks.onPermissionsGranted(requestCode, granted);
        if (!denied.isEmpty()) callbacks.onPermissionsDenied(requestCode, denied);
    }

    public static boolean hasPermanentlyDenied(Activity activity, List<String> perms) {
        return Permissions.somePermanentlyDenied(activity, perms);
    }
}
