package com.bralalia.android.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.androidnetworking.AndroidNetworking;
import com.bralalia.android.mobile.activity.SplashActivity;
import com.bralalia.android.mobile.util.AdServerDatabase;
import com.bralalia.android.mobile.util.ApiCentralTT;
import com.bralalia.android.mobile.util.DialogHelper;
import com.bralalia.android.mobile.util.AppPreferences;
import com.bralalia.android.mobile.util.ExoVideoPlayer;
import com.bralalia.android.mobile.util.UserPreferences;
import com.facebook.internal.FacebookInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import server.StandInServer;

/** Runs the app against the stand-in server: the server once per JVM, the app's setting and clients pointed at it. */
public final class TestSupport {

    /**
     * Static, so one server serves every test class in the JVM.
     */
    private static StandInServer server;

    private TestSupport() {
    }

    /**
     * Call in @Before: starts the server once, points the app's server setting, twitter4j and Google's hosts at it,
     * and runs the app's start again with fresh singletons (they outlive the application Robolectric makes per test),
     * with the Facebook SDK's init provider that the manifest names.
     */
    public static synchronized StandInServer start() {
        // Only the first call starts the server, on a free port (0), and sets the properties.
        // Later calls only reset the app.
        if (server == null) {
            server = StandInServer.start(0);
            String base = server.baseUrl();
            System.setProperty("server_url", base);
            // twitter4j reads twitter4j.* system properties when it builds its configuration, so
            // these must be set before its first use.
            System.setProperty("twitter4j.restBaseURL", base + "1.1/");
            System.setProperty("twitter4j.oauth.requestTokenURL", base + "oauth/request_token");
            System.setProperty("twitter4j.oauth.authorizationURL", base + "oauth/authorize");
            System.setProperty("twitter4j.oauth.accessTokenURL", base + "oauth/access_token");
            System.setProperty("twitter4j.oauth.authenticationURL", base + "oauth/authenticate");
        }
        Application app = RuntimeEnvironment.getApplication();
        // A reply to an earlier test's request would reach its screen after the singletons below are cleared.
        AndroidNetworking.cancelAll();
        // Every static field typed as its own class is taken as that class's instance and set to
        // null. The next getInstance then builds a new one on this test's application.
        for (Class<?> type : new Class<?>[] {UserPreferences.class, AppPreferences.class, ApiCentralTT.class,
                AdServerDatabase.class, ExoVideoPlayer.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    try {
                        field.setAccessible(true);
                        field.set(null, null);
                    } catch (IllegalAccessException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
        // A progress dialog kept from an earlier test would belong to a destroyed screen.
        DialogHelper.progressDialog = null;
        // Runs after the clearing, so the app's start writes its settings into the fresh
        // singletons.
        app.onCreate();
        // Runs the Facebook SDK start that the manifest's provider performs on a device.
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        // Initialised again on every call so that requests go through the redirecting client.
        AndroidNetworking.initialize(app, client(server.baseUrl()));
        return server;
    }

    /** What a finished login leaves (the login screens have their own tests): the seeded user 9001, logged in. */
    public static void logInSeedUser() {
        Application app = RuntimeEnvironment.getApplication();
        UserPreferences.getInstance(app).setAppLoggedStatus(true);
        AppPreferences.getInstance(app).setAppUserId("9001");
        AppPreferences.getInstance(app).setApiKey("seedkey9001");
    }

    /** The start: SplashActivity asks for the app's settings, then opens the next screen, whose intent this returns. */
    public static Intent splash() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash opens its next screen only after the settings reply, which arrives on another
        // thread.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /** A client that sends the outside APIs the code calls by fixed URL (Google, YouTube) to the stand-in server. */
    public static OkHttpClient client(String base) {
        final HttpUrl local = HttpUrl.parse(base);
        return new OkHttpClient.Builder().addInterceptor(chain -> {
            Request request = chain.request();
            String host = request.url().host();
            // Subdomains such as maps.googleapis.com also match. Only scheme, host and port
            // change, while path and query are kept.
            if (host.endsWith("googleapis.com") || host.endsWith("google.com")) {
                HttpUrl url = request.url().newBuilder().scheme(local.scheme()).host(local.host()).port(local.port()).build();
                request = request.newBuilder().url(url).build();
            }
            return chain.proceed(request);
        }).build();
    }

    /** Idles the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked right after each idle and before the timeout check. A
            // condition met on the last pass still returns.
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 10 s");
            }
            try {
                // The pause lets background threads, such as network replies, progress between
                // idles.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
