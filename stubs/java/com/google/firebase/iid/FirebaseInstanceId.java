// Stand-in for Firebase Instance ID: the served versions need Google's servers and Play services; this one makes a token locally and keeps it in the app's SharedPreferences.
package com.google.firebase.iid;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import java.security.SecureRandom;

public class FirebaseInstanceId {
    public static final String PREFS = "firebase_instance_id";
    private static final String KEY_ID = "id";
    private static final String KEY_TOKEN = "token";
    private final SharedPreferences prefs;

    private FirebaseInstanceId(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The instance of the running application (found as the real library finds it, without a Context argument). */
    public static FirebaseInstanceId getInstance() {
        try {
            return new FirebaseInstanceId((Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no running application", e);
        }
    }

    public String getId() {
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            id = random(11);
            prefs.edit().putString(KEY_ID, id).apply();
        }
        return id;
    }

    /** The registration token, made once and stable afterwards. */
    @Nullable
    public String getToken() {
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = getId() + ":APA91b" + random(134);
            prefs.edit().putString(KEY_TOKEN, token).apply();
        }
        return token;
    }

    private static String random(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }
}
