/*
 * Checks how the app starts against the server from TestSupport. First, the stored host and app
 * name must equal the server_url property and the app_name string. Second, the splash must start
 * RegistrationIntentService and then LandingActivity. Third, when the app's settings ask for
 * login, the splash must open BralaliaLoginActivity. It must keep doing so even after the app name
 * changes to one the server refuses.
 */
package com.bralalia.android.mobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.bralalia.android.mobile.activity.BralaliaLoginActivity;
import com.bralalia.android.mobile.activity.LandingActivity;
import com.bralalia.android.mobile.receiver.RegistrationIntentService;
import com.bralalia.android.mobile.util.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: the application's settings, the first push registration, and the splash's two routes. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Application app;

    @Before
    public void setUp() {
        // Fetched anew in each test, because Robolectric makes a new application object per test.
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void applicationSetsServerAndSplashOpensLanding() {
        TestSupport.start();
        AppPreferences prefs = AppPreferences.getInstance(app);
        assertEquals(System.getProperty("server_url"), prefs.getHostServer());
        assertEquals(app.getString(com.bralalia.android.thailand_tango.mobile.R.string.app_name), prefs.getAppName());

        Intent next = TestSupport.splash();

        // The splash must have started this service before the landing screen's intent is read.
        assertEquals(RegistrationIntentService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(LandingActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void serverSettingsAskForLogin_andARefusedRequestKeepsTheStoredSettings() {
        TestSupport.start();
        AppPreferences prefs = AppPreferences.getInstance(app);
        prefs.setAppName("inFocus");   // the seed's app whose settings ask for login first

        Intent next = TestSupport.splash();
        assertEquals(BralaliaLoginActivity.class.getName(), next.getComponent().getClassName());
        // The login screen is told which fragment to show first through this extra.
        assertEquals("common_login_fragment", next.getStringExtra("first_login_fragment"));

        // The name is changed only after the first splash has run. The second run then gets a
        // refusal, and the test expects the login route that the stored settings already chose.
        prefs.setAppName("No Such App");      // the server refuses it
        assertEquals(BralaliaLoginActivity.class.getName(), TestSupport.splash().getComponent().getClassName());
    }
}
