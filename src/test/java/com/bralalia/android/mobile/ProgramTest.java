/*
 * Robolectric tests for the program screen, opened the way a user reaches it: landing screen,
 * channel card, then a program card in the lounge list. They cover check-in and check-out, the
 * mixed timeline and its order, comments with attachments, tweeting through the Twitter sign-in
 * page, replies and retweets, likes, the friends chat and pushed messages, the description and
 * leaderboard, feed quizzes and action buttons, and the once-a-minute refresh. open chains the
 * screens and keeps the controller for lifecycle steps. find, click and row walk the view tree
 * after a forced layout, and next drains started intents. Asynchronous results are awaited with
 * TestSupport.waitFor on the activity's lists and flags.
 */
package com.bralalia.android.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bralalia.android.mobile.activity.LandingActivity;
import com.bralalia.android.mobile.activity.ProgramActivity;
import com.bralalia.android.mobile.activity.ZoomImageActivity;
import com.bralalia.android.mobile.adapter.LeaderBoardAdapter;
import com.bralalia.android.mobile.model.Conversation;
import com.bralalia.android.mobile.model.Feed;
import com.bralalia.android.mobile.model.Gamification;
import com.bralalia.android.mobile.model.LeaderBoardFriend;
import com.bralalia.android.mobile.model.ProgramView;
import com.bralalia.android.mobile.model.YoutubeFeedItem;
import com.bralalia.android.mobile.util.AdServerDatabase;
import com.bralalia.android.mobile.util.AppPreferences;
import com.bralalia.android.mobile.util.ProgramMixedViewHolder;
import com.bralalia.android.mobile.util.TeleTangoTwitterActivity;
import com.bralalia.android.mobile.util.UserPreferences;
import com.bralalia.android.thailand_tango.mobile.R;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import twitter4j.Status;

/** The program screen (issue 12), each job from SplashActivity through a landing channel and the lounge's card. */
@RunWith(RobolectricTestRunner.class)
public class ProgramTest {

    /**
     * The application whose started-activity queue, permissions and cache directory the helpers
     * use.
     */
    Application app;
    /**
     * The controller of the last program screen open() built, kept so a test can drive pause, stop
     * and destroy; a second open() replaces it.
     */
    ActivityController<ProgramActivity> controller;

    @Before
    public void setUp() {
        // Runs before the application is fetched, so every test works on the freshly started
        // environment.
        TestSupport.start();
        app = RuntimeEnvironment.getApplication();
    }

    /** What a finished login leaves (the login screens are another area's job): a seeded user. */
    void logIn() {
        // Besides the seeded login, sets the display name that the likers list and posts are
        // expected to show.
        TestSupport.logInSeedUser();
        AppPreferences.getInstance(app).setUsername("Somchai Jaidee");
    }

    ProgramActivity open(String channel, String programName) {
        // The one-element array lets the waitFor lambdas hand the found view back, since a lambda
        // cannot assign a local variable.
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class, TestSupport.splash()).setup().get();
        View[] card = new View[1];
        // Channels arrive asynchronously, so the test waits until one shows the channel's text,
        // then clicks it or its clickable parent.
        TestSupport.waitFor(() -> (card[0] = find(landing.getWindow().getDecorView(), channel)) != null);
        click(card[0]);
        // The lounge list and the program's card appear only after the channel loads, so both are
        // awaited before the card is clicked.
        TestSupport.waitFor(() -> landing.findViewById(R.id.rcl_fragment_lounge_programs) != null
                && (card[0] = find(landing.findViewById(R.id.rcl_fragment_lounge_programs), programName)) != null);
        click(card[0]);
        // The program screen is built from the matching started intent; intents for other screens
        // in the queue are skipped.
        controller = Robolectric.buildActivity(ProgramActivity.class, next(ProgramActivity.class)).setup();
        ProgramActivity program = controller.get();
        // Returns only after check-in has completed and the mixed list exists, so every test
        // starts on a checked-in program.
        TestSupport.waitFor(() -> program.checkedIn && program.findViewById(R.id.rcl_program_mixed_list) != null);
        return program;
    }

    /**
     * Pops intents off the application's started queue until one targets the class; skipped ones
     * are consumed, and null comes back once the queue is empty.
     */
    Intent next(Class<?> type) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        return null;
    }

    /** The first shown TextView (after a layout pass) whose text contains the given text. */
    static TextView find(View root, String text) {
        // A forced 1080 by 20000 pixel layout makes RecyclerViews bind rows that a real screen
        // would leave off-screen, so the search can reach long lists.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 20000);
        // Returns the first visible TextView in depth-first order whose text contains the given
        // text, or null if there is none.
        return (TextView) find(root, v -> v instanceof TextView && v.getVisibility() == View.VISIBLE
                && ((TextView) v).getText().toString().contains(text));
    }

    /**
     * Pre-order search: the view is tested before its children and the first match wins, so an
     * outer match hides inner ones.
     */
    static View find(View view, Predicate<View> test) {
        if (test.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks the view, or the nearest parent that takes clicks. */
    static void click(View view) {
        // Climbs from the view to the first ancestor with a click listener, so callers must pass a
        // view that has such an ancestor.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The feed row (the RecyclerView's child) that shows the text. */
    static View row(ProgramActivity program, String text) {
        // Climbs from the matched text to the list's direct child, so later findViewById calls on
        // the row search only that row.
        View list = program.findViewById(R.id.rcl_program_mixed_list);
        View found = find(list, text);
        assertNotNull("no row shows " + text, found);
        while (found.getParent() != list) {
            found = (View) found.getParent();
        }
        return found;
    }

    static boolean has(List<?> items, Predicate<Object> test) {
        // Scans a copy of the list, so the activity can keep changing its live list while a test
        // polls it.
        return new ArrayList<Object>(items).stream().anyMatch(test);
    }

    static boolean text(Object item, String text) {
        // Matches a Conversation or a Twitter Status whose text contains the given text; any other
        // item never matches.
        return (item instanceof Conversation && ((Conversation) item).getText().contains(text))
                || (item instanceof Status && ((Status) item).getText().contains(text));
    }

    Dialog dialog() {
        // The latest dialog Robolectric saw, which may already be dismissed; callers open one
        // right before using it.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * A zero-filled file of the given size in the cache directory; attachment checks only look at
     * the size and the name's extension.
     */
    File file(String name, int bytes) throws Exception {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    /** Opens the comment dialog and picks a file, answering the picker as the gallery would. */
    void pick(ProgramActivity program, int button, File picked) {
        // Storage access is granted first so the pick goes straight to the chooser; the attachment
        // button then starts the chooser, which is answered with RESULT_OK and the file's URI.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        click(program.findViewById(R.id.lyt_program_video_comment_button_wrapper));
        dialog().findViewById(button).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(program).getNextStartedActivityForResult();
        shadowOf(program).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
    }

    @Test
    public void openingChecksInShowsTheProgramAndChecksOutOnClose() {
        // Checking in stores program id "101"; destroying the screen through the controller must
        // check out, which clears the stored id.
        ProgramActivity program = open("News", "Morning Bangkok Report");
        assertEquals("Morning Bangkok Report", ((TextView) program.findViewById(R.id.txt_program_name)).getText().toString());
        assertEquals("101", UserPreferences.getInstance(app).getProgramId());
        controller.pause().stop().destroy();
        TestSupport.waitFor(() -> UserPreferences.getInstance(app).getProgramId().isEmpty());
    }

    @Test
    public void timelineMixesFeedsConversationsTweetsAndYoutubeNewestFirst() throws Exception {
        ProgramActivity program = open("Sports", "Thai League Live");
        // The live list itself, not a copy, so the later reads see what arrived while the test
        // waited.
        List<Object> items = program.mixedItems;
        // Waits until all four sources have delivered at least one item before checking the order.
        TestSupport.waitFor(() -> has(program.mixedItems, o -> o instanceof Status) && has(program.mixedItems, o -> o instanceof YoutubeFeedItem)
                && has(program.mixedItems, o -> o instanceof Feed) && has(program.mixedItems, o -> o instanceof Conversation));
        // The description text comes first and a Feed second; the order check starts at index 3,
        // so it covers only the entries after the first three.
        assertEquals("Live football from Rajamangala stadium.", items.get(0));
        assertTrue(items.get(1) instanceof Feed);
        // Conversation and YouTube times are parsed as UTC with their own formats, and tweets use
        // their Date. Anything that is neither Status nor Conversation is cast to YoutubeFeedItem,
        // so only these three kinds may appear from index 3 on.
        SimpleDateFormat server = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"), youtube = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        server.setTimeZone(TimeZone.getTimeZone("UTC"));
        youtube.setTimeZone(TimeZone.getTimeZone("UTC"));
        long previous = Long.MAX_VALUE;
        for (Object item : items.subList(3, items.size())) {
            long time = item instanceof Status ? ((Status) item).getCreatedAt().getTime()
                    : item instanceof Conversation ? server.parse(((Conversation) item).getCreated()).getTime()
                    : youtube.parse(((YoutubeFeedItem) item).getSnippet().getTopLevelComment().getSnippet().getUpdatedAt()).getTime();
            // previous starts at Long.MAX_VALUE, so the first item always passes, and each later
            // one must not be newer than the one before it.
            assertTrue("newest first", time <= previous);
            previous = time;
        }
        assertNotNull(row(program, "Bangkok 1 - 0 Chiang Mai #ThaiLeague"));
        assertNotNull(row(program, "Chiang Mai deserved a draw."));
        // The feed's sms button opens the SMS app with the number and text.
        program.findViewById(R.id.img_action_button_2).performClick();
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals("smsto:4567 GOAL", sms.getDataString() + " " + sms.getStringExtra("sms_body"));
    }

    @Test
    public void postsPublicCommentWithPictureThenTweetsThroughTwitterConnectRepliesAndRetweets() throws Exception {
        // Posting needs a logged-in user, so the seeded login comes before the screen is opened.
        logIn();
        ProgramActivity program = open("Sports", "Thai League Live");
        // A 2048-byte picture, well under the size limit, so it is accepted as the attachment.
        pick(program, R.id.btn_social_comment_picture_attachment, file("goal.jpg", 2048));
        ((EditText) dialog().findViewById(R.id.edt_social_comment)).setText("What a goal!");
        dialog().findViewById(R.id.btn_post_social_comment).performClick();
        // Waits until the posted comment carries a URL under uploads/, which shows the picture
        // reached the server.
        TestSupport.waitFor(() -> has(program.mixedItems, o -> text(o, "What a goal!") && ((Conversation) o).getUrl() != null
                && ((Conversation) o).getUrl().contains("uploads/")));

        click(program.findViewById(R.id.lyt_program_video_comment_button_wrapper));
        // The Twitter icon switches the dialog to tweeting; the text is appended to whatever the
        // box already holds.
        dialog().findViewById(R.id.img_social_chat_twitter).performClick();
        EditText input = dialog().findViewById(R.id.edt_social_comment);
        input.setText(input.getText() + " Kick-off tweet");
        dialog().findViewById(R.id.btn_post_social_comment).performClick();
        Intent[] login = new Intent[1];
        // Posting without a Twitter session starts TeleTangoTwitterActivity, whose "URL" extra is
        // the sign-in page.
        TestSupport.waitFor(() -> (login[0] = next(TeleTangoTwitterActivity.class)) != null);
        // The user signs in on Twitter's page, which sends the browser on to the callback with a verifier.
        HttpURLConnection page = (HttpURLConnection) new URL(login[0].getStringExtra("URL")).openConnection();
        // Redirects are not followed, so the callback URL with its verifier can be read from the
        // Location header.
        page.setInstanceFollowRedirects(false);
        String callback = page.getHeaderField("Location");
        TeleTangoTwitterActivity twitter = Robolectric.buildActivity(TeleTangoTwitterActivity.class, login[0]).setup().get();
        WebView web = (WebView) find(twitter.getWindow().getDecorView(), v -> v instanceof WebView);
        // Passing the callback to the web view's client lets the sign-in screen pick up the
        // verifier and finish with a result.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback);
        assertTrue(twitter.isFinishing());
        // The sign-in screen's result is handed back to the program screen, which must then post
        // the queued tweet.
        shadowOf(program).receiveResult(login[0], Activity.RESULT_OK, shadowOf(twitter).getResultIntent());
        TestSupport.waitFor(() -> has(program.mixedItems, o -> text(o, "Kick-off tweet")));

        // Replying on the tweet row must add a tweet that starts with the mention handle, as the
        // wait below checks.
        click(row(program, "Line-ups are out").findViewById(R.id.lyt_reply_button));
        ((EditText) dialog().findViewById(R.id.dialog_twitter_reply_message)).setText("See you there #ThaiLeague");
        dialog().findViewById(R.id.twitter_send_reply).performClick();
        TestSupport.waitFor(() -> has(program.mixedItems, o -> text(o, "@thaileague See you there")));
        // The retweet button on that tweet's row must add a Status flagged as a retweet.
        click(row(program, "Bangkok 1 - 0").findViewById(R.id.lyt_retweet_button));
        TestSupport.waitFor(() -> has(program.mixedItems, o -> o instanceof Status && ((Status) o).isRetweet()));
    }

    @Test
    public void likesTheProgramSeesWhoLikedItAndLikesAComment() {
        logIn();
        ProgramActivity program = open("News", "Morning Bangkok Report");
        // The first tap likes the program and is awaited through is_favorite turning 1; a second
        // tap on the liked program opens the likers dialog.
        click(program.findViewById(R.id.lyt_program_video_like_button_wrapper));
        TestSupport.waitFor(() -> program.programView.getProgram().getIs_favorite() == 1);
        click(program.findViewById(R.id.lyt_program_video_like_button_wrapper));
        assertNotNull(find(dialog().findViewById(R.id.list_program_likers), "Somchai Jaidee"));

        TestSupport.waitFor(() -> has(program.mixedItems, o -> text(o, "Thanks for the traffic update")));
        // Liking a comment must mark it liked and raise its count to "1".
        click(row(program, "Thanks for the traffic update").findViewById(R.id.lyt_like_button));
        TestSupport.waitFor(() -> has(program.mixedItems, o -> text(o, "Thanks for the traffic update")
                && ((Conversation) o).isHas_liked() && ((Conversation) o).getLikes().equals("1")));
    }

    @Test
    public void friendsChatPostsAndReceivesPushedMessages() {
        logIn();
        ProgramActivity program = open("News", "Morning Bangkok Report");
        // The floating button opens the friends chat; the wait covers both the shown flag and the
        // input field.
        click(program.findViewById(R.id.img_program_floating_button));
        TestSupport.waitFor(() -> program.chatShown && program.findViewById(R.id.edt_friends_private_comment) != null);
        ((EditText) program.findViewById(R.id.edt_friends_private_comment)).setText("Watching with you ดูด้วยกัน");
        program.findViewById(R.id.img_post_private_chat_button).performClick();
        // A conversation id is set only once the server has accepted the post, so a post that is
        // merely shown locally does not pass.
        TestSupport.waitFor(() -> has(program.friendsConversations, o -> text(o, "Watching with you")
                && ((Conversation) o).getConversation_id() != null));
        assertNotNull(find(program.findViewById(R.id.rcl_program_friends_posts), "ดูด้วยกัน"));

        // Mimics a pushed chat message: the app's local broadcast action, a 200 code, the chat
        // message type, the checked-in program id "101" and the conversation as JSON.
        Intent push = new Intent("teletango_local_broadcast").putExtra("responseCode", 200)
                .putExtra("message", "local_broadcast_chat_notification").putExtra("program_id", "101")
                .putExtra("conversation", "{\"conversation_id\":\"77\",\"name\":\"Nok\",\"text\":\"Hi from the studio\","
                        + "\"created\":\"2026-01-01 10:00:00\"}");
        LocalBroadcastManager.getInstance(program).sendBroadcast(push);
        TestSupport.waitFor(() -> has(program.friendsConversations, o -> text(o, "Hi from the studio")));
        // The new-message indicator must show when a pushed message arrives.
        assertEquals(View.VISIBLE, program.findViewById(R.id.img_new_row_item_notification).getVisibility());
        assertNotNull(find(program.findViewById(R.id.rcl_program_friends_posts), "Hi from the studio"));
    }

    @Test
    public void showsTheDescriptionAndTheLeaderboard() {
        logIn();
        ProgramActivity program = open("News", "Morning Bangkok Report");
        // "View more" on the description opens the description web view, and the screen must then
        // report a content URL.
        click(find(program.findViewById(R.id.rcl_program_mixed_list), "View more"));
        TestSupport.waitFor(() -> program.findViewById(R.id.web_view_description) != null);
        assertNotNull(program.getContentUrl());

        // The menu button and its Leaderboard come with the app's settings, from the server at the start (code 31).
        click(program.findViewById(R.id.txt_program_context_button));
        // The context menu is a platform AlertDialog list whose first entry must be Leaderboard;
        // clicking position 0 opens the leaderboard dialog.
        ListView menu = ((AlertDialog) dialog()).getListView();
        assertEquals("Leaderboard", menu.getAdapter().getItem(0).toString());
        menu.performItemClick(null, 0, 0);
        TestSupport.waitFor(() -> dialog() != null && dialog().findViewById(R.id.score_boardListView) != null);
        assertTrue(dialog().isShowing());

        // A row of a friend with a game profile, recycled for a friend without one, shows no score bars.
        Gamification profile = new Gamification();
        profile.setTotal_points("30");
        profile.setPlayed_program_games_points("10");
        profile.setPlayed_ad_games_points("20");
        LeaderBoardFriend played = new LeaderBoardFriend(), unplayed = new LeaderBoardFriend();
        played.setGamificationprofile(profile);
        unplayed.setProgram_points("5");
        // The adapter is built directly to test view recycling: row 0 is made for the friend with
        // a game profile (30 points split 10 and 20), then reused for the friend without one.
        LeaderBoardAdapter board = new LeaderBoardAdapter(Arrays.asList(played, unplayed), program);
        View row = board.getView(0, null, null);
        board.getView(1, row, null);
        // Reusing the row for the friend without a game profile must hide both score bars left
        // over from the first binding.
        assertEquals(View.GONE, row.findViewById(R.id.program_game_score_graph).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.ad_game_score_graph).getVisibility());
    }

    /**
     * Index of the first item that matches; throws AssertionError when none does, so a missing
     * item fails the test.
     */
    static int first(List<Object> items, Predicate<Object> test) {
        for (int i = 0; i < items.size(); i++) {
            if (test.test(items.get(i))) return i;
        }
        throw new AssertionError("no such item");
    }

    /** A feed row's holder recycled for the next items, as the list does when it scrolls. */
    @Test
    public void recycledFeedRowShowsTheNextItemsTextAndTimeAndNoOldQuestion() {
        ProgramActivity program = open("News", "Morning Bangkok Report");
        TestSupport.waitFor(() -> has(program.mixedItems, o -> o instanceof Feed) && has(program.mixedItems, o -> o instanceof Conversation));
        RecyclerView list = program.findViewById(R.id.rcl_program_mixed_list);
        List<Object> items = program.mixedItems;
        // One holder is created directly with view type 1 and bound to three items in turn, as
        // recycling does when the list scrolls.
        ProgramMixedViewHolder holder = (ProgramMixedViewHolder) list.getAdapter().createViewHolder(list, 1);
        // Binding the game feed (game_num "1") first leaves its question on the holder for the
        // next binding to clear.
        list.getAdapter().bindViewHolder(holder, first(items, o -> o instanceof Feed && "1".equals(((Feed) o).getGame_num())));
        // setFeed_text changes the live item, so the next binding sees a feed with empty text.
        int plain = first(items, o -> o instanceof Feed && ((Feed) o).getFeed_text().startsWith("Heavy rain"));
        ((Feed) items.get(plain)).setFeed_text("");   // a feed without text
        list.getAdapter().bindViewHolder(holder, plain);
        // After being rebound to the plain feed, the holder must hide the earlier question.
        assertEquals(View.GONE, holder.gameQuestion.getVisibility());
        list.getAdapter().bindViewHolder(holder, first(items, o -> o instanceof Conversation));
        // Rebinding to a conversation must show the text and time views that the feed bindings may
        // have hidden.
        assertEquals(View.VISIBLE, holder.itemText.getVisibility());
        assertEquals(View.VISIBLE, holder.itemTime.getVisibility());
    }

    @Test
    public void descriptionPhoneLinkOnADeviceWithoutADialerLeavesThePage() {
        UserPreferences.getInstance(app).setProgramId("103");   // World Tonight: its description is a web page
        // Opened straight from an intent, with no landing screen or check-in wait; only the list
        // and its "View more" are awaited.
        ProgramActivity program = Robolectric.buildActivity(ProgramActivity.class, new Intent(app, ProgramActivity.class)).setup().get();
        TextView[] more = new TextView[1];
        TestSupport.waitFor(() -> program.findViewById(R.id.rcl_program_mixed_list) != null
                && (more[0] = find(program.findViewById(R.id.rcl_program_mixed_list), "View more")) != null);
        click(more[0]);
        TestSupport.waitFor(() -> program.findViewById(R.id.web_view_description) != null);
        WebView page = program.findViewById(R.id.web_view_description);
        // With no dialer registered and checkActivities on, the tel: link cannot open; the client
        // must still return true, so the web view does not load it.
        shadowOf(app).checkActivities(true);
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel://5551234"));
    }

    @Test
    public void quizAnsweredWrongIsKeptActionButtonsAndZoomedImage() {
        ProgramActivity program = open("News", "Morning Bangkok Report");
        TestSupport.waitFor(() -> has(program.mixedItems, o -> o instanceof Feed));
        // Tapping the wrong option must store "Wrong" for the program's game "1" and turn the
        // option's text white.
        TextView wrong = find(row(program, "which line goes to the airport"), "MRT Blue");
        wrong.performClick();
        assertEquals("Wrong", AdServerDatabase.getInstance(app).getProgramGameStatus("Morning Bangkok Report", "1").getStatus());
        assertEquals(Color.WHITE, wrong.getCurrentTextColor());

        // Action button 0 opens a dialog with the tips text, and button 1 dials the feed's number.
        program.findViewById(R.id.img_action_button_0).performClick();
        assertNotNull(find(dialog().findViewById(R.id.feed_action_button_text).getRootView(), "traffic tips"));
        program.findViewById(R.id.img_action_button_1).performClick();
        assertEquals("tel:021234567", shadowOf(app).getNextStartedActivity().getDataString());

        // A second open() builds a new landing screen and replaces the controller; the earlier
        // screen stays open.
        ProgramActivity idol = open("Entertainment", "Tango Idol");
        TestSupport.waitFor(() -> has(idol.mixedItems, o -> o instanceof Feed));
        // Tapping a feed's picture opens ZoomImageActivity.
        row(idol, "eight singers").findViewById(R.id.img_program_list_item_attachment_image).performClick();
        assertEquals(ZoomImageActivity.class.getName(), next(ZoomImageActivity.class).getComponent().getClassName());
    }

    @Test
    public void quizAnsweredRightIsKept() {
        ProgramActivity program = open("News", "Morning Bangkok Report");
        TestSupport.waitFor(() -> has(program.mixedItems, o -> o instanceof Feed));
        // Tapping the right option must store "Correct" for the same program and game.
        find(row(program, "which line goes to the airport"), "Airport Rail Link").performClick();
        assertEquals("Correct", AdServerDatabase.getInstance(app).getProgramGameStatus("Morning Bangkok Report", "1").getStatus());
    }

    @Test
    public void attachmentsOverTheSizeOrOfAnotherTypeAreRefused() throws Exception {
        logIn();
        ProgramActivity program = open("News", "Morning Bangkok Report");
        // A file of exactly 5 × 1024 × 1024 = 5242880 bytes is refused, so only pictures strictly
        // smaller than that pass; the path stays null.
        pick(program, R.id.btn_social_comment_picture_attachment, file("big.jpg", 5 * 1024 * 1024));
        assertEquals("Please select Images Smaller than 5MB", ShadowToast.getTextOfLatestToast());
        assertNull(program.attachmentPath);
        // A small .avi is refused for its type, while a .mp4 of 1024 bytes is accepted and its
        // path kept.
        pick(program, R.id.btn_social_comment_video_attachment, file("clip.avi", 1024));
        assertEquals("Please select Mp4 format Videos Smaller than 5MB", ShadowToast.getTextOfLatestToast());
        assertNull(program.attachmentPath);
        pick(program, R.id.btn_social_comment_video_attachment, file("clip.mp4", 1024));
        assertTrue(program.attachmentPath.endsWith("clip.mp4"));
    }

    @Test
    public void refreshesOnceAMinuteOnlyWhileLoggedIn() throws Exception {
        ProgramActivity program = open("News", "Morning Bangkok Report");
        ProgramView first = program.programView;
        // A real sleep of just over a minute, then the main looper runs its due tasks; while
        // logged out the program view must stay the same object.
        Thread.sleep(61000);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(first, program.programView);
        // Once logged in, another minute must bring a new program view, which the wait detects by
        // identity.
        logIn();
        Thread.sleep(61000);
        TestSupport.waitFor(() -> program.programView != first);
    }
}
