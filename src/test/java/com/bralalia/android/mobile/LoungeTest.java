/*
 * Drives the lounge screen end to end under Robolectric: each test opens the landing activity from
 * the splash intent, taps a channel on it and waits until the sliding panel has expanded over the
 * lounge fragment. Helpers then read that fragment's views, binding every card position into a
 * fresh view holder so that cards off screen can be inspected too, and find views by the suffix of
 * their resource id name or by visible text. Assertions check which activity a tap starts, which
 * fragment lands in each container, and what the app writes to UserPreferences and to fields of
 * the landing activity. Slides of the panel and the drawers are driven frame by frame, while other
 * waits poll through TestSupport.waitFor.
 */
package com.bralalia.android.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.CalendarContract;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bralalia.android.mobile.activity.LandingActivity;
import com.bralalia.android.mobile.activity.ProgramActivity;
import com.bralalia.android.mobile.activity.TeleTangoWebViewActivity;
import com.bralalia.android.mobile.activity.UserProfileActivity;
import com.bralalia.android.mobile.fragment.AddClassifiedFragment;
import com.bralalia.android.mobile.fragment.LeftMenuFragment;
import com.bralalia.android.mobile.fragment.LoungeProgramsFragment;
import com.bralalia.android.mobile.fragment.RightMenuFragment;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

/** The lounge (issue 11): each job from the start, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LoungeTest {

    private Application app;
    /**
     * Set by openLounge, and every helper below reads its views through it, so a test must call
     * openLounge before using any of them.
     */
    private LandingActivity landing;

    @Before
    public void setUp() {
        // Called first in every test, before the application or any preferences are read.
        TestSupport.start();
        app = RuntimeEnvironment.getApplication();
    }

    // ---- the way a user gets there: splash, landing screen, a tap on a channel, the panel slides up

    private void openLounge(String channel) {
        // Builds the landing from TestSupport.splash() and runs it through setup(). It then waits
        // for the channel's label to be shown before tapping it, and the click goes to the label's
        // parent (the row item view), not to the TextView itself.
        landing = Robolectric.buildActivity(LandingActivity.class, TestSupport.splash()).setup().get();
        TestSupport.waitFor(() -> findText(root(), channel) != null);
        ((View) findText(root(), channel).getParent()).performClick();
        // lounge() returns null until the fragment has a view, so this condition cannot throw
        // while the fragment is still attaching. At least one card means the first page of
        // programs has been bound.
        TestSupport.waitFor(() -> lounge() != null && cards().size() > 0);
        // The panel animates, so it reaches EXPANDED only while frames advance time and draw.
        frames(() -> landing.slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    /** Runs display frames (time and drawing), which the panel's and the drawers' slides need. */
    private void frames(BooleanSupplier until) {
        View decor = root();
        // One offscreen bitmap the size of the window is reused for every frame. Drawing into it
        // lets slides that advance on draw make progress.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // Runs at most 300 frames of 16 ms, about 4.8 s of looper time, and stops early once the
        // condition holds.
        for (int i = 0; i < 300 && !until.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
        // Fails the test if the condition still does not hold after the last frame.
        assertTrue(until.getAsBoolean());
    }

    private View root() {
        return landing.getWindow().getDecorView();
    }

    private LoungeProgramsFragment lounge() {
        Fragment f = landing.getFragmentManager().findFragmentById(R.id.lyt_other_fragment_wrapper);
        // Returns null while another fragment fills the wrapper or the lounge has no view yet,
        // which lets waits poll it without a NullPointerException.
        return f instanceof LoungeProgramsFragment && f.getView() != null ? (LoungeProgramsFragment) f : null;
    }

    private Fragment in(int containerId) {
        // May return a fragment of any class, or null, so callers test the result with instanceof
        // or String.valueOf.
        return landing.getFragmentManager().findFragmentById(containerId);
    }

    private RecyclerView recycler(int id) {
        // Throws while no lounge view is showing, so waits that may run during a reload check
        // lounge() first.
        return (RecyclerView) lounge().getView().findViewById(id);
    }

    /** The program names on the cards, in order (each card bound as the list binds it). */
    private List<String> cards() {
        RecyclerView list = recycler(R.id.rcl_fragment_lounge_programs);
        List<String> names = new ArrayList<>();
        // Walks every adapter position, not only the attached children, so cards below the visible
        // area count too. With no adapter set, the list comes back empty.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            TextView name = (TextView) byId(card(i), "_program_name");
            TextView noImage = (TextView) byId(card(i), "_no_program_image_text");
            // Cards without an image show their name in the no-image text, so that text is used
            // whenever it is non-empty; otherwise the regular name view is read.
            names.add(noImage != null && noImage.length() > 0 ? noImage.getText().toString() : name.getText().toString());
        }
        return names;
    }

    private View card(int position) {
        RecyclerView list = recycler(R.id.rcl_fragment_lounge_programs);
        // Creates and binds a holder directly through the adapter, outside the RecyclerView's own
        // layout. Each call therefore returns a new, detached view bound for that position, and
        // clicks on it run whatever listeners the binding attached.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The first view under root whose id name ends with the suffix (the card layouts differ by type). */
    private static View byId(View root, String suffix) {
        // getId() > 0 skips views without an id (View.NO_ID is -1), whose entry name cannot be
        // looked up. The search is depth first and returns the first match in child order.
        if (root.getId() > 0 && root.getResources().getResourceEntryName(root.getId()).endsWith(suffix)) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = byId(((ViewGroup) root).getChildAt(i), suffix);
            if (found != null) return found;
        }
        return null;
    }

    private static TextView findText(View root, String text) {
        // Only shown views match, so hidden copies of the same label are skipped. contentEquals
        // compares characters, so styled text still matches a plain String.
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private void tapChannel(int rowId, String name) {
        RecyclerView row = recycler(rowId);
        // Scrolls back to the start, then lays the row out 3000 px wide so the RecyclerView gives
        // views to items across that width and the named channel can be found. The click goes to
        // the label's parent item view.
        row.scrollToPosition(0);
        row.layout(0, 0, 3000, row.getHeight());
        ((View) findText(row, name).getParent()).performClick();
    }

    private Intent next() {
        // Takes the next activity start from the application's queue, so each call returns a
        // different intent, or null once none is left.
        return shadowOf(app).getNextStartedActivity();
    }

    /** What a login stores (seed user 9001), and the Facebook friends list the app sends: friend 9002 watches 101 and 109. */
    private void loginWithFriend() throws Exception {
        TestSupport.logInSeedUser();
        // Sends a friends list with PUT as user 9001, using that user's API key, to the server
        // named by the server_url system property. The response is only closed, never read.
        String body = "{\"apikey\":\"seedkey9001\",\"app_user_id\":\"9001\",\"friends_list\":[{\"id\":\"100002\",\"name\":\"Malee Srisuk\"}]}";
        new OkHttpClient().newCall(new okhttp3.Request.Builder().url(System.getProperty("server_url") + "api/users/facebook")
                .put(RequestBody.create(MediaType.parse("application/json"), body)).build()).execute().close();
    }

    // ---- jobs

    @Test
    public void home_themedToolbarChannelRowsAndCards() {
        // The title must be the configured app name, and the toolbar background is read back as a
        // ColorDrawable's color and compared with the expected value.
        openLounge("News");
        Toolbar toolbar = (Toolbar) lounge().getView().findViewById(R.id.toolbar_lounge);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertEquals(AppPreferences.getInstance(app).getAppName(), toolbar.getTitle().toString());
        assertEquals(Color.parseColor("#1565C0"), ((ColorDrawable) toolbar.getBackground()).getColor());
        // ALL (the app's settings ask for it), then every channel, whatever the category: News, Sports,
        // Entertainment, Classifieds, Radio.
        assertEquals(6, recycler(R.id.rcl_fragment_lounge_channels_level_0).getAdapter().getItemCount());
        // The second row holds the sub-channels of the selected channel: three after opening News.
        assertEquals(3, recycler(R.id.rcl_fragment_lounge_channels_level_1).getAdapter().getItemCount());
        assertTrue(cards().containsAll(java.util.Arrays.asList("Morning Bangkok Report", "World Tonight", "Election Special")));
        // indexOf picks the card position by name, so the test does not depend on the order in
        // which programs arrive.
        View card = card(cards().indexOf("Morning Bangkok Report"));
        // A visible play icon and a non-empty comment count on that card show that it was bound
        // with its program's data.
        assertEquals(View.VISIBLE, byId(card, "_play_icon").getVisibility());
        assertTrue(((TextView) byId(card, "_program_nbr_comments_count")).length() > 0);
    }

    @Test
    public void channels_subChannelAndTopChannelReload() {
        openLounge("News");
        // Tapping a sub-channel filters the list: the wait ends when the sub-channel's program is
        // present and the other News program is gone.
        tapChannel(R.id.rcl_fragment_lounge_channels_level_1, "World News");
        TestSupport.waitFor(() -> cards().contains("World Tonight") && !cards().contains("Morning Bangkok Report"));
        // The selection is persisted as the tapped sub-channel's id and its position (2) in the
        // second row.
        assertEquals("12", UserPreferences.getInstance(app).getLoungeFilterChannelId());
        assertEquals(2, UserPreferences.getInstance(app).getSelectedChannelLevel1Position());
        tapChannel(R.id.rcl_fragment_lounge_channels_level_0, "Sports");
        // The wait checks lounge() first, since cards() throws while no lounge view is showing
        // during the reload.
        TestSupport.waitFor(() -> lounge() != null && cards().contains("Football Highlights"));
        assertFalse(cards().contains("World Tonight"));
    }

    @Test
    public void openCard_startsTheProgramScreen() {
        openLounge("News");
        // The click goes to the _program_card view in a freshly bound holder for that program's
        // position.
        byId(card(cards().indexOf("Traffic Watch")), "_program_card").performClick();
        Intent intent = next();
        assertEquals(ProgramActivity.class.getName(), intent.getComponent().getClassName());
        // The program screen gets the rule-ids extra, and the tapped program's id is also written
        // to UserPreferences.
        assertEquals("[no_rule_in_lounge_program]", intent.getStringExtra("rule_ids"));
        assertEquals("102", UserPreferences.getInstance(app).getProgramId());
    }

    @Test
    public void serviceTile_opensItsLink() {
        openLounge("Radio");
        // In the Radio channel this card is a service tile, so its click opens the in-app web view
        // with the tile's link as the url extra instead of the program screen.
        byId(card(cards().indexOf("Coupon: 20% off at Siam Coffee")), "_program_card").performClick();
        Intent browser = next();
        assertEquals(TeleTangoWebViewActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("https://example.org/siam-coffee", browser.getStringExtra("url"));
    }

    @Test
    public void friendAvatarOpensTheProfile_reminderCardOpensTheCalendar() throws Exception {
        // The login with the friends list comes before opening the lounge, so the first page loads
        // for a user who has that friend.
        loginWithFriend();
        openLounge("News");
        View avatar = byId(card(cards().indexOf("Morning Bangkok Report")), "_friend_image_0");
        assertEquals(View.VISIBLE, avatar.getVisibility());
        // Clicking the avatar opens the profile screen with the friend's user id and name as
        // extras.
        avatar.performClick();
        Intent profile = next();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("9002", profile.getStringExtra("friend_app_user_id"));
        assertEquals("Malee Srisuk", profile.getStringExtra("friend_user_name"));

        tapChannel(R.id.rcl_fragment_lounge_channels_level_0, "Entertainment");
        TestSupport.waitFor(() -> lounge() != null && cards().contains("Tango Idol"));
        // After switching to Entertainment, position 1 is taken as a reminder card. Its click
        // starts a calendar ACTION_EDIT intent for an event titled with that card's name.
        View reminder = card(1);
        byId(reminder, "_program_card").performClick();
        Intent calendar = next();
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        assertEquals("vnd.android.cursor.item/event", calendar.getType());
        assertEquals(cards().get(1), calendar.getStringExtra(CalendarContract.Events.TITLE));
        // The same detached view is read again, so the click relabels the reminder on the holder
        // that the click came from.
        assertEquals("REMINDER SET", ((TextView) byId(reminder, "_set_reminder_label")).getText().toString());
    }

    @Test
    public void floatingButton_loginPromptThenListingForm() {
        openLounge("Classifieds");
        // The floating button is visible in Classifieds. The first tap, made while no one is
        // logged in, only shows a dialog.
        View fab = lounge().getView().findViewById(R.id.img_fragment_lounge_program_floating_button_main);
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Setting the stored logged-in flag is enough for the next tap to get past the login
        // check.
        UserPreferences.getInstance(app).setAppLoggedStatus(true);
        fab.performClick();   // with go-live and publish both allowed, the speed dial opens
        // The publish action of the speed dial puts the add-listing fragment into the same wrapper
        // the lounge uses.
        lounge().getView().findViewById(R.id.lyt_fragment_lounge_program_floating_button_publish).performClick();
        TestSupport.waitFor(() -> in(R.id.lyt_other_fragment_wrapper) instanceof AddClassifiedFragment);
    }

    @Test
    public void drawersToolbarIconsAndTutorial() throws Exception {
        // Set before the lounge opens so that the toolbar badge, read below, shows 3.
        UserPreferences.getInstance(app).setUnreadNotificationCount(3);
        openLounge("News");
        // First run: the expanded panel points the tutorial at the navigation (channels) button.
        assertNotNull(landing.tourGuide);
        assertNotNull(findText(root(), "Click here to access channels bouquet"));
        ImageButton navigation = null;
        Toolbar toolbar = (Toolbar) lounge().getView().findViewById(R.id.toolbar_lounge);
        // The loop keeps the last ImageButton child of the toolbar and uses it as the navigation
        // button.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) navigation = (ImageButton) toolbar.getChildAt(i);
        }
        navigation.performClick();
        // The left drawer slides, so frames run until its fragment is in place.
        frames(() -> in(R.id.lyt_lounge_left_sliding_fragment_wrapper) instanceof LeftMenuFragment);
        // Opening the drawer counts one lounge help view and leaves the drawer's tag pending on
        // the landing.
        assertEquals(1, UserPreferences.getInstance(app).getLoungeHelpCount());
        assertEquals("drawer_open_left", landing.pendingDrawerTag);
        assertEquals("3", ((TextView) root().findViewById(R.id.txt_notification_count)).getText().toString());

        // The right menu first shows a login dialog. After loginWithFriend, the same tap brings up
        // the right drawer's fragment.
        root().findViewById(R.id.lyt_toolbar_right_menu).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        loginWithFriend();
        root().findViewById(R.id.lyt_toolbar_right_menu).performClick();
        TestSupport.waitFor(() -> in(R.id.lyt_lounge_right_sliding_fragment_wrapper) instanceof RightMenuFragment);

        root().findViewById(R.id.lyt_toolbar_notification).performClick();
        // Fragment.toString begins with the class's simple name, and String.valueOf turns a null
        // fragment into "null", so this polls by class name without importing the class.
        TestSupport.waitFor(() -> String.valueOf(in(R.id.lyt_other_fragment_wrapper)).startsWith("NotificationFragment"));
        // Pops the notification screen off the back stack, then waits for the toolbar's search
        // icon to be present again before clicking it.
        landing.getFragmentManager().popBackStackImmediate();
        TestSupport.waitFor(() -> root().findViewById(R.id.lyt_toolbar_search_icon_wrapper) != null);
        root().findViewById(R.id.lyt_toolbar_search_icon_wrapper).performClick();
        TestSupport.waitFor(() -> String.valueOf(in(R.id.lyt_other_fragment_wrapper)).contains("SearchFragment"));
    }

    // ---- rules

    @Test
    public void paging_appendsTheNextPageOnce_andANewChannelStartsFromTheFirst() {
        openLounge("ALL");
        // The first page for ALL is expected to hold 15 cards.
        assertEquals(15, cards().size());
        RecyclerView list = recycler(R.id.rcl_fragment_lounge_programs);
        // Scrolling to the last card (index 14) is what asks for the next page. Frames run so the
        // list lays out and its scroll callbacks fire.
        list.scrollToPosition(14);
        frames(() -> cards().size() > 15);
        // Waits for the landing's request flag to clear, so that any second load of the same page
        // would already have landed.
        TestSupport.waitFor(() -> !landing.loungeRequestPending);
        List<String> all = cards();
        // 15 + 7 = 22 cards, and a set of the same size shows that no card was appended twice.
        assertEquals(22, all.size());
        assertEquals(22, new HashSet<>(all).size());
        assertEquals(2, landing.pageNumber);

        tapChannel(R.id.rcl_fragment_lounge_channels_level_0, "News");
        TestSupport.waitFor(() -> lounge() != null && cards().contains("World Tonight"));
        // Changing channel resets paging to the first page and drops the cards of ALL's second
        // page.
        assertEquals(1, landing.pageNumber);
        assertFalse(cards().contains("Luk Thung Hits"));
    }

    @Test
    public void layoutType_fromTheChannelChoosesTheCards() {
        openLounge("Entertainment");
        // The stored layout type follows the chosen channel, and the adapter's view types follow
        // the stored layout type; the numbers are the adapter's type values as they stand.
        assertEquals("STAIRCASE", UserPreferences.getInstance(app).getLoungeLayoutType());
        RecyclerView.Adapter<?> adapter = recycler(R.id.rcl_fragment_lounge_programs).getAdapter();
        assertEquals(0, adapter.getItemViewType(0));
        assertEquals(4, adapter.getItemViewType(1));
        tapChannel(R.id.rcl_fragment_lounge_channels_level_0, "Classifieds");
        TestSupport.waitFor(() -> lounge() != null && cards().contains("Used scooter for sale"));
        adapter = recycler(R.id.rcl_fragment_lounge_programs).getAdapter();
        // After switching to Classifieds, the stored type changes and positions 0 and 1 get the
        // types of the new layout.
        assertEquals("CHESS", UserPreferences.getInstance(app).getLoungeLayoutType());
        assertEquals(6, adapter.getItemViewType(0));
        assertEquals(1, adapter.getItemViewType(1));
    }
}
