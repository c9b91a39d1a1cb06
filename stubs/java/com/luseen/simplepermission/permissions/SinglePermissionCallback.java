// Stand-in for the simplepermission library: not served here; only the pieces PermissionActivity (in src) uses.
package com.luseen.simplepermission.permissions;

public interface SinglePermissionCallback {
    void onPermissionResult(boolean permissionGranted, boolean isPermissionDeniedForever);
}
