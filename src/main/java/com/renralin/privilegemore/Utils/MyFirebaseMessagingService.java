/*
 * Handles each incoming Firebase Cloud Messaging message. It takes title, content and system from
 * the data payload or the notification payload, then uses system to clear login data, send a local
 * broadcast, or leave flags and counters in shared preferences. Last, it posts a system
 * notification. Whether it broadcasts or stores a flag depends on the isActive entry in the system
 * preferences store, which this service only reads. sendNotification relies on the title, content
 * and isAppActive fields set earlier in the same call.
 */
package com.renralin.privilegemore.Utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.renralin.privilegemore.R;
import com.renralin.privilegemore.SplashScreenActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * These fields live on the service instance and outlast a single message. The
     * notification-payload branch sets title and content and clears system.
     */
    private String title, content, system;
    /**
     * Refreshed from the system store on each message, before the routing and sendNotification
     * read it.
     */
    private Boolean isAppActive = false;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // The data payload is used whenever its map has a title key. Otherwise the notification
        // payload is read, so a message reaching the else branch must carry one. Only the data
        // payload can supply system, so notification-only messages skip all routing below.
        if (remoteMessage.getData().get("title") != null) {

            title = remoteMessage.getData().get("title");
            content = remoteMessage.getData().get("content");
            system = remoteMessage.getData().get("system");
            Log.e("noti title :", String.valueOf(title));
            Log.e("noti content :", String.valueOf(content));
            Log.e("noti system :", String.valueOf(system));

        } else {
            title = remoteMessage.getNotification().getTitle();
            content = remoteMessage.getNotification().getBody();
            system = null;
        }


        // Flags go to different stores: the kick and timeout flags go to the system store, and the
        // per-type and resume flags go to the default store.
        final SharedPreferences sharedPreferences = getSharedPreferences("toyota_customer_prefs", Context.MODE_PRIVATE);
        final SharedPreferences sharedPreferencesSales = getSharedPreferences("toyota_sales_prefs", Context.MODE_PRIVATE);
        final SharedPreferences sharedPreferencesSystem = getSharedPreferences("toyota_system_prefs", Context.MODE_PRIVATE);
        final SharedPreferences sharedPreferences_menu = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing isActive entry reads as false, so an app that never recorded its state is
        // handled as backgrounded: flags are stored and the notification gets a tap action.
        isAppActive = sharedPreferencesSystem.getBoolean("isActive", false);

        // A null system value, or one that matches none of the constants below, changes no state
        // and leads only to the notification.
        if (system != null) {

            // The customer and sales stores are cleared whether or not the app is active. While
            // the app is active, the content travels in the broadcast; otherwise only isKick is
            // recorded and the content is not kept.
            if (system.equals(Configs.NOTI_KICK_USER)) {
                sharedPreferences.edit().clear().apply();
                sharedPreferencesSales.edit().clear().apply();
                if (isAppActive) {
                    Intent intent = new Intent(Configs.NOTI_KICK_USER);
                    intent.putExtra("content", content);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                } else
                    sharedPreferencesSystem.edit().putBoolean("isKick", true).apply();
            } else if (system.equals(Configs.NOTI_KICK_CLOSE)) {
                // Nothing is cleared here, yet the background case sets the same isKick flag as a
                // kicked user, so that flag alone does not tell the two apart.
                if (isAppActive) {
                    Intent intent = new Intent(Configs.NOTI_KICK_CLOSE);
                    intent.putExtra("content", content);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                } else
                    sharedPreferencesSystem.edit().putBoolean("isKick", true).apply();
            } else if (system.equals(Configs.NOTI_REGIS_SALES)) {
                // This type and the next five follow one pattern: bump the customer counter, then
                // broadcast NOTI_INTENT_CUSTOMER with no extras. In the background, they instead
                // set a flag in the default store keyed by the type's own constant.
                setCountNotiCustomer();
                if (isAppActive) {
                    Intent intent = new Intent(Configs.NOTI_INTENT_CUSTOMER);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                } else {
                    sharedPreferences_menu.edit().putBoolean(Configs.NOTI_REGIS_SALES, true).apply();
                }

            } else if (system.equals(Configs.NOTI_CHECKCODE_SALES)) {
                setCountNotiCustomer();
                if (isAppActive) {
                    Intent intent = new Intent(Configs.NOTI_INTENT_CUSTOMER);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                } else {
                    sharedPreferences_menu.edit().putBoolean(Configs.NOTI_CHECKCODE_SALES, true).apply();
                }

            } else if (system.equals(Configs.NOTI_FRIEND_USE)) {
                setCountNotiCustomer();
                if (isAppActive) {
                    Intent intent = new Intent(Configs.NOTI_INTENT_CUSTOMER);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                } else {
                    sharedPreferences_menu.edit().putBoolean(Configs.NOTI_FRIEND_USE, true).apply();
                }

            } else if (system.equals(Configs.NOTI_FRIEND_CHECK)) {
                setCountNotiCustomer();
                if (isAppActive) {
                    Intent intent = new Intent(Configs.NOTI_INTENT_CUSTOMER);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                } else {
                    sharedPreferences_menu.edit().putBoolean(Configs.NOTI_FRIEND_CHECK, true).apply();
                }

            } else if (system.equals(Configs.NOTI_FRIEND_SUCCESS)) {
                setCountNotiCustomer();
                if (isAppActive) {
                    Intent intent = new Intent(Configs.NOTI_INTENT_CUSTOMER);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                } else {
                    sharedPreferences_menu.edit().putBoolean(Configs.NOTI_FRIEND_SUCCESS, true).apply();
                }

            } else if (system.equals(Configs.NOTI_DELETE_SALES)) {
                setCountNotiCustomer();
                if (isAppActive) {
                    Intent intent = new Intent(Configs.NOTI_INTENT_CUSTOMER);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                } else
                    sharedPreferences_menu.edit().putBoolean(Configs.NOTI_DELETE_SALES, true).apply();
            } else if (system.equals(Configs.NOTI_SEND_TO_CUSTOMER)) {
                // The counter still rises here, but no flag is stored when the app is in the
                // background.
                setCountNotiCustomer();
                if (isAppActive) {
                    Intent intent = new Intent(Configs.NOTI_INTENT_CUSTOMER);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                }
            } else if (system.equals(Configs.NOTI_EDIT_CUSTOMER)) {
                // The system extra lets a single NOTI_INTENT_SALES receiver tell the sales types
                // apart; in the background, this type and NOTI_SEND_TO_SALES share one
                // NOTI_SEND_RESUME_APP flag.
                if (isAppActive) {
                    Intent intent = new Intent(Configs.NOTI_INTENT_SALES);
                    intent.putExtra("system", system);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                } else
                    sharedPreferences_menu.edit().putBoolean(Configs.NOTI_SEND_RESUME_APP, true).apply();
            } else if (system.equals(Configs.NOTI_SEND_TO_SALES)) {
                if (isAppActive) {
                    Intent intent = new Intent(Configs.NOTI_INTENT_SALES);
                    intent.putExtra("system", system);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                } else
                    sharedPreferences_menu.edit().putBoolean(Configs.NOTI_SEND_RESUME_APP, true).apply();

            } else if (system.equals(Configs.NOTI_TIMEOUT_SALES)) {
                // An open verify screen shows the timeout at once; otherwise it does on resume.
                if (isAppActive) {
                    // Unlike the other sales types, a timeout's background flag goes to the system
                    // store under its own key.
                    Intent intent = new Intent(Configs.NOTI_INTENT_SALES);
                    intent.putExtra("system", system);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                } else
                    sharedPreferencesSystem.edit().putBoolean(Configs.NOTI_TIMEOUT_SALES, true).apply();
            } else if (system.equals(Configs.NOTI_SEND_CHECKER)) {
                // The checker broadcast carries no extras; in the background it reuses
                // NOTI_SEND_RESUME_APP.
                if (isAppActive) {
                    Intent intent = new Intent(Configs.NOTI_INTENT_CHECKER);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                } else
                    sharedPreferences_menu.edit().putBoolean(Configs.NOTI_SEND_RESUME_APP, true).apply();
            }
        }

        // Runs for every message, matched or not, after the routing so it sees this message's
        // fields.
        sendNotification();
    }

    /**
     * Read, increment and write on the customer counter, which defaults to 0 when absent: a stored
     * 2 becomes 3. The IS_NEW_NOTI_C boolean is set in a second, separate apply.
     */
    private void setCountNotiCustomer() {

        final SharedPreferences sharedPreferences_menu = PreferenceManager.getDefaultSharedPreferences(this);
        int check_noti_count = sharedPreferences_menu.getInt(Configs.IS_NEW_NOTI_CHECK_C, 0);
        check_noti_count = check_noti_count + 1;
        sharedPreferences_menu.edit().putInt(Configs.IS_NEW_NOTI_CHECK_C, check_noti_count).apply();
        sharedPreferences_menu.edit().putBoolean(Configs.IS_NEW_NOTI_C, true).apply();
    }

    private void sendNotification() {

        // While the app is active no content intent is attached, so tapping the notification opens
        // nothing.
        PendingIntent pendingIntent = null;
        if (!isAppActive) {
            Intent intent = new Intent(this, SplashScreenActivity.class);
            intent.putExtra("message", content);

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            // Adds the parent activities declared for SplashScreenActivity in the manifest, so
            // Back from the launched screen follows that chain.
            stackBuilder.addParentStack(SplashScreenActivity.class);
            stackBuilder.addNextIntent(intent);

            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
            // extras with this message's content.
            pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        String channelId = getString(R.string.default_notification_channel_id);
        // The vibration pattern alternates off and on times in milliseconds: wait 1000, vibrate
        // 1000, pause 1000. BigTextStyle shows the full content when the notification is expanded,
        // and setContentText gives the collapsed line.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.icon_noti_car)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_round))
                        .setContentTitle(title)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(content))
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setVibrate(new long[]{1000, 1000, 1000})
                        .setContentIntent(pendingIntent)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setContentText(content);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // On Android 8.0 and later a notification needs an existing channel with this id.
        // Re-creating an existing channel leaves its settings as they are, and the channel's
        // default importance, not the builder's priority, governs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed id 0 makes each notification replace the previous one, so at most one is
        // shown.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
