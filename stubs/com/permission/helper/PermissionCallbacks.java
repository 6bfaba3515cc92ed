// Small replacement for a permission helper's PermissionCallbacks: the granted and the denied permissions.
package com.permission.helper;

import java.util.List;

public interface PermissionCallbacks {
    void onPermissionsGranted(int requestCode, List<String> perms);

    void onPermissionsDenied(int requestCode, List<String> perms);
}
