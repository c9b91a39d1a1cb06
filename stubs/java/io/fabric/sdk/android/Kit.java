// Stand-in for Fabric: the crash-report service's SDK is not served here; a kit only has a name.
package io.fabric.sdk.android;

public abstract class Kit {
    public String getIdentifier() {
        return getClass().getName();
    }
}
