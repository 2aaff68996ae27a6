/*
 * Robolectric tests for the landing screen, reached either through the splash intent or through
 * intents shaped like a tapped push notification. Static helpers cover the steps these tests
 * share: finding a view by its exact text, tapping a tile by its label, and running the sliding
 * panel's scroll by idling the main looper. Lists are measured into a tall fixed box so that every
 * row is bound without drawn frames. Waits poll the activity's public fields loungeResponse and
 * loungeRequestPending and the fragment in the other-fragment container. The tests check the
 * channel grid, the left menu, pushes, the guide, search, coupons, notifications, publishing, the
 * description panel and exiting on back.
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
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bralalia.android.mobile.activity.LandingActivity;
import com.bralalia.android.mobile.activity.ProgramActivity;
import com.bralalia.android.mobile.adapter.ChannelFilterAdapter;
import com.bralalia.android.mobile.fragment.AddClassifiedFragment;
import com.bralalia.android.mobile.fragment.CouponsFragment;
import com.bralalia.android.mobile.fragment.EpgFragment;
import com.bralalia.android.mobile.fragment.LeftMenuFragment;
import com.bralalia.android.mobile.fragment.LegacySearchFragment;
import com.bralalia.android.mobile.fragment.LoungeProgramsFragment;
import com.bralalia.android.mobile.fragment.NotificationFragment;
import com.bralalia.android.mobile.model.Channel;
import com.bralalia.android.mobile.model.EPGChannels;
import com.bralalia.android.mobile.receiver.MyGcmListenerService;
import com.bralalia.android.mobile.util.AdServerDatabase;
import com.bralalia.android.mobile.util.AppPreferences;
import com.bralalia.android.mobile.util.UserPreferences;
import com.bralalia.android.thailand_tango.mobile.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Issue 10: the landing screen and its panels, from the start, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LandingTest {

    @Before
    public void setUp() {
        // Runs before every test, so each starts from what TestSupport.start() sets up.
        TestSupport.start();
    }

    /** The start: SplashActivity goes on to the landing screen, which loads the channels (32). */
    static LandingActivity start() {
        // TestSupport.splash() returns the intent the splash screen starts; the assertion proves
        // it leads to the landing screen before that intent is reused.
        Intent next = TestSupport.splash();
        assertEquals(LandingActivity.class.getName(), next.getComponent().getClassName());
        LandingActivity a = Robolectric.buildActivity(LandingActivity.class, next).setup().get();
        // Setup alone does not finish loading; the grid is only usable once the lounge reply has
        // been stored in loungeResponse.
        TestSupport.waitFor(() -> a.loungeResponse != null);
        return a;
    }

    /** The landing screen as a push notification opens it (the intent MyGcmListenerService builds). */
    static LandingActivity fromPush(String type) {
        // Carries the extras a notification tap brings: intent_from set to notification, the type
        // under test, notification id n1 and an empty channel_id.
        Intent push = new Intent().putExtra("intent_from", "notification").putExtra("notification_type", type)
                .putExtra("notification_id", "n1").putExtra("channel_id", "");
        return Robolectric.buildActivity(LandingActivity.class, push).setup().get();
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string exactly;
     * contentEquals also matches styled text, and null means no match anywhere below root.
     */
    static TextView text(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        // The instanceof check is in the loop condition, so a leaf view simply runs no iterations.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = text(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    static Fragment panel(LandingActivity a) {
        // The panel the landing screen shows, such as the lounge, guide, search or coupons, lives
        // in this one container, and tests check its type.
        return a.getFragmentManager().findFragmentById(R.id.lyt_other_fragment_wrapper);
    }

    static Intent started(Activity a) {
        // Returns and removes the next intent the activity started, or null when none is queued.
        return shadowOf(a).getNextStartedActivity();
    }

    /** Runs the sliding panel's animation, as frames would (Robolectric draws none). */
    static void settle(LandingActivity a) {
        // Runs at least three 50 ms steps, then keeps going while the panel is DRAGGING, stopping
        // after 100 steps (5 s of clock) at most.
        for (int i = 0; i < 3 || (i < 100 && a.slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.DRAGGING); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // computeScroll advances the panel's scroller by the time just idled, as a drawn frame
            // would.
            a.slidingPanel.computeScroll();
        }
    }

    /** Taps a channel on the landing grid and waits for the lounge it opens. */
    static void pick(LandingActivity a, String channel) {
        ((View) text(a.findViewById(R.id.vf_landing_page_channels), channel).getParent()).performClick();
        // The label's parent gets the click, as the tile around the text; the panel is then
        // settled before waiting.
        settle(a);
        // The lounge counts as open only when its fragment has a view and no lounge request is
        // still pending.
        TestSupport.waitFor(() -> panel(a) instanceof LoungeProgramsFragment && panel(a).getView() != null && !a.loungeRequestPending);
    }

    static ExpandableListView openLeftMenu(LandingActivity a) {
        ((DrawerLayout) a.findViewById(R.id.drawer_layout_lounge)).openDrawer(GravityCompat.START, false);
        // The left menu fragment is attached to its own container after the drawer opens, so its
        // list exists only after this wait.
        TestSupport.waitFor(() -> a.getFragmentManager().findFragmentById(R.id.lyt_lounge_left_sliding_fragment_wrapper) instanceof LeftMenuFragment);
        ExpandableListView list = a.findViewById(R.id.list_lounge_program_filters);
        // Laid out at once so that text() can find its group and child rows.
        layOut(list);
        return list;
    }

    /** Lays a list out tall enough to hold every row (no frames run under Robolectric). */
    static void layOut(View list) {
        // 480 px wide and 20000 px tall, both EXACTLY, so the list keeps every row it can bind
        // without any frame.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
    }

    static void tapOption(ExpandableListView list, String option) {
        // The options group is the last group of the menu adapter, so its index is the group count
        // minus one.
        int options = list.getExpandableListAdapter().getGroupCount() - 1;
        list.expandGroup(options);
        // Expanding adds rows that are bound only after another layout pass.
        layOut(list);
        // The flat position mixes group and child rows, and the list's item click handler needs
        // it.
        int flat = list.getPositionForView(text(list, option));
        list.performItemClick(text(list, option), flat, 0);
    }

    /** The guide (EPG) as its tile on the landing grid opens it. */
    static LandingActivity openSchedule() {
        // The app name is set before the start, and the grid is then expected to show a Schedule
        // tile.
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setAppName("DEN");
        LandingActivity a = start();
        ((View) text(a.findViewById(R.id.vf_landing_page_channels), "Schedule").getParent()).performClick();
        // Waits until the guide fragment shows and its list has at least one channel row.
        TestSupport.waitFor(() -> panel(a) instanceof EpgFragment && ((ListView) a.findViewById(R.id.lv_epg_programs)).getCount() > 0);
        return a;
    }

    @Test
    public void startShowsChannelGridWithTutorial() {
        LandingActivity a = start();
        assertNotNull(text(a.findViewById(R.id.vf_landing_page_channels), "News"));
        assertNotNull(text(a.findViewById(R.id.vf_landing_page_channels), "Radio"));
        // Searched from the window's decor view rather than the content view, so the tutorial text
        // is found wherever it sits in the window.
        assertNotNull(text(a.getWindow().getDecorView(), "Welcome!"));
    }

    @Test
    public void channelPickedOnLandingIsKeptInLeftMenuWhichPicksSubChannel() {
        LandingActivity a = start();
        pick(a, "Sports");
        UserPreferences prefs = a.sessionManager;
        assertEquals(2, prefs.getSelectedChannelLevel0Position());   // after ALL and News
        ExpandableListView list = openLeftMenu(a);
        // The left menu opens with the group of the landing pick expanded.
        assertTrue(list.isGroupExpanded(2));
        ((View) text(list, "Muay Thai").getParent()).performClick();
        // The sub-channel pick starts a new lounge request; the stored filter is read once it has
        // ended.
        TestSupport.waitFor(() -> !a.loungeRequestPending);
        assertEquals("22", prefs.getLoungeFilterChannelId());
        assertEquals("Muay Thai", prefs.getLoungeFilterChannelName());
    }

    /**
     * Wraps the sub-channels in an ArrayList so the adapter gets a list that can change size.
     */
    static Channel channel(String name, Channel... subChannels) {
        Channel channel = new Channel();
        channel.setName(name);
        channel.setSubChannels(new ArrayList<>(Arrays.asList(subChannels)));
        return channel;
    }

    /** The left menu's child rows as the list binds them again or recycles them, with a third level drawn inline. */
    @Test
    public void leftMenuRowRecycledOrReboundShowsOnlyItsOwnThirdLevel() {
        LandingActivity a = start();
        // The adapter is built directly with two groups, and only Sports, Football has a third
        // level (Premier League).
        ChannelFilterAdapter adapter = new ChannelFilterAdapter(a, new ArrayList<>(Arrays.asList(
                channel("News", channel("Local News"), channel("World News")),
                channel("Sports", channel("Football", channel("Premier League")), channel("Muay Thai")))));
        a.sessionManager.setSelectedChannelLevel0Position(0);
        a.sessionManager.setSelectedChannelLevel1Position(1);   // World News is the picked channel
        // Group 1, child 0 is Football; a null convertView makes the adapter inflate a new row.
        View row = adapter.getChildView(1, 0, false, null, null);
        row.findViewById(R.id.lyt_program_filter_row_item).performClick();
        // Rebinding the same position into the same row must keep the third level the tap opened.
        adapter.getChildView(1, 0, false, row, null);
        assertNotNull(text(row, "Premier League"));   // Football, opened by the tap, stays open
        // Reusing the row for News, World News, which has no third level, must drop Football's
        // inline rows.
        adapter.getChildView(0, 1, false, row, null);
        assertNull(text(row, "Premier League"));      // the row recycled for World News
        // a shorter list after the tap: a tap on another row opens it
        adapter.setChannels(new ArrayList<>(Arrays.asList(
                channel("Movies", channel("Action"), channel("Comedy"), channel("Drama", channel("Thai Drama"))))));
        // After setChannels the list has one group; child 2 is Drama, and tapping the reused row
        // must open Drama's own level.
        adapter.getChildView(0, 2, false, row, null).findViewById(R.id.lyt_program_filter_row_item).performClick();
        assertNotNull(text(row, "Thai Drama"));
    }

    @Test
    public void channelPickedWhileThePreviousOneIsLoadingLoadsItsPrograms() {
        LandingActivity a = start();
        // News is tapped and, before its lounge answers, Sports: the News request is cancelled.
        ((View) text(a.findViewById(R.id.vf_landing_page_channels), "News").getParent()).performClick();
        // pick() does the Sports tap at once, without settling, so it lands while the News request
        // is still running.
        pick(a, "Sports");
        // The stored lounge reply must hold programs, so the Sports reply was not dropped along
        // with the cancelled one.
        assertFalse(a.loungeResponse.getLoungePrograms().isEmpty());
    }

    @Test
    public void afterARadioPickEveryChannelStaysAndAChannelPushShowsThatChannel() {
        LandingActivity a = start();
        pick(a, "Radio");
        assertNotNull(text(openLeftMenu(a), "News"));
        // start() builds a second landing screen, so News must also be on a fresh grid after the
        // Radio pick.
        assertNotNull(text(start().findViewById(R.id.vf_landing_page_channels), "News"));

        // A channel push to a signed-in user, tapped: the intent it shows opens the lounge of channel 3.
        TestSupport.logInSeedUser();
        Bundle push = new Bundle();
        // The push payload is JSON in the message extra: type channel, action 3, and the title
        // that must later show on a card.
        push.putString("message", "{\"id\":\"n8\",\"type\":\"channel\",\"action\":\"3\",\"title_text\":\"Tango Idol\",\"body_text\":\"On now\"}");
        // The service is created through Robolectric and given the message directly; the sender
        // string is only passed along.
        Robolectric.buildService(MyGcmListenerService.class).create().get().onMessageReceived("gcm", push);
        // The test reads the notification posted with id 0.
        Notification shown = shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        // The saved intent inside the notification's PendingIntent is what a tap would deliver, so
        // a new landing screen is built from it.
        LandingActivity b = Robolectric.buildActivity(LandingActivity.class, shadowOf(shown.contentIntent).getSavedIntent()).setup().get();
        TestSupport.waitFor(() -> panel(b) instanceof LoungeProgramsFragment && !b.loungeRequestPending);
        RecyclerView cards = b.findViewById(R.id.rcl_fragment_lounge_programs);
        // Cards exist only after layout, so the RecyclerView is measured before the title is
        // looked for.
        layOut(cards);
        assertNotNull(text(cards, "Tango Idol"));
    }

    @Test
    public void channelPushOnTheFirstLaunchShowsTheLoungeWhenItArrives() {
        // No lounge has been cached yet, so the wait holds until the lounge reply fills the card
        // list.
        LandingActivity a = fromPush("channel");   // no lounge cached yet
        TestSupport.waitFor(() -> {
            RecyclerView cards = a.findViewById(R.id.rcl_fragment_lounge_programs);
            return panel(a) instanceof LoungeProgramsFragment && cards != null && cards.getAdapter() != null
                    && cards.getAdapter().getItemCount() > 0;
        });
    }

    @Test
    public void leftMenuOptionsOpenSettingsAndTerms() {
        LandingActivity a = start();
        pick(a, "News");
        ExpandableListView list = openLeftMenu(a);
        tapOption(list, "App Settings");
        // The App Settings option starts the settings screen by its class name.
        assertEquals("com.bralalia.android.mobile.activity.SettingsActivity", started(a).getComponent().getClassName());
        tapOption(list, "Terms & Condition");
        // The Terms option starts a screen whose url extra is the terms link string resource.
        assertEquals(a.getString(R.string.terms_n_conditions_link), started(a).getStringExtra("url"));
    }

    @Test
    public void logoutRunsIntoTheErrorPathOfItsHiddenAddress() {
        LandingActivity a = start();
        TestSupport.logInSeedUser();
        pick(a, "News");
        tapOption(openLeftMenu(a), "Logout");
        // The confirm button is inside the logout dialog, so it is found through the latest
        // dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.logout_dialog_ok_button).performClick();
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // One more second of clock lets the failed request's callbacks finish before the session
        // is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // code 13 goes to api/null and fails: the session stays as it was
        assertTrue(a.sessionManager.isAppLoggedIn());
    }

    @Test
    public void epgListsChannelsAndItsSearchOpensAProgram() {
        LandingActivity a = openSchedule();
        AutoCompleteTextView search = a.findViewById(R.id.edt_auto_complete_epg_search);
        // Typing starts the guide's search; the dropdown adapter fills when the reply arrives.
        search.setText("bangkok");
        TestSupport.waitFor(() -> search.getAdapter().getCount() > 0);
        // The first suggestion row is built from the adapter and its wrapper clicked, as a tap on
        // the dropdown would.
        search.getAdapter().getView(0, null, (ViewGroup) search.getParent()).findViewById(R.id.search_wrapper).performClick();
        assertEquals(ProgramActivity.class.getName(), started(a).getComponent().getClassName());
        // Opening the program also stores its id in the user preferences.
        assertFalse(a.sessionManager.getProgramId().isEmpty());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void epgRowRecycledForAChannelWithoutLogoShowsNoOtherLogo() throws Exception {
        LandingActivity a = openSchedule();
        ListView guide = a.findViewById(R.id.lv_epg_programs);
        // The fragment's channels field is private, so reflection is used to change one entry's
        // logo_url in place.
        Field channels = EpgFragment.class.getDeclaredField("channels");
        channels.setAccessible(true);
        ((List<EPGChannels>) channels.get(panel(a))).get(1).channel.logo_url = "";
        // Row 0 is bound first with its logo, then the same view is reused for row 1.
        View row = guide.getAdapter().getView(0, null, guide);
        guide.getAdapter().getView(1, row, guide);
        // The reused row must show no drawable, proving that row 0's logo does not carry over.
        assertNull(((ImageView) row.findViewById(R.id.img_epg_channel_logo)).getDrawable());
    }

    @Test
    public void epgLastWindowOfTheDayShowsTheProgramRunningToMidnight() {
        LandingActivity a = openSchedule();
        SeekBar hours = a.findViewById(R.id.seek_epg_timeline);
        // setProgress does not call onStopTrackingTouch, so the listener is called by hand, as the
        // end of a drag would.
        hours.setProgress(23);
        shadowOf(hours).getOnSeekBarChangeListener().onStopTrackingTouch(hours);
        ListView guide = a.findViewById(R.id.lv_epg_programs);
        layOut(guide);
        // At progress 23 the window must still list the program that runs to midnight.
        assertNotNull(text(guide, "Late Movie: Monsoon Harbour"));
        // the forward button past the last limit shows the same last window
        a.findViewById(R.id.nexthour).performClick();
        layOut(guide);
        assertNotNull(text(guide, "Late Movie: Monsoon Harbour"));
    }

    @Test
    public void epgThatCannotBeLoadedHidesTheLoaderAndSaysSo() {
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setAppName("DEN");
        LandingActivity a = start();
        a.userDataManager.setHostServer("http://127.0.0.1:1/");   // the guide's server does not answer
        ((View) text(a.findViewById(R.id.vf_landing_page_channels), "Schedule").getParent()).performClick();
        // Waits for the failure toast, then checks that the loader was hidden as well.
        TestSupport.waitFor(() -> "Could not load the guide".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, a.findViewById(R.id.loader).getVisibility());
    }

    @Test
    public void searchShowsResultsKeepsHistoryLatestFirstAndOpensAProgram() {
        LandingActivity a = start();
        pick(a, "News");
        a.findViewById(R.id.lyt_toolbar_search_icon_wrapper).performClick();
        TestSupport.waitFor(() -> a.findViewById(R.id.rcl_search_result) != null);
        SearchView searchView = a.findViewById(R.id.search_view);
        RecyclerView results = a.findViewById(R.id.rcl_search_result);
        // Submitting with true runs the query; results arrive from the search reply.
        searchView.setQuery("muay", true);
        TestSupport.waitFor(() -> results.getAdapter().getItemCount() > 0);
        searchView.setQuery("bangkok", true);
        // A second search must show more than one result, so the wait does not pass on the first
        // search's single row.
        TestSupport.waitFor(() -> results.getAdapter().getItemCount() > 1);
        layOut(results);
        // MotionEvent action 0 is ACTION_DOWN and 1 is ACTION_UP, both at (10, 10), so this pair
        // taps the first result row.
        results.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, 0, 10, 10, 0));
        results.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, 1, 10, 10, 0));
        assertEquals(ProgramActivity.class.getName(), started(a).getComponent().getClassName());
        // an empty query shows the history, the latest search first
        searchView.setQuery("", false);
        // The stored history lists bangkok before muay, the reverse of search order, and the
        // adapter shows these two rows.
        assertEquals(Arrays.asList("bangkok", "muay"), AdServerDatabase.getInstance(a).getSearchSuggestions());
        assertEquals(2, results.getAdapter().getItemCount());
        // typing again: before its reply the list no longer shows history rows, since a tap now reads the results
        layOut(results);
        searchView.setQuery("m", false);
        layOut(results);
        // Once a query is typed again, the laid-out list must contain no suggestion row, even
        // before the reply.
        assertNull(results.findViewById(R.id.txt_search_suggestion_text));
    }

    @Test
    public void legacySearchListsProgramsWhenFeature2016IsOff() {
        LandingActivity a = start();
        pick(a, "News");
        // The host server is changed before the search icon is tapped, and the test then expects
        // the legacy search panel.
        a.userDataManager.setHostServer("https://mt.example/");
        a.findViewById(R.id.lyt_toolbar_search_icon_wrapper).performClick();
        TestSupport.waitFor(() -> panel(a) instanceof LegacySearchFragment);
        ((SearchView) a.findViewById(R.id.search_view)).setQuery("bangkok", true);
        ListView list = a.findViewById(R.id.list_search_results);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // ListView.performItemClick accepts a null view; position 0 is the first program.
        list.performItemClick(null, 0, 0);
        assertEquals(ProgramActivity.class.getName(), started(a).getComponent().getClassName());
    }

    @Test
    public void couponsPushShowsCouponsAndATapOpensTheOffer() {
        LandingActivity a = fromPush("coupons");
        RecyclerView coupons = a.findViewById(R.id.rcl_coupons_list);
        // The coupons panel opens from the push alone, with no channel picked; the wait holds
        // until its list has items.
        TestSupport.waitFor(() -> panel(a) instanceof CouponsFragment && coupons.getAdapter() != null && coupons.getAdapter().getItemCount() > 0);
        layOut(coupons);
        coupons.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.lyt_coupons_view_row_item_wrapper).performClick();
        // Tapping a coupon row starts a screen whose url extra is the offer address.
        assertTrue(started(a).getStringExtra("url").startsWith("https://example.org/"));
    }

    @Test
    public void summaryPushListsNotificationsClearsUnreadAndRoutesATap() {
        // Three unread notifications are set before the push, so the panel's reset to zero can be
        // seen.
        UserPreferences.getInstance(RuntimeEnvironment.getApplication()).setUnreadNotificationCount(3);
        LandingActivity a = fromPush("summary");
        ListView list = a.findViewById(R.id.list_notifications);
        // More than one row is awaited before the first row is tapped.
        TestSupport.waitFor(() -> panel(a) instanceof NotificationFragment && list.getCount() > 1);
        assertEquals(0, a.sessionManager.getUnreadNotificationCount());
        list.performItemClick(null, 0, 0);
        Intent open = started(a);
        assertEquals(ProgramActivity.class.getName(), open.getComponent().getClassName());
        // The tapped notification opens the program screen with that notification's program id.
        assertEquals("105", open.getStringExtra("program_id"));
    }

    static AddClassifiedFragment openPublish(LandingActivity a) {
        // The main floating button opens the menu; only then does the publish button open the
        // form.
        a.findViewById(R.id.img_fragment_lounge_program_floating_button_main).performClick();
        a.findViewById(R.id.lyt_fragment_lounge_program_floating_button_publish).performClick();
        TestSupport.waitFor(() -> panel(a) instanceof AddClassifiedFragment && panel(a).getView() != null);
        ((EditText) a.findViewById(R.id.edt_add_classified_title)).setText("Bicycle for sale");
        return (AddClassifiedFragment) panel(a);
    }

    @Test
    public void publishSendsTitleImageAndChannel() throws Exception {
        LandingActivity a = start();
        TestSupport.logInSeedUser();
        pick(a, "News");
        openPublish(a);
        // The storage permission is granted before the tap, and the tap is then expected to start
        // an activity for a result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        a.findViewById(R.id.lyt_add_classified_add_image).performClick();
        // The chooser intent is kept so the result can be delivered back to the same request.
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        File image = new File(a.getCacheDir(), "bicycle.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A few bytes are written to a cache file so the returned Uri points to a file that
            // exists.
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        // Delivers the picked file as the chooser's OK result, which shows the preview image.
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        assertEquals(View.VISIBLE, a.findViewById(R.id.img_add_classified_file_preview).getVisibility());
        a.findViewById(R.id.btn_classified_post_button).performClick();
        // A successful upload ends in this toast, whose text must match exactly.
        TestSupport.waitFor(() -> "Your content has been uploaded\uD83D\uDE0A".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void descriptionPanelOpensFromACardsSynopsisAndBackClosesIt() {
        LandingActivity a = start();
        pick(a, "News");
        RecyclerView cards = a.findViewById(R.id.rcl_fragment_lounge_programs);
        layOut(cards);
        // Tapping the first card's synopsis opens the description panel.
        cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txt_lounge_program_type_0_program_synopsis).performClick();
        TestSupport.waitFor(() -> a.findViewById(R.id.img_close_description_view) != null);
        a.findViewById(R.id.img_close_description_view).performClick();
        // Closing clears the activity's descriptionContent and returns the lounge panel to the
        // container.
        TestSupport.waitFor(() -> a.descriptionContent == null && panel(a) instanceof LoungeProgramsFragment);
    }

    @Test
    public void backTwiceWithinThreeSecondsExits() {
        LandingActivity a = start();
        a.onBackPressed();
        // The first back press only warns and leaves the screen open.
        assertEquals("Press back again to exit!", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        // A second press soon after the first finishes the activity.
        assertTrue(a.isFinishing());
    }
}
