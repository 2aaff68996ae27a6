/*
 * Runs on the IntentService worker thread. It fetches an instance ID token for the project number
 * in resources, stores it in UserPreferences and then sends it to the server. Any failure is
 * logged, and the token stored earlier is kept.
 */
package com.bralalia.android.mobile.receiver;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.bralalia.android.mobile.util.ApiCentralTT;
import com.bralalia.android.mobile.util.UserPreferences;
import com.bralalia.android.thailand_tango.mobile.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.util.HashMap;
import java.util.Map;

public class RegistrationIntentService extends IntentService {
    UserPreferences preferences;

    public RegistrationIntentService() {
        super("RegIntentService");
    }

    /**
     * Reads the token back from preferences, so it must run after setDeviceGcmId. Request 6 is
     * sent with no listener, so its outcome is not observed here.
     */
    private void sendTokenToServer() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("gcm_regid", preferences.getDeviceGcmId());
        ApiCentralTT.getInstance(this).sendRequest(6, params, null, "");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Assigned first because sendTokenToServer reads this field.
        preferences = UserPreferences.getInstance(this);
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            // getToken blocks on the network, which onHandleIntent allows because it runs off the
            // main thread.
            String token = instanceID.getToken(getResources().getString(R.string.gcm_project_number),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            preferences.setDeviceGcmId(token);
            sendTokenToServer();
        } catch (Exception e) {
            Log.d("RegIntentService", "Failed to complete token refresh", e);
        }
    }
}
