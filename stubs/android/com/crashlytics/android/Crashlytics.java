/* Stand-in for Crashlytics (not served by any registry): crash reporting is not started here. */
package com.crashlytics.android;

import android.content.Context;

public class Crashlytics {
    public static void start(Context context) { }
}
