// Stand-in for Google Play services: the real client needs the Play services app.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
