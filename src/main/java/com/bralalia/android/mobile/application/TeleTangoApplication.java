package com.bralalia.android.mobile.application;

import android.app.Activity;
import android.app.Application;

import com.androidnetworking.AndroidNetworking;
import com.bralalia.android.mobile.util.ApiCentralTT;
import com.bralalia.android.mobile.util.AppPreferences;
import com.bralalia.android.thailand_tango.mobile.R;

/**
 * The start: points the app at its server, names the app and its terminal, hands the library the app's
 * Twitter, YouTube and Places keys, sets networking going, and keeps the name of the activity in front (every activity reports its own resume and pause).
 */
public class TeleTangoApplication extends Application {

    /**
     * This is empty while no activity is in front.
     */
    private static String currentActivityName = "";

    @Override
    public void onCreate() {
        super.onCreate();
        // A server_url system property overrides the built-in server address.
        String server = System.getProperty("server_url", getString(R.string.server_base_url));
        AppPreferences prefs = AppPreferences.getInstance(this);
        prefs.setHostServer(server);
        // Both servers point to the same address.
        prefs.setApptaServer(server);
        prefs.setAppName(getString(R.string.app_name));
        prefs.setTwitterConsumerKey(getString(R.string.twitter_consumer_key));
        prefs.setTwitterConsumerSecret(getString(R.string.twitter_consumer_secret));
        prefs.setTwitterCallbackUrl(getString(R.string.twitter_callback_url));
        prefs.setYoutubeApiKey(getString(R.string.youtube_api_key));
        prefs.setGoogleNearbyPlacesApiKey(getString(R.string.google_places_api_key));
        ApiCentralTT.getInstance(this).setTerminal("Android/Mobile");
        AndroidNetworking.initialize(getApplicationContext());
    }

    /**
     * Activities call this themselves on resume; this class registers no lifecycle callback.
     */
    public void onActivityResumed(Activity activity) {
        currentActivityName = activity.getClass().getCanonicalName();
    }

    public void onActivityPaused(Activity activity) {
        // Pausing clears the name, so a later resume sets the new one.
        currentActivityName = "";
    }

    public static String getCurrentActivityName() {
        return currentActivityName;
    }
}
