/*
 * Runs the sign-in screen: it checks the user ID and password, makes sure the device values are
 * present, tries to get a GPS fix, then posts the credentials and coordinates to the login
 * endpoint. The location work goes through the fused location client in this order: connect, check
 * permission, check settings, then the first update after confirmation triggers login(). A denied
 * permission or a declined settings dialog logs in with the current coordinates instead. A
 * successful reply is saved to the sales preferences and picks the next screen by account type and
 * privilege flags, while a force-logout reply offers to end the other session and then retries the
 * login.
 */
package com.renralin.privilegemore;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renralin.privilegemore.HomeChecker.HomeCheckerActivity;
import com.renralin.privilegemore.HomeSales.HomeSalesActivity;
import com.renralin.privilegemore.Utils.API;
import com.renralin.privilegemore.Utils.Configs;
import com.renralin.privilegemore.Utils.HttpRequestCode;
import com.renralin.privilegemore.Utils.Model.Command;
import com.renralin.privilegemore.Utils.Model.CommandLogin;
import com.renralin.privilegemore.Utils.Model.GetPrivilegeMenuCM;
import com.renralin.privilegemore.Utils.Model.Login;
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
import com.google.gson.GsonBuilder;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The activity is its own connection and location listener, so every client built in setUpGClient
 * and getMyLocation reports back to onConnected, onConnectionFailed and onLocationChanged on this
 * instance.
 */
public class LoginActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks
        , GoogleApiClient.OnConnectionFailedListener
        , LocationListener {

    private TextInputLayout etUserIDLayout,etPasswordLayout;
    private EditText edtUserID;
    private TextInputEditText edtPassword;
    private LinearLayout btnLoginSales;
    /**
     * One loading dialog is shared by all requests; it is shown when Login, login and forceLogout
     * start and dismissed on the reply and fallback paths.
     */
    private Dialog showLoading;
    /**
     * Coordinates are sent as strings in the login and force-logout forms; they stay "0" until
     * onLocationChanged stores a fix, and then keep the last stored fix.
     */
    private String Lat = "0",Long = "0";
    /**
     * isGetLocation lets only one location update trigger login per attempt (Login resets it).
     * isConfirmGPS keeps updates from triggering login until the settings check or settings dialog
     * has finished, and login() clears it again.
     */
    private boolean isGetLocation = false,isConfirmGPS = false;
    /**
     * Passed to the permission prompt; onRequestPermissionsResult reads the permission state again
     * instead of matching this code.
     */
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 2;
    /**
     * Matched in onActivityResult to recognise the answer from the location settings dialog.
     */
    private static final int REQUEST_CHECK_SETTINGS_GPS = 1;
    private GoogleApiClient googleApiClient;
    /**
     * Holds the last known or latest location, but only onLocationChanged copies its coordinates
     * into Lat and Long.
     */
    private Location myLocation;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // findView must run before setView, because setView attaches a listener to btnLoginSales.
        findView();
        setView();
    }

    private void setView() {
        // This button closes the screen through onBackPressed, so the fade transition below also
        // applies to it.
        btnLoginSales.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed has finished the activity, so it replaces the exit
        // animation.
        overridePendingTransition(R.anim.fade_in_real,R.anim.fade_out_real);
    }

    private void findView() {
        // Created once here and reused by every request in this screen.
        showLoading = LoadingDialog(this);
        edtUserID = findViewById(R.id.edt_user_id);
        edtPassword = findViewById(R.id.edt_password);

        etUserIDLayout = findViewById(R.id.etUserIDLayout);
        etPasswordLayout = findViewById(R.id.etPasswordLayout);

        btnLoginSales = findViewById(R.id.btnLoginSales);
    }

    /**
     * Checks the inputs in this order: user ID, password, device token, notification token, then
     * device name. A missing device value calls its fetch method and ends this call without
     * logging in. Only when all five are non-empty does it show the loading dialog and start the
     * location step that ends in login(). For example, with the ID and password filled but
     * Configs.FCM_TOKEN empty, only getTokenFireBase runs.
     */
    public void Login(View view) {

        if (isTextNoEmpty(edtUserID.getText().toString())) {
            // Clears an earlier "please enter" error once the field has text.
            etUserIDLayout.setErrorEnabled(false);
            if (isTextNoEmpty(edtPassword.getText().toString())) {
                etPasswordLayout.setErrorEnabled(false);
                if (isTextNoEmpty(Configs.DEVICE_TOKEN)) {
                    if (isTextNoEmpty(Configs.FCM_TOKEN)) {
                        if (isTextNoEmpty(Configs.DEVICE_NAME)) {

                            showLoading.show();
                            // Reset so that the next confirmed location update can trigger one
                            // login for this attempt.
                            isGetLocation = false;

                            // The first attempt builds and connects the client and continues in
                            // onConnected. Later attempts reuse it, and getMyLocation builds a new
                            // one if onPause or a previous fix has disconnected it.
                            if (googleApiClient == null) {
                                setUpGClient();
                            } else {
                                getMyLocation();
                            }

                        } else {
                            getDeviceName();
                        }
                    } else {
                        getTokenFireBase();
                    }
                } else {
                    getDeviceToken(LoginActivity.this);
                }

            } else {
                // The error text prefixes the Thai word for "please enter" to the field name taken
                // from the string resource.
                etPasswordLayout.setError("กรุณาใส่" + getResources().getString(R.string.login_pass));
            }
        } else {
            etUserIDLayout.setError("กรุณาใส่"+  getResources().getString(R.string.login_user));
        }

    }
    /**
     * Posts the login form and handles the reply. Clearing isConfirmGPS first stops later location
     * updates from entering here again, and the default preferences are wiped before each attempt.
     * The otp field is sent as "0".
     */
    private void login() {

        isConfirmGPS = false;
        sharePreDefault.edit().clear().apply();

        showLoading.show();
        // With no connection, the dialog is closed and the connection prompt is shown; no request
        // is made.
        if (isInternetAvailable()) {

            Ion.with(LoginActivity.this)
                    .load(HttpRequestCode.URL + HttpRequestCode.LOGIN)
                    .setTimeout(Configs.TIMEOUT_ION_MAIN_MINUTES)
                    .setMultipartParameter("user_number", edtUserID.getText().toString().trim())
                    .setMultipartParameter("password", edtPassword.getText().toString().trim())
                    .setMultipartParameter("token_notification", Configs.FCM_TOKEN)
                    .setMultipartParameter("device_number", Configs.DEVICE_TOKEN)
                    .setMultipartParameter("device_type", "android")
                    .setMultipartParameter("device_model", Configs.DEVICE_NAME)
                    .setMultipartParameter("os_version", getVersionOS())
                    .setMultipartParameter("latitude", Lat)
                    .setMultipartParameter("longitude", Long)
                    .setMultipartParameter("otp", "0")
                    .asString().setCallback(new FutureCallback<String>() {
                @Override
                public void onCompleted(Exception e, String s) {
                    isLog(HttpRequestCode.LOGIN, "->>" + s);
                    // Only a non-empty JSON body is parsed; anything else falls through to the
                    // retry alert below.
                    if (isTextNoEmpty(s) && isJsonType(s)) {

                        CommandLogin commandLogin = new GsonBuilder().serializeNulls().create().fromJson(s, CommandLogin.class);

                        if (commandLogin.getCode().equals(HttpRequestCode.SUCCESS)) {
                            // Takes the first user record, so a success reply needs at least one
                            // entry in its data list.
                            Login login = commandLogin.getData().get(0);

                            // The raw reply and the credentials are stored together with the
                            // session values; the commit() below writes them all at once,
                            // synchronously.
                            editorSales.putString("login", s);
                            editorSales.putBoolean("isLogin", true);
                            editorSales.putString("username", edtUserID.getText().toString().trim());
                            editorSales.putString("password", edtPassword.getText().toString().trim());
                            editorSales.putString("device_number",Configs.DEVICE_TOKEN);
                            editorSales.putString("device_model", Configs.DEVICE_NAME);

                            editorSales.putString("user_name", login.getEmpFirstName() +" "+login.getEmpLastName());
                            // Uses the first dealer's name; requireNonNull throws if the dealer
                            // list is absent.
                            editorSales.putString("user_branch", Objects.requireNonNull(login.getEmpDealer()).get(0).getDealer_name());
                            editorSales.putString("user_id", login.getEmpUserID());
                            editorSales.putString("user_sa_number", login.getEmpSaNumber());
                            editorSales.putString("user_tel", login.getEmpPhone());
                            editorSales.putString("token_access",login.getEmpTokenAccess());
                            editorSales.putString("dealer_number","0");
                            editorSales.putString(Configs.USER_TYPE,login.getEmpType());
                            editorSales.commit();

                            // Account type "ck", compared without case, goes straight to the
                            // checker home. Any other type needs the privilege-menu call to choose
                            // a screen.
                            if (sharePreSales.getString(Configs.USER_TYPE,"").equalsIgnoreCase("ck")){
                                openActivity(HomeCheckerActivity.class);
                                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            }else {
                                getPrivilegeMenu();
                            }


                        }else if (commandLogin.getCode().equals(HttpRequestCode.WARNNIG_FORCELOGOUT)) {
                            showLoading.dismiss();
                            showDialogForceLogout(commandLogin.getType(),
                                    commandLogin.getToken_access(),
                                    commandLogin.getAccess_id(),
                                    commandLogin.getMessage());
                        } else {

                            showLoading.dismiss();
                            showDialogAlert(LoginActivity.this, commandLogin.getMessage());
                        }
                    }else {
                        showLoading.dismiss();
                        // Empty and non-JSON replies get the same retry alert; only a non-empty
                        // non-JSON body is also reported as an error with the endpoint name.
                        if (!isTextNoEmpty(s)){
                            showDialogAlert(LoginActivity.this, getString(R.string.alert_connect_retry));
                        }else {
                            showDialogAlert(LoginActivity.this, getString(R.string.alert_connect_retry));
                            sentErrorToSlack(HttpRequestCode.LOGIN,s);
                        }
                    }
                }
            });
        } else {
            showLoading.dismiss();
            showConnectInternet();
        }
    }
    /**
     * Fetches the privilege menu after a non-checker login and picks the home screen from two
     * flags read from system preferences, where a missing flag reads as -1. For example, isSales 1
     * and isBooking -1 opens HomeSalesActivity with IS_SELECT_MENU set to 1. Both flags at 1 opens
     * MenuSalesActivity and finishes this screen, and neither at 1 opens nothing.
     */
    private void getPrivilegeMenu() {

        Ion.with(LoginActivity.this)
                .load(API.URL+ HttpRequestCode.GETPRIVILEGE)
                .setTimeout(Configs.TIMEOUT_ION_MAIN_MINUTES)
                .setMultipartParameter("device_model", sharePreSales.getString(Configs.DEVICE_MODEL, ""))
                .setMultipartParameter("device_number", sharePreSales.getString(Configs.DEVICE_NUMBER, ""))
                .setMultipartParameter("device_type", "android")
                .setMultipartParameter("phone_number","0")
                .setMultipartParameter("os_version", getVersionOS())
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String s) {

                        isLog(HttpRequestCode.GETPRIVILEGE, "->>" + s);
                        showLoading.dismiss();
                        if (isTextNoEmpty(s) && isJsonType(s)) {

                            GetPrivilegeMenuCM model = new GsonBuilder().serializeNulls().create().fromJson(s, GetPrivilegeMenuCM.class);

                            if (model.getResult().equals(Configs.Success)) {

                                // The raw reply is kept in sales preferences under
                                // API_GETPRIVILEGE.
                                sharePreSales.edit().putString(Configs.API_GETPRIVILEGE, s).apply();

                                int isSales = sharePreSystem.getInt(Configs.MENU_SALES_ACTION_PRIVILEGE,-1);
                                int isBooking = sharePreSystem.getInt(Configs.MENU_SALES_ACTION_BOOKING,-1);
                                if (isSales == 1 && isBooking == 1) {

                                    openActivityFinish(MenuSalesActivity.class);

                                } else if (isSales == 1) {
                                    editorSales.putInt(Configs.IS_SELECT_MENU, 1).apply();
                                    openActivity(HomeSalesActivity.class);
                                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

                                } else if (isBooking == 1) {
                                    // The booking-only route records menu 2 and passes isMenu=1 to
                                    // the booking home.
                                    editorSales.putInt(Configs.IS_SELECT_MENU, 2).apply();
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("isMenu",1);
                                    openActivityWithBundle(HomeBookingActivity.class,bundle);
                                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                }
                            } else {
                                showLoading.dismiss();
                                showDialogAlert(LoginActivity.this,model.getMessage());
                            }

                        }else {
                            showLoading.dismiss();
                            if (!isTextNoEmpty(s)){
                                showDialogAlert(LoginActivity.this, getString(R.string.alert_connect_retry));
                            }else {
                                showDialogAlert(LoginActivity.this, getString(R.string.alert_connect_retry));
                                sentErrorToSlack(HttpRequestCode.GETPRIVILEGE,s);
                            }
                        }
                    }
                });

    }

    /**
     * Builds a confirmation dialog that touching outside does not close. Confirming dismisses it
     * and starts forceLogout with the server's values; cancelling only closes it, which leaves the
     * user on this screen.
     */
    private void showDialogForceLogout(String type, String token, String accessID, String message) {

        Dialog dialog = new Dialog(LoginActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        TextView tv_head = dialog.findViewById(R.id.tv_head);
        TextView tv_message = dialog.findViewById(R.id.tv_message);
        Button btn_Submit = dialog.findViewById(R.id.btn_submit);
        Button btn_cancle = dialog.findViewById(R.id.btn_cancle);

        tv_head.setText(R.string.alert_head);
        // The server's message is shown as-is under the fixed alert heading.
        tv_message.setText(message);

        btn_Submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                forceLogout(type,token,accessID);
            }
        });

        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Asks the server to end the other session. It sends Configs.IMEI as device_number, unlike
     * login(), along with the current coordinates and the server's token, access id and type. On
     * Success it calls login() again with the same fields, and login() shows the loading dialog
     * again.
     */
    public void forceLogout(String type, String token, String accessID) {

        showLoading.show();

        Ion.with(LoginActivity.this)
                .load(HttpRequestCode.URL + HttpRequestCode.FORCELOGOUT)
                .setTimeout(Configs.TIMEOUT_ION_MAIN_MINUTES)
                .setMultipartParameter("os_version", getVersionOS())
                .setMultipartParameter("user_number", edtUserID.getText().toString().trim())
                .setMultipartParameter("device_number", Configs.IMEI)
                .setMultipartParameter("device_model", Configs.DEVICE_NAME)
                .setMultipartParameter("device_type", "android")
                .setMultipartParameter("access_id", accessID)
                .setMultipartParameter("latitude", Lat)
                .setMultipartParameter("longitude", Long)
                .setMultipartParameter("token_access", token)
                .setMultipartParameter("type", type).asString().setCallback(new FutureCallback<String>() {

            @Override
            public void onCompleted(Exception e, String s) {

                isLog(HttpRequestCode.FORCELOGOUT, "->>" + s);
                // The dialog is closed before parsing, so every branch ends with it hidden unless
                // login() opens it again.
                showLoading.dismiss();
                if (isTextNoEmpty(s) && isJsonType(s)) {
                    Command commandLogout = new GsonBuilder().serializeNulls().create().fromJson(s, Command.class);
                    if (commandLogout.getResult().equals(Configs.Success)) {
                        login();
                    } else {
                        showDialogAlert(LoginActivity.this, commandLogout.getMessage());
                    }
                }else {
                    if (!isTextNoEmpty(s)){
                        showDialogAlert(LoginActivity.this, getString(R.string.alert_connect_retry));
                    }else {
                        showDialogAlert(LoginActivity.this, getString(R.string.alert_connect_retry));
                        sentErrorToSlack(HttpRequestCode.FORCELOGOUT,s);
                    }
                }
            }
        });
    }


    //////////////////////////// Checker GPS
    private synchronized void setUpGClient() {
        // Builds one auto-managed client with id 0 on this activity and connects it; the results
        // arrive in onConnected or onConnectionFailed. The null check keeps a second client from
        // being created while one exists.
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this, 0, this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API).build();
            googleApiClient.connect();
        }
    }
    @Override
    public void onLocationChanged(Location location) {
        // Every update is stored, but only the first one that arrives after isConfirmGPS is set
        // and before isGetLocation is set becomes the login coordinates. For example, latitude
        // 13.75 becomes Lat "13.75".
        myLocation = location;
        if (myLocation != null) {
            if (!isGetLocation && isConfirmGPS) {
                Lat = String.valueOf(myLocation.getLatitude());
                Long = String.valueOf(myLocation.getLongitude());

                isGetLocation = true;

                login();

                // Stopping auto-management and disconnecting ends the updates. The reference is
                // kept, so the next Login call goes to getMyLocation, which sees a client that is
                // not connected and builds a new one.
                googleApiClient.stopAutoManage(this);
                googleApiClient.disconnect();
            }
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Disconnecting here frees auto-management id 0. Because of that, getMyLocation can later
        // build a new auto-managed client, for example after the settings resolution screen has
        // been in front.
        if (googleApiClient != null) {
            googleApiClient.stopAutoManage(this);
            googleApiClient.disconnect();
        }
    }
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Continues with the permission check, which leads either to getMyLocation or to the
        // permission prompt.
        checkPermissions();
    }
    @Override
    public void onConnectionSuspended(int i) {
        // Only an alert is shown; no login is attempted from here.
        showDialogAlert(this, "ระบบ GoogleApiClient(ถูกระงับ) !!");
    }
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Only an alert is shown; no login is attempted from here.
        showDialogAlert(this, "เชื่อมต่อ GoogleApiClient ไม่สำเร็จ !!");
    }
    /**
     * With a connected client and fine-location permission, it starts high-accuracy updates every
     * 3000 ms to this listener and checks the device location settings. SUCCESS marks GPS as
     * confirmed, so the next update logs in. RESOLUTION_REQUIRED opens the system dialog, whose
     * answer arrives in onActivityResult.
     */
    private void getMyLocation() {
        if (googleApiClient != null) {
            if (googleApiClient.isConnected()) {
                if (ContextCompat.checkSelfPermission(LoginActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    // The last known location goes into myLocation, but coordinates are only taken
                    // from onLocationChanged.
                    myLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                    LocationRequest locationRequest = new LocationRequest();
                    locationRequest.setInterval(3000);
                    locationRequest.setFastestInterval(3000);
                    locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                            .addLocationRequest(locationRequest);
                    // Asks for the settings dialog to be shown whenever a resolution is needed.
                    builder.setAlwaysShow(true);
                    // Updates are requested before the settings check completes, so an update that
                    // arrives before SUCCESS is stored but ignored for login.
                    LocationServices.FusedLocationApi
                            .requestLocationUpdates(googleApiClient, locationRequest, this);
                    PendingResult<LocationSettingsResult> result =
                            LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
                    result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                        @Override
                        public void onResult(LocationSettingsResult locationSettingsResult) {
                            final Status status = locationSettingsResult.getStatus();
                            switch (status.getStatusCode()) {
                                case LocationSettingsStatusCodes.SUCCESS:
                                    isConfirmGPS = true;
                                    if (ContextCompat.checkSelfPermission(LoginActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                                            == PackageManager.PERMISSION_GRANTED) {
                                        myLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                                    }
                                    break;
                                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                    try {
                                        status.startResolutionForResult(LoginActivity.this, REQUEST_CHECK_SETTINGS_GPS);
                                    } catch (IntentSender.SendIntentException e) {
                                    }
                                    break;
                            }
                        }
                    });
                }
            } else {
                // A client that is not connected is replaced by a new one, whose onConnected runs
                // the permission check again.
                googleApiClient = new GoogleApiClient.Builder(this)
                        .enableAutoManage(this, 0, this)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API).build();
                googleApiClient.connect();
            }
        }
    }
    /**
     * Any result marks GPS as confirmed. RESULT_OK waits 3000 ms before getMyLocation starts
     * updates again: the user accepts, 3 s pass, updates start, and the first fix logs in.
     * RESULT_CANCELED logs in at once with the current Lat and Long, which are "0" if no fix was
     * stored.
     */
    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        isConfirmGPS = true;
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS_GPS:
                switch (resultCode) {
                    case RESULT_OK:
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getMyLocation();
                            }
                        }, 3000);
                        break;
                    case RESULT_CANCELED:
                        showLoading.dismiss();
                        login();
                        break;
                }
                break;
        }
    }
    /**
     * Only fine location is checked. If it is missing it is requested and the answer continues in
     * onRequestPermissionsResult; otherwise getMyLocation runs at once.
     */
    private void checkPermissions() {
        int permissionLocation = ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (permissionLocation != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
            if (!listPermissionsNeeded.isEmpty()) {
                ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray
                        (new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            }
        } else {
            getMyLocation();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Reads the permission state again instead of using grantResults. A denial closes the
        // dialog and logs in without location, sending the current Lat and Long.
        if (ContextCompat.checkSelfPermission(LoginActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            getMyLocation();
        } else {
            showLoading.dismiss();
            login();
        }
    }
}
