package com.renralin.privilegemore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * Runs the app as its users do: the backend stand-in up, the Firestore stand-in's config pointing at it,
 * the app started through its launcher intent, and each next screen started from the intent the previous one sent.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Backend backend;
    protected final Map<String, Object> config = new HashMap<>();

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start(0);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.RECEIVE_SMS, android.Manifest.permission.READ_SMS,
                android.Manifest.permission.SEND_SMS);
        writeConfig();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(13.7563);
        here.setLongitude(100.5018);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(here);
    }

    /** Writes the Firestore stand-in's config document from {@link #config} (call again after changing it). */
    protected void writeConfig() throws Exception {
        File store = File.createTempFile("firestore", ".json");
        store.delete();
        store.deleteOnExit();
        backend.writeFirestoreConfig(store, config);
        System.setProperty("firestore.store", store.getAbsolutePath());
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Starts the app through the launcher intent. */
    protected Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    protected <T extends Activity> T start(Intent intent) {
        @SuppressWarnings("unchecked")
        Class<T> cls = (Class<T>) classOf(intent.getComponent());
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        idle();
        return c.get();
    }

    private static Class<?> classOf(ComponentName component) {
        try {
            return Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Lets the main looper run until done() holds (server replies come through it), at most about timeoutMs of
     * real time (counted in sleeps: the host fakes the clocks), while the looper's clock moves on 100 ms a step.
     */
    protected static boolean idleUntil(BooleanSupplier done, long timeoutMs) {
        for (long slept = 0; !done.getAsBoolean() && slept < timeoutMs; slept += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the activity has started another screen, and starts it. Returns null when none came. */
    protected Activity follow(Activity from, long timeoutMs) {
        idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null, timeoutMs);
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : start(next);
    }

    /** Follows the screens each one starts until one of the given class. */
    protected <T extends Activity> T followTo(Activity from, Class<T> target, long timeoutMs) {
        Activity a = from;
        for (int hops = 0; !target.isInstance(a) && hops < 8; hops++) {
            Activity next = follow(a, timeoutMs);
            if (next == null) break;
            a = next;
        }
        if (!target.isInstance(a)) throw new AssertionError("reached " + (a == null ? null : a.getClass().getName()) + ", not " + target.getName());
        return target.cast(a);
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void click(View root, int id) {
        View v = root.findViewById(id);
        v.performClick();
        idle();
    }
}
