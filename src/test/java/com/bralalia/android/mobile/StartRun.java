/*
 * Launches SplashActivity under Robolectric against the server that TestSupport.start() brings up.
 * It then follows the chain of activities each screen starts, for up to five more screens. For
 * every screen it prints the visible, non-empty text of each TextView and writes a PNG of the
 * window. run() moves from screen to screen by taking the application's next started intent.
 * show() renders the decor view into a bitmap, and print() walks the view tree depth-first.
 */
package com.bralalia.android.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralalia.android.mobile.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): the stand-in server, then SplashActivity under Robolectric, followed to the
 * screen it opens; prints what each screen shows and saves a screenshot under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {

    @Test
    public void run() throws Exception {
        System.out.println("stand-in server at " + TestSupport.start().baseUrl());
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(activity);
        // Waits until the splash has started another activity, and fails after 10 s. Without this
        // wait the intent read below would be null and the loop would stop after the splash.
        TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The chain ends after five hops, or earlier when a screen starts nothing, because
        // getNextStartedActivity then returns null.
        for (int hop = 0; next != null && hop < 5; hop++) {
            // The intent names the target class, which is loaded by name; the screen is built with
            // that same intent so it sees the intent's extras.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, next).setup().get();
            // Unlike waitFor, this runs the main looper for a fixed 3 s of real time whatever
            // happens, so replies from the server can reach the screen before it is printed.
            long end = System.currentTimeMillis() + 3000;
            while (System.currentTimeMillis() < end) {
                shadowOf(android.os.Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            show(activity);
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
    }

    private static void show(Activity activity) throws Exception {
        String name = activity.getClass().getSimpleName();
        System.out.println("== " + name);
        View root = activity.getWindow().getDecorView();
        print(root);
        // A decor view with zero width or height gets no screenshot, because Bitmap.createBitmap
        // rejects a size of zero.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/screens/" + name + ".png");
            // Creates target/screens on first use. Files are named by the activity's simple name,
            // so a later visit to the same screen type overwrites the earlier file.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + file);
        }
    }

    private static void print(View view) {
        // A view that is invisible or gone is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
