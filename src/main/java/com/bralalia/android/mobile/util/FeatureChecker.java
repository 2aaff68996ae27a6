/*
 * Decides whether a numbered feature is on by looking only at the app name and host server in
 * AppPreferences, both read on every call. Most ids switch on for an exact app name or a host
 * prefix. 2014 and 2016 are inverted: they are on except for the listed prefixes. An unknown id
 * shows a toast and returns false.
 */
package com.bralalia.android.mobile.util;

import android.content.Context;
import android.widget.Toast;

public class FeatureChecker {

    private Context context;
    AppPreferences settings;

    public FeatureChecker(Context context) {
        this.context = context;
        settings = AppPreferences.getInstance(context);
    }

    public boolean isFeatureEnabled(int featureId) {
        boolean retVal = false;
        switch (featureId) {
            case 2001:
                String hostServer = settings.getHostServer();
                // An "http" prefix also covers "https" hosts.
                if (hostServer.startsWith("http")) {
                    retVal = true;
                }
                break;
            case 2002:
                // Names are compared with equals, so case and spacing must match exactly.
                if ((settings.getAppName().equals("beIN SPORTS")) || (settings.getAppName().equals("Hathway")) || (settings.getAppName().equals("DEN"))) {
                    retVal = true;
                }
                break;
            case 2003:
                if ((settings.getAppName().equals("JUST LOCAL")) || (settings.getAppName().equals("Bean n Beyond"))) {
                    retVal = true;
                }
                break;
            case 2004:
                if ((settings.getAppName().equals("JUST LOCAL")) || (settings.getAppName().equals("Bean n Beyond"))) {
                    retVal = true;
                }
                break;
            case 2009:
                if (settings.getAppName().equals("JUST LOCAL") || (settings.getAppName().equals("Bean n Beyond"))) {
                    retVal = true;
                }
                break;

            // 2010, 2011 and 2012 test the same three host prefixes, so they always switch on and
            // off together.
            case 2010:
                if ((settings.getHostServer().startsWith("https://justlocal"))
                        || (settings.getHostServer().startsWith("http://stgcake.futureinteractive"))
                        || (settings.getHostServer().startsWith("http://cimba"))) {
                    retVal = true;
                }
                break;
            case 2011:
                if ((settings.getHostServer().startsWith("https://justlocal"))
                        || (settings.getHostServer().startsWith("http://stgcake.futureinteractive"))
                        || (settings.getHostServer().startsWith("http://cimba"))) {
                    retVal = true;
                }
                break;

            case 2012:
                if ((settings.getHostServer().startsWith("https://justlocal"))
                        || (settings.getHostServer().startsWith("http://stgcake.futureinteractive"))
                        || (settings.getHostServer().startsWith("http://cimba"))) {
                    retVal = true;
                }
                break;

            case 2013:
                if ((settings.getAppName().equals("inFocus"))) {
                    retVal = true;
                }
                break;

            // Unlike most ids, this one is on by default: any host that starts with none of these
            // three prefixes enables it.
            case 2014:
                if ((settings.getHostServer().startsWith("https://mt")) || (settings.getHostServer().startsWith("https://justlocal")) || (settings.getHostServer().startsWith("http://stgcake"))) {
                    retVal = false;
                } else {
                    retVal = true;
                }
                break;
            case 2015:
                if ((settings.getHostServer().startsWith("http://inc"))) {
                    retVal = true;
                }
                break;
            case 2016:
                if ((settings.getHostServer().startsWith("https://mt"))) {
                    retVal = false;
                } else {
                    retVal = true;
                }
                break;

            default:
                // The toast is the only sign of an unknown id; the caller just gets false.
                Toast.makeText(this.context, "Requested Feature Not Yet Defined",
                        Toast.LENGTH_SHORT).show();
                break;
        }
        return retVal;
    }
}
