/*
 * Robolectric tests for two screens, each opened with an explicit intent: the image zoom screen
 * and the in-app browser. The zoom test loads a picture from the address in the server_url system
 * property. It waits for the bitmap, then sends a two-finger spread and checks that the image
 * matrix scale grows. The browser test loads the url extra and drives the page's WebChromeClient
 * and WebViewClient directly. It checks the progress bar, the loading dialog, and the intents that
 * sms, email, tel and app links start. Each test reads the application only after
 * TestSupport.start() has run.
 */
package com.bralalia.android.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.SeekBar;

import com.bralalia.android.mobile.activity.TeleTangoWebViewActivity;
import com.bralalia.android.mobile.activity.ZoomImageActivity;
import com.bralalia.android.thailand_tango.mobile.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The zoom screen and the in-app browser (issue 13, jobs 3 and 4), opened with the intents the app builds. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BrowserTest {

    /**
     * The Robolectric application for the current test, used as the context for the explicit
     * intents both tests build.
     */
    private Application app;

    @Before
    public void setUp() {
        TestSupport.start();
        // Read after TestSupport.start() so the application belongs to the environment that call
        // prepares.
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Reads the X scale of the ImageView's drawing matrix, which the pinch should raise; the view
     * arrives as a plain View and is cast here.
     */
    private static float scaleOf(View image) {
        // getValues fills a 3x3 matrix row by row, so nine floats are needed and MSCALE_X picks
        // the horizontal scale.
        float[] values = new float[9];
        ((android.widget.ImageView) image).getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Builds a multi-pointer MotionEvent with one pointer per x value, all at y 300, so a pinch is
     * a change in horizontal distance only.
     */
    private static MotionEvent touch(long down, int action, float... xs) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Pointer ids equal their indices, so the second pointer keeps id 1 across the down
            // and move events and the gesture code can track it.
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 300;
        }
        // Arguments after the coordinates are meta state, button state, x and y precision of 1,
        // device id, edge flags, source and flags, all left at zero.
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, xs.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void zoom_showsTheImageAndZoomsByPinch() {
        // ProgramActivity.openZoomImage(url): a tap on a feed picture.
        Intent intent = new Intent(app, ZoomImageActivity.class).putExtra("imageURL", System.getProperty("server_url") + "static/p101.png");
        // setup() runs the activity through create, start, resume and visible, so the image
        // request is already made when this returns.
        ZoomImageActivity zoom = Robolectric.buildActivity(ZoomImageActivity.class, intent).setup().get();
        // The image is taken as the first child of the zoom layout, and the helpers cast it to
        // ImageView.
        View image = ((ViewGroup) zoom.findViewById(R.id.lyt_zoom_image)).getChildAt(0);
        // Picasso's dispatcher batches results for 200 ms of clock time, so the clock moves on while waiting.
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The test treats the image as loaded once the view holds a BitmapDrawable, and
            // measures the starting scale only then.
            return ((android.widget.ImageView) image).getDrawable() instanceof BitmapDrawable;
        });
        float before = scaleOf(image);

        long down = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, 100));
        // Encodes pointer index 1 into the action bits, so this event adds the second finger at x
        // 300 while the first stays at x 100.
        image.dispatchTouchEvent(touch(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 300));
        for (int step = 1; step <= 5; step++) {
            // Each step moves the fingers 20 px apart on each side: from 100 and 300 (200 apart)
            // to 0 and 400 after step 5 (400 apart), a spread that should zoom in.
            image.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, 100 - step * 20, 300 + step * 20));
        }
        assertTrue(scaleOf(image) > before);
    }

    @Test
    public void browser_loadsThePageShowsProgressAndRoutesLinks() {
        // BaseAppActivity.handleButtonAction for a web link (a lounge service tile, "TAP TO OPEN").
        Intent intent = new Intent(app, TeleTangoWebViewActivity.class).putExtra("url", "https://example.org/siam-coffee");
        // Setup creates the page and loads the url extra, so the last loaded url can be checked at
        // once.
        TeleTangoWebViewActivity browser = Robolectric.buildActivity(TeleTangoWebViewActivity.class, intent).setup().get();
        WebView page = (WebView) browser.findViewById(R.id.feed_action_button_webview);
        SeekBar progress = (SeekBar) browser.findViewById(R.id.seek_web_view_progress);
        assertEquals("https://example.org/siam-coffee", shadowOf(page).getLastLoadedUrl());

        // Drives the chrome client by hand; at 40 the seek bar shows the same value and stays
        // visible.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 40);
        assertEquals(40, progress.getProgress());
        assertEquals(View.VISIBLE, progress.getVisibility());
        // At 100 the load counts as complete and the bar is hidden.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        assertEquals(View.GONE, progress.getVisibility());

        WebViewClient links = shadowOf(page).getWebViewClient();
        // Returning true means the activity handles the link itself; it loads the same url into
        // the page and shows a loading dialog.
        assertTrue(links.shouldOverrideUrlLoading(page, "https://example.org/menu"));
        assertEquals("https://example.org/menu", shadowOf(page).getLastLoadedUrl());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Ending the page load closes the dialog that the link opened.
        links.onPageFinished(page, "https://example.org/menu");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        links.shouldOverrideUrlLoading(page, "sms://5551234/Hello");
        // No page loads for an sms link, so no progress is shown for it.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // getNextStartedActivity removes the intent it returns, so each check below sees only the
        // intent the last link started.
        Intent sms = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The host of the sms link becomes the recipient and its path segment, Hello, becomes the
        // sms_body extra.
        assertEquals("smsto:5551234", sms.getDataString());
        assertEquals("Hello", sms.getStringExtra("sms_body"));

        links.shouldOverrideUrlLoading(page, "email://team@example.org/Hi/See you");
        Intent mail = shadowOf(browser).getNextStartedActivity();
        // The first path segment of the email link becomes the subject and the second, with its
        // space kept, becomes the body text.
        assertEquals("mailto:team@example.org", mail.getDataString());
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("See you", mail.getStringExtra(Intent.EXTRA_TEXT));

        links.shouldOverrideUrlLoading(page, "tel://5551234");
        Intent dial = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5551234", dial.getDataString());

        // An app link for a package that is not installed starts nothing.
        links.shouldOverrideUrlLoading(page, "app://com.example.notinstalled");
        // The queue is empty here because the tel intent was already taken.
        assertNull(shadowOf(browser).getNextStartedActivity());
        // Ends the page load again before the last case.
        links.onPageFinished(page, "https://example.org/menu");

        // On a device with no mail app an email link opens nothing, and the page stays.
        shadowOf(app).checkActivities(true);
        // With activity checking on, Robolectric starts an intent only when a registered activity
        // resolves it; no mail activity is registered, yet the link still counts as handled.
        assertTrue(links.shouldOverrideUrlLoading(page, "email://team@example.org/Hi"));
        assertNull(shadowOf(browser).getNextStartedActivity());
    }
}
