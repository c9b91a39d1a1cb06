/*
 * An abstract activity that wraps Android's runtime permission request. Subclasses call
 * requestPermissions with a multiple-result callback or requestPermission with a single-result
 * callback, and the activity sends one system request under a fixed request code. The system's
 * answer is sorted into granted, denied and forever-denied lists before the stored callback is
 * called. The pending permission strings, the stored callbacks and the multiple/single flag are
 * shared state: the request methods set them and the result handler reads them, then empties the
 * pending list.
 */
package com.luseen.simplepermission.permissions;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class PermissionActivity extends AppCompatActivity {
    /**
     * Every request uses this code, and onPermissionsResult ignores results that carry any other
     * code.
     */
    private static final int PERMISSION_REQUEST_CODE = 10;
    /**
     * Holds the permission strings actually sent to the system and filters which results get
     * reported; it is emptied only after a result with the matching code arrives.
     */
    private List<String> permissionsToRequest = new ArrayList<>();
    private List<Permission> grantedPermissions = new ArrayList<>();
    private List<Permission> deniedPermissions = new ArrayList<>();
    private List<Permission> foreverDeniedPermissions = new ArrayList<>();
    /**
     * Decides which stored callback the result handler calls, and the most recent request sets it.
     */
    private boolean isMultiplePermissionRequested = false;

    private MultiplePermissionCallback multiplePermissionCallback;
    private SinglePermissionCallback singlePermissionCallback;

    public void requestPermissions(Permission[] permissions, MultiplePermissionCallback
            multiplePermissionCallback) {
        if (PermissionUtils.isMarshmallowOrHigher()) {
            isMultiplePermissionRequested = true;
            this.multiplePermissionCallback = multiplePermissionCallback;
            for (Permission permission : permissions) {
                // Already-granted permissions are left out of the system request, so if CAMERA is
                // granted and LOCATION is not, only LOCATION is asked for.
                if (!PermissionUtils.isGranted(this, permission)) permissionsToRequest.add(permission.toString());
            }
            if (!permissionsToRequest.isEmpty()) {
                String[] request = new String[permissionsToRequest.size()];
                request = permissionsToRequest.toArray(request);ActivityCompat.requestPermissions(this, request, PERMISSION_REQUEST_CODE);
                return;}}
        // Reached below Marshmallow or when nothing was missing: every passed permission is
        // reported as granted with all-granted true, followed by two empty denied lists.
        multiplePermissionCallback.onPermissionGranted(true, Arrays.asList(permissions));
        multiplePermissionCallback.onPermissionDenied(new ArrayList<Permission>(), new ArrayList<Permission>());}

    public void requestPermission(Permission permission, SinglePermissionCallback singlePermissionCallback) {
        if (PermissionUtils.isMarshmallowOrHigher()) {
            isMultiplePermissionRequested = false;
            this.singlePermissionCallback = singlePermissionCallback;
            // The permission is added without checking whether it is already granted, so it is
            // always sent to the system on Marshmallow or higher.
            permissionsToRequest.add(permission.toString());
            if (!permissionsToRequest.isEmpty()) {
                String[] request = new String[permissionsToRequest.size()];
                request = permissionsToRequest.toArray(request);ActivityCompat.requestPermissions(this, request, PERMISSION_REQUEST_CODE);}}}

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        onPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);}

    private void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // The three lists are reused across requests and handed to callbacks directly, so they
            // are cleared before each sorting pass.
            grantedPermissions.clear();deniedPermissions.clear();foreverDeniedPermissions.clear();
            boolean isForeverDenied = false;
            for (int i = 0, len = grantResults.length; i < len; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    // Only pending permissions are reported: a multiple request for granted CAMERA
                    // and missing LOCATION lists only LOCATION as granted.
                    if (permissionsToRequest.contains(permissions[i])) {
                        grantedPermissions.add(Permission.stringToPermission(permissions[i]));}
                } else {boolean showRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                    if (permissionsToRequest.contains(permissions[i])) {
                        // A denial with no rationale to show goes into both the denied and the
                        // forever-denied lists.
                        if (!showRequestPermissionRationale) foreverDeniedPermissions.add(Permission.stringToPermission(permissions[i]));
                        deniedPermissions.add(Permission.stringToPermission(permissions[i]));}}}
            // An empty result array counts as not all granted, even though the denied list is also
            // empty.
            boolean isAllGranted = grantResults.length > 0 && deniedPermissions.isEmpty();
            if (isMultiplePermissionRequested) {
                multiplePermissionCallback.onPermissionGranted(isAllGranted, grantedPermissions);
                multiplePermissionCallback.onPermissionDenied(deniedPermissions, foreverDeniedPermissions);
            } else if (singlePermissionCallback != null && !permissionsToRequest.isEmpty()) {
                // The single callback checks the rationale only for the first pending permission.
                boolean showRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permissionsToRequest.get(0));
                // denied without a rationale to show means "don't ask again" was chosen
                isForeverDenied = !isAllGranted && !showRequestPermissionRationale;
                singlePermissionCallback.onPermissionResult(isAllGranted, isForeverDenied);}
            // The request methods only add to the pending list, so clearing it here lets the next
            // request start from nothing.
            permissionsToRequest.clear();}}
}
