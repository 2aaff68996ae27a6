/*
 * Robolectric tests for the login screen. It is opened from the splash with the app name inFocus,
 * or with explicit intents naming the first login fragment. Button taps check field validation.
 * Server replies reach the login fragments as onApiResponse and onApiError calls with JSON and
 * request codes 10, 11, 14 and 15, not through the network. OTP countdowns are run by idling the
 * main looper for whole seconds. The Facebook route is driven by setting the SDK's current token
 * and profile. The shared preference singletons are read after TestSupport.start() and checked
 * after login.
 */
package com.bralalia.android.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.bralalia.android.mobile.activity.BralaliaLoginActivity;
import com.bralalia.android.mobile.activity.LandingActivity;
import com.bralalia.android.mobile.activity.TeleTangoWebViewActivity;
import com.bralalia.android.mobile.fragment.EmailLoginOtpFragment;
import com.bralalia.android.mobile.fragment.LoginFragment;
import com.bralalia.android.mobile.util.AppPreferences;
import com.bralalia.android.mobile.util.UserPreferences;
import com.bralalia.android.thailand_tango.mobile.R;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.Profile;

import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The login screen from the splash and the prompts; its phone, email and Facebook routes (issue 9, jobs 1-4, 7). */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * User preferences: login state, unread counts, email login switch.
     */
    private UserPreferences settings;
    /**
     * App preferences: app name, Facebook id, user id and api key stored at login.
     */
    private AppPreferences prefs;

    @Before
    public void setUp() {
        // Runs first, so both preference singletons are read from the environment it prepares.
        TestSupport.start();
        settings = UserPreferences.getInstance(RuntimeEnvironment.getApplication());
        prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
    }

    /** The login screen as the splash opens it for inFocus, whose settings from the server ask for login first. */
    static BralaliaLoginActivity loginFromSplash() {
        // The app name is stored before the splash runs.
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setAppName("inFocus");
        return open(TestSupport.splash());
    }

    static BralaliaLoginActivity open(Intent intent) {
        BralaliaLoginActivity activity = Robolectric.buildActivity(BralaliaLoginActivity.class, intent).setup().get();
        // Idling runs work posted during setup, so the fragments and their views exist on return.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static void pickThailand(BralaliaLoginActivity activity) {
        ((Spinner) activity.findViewById(R.id.spinner_country_0)).setSelection(17);
        // Spinner selection callbacks are posted, so 100 ms of clock lets the country code update.
        idleFor(100);
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static boolean progressGone() {
        // True only once a dialog exists and is hidden, so a wait on this keeps polling until the
        // progress dialog has appeared and closed.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && !d.isShowing();
    }

    @Test
    public void splashOpensLoginScreenWithItsRoutesAndTermsLink() {
        BralaliaLoginActivity activity = loginFromSplash();
        // The country spinner offers 21 entries.
        assertEquals(21, ((Spinner) activity.findViewById(R.id.spinner_country_0)).getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_connect_with_email_button_0).getVisibility());
        activity.findViewById(R.id.terms_conditions).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(TeleTangoWebViewActivity.class.getName(), web.getComponent().getClassName());
        // The terms link opens the in-app browser with the terms link string resource as its url
        // extra.
        assertEquals(activity.getString(R.string.terms_n_conditions_link), web.getStringExtra("url"));

        // With email login switched off, a fresh login screen hides the email button.
        settings.setShowEmailLogin(false);
        activity = loginFromSplash();
        assertEquals(View.GONE, activity.findViewById(R.id.txt_connect_with_email_button_0).getVisibility());
    }

    @Test
    public void promptsOpenTheLoginScreen() {
        // The landing screen is built straight from the splash intent, without waiting for its
        // lounge.
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class, TestSupport.splash()).setup().get();
        landing.showLoginDialog();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("Login", ((TextView) prompt.findViewById(R.id.request_title)).getText().toString());
        prompt.findViewById(R.id.request_accept).performClick();
        Intent next = shadowOf(landing).getNextStartedActivity();
        assertEquals(BralaliaLoginActivity.class.getName(), next.getComponent().getClassName());
        // The login prompt asks for the common login fragment first.
        assertEquals("common_login_fragment", next.getStringExtra("first_login_fragment"));

        landing.showFacebookLoginDialog();
        ShadowDialog.getLatestDialog().findViewById(R.id.request_accept).performClick();
        // The Facebook prompt passes none, which the Facebook test uses to go straight to the SDK.
        assertEquals("none", shadowOf(landing).getNextStartedActivity().getStringExtra("first_login_fragment"));
    }

    @Test
    public void phoneLoginNeedsANumberAndEndsInItsErrorPath() {
        BralaliaLoginActivity activity = loginFromSplash();
        EditText phone = activity.findViewById(R.id.edt_input_phone_0);
        phone.setText("812345678");
        activity.findViewById(R.id.txt_get_otp_button_0).performClick();
        // A number without a country is refused with a toast before any request.
        assertEquals("Please select your country", ShadowToast.getTextOfLatestToast());
        pickThailand(activity);
        // After the pick, the country code field shows 66.
        assertEquals("66", ((TextView) activity.findViewById(R.id.txt_country_code)).getText().toString());
        activity.findViewById(R.id.txt_get_otp_button_0).performClick();
        // With the country set, the second tap puts this error on the phone field, so the number
        // is typed again before the third tap.
        assertEquals("Please enter your mobile number", phone.getError().toString());

        phone.setText("812345678");
        activity.findViewById(R.id.txt_get_otp_button_0).performClick();
        // The OTP path is a hidden NativeConstants value: the request goes to api/null and fails.
        TestSupport.waitFor(LoginTest::progressGone);
        // After the failed request, the number step stays visible and the OTP step stays hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lyt_login_level_0).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lyt_login_validate_otp).getVisibility());
    }

    @Test
    public void otpStepCountsDownThenOffersResendAndShowsAWrongOtpReply() {
        BralaliaLoginActivity activity = loginFromSplash();
        LoginFragment fragment = (LoginFragment) activity.getFragmentManager().findFragmentById(R.id.lyt_login_fragment_holder);
        // Request code 10 with code 200 is the OTP-sent reply: it shows its message and the OTP
        // step.
        fragment.onApiResponse(10, "{\"responseCode\":200,\"responseMessage\":\"OTP sent\"}");
        assertEquals("OTP sent", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, fragment.otpLayout.getVisibility());
        TextView resend = activity.findViewById(R.id.txt_resend_otp_1);
        // During the countdown the resend text has no click listener.
        assertFalse(resend.hasOnClickListeners());
        // 21 s of clock runs the countdown out, hiding the timer and enabling resend.
        idleFor(21000);
        assertEquals(View.GONE, activity.findViewById(R.id.txt_countdown_timer).getVisibility());
        assertTrue(resend.hasOnClickListeners());
        // A resend's reply starts the countdown again, shown, and resend waits for it.
        fragment.onApiResponse(10, "{\"responseCode\":200,\"responseMessage\":\"OTP sent\"}");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_countdown_timer).getVisibility());
        assertFalse(resend.hasOnClickListeners());

        // An error reply for code 11 shows the server message and leaves the OTP step open.
        fragment.onApiError(11, "{\"responseCode\":401,\"responseMessage\":\"Wrong OTP\"}");
        assertEquals("Wrong OTP", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, fragment.otpLayout.getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void emailLoginChecksTheAddressAndTheAllowedDomains() {
        BralaliaLoginActivity activity = loginFromSplash();   // inFocus: its settings allow example.com only
        activity.findViewById(R.id.txt_connect_with_email_button_0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditText email = activity.findViewById(R.id.edt_input_email);
        View getOtp = activity.findViewById(R.id.txt_email_get_otp_button);
        // Three taps check the field in turn: empty, a domain that is not allowed, then an allowed
        // address.
        getOtp.performClick();
        assertEquals("Email cannot be empty", email.getError().toString());
        email.setText("ann@other.org");
        getOtp.performClick();
        assertEquals("This email is not allowed", email.getError().toString());
        email.setText("ann@example.com");
        getOtp.performClick();
        // An allowed address clears the error and starts a request.
        assertNull(email.getError());
        TestSupport.waitFor(LoginTest::progressGone);
        // The OTP step stays hidden after that request ends.
        assertEquals(View.GONE, activity.findViewById(R.id.lyt_login_validate_otp).getVisibility());
    }

    @Test
    public void emailOtpReplyLogsInAndOpensLanding() {
        BralaliaLoginActivity activity = loginFromSplash();
        // Opens the email OTP fragment directly instead of going through the address step.
        activity.showEmailOtpFragment();
        shadowOf(Looper.getMainLooper()).idle();
        EmailLoginOtpFragment fragment = (EmailLoginOtpFragment) activity.getFragmentManager().findFragmentById(R.id.lyt_login_fragment_holder);
        // Code 14 is the email OTP-sent reply and shows the OTP step.
        fragment.onApiResponse(14, "{\"responseCode\":200}");
        assertEquals(View.VISIBLE, fragment.otpLayout.getVisibility());
        // This countdown is longer: 46 s of clock passes before resend gets a listener.
        idleFor(46000);
        assertTrue(activity.findViewById(R.id.txt_resend_otp_1).hasOnClickListeners());
        // A resend's reply starts the countdown again, shown, and resend waits for it.
        fragment.onApiResponse(14, "{\"responseCode\":200}");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_countdown_timer).getVisibility());
        assertFalse(activity.findViewById(R.id.txt_resend_otp_1).hasOnClickListeners());
        // Code 15 with code 200 logs the user in, opens the landing screen and finishes the login
        // screen.
        fragment.onApiResponse(15, "{\"responseCode\":200}");
        assertTrue(settings.isAppLoggedIn());
        assertEquals(LandingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void facebookLoginRegistersTheUserWithTheBackend() {
        // The SDK keeps its signed-in user in singletons that outlive Robolectric's per-test application.
        AccessToken.setCurrentAccessToken(null);
        // The profile is cleared as well as the token, so nothing signed-in remains from an
        // earlier test.
        Profile.setCurrentProfile(null);
        BralaliaLoginActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), BralaliaLoginActivity.class)
                .putExtra("first_login_fragment", "none"));
        // With first_login_fragment none, the screen starts the SDK's login activity at once.
        assertEquals(FacebookActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Facebook's answer, given through the SDK: a token and the signed-in profile.
        AccessToken.setCurrentAccessToken(new AccessToken("token", activity.getString(R.string.facebook_app_id), "100777",
                Arrays.asList("email", "public_profile", "user_friends"), null, null, new Date(System.currentTimeMillis() + 3600000), null, null));
        // Setting the profile completes the SDK's sign-in, and the screen goes on to register with
        // the backend.
        Profile.setCurrentProfile(new Profile("100777", "Ann", null, "Lee", "Ann Lee", null));
        // The screen finishes once registration has stored the user, so the preferences are
        // checked only after this.
        TestSupport.waitFor(activity::isFinishing);
        assertEquals("100777", prefs.getFacebookId());
        // A non-empty user id and api key show the backend reply was stored.
        assertNotEquals("", prefs.getAppUserId());
        assertNotEquals("", prefs.getApiKey());
        assertTrue(settings.isAppLoggedIn());
        assertTrue(settings.isFacebookLoggedIn());
    }
}
