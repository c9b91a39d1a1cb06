/*
 * Tests that hand RemoteMessages straight to MyFirebaseMessagingService and check what follows.
 * They cover the posted notification and the intent it opens, and kick codes that clear both
 * logins. A kick shows a dialog when a screen is in front and sets a flag otherwise. They also
 * cover the counters and flags that customer codes leave in default preferences, the home screen's
 * notification dot, and topic subscription with token upload at start. The helpers build data
 * messages, deliver them and read notification 0 from the shadow NotificationManager.
 */
package com.renralin.privilegemore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.renralin.privilegemore.HomeChecker.HomeCheckerActivity;
import com.renralin.privilegemore.HomeCustomer.HomeActivity;
import com.renralin.privilegemore.Utils.Configs;
import com.renralin.privilegemore.Utils.MyFirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.Json;

/** Push messages as the host delivers them to the messaging service, and what the app does with them. */
public class PushTest extends CustomerSteps {

    /**
     * A fresh service is set up for each message. The looper is then idled so anything the service
     * posts, such as dialogs and screen starts, runs before the assertions.
     */
    private static void deliver(RemoteMessage message) {
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(message);
        idle();
    }

    /**
     * Title and content are always added. The system key is added only when it is not null, and it
     * selects how the app treats the message.
     */
    private static RemoteMessage data(String title, String content, String system) {
        RemoteMessage.Builder b = new RemoteMessage.Builder("PrivilegeMore-Android-Product").addData("title", title).addData("content", content);
        return (system == null ? b : b.addData("system", system)).build();
    }

    /**
     * Notifications are read by id 0. A later post under the same id replaces the earlier one,
     * which the second half of the first test relies on.
     */
    private static Notification posted() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(0);
    }

    @Test
    public void messageWhileAppIsAwayPostsNotificationThatOpensSplash() {
        // A message with no system code, arriving with no screen in front, is posted as a
        // notification. That notification opens the splash screen and carries the content as
        // "message".
        deliver(data("Your code", "Code 1234 was used", null));
        Notification n = posted();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.default_notification_channel_id), n.getChannelId());
        assertEquals("Your code", shadowOf(n).getContentTitle().toString());
        assertEquals("Code 1234 was used", shadowOf(n).getContentText().toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashScreenActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Code 1234 was used", open.getStringExtra("message"));

        // A notification message, rather than a data message, is also posted with its own title
        // and body.
        deliver(new RemoteMessage.Builder("topic").setNotification("Plain title", "Plain body").build());
        assertEquals("Plain title", shadowOf(posted()).getContentTitle().toString());
        assertEquals("Plain body", shadowOf(posted()).getContentText().toString());
    }

    @Test
    public void kickWithScreenInFrontShowsDialogWhoseOkRestartsAtSplash() {
        // Following the launch to LoginCustomer puts a screen in front, which is the case where a
        // kick shows a dialog.
        Activity login = followTo(launch(), LoginCustomer.class, 20000);
        // Both logins are set so the test can see that a kick clears the customer login and the
        // sales login.
        prefs("toyota_customer_prefs").edit().putBoolean("isLogin", true).commit();
        prefs("toyota_sales_prefs").edit().putBoolean("isLogin", true).commit();
        deliver(data("Signed out", "You were signed in elsewhere", Configs.NOTI_KICK_USER));
        assertFalse(prefs("toyota_customer_prefs").getBoolean("isLogin", false));
        assertFalse(prefs("toyota_sales_prefs").getBoolean("isLogin", false));
        Dialog d = latestDialog();
        assertTrue(d.isShowing());
        assertEquals("You were signed in elsewhere", ((TextView) d.findViewById(R.id.tv_message)).getText().toString());
        // Clicking the dialog's OK button starts the splash screen from the activity in front.
        d.findViewById(R.id.btn_submit).performClick();
        idle();
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The notification posted for a kick opens nothing.
        assertNull(posted().contentIntent);

        // NOTI_KICK_CLOSE shows the same dialog, filled with its own content.
        deliver(data("Closed", "The app is closed", Configs.NOTI_KICK_CLOSE));
        assertEquals("The app is closed", ((TextView) latestDialog().findViewById(R.id.tv_message)).getText().toString());
    }

    @Test
    public void kickWhileAwayRestartsAtSplashWhenTheNextScreenResumes() {
        // With no screen in front, a kick sets isKick in the system preferences. The next screen
        // to resume clears it again.
        deliver(data("Signed out", "Bye", Configs.NOTI_KICK_USER));
        assertTrue(prefs("toyota_system_prefs").getBoolean("isKick", false));
        Activity login = followTo(launch(), LoginCustomer.class, 20000);
        idle();
        assertFalse(prefs("toyota_system_prefs").getBoolean("isKick", false));
        assertNotNull(login);
    }

    @Test
    public void customerCodesCountAndFlagWhileAway() {
        SharedPreferences menu = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // One service instance takes the first two messages directly, and the third comes through
        // deliver on a new instance.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(data("Sales", "Registered", Configs.NOTI_REGIS_SALES));
        // a plain notification to the same service carries no code, so it counts nothing
        service.onMessageReceived(new RemoteMessage.Builder("topic").setNotification("Plain title", "Plain body").build());
        deliver(data("Sales", "Sent", Configs.NOTI_SEND_TO_CUSTOMER));
        // The two customer codes make the count 2.
        assertEquals(2, menu.getInt(Configs.IS_NEW_NOTI_CHECK_C, 0));
        assertTrue(menu.getBoolean(Configs.IS_NEW_NOTI_C, false));
        // NOTI_REGIS_SALES leaves its own flag set, while NOTI_SEND_TO_CUSTOMER does not set its
        // own.
        assertTrue(menu.getBoolean(Configs.NOTI_REGIS_SALES, false));
        assertFalse(menu.getBoolean(Configs.NOTI_SEND_TO_CUSTOMER, false));

        deliver(data("Customer", "Edited", Configs.NOTI_EDIT_CUSTOMER));
        // NOTI_EDIT_CUSTOMER sets NOTI_SEND_RESUME_APP rather than a key of its own.
        assertTrue(menu.getBoolean(Configs.NOTI_SEND_RESUME_APP, false));
        deliver(data("Timeout", "Too late", Configs.NOTI_TIMEOUT_SALES));
        // NOTI_TIMEOUT_SALES is stored in the system preferences rather than the default ones.
        assertTrue(prefs("toyota_system_prefs").getBoolean(Configs.NOTI_TIMEOUT_SALES, false));
    }

    @Test
    public void customerCodeWithHomeInFrontShowsTheCountOnItsDot() {
        // With the customer home in front, a code goes to the home screen's dot instead of the
        // flags.
        HomeActivity home = loginToHome("0899876543");
        deliver(data("Friend", "Your friend used your code", Configs.NOTI_FRIEND_USE));
        TextView dot = home.findViewById(R.id.noti_dot);
        assertEquals(View.VISIBLE, dot.getVisibility());
        // One code delivered shows "1" on the dot, and the code's own flag stays unset.
        assertEquals("1", dot.getText().toString());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(home).getBoolean(Configs.NOTI_FRIEND_USE, false));
    }

    @Test
    public void startSubscribesToTheTopicAndLoginSendsTheToken() {
        // Saved API URLs and a live checker login ("ck"), with a token opened on the fake backend,
        // let the start reach HomeCheckerActivity.
        prefs("toyota_system_prefs").edit().putString("URL_API", backend.baseUrl()).putString("URL_API_BOOKING", backend.bookingUrl()).commit();
        prefs("toyota_sales_prefs").edit().putBoolean("isLogin", true).putString("user_id", "201").putString("username", "C2001")
                .putString("password", "check1234").putString("device_number", "device-1").putString("user_type", "ck")
                .putString("token_access", backend.auth().openSales("201", "device-1").token).commit();
        followTo(launch(), HomeCheckerActivity.class, 30000);
        // The topic recorded in Firebase Messaging's preferences is the same name that data()
        // passes to the message builder.
        assertTrue(prefs(FirebaseMessaging.PREFS).getStringSet(FirebaseMessaging.KEY_TOPICS, null).contains("PrivilegeMore-Android-Product"));
        assertTrue(prefs("toyota_system_prefs").getBoolean(Configs.IS_SUBSCRIBE_FCM, false));
        // The token from FirebaseInstanceId is kept in Configs.FCM_TOKEN and uploaded as
        // token_notification on the backend's sales_users row for user 201.
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, Configs.FCM_TOKEN);
        assertEquals(token, Json.str(Json.find(backend.list("sales_users"), "user_id", "201"), "token_notification"));
    }
}
