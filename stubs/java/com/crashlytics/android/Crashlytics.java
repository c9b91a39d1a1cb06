// Stand-in for Crashlytics: the crash-report service's SDK is not served here; a kit that sends nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
