/*
 * Robolectric tests for what the user meets around their profile: the form that opens after a
 * phone login, the profile screen reached from the landing screen, the settings screen and the
 * landing screen's action buttons. Each test gets the shared preferences singleton in setUp, seeds
 * or reads it, and drives the screens through helpers that build a starting state. profileForm
 * reaches the form through LoginTest's splash and country steps, landing builds the landing screen
 * and confirm accepts the latest dialog. Server replies arrive asynchronously, so tests poll with
 * TestSupport.waitFor. A fake contacts provider records whether phone numbers were queried.
 */
package com.bralalia.android.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceActivity;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bralalia.android.mobile.activity.BralaliaLoginActivity;
import com.bralalia.android.mobile.activity.LandingActivity;
import com.bralalia.android.mobile.activity.SettingsActivity;
import com.bralalia.android.mobile.activity.TeleTangoWebViewActivity;
import com.bralalia.android.mobile.activity.UserProfileActivity;
import com.bralalia.android.mobile.fragment.LoginFragment;
import com.bralalia.android.mobile.util.AppPreferences;
import com.bralalia.android.thailand_tango.mobile.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Profile completion, the user profile screen, settings and the action buttons (issue 9, jobs 5, 6, 8, 9). */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * The same AppPreferences singleton the activities use, so a test can seed the user id and API
     * key and then assert what a screen stored.
     */
    private AppPreferences prefs;

    @Before
    public void setUp() {
        TestSupport.start();
        // Fetched after TestSupport.start() has run, so every test reads the preferences of the
        // freshly started environment.
        prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
    }

    /** The phone route from the splash up to a validated OTP: its reply stores the user, then the form opens. */
    private BralaliaLoginActivity profileForm() {
        BralaliaLoginActivity activity = LoginTest.loginFromSplash();
        LoginTest.pickThailand(activity);
        // The user id and API key are stored before the fragment gets its reply, so the screen
        // that opens next finds a logged-in user.
        prefs.setAppUserId("9001");
        prefs.setApiKey("seedkey9001");
        ((LoginFragment) activity.getFragmentManager().findFragmentById(R.id.lyt_login_fragment_holder))
                .onApiResponse(11, "{\"responseCode\":200}");
        // 86 (the stored profile) is addressed by a hidden value and fails; the form stays usable.
        TestSupport.waitFor(() -> activity.findViewById(R.id.txt_edit_profile_skip_button) != null
                && activity.findViewById(R.id.txt_edit_profile_skip_button).hasOnClickListeners());
        // Returned only once the skip button has a click listener, which is the sign that the form
        // has finished wiring itself.
        return activity;
    }

    /** The landing screen, as the splash opens it. */
    private static LandingActivity landing() {
        // setup() runs create, start and resume, so the returned screen is already showing and its
        // handlers can be called at once.
        return Robolectric.buildActivity(LandingActivity.class, TestSupport.splash()).setup().get();
    }

    /**
     * Casts the latest dialog to the support AlertDialog, so callers must have just opened such a
     * dialog or the cast fails.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void profileFormUploadsNameEmailPictureThenSyncsContacts() throws Exception {
        // Registers the fake Contacts provider under the contacts authority, so the sync reads its
        // single person instead of an empty store.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        BralaliaLoginActivity activity = profileForm();
        // Both permissions are granted up front, so neither the picture picker nor the contact
        // sync stops at a permission request.
        shadowOf(activity).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS);
        // Tapping the picture starts a picker for a result; the test answers that request below
        // instead of a gallery app.
        activity.findViewById(R.id.img_edit_profile_user_image).performClick();
        // A tiny file in the cache directory is enough, because the form only needs a readable
        // path to upload.
        File picture = new File(activity.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        // Hands the picker's own intent back with RESULT_OK and the file's URI, as a gallery
        // would, so the activity resolves and keeps the path.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertEquals(picture.getPath(), activity.selectedImagePath);

        // Without a first name the server refuses the edit: its reason shows and continue can be tapped again.
        ((EditText) activity.findViewById(R.id.edt_edit_profile_input_email)).setText("ann@example.com");
        // The first tap only has an email, so the server's refusal has to surface as a toast while
        // the form stays open for a second try.
        activity.findViewById(R.id.txt_edit_profile_continue_button).performClick();
        TestSupport.waitFor(() -> "First name is required".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) activity.findViewById(R.id.edt_edit_profile_input_first_name)).setText("Ann");
        ((CheckBox) activity.findViewById(R.id.chk_edit_profile_sync_contact)).setChecked(true);
        activity.findViewById(R.id.txt_edit_profile_continue_button).performClick();
        // The second tap, now with a first name and the sync box ticked, must upload, save and
        // finish the activity; the checks that follow read what it stored.
        TestSupport.waitFor(activity::isFinishing);
        assertEquals("Ann", prefs.getUsername());
        // The stored picture URL must point under uploads/, which shows that the picture went to
        // the server rather than only the local path.
        assertTrue(prefs.getUserProfilePicUrl().contains("uploads/"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.donut_progress_edit_profile).getVisibility());
        // True only if the fake provider was asked for phone numbers, so the ticked box really ran
        // the contact sync.
        assertTrue(Contacts.phonesRead);
        assertEquals("login_type_phone_number", prefs.getUserLoginType());
    }

    @Test
    public void deniedContactsPermissionUnchecksTheSyncBox() {
        BralaliaLoginActivity activity = profileForm();
        CheckBox sync = activity.findViewById(R.id.chk_edit_profile_sync_contact);
        sync.setChecked(true);
        // Skipping with the sync box ticked first asks for confirmation; confirm() accepts it so
        // the permission step is reached.
        activity.findViewById(R.id.txt_edit_profile_skip_button).performClick();
        confirm();
        // The denial is delivered straight to the handler with request code 123; the screen must
        // answer with a toast, untick the box and stay open.
        activity.onRequestPermissionsResult(123, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_DENIED});
        // The toast text must match exactly, including the escaped character pair at its end.
        assertEquals("Permission to access contacts denied \ud83d\ude14", ShadowToast.getTextOfLatestToast());
        assertFalse(sync.isChecked());
        assertFalse(activity.isFinishing());
    }

    /** The phone's contacts: one person with one number. */
    public static class Contacts extends ContentProvider {
        /**
         * Static, so the test reads it without a provider instance; nothing here resets it, so
         * once set it stays true for later tests in the same run.
         */
        static boolean phonesRead;

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Any query under the Phone content URI counts as reading numbers and gets one row;
            // data2 and data1 are the raw type and number columns, and type 2 is
            // ContactsContract's mobile type.
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                phonesRead = true;
                MatrixCursor phones = new MatrixCursor(new String[]{"data2", "data1"});
                phones.addRow(new Object[]{2, "+66811111111"});
                return phones;
            }
            // Every other query, such as the contact list, gets one person whose has_phone_number
            // is "1", so a sync goes on to ask for that person's phones.
            MatrixCursor people = new MatrixCursor(new String[]{"_id", "display_name", "has_phone_number"});
            people.addRow(new Object[]{"1", "Malee", "1"});
            return people;
        }

        /**
         * onCreate returns true so the provider counts as loaded; the other overrides are stubs
         * that ContentProvider requires, returning null or 0.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void userProfileShowsTheWallLeaderboardFriendsAndInvite() throws Exception {
        // The profile screen is opened as a phone-login user, which decides which friend source it
        // uses.
        prefs.setUserLoginType("login_type_phone_number");
        // Somchai's Facebook friends as his last sync sent them (users/facebook PUT): Malee.
        HttpURLConnection put = (HttpURLConnection) new URL(prefs.getApptaServer() + "api/users/facebook").openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.setRequestProperty("Content-Type", "application/json");
        put.getOutputStream().write("{\"app_user_id\":\"9001\",\"apikey\":\"seedkey9001\",\"friends_list\":[{\"id\":\"100002\"}]}".getBytes("UTF-8"));
        assertEquals(200, put.getResponseCode());
        LandingActivity landing = landing();
        // openUserProfile only starts UserProfileActivity; the test builds that activity itself
        // from the started intent.
        landing.openUserProfile("9001", "Somchai Jaidee");
        UserProfileActivity activity = Robolectric.buildActivity(UserProfileActivity.class, shadowOf(landing).getNextStartedActivity()).setup().get();
        // A click listener on the rank wrapper appears only once the profile data has loaded, so
        // the checks after this see a filled screen.
        TestSupport.waitFor(() -> activity.findViewById(R.id.lyt_profile_rank_wrapper).hasOnClickListeners());
        assertEquals("Somchai Jaidee", ((TextView) activity.findViewById(R.id.txt_profile_user_name)).getText().toString());
        assertFalse(((TextView) activity.findViewById(R.id.txt_my_rank_value)).getText().toString().isEmpty());
        RecyclerView programs = activity.findViewById(R.id.rcl_profile_programs);
        assertTrue(programs.getAdapter().getItemCount() > 0);
        // leaderboardFriends is private, so it is read by reflection; the rank click below needs
        // that list, so the test waits until it is no longer null.
        Field board = UserProfileActivity.class.getDeclaredField("leaderboardFriends");
        board.setAccessible(true);
        TestSupport.waitFor(() -> { try { return board.get(activity) != null; } catch (Exception e) { return false; } });

        activity.findViewById(R.id.lyt_profile_rank_wrapper).performClick();
        Dialog leaderboard = ShadowDialog.getLatestDialog();
        assertNotNull(((ListView) leaderboard.findViewById(R.id.score_boardListView)).getAdapter());
        // The leaderboard dialog is closed first so that the friends dialog becomes the latest
        // dialog.
        leaderboard.findViewById(R.id.score_board_ok_button).performClick();
        activity.findViewById(R.id.lyt_profile_friends_wrapper).performClick();
        Dialog friends = ShadowDialog.getLatestDialog();
        RecyclerView grid = friends.findViewById(R.id.rcl_profile_friends_list);
        // The grid in the friends dialog must hold exactly as many entries as the count shown on
        // the profile.
        assertEquals(Integer.parseInt(((TextView) activity.findViewById(R.id.txt_friends_value)).getText().toString()),
                grid.getAdapter().getItemCount());

        activity.findViewById(R.id.fab_invite_friends).performClick();
        // The invite button starts a chooser; the share intent sits inside it as EXTRA_INTENT, and
        // its text must carry the app's download link.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getString(R.string.app_download_link)));
    }

    @Test
    public void settingsShowTheBuildDate() {
        PreferenceActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The build_date preference title must equal the fixed millisecond timestamp formatted as
        // "dd MMM yy HH:mm" in the default time zone.
        assertEquals(new SimpleDateFormat("dd MMM yy HH:mm").format(new Date(1511345150685L)),
                settings.findPreference("build_date").getTitle().toString());
    }

    @Test
    public void actionButtonsOpenAppsLinksSmsEmailAndDialer() {
        LandingActivity screen = landing();
        ComponentName app = new ComponentName("com.example.tv", "com.example.tv.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registering the activity with a MAIN/LAUNCHER filter gives the package a launch intent,
        // so a button whose action is a bare package name can open it.
        shadowOf(screen.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(screen.getPackageManager()).addIntentFilterForActivity(app, launcher);

        // A bare package name opens that app; the started intent names the package.
        screen.handleButtonAction("com.example.tv", "TEST", null);
        assertEquals("com.example.tv", shadowOf(screen).getNextStartedActivity().getPackage());
        screen.handleButtonAction("weblink://https://example.com/offer", "TEST", null);
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(TeleTangoWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://example.com/offer", web.getStringExtra("url"));
        screen.handleButtonAction("sms://1234/Hello", "TEST", null);
        Intent sms = shadowOf(screen).getNextStartedActivity();
        assertEquals("smsto:1234 Hello", sms.getDataString() + " " + sms.getStringExtra("sms_body"));
        screen.handleButtonAction("email://ann@example.com/Hi/Body", "TEST", null);
        Intent mail = shadowOf(screen).getNextStartedActivity();
        assertEquals("mailto:ann@example.com Hi", mail.getDataString() + " " + mail.getStringExtra(Intent.EXTRA_SUBJECT));
        screen.handleButtonAction("tel://0812345678", "TEST", null);
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:0812345678", dial.getAction() + " " + dial.getDataString());
        // On a device with no mail app the button opens nothing, and the screen stays.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        screen.handleButtonAction("email://ann@example.com/Hi/Body", "TEST", null);
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
