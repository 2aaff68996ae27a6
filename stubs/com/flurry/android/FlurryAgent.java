// Stands in for the Flurry analytics SDK (not served): the session calls that the login screen makes, sending nothing.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

    public static void onStartSession(Context context) {
    }

    public static void onEndSession(Context context) {
    }
}
