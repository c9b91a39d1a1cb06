/*
 * Obtains one device location and returns it to the activity that started this one. onCreate
 * builds a Google API client, and its onConnected callback checks fine-location permission, asking
 * the user when it is missing. getMyLocation then registers 3-second high-accuracy updates and
 * checks the location settings, opening the system settings dialog when a change is needed. The
 * first non-null update reaching onLocationChanged sends Lat and Long back with RESULT_OK and
 * finishes. A denied permission or a cancelled settings dialog finishes with no result.
 */
package com.renralin.privilegemore.Utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.renralin.privilegemore.BaseActivity;
import com.renralin.privilegemore.R;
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

import java.util.ArrayList;
import java.util.List;

public class GetLocationGPS extends BaseActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    private Location mylocation;
    private GoogleApiClient googleApiClient;
    /**
     * Code for the permission request. onRequestPermissionsResult does not check it.
     */
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 2;
    /**
     * Code for the settings dialog. onActivityResult acts only when a result comes back with this
     * value.
     */
    private static final int REQUEST_CHECK_SETTINGS_GPS = 0x1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_load_data);
        setUpGClient();
    }

    private synchronized void setUpGClient() {
        // enableAutoManage ties the client to this activity's lifecycle. Connection failures go to
        // onConnectionFailed, which takes no action.
        googleApiClient = new GoogleApiClient.Builder(GetLocationGPS.this)
                .enableAutoManage(GetLocationGPS.this, 0, this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        googleApiClient.connect();
    }


    @Override
    public void onLocationChanged(Location location) {
        // Each update overwrites mylocation. The first non-null one ends the activity, so at most
        // one location is returned.
        mylocation = location;
        if (mylocation != null) {
            returnLocation(location);
        }
    }

    /**
     * Coordinates go out as decimal strings under "Lat" and "Long", so callers must parse them
     * back. For example, latitude 13.5 becomes "13.5".
     */
    public void returnLocation(Location location) {
        Intent returnIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("Lat", String.valueOf(location.getLatitude()));
        bundle.putString("Long", String.valueOf(location.getLongitude()));
        returnIntent.putExtras(bundle);

        // When this activity runs inside a parent activity, the result is set on the parent so
        // that it reaches the caller.
        if (getParent() == null) {
            setResult(Activity.RESULT_OK, returnIntent);
        } else {
            getParent().setResult(Activity.RESULT_OK, returnIntent);
        }
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The connection starts the whole flow; no location work happens before this callback.
        checkPermissions();
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    private void getMyLocation() {
        // Does nothing unless the client is connected and fine location is granted. The call made
        // 3 seconds after the settings dialog checks both again.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            int permissionLocation = ContextCompat.checkSelfPermission(GetLocationGPS.this,
                    Manifest.permission.ACCESS_FINE_LOCATION);
            if (permissionLocation == PackageManager.PERMISSION_GRANTED) {
                // This last known fix may be null and is only kept in mylocation. The result is
                // sent only from onLocationChanged.
                mylocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                LocationRequest locationRequest = new LocationRequest();
                // Updates are asked for every 3000 ms, and 3000 ms is also the fastest rate
                // accepted.
                locationRequest.setInterval(3000);
                locationRequest.setFastestInterval(3000);
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                        .addLocationRequest(locationRequest);
                builder.setAlwaysShow(true);
                // Updates are registered before the settings check, so they are requested even
                // when the settings turn out to need a change.
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
                PendingResult<LocationSettingsResult> result =
                        LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
                result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                    @Override
                    public void onResult(LocationSettingsResult result) {
                        final Status status = result.getStatus();

                        // Only SUCCESS and RESOLUTION_REQUIRED are handled. Any other status
                        // leaves the activity waiting for an update.
                        switch (status.getStatusCode()) {
                            case LocationSettingsStatusCodes.SUCCESS:
                                int permissionLocation = ContextCompat.checkSelfPermission(GetLocationGPS.this, Manifest.permission.ACCESS_FINE_LOCATION);
                                if (permissionLocation == PackageManager.PERMISSION_GRANTED) {
                                    mylocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                                }
                                break;
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                try {
                                    // Shows the system dialog for changing location settings. The
                                    // user's answer returns to onActivityResult with
                                    // REQUEST_CHECK_SETTINGS_GPS.
                                    status.startResolutionForResult(GetLocationGPS.this, REQUEST_CHECK_SETTINGS_GPS);
                                } catch (IntentSender.SendIntentException e) {
                                }
                                break;
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CHECK_SETTINGS_GPS) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    // After the user accepts the settings, getMyLocation runs again 3000 ms later,
                    // registering updates and checking the settings once more.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getMyLocation();
                        }
                    }, 3000);
                    break;
                case Activity.RESULT_CANCELED:
                    // No result was set, so the caller receives RESULT_CANCELED.
                    finish();
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    break;
            }
        }
    }

    private void checkPermissions() {
        int permissionLocation = ContextCompat.checkSelfPermission(GetLocationGPS.this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        List<String> listPermissionsNeeded = new ArrayList<>();
        // Only fine location is ever requested, so the list holds exactly one entry whenever the
        // request is made.
        if (permissionLocation != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
            if (!listPermissionsNeeded.isEmpty()) {
                ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            }
        } else {
            getMyLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Rechecks the permission itself and ignores requestCode and grantResults. If it was
        // denied, the activity finishes without a result, so the caller gets RESULT_CANCELED.
        int permissionLocation = ContextCompat.checkSelfPermission(GetLocationGPS.this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionLocation == PackageManager.PERMISSION_GRANTED) {
            getMyLocation();
        } else {
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }
}
