/*
 * Checks rules of shared helpers and screens under Robolectric. FeatureChecker answers from the
 * host server and app name in AppPreferences, and FileUtils turns a picked Uri into a readable
 * file path. DialogHelper abbreviates counts and shows its dialog on the screen that asks.
 * BaseAppActivity routes button data and login prompts, and login, logout and push state pass
 * between screens through UserPreferences. Screen tests call TestSupport.start() first, build
 * activities with Robolectric controllers and read the intents they start back through
 * shadowOf(...).getNextStartedActivity(). Preference singletons persist across calls, so each test
 * sets every flag and count it relies on before acting.
 */
package com.bralalia.android.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.bralalia.android.mobile.activity.BaseAppActivity;
import com.bralalia.android.mobile.activity.BralaliaLoginActivity;
import com.bralalia.android.mobile.activity.LandingActivity;
import com.bralalia.android.mobile.activity.TeleTangoWebViewActivity;
import com.bralalia.android.mobile.receiver.MyGcmListenerService;
import com.bralalia.android.mobile.util.AppPreferences;
import com.bralalia.android.mobile.util.UserPreferences;
import com.bralalia.android.thailand_tango.mobile.R;
import com.bralalia.android.mobile.util.DialogHelper;
import com.bralalia.android.mobile.util.FeatureChecker;
import com.bralalia.android.mobile.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

/** Rules of the shared classes that the screens' jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class SharedRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void featuresFollowHostServerAndAppName() {
        AppPreferences prefs = AppPreferences.getInstance(app);
        // Built before the preferences change, so the checks below only pass if FeatureChecker
        // reads host and app name on each call.
        FeatureChecker features = new FeatureChecker(app);

        prefs.setHostServer("https://justlocal.example/");
        prefs.setAppName("JUST LOCAL");
        assertTrue(features.isFeatureEnabled(2003));   // map picker on the landing
        assertTrue(features.isFeatureEnabled(2011));   // geocoding on Done
        assertFalse(features.isFeatureEnabled(2014));  // old API paths for these hosts

        // A local host with the TeleTango name flips the same ids: 2003 and 2011 off, 2014 on.
        prefs.setHostServer("http://127.0.0.1:8080/");
        prefs.setAppName("TeleTango");
        assertTrue(features.isFeatureEnabled(2001));
        assertFalse(features.isFeatureEnabled(2003));
        assertFalse(features.isFeatureEnabled(2011));
        assertTrue(features.isFeatureEnabled(2014));
        assertFalse(features.isFeatureEnabled(1999));  // unknown id: off
    }

    @Test
    public void pickedUriGivesAReadableFileWithItsName() throws Exception {
        Uri picked = Uri.parse("content://com.example.files/picked/photo.jpg");
        // Registers three bytes behind the content Uri so the file that getPath returns can be
        // checked by its length.
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(new byte[]{1, 2, 3}));

        // A content Uri is read through the resolver; the returned path must name a file holding
        // those bytes and pass isImageFile.
        String path = FileUtils.getPath(app, picked);

        assertTrue(DialogHelper.isImageFile(path));
        assertEquals(3, Files.readAllBytes(new File(path).toPath()).length);
        // A file Uri gives back its path unchanged, and a null Uri gives null.
        assertEquals("/sdcard/x.mp4", FileUtils.getPath(app, Uri.parse("file:///sdcard/x.mp4")));
        assertNull(FileUtils.getPath(app, null));
    }

    @Test
    public void countsAreAbbreviated() {
        assertEquals("0", DialogHelper.abbreviateNumber("0"));
        // One decimal appears only below ten thousand: 1500 gives 1.5k, while 15300 and 153400
        // drop the fraction to 15k and 153k.
        assertEquals("1.5k", DialogHelper.abbreviateNumber("1500"));
        assertEquals("15k", DialogHelper.abbreviateNumber("15300"));
        assertEquals("153k", DialogHelper.abbreviateNumber("153400"));
        // Millions use a lower-case m with one decimal: 2500000 gives 2.5m.
        assertEquals("2.5m", DialogHelper.abbreviateNumber("2500000"));
        // Text that is not a number gives "0" rather than an exception.
        assertEquals("0", DialogHelper.abbreviateNumber("n/a"));
    }

    @Test
    public void internetDialogOpensOnTheScreenThatAsks() {
        TestSupport.start();
        ActivityController<BaseAppActivity> first = Robolectric.buildActivity(BaseAppActivity.class).setup();
        DialogHelper.showInternetDialog(first.get());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the work the negative button posted before the first screen is torn down.
        shadowOf(Looper.getMainLooper()).idle();
        // The first screen is destroyed so that a dialog tied to it would show up below as the
        // wrong context.
        first.pause().stop().destroy();

        BaseAppActivity second = Robolectric.buildActivity(BaseAppActivity.class).setup().get();
        DialogHelper.showInternetDialog(second);
        // The dialog's context may be wrapped, so it is unwrapped through ContextWrapper until the
        // Activity is reached.
        Context shownOn = ShadowDialog.getLatestDialog().getContext();
        while (!(shownOn instanceof Activity)) {
            shownOn = ((ContextWrapper) shownOn).getBaseContext();
        }
        // Must be the second screen, proving the helper does not keep using the activity from an
        // earlier call.
        assertSame(second, shownOn);
    }

    @Test
    public void buttonDataPicksWhatOpens() {
        TestSupport.start();
        BaseAppActivity screen = Robolectric.buildActivity(BaseAppActivity.class).setup().get();
        HashMap<String, String> params = new HashMap<>();

        screen.handleButtonAction("weblink://shop.example/deal", "LOUNGE", params);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(TeleTangoWebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("shop.example/deal", opened.getStringExtra("url"));
        assertEquals("ACTION_WEBLINK", params.get("button_type"));

        screen.handleButtonAction("sms://5550100/Hello", "LOUNGE", params);
        opened = shadowOf(screen).getNextStartedActivity();
        assertEquals("smsto:5550100", opened.getDataString());
        assertEquals("Hello", opened.getStringExtra("sms_body"));
        assertEquals("ACTION_SMS", params.get("button_type"));

        screen.handleButtonAction("tel://5550100", "LOUNGE", params);
        assertEquals("tel:5550100", shadowOf(screen).getNextStartedActivity().getDataString());

        // A package name that is not installed starts nothing, yet the type is still recorded as
        // ACTION_APP.
        screen.handleButtonAction("com.example.notinstalled", "LOUNGE", params);
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("ACTION_APP", params.get("button_type"));
    }

    @Test
    public void loginPromptOpensTheLoginMethodsThatAreOn() {
        TestSupport.start();
        UserPreferences session = UserPreferences.getInstance(app);
        BaseAppActivity screen = Robolectric.buildActivity(BaseAppActivity.class).setup().get();

        // Only Facebook is on, so the prompt names it and opens the login screen with "none" as
        // its first fragment.
        session.setShowFacebookLogin(true);
        session.setShowEmailLogin(false);
        session.setShowPhoneLogin(false);
        screen.showLoginDialog();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("Login through Facebook", ((TextView) prompt.findViewById(R.id.request_title)).getText().toString());
        prompt.findViewById(R.id.request_accept).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(BralaliaLoginActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("none", opened.getStringExtra("first_login_fragment"));

        // With only email on, the same prompt opens the login screen at login_email_otp_fragment.
        session.setShowFacebookLogin(false);
        session.setShowEmailLogin(true);
        screen.showLoginDialog();
        ShadowDialog.getLatestDialog().findViewById(R.id.request_accept).performClick();
        assertEquals("login_email_otp_fragment", shadowOf(screen).getNextStartedActivity().getStringExtra("first_login_fragment"));
    }

    @Test
    public void loginStateMeetsAcrossScreens() {
        TestSupport.start();
        // What the device does before the app starts: the Facebook SDK's init provider (manifest) runs.
        Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class);
        UserPreferences session = UserPreferences.getInstance(app);
        // Mandatory login is what makes the landing finish after logout below.
        session.setLoginMandatory(true);
        BralaliaLoginActivity login = Robolectric.buildActivity(BralaliaLoginActivity.class,
                new Intent(app, BralaliaLoginActivity.class).putExtra("first_login_fragment", "common_login_fragment")).setup().get();

        // Completing a phone login marks the session logged in and starts LandingActivity.
        login.completeLogin("login_type_phone_number");
        assertTrue(session.isAppLoggedIn());
        assertEquals(LandingActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        // Api id 13 with an empty JSON object is fed straight to onApiResponse, without a request.
        landing.onApiResponse(13, "{}");   // logout answered
        assertFalse(session.isAppLoggedIn());
        assertTrue(landing.isFinishing());  // login is mandatory: back to the start
    }

    @Test
    public void pushRaisesTheUnreadCountThatTheLandingReads() {
        TestSupport.start();
        UserPreferences session = UserPreferences.getInstance(app);
        AppPreferences.getInstance(app).setAppUserId("u1");
        // Reset first so a count of one can only come from this push.
        session.setUnreadNotificationCount(0);
        Bundle push = new Bundle();
        // The message extra holds the notification as JSON with id, type, title and body.
        push.putString("message", "{\"id\":\"n1\",\"type\":\"summary\",\"title\":\"Tonight\",\"body_text\":\"New shows\"}");
        // The service is created and handed the push directly, which raises the unread count in
        // UserPreferences.
        Robolectric.buildService(MyGcmListenerService.class).create().get().onMessageReceived("gcm", push);
        assertEquals(1, session.getUnreadNotificationCount());

        // Opening the landing from a notification with a matching id and type must clear the count
        // back to zero.
        Intent opened = new Intent(app, LandingActivity.class).putExtra("intent_from", "notification")
                .putExtra("notification_type", "summary").putExtra("notification_id", "n1");
        Robolectric.buildActivity(LandingActivity.class, opened).setup();
        assertEquals(0, session.getUnreadNotificationCount());
    }
}
