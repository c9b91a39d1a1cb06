// Stand-in for the simplepermission library: not served here; only the pieces PermissionActivity (in src) uses.
package com.luseen.simplepermission.permissions;

import android.Manifest;

/** The app's dangerous permissions; toString() is the manifest name. */
public enum Permission {
    CAMERA(Manifest.permission.CAMERA),
    READ_EXTERNAL_STORAGE(Manifest.permission.READ_EXTERNAL_STORAGE),
    WRITE_EXTERNAL_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE),
    READ_PHONE_STATE(Manifest.permission.READ_PHONE_STATE),
    FINE_LOCATION(Manifest.permission.ACCESS_FINE_LOCATION),
    COARSE_LOCATION(Manifest.permission.ACCESS_COARSE_LOCATION),
    RECEIVE_SMS(Manifest.permission.RECEIVE_SMS),
    READ_SMS(Manifest.permission.READ_SMS),
    SEND_SMS(Manifest.permission.SEND_SMS);

    private final String permission;

    Permission(String permission) {
        this.permission = permission;
    }

    public static Permission stringToPermission(String permission) {
        for (Permission p : values()) if (p.permission.equals(permission)) return p;
        return null;
    }

    @Override
    public String toString() {
        return permission;
    }
}
