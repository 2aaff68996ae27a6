// Stand-in for Google Play services' GoogleCloudMessaging (GCM, a push service): only what the app names.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";

    public static GoogleCloudMessaging getInstance(android.content.Context context) {
        // A new object each call; Play services returns one shared instance.
        return new GoogleCloudMessaging();
    }
}
