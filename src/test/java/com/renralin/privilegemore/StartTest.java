/*
 * Starts the app from its launcher intent and checks where start-up leads. With nothing saved it
 * reaches the customer login; a config asking for an update or a closing alert stops at that
 * dialog; a saved login leads to the checker home or the product menu, or back to the login when
 * the server refuses it. Tests that change config call writeConfig before launch so the splash
 * screen reads the new values. saveSalesLogin writes the server addresses and the login with
 * commit, so both are in place when launch runs.
 */
package com.renralin.privilegemore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.renralin.privilegemore.HomeChecker.HomeCheckerActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import backend.Auth;

/** The app's start: SplashScreenActivity through the launcher intent, against the backend stand-in. */
public class StartTest extends AppTest {

    /** The README's start command runs this one: it prints the screen the app reaches. */
    @Test
    public void startsAtCustomerLoginWithoutSavedLogin() {
        Activity screen = followTo(launch(), LoginCustomer.class, 20000);
        System.out.println("Screen reached: " + screen.getClass().getName());
        assertEquals("V1.0.0", text(screen.getWindow().getDecorView(), R.id.tvVersionApp));
    }

    @Test
    public void newerVersionShowsUpdateDialogWithoutCancelWhenForced() throws Exception {
        // Config version 9.0.0 is newer than the app's V1.0.0, and with isForceUpdate the dialog
        // hides its cancel button so the user cannot go on.
        config.put("version", "9.0.0");
        config.put("isForceUpdate", true);
        config.put("isForceAlertText", "Please update");
        writeConfig();
        Activity splash = launch();
        assertTrue(idleUntil(() -> latestDialog() != null && latestDialog().isShowing(), 20000));
        Dialog d = latestDialog();
        assertEquals("Please update", ((TextView) d.findViewById(R.id.tv_message)).getText().toString());
        assertEquals(View.GONE, d.findViewById(R.id.btn_cancle).getVisibility());
        assertTrue(splash instanceof SplashScreenActivity);
    }

    @Test
    public void closingAlertStopsTheStart() throws Exception {
        config.put("isDialogAlert", true);
        config.put("isAlertText", "Closed for maintenance");
        writeConfig();
        Activity splash = launch();
        assertTrue(idleUntil(() -> latestDialog() != null && latestDialog().isShowing(), 20000));
        assertEquals("Closed for maintenance", ((TextView) latestDialog().findViewById(R.id.tv_message)).getText().toString());
        // Idling 2000 ms on a condition that never holds gives start-up time to move on; no
        // activity may start while the alert stands.
        idleUntil(() -> false, 2000);
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void savedCheckerLoginLogsInAgainAndOpensCheckerHome() {
        // User type "ck" with a live session: the saved login is sent again and leads to the
        // checker home.
        saveSalesLogin("201", "C2001", "check1234", "ck", true);
        Activity screen = followTo(launch(), HomeCheckerActivity.class, 30000);
        assertNotNull(screen);
    }

    @Test
    public void savedSalesLoginWithBothMenusOpensTheProductMenu() {
        saveSalesLogin("101", "S1001", "sales1234", "sales", true);
        followTo(launch(), MenuSalesActivity.class, 30000);
    }

    @Test
    public void refusedReloginClearsTheSalesLogin() {
        // With live false the token is newly made and unknown to the server, so the relogin is
        // refused and the saved login is cleared.
        saveSalesLogin("101", "S1001", "sales1234", "sales", false);
        followTo(launch(), LoginCustomer.class, 30000);
        assertFalse(sales().getBoolean("isLogin", false));
    }

    private SharedPreferences sales() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("toyota_sales_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Stores a sales login as LoginActivity does, with a live session on the server or a stale token, and the
     * server addresses that the run which logged in kept from the config document.
     */
    private void saveSalesLogin(String userId, String number, String password, String type, boolean live) {
        RuntimeEnvironment.getApplication().getSharedPreferences("toyota_system_prefs", Context.MODE_PRIVATE).edit()
                .putString("URL_API", backend.baseUrl()).putString("URL_API_BOOKING", backend.bookingUrl()).commit();
        // A live login opens a server session on device-1 and stores its token; otherwise
        // Auth.newToken gives a token that has no server session.
        String token = live ? backend.auth().openSales(userId, "device-1").token : Auth.newToken();
        sales().edit().putBoolean("isLogin", true).putString("user_id", userId).putString("username", number)
                .putString("password", password).putString("device_number", "device-1")
                .putString("token_access", token).putString("user_type", type).commit();
    }
}
