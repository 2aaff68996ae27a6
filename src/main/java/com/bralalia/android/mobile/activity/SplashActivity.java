package com.bralalia.android.mobile.activity;

import android.content.Intent;
import android.os.Bundle;

import com.bralalia.android.mobile.receiver.RegistrationIntentService;

/**
 * The launcher: starts the first push registration, then goes on to the login screen where the settings ask
 * for login first, else to the landing screen.
 */
public class SplashActivity extends BaseAppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (sessionManager.getDeviceGcmId().isEmpty()) {
            startService(new Intent(this, RegistrationIntentService.class));
        }
        if (sessionManager.isLoginMandatory() && !sessionManager.isAppLoggedIn()) {
            startLoginActivity();
        } else {
            startActivity(new Intent(this, LandingActivity.class));
        }
        finish();
    }
}
