/*
 * Robolectric tests of three app parts that are started by a caller rather than by the app's own
 * screens. GetLocationGPS finishes with the current latitude and longitude as its result.
 * CheckBandwidth writes per-second download and upload rates into two text views. A
 * PermissionActivity subclass sorts one request's answers into granted, denied and forever-denied
 * lists. Each test advances the main looper through AppTest's idle helpers before it checks
 * anything.
 */
package com.renralin.privilegemore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.luseen.simplepermission.permissions.MultiplePermissionCallback;
import com.luseen.simplepermission.permissions.Permission;
import com.luseen.simplepermission.permissions.PermissionActivity;
import com.renralin.privilegemore.Utils.CheckBandwidth;
import com.renralin.privilegemore.Utils.GetLocationGPS;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.ArrayList;
import java.util.List;

/** Parts the app offers to a caller that no screen of its own starts. */
public class PartsTest extends AppTest {

    @Test
    public void getLocationGpsAnswersWithTheCurrentLocation() {
        GetLocationGPS gps = Robolectric.buildActivity(GetLocationGPS.class).setup().get();
        // The result code and intent are read only after the activity has finished itself, with up
        // to 5000 ms of looper time allowed for that.
        idleUntil(gps::isFinishing, 5000);
        assertEquals(Activity.RESULT_OK, shadowOf(gps).getResultCode());
        assertEquals("13.7563", shadowOf(gps).getResultIntent().getStringExtra("Lat"));
        assertEquals("100.5018", shadowOf(gps).getResultIntent().getStringExtra("Long"));
    }

    @Test
    public void checkBandwidthShowsTheRatesOfEachSecond() {
        TextView down = new TextView(RuntimeEnvironment.getApplication());
        TextView up = new TextView(RuntimeEnvironment.getApplication());
        // Robolectric's TrafficStats shadow sets the device byte totals. Starting both at 1000
        // makes the first reading's difference zero, which gives 0 KB/s.
        ShadowTrafficStats.setTotalRxBytes(1000);
        ShadowTrafficStats.setTotalTxBytes(1000);
        CheckBandwidth.startCheckSpeed(RuntimeEnvironment.getApplication(), down, up);
        idle();
        assertEquals("D : 0 KB/s", down.getText().toString());
        // 307200 more bytes received is 307200 / 1024 = 300 KB/s, and 2048 more bytes sent is 2
        // KB/s.
        ShadowTrafficStats.setTotalRxBytes(1000 + 307200);
        ShadowTrafficStats.setTotalTxBytes(1000 + 2048);
        // A condition that never holds lets idleUntil run the looper for the whole 150 ms, so the
        // checker takes its next reading of the new totals.
        idleUntil(() -> false, 150);
        assertEquals("D : 300 KB/s", down.getText().toString());
        assertEquals("U : 2 KB/s", up.getText().toString());
    }

    /**
     * This empty subclass gives Robolectric a concrete activity to build from the library's
     * PermissionActivity.
     */
    public static class Asking extends PermissionActivity {
    }

    @Test
    public void permissionActivityReportsGrantedDeniedAndForeverDenied() {
        Asking asking = Robolectric.buildActivity(Asking.class).setup().get();
        // Both permissions start denied, so the request goes through the system, and the shadow
        // records it for the replay below.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.SEND_SMS);
        List<Permission> granted = new ArrayList<>(), denied = new ArrayList<>(), forever = new ArrayList<>();
        // A one-element array lets the anonymous callback write a flag that the test reads
        // afterwards. Captured locals must be effectively final.
        boolean[] all = {true};
        asking.requestPermissions(new Permission[]{Permission.CAMERA, Permission.SEND_SMS}, new MultiplePermissionCallback() {
            @Override
            public void onPermissionGranted(boolean allPermissionsGranted, List<Permission> grantedPermissions) {
                all[0] = allPermissionsGranted;
                granted.addAll(grantedPermissions);
            }

            @Override
            public void onPermissionDenied(List<Permission> deniedPermissions, List<Permission> foreverDeniedPermissions) {
                denied.addAll(deniedPermissions);
                forever.addAll(foreverDeniedPermissions);
            }
        });
        String[] asked = shadowOf(asking).getLastRequestedPermission().requestedPermissions;
        assertEquals(2, asked.length);
        // This replays the user's answer: CAMERA granted and SEND_SMS denied. It uses the recorded
        // request code so the activity matches the answer to the pending callback.
        asking.onRequestPermissionsResult(shadowOf(asking).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertFalse(all[0]);
        assertEquals(List.of(Permission.CAMERA), granted);
        assertEquals(List.of(Permission.SEND_SMS), denied);
        // The check uses contains, so it only requires SEND_SMS to be among the forever-denied
        // permissions.
        assertTrue(forever.contains(Permission.SEND_SMS));
    }
}
