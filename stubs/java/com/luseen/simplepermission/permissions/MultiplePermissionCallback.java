// Stand-in for the simplepermission library: not served here; only the pieces PermissionActivity (in src) uses.
package com.luseen.simplepermission.permissions;

import java.util.List;

public interface MultiplePermissionCallback {
    void onPermissionGranted(boolean allPermissionsGranted, List<Permission> grantedPermissions);

    void onPermissionDenied(List<Permission> deniedPermissions, List<Permission> foreverDeniedPermissions);
}
