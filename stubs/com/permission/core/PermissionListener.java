// Small replacement for a permission helper's PermissionListener: all asked permissions granted, or not.
package com.permission.core;

import java.util.List;

public interface PermissionListener {
    void onSucceed(int requestCode, List<String> grantPermissions);

    void onFailed(int requestCode, List<String> deniedPermissions);
}
