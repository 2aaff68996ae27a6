package com.bralalia.android.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;

import com.bralalia.android.mobile.util.AppPreferences;
import com.bralalia.android.mobile.util.DialogHelper;
import com.bralalia.android.mobile.util.FeatureChecker;
import com.bralalia.android.mobile.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

/** Rules of the shared classes that the screens' jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class SharedRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void featuresFollowHostServerAndAppName() {
        AppPreferences prefs = AppPreferences.getInstance(app);
        FeatureChecker features = new FeatureChecker(app);

        prefs.setHostServer("https://justlocal.example/");
        prefs.setAppName("JUST LOCAL");
        assertTrue(features.isFeatureEnabled(2003));   // map picker on the landing
        assertTrue(features.isFeatureEnabled(2011));   // geocoding on Done
        assertFalse(features.isFeatureEnabled(2014));  // old API paths for these hosts

        prefs.setHostServer("http://127.0.0.1:8080/");
        prefs.setAppName("TeleTango");
        assertTrue(features.isFeatureEnabled(2001));
        assertFalse(features.isFeatureEnabled(2003));
        assertFalse(features.isFeatureEnabled(2011));
        assertTrue(features.isFeatureEnabled(2014));
        assertFalse(features.isFeatureEnabled(1999));  // unknown id: off
    }

    @Test
    public void pickedUriGivesAReadableFileWithItsName() throws Exception {
        Uri picked = Uri.parse("content://com.example.files/picked/photo.jpg");
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(new byte[]{1, 2, 3}));

        String path = FileUtils.getPath(app, picked);

        assertTrue(DialogHelper.isImageFile(path));
        assertEquals(3, Files.readAllBytes(new File(path).toPath()).length);
        assertEquals("/sdcard/x.mp4", FileUtils.getPath(app, Uri.parse("file:///sdcard/x.mp4")));
        assertNull(FileUtils.getPath(app, null));
    }

    @Test
    public void countsAreAbbreviated() {
        assertEquals("0", DialogHelper.abbreviateNumber("0"));
        assertEquals("1.5k", DialogHelper.abbreviateNumber("1500"));
        assertEquals("15k", DialogHelper.abbreviateNumber("15300"));
        assertEquals("153k", DialogHelper.abbreviateNumber("153400"));
        assertEquals("2.5m", DialogHelper.abbreviateNumber("2500000"));
        assertEquals("0", DialogHelper.abbreviateNumber("n/a"));
    }
}
