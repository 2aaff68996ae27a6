/*
 * When the instance ID token is refreshed, starts RegistrationIntentService, which fetches and
 * uploads the new token.
 */
package com.bralalia.android.mobile.receiver;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {

        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
