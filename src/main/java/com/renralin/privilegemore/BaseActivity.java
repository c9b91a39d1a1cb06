/*
 * Supplies the shared base for the app's activities and a large set of static helpers that other
 * code calls directly. onCreate records the newest instance in a static field and opens the static
 * preference stores through initSharedPreferences. Many static helpers read those stores or that
 * instance, so they need a BaseActivity to have been created, or initSharedPreferences to have
 * run, before they are called. While an instance is resumed it listens for local kick broadcasts
 * and marks the app active in the system store; onPause undoes both. The remaining code builds
 * common dialogs, loading spinners and snackbars, starts activities with a bundle under the "data"
 * extra, validates text and ID numbers, and posts error reports with device and user details to a
 * webhook.
 */
package com.renralin.privilegemore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.renralin.privilegemore.HomeSales.HomeSalesActivity;
import com.renralin.privilegemore.Utils.API;
import com.renralin.privilegemore.Utils.Configs;
import com.renralin.privilegemore.Utils.HttpRequestCode;
import com.renralin.privilegemore.Utils.Model.GetPrivilegeMenuCM;
import com.renralin.privilegemore.Utils.Model.JsonSlackTrans;
import com.renralin.privilegemore.Utils.Model.Profile;
import com.renralin.privilegemore.Utils.Model.postLogin;
import com.renralin.privilegemore.Utils.listener.OnDialogDismissListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.Crashlytics;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.jaredrummler.android.device.DeviceName;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity {

    /**
     * Static preference stores and their editors, one pair each for customer, sales, transaction,
     * system and the app default store. Every activity and the static helpers below share them.
     * They stay null until initSharedPreferences runs, so a helper that reads them before that
     * throws a NullPointerException.
     */
    public static SharedPreferences sharePreCustomer;
    public static SharedPreferences.Editor editorCustomer;
    public static SharedPreferences sharePreSales;
    public static SharedPreferences.Editor editorSales;
    public static SharedPreferences sharePreTransact;
    public static SharedPreferences.Editor editorTransact;

    public static SharedPreferences sharePreSystem;
    public static SharedPreferences.Editor editorSystem;

    /**
     * Latest BaseActivity created in this process; each onCreate replaces it. isInternetAvailable,
     * getLastLocation, sentErrorToSlack and the exit branch of showDialogAlertKick use it, so they
     * work only after some BaseActivity has been created.
     */
    private static BaseActivity context = null;
    private static ConnectivityManager cm;

    public static SharedPreferences sharePreDefault;
    public static SharedPreferences.Editor editorDefault;

    @Override
    @SuppressLint("CommitPrefEdits")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recorded before initSharedPreferences so that static helpers needing an Activity find
        // this instance as soon as the stores exist.
        context = this;
        Fabric.with(this, new Crashlytics());
        Fabric.with(new Fabric.Builder(this).kits(new Crashlytics()).debuggable(true).build());
        cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // Every subclass gets the preference stores through this call, so a subclass that reads
        // sharePreSystem or another store in its own onCreate must call super.onCreate first.
        initSharedPreferences(this);
    }

    /**
     * Opens the preference files and rebuilds the request URLs; also run by BaseCustomer when no
     * BaseActivity was created in this process yet.
     */
    public static void initSharedPreferences(Context c) {
        //Create Shared Preferences for Customer Mode
        sharePreCustomer = c.getSharedPreferences("toyota_customer_prefs", Context.MODE_PRIVATE);
        // Each edit() returns a new Editor. Calling initSharedPreferences again therefore replaces
        // the static editors, and changes left uncommitted on the old ones are not written by
        // later commits through the new ones.
        editorCustomer = sharePreCustomer.edit();
        //Create Shared Preferences for Sales Mode
        sharePreSales = c.getSharedPreferences("toyota_sales_prefs", Context.MODE_PRIVATE);
        editorSales = sharePreSales.edit();
        //Create Shared Preferences for Transaction
        sharePreTransact = c.getSharedPreferences("toyota_transaction", Context.MODE_PRIVATE);
        editorTransact = sharePreTransact.edit();
        //Create Shared Preferences for System Mode
        sharePreSystem = c.getSharedPreferences("toyota_system_prefs", Context.MODE_PRIVATE);
        editorSystem = sharePreSystem.edit();
        //Create Shared Preferences for System Default Mode
        sharePreDefault = PreferenceManager.getDefaultSharedPreferences(c);
        editorDefault = sharePreDefault.edit();

        //Create Instance Request Http
        HttpRequestCode.newInstance(c);
        API.INSTANCE.newInstance();
    }

    /**
     * Shows a non-cancelable alert whose only button is OK. OK dismisses the dialog. With isExit
     * true it then finishes the task's activities through the static context and ends the process;
     * otherwise it restarts at SplashScreenActivity with NEW_TASK and CLEAR_TOP. isExit is
     * unboxed, so a null value throws when OK is pressed.
     */
    public static void showDialogAlertKick(View v, String desc, Boolean isExit) {
        final Dialog dialog = new Dialog(v.getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        TextView tv_head = dialog.findViewById(R.id.tv_head);
        TextView tv_message = dialog.findViewById(R.id.tv_message);
        Button btn_submit = dialog.findViewById(R.id.btn_submit);
        Button btn_cancel = dialog.findViewById(R.id.btn_cancle);
        // dialog_confirm has two buttons. Hiding cancel leaves OK as the only way out, because
        // Back and outside taps are disabled above.
        btn_cancel.setVisibility(View.GONE);

        tv_head.setText(R.string.alert_head);
        tv_message.setText(desc);

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (isExit) {
                    // Uses the static context rather than v's context, so the activity finished
                    // here is the most recently created BaseActivity.
                    context.finishAffinity();
                    System.exit(0);
                } else {
                    // Posting to the main looper runs the start after this click returns. NEW_TASK
                    // lets startActivity work even when v's context is not an Activity.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            Intent main = new Intent(v.getContext(), SplashScreenActivity.class);
                            main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            v.getContext().startActivity(main);
                        }
                    });
                }
            }
        });
        dialog.show();
    }

    /**
     * Shows a fixed timeout message with OK only. OK returns to HomeSalesActivity with CLEAR_TOP
     * and a slide-in transition. The view's context must be an Activity, because the transition
     * call casts it.
     */
    public static void showDialogAlertTimeout(View viewDecor) {
        final Dialog dialog = new Dialog(viewDecor.getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        TextView tv_head = dialog.findViewById(R.id.tv_head);
        TextView tv_message = dialog.findViewById(R.id.tv_message);
        Button btn_submit = dialog.findViewById(R.id.btn_submit);
        Button btn_cancel = dialog.findViewById(R.id.btn_cancle);
        btn_cancel.setVisibility(View.GONE);

        tv_head.setText(R.string.alert_head);
        tv_message.setText("คุณทำรายการเกินเวลาที่กำหนด\nกรุณาทำรายการใหม่ !!");

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        Intent main = new Intent(viewDecor.getContext(), HomeSalesActivity.class);
                        main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        viewDecor.getContext().startActivity(main);
                        ((Activity) viewDecor.getContext()).overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Handles the two kick actions delivered by LocalBroadcastManager while this activity is
     * resumed, passing the "content" extra as the message. NOTI_KICK_USER leads back to the splash
     * screen and NOTI_KICK_CLOSE exits the app. The dialog is anchored to this window's content
     * view.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Objects.equals(intent.getAction(), Configs.NOTI_KICK_USER)) {
                showDialogAlertKick(getWindow().getDecorView().findViewById(android.R.id.content), intent.getStringExtra("content"), false);
            } else if (Objects.equals(intent.getAction(), Configs.NOTI_KICK_CLOSE)) {
                showDialogAlertKick(getWindow().getDecorView().findViewById(android.R.id.content), intent.getStringExtra("content"), true);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The same receiver is registered under two filters. The single unregisterReceiver call in
        // onPause removes both registrations.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter(Configs.NOTI_KICK_USER));
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter(Configs.NOTI_KICK_CLOSE));
        // isActive is true only between onResume and onPause. commit writes it synchronously, so
        // anything reading the system store right after sees the current state.
        saveActive();

        // Handles a kick flag found in the system store. The flag is cleared with commit before
        // the splash screen starts, so the next resume does not repeat the redirect.
        if (sharePreSystem.getBoolean("isKick", false)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    editorSystem.putBoolean("isKick", false).commit();
                    Intent main = new Intent(getApplicationContext(), SplashScreenActivity.class);
                    main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(main);
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Kick broadcasts sent while this activity is paused are not delivered to it; only the
        // isKick flag checked in onResume is seen later.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        saveUnActive();
    }

    private void saveActive() {
        editorSystem.putBoolean("isActive", true).commit();
    }

    private void saveUnActive() {
        editorSystem.putBoolean("isActive", false).commit();
    }

    //Version Name App Installed
    public String getVersionApp() {
        // Returns this package's versionName, or an empty string when the package lookup fails. It
        // asks the static context's PackageManager, so a BaseActivity must already exist.
        String version = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    //Version Name OS Installed
    public static String getVersionOS() {
        String os_version = "";
        try {
            os_version = Build.VERSION.RELEASE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return os_version;
    }

    /**
     * color is a color resource id, resolved with ContextCompat.getColor. The window flags change
     * on every version, but the color is applied only from API 21, where setStatusBarColor exists.
     */
    public static void changeStatusBarColor(Activity context, int color) {
        Window window = context.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(context, color));
        }
    }

    //Get FCM token
    public void getTokenFireBase() {
        // getToken returns null while no token has been generated yet, so Configs.FCM_TOKEN can be
        // null after this call.
        Configs.FCM_TOKEN = FirebaseInstanceId.getInstance().getToken();
        isLog("FCM_TOKEN", Configs.FCM_TOKEN);
    }

    /**
     * Stores one getToken result in Configs.FCM_TOKEN and returns the result of a second call, so
     * the stored field and the return value come from separate calls.
     */
    public String getFcmToken() {
        Configs.FCM_TOKEN = FirebaseInstanceId.getInstance().getToken();
        return FirebaseInstanceId.getInstance().getToken();
    }

    @SuppressLint("MissingPermission")
    public static void getDeviceToken(Context context) {
        // Runs once per process: once Configs.DEVICE_TOKEN is non-null, later calls do nothing.
        // Above API 28 it uses the Secure ANDROID_ID. On older versions it reads the telephony
        // device id, which needs the phone-state permission to be granted.
        if (Configs.DEVICE_TOKEN == null) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                Configs.DEVICE_TOKEN = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } else {
                Configs.DEVICE_TOKEN = ((TelephonyManager) context.getSystemService(TELEPHONY_SERVICE)).getDeviceId();
            }
        }
    }

    public void getDeviceModel() {
        // The lookup is asynchronous. The callback stores the manufacturer plus the resolved
        // device name under Configs.DEVICE_MODEL in the system store, and getDeviceName sees that
        // value only after the callback has run.
        DeviceName.with(this).request(new DeviceName.Callback() {
            @Override
            public void onFinished(DeviceName.DeviceInfo info, Exception error) {
                String manufacturer = info.manufacturer;
                String marketName = info.marketName;
                String model = info.model;
                String codename = info.codename;
                String deviceName = info.getName();

                sharePreSystem.edit().putString(Configs.DEVICE_MODEL, "").apply();
                sharePreSystem.edit().putString(Configs.DEVICE_MODEL, manufacturer + " " + deviceName).apply();
            }
        });
    }

    public void getDeviceName() {
        // Falls back to "Unknown device" when getDeviceModel's callback has not yet written the
        // system-store entry.
        Configs.DEVICE_NAME = sharePreSystem.getString(Configs.DEVICE_MODEL, "Unknown device");
    }

    //check app install package and locate
    public static boolean appInstalledOrNot(Context context, String uri) {
        // uri is a package name. The result is true only when PackageManager finds an installed
        // package with that name; a lookup failure gives false.
        PackageManager pm = context.getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Same lookup as the static overload, using this activity's PackageManager.
     */
    public boolean appInstalledOrNot(String uri) {
        PackageManager pm = getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    //Display Picture by Glide Library
    public void showPicGlide(String pic, ImageView iv) {
        // Loads the image named by pic into iv, showing the loading placeholder until it arrives
        // and cropping it to fill the view.
        Glide.with(this).load(pic).apply(new RequestOptions().placeholder(R.drawable.icon_load_pic).centerCrop()).into(iv);
    }

    //Display image Glide Library from Activity
    public static void showPicGlide(Activity activity, String pic, ImageView iv) {
        // Glide ties the request to the given activity's lifecycle, so the load stops when that
        // activity is destroyed.
        Glide.with(activity).load(pic).apply(new RequestOptions().placeholder(R.drawable.icon_load_pic).centerCrop()).into(iv);
    }

    //Display image Glide Library
    public void showPicGlide(Context context, String pic, ImageView iv) {
        Glide.with(context).load(pic).apply(new RequestOptions().placeholder(R.drawable.icon_load_pic).centerCrop()).into(iv);
    }

    //Capitalize First Character
    private String capitalize(String capString) {
        // Null or empty input gives an empty string. Otherwise only the first character is
        // upper-cased: "abc" becomes "Abc", and "Abc" is returned as it is.
        if (capString == null || capString.length() == 0) {
            return "";
        }
        char first = capString.charAt(0);
        if (Character.isUpperCase(first)) {
            return capString;
        } else {
            return Character.toUpperCase(first) + capString.substring(1);
        }
    }

    //Go to intent
    public void openActivityForResult(Class<?> myClass, int request) {
        // request is the code handed back to this activity's onActivityResult.
        Intent intent = new Intent(this, myClass);
        startActivityForResult(intent, request);
    }

    //Go to intent
    public void openActivity(Class<?> myClass) {
        Intent intent = new Intent(this, myClass);
        startActivity(intent);
    }

    //Go to intent
    public void openActivityFinish(Class<?> myClass) {
        // finish() after startActivity removes this screen from the back stack, so Back from the
        // new screen does not come here.
        Intent intent = new Intent(this, myClass);
        startActivity(intent);
        finish();
    }

    public static void openActivityFinish(Activity activity, Class<?> myClass) {
        Intent intent = new Intent(activity, myClass);
        activity.startActivity(intent);
        activity.finish();
    }

    public void openActivityClearTask(Class<?> myClass) {
        // CLEAR_TOP pops the activities above an existing instance of myClass in the task, and
        // this screen is finished as well.
        Intent intent = new Intent(this, myClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    //Intent data Bundle
    public void openActivityClearWithBundle(Class<?> myClass, Bundle bundle) {
        // The bundle is nested under the "data" extra rather than merged into the intent. The
        // target must read it with getBundleExtra("data"); every bundle helper here uses that key.
        Intent intent = new Intent(this, myClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("data", bundle);
        startActivity(intent);
        finish();
    }

    //Intent data Bundle
    public static void openActivityClearWithBundle(Activity activity, Class<?> myClass, Bundle bundle) {
        Intent intent = new Intent(activity, myClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("data", bundle);
        activity.startActivity(intent);
        activity.finish();
    }

    //Intent data Bundle
    public void openActivityWithBundle(Class<?> myClass, Bundle bundle) {
        Intent intent = new Intent(this, myClass);
        intent.putExtra("data", bundle);
        startActivity(intent);
    }

    //Intent data Bundle
    public static void openActivityWithBundle(Activity activity, Class<?> myClass, Bundle bundle) {
        Intent intent = new Intent(activity, myClass);
        intent.putExtra("data", bundle);
        activity.startActivity(intent);
    }

    /**
     * code comes back in activity.onActivityResult together with the target's result.
     */
    public static void openActivityWithBundleForResult(Activity activity, Class<?> myClass, Bundle bundle, int code) {
        Intent intent = new Intent(activity, myClass);
        intent.putExtra("data", bundle);
        activity.startActivityForResult(intent, code);
    }

    public void openActivityWithBundleForResult(Class<?> myClass, Bundle bundle, int code) {
        Intent intent = new Intent(this, myClass);
        intent.putExtra("data", bundle);
        startActivityForResult(intent, code);
    }

    //Intent data Bundle
    public void openActivityWithBundleFinish(Class<?> myClass, Bundle bundle) {
        Intent intent = new Intent(this, myClass);
        intent.putExtra("data", bundle);
        startActivity(intent);
        finish();
    }

    /**
     * GONE rather than INVISIBLE, so hide also gives up its layout space.
     */
    public static void setViewVisibility(View show, View hide) {
        show.setVisibility(View.VISIBLE);
        hide.setVisibility(View.GONE);
    }

    public static void setWaterMarkSalesID(Dialog dialog) {
        // Reads the sales user number, or "watermark" when none is stored, and writes it to eleven
        // watermark TextViews. The dialog's layout must contain all eleven ids, or setText throws
        // a NullPointerException.
        String sapID = sharePreSales.getString("user_sa_number", "watermark");
        TextView textView1 = dialog.findViewById(R.id.tvWatermark01);
        TextView textView2 = dialog.findViewById(R.id.tvWatermark02);
        TextView textView3 = dialog.findViewById(R.id.tvWatermark03);
        TextView textView4 = dialog.findViewById(R.id.tvWatermark04);
        TextView textView5 = dialog.findViewById(R.id.tvWatermark05);
        TextView textView6 = dialog.findViewById(R.id.tvWatermark06);
        TextView textView7 = dialog.findViewById(R.id.tvWatermark07);
        TextView textView8 = dialog.findViewById(R.id.tvWatermark08);
        TextView textView9 = dialog.findViewById(R.id.tvWatermark09);
        TextView textView10 = dialog.findViewById(R.id.tvWatermark10);
        TextView textView11 = dialog.findViewById(R.id.tvWatermark11);

        textView1.setText(sapID);
        textView2.setText(sapID);
        textView3.setText(sapID);
        textView4.setText(sapID);
        textView5.setText(sapID);
        textView6.setText(sapID);
        textView7.setText(sapID);
        textView8.setText(sapID);
        textView9.setText(sapID);
        textView10.setText(sapID);
        textView11.setText(sapID);
    }

    public static void setWaterMarkSalesID(View view) {
        // Same as the Dialog overload, but it searches inside view.
        String sapID = sharePreSales.getString("user_sa_number", "watermark");
        TextView textView1 = view.findViewById(R.id.tvWatermark01);
        TextView textView2 = view.findViewById(R.id.tvWatermark02);
        TextView textView3 = view.findViewById(R.id.tvWatermark03);
        TextView textView4 = view.findViewById(R.id.tvWatermark04);
        TextView textView5 = view.findViewById(R.id.tvWatermark05);
        TextView textView6 = view.findViewById(R.id.tvWatermark06);
        TextView textView7 = view.findViewById(R.id.tvWatermark07);
        TextView textView8 = view.findViewById(R.id.tvWatermark08);
        TextView textView9 = view.findViewById(R.id.tvWatermark09);
        TextView textView10 = view.findViewById(R.id.tvWatermark10);
        TextView textView11 = view.findViewById(R.id.tvWatermark11);

        textView1.setText(sapID);
        textView2.setText(sapID);
        textView3.setText(sapID);
        textView4.setText(sapID);
        textView5.setText(sapID);
        textView6.setText(sapID);
        textView7.setText(sapID);
        textView8.setText(sapID);
        textView9.setText(sapID);
        textView10.setText(sapID);
        textView11.setText(sapID);
    }

    // To check text has json type
    public static boolean isJsonType(String message) {
        // Compares characters 2 to 7 with "result", ignoring case; a message beginning {"result":
        // passes. message must be at least 8 characters long, or substring throws.
        return message.substring(2, 8).equalsIgnoreCase("result");
    }

    //check String is Null or Empty
    public static boolean isTextNoEmpty(String text) {
        // Null, blank and the literal text "null" in any case all count as empty: " NULL " gives
        // false and "a" gives true.
        if (text == null) {
            return false;
        }
        return !text.toLowerCase().trim().equals("") && !text.toLowerCase().trim().equals("null") && !text.toLowerCase().trim().equals(" ");
    }

    public static boolean isOtherTypeNoEmpty(String text) {
        // Like isTextNoEmpty, but "0" after trimming also counts as empty, so " 0 " gives false.
        if (text == null) {
            return false;
        }
        return !text.toLowerCase().trim().equals("") && !text.toLowerCase().trim().equals("null") && !text.toLowerCase().trim().equals("0") && !text.toLowerCase().trim().equals(" ");
    }

    public static String isTextEmptySet1(String text) {
        // Only the exact empty string becomes "1". A blank string is returned unchanged, and null
        // throws.
        return (text.equalsIgnoreCase("")) ? "1" : text;
    }

    //Set String is No Empty
    public static String isSetTextNoEmpty(String text) {
        // Maps null, blank and "null" to an empty string and returns anything else unchanged.
        return (isTextNoEmpty(text)) ? text : "";
    }

    //Percent Cal/Value
    public static int isPercent(int val, int inPercent) {
        // Computes inPercent percent of val, rounding half up. For val 250 and inPercent 15 the
        // product 3750 divided by 100 is 37.5, which rounds to 38. Working in double keeps large
        // int products from overflowing before the division.
        return (int) Math.round((double) (inPercent) * (double) (val) / 100.0);
    }

    //Alert ShowToast by String-Message
    protected void showToastShort(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    //Alert ShowToast by Int-Message
    protected void showToastShort(int message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    //Alert ShowToast by String Message
    public static void showToastShort(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    //Alert ShowToast by String Message
    public static void showToastLong(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Holds the handler with the pending slow-network toast. isCheckInternetSlow replaces it, and
     * setNotShowNetSlow clears its queue.
     */
    private static Handler handlerConnect = new Handler();

    //Check Mobile Data Connect Internet or not
    public static boolean isInternetAvailable() {
        // Uses the static context, so a BaseActivity must have been created. It returns true as
        // soon as any network reports CONNECTED, and false when the service or its network list is
        // missing.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static void isCheckInternetSlow(final Context context) {
        // Each call makes a new Handler and drops the old one, so setNotShowNetSlow can cancel
        // only the toast scheduled by the latest call; start and cancel must be used in pairs. The
        // delay is TIMEOUT_ALERT_REQUEST from the system store, 5000 ms by default.
        handlerConnect = new Handler();
        handlerConnect.postDelayed(new Runnable() {
            @Override
            public void run() {
                showToastLong(context, "สัญญาณอินเตอร์เน็ตของคุณไม่เสถียร..");
            }
        }, sharePreSystem.getInt(Configs.TIMEOUT_ALERT_REQUEST, 5000));
    }

    public static void setNotShowNetSlow() {
        // Passing null removes every pending callback and message on the current handler,
        // including the scheduled toast.
        handlerConnect.removeCallbacksAndMessages(null);
    }

    //Show Keyboard
    public static void showKeyboard(Activity activity) {
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly. toggleSoftInput hides
        // it instead if it is already showing.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    //Hide Keyboard
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A new View stands in when nothing has focus, so getWindowToken is never called on null.
        View currentFocus = activity.getCurrentFocus();
        if (currentFocus == null) {
            currentFocus = new View(activity);
        }
        inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
    }

    //Hide Keyboard
    public static void hideKeyboardD(Activity activity) {
        // Same steps as hideKeyboard.
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocus = activity.getCurrentFocus();
        if (currentFocus == null) {
            currentFocus = new View(activity);
        }
        inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
    }

    public static void isLog(String label, String value) {
    }

    public static boolean isTextEnglishAndNumber(String text) {
        // The ^ anchor with find() tests only the first character: "a@#" gives true, "@a" gives
        // false and an empty string gives false.
        Pattern pattern = Pattern.compile("^[A-Za-z0-9]");
        Matcher matCard = pattern.matcher(text);
        return matCard.find();
    }

    public static boolean isTextNumber(String text) {
        // find() succeeds if a digit appears anywhere: "ab1" gives true and "abc" gives false.
        Pattern pattern = Pattern.compile("[0-9]");
        Matcher matCard = pattern.matcher(text);
        return matCard.find();
    }

    public static boolean isIDCard(String value) {
        // Checks the length only, so any 13-character string passes; isIDCardNumber also checks
        // the digits.
        return value.length() == 13;
    }

    public static boolean isTextBodyNumber(String text) {
        // Tests only the first character against letters, digits, '.', '!', '|' and space: "!abc"
        // gives true and "#abc" gives false.
        Pattern pattern = Pattern.compile("^[A-Za-z0-9.!.| ]");
        Matcher matCard = pattern.matcher(text);
        return matCard.find();
    }

    public static boolean isTextEnglish(String value) {
        // True when the text holds at least one Latin letter anywhere. Upper-casing first lets the
        // pattern also catch lower case, so "12a" gives true.
        return value.toUpperCase().matches(".*[A-Z].*");
    }

    public static String defTextEmpty(String text) {
        // Returns "-" for null, blank or "null" text, so the result can be shown in a field as it
        // is.
        return isTextNoEmpty(text) ? text : "-";
    }

    //Show notification badge for Customer or Sales mode
    public static void setDotNotification(String mode, TextView tvDot) {
        // Customer mode shows the stored unread count only when the new-notification flag is set
        // and the count is not 0. Sales mode shows the dot without a count. Any other mode leaves
        // tvDot unchanged. INVISIBLE keeps the badge's space in the layout.
        if (mode.equals("Customer")) {
            if (sharePreDefault.getBoolean(Configs.IS_NEW_NOTI_C, false)) {
                String count = String.valueOf(sharePreDefault.getInt(Configs.IS_NEW_NOTI_CHECK_C, 0));
                if (count.equalsIgnoreCase("0")) {
                    tvDot.setText("");
                    tvDot.setVisibility(View.INVISIBLE);
                } else {
                    tvDot.setText(count);
                    tvDot.setVisibility(View.VISIBLE);
                }
            } else {
                tvDot.setVisibility(View.INVISIBLE);
            }
        } else if (mode.equals("Sales")) {
            if (sharePreDefault.getBoolean(Configs.IS_NEW_NOTI_S, false)) {
                tvDot.setVisibility(View.VISIBLE);
            } else {
                tvDot.setVisibility(View.INVISIBLE);
            }
        }
    }

    //Clear notification badge for Customer or Sales mode
    public static void setClearDotNotification(String mode, Boolean isClear) {
        // Customer mode clears both the flag and the count that setDotNotification reads; Sales
        // mode has only the flag. apply writes to disk in the background.
        if (mode.equals("Customer")) {
            editorDefault.putBoolean(Configs.IS_NEW_NOTI_C, false).apply();
            editorDefault.putInt(Configs.IS_NEW_NOTI_CHECK_C, 0).apply();
        } else if (mode.equals("Sales")) {
            editorDefault.putBoolean(Configs.IS_NEW_NOTI_S, false).apply();
        }
    }

    public static boolean isNumeric(String text) {
        // These checks match the whole string. The + here rejects the empty string, while the *
        // patterns below accept it, so isUpperCase("") gives true.
        return text != null && text.matches("[0-9]+");
    }

    public static boolean isUpperCaseNum(String text) {
        // Accepts only upper-case letters, digits and spaces: "AB 12" gives true and "Ab" gives
        // false.
        return text != null && text.matches("[A-Z0-9 ]*");
    }

    public static boolean isEngCase(String text) {
        return text != null && text.matches("[A-Za-z ]*");
    }

    public static boolean isUpperCase(String text) {
        return text != null && text.matches("[A-Z ]*");
    }

    public static boolean isLowerCase(String text) {
        return text != null && text.matches("[a-z ]*");
    }

    public static boolean isIDFrameMatch(String text) {
        // Accepts only letters of either case, digits and spaces.
        return text != null && text.matches("[A-Za-z0-9 ]*");
    }

    //13-digit ID number not starting with 0, last digit is a mod-11 check digit
    public static boolean isIDCardNumber(String id) {
        // The first twelve digits are weighted 13 down to 2, and the check digit must equal (11 -
        // sum mod 11) mod 10. For "1000000000009" the sum is 1x13 = 13; 13 mod 11 = 2 and 11 - 2 =
        // 9, so the last digit must be 9. A sum with remainder 0 expects 1, and remainder 1
        // expects 0.
        boolean isValid = false;
        if (id.length() == 13 && !String.valueOf(id.charAt(0)).equalsIgnoreCase("0")) {
            int sum = 0;
            for (int i = 0; i < 12; i++) {
                sum += Character.getNumericValue(id.charAt(i)) * (13 - i);
            }
            if (Character.getNumericValue(id.charAt(12)) == (11 - sum % 11) % 10) {
                isValid = true;
            }
        }
        return isValid;
    }

    //13-digit number starting with 0
    public static boolean isJuristicNumber(String id) {
        // Checks only the length and the leading 0, with no checksum; null throws.
        return id.length() == 13 && String.valueOf(id.charAt(0)).equalsIgnoreCase("0");
    }

    //Get file name from the last path segment of a URL
    public static String getFileNameFromURL(String url) {
        // Null input, text that does not parse as a URL, and a URL without a path all give an
        // empty string.
        if (url == null) {
            return "";
        }
        try {
            String host = new URL(url).getHost();
            // A URL whose text ends with its host has no path, so a URL that stops at the bare
            // host name gives an empty string.
            if (host.length() > 0 && url.endsWith(host)) {
                // URL has no path
                return "";
            }
        } catch (MalformedURLException e) {
            return "";
        }
        // The name runs from just after the last '/' to the earlier of the last '?' and the last
        // '#'; a missing mark counts as the end of the string. A URL ending in
        // /docs/file.pdf?x=1#top gives "file.pdf", and one ending in '/' gives an empty string.
        int startIndex = url.lastIndexOf('/') + 1;
        int length = url.length();
        int lastQueryPos = url.lastIndexOf('?');
        if (lastQueryPos == -1) {
            lastQueryPos = length;
        }
        int lastHashPos = url.lastIndexOf('#');
        if (lastHashPos == -1) {
            lastHashPos = length;
        }
        return url.substring(startIndex, Math.min(lastQueryPos, lastHashPos));
    }

    /**
     * Type "1" adds the foreigner label and type "2" the company label to both titles. Null,
     * blank, "null" and every other value use the plain titles.
     */
    public static void setTitlePicIDCard(Context context, String type, TextView tvCard, TextView tvName) {
        if (!isTextNoEmpty(type)) {
            //type null
            tvCard.setText(context.getString(R.string.card_other));
            tvName.setText(context.getString(R.string.selfie_idcard_other));
        } else {
            if (type.equalsIgnoreCase("1")) {
                tvCard.setText(context.getString(R.string.card_other) + "\n(" + context.getString(R.string.id_card_foreigner) + ")");
                tvName.setText(context.getString(R.string.selfie_idcard_other) + "\n(" + context.getString(R.string.id_card_foreigner) + ")");
            } else if (type.equalsIgnoreCase("2")) {
                tvCard.setText(context.getString(R.string.card_other) + "\n(" + context.getString(R.string.id_card_company) + ")");
                tvName.setText(context.getString(R.string.selfie_idcard_other) + "\n(" + context.getString(R.string.id_card_company) + ")");
            } else {
                tvCard.setText(context.getString(R.string.card_other));
                tvName.setText(context.getString(R.string.selfie_idcard_other));
            }
        }
    }

    //change Title Detail ID Card
    @SuppressLint("SetTextI18n")
    public static void setTitleTextIDCard(Context context, boolean isSpea, String type, TextView tvCard, EditText edtCard, TextView tvName, EditText edtName) {
        // The defaults are set first on every call: text input, 30 characters for the card field,
        // 40 for the name field, and the person labels. Switching from one type to another
        // therefore drops the previous type's input type, length limit and labels. setFilters
        // replaces the whole filter array.
        String checkSpea = "";
        edtCard.setInputType(InputType.TYPE_CLASS_TEXT);
        edtCard.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
        edtName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});
        tvName.setText(context.getString(R.string.detail_c1));
        edtName.setHint(context.getString(R.string.hint_id_name));
        // A "*" is appended to the card label whenever isSpea is false.
        if (!isSpea) {
            checkSpea = "*";
        }
        if (!isTextNoEmpty(type)) {
            //type null
            tvCard.setText(context.getString(R.string.card_number_other) + checkSpea);
        } else {
            if (type.equalsIgnoreCase("1")) {
                tvCard.setText(context.getString(R.string.num_passport) + checkSpea);
                // Type "1" keeps text input but limits the card number to 20 characters.
                edtCard.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
            } else if (type.equalsIgnoreCase("2")) {
                tvCard.setText(context.getString(R.string.num_juristic) + checkSpea);
                // Type "2" accepts digits only, up to 13, the same length isJuristicNumber checks.
                // It also switches the name label and hint to the company ones.
                edtCard.setInputType(InputType.TYPE_CLASS_NUMBER);
                edtCard.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
                tvName.setText(context.getString(R.string.detail_c1_juristic));
                edtName.setHint(context.getString(R.string.hint_id_name_juristic));
            } else {
                tvCard.setText(context.getString(R.string.card_number_other) + checkSpea);
            }
        }
    }

    //change Title Detail ID Card
    @SuppressLint("SetTextI18n")
    public static void setTitleTextIDCard(Context context, String type, TextView tvCard, TextView tvName) {
        // Label-only variant: "1" uses the passport label, "2" the company labels, and anything
        // else the plain labels.
        tvName.setText(context.getString(R.string.fullname_title));
        if (!isTextNoEmpty(type)) {
            //type null
            tvCard.setText(context.getString(R.string.card_number_other));
        } else {
            if (type.equalsIgnoreCase("1")) {
                tvCard.setText(context.getString(R.string.num_passport));
            } else if (type.equalsIgnoreCase("2")) {
                tvCard.setText(context.getString(R.string.num_juristic));
                tvName.setText(context.getString(R.string.company_title));
            } else {
                tvCard.setText(context.getString(R.string.card_number_other));
            }
        }
    }

    //Show Dialog loading connect to api on Server
    public static Dialog LoadingDialog(Context context) {
        // Returns the spinner dialog without showing it; the caller shows and dismisses it. Back
        // and outside taps cannot close it, and the screen behind is not dimmed.
        Dialog dialog = new Dialog(context);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_loading);
        Objects.requireNonNull(dialog.getWindow()).setDimAmount(0);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ImageView imgLoading = dialog.findViewById(R.id.iv_loading);
        Glide.with(context).load(R.drawable.loading_cycle).into(imgLoading);

        return dialog;
    }

    public static Dialog LoadingDialogShowText(Context context, String message) {
        // Has no spinner image; message goes into tvText. The cancel settings stay at the Dialog
        // defaults, so Back can close it.
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_loading_regis);
        Objects.requireNonNull(dialog.getWindow()).setDimAmount(0);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView tvText = dialog.findViewById(com.renralin.toyota.privilegemore.R.id.tvText);
        tvText.setText(message);
        return dialog;
    }

    public static Dialog LoadingDialogWithCancle(Context context) {
        // Unlike LoadingDialog this one stays cancelable: Back closes it, but outside taps do not.
        Dialog dialog = new Dialog(context);
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_loading);
        Objects.requireNonNull(dialog.getWindow()).setDimAmount(0);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ImageView imgLoading = dialog.findViewById(R.id.iv_loading);

        Glide.with(context).load(R.drawable.loading_cycle).into(imgLoading);

        return dialog;
    }


    public static Dialog LoadingDialogLogout(Context context) {
        // Same as LoadingDialog, except that the screen behind is dimmed at 0.3.
        Dialog dialog = new Dialog(context);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_loading);
        Objects.requireNonNull(dialog.getWindow()).setDimAmount(0.3f);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ImageView imgLoading = dialog.findViewById(R.id.iv_loading);

        Glide.with(context).load(R.drawable.loading_cycle).into(imgLoading);

        return dialog;
    }

    //Show Dialog Image Fullscreen
    public static void showDialogPicFullScreen(Context context, String urlPic) {
        // Shows at once in the full-screen dialog style. The image is fitted inside the view, with
        // the no-picture drawable as placeholder.
        Dialog dialog = new Dialog(context, R.style.DialogPicFullScreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.image_fullscreen);
        ImageView imageView = dialog.findViewById(R.id.profile_img_popup);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        Glide.with(context).asBitmap().load(urlPic).apply(
                new RequestOptions()
                        .placeholder(R.drawable.icon_no_pic))
                .into(imageView);

        dialog.show();
    }

    //Show alert Dialog, OK dismisses
    public static void showDialogAlert(Activity activity, String desc) {
        // A null activity shows nothing. Back closes this dialog, outside taps do not, and OK only
        // dismisses it.
        if (activity != null) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_confirm);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setCanceledOnTouchOutside(false);

            TextView tv_head = dialog.findViewById(R.id.tv_head);
            TextView tv_message = dialog.findViewById(R.id.tv_message);
            Button btn_submit = dialog.findViewById(R.id.btn_submit);
            Button btn_cancel = dialog.findViewById(R.id.btn_cancle);
            btn_cancel.setVisibility(View.GONE);

            tv_head.setText(R.string.alert_head);
            tv_message.setText(desc);

            btn_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    //Show alert Dialog, OK finishes the Activity
    public static void showDialogAlertFinish(Activity activity, String desc) {
        if (activity != null) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_confirm);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setCanceledOnTouchOutside(false);
            // Back is disabled, so OK, which finishes the activity, is the only way out.
            dialog.setCancelable(false);

            TextView tv_head = dialog.findViewById(R.id.tv_head);
            TextView tv_message = dialog.findViewById(R.id.tv_message);
            Button btn_submit = dialog.findViewById(R.id.btn_submit);
            Button btn_cancel = dialog.findViewById(R.id.btn_cancle);
            btn_cancel.setVisibility(View.GONE);

            tv_head.setText(R.string.alert_head);
            tv_message.setText(desc);

            btn_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.finish();
                }
            });

            dialog.show();
        }
    }

    //Show alert Dialog with custom head, OK dismisses
    public static void showDialogAlertFull(Activity activity, String head, String desc) {
        // Same as showDialogAlert, with a title supplied by the caller.
        if (activity != null) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_confirm);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setCanceledOnTouchOutside(false);

            TextView tv_head = dialog.findViewById(R.id.tv_head);
            TextView tv_message = dialog.findViewById(R.id.tv_message);
            Button btn_submit = dialog.findViewById(R.id.btn_submit);
            Button btn_cancel = dialog.findViewById(R.id.btn_cancle);
            btn_cancel.setVisibility(View.GONE);

            tv_head.setText(head);
            tv_message.setText(desc);

            btn_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    //Show Dialog: Press OK = exit app, Press Cancel = dismiss
    public void showDialogAlertExit(final Activity activity, String message) {
        // Both buttons stay visible. Cancel dismisses. OK dismisses, finishes this activity and
        // the activities below it with the same affinity, then ends the process.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        TextView head = dialog.findViewById(R.id.tv_head);
        TextView tv_message = dialog.findViewById(R.id.tv_message);
        Button btn_submit = dialog.findViewById(R.id.btn_submit);
        Button btn_cancel = dialog.findViewById(R.id.btn_cancle);

        head.setText(R.string.alert_head);
        tv_message.setText(message);

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finishAffinity();
                System.exit(0);
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * message and desc are string resource ids for the title and body. OK dismisses, and Back can
     * close the dialog too.
     */
    public static void showDialogLogin(final Context context, int message, int desc) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView head = dialog.findViewById(R.id.tv_head);
        TextView tv_message = dialog.findViewById(R.id.tv_message);
        Button btn_submit = dialog.findViewById(R.id.btn_submit);
        Button btn_cancel = dialog.findViewById(R.id.btn_cancle);
        btn_cancel.setVisibility(View.GONE);


        head.setText(message);
        tv_message.setText(desc);

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    //Show Dialog, OK dismisses and the listener is notified on dismiss
    public static void showDialogOnDismiss(final Context context, int message, int desc, final OnDialogDismissListener onDialogDismissListener) {
        // The listener runs on every dismiss. With Back and outside taps disabled, only OK
        // dismisses, so it runs once after OK. onDialogDismissListener must not be null, or the
        // dismiss throws.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_confirm);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView head = dialog.findViewById(R.id.tv_head);
        TextView tv_message = dialog.findViewById(R.id.tv_message);
        Button btn_submit = dialog.findViewById(R.id.btn_submit);
        Button btn_cancel = dialog.findViewById(R.id.btn_cancle);
        btn_cancel.setVisibility(View.GONE);


        head.setText(message);
        tv_message.setText(desc);

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                onDialogDismissListener.onDismiss();
            }
        });

        dialog.show();
    }


    //Show Dialog, OK dismisses and the listener is notified on dismiss
    public static void showDialogOnDismiss(final Context context, String message, String desc, final OnDialogDismissListener onDialogDismissListener) {
        // String overload of the resource-id version above, with the same dismiss behaviour.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_confirm);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView head = dialog.findViewById(R.id.tv_head);
        TextView tv_message = dialog.findViewById(R.id.tv_message);
        Button btn_submit = dialog.findViewById(R.id.btn_submit);
        Button btn_cancel = dialog.findViewById(R.id.btn_cancle);
        btn_cancel.setVisibility(View.GONE);


        head.setText(message);
        tv_message.setText(desc);

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                onDialogDismissListener.onDismiss();
            }
        });

        dialog.show();
    }


    //Get root content View
    protected View getRootView() {
        // android.R.id.content is the frame that holds the activity's layout; the snackbars below
        // are anchored to it.
        return this.findViewById(android.R.id.content);
    }

    //Prompt to open the wireless settings
    public void showConnectInternetSplash() {
        // The action opens the wireless settings. The text sizes are changed after show() through
        // the support design library's snackbar view ids.
        Snackbar snackbar = Snackbar.make(getRootView(), R.string.is_connect_net, Snackbar.LENGTH_LONG);
        snackbar.setAction("เชื่อมต่อ", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            }
        });
        snackbar.setActionTextColor(Color.RED);
        snackbar.show();

        //set size font
        TextView snackbarText = snackbar.getView().findViewById(android.support.design.R.id.snackbar_text);
        TextView snackbarAction = snackbar.getView().findViewById(android.support.design.R.id.snackbar_action);
        snackbarText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        snackbarAction.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
    }

    //Prompt to open the wireless settings
    public void showConnectInternet() {
        // Builds the same snackbar as showConnectInternetSplash.
        Snackbar snackbar = Snackbar.make(getRootView(), R.string.is_connect_net, Snackbar.LENGTH_LONG);
        snackbar.setAction("เชื่อมต่อ", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            }
        });
        snackbar.setActionTextColor(Color.RED);
        snackbar.show();

        //set size font
        TextView snackbarText = snackbar.getView().findViewById(android.support.design.R.id.snackbar_text);
        TextView snackbarAction = snackbar.getView().findViewById(android.support.design.R.id.snackbar_action);
        snackbarText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        snackbarAction.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
    }

    //Prompt to open the location settings
    public void showConnectGPS() {
        // LENGTH_INDEFINITE keeps this snackbar up until it is dismissed or replaced. Its action
        // opens the location settings.
        Snackbar snackbar = Snackbar.make(getRootView(), R.string.is_connect_gps, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("เชื่อมต่อ", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        snackbar.setActionTextColor(Color.RED);
        snackbar.show();
        //set size font
        TextView snackbarText = snackbar.getView().findViewById(android.support.design.R.id.snackbar_text);
        TextView snackbarAction = snackbar.getView().findViewById(android.support.design.R.id.snackbar_action);
        snackbarText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        snackbarAction.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
    }

    public static GetPrivilegeMenuCM dataMenuCM(Context context) {
        // Parses the privilege menu JSON cached in the customer store. When nothing is stored the
        // default is an empty string, for which Gson returns null.
        GetPrivilegeMenuCM getPrivilegeMenuCM = new GsonBuilder().serializeNulls().create().fromJson(sharePreCustomer.getString(Configs.API_GETPRIVILEGE, ""), GetPrivilegeMenuCM.class);
        return getPrivilegeMenuCM;
    }

    public static GetPrivilegeMenuCM dataMenuCMSales() {
        // Same parse, read from the sales store.
        GetPrivilegeMenuCM getPrivilegeMenuCM = new GsonBuilder().serializeNulls().create().fromJson(sharePreSales.getString(Configs.API_GETPRIVILEGE, ""), GetPrivilegeMenuCM.class);
        return getPrivilegeMenuCM;
    }

    protected Boolean isNumber(String numberPhone) {
        // Needs a non-empty value that Patterns.PHONE accepts and exactly 10 characters:
        // "0123456789" passes, while the same digits with a country prefix fail the length check.
        return !TextUtils.isEmpty(numberPhone) && Patterns.PHONE.matcher(numberPhone).matches() && numberPhone.length() == 10;
    }

    protected Profile dataProfile() {
        // Parses the stored "login" response and returns its first profile. The entry must exist
        // and hold at least one profile, or this throws.
        return new GsonBuilder().serializeNulls().create().fromJson(sharePreSales.getString("login", ""), postLogin.class).getData().get(0);
    }

    protected String imageProfile() {
        String image = "";
        image = sharePreSales.getString(Configs.IMAGE_PROFILE, "");
        return image;
    }

    protected Boolean isLogin() {
        return sharePreSales.getBoolean(Configs.ISLOGIN, false);
    }

    protected String isDeviceName() {
        // Returns the raw Build value, unlike getDeviceModel, which resolves a market name
        // asynchronously.
        return Build.MANUFACTURER;
    }

    protected String isDeviceModel() {
        return Build.MODEL;
    }

    //animation
    public void setAnimateGuide(View view) {
        // Fades the view in over 500 ms.
        YoYo.with(Techniques.FadeIn).duration(500).playOn(view);
    }


    public static String isOpenMenuConfig() {

        // A flag counts as on only when it equals 1; a missing flag reads as -1. Two or more flags
        // on give "all", a single flag gives its own name, and none gives an empty string. For
        // example, privilege 1, booking 0 and co-branding 1 give "all".
        int menuONPrivilege = sharePreSystem.getInt(Configs.MENU_SALES_ACTION_PRIVILEGE, -1);
        int menuONBooking = sharePreSystem.getInt(Configs.MENU_SALES_ACTION_BOOKING, -1);
        int menuOpenCoBranding = sharePreSystem.getInt(Configs.MENU_SALES_ACTION_CO_BRANDING, -1);

        if (menuONPrivilege == 1 && menuONBooking == 1) {
            return "all";
        } else if (menuONBooking == 1 && menuOpenCoBranding == 1) {
            return "all";
        } else if (menuONPrivilege == 1 && menuOpenCoBranding == 1) {
            return "all";
        } else if (menuONPrivilege == 1) {
            return "privilege";
        } else if (menuONBooking == 1) {
            return "booking";
        } else if (menuOpenCoBranding == 1) {
            return "cobranding";
        } else {
            return "";
        }
    }

    //Location
    private static String isLat = "0";
    /**
     * Last known coordinates as strings, "0" until a location arrives. getLastLocation updates
     * them and sentErrorToSlack reads them.
     */
    private static String isLong = "0";

    //get Last Location
    @SuppressLint("MissingPermission")
    private static void getLastLocation() {
        // Asynchronous: the values change only when the success callback runs with a non-null
        // location, so a caller that reads isLat and isLong right after this call sees the
        // previous values. The listener is bound to the static context activity, so it is removed
        // when that activity stops.
        FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        fusedLocationClient.getLastLocation()
                .addOnSuccessListener(context, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        // Got last known location. In some rare situations this can be null.
                        if (location != null) {
                            isLat = String.valueOf(location.getLatitude());
                            isLong = String.valueOf(location.getLongitude());
                        }
                    }
                });
    }

    /**
     * Strips a leading space as it is typed. The watcher removes itself before replacing the text
     * so that the replace does not call it again, then adds itself back. Only one space goes per
     * change, so pasting "  ab" leaves " ab".
     */
    public static void setEditTextNoSpace(final EditText edt) {
        edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable data) {
                String value = data.toString();
                if (value.length() >= 1) {
                    String firstString = String.valueOf(value.charAt(0));
                    if (firstString.equalsIgnoreCase(" ")) {
                        String toRemoveFirstString = value.substring(1);
                        edt.removeTextChangedListener(this);
                        data.replace(0, data.length(), toRemoveFirstString);
                        edt.addTextChangedListener(this);
                    }
                }
            }
        });
    }

    public static Uri getLocalBitmapUri(String prefix, Bitmap bmp, Context context) {
        Uri bmpUri = null;
        try {
            // The file is named yyyyMMdd_, then the current milliseconds, an underscore, prefix
            // and ".jpg", in the app's external Pictures directory, so calls made in different
            // milliseconds get different files. The bitmap is written as JPEG at quality 80.
            String date = new SimpleDateFormat("yyyyMMdd_").format(new Date());
            File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), date+System.currentTimeMillis()+"_"+prefix+".jpg");
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
            // Android 7 and above get a content URI, and the authority must match the FileProvider
            // declared in the manifest. Older versions get a file URI. Returns null if writing
            // fails.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                bmpUri = FileProvider.getUriForFile(
                        context, "com.renralin.toyota.privilegemore.provider", file);
            } else {
                bmpUri = Uri.fromFile(file);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

    public static void deleteRecursive(File fileOrDirectory) {
        // Children are deleted before their directory because File.delete fails on a directory
        // that is not empty.
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }
        try {
            fileOrDirectory.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void clearCacheGlide(Context context) {
        // Glide's clearDiskCache must run off the main thread, so it runs on a new thread, and
        // this method returns before the cache is cleared.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(context).clearDiskCache();
            }
        }).start();
    }

    public static void setLongScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        isLog("screen width, height : ", width + ", " + height);

        // A height of 2100 pixels or more counts as long: 1080x2280 stores true and 1080x1920
        // stores false. The shared editorSystem is used, so its apply also writes any other edits
        // pending on it.
        if (height >= 2100) {
            editorSystem.putBoolean("is_long_screen", true);
        } else {
            editorSystem.putBoolean("is_long_screen", false);
        }
        editorSystem.apply();
    }

    public static Boolean isLongScreenSize() {
        // Returns false until setLongScreenSize has stored a value.
        return sharePreSystem.getBoolean("is_long_screen", false);
    }

    // Check json valid
    public static boolean isJSONValid(String test) {
        // True when the text parses as a JSON object or, failing that, as a JSON array: "[1,2]"
        // gives true and "abc" gives false.
        try {
            new JSONObject(test);
        } catch (JSONException ex) {
            // not an object, try as an array
            try {
                new JSONArray(test);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    public static String loadJSONFromAsset(Context context, String fileName) {
        String json = null;
        try {
            InputStream is = context.getAssets().open(fileName);

            // available() is taken as the full asset size, a single read fills the buffer, and the
            // bytes are decoded as UTF-8. The method returns null when the asset cannot be opened
            // or read.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, StandardCharsets.UTF_8);

        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    public static boolean isTypeCoBranding(String type) {
        // Exact, case-sensitive match against three codes; null throws.
        return type.equals("TC") || type.equals("TM") || type.equals("MC");
    }

    public void setSubscribeToTopicFCM(final Context context) {
        // The stored flag makes this a one-time step. Success sets it, so later calls skip the
        // request. Failure leaves it false, so the next call retries, and also shows a toast and
        // sends a report through sentErrorToSlack.
        if (!sharePreSystem.getBoolean(Configs.IS_SUBSCRIBE_FCM, false)) {
            FirebaseMessaging.getInstance().subscribeToTopic("PrivilegeMore-Android-Product")
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            String msg = getString(R.string.msg_subscribed);
                            if (!task.isSuccessful()) {
                                msg = getString(R.string.msg_subscribe_failed);
                                sharePreSystem.edit().putBoolean(Configs.IS_SUBSCRIBE_FCM, false).apply();
                                showToastLong(context, msg);
                                sentErrorToSlack("setSubscribeToTopicFCM", msg);
                            } else {
                                sharePreSystem.edit().putBoolean(Configs.IS_SUBSCRIBE_FCM, true).apply();
                            }
                            isLog("SubscribeToTopic : ", msg);
                        }
                    });
        }
    }

    /**
     * Reports a request and its result to the webhook URL stored as URL_SLACK_HOOK. It first asks
     * for the last location, then waits 1500 ms on a Handler of the calling thread, which must
     * have a Looper. The wait gives the location callback a chance to update isLat and isLong
     * before the message is built. The static context supplies the app version and the Ion
     * context.
     */
    public static void sentErrorToSlack(final String request, final String result) {
        getLastLocation();

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                JsonSlackTrans slackTrans = null;
                // A request that is valid JSON is parsed into JsonSlackTrans so the Sales branch
                // can report its fields; plain text leaves slackTrans null.
                if (isJSONValid(request)) {
                    slackTrans = new GsonBuilder().serializeNulls().create().fromJson(request, JsonSlackTrans.class);
                }

                String val01 = "", val02 = "";
                val01 = "\nDevice : Android (V" + context.getVersionApp() + ")";
                // The app type in the transaction store picks the report layout. Customer uses the
                // customer store's user and device data with the phone masked, Sales uses the
                // sales store's data, and any other value sends only the request with "No Login".
                String mode = sharePreTransact.getString(Configs.APP_TYPE, "");
                if (Objects.equals(mode, "Customer")) {
                    val02 = "\n\n>>> Request data <<<<<" +
                            "\napi_url : " + sharePreSystem.getString("URL_API", "") +
                            "\napi_request : " + request +
                            "\napp_type : Customer" +
                            "\nuser_id : " + sharePreCustomer.getString(Configs.USERID, "") +
                            "\ndevice_number : " + sharePreCustomer.getString(Configs.DEVICE_NUMBER, "") +
                            "\ndevice_model : " + sharePreCustomer.getString(Configs.DEVICE_MODEL, "") +
                            "\nphone_number : " + maskValue(sharePreCustomer.getString(Configs.PHONENUMBER, "")) +
                            "\nos_version : " + getVersionOS() +
                            "\ndevice_type : android" +
                            "\nlatitude : " + isLat +
                            "\nlongitude : " + isLong;
                } else if (Objects.equals(mode, "Sales")) {
                    // In Sales mode a parsed request is reported by its api_req field instead of
                    // the whole JSON. Its transaction fields are appended below, with the ID card
                    // and phone masked.
                    String apiRequest = "";
                    if (isJSONValid(request) && slackTrans != null) {
                        apiRequest = slackTrans.getApi_req();
                    } else {
                        apiRequest = request;
                    }
                    val02 = "\n\n>>> Request data <<<<<" +
                            "\napi_url : " + sharePreSystem.getString("URL_API", "") +
                            "\napi_request : " + apiRequest +
                            "\napp_type : Sales" +
                            "\nuser_id : " + sharePreSales.getString(Configs.USERID, "") +
                            "\nuser_number : " + sharePreSales.getString(Configs.USERNAME, "") +
                            "\ndevice_number : " + sharePreSales.getString(Configs.DEVICE_NUMBER, "") +
                            "\ndevice_model : " + sharePreSales.getString(Configs.DEVICE_MODEL, "") +
                            "\nos_version : " + getVersionOS() +
                            "\ndevice_type : android" +
                            "\nlatitude : " + isLat +
                            "\nlongitude : " + isLong;
                    if (isJSONValid(request) && slackTrans != null) {
                        val02 += "\ntrans_id : " + slackTrans.getTrans_id() +
                                "\ntrans_code : " + slackTrans.getTrans_code() +
                                "\nname_card : " + slackTrans.getName_card() +
                                "\nid_card : " + maskValue(slackTrans.getId_card()) +
                                "\nphone : " + maskValue(slackTrans.getPhone());
                    }
                } else {
                    val02 = "\n\n>>> Request data <<<<<" +
                            "\napi_request : " + request +
                            "\napp_type : No Login";
                }

                // The message is built in this order: the header, the version line, the request
                // block, then the result.
                String body = "\n\nResponse data >>>>>\n" + result + "\n\n";
                String str_message = "App : Toyota Privilege More (Production)" + val01 + val02 + body;

                JsonObject json = new JsonObject();
                // A JSON body with a single "text" property is the form a Slack incoming webhook
                // accepts. The callback ignores the outcome, so a failed report is not retried.
                json.addProperty("text", str_message);
                Ion.with(context)
                        .load(sharePreSystem.getString("URL_SLACK_HOOK", ""))
                        .setJsonObjectBody(json)
                        .asJsonObject()
                        .setCallback(new FutureCallback<JsonObject>() {
                            @Override
                            public void onCompleted(Exception e, JsonObject result) {
                            }
                        });
            }
        }, 1500);
    }

    public static String maskValue(String value) {
        // Null and empty values pass through unchanged. Anything else becomes "***", which hides
        // both the length and the content of the original.
        return (value == null || value.isEmpty()) ? value : "***";
    }
}
