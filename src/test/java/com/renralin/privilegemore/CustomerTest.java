/*
 * Drives the customer start-up screens end to end against the test backend: the phone login
 * checks, OTP entry by hand and by an incoming SMS, the force-logout prompt when another device
 * holds the session, the resend countdown, the privacy accept and decline, a saved login coming
 * back, and the phone-state permission being refused. Each test walks the real screens through
 * steps inherited from CustomerSteps, reads the current OTP for a number from the backend with
 * CoreApi.otpFor, and checks the result on screen, in the backend's session state and in the
 * shared preferences.
 */
package com.renralin.privilegemore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;

import com.renralin.privilegemore.HomeCustomer.HomeActivity;
import com.renralin.privilegemore.HomeCustomer.PrivacyActivity;
import com.renralin.privilegemore.Utils.Configs;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import backend.CoreApi;

/** Customer start: phone login, OTP, privacy. */
public class CustomerTest extends CustomerSteps {
    /**
     * Number used where a test only needs some valid login; its OTP is always read back from the
     * backend rather than fixed here.
     */
    static final String PHONE = "0891234567";

    @Test
    public void phoneNumberIsCheckedThenOtpLogsInAndPrivacyAcceptOpensHome() {
        Activity login = followTo(launch(), LoginCustomer.class, 20000);
        EditText phone = login.findViewById(R.id.edti_number_phone);
        click(root(login), R.id.bnt_otp);
        // getError returns a CharSequence, so String.valueOf turns it into a String for the
        // comparison; an empty field must show the hint-number error.
        assertEquals(login.getString(R.string.hint_number), String.valueOf(phone.getError()));
        // Five digits is too short, so the second tap must show the digit-count error instead.
        type(root(login), R.id.edti_number_phone, "08123");
        click(root(login), R.id.bnt_otp);
        assertEquals(login.getString(R.string.number_no_digit), String.valueOf(phone.getError()));
        // peek rather than get, so nothing is consumed; neither invalid number may start the OTP
        // screen.
        assertNull(shadowOf(login).peekNextStartedActivity());

        HomeActivity home = loginToHome("0812345678");
        assertTrue(prefs("toyota_customer_prefs").getBoolean("isPrivacyAccept", false));
        assertTrue(prefs("toyota_customer_prefs").getString("getPrivilege", "").contains("SUCCESS"));
        assertNotNull(home.findViewById(R.id.frame_content));
    }

    @Test
    public void wrongOtpShowsServerMessageAndSmsFillsTheBoxes() {
        // A single digit in one of the four boxes is incomplete, so next must show the local alert
        // before anything is sent.
        Activity otp = toOtp(PHONE);
        type(root(otp), R.id.edit_otp_1, "1");
        click(root(otp), R.id.bnt_next);
        assertEquals("กรุณาใส่รหัส OTP ให้ครบ 4 หลัก!!", dialogText(R.id.textView_message));
        latestDialog().dismiss();
        // wrong gives a four-digit code that cannot equal the real one, so the server's refusal
        // message comes back.
        typeOtp(otp, wrong(CoreApi.otpFor(backend, PHONE)));
        assertTrue(idleUntil(() -> dialogText(R.id.textView_message) != null, 20000));
        assertTrue(dialogText(R.id.textView_message).contains("OTP code is incorrect"));
        latestDialog().dismiss();
        // the server's SMS arrives: the declared receiver relays it, the boxes fill and next logs in
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("format", "3gpp")
                .putExtra("pdus", new Object[]{pdu("1234", "Your OTP is " + CoreApi.otpFor(backend, PHONE))});
        // Sent to the whole application so it reaches the receiver declared for SMS_RECEIVED, not
        // a receiver registered only by this test.
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        // The condition never holds, so this only lets the looper run the receiver and the box
        // filling for the given span.
        idleUntil(() -> false, 2000);
        // The fourth box holds the last digit: for an OTP of 4821, substring(3) is "1".
        assertEquals(CoreApi.otpFor(backend, PHONE).substring(3), text(root(otp), R.id.edit_otp_4));
        click(root(otp), R.id.bnt_next);
        followTo(otp, PrivacyActivity.class, 20000);
    }

    @Test
    public void otherDeviceSessionAsksForceLogoutThenLogsInHere() {
        // Customer 2 already holds a session on another device, so this login takes the
        // force-logout path.
        backend.auth().openCustomer("2", "other-device");
        Activity otp = toOtp("0899876543");
        typeOtp(otp, CoreApi.otpFor(backend, "0899876543"));
        assertTrue(idleUntil(() -> dialogText(R.id.tv_message) != null && dialogText(R.id.tv_message).contains("another device"), 20000));
        latestDialog().findViewById(R.id.btn_submit).performClick();
        followTo(otp, PrivacyActivity.class, 20000);
        // After the forced login the session's device number is no longer the other device's, so
        // the new login replaced it.
        assertFalse("other-device".equals(backend.auth().customerSession("2").deviceNumber));
    }

    @Test
    public void resendAsksANewCodeOnlyAfterTheCountdownAndBackLeavesAfterAsking() {
        Activity otp = toOtp("0899876543");
        // Removing the stored code lets the test see whether a resend created a new one.
        backend.state().getAsJsonObject("otps").remove("0899876543");
        click(root(otp), R.id.btnReSentOTP);
        idleUntil(() -> false, 1000);
        // Still inside the countdown, so the first tap must not ask the server for a code.
        assertNull(CoreApi.otpFor(backend, "0899876543"));
        idleUntil(() -> false, 9000); // the looper's clock passes the 90 s
        click(root(otp), R.id.btnReSentOTP);
        assertTrue(idleUntil(() -> CoreApi.otpFor(backend, "0899876543") != null, 20000));
        otp.onBackPressed(); // asks before leaving the registration
        latestDialog().findViewById(R.id.btn_submit).performClick();
        followTo(otp, LoginCustomer.class, 20000);
    }

    @Test
    public void refusingPrivacyLogsOutToTheLoginScreen() {
        Activity otp = toOtp("0899876543");
        typeOtp(otp, CoreApi.otpFor(backend, "0899876543"));
        Activity privacy = followTo(otp, PrivacyActivity.class, 20000);
        assertTrue(idleUntil(() -> text(root(privacy), R.id.tvTextPrivacy).contains("Personal data"), 20000));
        viewWithText(root(privacy), "Decline").performClick();
        followTo(privacy, LoginCustomer.class, 20000);
        // Declining ends the server session as well as the local one.
        assertNull(backend.auth().customerSession("2"));
        assertFalse(prefs("toyota_customer_prefs").getBoolean(Configs.ISLOGIN, false));
    }

    @Test
    public void savedLoginLogsInAgainAndAnExpiredOneAsksToLogIn() {
        loginToHome("0899876543");
        followTo(launch(), HomeActivity.class, 30000);
        Configs.FCM_TOKEN = null; // the login screen brought back in a new process, before the splash fetched a token
        followTo(start(new Intent(RuntimeEnvironment.getApplication(), LoginCustomer.class)), HomeActivity.class, 30000);
        backend.auth().closeCustomer("2");
        Activity login = followTo(launch(), LoginCustomer.class, 30000);
        // Closing the session on the backend makes the saved login fail at the next launch, which
        // shows the expiry dialog.
        assertTrue(idleUntil(() -> dialogText(R.id.tv_message) != null, 20000));
        assertTrue(dialogText(R.id.tv_message).contains("expired"));
        latestDialog().findViewById(R.id.btn_submit).performClick();
        idle();
        assertFalse(prefs("toyota_customer_prefs").getBoolean(Configs.ISLOGIN, false));
        // get rather than peek, so the started intent is consumed; the expiry's OK restarts the
        // login screen.
        assertEquals(LoginCustomer.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void phoneStateRefusedForGoodExplainsBeforeAskingAgain() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginCustomer login = start(new Intent(RuntimeEnvironment.getApplication(), LoginCustomer.class));
        // The request LoginCustomer made on its own at start-up.
        ShadowActivity.PermissionsRequest asked = shadowOf(login).getLastRequestedPermission();
        // A denial answered as "don't ask again" would be, by feeding the result straight back to
        // the screen.
        login.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // The same request object means no new permission request was made; the screen explains
        // first.
        assertSame(asked, shadowOf(login).getLastRequestedPermission());
        assertEquals(login.getString(R.string.request_permission), dialogText(R.id.tv_message));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE); // allowed in the settings
        latestDialog().findViewById(R.id.btn_submit).performClick();
        idle();
        assertNotNull(login.findViewById(R.id.edti_number_phone));
    }

    /** An SMS-DELIVER PDU in the GSM 7-bit alphabet (digits, letters and spaces as in ASCII). */
    static byte[] pdu(String from, String text) {
        // Builds the PDU octet by octet: header, sender address, fixed fields, timestamp, then the
        // packed text.
        java.io.ByteArrayOutputStream o = new java.io.ByteArrayOutputStream();
        o.write(0); // no service centre
        o.write(0x04);
        // The address length counts digits, not octets: "1234" gives 4.
        o.write(from.length());
        o.write(0x81);
        // An odd digit count is padded with F so the digits pair up: "123" becomes "123F".
        String f = from.length() % 2 == 1 ? from + "F" : from;
        // Each pair is written with its digits swapped: "12" and "34" become 0x21 and 0x43, "3F"
        // becomes 0xF3.
        for (int i = 0; i < f.length(); i += 2) o.write(Integer.parseInt("" + f.charAt(i + 1) + f.charAt(i), 16));
        o.write(0);
        o.write(0);
        for (int i = 0; i < 7; i++) o.write(0x11); // time stamp
        // The user-data length counts 7-bit characters, not the octets written below.
        o.write(text.length());
        int acc = 0, bits = 0;
        for (char c : text.toCharArray()) {
            // Each character's 7 bits are appended above the bits already held in acc.
            acc |= (c & 0x7f) << bits;
            // Whole octets are written from the bottom as they fill: for "Yo", 'Y' (0x59) leaves 7
            // bits; 'o' (0x6F) makes acc 0x37D9 with 14 bits, so 0xD9 is written, leaving 0x37
            // with 6 bits.
            for (bits += 7; bits >= 8; bits -= 8, acc >>= 8) o.write(acc & 0xff);
        }
        // The last partial octet, 0x37 in the "Yo" example, is written as it stands.
        if (bits > 0) o.write(acc & 0xff);
        return o.toByteArray();
    }

    /**
     * Always a four-digit code different from the given one: "1111" becomes "2222", any other code
     * becomes "1111".
     */
    private static String wrong(String otp) {
        return otp.equals("1111") ? "2222" : "1111";
    }
}
