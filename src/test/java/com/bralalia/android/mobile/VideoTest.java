/*
 * Drives ProgramActivity against the test server and checks its video behaviour per program id.
 * 106 covers play, pause, seek, audio track choice and full screen; 101 covers insert videos with
 * their overlay ads, skip button and quiz. 105 covers YouTube links and 104 a document download.
 * Each test calls open(), which stores the program id in UserPreferences and builds the screen,
 * then polls the shared ExoVideoPlayer for its state. Time moves in two ways: idle() advances the
 * main looper's clock, while TestSupport.waitFor() polls in real time until a condition holds or
 * 10 s pass.
 */
package com.bralalia.android.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.bralalia.android.mobile.activity.ProgramActivity;
import com.bralalia.android.mobile.activity.YouTubePlayerActivity;
import com.bralalia.android.mobile.model.InsertVideo;
import com.bralalia.android.mobile.model.Program;
import com.bralalia.android.mobile.util.ExoVideoPlayer;
import com.bralalia.android.mobile.util.UserPreferences;
import com.bralalia.android.thailand_tango.mobile.R;
import com.google.android.youtube.player.YouTubePlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

/** Program video jobs (issue 12 job 7) and YouTubePlayerActivity (issue 13 job 2), from the program screen. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    private ExoVideoPlayer player;
    private ProgramActivity activity;
    /**
     * Set by open(). The controller is kept so a test can send a configuration change to the same
     * activity.
     */
    private ActivityController<ProgramActivity> controller;

    @Before
    public void setUp() {
        TestSupport.start();
        // Must be read after TestSupport.start(), which clears ExoVideoPlayer's static instance
        // field; read earlier, it would be the player left over from the previous test.
        player = ExoVideoPlayer.getInstance();
    }

    /** Opens a program the way the EPG and the lounge do: its id in the session, then the program screen. */
    private ProgramActivity open(String programId) {
        Application app = RuntimeEnvironment.getApplication();
        // The intent carries no extras, so the program id reaches the screen only through
        // UserPreferences and has to be stored before the activity is built.
        UserPreferences.getInstance(app).setProgramId(programId);
        controller = Robolectric.buildActivity(ProgramActivity.class, new Intent(app, ProgramActivity.class)).setup();
        activity = controller.get();
        // Waits until the program name view exists, so the assertions that follow run against the
        // screen's layout; fails after 10 s.
        TestSupport.waitFor(() -> activity.findViewById(R.id.txt_program_name) != null);
        return activity;
    }

    private void idle(long seconds) {
        // idleFor advances the looper clock and runs whatever falls due, so delayed posts such as
        // the 1.5 s autoplay fire without real waiting. The tests also expect the player's
        // position to follow this clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Autoplay (the default setting) starts the content 1.5 s after the screen opens. */
    private void waitUntilPlaying() {
        // Two seconds of looper time cover the 1.5 s autoplay delay. After that, polling waits for
        // playback, a known duration and the buffering spinner being gone.
        idle(2);
        TestSupport.waitFor(() -> player.isPlaying() && player.getDuration() > 0
                && activity.findViewById(R.id.pb_program_video_on_buffering_logo).getVisibility() == View.GONE);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    @Test
    public void playPauseSeekFullScreenAndAudioTrack() {
        open("106");
        waitUntilPlaying();
        assertEquals(View.GONE, view(R.id.img_program_video_thumbnail).getVisibility());
        // Program 106's content is expected to last 60000 ms, the same figure waitForContent uses
        // to tell content from an insert.
        assertEquals(60000, player.getDuration());
        long before = player.getPosition();
        idle(3);
        // After idle(3) the position must have moved on by at least 3000 ms.
        assertTrue(player.getPosition() >= before + 3000);

        // Two audio languages and none chosen yet: the dialog opens by itself; pick the second track.
        assertEquals(View.VISIBLE, view(R.id.txt_select_track).getVisibility());
        // The track dialog opened by itself, so it is the most recent dialog.
        Dialog tracks = ShadowDialog.getLatestDialog();
        ListView list = tracks.findViewById(R.id.list_audio_tracks);
        // populateItems makes the ListView create its rows without a layout pass, so getChildCount
        // counts the two tracks.
        shadowOf(list).populateItems();
        assertEquals(2, list.getChildCount());
        // A click on the second row's checkbox must both close the dialog and store that track's
        // language as the chosen one.
        list.getChildAt(1).findViewById(R.id.chk_language).performClick();
        assertFalse(tracks.isShowing());
        assertEquals(player.getAudioLanguages().get(1),
                UserPreferences.getInstance(activity).getSelectedAudioLanguage());

        view(R.id.exo_pause).performClick();
        assertFalse(player.isPlaying());
        long paused = player.getPosition();
        // While paused, two seconds of looper time must leave the position unchanged.
        idle(2);
        assertEquals(paused, player.getPosition());

        // Scrubbing to the middle of the time bar seeks there and plays on.
        View timeBar = view(R.id.exo_progress);
        // The touch lands at half the bar's width, which on a 60000 ms video should seek near
        // 30000 ms; the assert below allows a margin of 1000 ms.
        float middle = timeBar.getWidth() / 2f;
        timeBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, middle, 5, 0));
        timeBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, middle, 5, 0));
        TestSupport.waitFor(player::isPlaying);
        assertEquals(30000, player.getPosition(), 1000);

        // Each click toggles the wrapper's height between MATCH_PARENT and the
        // program_screen_video_player_height dimension; the second click must restore that exact
        // pixel size.
        view(R.id.img_full_screen_toggle_button).performClick();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view(R.id.lyt_video_player_wrapper).getLayoutParams().height);
        view(R.id.img_full_screen_toggle_button).performClick();
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.program_screen_video_player_height),
                view(R.id.lyt_video_player_wrapper).getLayoutParams().height);
    }

    @Test
    public void turningThePhoneDuringAVideoGoesFullScreen() {
        open("106");
        // Switches the emulated device to landscape, and configurationChange then delivers the new
        // configuration to the running screen.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // assertSame shows the activity handled the change itself instead of being recreated, so
        // the view checked next belongs to the same instance.
        assertSame(activity, controller.get());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view(R.id.lyt_video_player_wrapper).getLayoutParams().height);
    }

    private ViewGroup overlay() {
        // The first child of the overlay wrapper is the overlay ad view currently placed in it;
        // the helpers below read its text and buttons from there.
        return (ViewGroup) ((ViewGroup) view(R.id.lyt_program_overlay_ads_wrapper)).getChildAt(0);
    }

    private void waitForInsertVideo(InsertVideo insert) {
        // Advances the clock past the 2 s autoplay window plus the insert's start offset; a
        // start_offset_secs of 5 idles 7 s.
        idle(2 + insert.getStart_offset_secs());
        // An insert video is recognised by its 10000 ms duration and a visible ad label. Content,
        // in waitForContent, is recognised by 60000 ms and the label being gone.
        TestSupport.waitFor(() -> player.isPlaying() && player.getDuration() == 10000
                && view(R.id.txt_program_video_overlay_ad_label).getVisibility() == View.VISIBLE);
    }

    private void waitForContent() {
        TestSupport.waitFor(() -> player.isPlaying() && player.getDuration() == 60000
                && view(R.id.txt_program_video_overlay_ad_label).getVisibility() == View.GONE);
    }

    /** Plays on to the content's first overlay ad (a quiz) and answers it with the given option. */
    private Button answerQuiz(int option) {
        // Idles to just past 31 s into the content, where the first overlay quiz is expected. At
        // position 12000 ms this idles (31000 - 12000) / 1000 + 1 = 20 s; with no known duration
        // it idles the full 32 s.
        idle((player.getDuration() > 0 ? 31000 - player.getPosition() : 31000) / 1000 + 1);
        // The question shown must match the one in the program's first overlay ad.
        assertEquals(activity.programView.getProgram().getOverlay_ads_list().get(0).getAd_feed_overlay_quiz_question(),
                ((android.widget.TextView) overlay().findViewById(R.id.txt_ad_game_question)).getText().toString());
        // option is a view id such as R.id.ad_option1, looked up inside the overlay.
        Button answer = overlay().findViewById(option);
        answer.performClick();
        return answer;
    }

    @Test
    public void insertVideoCallToActionSkipAndQuiz() {
        open("101");
        InsertVideo insert = activity.programView.getInsert_videos().get(0);
        waitForInsertVideo(insert);
        // Right after the insert starts, the skip button stays hidden.
        assertEquals(View.GONE, view(R.id.txt_program_video_overlay_ad_skip_button).getVisibility());

        // The insert video's call to action shows in its window and answers a tap.
        idle(insert.getOverlay_ads_list().get(0).getAd_feed_offsetsecs() + 1);
        assertEquals(insert.getOverlay_ads_list().get(0).getAd_feed_overlay_text(),
                ((android.widget.TextView) overlay().findViewById(R.id.txt_ad_c2a_text)).getText().toString());
        overlay().performClick();
        assertTrue(insert.getOverlay_ads_list().get(0).isResponded());
        Intent dial = shadowOf(activity).getNextStartedActivity();
        // Action and data are joined into one string so that a mismatch shows both in one failure
        // message.
        assertEquals(Intent.ACTION_DIAL + " tel:021234567", dial.getAction() + " " + dial.getDataString());

        // By now more than skip_after seconds of the insert have played, so the skip button must
        // be visible, and its click must bring the content back.
        idle(insert.getSkip_after() + 1);
        assertEquals(View.VISIBLE, view(R.id.txt_program_video_overlay_ad_skip_button).getVisibility());
        view(R.id.txt_program_video_overlay_ad_skip_button).performClick();
        waitForContent();
        assertEquals(View.GONE, view(R.id.txt_program_video_overlay_ad_skip_button).getVisibility());

        Button answer = answerQuiz(R.id.ad_option1);
        assertEquals("Robusta", answer.getText().toString());
        // getCreatedFromResId tells which drawable the button's background was loaded from;
        // ad_option1, "Robusta", must be marked correct.
        assertEquals(R.drawable.game_answered_correct_background, shadowOf(answer.getBackground()).getCreatedFromResId());
    }

    /** Rules: the insert video switches in 1 s before its offset, is not skippable before skip_after, and when
     * it ends content resumes where it stopped; a wrong quiz answer is marked incorrect. */
    @Test
    public void insertVideoSwitchingSkipAfterAndWrongAnswer() {
        open("101");
        InsertVideo insert = activity.programView.getInsert_videos().get(0);
        waitForInsertVideo(insert);
        assertTrue(insert.isAdShown());
        // One second short of skip_after, the button must still be hidden.
        idle(insert.getSkip_after() - 1);
        assertEquals(View.GONE, view(R.id.txt_program_video_overlay_ad_skip_button).getVisibility());

        // Idles through the rest of the insert in whole seconds plus one. A 10000 ms insert at
        // 4000 ms gives 6 + 1 = 7 s, so the insert ends on its own rather than being skipped.
        idle((player.getDuration() - player.getPosition()) / 1000 + 1);
        waitForContent();
        // Content must resume near where it stopped. With an offset of 5 s it must be below 7500
        // ms, well short of where it would be had it run on through the 10 s insert.
        assertTrue(player.getPosition() < insert.getStart_offset_secs() * 1000L + 2500);

        Button answer = answerQuiz(R.id.ad_option2);
        assertEquals(R.drawable.game_answered_incorrect_background, shadowOf(answer.getBackground()).getCreatedFromResId());
    }

    @Test
    public void skippingAnInsertVideoLetsTheNextOnePlay() {
        open("101");
        InsertVideo insert = activity.programView.getInsert_videos().get(0);
        // A second insert built here and appended to the loaded program's list. It reuses the
        // first insert's video, so it also meets the 10000 ms check in waitForInsertVideo.
        InsertVideo next = new InsertVideo();
        next.setId("602");
        next.setRecorded_video(insert.getRecorded_video());
        next.setSkip_after(5);
        next.setStart_offset_secs(5);
        activity.programView.getInsert_videos().add(next);
        waitForInsertVideo(insert);
        idle(insert.getSkip_after() + 1);
        view(R.id.txt_program_video_overlay_ad_skip_button).performClick();
        waitForContent();
        waitForInsertVideo(next);
        // The second insert being shown proves that skipping the first does not stop later ones
        // from playing.
        assertTrue(next.isAdShown());
    }

    @Test
    public void youTubeLinkOpensTheStandalonePlayer() {
        open("105");
        // Program 105 carries a YouTube link. By default Robolectric lets any intent start, so
        // here the standalone player's action is expected.
        view(R.id.img_program_video_play_icon).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.google.android.youtube.api.StandalonePlayerActivity.START", started.getAction());
        assertEquals("tl2024final", started.getStringExtra("video_id"));
    }

    @Test
    public void youTubePlayerActivityPlaysWithoutTheYouTubeApp() throws Exception {
        open("105");
        // With checkActivities(true), starting an intent that no activity handles throws
        // ActivityNotFoundException, as on a device without the YouTube app. The screen is then
        // expected to open YouTubePlayerActivity instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        view(R.id.img_program_video_play_icon).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(YouTubePlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("105", started.getStringExtra("program_id"));

        YouTubePlayerActivity youTube = Robolectric.buildActivity(YouTubePlayerActivity.class, started).setup().get();
        idle(3);
        // The player field is private, so it is read by reflection. After 3 s of looper time its
        // position must be at least 3000 ms.
        Field field = YouTubePlayerActivity.class.getDeclaredField("player");
        field.setAccessible(true);
        YouTubePlayer youTubePlayer = (YouTubePlayer) field.get(youTube);
        assertTrue(youTubePlayer.getCurrentTimeMillis() >= 3000);
        youTube.onBackPressed();
        assertTrue(youTube.isFinishing());
    }

    @Test
    public void youTubePlayerActivityTakesTheIdOfALongerWatchLinkAndOfAShortLink() throws Exception {
        Field videoId = YouTubePlayerActivity.class.getDeclaredField("videoId");
        videoId.setAccessible(true);
        // Both the long watch link with an extra t=30s parameter and the short youtu.be form must
        // yield the bare id tl2024final. The link is passed as the assert message so that a
        // failure names it.
        for (String link : new String[]{"https://www.youtube.com/watch?v=tl2024final&t=30s", "https://youtu.be/tl2024final"}) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), YouTubePlayerActivity.class)
                    .putExtra("video_url", link).putExtra("program_id", "105").putExtra("program_name", "Thai League Final");
            YouTubePlayerActivity youTube = Robolectric.buildActivity(YouTubePlayerActivity.class, intent).setup().get();
            assertEquals(link, "tl2024final", videoId.get(youTube));
        }
    }

    @Test
    public void documentDownloadsWithProgressAndOpens() throws Exception {
        open("104");
        // Program 104 has a document and no video, so the thumbnail for the no-video case is
        // shown. Tapping it opens a dialog with a donut progress view that must close when the
        // download ends.
        assertEquals(View.VISIBLE, view(R.id.img_program_no_video_thumbnail).getVisibility());
        view(R.id.img_program_no_video_thumbnail).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertNotNull(progress.findViewById(R.id.donut_progress));
        TestSupport.waitFor(() -> !progress.isShowing());

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("application/pdf", opened.getType());
        // The data URI's authority must be the app's provider_authorities string, not a plain file
        // path.
        assertEquals(activity.getString(R.string.provider_authorities), opened.getData().getAuthority());
        assertTrue(new File(activity.getCacheDir(), "asia-markets.pdf").length() > 0);

        // A document whose name has no extension (e.g. a download link) opens from the cache as any type.
        Field document = Program.class.getDeclaredField("document");
        document.setAccessible(true);
        document.set(activity.programView.getProgram(), activity.programView.getProgram().getDocument().replace(".pdf", ""));
        assertTrue(new File(activity.getCacheDir(), "asia-markets").createNewFile());
        view(R.id.img_program_no_video_thumbnail).performClick();
        assertEquals("*/*", shadowOf(activity).getNextStartedActivity().getType());
    }
}
