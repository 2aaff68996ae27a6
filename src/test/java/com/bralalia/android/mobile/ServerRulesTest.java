/*
 * Runs requests through the ApiCentralTT singleton as a seeded user and checks what its parsing
 * returns. A posted comment and a favourite must reappear in a later program view. Lounge pages
 * must not repeat programs, search must match words and prefixes, several reply types must parse,
 * and bad requests must end in onApiError. setUp stores a user id and key in AppPreferences, and
 * two tests change them mid-test to see the effect on their later requests. Each request goes
 * through send, which blocks until the listener holds a response or an error.
 */
package com.bralalia.android.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bralalia.android.mobile.callback.ApiResponseListener;
import com.bralalia.android.mobile.model.Conversation;
import com.bralalia.android.mobile.model.ConversationsList;
import com.bralalia.android.mobile.model.GenericListResponse;
import com.bralalia.android.mobile.model.LoungeResponse;
import com.bralalia.android.mobile.model.NotificationResponse;
import com.bralalia.android.mobile.model.Program;
import com.bralalia.android.mobile.model.ProgramLeaderboardResponse;
import com.bralalia.android.mobile.model.ProgramView;
import com.bralalia.android.mobile.model.TangoFeedResponse;
import com.bralalia.android.mobile.util.ApiCentralTT;
import com.bralalia.android.mobile.util.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * The rules the jobs rest on, through ApiCentralTT's own requests and parsing against the stand-in
 * server: what the app sends comes back in later replies, paging, search, and error replies.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ServerRulesTest {

    private ApiCentralTT api;
    private AppPreferences prefs;

    @Before
    public void setUp() {
        TestSupport.start();
        Context context = RuntimeEnvironment.getApplication();
        prefs = AppPreferences.getInstance(context);
        api = ApiCentralTT.getInstance(context);
        // A user of the seed data, as a login would store it.
        prefs.setAppUserId("9002");
        // The key pairs with the id above; errorRepliesReachOnApiError replaces it alone to get a
        // rejected request.
        prefs.setApiKey("seedkey9002");
    }

    /** One request's outcome: the parsed reply or the error text. */
    private static class Outcome implements ApiResponseListener {
        /**
         * Stays null until onApiResponse runs; send polls it together with error to know the
         * request has finished.
         */
        Object response;
        String error;

        @Override
        public void onApiResponse(int api_id, Object response) {
            this.response = response;
        }

        @Override
        public void onApiError(int api_id, String message) {
            error = message;
        }

        /**
         * Progress is ignored, since send waits only for a final response or error.
         */
        @Override
        public void onApiProgress(int api_id, long current, long total) {
        }
    }

    /**
     * Arguments must come in key, value pairs: send(36, "program_id", "109") builds
     * {program_id=109}, and an odd count throws at keyValues[i + 1].
     */
    private Outcome send(int code, String... keyValues) {
        HashMap<String, String> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) params.put(keyValues[i], keyValues[i + 1]);
        Outcome outcome = new Outcome();
        api.sendRequest(code, params, outcome, "TEST");
        // Blocks until either callback has fired; callers then cast response to the model that
        // request code parses into.
        TestSupport.waitFor(() -> outcome.response != null || outcome.error != null);
        return outcome;
    }

    /**
     * Sends request 33 with check_out false and returns the ProgramView, read both before and
     * after a change to compare state.
     */
    private ProgramView checkIn(String programId) {
        return (ProgramView) send(33, "program_id", programId, "check_out", "false", "unique_id", "1", "terminal", "Android/Mobile").response;
    }

    @Test
    public void commentAndFavouriteComeBackInTheProgramView() {
        // nanoTime makes the text unique per run, so finding it first proves this post is the
        // newest and not a leftover.
        String text = "Number four again " + System.nanoTime();
        ConversationsList posted = (ConversationsList) send(35, "type", "program", "program_id", "109", "text", text,
                "app_type", "consumer").response;
        assertEquals(200, posted.getResponseCode());
        assertEquals(text, posted.getList().get(0).getText());
        assertTrue(posted.getList().get(0).is_mine());

        // The count is read before favouriting so the check is a rise of exactly one rather than a
        // fixed seed value.
        int favsBefore = checkIn("109").getProgram().getNbr_favs();
        send(36, "program_id", "109");
        ProgramView view = checkIn("109");
        Conversation newest = view.getConversations().get(0);
        assertEquals(text, newest.getText());
        assertEquals("Malee Srisuk", newest.getName());
        assertEquals(1, view.getProgram().getIs_favorite());
        assertEquals(favsBefore + 1, view.getProgram().getNbr_favs());
        // The newest liker is expected at the end of the like list.
        assertEquals("Malee Srisuk", view.getLike_user_list().get(view.getLike_user_list().size() - 1).getName());

        // Another user sees the favourite in the count but not as their own.
        prefs.setAppUserId("9003");
        prefs.setApiKey("seedkey9003");
        // Checked after switching both id and key, so is_favorite follows the asking user while
        // the count does not.
        assertEquals(0, checkIn("109").getProgram().getIs_favorite());
    }

    @Test
    public void loungePagesFollowEachOther() {
        LoungeResponse first = (LoungeResponse) send(32, "app", "TeleTango", "terminal", "Android/Mobile", "all_channel_data", "1",
                "page_number", "0", "page_size", "15", "unique_id", "1").response;
        LoungeResponse second = (LoungeResponse) send(32, "app", "TeleTango", "terminal", "Android/Mobile", "all_channel_data", "1",
                "page_number", "1", "page_size", "15", "unique_id", "1").response;
        // The next page number is one past the requested one: page 0 gives 1, page 1 gives 2.
        assertEquals(1, first.getNext_page_number());
        assertEquals(2, second.getNext_page_number());
        assertEquals(15, first.getLoungePrograms().size());
        assertFalse(second.getLoungePrograms().isEmpty());
        Set<String> ids = new HashSet<>();
        for (Program p : first.getLoungePrograms()) ids.add(p.getId());
        // ids.add returns false on a repeated id, so any program on both pages fails with its name
        // as the message.
        for (Program p : second.getLoungePrograms()) assertTrue(p.getName(), ids.add(p.getId()));
        assertFalse(first.getChannels().isEmpty());

        LoungeResponse sports = (LoungeResponse) send(32, "app", "TeleTango", "terminal", "Android/Mobile", "channel_id", "2",
                "channel_name", "ALL", "all_subchannel_data", "1", "page_number", "0", "page_size", "15", "unique_id", "1").response;
        // Every program in channel 2 must carry one of these words in its name; an empty list
        // would pass.
        for (Program p : sports.getLoungePrograms()) assertTrue(p.getName(), p.getName().matches(".*(Football|Muay Thai|Thai League|Sports).*"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void searchFindsProgramsByWordsAndPrefix() {
        // Both words must match: "muay fight" must give exactly one program.
        GenericListResponse<Program> words = (GenericListResponse<Program>) send(40, "query", "muay fight").response;
        assertEquals(1, words.getList().size());
        assertEquals("Muay Thai Fight Night", words.getList().get(0).getName());

        // Code 39 takes a partial word: "temp" must rank Temple Tales first.
        GenericListResponse<Program> prefix = (GenericListResponse<Program>) send(39, "query", "temp").response;
        assertEquals("Temple Tales", prefix.getList().get(0).getName());
    }

    @Test
    public void feedsNotificationsAndLeaderboardParse() {
        TangoFeedResponse feed = (TangoFeedResponse) send(42, "program_id", "101").response;
        assertEquals("Nok", feed.getJockey_name());
        assertEquals(3, feed.getAction_btns().size());
        assertEquals("Airport Rail Link", feed.getFeeds().get(1).getGame_answer());

        NotificationResponse notifications = (NotificationResponse) send(47, "limit", "20", "page", "0").response;
        assertEquals("Live now", notifications.getList().get(0).getTitle_text());

        ProgramLeaderboardResponse board = (ProgramLeaderboardResponse) send(83, "program_id", "101", "ad_campaign_id", "0").response;
        assertNotNull(board.getAppUserProgramAdsStats());
        assertEquals("Morning Bangkok Report", board.getAppUserProgramAdsStats().getProgram_name());
    }

    @Test
    public void errorRepliesReachOnApiError() {
        // Only the presence of an error is checked, not its text.
        assertNotNull(send(61, "program_id", "102").error);
        assertNotNull(send(33, "program_id", "nope", "check_out", "false", "unique_id", "1").error);
        assertNotNull(send(42, "program_id", "102").error);
        // The id is still 9002; the wrong key alone must make the lounge request fail.
        prefs.setApiKey("wrong");
        assertNotNull(send(32, "page_number", "0", "page_size", "15", "unique_id", "1").error);
    }
}
