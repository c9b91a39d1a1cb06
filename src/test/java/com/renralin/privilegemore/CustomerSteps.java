/*
 * Steps shared by the customer test classes, on top of `AppTest`'s launch, click, idle and
 * `followTo` helpers. `loginToHome` chains them: launch to the login screen, type the phone, read
 * the matching OTP from the backend, fill the four boxes, wait for the terms text, accept, and
 * land on `HomeActivity`. The remaining static helpers read app preferences, set text, and find
 * views and dialog text.
 */
package com.renralin.privilegemore;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.renralin.privilegemore.HomeCustomer.HomeActivity;
import com.renralin.privilegemore.HomeCustomer.PrivacyActivity;

import org.robolectric.RuntimeEnvironment;

import backend.CoreApi;

/** Steps shared by the customer test classes: from the app's start to OTP and to the customer home. */
public abstract class CustomerSteps extends AppTest {
    /**
     * Opens the same named preference files the app writes, so tests can read what it stored.
     */
    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Idling after `setText` lets main-looper work posted by the change run before the next step.
     */
    static void type(View root, int id, String s) {
        ((EditText) root.findViewById(id)).setText(s);
        idle();
    }

    static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** The first view under root whose text is s. */
    static View viewWithText(View root, String s) {
        // Exact match via `contentEquals`, so a longer text containing `s` is not returned.
        if (root instanceof TextView && s.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = viewWithText(((ViewGroup) root).getChildAt(i), s);
                if (v != null) return v;
            }
        }
        return null;
    }

    static String dialogText(int id) {
        Dialog d = latestDialog();
        // Null when no dialog exists, when the latest one is closed, or when it has no view with
        // that id.
        TextView t = d == null || !d.isShowing() ? null : d.findViewById(id);
        return t == null ? null : t.getText().toString();
    }

    /** From the app's start to OTPActivity for the phone. */
    Activity toOtp(String phone) {
        Activity login = followTo(launch(), LoginCustomer.class, 20000);
        type(root(login), R.id.edti_number_phone, phone);
        click(root(login), R.id.bnt_otp);
        return followTo(login, OTPActivity.class, 20000);
    }

    void typeOtp(Activity otp, String code) {
        int[] boxes = {R.id.edit_otp_1, R.id.edit_otp_2, R.id.edit_otp_3, R.id.edit_otp_4};
        // Needs a code of at least four characters; one character goes into each box.
        for (int i = 0; i < 4; i++) type(root(otp), boxes[i], code.substring(i, i + 1));
        click(root(otp), R.id.bnt_next);
    }

    /** From the app's start through phone, OTP and privacy to the customer home. */
    HomeActivity loginToHome(String phone) {
        Activity otp = toOtp(phone);
        // The code is read from the backend fake's record for that phone.
        typeOtp(otp, CoreApi.otpFor(backend, phone));
        Activity privacy = followTo(otp, PrivacyActivity.class, 20000);
        // Accepting before the terms text has loaded could act on an empty screen, so the test
        // waits for the text first.
        assertTrue(idleUntil(() -> text(root(privacy), R.id.tvTextCondition).contains("Terms of use"), 20000));
        viewWithText(root(privacy), "Accept").performClick();
        return followTo(privacy, HomeActivity.class, 20000);
    }

}
