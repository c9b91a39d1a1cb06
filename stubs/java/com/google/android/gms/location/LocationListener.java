// Stand-in for Google Play services location: the real client needs the Play services app; this one reads the platform LocationManager.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
