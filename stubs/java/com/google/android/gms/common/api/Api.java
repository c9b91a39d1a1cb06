// Stand-in for Google Play services: the real client needs the Play services app; an API is only a name here.
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
