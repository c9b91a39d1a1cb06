// Stand-in for Google Play services location: the real client needs the Play services app; this one reads the platform LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

/**
 * The fused provider is not used here: locations come from the platform GPS and network providers,
 * a missing permission gives null or no updates instead of a SecurityException, and updates always
 * arrive on the main looper. The settings check ignores the request, looks only at whether GPS is
 * on, and asks for the system location settings screen instead of an in-place dialog.
 */
public final class LocationServices {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    public static final Api API = new Api("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new Fused();
    public static final SettingsApi SettingsApi = new SettingsApi() {
        /** SUCCESS when the platform GPS provider is on, else a resolution that opens the location settings screen. */
        @Override
        public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
            boolean gpsOn;
            try {
                gpsOn = manager(client.getContext()).isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (IllegalArgumentException e) {
                gpsOn = false;
            }
            Status status = gpsOn ? new Status(CommonStatusCodes.SUCCESS)
                    : new Status(CommonStatusCodes.RESOLUTION_REQUIRED, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            return new PendingResult<>(new LocationSettingsResult(status));
        }
    };

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    private static LocationManager manager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The platform's last known location: GPS first, then network; null when there is none or no permission. */
    static Location lastKnown(Context context) {
        LocationManager manager = manager(context);
        for (String provider : PROVIDERS) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) return location;
            } catch (SecurityException | IllegalArgumentException ignored) {
            }
        }
        return null;
    }

    private static final class Fused implements FusedLocationProviderApi {
        private final Map<LocationListener, android.location.LocationListener> registered = new HashMap<>();

        @Override
        public Location getLastLocation(GoogleApiClient client) {
            return lastKnown(client.getContext());
        }

        /**
         * Delivers the last known location once the fastest interval has passed (a first fix), then every
         * platform GPS/network update, while the client stays connected.
         */
        @Override
        public PendingResult<Status> requestLocationUpdates(final GoogleApiClient client, LocationRequest request, final LocationListener listener) {
            removeLocationUpdates(client, listener);
            final LocationManager manager = manager(client.getContext());
            final android.location.LocationListener platform = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (client.isConnected()) listener.onLocationChanged(location);
                    else removeLocationUpdates(client, listener);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            registered.put(listener, platform);
            for (String provider : PROVIDERS) {
                try {
                    manager.requestLocationUpdates(provider, request.getInterval(), 0f, platform, Looper.getMainLooper());
                } catch (SecurityException | IllegalArgumentException ignored) {
                }
            }
            // Here the fastest interval only delays one delivery of the last known location, while
            // Play services treats it as a cap on the update rate; priority is ignored.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    Location location = lastKnown(client.getContext());
                    if (location != null && registered.get(listener) == platform) platform.onLocationChanged(location);
                }
            }, request.getFastestInterval());
            return new PendingResult<>(Status.RESULT_SUCCESS);
        }

        @Override
        public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener platform = registered.remove(listener);
            if (platform != null) manager(client.getContext()).removeUpdates(platform);
            return new PendingResult<>(Status.RESULT_SUCCESS);
        }
    }
}
