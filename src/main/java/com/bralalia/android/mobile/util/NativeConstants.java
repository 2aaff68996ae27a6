/*
 * Exposes strings held in the native library TeleTangoCoreConstants. The static block loads it on
 * first use of the class, and if loading fails the class cannot initialize and none of the getters
 * can be used.
 */
package com.bralalia.android.mobile.util;

public class NativeConstants {

    static {
        System.loadLibrary("TeleTangoCoreConstants");
    }

    public static native String getApiKey();

    public static native String getPhoneOtpUrl();

    public static native String getVerifyPhoneOtpUrl();

    public static native String getEmailOtpUrl();

    public static native String getApiKeys();

    public static native String getApiUsers();

    public static native String getApiEventLogUrl();

    public static native String getApiAdsLogUrl();

    public static native String getApiRegisterGcmTokenUrl();
}
