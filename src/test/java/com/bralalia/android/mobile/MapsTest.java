/*
 * Tests the map location picker under Robolectric, with location permissions granted and a last
 * known network fix installed in setUp. Each test builds MapsActivity, may pick a place through
 * the autocomplete fragment, taps Done and reads the result intent the activity sets. One test
 * also routes that result back into the landing activity and checks the latitude it stores. Tests
 * that set a host server wait for the activity to finish before reading the result.
 */
package com.bralalia.android.mobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.bralalia.android.mobile.activity.LandingActivity;
import com.bralalia.android.mobile.activity.MapsActivity;
import com.bralalia.android.mobile.util.AppPreferences;
import com.bralalia.android.thailand_tango.mobile.R;
import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Issue 13 job 1: the location picker, opened by the landing when feature 2003 is on and no location is saved. */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private AppPreferences prefs;

    @Before
    public void setUp() {
        TestSupport.start();
        prefs = AppPreferences.getInstance(app);
        // Grants both location permissions and enables a network fix at 18.79, 98.98, so the
        // picker can read a device location. Tests that need something else override these
        // settings.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(18.79);
        here.setLongitude(98.98);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
    }

    private MapsActivity openPicker(Intent intent) {
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
        // Runs work posted during setup, so the picker is ready before the test taps it.
        ShadowLooper.idleMainLooper();
        return maps;
    }

    @Test
    public void pickedPlaceGoesBackToTheLanding() {
        // With these preferences, starting the landing is expected to launch the picker for a
        // result, which the next assertion checks.
        prefs.setAppName("JUST LOCAL");
        prefs.setLatitude("");
        ActivityController<LandingActivity> landing = Robolectric.buildActivity(LandingActivity.class, TestSupport.splash()).setup();
        Intent opened = shadowOf(landing.get()).getNextStartedActivityForResult().intent;
        assertEquals(MapsActivity.class.getName(), opened.getComponent().getClassName());

        // The picker is driven with the exact intent the landing started, so that its result can
        // be routed back to the landing.
        MapsActivity maps = openPicker(opened);
        PlaceAutocompleteFragment search = (PlaceAutocompleteFragment) maps.getFragmentManager().findFragmentById(R.id.place_autocomplete_fragment);
        // pickPlace selects a named place with the coordinates the lambda supplies, as if the user
        // had chosen it from the search list.
        search.pickPlace("Siam Paragon", () -> new LatLng(13.7462, 100.5347));
        maps.findViewById(R.id.txt_done_button).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(maps).getResultCode());
        Intent result = shadowOf(maps).getResultIntent();
        assertEquals(13.7462, result.getDoubleExtra("latitude", 0), 1e-6);
        // Hands the picker's result to the landing, which stores the latitude as text.
        shadowOf(landing.get()).receiveResult(opened, Activity.RESULT_OK, result);
        assertEquals("13.7462", prefs.getLatitude());
    }

    @Test
    public void searchedPlaceIsTakenWhenLocationIsRefused() {
        // With both permissions refused there is no device location, yet a searched place is still
        // returned on Done.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MapsActivity maps = openPicker(new Intent(app, MapsActivity.class));
        PlaceAutocompleteFragment search = (PlaceAutocompleteFragment) maps.getFragmentManager().findFragmentById(R.id.place_autocomplete_fragment);
        search.pickPlace("Siam Paragon", () -> new LatLng(13.7462, 100.5347));
        maps.findViewById(R.id.txt_done_button).performClick();
        assertEquals(13.7462, shadowOf(maps).getResultIntent().getDoubleExtra("latitude", 0), 1e-6);
    }

    @Test
    public void doneWhereGeocodingFindsNoAddressStillReturnsTheLocation() {
        prefs.setHostServer("http://cimba.example/");   // feature 2011: geocode on Done
        Location samui = new Location(LocationManager.NETWORK_PROVIDER);   // no seeded place within 50 km
        samui.setLatitude(9.51);
        samui.setLongitude(100.01);
        // Replaces the fix from setUp, and the result must still carry this latitude even though
        // no address is found.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, samui);
        MapsActivity maps = openPicker(new Intent(app, MapsActivity.class));
        maps.findViewById(R.id.txt_done_button).performClick();

        // Done completes asynchronously here, so the result is read only once the activity is
        // finishing.
        TestSupport.waitFor(() -> maps.isFinishing());
        assertEquals(9.51, shadowOf(maps).getResultIntent().getDoubleExtra("latitude", 0), 1e-6);
    }

    @Test
    public void doneWithGeocodingStoresTheAddress() {
        prefs.setHostServer("http://cimba.example/");   // feature 2011: geocode on Done
        MapsActivity maps = openPicker(new Intent(app, MapsActivity.class));
        // The camera is on the device's location (Chiang Mai) once the map is ready.
        maps.findViewById(R.id.txt_done_button).performClick();

        TestSupport.waitFor(() -> maps.isFinishing());
        // The address found for the fix from setUp is stored as the city, and the returned
        // latitude is the device's own, since no place was picked.
        assertEquals("Chiang Mai", prefs.getCity());
        assertEquals(18.79, shadowOf(maps).getResultIntent().getDoubleExtra("latitude", 0), 1e-6);
    }
}
