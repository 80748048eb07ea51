/*
 * Callback for a permission request: onGranted, or onDenied with the names of the denied
 * permissions.
 */
package com.calsarel.cloudcall.listener;

import java.util.List;

public interface PermissionListener {
    void onGranted();

    void onDenied(List<String> deniedPermissions);
}
