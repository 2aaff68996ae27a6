/*
 * Shows the preference screen defined in the preferences XML, with the orientation locked by
 * terminal type as in the map screen, and sets the "build_date" preference title to a fixed
 * timestamp formatted as day, month, year and time. Pause and resume are reported to the
 * application object.
 */
package com.bralalia.android.mobile.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.bralalia.android.mobile.application.TeleTangoApplication;
import com.bralalia.android.mobile.util.ApiCentralTT;
import com.bralalia.android.thailand_tango.mobile.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Settings / Configuration screen.
 */

public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ApiCentralTT.getInstance(this).getTerminal().equals("Android/Mobile"))
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        addPreferencesFromResource(R.xml.preferences);

        // The fixed epoch millisecond value is formatted in the device's default time zone and
        // locale, so the text differs between devices.
        String date = new SimpleDateFormat("dd MMM yy HH:mm").format(new Date(1511345150685L));
        Preference buildDate = findPreference("build_date");

        // The title is only replaced when it differs; the preferences XML must define the
        // "build_date" key, since a null result would throw here.
        if (!buildDate.getTitle().equals(date))
            buildDate.setTitle(date);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((TeleTangoApplication) this.getApplication()).onActivityPaused(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((TeleTangoApplication) this.getApplication()).onActivityResumed(this);
    }
}
