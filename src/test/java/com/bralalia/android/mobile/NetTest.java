/*
 * Exercises ApiCentralTT's requests and the app's push handling. The request tests start a JDK
 * HttpServer on a free loopback port that stores each request by path (method, query, content type
 * and body) and answers from the replies map, then point the app's servers and the networking
 * library at it. Requests go out with numeric codes, and the shared listener files replies, errors
 * and upload progress by code; tests wait on those maps and then inspect what the server saw. The
 * push tests feed a receive intent to the listener service, collect the app's local broadcasts and
 * read back the notifications it posts.
 */
package com.bralalia.android.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;

import com.androidnetworking.AndroidNetworking;
import com.bralalia.android.mobile.activity.ProgramActivity;
import com.bralalia.android.mobile.activity.SplashActivity;
import com.bralalia.android.mobile.callback.ApiResponseListener;
import com.bralalia.android.mobile.receiver.MyGcmListenerService;
import com.bralalia.android.mobile.receiver.RegistrationIntentService;
import com.bralalia.android.mobile.util.AdServerDatabase;
import com.bralalia.android.mobile.util.ApiCentralTT;
import com.bralalia.android.mobile.util.AppPreferences;
import com.bralalia.android.mobile.util.UserPreferences;
import com.bralalia.android.thailand_tango.mobile.R;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * ApiCentralTT's requests over the networking replacement (against a recording server on 127.0.0.1), and push
 * registration and receipt on the GCM stand-in (against the stand-in server).
 */
@RunWith(RobolectricTestRunner.class)
public class NetTest {

    private HttpServer server;
    /**
     * Maps each path to {method, query, Content-Type, body} of the latest request on that path. It
     * is concurrent because server threads write to it while the test thread reads.
     */
    private final Map<String, String[]> seen = new ConcurrentHashMap<>();
    /**
     * Maps a path to its reply body. A value starting with "HTTP " sets the status, and "SLOW"
     * delays the default reply.
     */
    private final Map<String, String> replies = new ConcurrentHashMap<>();
    /**
     * Filled by the listener and keyed by the request code passed to sendRequest, so a test can
     * wait for one request among several.
     */
    private final Map<Integer, Object> answers = new ConcurrentHashMap<>();
    private final Map<Integer, String> errors = new ConcurrentHashMap<>();
    /**
     * Holds every progress callback as {current, total}, in arrival order.
     */
    private final List<long[]> progress = new ArrayList<>();
    private ApiCentralTT api;
    private AppPreferences prefs;
    private Application app;

    private final ApiResponseListener listener = new ApiResponseListener() {
        @Override
        public void onApiResponse(int code, Object response) {
            answers.put(code, response);
        }

        @Override
        public void onApiError(int code, String error) {
            errors.put(code, error);
        }

        @Override
        public void onApiProgress(int code, long current, long total) {
            progress.add(new long[]{current, total});
        }
    };

    @Before
    public void setUp() {
        TestSupport.start();
        app = RuntimeEnvironment.getApplication();
        prefs = AppPreferences.getInstance(app);
        api = ApiCentralTT.getInstance(app);
    }

    @After
    public void tearDown() {
        // Only tests that called record() have a server to stop, and a delay of 0 stops it without
        // waiting.
        if (server != null) {
            server.stop(0);
        }
    }

    /** Points the app at a server that records each request and answers from replies. */
    private void record() throws Exception {
        // Port 0 asks the OS for a free port, which is read back below to build the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads the whole body before answering, so form and multipart bodies are recorded in
            // full.
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            seen.put(path, new String[]{exchange.getRequestMethod(), exchange.getRequestURI().getQuery(),
                    exchange.getRequestHeaders().getFirst("Content-Type"), body.toString("UTF-8")});
            // Paths with no entry in replies get {"responseCode":200}.
            String reply = replies.getOrDefault(path, "{\"responseCode\":200}");
            int status = 200;
            // For "HTTP 500 {...}", characters 5 to 8 give status 500 and everything from
            // character 9 on is the body.
            if (reply.startsWith("HTTP ")) {
                status = Integer.parseInt(reply.substring(5, 8));
                reply = reply.substring(9);
            } else if (reply.equals("SLOW")) {
                // SLOW holds the reply for 300 ms, so a test can cancel the request while it is in
                // flight.
                try {
                    Thread.sleep(300);
                } catch (InterruptedException ignored) {
                }
                reply = "{\"responseCode\":200}";
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count, not the string length, so replies with non-ASCII
            // text are sent whole.
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // Both server settings point here, and the key and user id set here are the values the
        // assertions look for in outgoing requests.
        prefs.setApptaServer(base);
        prefs.setHostServer(base);
        prefs.setApiKey("key1");
        prefs.setAppUserId("u1");
        // The client handed in sends Google's hosts to the same server.
        AndroidNetworking.initialize(app, TestSupport.client(base));
    }

    private static HashMap<String, String> map(String... pairs) {
        HashMap<String, String> map = new HashMap<>();
        // Arguments alternate key and value. An odd count throws ArrayIndexOutOfBoundsException,
        // and a null value is kept as an entry.
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    @Test
    public void queryJsonAndFormRequestsCarryWhatTheCodeSets() throws Exception {
        record();
        // Four requests go out at once and may complete in any order, so the wait covers all three
        // listener answers plus the city that the geocode reply sets.
        api.sendRequest(56, map("program_id", "7", "page", "0"), listener, "T");
        replies.put("/api/v3/users/emailSignUp", "{\"responseCode\":200,\"app_user_id\":\"u1\",\"apikey\":\"key1\"}");
        api.sendRequest(49, map("email", "a@b.c", "password", "x y"), listener, "T");
        api.sendRequest(36, map("program_id", "7"), listener, "T");
        replies.put("/maps/api/geocode/json", "{\"results\":[{\"address_components\":[{\"long_name\":\"Pune\",\"types\":[\"locality\"]}]}]}");
        prefs.setLatitude("18.5");
        prefs.setLongitude("73.8");
        // This request has no parameters and no listener. Its only visible effect is the city
        // stored from the reply's locality component, and its query is built from the latitude and
        // longitude set just above.
        api.sendRequest(16, null, null, "");
        TestSupport.waitFor(() -> answers.containsKey(56) && answers.containsKey(49) && answers.containsKey(36)
                && "Pune".equals(prefs.getCity()));

        String[] chats = seen.get("/api/chats");
        assertEquals("GET", chats[0]);
        // The GET carries its parameters plus the stored API key and user id in the query.
        assertTrue(chats[1].contains("program_id=7") && chats[1].contains("apikey=key1") && chats[1].contains("app_user_id=u1"));

        String[] signUp = seen.get("/api/v3/users/emailSignUp");
        assertEquals("POST", signUp[0]);
        assertTrue(signUp[2].startsWith("application/json"));
        JSONObject json = new JSONObject(signUp[3]);
        // A password containing a space arrives intact in the JSON body, and the app name is added
        // from preferences even though it was not passed in.
        assertEquals("x y", json.getString("password"));
        assertEquals(prefs.getAppName(), json.getString("app_name"));

        String[] favorite = seen.get("/api/programs/favorite");
        assertEquals("POST", favorite[0]);
        assertTrue(favorite[2].startsWith("application/x-www-form-urlencoded"));
        assertTrue(favorite[3].contains("program_id=7") && favorite[3].contains("app_user_id=u1"));
        assertEquals("latlng=18.5,73.8", seen.get("/maps/api/geocode/json")[1]);
    }

    @Test
    public void multipartUploadSendsTheFileWithProgress() throws Exception {
        record();
        File file = new File(app.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes 20000 zero bytes; the file's path is then passed in as the fileToUpload
            // parameter.
            out.write(new byte[20000]);
        }
        // dest_app_user_id has a null value, and the assertions below expect it to be left out of
        // the upload.
        HashMap<String, String> params = map("type", "program", "program_id", "7", "text", "hello",
                "fileToUpload", file.getAbsolutePath(), "dest_app_user_id", null);
        replies.put("/api/v3/comments", "{\"responseCode\":200,\"list\":[]}");
        api.sendRequest(35, params, listener, "T");
        TestSupport.waitFor(() -> answers.containsKey(35));

        String[] comments = seen.get("/api/v3/comments");
        assertEquals("POST", comments[0]);
        assertTrue(comments[2].startsWith("multipart/form-data"));
        assertTrue(comments[3].contains("name=\"fileToUpload\"; filename=\"photo.jpg\""));
        assertTrue(comments[3].contains("Content-Type: image/jpeg"));
        assertTrue(comments[3].contains("name=\"text\"") && comments[3].contains("hello"));
        // The null-valued field is absent from the body, and sendRequest removes fileToUpload from
        // the caller's own map.
        assertFalse(comments[3].contains("dest_app_user_id"));
        assertFalse(params.containsKey("fileToUpload"));
        // The last progress report is complete and larger than the file, because the multipart
        // body adds part headers and boundaries around the 20000 bytes.
        long[] last = progress.get(progress.size() - 1);
        assertEquals(last[1], last[0]);
        assertTrue(last[1] > 20000);
    }

    @Test
    public void repliesAndErrorsReachTheListenerWithTheirCode() throws Exception {
        record();
        // Sets up three outcomes: a login success, a 200 reply whose responseCode is 401, and an
        // HTTP 500.
        replies.put("/api/v3/users/emailLoginIn", "{\"responseCode\":200,\"app_user_id\":\"u9\",\"apikey\":\"k9\"}");
        replies.put("/api/v3/users/emailSignUp", "{\"responseCode\":401,\"responseMessage\":\"taken\"}");
        replies.put("/api/coupons", "HTTP 500 {\"oops\":1}");
        api.sendRequest(50, map("email", "a@b.c"), listener, "T");
        api.sendRequest(49, map("email", "a@b.c"), listener, "T");
        api.sendRequest(84, new HashMap<>(), listener, "T");
        TestSupport.waitFor(() -> answers.containsKey(50) && errors.containsKey(49) && errors.containsKey(84));

        assertEquals("u9", ((JSONObject) answers.get(50)).getString("app_user_id"));
        // The login reply is also saved into preferences as the user id and the API key.
        assertEquals("u9", prefs.getAppUserId());
        assertEquals("k9", prefs.getApiKey());
        assertTrue(errors.get(49).contains("taken"));
        // An HTTP error reaches onApiError as the status code joined to a fixed message.
        assertEquals("500responseFromServerError", errors.get(84));
    }

    @Test
    public void cancelByTagDropsTheCallback() throws Exception {
        record();
        replies.put("/api/chats", "SLOW");
        // Only the first request has the tag that is cancelled, and the second request's answer
        // shows that the requests did run.
        api.sendRequest(56, map("program_id", "7"), listener, "API_LOUNGE_TAG");
        api.sendRequest(84, new HashMap<>(), listener, "OTHER");
        api.stopApiByTag("API_LOUNGE_TAG");
        TestSupport.waitFor(() -> answers.containsKey(84));
        // Sleeps past the 300 ms delay so the slow reply has had time to come back, then runs the
        // main looper so any callback posted to it has run.
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(answers.get(56));
        assertNull(errors.get(56));
    }
    @Test
    public void theStartRegistersForPushAndStoresTheToken() {
        // Starting the splash queues services, and the started services are drained until the
        // registration service appears.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started != null && !started.getComponent().getClassName().equals(RegistrationIntentService.class.getName()));
        // Runs that service's command with the intent it was started with. The wait passes once a
        // device token is stored.
        Robolectric.buildService(RegistrationIntentService.class, started).create().startCommand(0, 1);
        TestSupport.waitFor(() -> !UserPreferences.getInstance(app).getDeviceGcmId().isEmpty());
    }

    private List<Intent> push(String message) {
        final List<Intent> broadcasts = new ArrayList<>();
        // Collects every local broadcast with the app's action that is sent while this message is
        // handled.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("teletango_local_broadcast"));
        // As the system delivers it: by its action, resolved through the manifest.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("from", "gcm").putExtra("message", message);
        // Checks that the manifest resolves the receive action to the listener service, then
        // starts the service with the same intent.
        assertEquals(MyGcmListenerService.class.getName(), app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
        Robolectric.buildService(MyGcmListenerService.class, intent).create().startCommand(0, 1);
        // Idles the main looper so work the service posted runs before the broadcasts are
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return broadcasts;
    }

    private Notification shown() {
        // Returns the notification posted with id 0 and no tag, or null if none is showing.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    private Intent shownIntent() {
        Notification shown = shown();
        // Reads the intent saved in the notification's PendingIntent, which is what tapping the
        // notification would start.
        return shown == null ? null : shadowOf(shown.contentIntent).getSavedIntent();
    }

    private void signIn() {
        // Uses the seed user's id and API key, which the test server knows.
        prefs.setAppUserId("9001");
        prefs.setApiKey("seedkey9001");
    }

    @Test
    public void pushMessageIsCountedShownAndReloadsTheNotifications() {
        signIn();
        UserPreferences users = UserPreferences.getInstance(app);
        // Read first, so the assertion holds whatever count earlier work left behind.
        int unread = users.getUnreadNotificationCount();
        List<Intent> broadcasts = push("{\"id\":\"n7\",\"type\":\"program\",\"action\":\"105\","
                + "\"title_text\":\"Live now\",\"body_text\":\"Kick-off\"}");

        assertEquals(unread + 1, users.getUnreadNotificationCount());
        assertEquals("local_broadcast_new_notification", broadcasts.get(0).getStringExtra("message"));
        Intent opens = shownIntent();
        assertEquals(ProgramActivity.class.getName(), opens.getComponent().getClassName());
        // The program id comes from the message's action field.
        assertEquals("105", opens.getStringExtra("program_id"));
        // The push also reloads the notification list into AdServerDatabase. The wait looks for an
        // entry that comes from the server, not for the pushed id.
        TestSupport.waitFor(() -> AdServerDatabase.getInstance(app).getNotificationResponse() != null
                && AdServerDatabase.getInstance(app).getNotificationResponse().contains("n1"));
    }

    @Test
    public void pushWithoutUserOpensTheSplashAndUnknownTypesAreDropped() {
        UserPreferences users = UserPreferences.getInstance(app);
        int unread = users.getUnreadNotificationCount();
        // With the user id cleared, the push is still shown but opens the splash screen, and
        // nothing is counted.
        prefs.setAppUserId("");
        push("{\"id\":\"n8\",\"type\":\"program\",\"action\":\"105\",\"title_text\":\"Hi\",\"body_text\":\"x\"}");
        assertEquals(SplashActivity.class.getName(), shownIntent().getComponent().getClassName());
        assertEquals(unread, users.getUnreadNotificationCount());

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // Cancelling every notification first makes shownIntent reflect only the next push.
        signIn();
        // An unsupported type sends no broadcast, shows nothing and leaves the count unchanged.
        assertTrue(push("{\"id\":\"n9\",\"type\":\"coupons\",\"action\":\"\",\"title_text\":\"Deal\",\"body_text\":\"x\"}").isEmpty());
        assertNull(shownIntent());
        assertEquals(unread, users.getUnreadNotificationCount());
    }

    @Test
    public void chatPushForTheOpenProgramGoesToTheScreen() {
        signIn();
        // With the program screen open on 105, a chat push for that program reaches the screen as
        // a broadcast.
        Robolectric.buildActivity(ProgramActivity.class, new Intent(app, ProgramActivity.class)
                .putExtra("program_id", "105")).setup();
        // The Java literal leaves backslash-u escapes as text after JSON parsing, and the last
        // assertion expects them turned into the characters.
        List<Intent> broadcasts = push("{\"id\":\"n10\",\"type\":\"chat\",\"action\":\"105\",\"name\":\"Somchai\","
                + "\"title_text\":\"Chat\",\"body_text\":\"\\\\u0E40\\\\u0E08\\\\u0E2D\",\"conversation_id\":\"c77\"}");

        assertEquals("local_broadcast_chat_notification", broadcasts.get(0).getStringExtra("message"));
        assertEquals("105", broadcasts.get(0).getStringExtra("program_id"));
        // The screen, not the service, tells of it: its notification carries the conversation
        // and shows its text (escaped as the app sends it) as written.
        assertTrue(shownIntent().getStringExtra("conversation").contains("c77"));
        assertEquals("\u0E40\u0E08\u0E2D", shown().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
    @Test
    public void commentWithAPictureShowsTheUploadProgressUntilPosted() throws Exception {
        signIn();
        UserPreferences.getInstance(app).setAppLoggedStatus(true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File picture = new File(app.getCacheDir(), "half_time.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[30000]);
        }
        // A program opened from the lounge is the one stored in the session.
        UserPreferences.getInstance(app).setProgramId("105");
        // Built without extras, the screen takes its program from the session id set above.
        ProgramActivity screen = Robolectric.buildActivity(ProgramActivity.class).setup().get();
        TestSupport.waitFor(() -> screen.findViewById(R.id.lyt_program_video_comment_button_wrapper) != null);
        screen.findViewById(R.id.lyt_program_video_comment_button_wrapper).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Attaching a picture starts a picker activity, and answering it with the file's URI
        // completes the choice.
        dialog.findViewById(R.id.btn_social_comment_picture_attachment).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        ((EditText) dialog.findViewById(R.id.edt_social_comment)).setText("Half time");
        dialog.findViewById(R.id.btn_post_social_comment).performClick();

        // The bar shows while the upload runs and goes when the comment is posted.
        int uploadNotification = 101; // ProgramActivity.uploadNotificationId
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        long end = System.currentTimeMillis() + 10000;
        Notification bar = null;
        // Runs main-looper tasks one at a time, for up to 10 s of wall time, so the progress
        // notification can be seen mid-upload before it is removed. The loop ends once progress
        // passes 90.
        while ((bar == null || bar.extras.getInt(Notification.EXTRA_PROGRESS) <= 90) && System.currentTimeMillis() < end) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            bar = notifications.getNotification(uploadNotification);
        }
        assertEquals("Image upload in progress", bar.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(bar.extras.getInt(Notification.EXTRA_PROGRESS) > 90);
        // Once the comment is posted, the upload notification is expected to be removed.
        TestSupport.waitFor(() -> notifications.getNotification(uploadNotification) == null);
    }
}
