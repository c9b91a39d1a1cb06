/*
 * Drives app startup from launch to the first real screen. A launch intent whose "data" bundle has
 * action "menuSales" goes straight to the sales menu. Otherwise the splash layout is shown, the
 * code waits for a network connection and loops until Dexter reports all five permissions granted,
 * and then reads a Firestore config document into sharePreSystem and compares the installed
 * version name with the configured one. After that, a saved sales login starts a Google API client
 * location flow that logs in again over HTTP with the first confirmed fix and routes by the
 * privilege menu response, while other users go to LoginCustomer. The flags isStartSplash,
 * isShowDialog and isShowAlertPermission decide what onResume restarts, so checks are not run
 * twice while a dialog or fetch is pending.
 */
package com.renralin.privilegemore;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renralin.privilegemore.HomeChecker.HomeCheckerActivity;
import com.renralin.privilegemore.HomeSales.HomeSalesActivity;
import com.renralin.privilegemore.Utils.API;
import com.renralin.privilegemore.Utils.Configs;
import com.renralin.privilegemore.Utils.HttpRequestCode;
import com.renralin.privilegemore.Utils.Model.CommandLogin;
import com.renralin.privilegemore.Utils.Model.GetPrivilegeMenuCM;
import com.renralin.privilegemore.Utils.Model.Login;
import com.renralin.privilegemore.Utils.listener.OnDialogDismissListener;
import com.renralin.toyotabooking.HomeBooking.HomeBookingActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

public class SplashScreenActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Holds this activity as a Context; it is passed to getDeviceToken once permissions are
     * granted.
     */
    private Context isContext = this;
    /**
     * Handler of the 6-second network retry loop, kept in a field so onResume can cancel pending
     * retries before it schedules its own delayed check.
     */
    private Handler timeHandler;
    /**
     * True until the first pass finds no internet or a sales login starts the location flow. While
     * true, onResume checks permissions at once; once false, onResume cancels retries and checks
     * again after 2 seconds.
     */
    private boolean isStartSplash = true;
    private ProgressBar progressBar;
    /**
     * Set by the first accepted location fix so that later updates do not trigger a second login.
     */
    private boolean isGetLocation = false; //For Location
    private GoogleApiClient googleApiClient;
    /**
     * Passed to requestPermissions for the location permission; onRequestPermissionsResult
     * re-reads the permission state instead of matching this code.
     */
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 2;
    /**
     * Request code for the location settings resolution dialog, matched in onActivityResult.
     */
    private static final int REQUEST_CHECK_SETTINGS_GPS = 1;
    private Location myLocation;
    /**
     * When true, the blocking alert is skipped and every version counts as the latest.
     */
    private boolean isBuildDebug = false;
    /**
     * Sent as latitude and longitude on login; they stay "0" when login runs without a location
     * fix, for example when the settings change is unavailable or the user cancels it.
     */
    private String Lat = "0", Long = "0";

    /**
     * isShowDialog becomes true once the Firestore check starts. isShowAlertPermission is true
     * while the permission refusal dialog is open. Both block onResume from starting another
     * permission check.
     */
    private boolean isShowDialog = false, isSentToSlackFS = false, isShowAlertPermission = false;

    /**
     * Gates onLocationChanged: fixes are ignored until location settings are confirmed or a
     * settings result comes back, and login() clears it again.
     */
    private boolean isConfirmGPS = false;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the nested "data" bundle with action "menuSales" (any case) skips the splash.
        // Missing extras, a missing bundle or any other action all fall through to the normal
        // splash. The "" default keeps equalsIgnoreCase off a null.
        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras().getBundle("data");
            if (bundle != null) {
                String action = bundle.getString("action", "");
                if (action.equalsIgnoreCase("menuSales")) {
                    openActivityFinish(MenuSalesActivity.class);
                } else {
                    startSplashScreenFirst();
                }
            } else {
                startSplashScreenFirst();
            }
        } else {
            startSplashScreenFirst();
        }
    }

    @SuppressLint("SetTextI18n")
    private void startSplashScreenFirst() {
        // Screen, notification topic, status bar and device model setup all run before
        // setContentView inflates the layout.
        setLongScreenSize(this);
        setSubscribeToTopicFCM(this);
        BaseCustomer.setStatusBarFullScreen(this, false);
        getDeviceModel();
        setContentView(R.layout.activity_splash_screen);
        progressBar = findViewById(R.id.progress_bar);
        // Stays hidden until a location fix starts the sales login request.
        progressBar.setVisibility(View.GONE);

        TextView tvVersionApp = findViewById(com.renralin.toyota.privilegemore.R.id.tvVersionApp);
        // Produces text such as "V1.2.3" from the installed version name.
        String txtVersion = "V" + getVersionApp();
        tvVersionApp.setText(txtVersion);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume after onCreate takes the else branch. Later resumes, after a network
        // failure or once the location flow starts, take this delayed branch instead.
        if (!isStartSplash) {
            if (timeHandler != null) {
                // Cancels the pending 6-second retry so two network polling loops do not run
                // together.
                timeHandler.removeCallbacksAndMessages(null);
            }
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isInternetAvailable()) {
                        checkPermission();
                    } else {
                        handler.removeCallbacksAndMessages(null);
                        isStartSplash = false;
                        showConnectInternetSplash();
                        setDelayCheckNet();
                    }
                }
            }, 2000);
        } else {
            // Skipped while the version check or the permission dialog is pending. This way,
            // returning to the activity from a dialog or a system screen does not start the
            // sequence again.
            if (!isShowDialog && !isShowAlertPermission) checkPermission();
        }
    }

    /**
     * Polls the network every 6 seconds by re-posting on a fresh Handler stored in timeHandler,
     * and stops once a connection exists by handing off to checkPermission. Example: if the device
     * is offline for 15 seconds, checks run at 6, 12 and 18 seconds, and the third one proceeds.
     */
    private void setDelayCheckNet() {
        timeHandler = new Handler();
        timeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isInternetAvailable()) {
                    checkPermission();
                } else {
                    showConnectInternetSplash();
                    setDelayCheckNet();
                }
            }
        }, 6000);
    }

    private void checkPermission() {
        // Dexter asks for all five permissions at once, and the listener receives one combined
        // report.
        Dexter.withActivity(this).withPermissions(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // Token, device name and version check run only when every permission is
                        // granted and the network is up. A missing connection here switches to the
                        // delayed retry path.
                        if (report.areAllPermissionsGranted()) {
                            if (isInternetAvailable()) {
                                getTokenFireBase();
                                getDeviceToken(isContext);
                                getDeviceName();
                                checkAppVersion();
                            } else {
                                isStartSplash = false;
                                showConnectInternetSplash();
                                setDelayCheckNet();
                            }
                        } else {
                            // Any refusal shows a dialog whose dismissal runs the whole request
                            // again, so startup goes no further until all five are granted. The
                            // flag stops onResume from starting a parallel request in the
                            // meantime.
                            isShowAlertPermission = true;
                            showDialogOnDismiss(SplashScreenActivity.this, R.string.alert_head, R.string.request_permission, new OnDialogDismissListener() {
                                @Override
                                public void onDismiss() {
                                    isShowAlertPermission = false;
                                    checkPermission();
                                }
                            });
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continuing the token lets the system permission prompt appear again
                        // instead of leaving the request stalled.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    private void checkAppVersion() {
        // Set before the asynchronous fetch so that a resume during the request does not start a
        // second check.
        isShowDialog = true;
        final FirebaseFirestore db = FirebaseFirestore.getInstance();
        FirebaseFirestore.setLoggingEnabled(false);
        db.collection("AndroidConfigs").document("CheckProduction").get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    final DocumentSnapshot document = task.getResult();
                    // requireNonNull makes a missing document throw here instead of failing at a
                    // later read.
                    isLog("document", Objects.requireNonNull(document.getData()).toString());

                    // Every listed field must be present. requireNonNull throws for an absent
                    // string field, and Integer.parseInt throws on a missing or non-numeric menu
                    // value.
                    String isAlertText = Objects.requireNonNull(document.getData().get("isAlertText")).toString();
                    // These Boolean values are unboxed later (isDialogAlert in the condition
                    // below, isForceUpdate in showDialogUpdateApp, isShowMenu when stored), so the
                    // fields must hold real booleans.
                    Boolean isDialogAlert = (Boolean) document.getData().get("isDialogAlert");
                    String isForceAlertText = Objects.requireNonNull(document.getData().get("isForceAlertText")).toString();
                    Boolean isForceUpdate = (Boolean) document.getData().get("isForceUpdate");
                    Boolean isShowMenu = (Boolean) document.getData().get("isShowMenu");

                    int isShowMenuPrivilege = Integer.parseInt(document.getData().get("isShowMenuPrivilege").toString());
                    int isShowMenuBooking = Integer.parseInt(document.getData().get("isShowMenuBooking").toString());
                    int isShowMenuCoBranding = Integer.parseInt(document.getData().get("isShowMenuCoBranding").toString());


                    int isShowMenuKolFgfMedia = Integer.parseInt(document.getData().get("isShowMenuKolFgfMedia").toString());
                    int isShowMenuKolRewardEvent = Integer.parseInt(document.getData().get("isShowMenuKolRewardEvent").toString());

                    String isShowMenuKolAlert = Objects.requireNonNull(document.getData().get("isShowMenuKolAlert").toString());
                    String isShowMenuPrivilegeAlert = Objects.requireNonNull(document.getData().get("isShowMenuPrivilegeAlert").toString());
                    String isShowMenuBookingAlert = Objects.requireNonNull(document.getData().get("isShowMenuBookingAlert").toString());
                    String isShowMenuCoBrandingAlert = Objects.requireNonNull(document.getData().get("isShowMenuCoBrandingAlert").toString());

                    String urlApi = Objects.requireNonNull(document.getData().get("urlApi")).toString();
                    String urlApiBooking = Objects.requireNonNull(document.getData().get("urlApiBooking")).toString();
                    String urlDownload = Objects.requireNonNull(document.getData().get("urlDownload")).toString();
                    String urlSlackHook = Objects.requireNonNull(document.getData().get("urlSlackHook")).toString();
                    String version = Objects.requireNonNull(document.getData().get("version")).toString();
                    String zPagingCount = Objects.requireNonNull(document.getData().get("zPagingCount")).toString();
                    String zTimeSalesVerify = Objects.requireNonNull(document.getData().get("zTimeSalesVerify")).toString();
                    String zTimeoutAlertReq = Objects.requireNonNull(document.getData().get("zTimeoutAlertReq")).toString();
                    String zTimeoutMain = Objects.requireNonNull(document.getData().get("zTimeoutMain")).toString();
                    String zTimeoutRegister = Objects.requireNonNull(document.getData().get("zTimeoutRegister")).toString();

                    String urlGFormCamryRequest = Objects.requireNonNull(document.getData().get("urlGFormCamryRequest")).toString();
                    String urlGFormCamryResponse = Objects.requireNonNull(document.getData().get("urlGFormCamryResponse")).toString();

                    // The blocking alert wins over everything else: nothing is stored and the only
                    // way out closes the app.
                    if (isDialogAlert && !isBuildDebug) {
                        showDialogAlertForce(isAlertText); //ปิดแอพเสมอ
                    } else {
                        sharePreSystem.edit().putBoolean("isShowMenuCustomer", isShowMenu).apply();
                        sharePreSystem.edit().putString("URL_DOWNLOAD", urlDownload).apply();
                        sharePreSystem.edit().putString("URL_API", urlApi).apply();
                        sharePreSystem.edit().putString("URL_API_BOOKING", urlApiBooking).apply();
                        sharePreSystem.edit().putString("URL_SLACK_HOOK", urlSlackHook).apply();
                        sharePreSystem.edit().putString("URL_PAGING_COUNT", zPagingCount).apply();
                        sharePreSystem.edit().putString("urlGFormCamryReq", urlGFormCamryRequest).apply();
                        sharePreSystem.edit().putString("urlGFormCamryRes", urlGFormCamryResponse).apply();

                        // Integer.valueOf throws if a timeout field is not a plain integer string.
                        sharePreSystem.edit().putInt(Configs.TIMEOUT_SALES_VERIFY, Integer.valueOf(zTimeSalesVerify)).apply();
                        sharePreSystem.edit().putInt(Configs.TIMEOUT_ION_MAIN, Integer.valueOf(zTimeoutMain)).apply();
                        sharePreSystem.edit().putInt(Configs.TIMEOUT_ION_REGISTER, Integer.valueOf(zTimeoutRegister)).apply();
                        sharePreSystem.edit().putInt(Configs.TIMEOUT_ALERT_REQUEST, Integer.valueOf(zTimeoutAlertReq)).apply();

                        // A single out-of-range sales menu value disables all three. For example,
                        // privilege 1, booking 3 and co-branding 0 become -1, -1 and -1. Values of
                        // 2 or less, negatives included, are kept, and the two KOL values are not
                        // checked.
                        if (isShowMenuPrivilege > 2 || isShowMenuBooking > 2 || isShowMenuCoBranding > 2) {
                            isShowMenuPrivilege = -1;
                            isShowMenuBooking = -1;
                            isShowMenuCoBranding = -1;
                        }
                        sharePreSystem.edit().putInt(Configs.MENU_SALES_ACTION_PRIVILEGE, isShowMenuPrivilege).apply();
                        sharePreSystem.edit().putInt(Configs.MENU_SALES_ACTION_BOOKING, isShowMenuBooking).apply();
                        sharePreSystem.edit().putInt(Configs.MENU_SALES_ACTION_CO_BRANDING, isShowMenuCoBranding).apply();

                        sharePreSystem.edit().putInt(Configs.MENU_KOL_ACTION_FGF_MEDIA, isShowMenuKolFgfMedia).apply();
                        sharePreSystem.edit().putInt(Configs.MENU_KOL_ACTION_REWARD_EVENT, isShowMenuKolRewardEvent).apply();

                        sharePreSystem.edit().putString(Configs.MENU_SALES_ALERT_PRIVILEGE, isShowMenuPrivilegeAlert).apply();
                        sharePreSystem.edit().putString(Configs.MENU_SALES_ALERT_BOOKING, isShowMenuBookingAlert).apply();
                        sharePreSystem.edit().putString(Configs.MENU_SALES_ALERT_CO_BRANDING, isShowMenuCoBrandingAlert).apply();
                        sharePreSystem.edit().putString(Configs.MENU_SALES_ALERT_KOL, isShowMenuKolAlert).apply();

                        // Both newInstance calls run only after every preference write above has
                        // been applied.
                        Configs.newInstance();
                        API.INSTANCE.newInstance();
                        // An installed version equal to or newer than the configured one
                        // continues. An older one shows the update dialog, which may or may not be
                        // forced.
                        if (isVersionNameMatch(version)) {
                            endCheckVersion();
                        } else {
                            showDialogUpdateApp(isForceUpdate, isForceAlertText);
                        }
                    }
                } else {
                    // A failed fetch stops startup with an exit alert; nothing from the config is
                    // stored.
                    showDialogAlertExit(SplashScreenActivity.this, getString(R.string.alert_connect_retry));
                    if (!isSentToSlackFS) {
                        isSentToSlackFS = true;
                    }
                }
            }
        });
    }

    /**
     * Compares versions with Maven's DefaultArtifactVersion ordering, which compares numeric
     * segments as numbers. Example: installed "1.9" against remote "1.10" gives a negative
     * compareTo, so false and an update prompt. Installed "2.0" against "1.10" gives true.
     */
    public boolean isVersionNameMatch(String lastVersion) {
        if (isBuildDebug) {
            return true;
        } else {
            DefaultArtifactVersion buildVersion = new DefaultArtifactVersion(getVersionApp());
            DefaultArtifactVersion newVersion = new DefaultArtifactVersion(lastVersion);
            isLog("buildVersion", buildVersion.toString());
            isLog("lastVersion", newVersion.toString());
            isLog("compareTo", String.valueOf(buildVersion.compareTo(newVersion)));
            if (buildVersion.compareTo(newVersion) < 0) {
                isLog("isVersionName", "Version name not match !!");
                return false;
            } else {
                isLog("isVersionName", "Version name is latest version !!");
                return true;
            }
        }
    }

    /**
     * Single-button alert that can only end the app. Both the button and a back-key cancel call
     * finishAffinity and System.exit.
     */
    public void showDialogAlertForce(String txt) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touches outside do not close the dialog, so only the button or the back key (routed to
        // the cancel listener below) can close it.
        dialog.setCanceledOnTouchOutside(false);

        TextView txtHead = dialog.findViewById(R.id.tv_head);
        TextView txtMessage = dialog.findViewById(R.id.tv_message);
        Button btn_submit = dialog.findViewById(R.id.btn_submit);
        Button btn_cancel = dialog.findViewById(R.id.btn_cancle);

        btn_cancel.setVisibility(View.GONE);
        txtHead.setText(R.string.alert_head);
        txtMessage.setText(txt);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finishAffinity();
                System.exit(0);
            }
        });
        // An exception from show is caught and printed instead of crashing startup.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                finishAffinity();
                System.exit(0);
            }
        });
    }

    /**
     * Shows the configured update text. Confirming opens the stored download URL and exits, while
     * cancelling continues startup as if the version matched.
     */
    public void showDialogUpdateApp(Boolean isForceUpdate, String txt) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);

        TextView txtHead = dialog.findViewById(R.id.tv_head);
        TextView txtMessage = dialog.findViewById(R.id.tv_message);
        Button btn_submit = dialog.findViewById(R.id.btn_submit);
        Button btn_cancel = dialog.findViewById(R.id.btn_cancle);

        txtHead.setText(R.string.alert_head);
        txtMessage.setText(txt);

        // A forced update hides the cancel button, so the only choices are downloading or backing
        // out, and both exit. A null isForceUpdate throws on unboxing.
        if (isForceUpdate) {
            btn_cancel.setVisibility(View.GONE);
        }
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // URL_DOWNLOAD was written in checkAppVersion before this dialog could appear.
                String strUrl = sharePreSystem.getString("URL_DOWNLOAD", "");
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(strUrl));
                startActivity(i);
                finishAffinity();
                System.exit(0);
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                endCheckVersion();
            }
        });
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The back key counts as refusal, even for an optional update, and closes the app.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                finishAffinity();
                System.exit(0);
            }
        });
    }

    /**
     * Chooses the next step after the version check. A saved sales login starts the location flow
     * and sets isStartSplash to false, so later resumes take the delayed branch. Otherwise
     * LoginCustomer opens at once if the customer flag is set, or after a 1-second delay if it is
     * not.
     */
    private void endCheckVersion() {
        if (sharePreSales.getBoolean("isLogin", false)) {
            setUpGClient();
            isStartSplash = false;
        } else {
            if (sharePreCustomer.getBoolean(Configs.ISLOGIN, false)) {
                progressBar.setVisibility(View.GONE);
                openActivityFinish(LoginCustomer.class);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        openActivityFinish(LoginCustomer.class);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                }, 1000);
            }
        }
    }

    /**
     * Sends the saved sales credentials, device details, FCM token and current Lat/Long as a
     * multipart POST. On success the profile is stored and the user is routed by type; a
     * non-success code clears the sales preferences and opens LoginCustomer.
     */
    private void login() {
        // Cleared so a later fix has to be confirmed again before it can trigger another login.
        isConfirmGPS = false;
        Ion.with(this).load(HttpRequestCode.URL + HttpRequestCode.LOGIN).setTimeout(Configs.TIMEOUT_ION_MAIN_MINUTES).
                setMultipartParameter("os_version", getVersionOS()).
                setMultipartParameter("user_id", sharePreSales.getString(Configs.USERID, "")).
                setMultipartParameter("user_number", sharePreSales.getString(Configs.USERNAME, "")).
                setMultipartParameter("password", sharePreSales.getString(Configs.PASSWORD, "")).
                setMultipartParameter("device_number", sharePreSales.getString("device_number", "")).
                setMultipartParameter("device_model", Configs.DEVICE_NAME).
                setMultipartParameter("token_access", sharePreSales.getString("token_access", "")).
                setMultipartParameter("token_notification", Configs.FCM_TOKEN).
                setMultipartParameter("device_type", "android").
                setMultipartParameter("os_version", getVersionOS()).
                setMultipartParameter("latitude", Lat).
                setMultipartParameter("longitude", Long).
                setMultipartParameter("otp", "0").
                asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                isLog(HttpRequestCode.LOGIN, "->>" + result);

                progressBar.setVisibility(View.GONE);
                // Only non-empty JSON is parsed. Empty or non-JSON replies end in an exit alert,
                // and non-empty non-JSON text is also passed to sentErrorToSlack.
                if (isTextNoEmpty(result) && isJsonType(result)) {
                    Gson gson = new GsonBuilder().serializeNulls().create();
                    CommandLogin ac = gson.fromJson(result, CommandLogin.class);
                    if (ac.getCode().equals(HttpRequestCode.SUCCESS)) {
                        List<Login> dataList = ac.getData();
                        // A success response must hold at least one Login, and that login must
                        // have at least one dealer, or these reads throw.
                        Login login = dataList.get(0);
                        editorSales.putString("login", result);
                        editorSales.putString(Configs.DEVICE_MODEL, Configs.DEVICE_NAME);
                        editorSales.putBoolean("isLogin", true);
                        editorSales.putString("user_name", login.getEmpFirstName() + " " + login.getEmpLastName());
                        editorSales.putString("user_branch", Objects.requireNonNull(login.getEmpDealer()).get(0).getDealer_name());
                        editorSales.putString("user_sa_number", login.getEmpSaNumber());
                        editorSales.putString("user_id", login.getEmpUserID());
                        editorSales.putString("user_tel", login.getEmpPhone());
                        editorSales.putString("dealer_number", "0");
                        editorSales.putString(Configs.USER_TYPE, login.getEmpType());
                        // commit writes synchronously, so the saved profile and user type are
                        // stored before routing reads USER_TYPE back.
                        editorSales.commit();

                        // Employee type "ck" goes to the checker home and skips the privilege menu
                        // request.
                        if (sharePreSales.getString(Configs.USER_TYPE, "").equalsIgnoreCase("ck")) { //ck is emp type
                            openActivity(HomeCheckerActivity.class);
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        } else {
                            getPrivilegeMenu();
                        }
                    } else {
                        // Both failure branches act the same: they open LoginCustomer and clear
                        // every saved sales value, so the next launch is treated as logged out.
                        if (ac.getCode().equalsIgnoreCase("004")) {
                            openActivityFinish(LoginCustomer.class);
                            editorSales.clear();
                            editorSales.commit();
                        } else {
                            openActivityFinish(LoginCustomer.class);
                            editorSales.clear();
                            editorSales.commit();
                        }
                    }
                } else {
                    isStartSplash = false;
                    if (!isTextNoEmpty(result)) {
                        showDialogAlertExit(SplashScreenActivity.this, getString(R.string.alert_connect_retry));
                    } else {
                        sentErrorToSlack(HttpRequestCode.LOGIN, result);
                        showDialogAlertExit(SplashScreenActivity.this, getString(R.string.alert_connect_retry));
                    }
                }
            }
        });

    }

    /**
     * Fetches the privilege menu for the saved device and phone number, caches the raw response
     * and then routes. IS_SELECT_MENU (default 0) chooses the target, and the sales action flag
     * stored from the config must be exactly 1 for that target to open. Otherwise
     * MenuSalesActivity opens.
     */
    private void getPrivilegeMenu() {
        Ion.with(this).load(API.URL + HttpRequestCode.GETPRIVILEGE).setTimeout(Configs.TIMEOUT_ION_MAIN_MINUTES)
                .setMultipartParameter("device_model", sharePreSales.getString(Configs.DEVICE_MODEL, ""))
                .setMultipartParameter("device_number", sharePreSales.getString(Configs.DEVICE_NUMBER, ""))
                .setMultipartParameter("device_type", "android")
                .setMultipartParameter("phone_number", sharePreSales.getString("user_tel", ""))
                .setMultipartParameter("os_version", getVersionOS())
                .asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                isLog(HttpRequestCode.GETPRIVILEGE, "->>" + result);
                if (isTextNoEmpty(result) && isJsonType(result)) {
                    Gson gson = new GsonBuilder().serializeNulls().create();
                    GetPrivilegeMenuCM ac = gson.fromJson(result, GetPrivilegeMenuCM.class);
                    if (ac.getResult().equals(Configs.Success)) {
                        sharePreSales.edit().putString(Configs.API_GETPRIVILEGE, result).apply();

                        int isSelectMenu = sharePreSales.getInt(Configs.IS_SELECT_MENU, 0);
                        int isMenuPrivilege = sharePreSystem.getInt(Configs.MENU_SALES_ACTION_PRIVILEGE, -1);
                        int isMenuBooking = sharePreSystem.getInt(Configs.MENU_SALES_ACTION_BOOKING, -1);
                        int isMenuCoBranding = sharePreSystem.getInt(Configs.MENU_SALES_ACTION_CO_BRANDING, -1);

                        // Example: selected menu 2 with the booking flag clamped to -1 opens
                        // MenuSalesActivity instead of booking. A stored selection outside 0 to 3
                        // opens no screen.
                        if (isSelectMenu == 0) {
                            openActivityFinish(MenuSalesActivity.class);
                        } else if (isSelectMenu == 1) {
                            if (isMenuPrivilege == 1) {
                                openActivity(HomeSalesActivity.class);
                                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            } else {
                                openActivityFinish(MenuSalesActivity.class);
                            }
                        } else if (isSelectMenu == 2) {
                            if (isMenuBooking == 1) {
                                Bundle bundle = new Bundle();
                                // HomeBookingActivity receives isMenu = 1 when it is reached from
                                // this route.
                                bundle.putInt("isMenu", 1);
                                openActivityWithBundle(HomeBookingActivity.class, bundle);
                                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            } else {
                                openActivityFinish(MenuSalesActivity.class);
                            }
                        } else if (isSelectMenu == 3) {
                            if (isMenuCoBranding == 1) {
                                openActivity(HomeSalesActivity.class);
                                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            } else {
                                openActivityFinish(MenuSalesActivity.class);
                            }
                        }

                    } else {
                        showDialogAlert(SplashScreenActivity.this, ac.getMessage());
                    }
                } else {
                    // An empty reply with no exception sends the same request again, with no limit
                    // on attempts. Any other failure is reported and ends in an exit alert.
                    if (!isTextNoEmpty(result) && e == null) {
                        getPrivilegeMenu();
                    } else {
                        sentErrorToSlack(HttpRequestCode.GETPRIVILEGE, result);
                        showDialogAlertExit(SplashScreenActivity.this, getString(R.string.alert_connect_retry));
                    }
                }
            }
        });

    }

    /**
     * Non-cancelable single-button alert whose only action opens LoginCustomer.
     */
    public void showDialogErrorLogin(String txt) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        // Back-key cancel is disabled as well, so the submit button is the only way out.
        dialog.setCancelable(false);

        TextView txtHead = dialog.findViewById(R.id.tv_head);
        TextView txtMessage = dialog.findViewById(R.id.tv_message);
        Button btn_submit = dialog.findViewById(R.id.btn_submit);
        Button btn_cancel = dialog.findViewById(R.id.btn_cancle);

        btn_cancel.setVisibility(View.GONE);
        txtHead.setText(R.string.alert_head);
        txtMessage.setText(txt);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openActivityFinish(LoginCustomer.class);
            }
        });
        dialog.show();
    }

    /**
     * Builds and connects the location client only once. enableAutoManage ties it to this
     * activity's lifecycle under client id 0, and a successful connection leads to onConnected and
     * then checkPermissions.
     */
    private synchronized void setUpGClient() {
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(this).enableAutoManage(SplashScreenActivity.this, 0, this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
            googleApiClient.connect();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        myLocation = location;
        if (myLocation != null) {
            if (!isGetLocation && isConfirmGPS) {
                Lat = String.valueOf(myLocation.getLatitude());
                Long = String.valueOf(myLocation.getLongitude());
                isGetLocation = true;
                progressBar.setVisibility(View.VISIBLE);
                login();
                googleApiClient.stopAutoManage(SplashScreenActivity.this);
                googleApiClient.disconnect();
            }
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Location updates can only be requested after the connection exists, so the permission
        // check starts here.
        checkPermissions();
    }

    @Override
    public void onConnectionSuspended(int i) {
        showDialogAlert(SplashScreenActivity.this, "ระบบ GoogleApiClient(ถูกระงับ) !!");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult ccon) {
        showDialogAlert(SplashScreenActivity.this, "เชื่อมต่อ GoogleApiClient ไม่สำเร็จ !!");
    }

    /**
     * Does nothing unless the client is connected and fine location is granted. Otherwise it
     * requests high-accuracy updates every 3 seconds, then checks device location settings.
     * SUCCESS enables the next fix to trigger login; RESOLUTION_REQUIRED shows the system dialog;
     * an unavailable change or a failed launch logs in with the current Lat/Long.
     */
    private void getMyLocation() {
        if (googleApiClient != null) {
            if (googleApiClient.isConnected()) {
                if (ContextCompat.checkSelfPermission(SplashScreenActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // The last known location is stored in myLocation only; Lat/Long are filled
                    // solely by onLocationChanged.
                    myLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                    LocationRequest locationRequest = new LocationRequest();
                    locationRequest.setInterval(3000);
                    locationRequest.setFastestInterval(3000);
                    locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
                    // Asks for the settings dialog to be shown as a required change.
                    builder.setAlwaysShow(true);
                    LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, SplashScreenActivity.this);
                    PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
                    result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                        @Override
                        public void onResult(LocationSettingsResult result) {
                            final Status status = result.getStatus();
                            switch (status.getStatusCode()) {
                                case LocationSettingsStatusCodes.SUCCESS:
                                    isConfirmGPS = true;
                                    if (ContextCompat.checkSelfPermission(SplashScreenActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                        myLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                                    }
                                    break;
                                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                    try {
                                        // The user's answer returns to onActivityResult with
                                        // REQUEST_CHECK_SETTINGS_GPS.
                                        status.startResolutionForResult(SplashScreenActivity.this, REQUEST_CHECK_SETTINGS_GPS);
                                    } catch (IntentSender.SendIntentException e) {
                                        e.printStackTrace();
                                        login();
                                    }
                                    break;
                                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                    login();
                                    break;
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Set for any result before the request code is checked, so the next fix or the cancel
        // path can go ahead.
        isConfirmGPS = true;
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS_GPS:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // After the user enables location, waits 3 seconds before requesting
                        // updates and checking settings again.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getMyLocation();
                            }
                        }, 3000);
                        break;
                    case Activity.RESULT_CANCELED:
                        // Cancelling the settings change logs in right away with whatever
                        // coordinates are stored, which is "0" if no fix came in.
                        login();
                        break;
                }
                break;
        }
    }

    /**
     * Goes straight to getMyLocation if fine location is granted. Otherwise it asks the system for
     * it, and the answer arrives in onRequestPermissionsResult.
     */
    private void checkPermissions() {
        int permissionLocation = ContextCompat.checkSelfPermission(SplashScreenActivity.this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (permissionLocation == PackageManager.PERMISSION_GRANTED) {
            getMyLocation();
        } else {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
            if (!listPermissionsNeeded.isEmpty()) {
                ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            }
        }
    }

    /**
     * Ignores the request code and the result arrays and re-reads the permission directly. If it
     * is still denied, no further step is started here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (ContextCompat.checkSelfPermission(SplashScreenActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            getMyLocation();
        }
    }
}
