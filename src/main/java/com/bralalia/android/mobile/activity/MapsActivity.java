/*
 * Lets the user pick a location by panning a map under a fixed center marker, then returns the
 * camera target's latitude and longitude to the caller as the activity result. onCreate wires the
 * views and requests the map asynchronously; onMapReady centers on the coordinates saved in
 * preferences and then runs the permission check, which leads to moveToCurrentLocation. If no
 * location provider is on, that path goes to the settings screen and comes back through
 * onActivityResult. Place search and the camera listeners recenter the map and fade the marker
 * label while it moves. The done button either returns at once or first reverse-geocodes the
 * center and stores address parts in preferences, depending on FeatureChecker.
 */
package com.bralalia.android.mobile.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.bralalia.android.mobile.application.TeleTangoApplication;
import com.bralalia.android.mobile.model.AddressResponse;
import com.bralalia.android.mobile.util.ApiCentralTT;
import com.bralalia.android.mobile.util.AppPreferences;
import com.bralalia.android.mobile.util.DialogHelper;
import com.bralalia.android.mobile.util.FeatureChecker;
import com.bralalia.android.thailand_tango.mobile.R;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class MapsActivity extends FragmentActivity implements
        PlaceSelectionListener, GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveStartedListener,
        OnMapReadyCallback {

    /**
     * Holds this activity itself, set in onCreate, and is used for dialogs, toasts and permission
     * checks.
     */
    Context context;
    /**
     * Null until onMapReady; the done button, place selection and location callbacks all
     * dereference it, so they rely on the map having loaded first.
     */
    private GoogleMap googleMap;
    LocationManager locationManager;
    /**
     * Matched in onRequestPermissionsResult; any other request code is passed to the superclass
     * there.
     */
    final int permissionRequestCode = 124;
    /**
     * Passed when opening location settings, but onActivityResult does not compare it and
     * re-checks the providers for any result.
     */
    final int gpsSettingsRequestCode = 418;
    AppPreferences appPreferences;

    /**
     * Fades the marker label from full to 20% opacity over 700 ms while the camera moves;
     * fill-after keeps it faded until onCameraIdle cancels it.
     */
    AlphaAnimation fadeOutAnimation;
    TextView centerMarkerText, doneButton;

    /**
     * The intent that started this activity is reused as the result, so the caller gets back its
     * own extras plus latitude and longitude.
     */
    Intent launchIntent;
    PlaceAutocompleteFragment placeAutocompleteFragment;

    FeatureChecker featureChecker;

    // Set while waiting for a first fix; released at destroy if none came.
    LocationListener locationListener;

    /**
     * Cancel has no listener, so it only dismisses the dialog and no permission request is made.
     */
    private void showOkCancelDialog(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * Cancel does nothing, so the map stays where onMapReady put it; OK leads to onActivityResult
     * after the settings screen closes.
     */
    private void promptEnableGps(){
        new android.app.AlertDialog.Builder(context)
                .setTitle("")
                .setMessage("Please turn ON your GPS. We need your location in order to give more personalized experience")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //Prompt turn on GPS
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent, gpsSettingsRequestCode);
                    }
                })
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Give up
                    }
                })
                .show();
    }

    /**
     * Reverse-geocodes the current camera target, stores the address parts in preferences, then
     * finishes with that target. The progress dialog is dismissed on both success and network
     * error. On a network error the activity stays open, so the user can press done again.
     */
    private void fetchAddressForCenter() {

        // Dismissed in both callbacks below; the done button stays usable, so a second press
        // starts another request.
        DialogHelper.showProgress(context, "Fetching Address");

        // The camera target at click time becomes the latlng query as "lat,lon", for example 13.75
        // and 100.5 give "13.75,100.5".
        AndroidNetworking.get("https://maps.googleapis.com/maps/api/geocode/json")
                .addQueryParameter("latlng", googleMap.getCameraPosition().target.latitude + "," + googleMap
                        .getCameraPosition().target.longitude)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onError(ANError error) {
                        DialogHelper.dismissProgressDialog();
                    }

                    @Override
                    public void onResponse(String response) {

                        DialogHelper.dismissProgressDialog();

                        Gson gson = new Gson();

                        try {

                            // Malformed text raises JsonSyntaxException and a missing results list
                            // raises NullPointerException; both land in the catch below.
                            AddressResponse addressResponse = gson.fromJson(response, AddressResponse.class);

                            // Only the first result is used. An empty results list throws
                            // IndexOutOfBoundsException, which the catch below swallows. The
                            // location is then returned with no address stored.
                            for (int i = 0; i < addressResponse.getResults().get(0).getAddress_components().size(); i++){

                                // Each component is classified by its first type entry only. An
                                // empty types array throws ArrayIndexOutOfBoundsException, a
                                // subclass of IndexOutOfBoundsException, so it is caught too.
                                // Values already written to preferences before an exception stay
                                // written.
                                if (addressResponse.getResults().get(0).getAddress_components().get(i).getTypes()[0].equalsIgnoreCase("locality")){
                                    appPreferences.setCity(addressResponse.getResults()
                                            .get(0).getAddress_components().get(i).getLong_name());
                                }

                                if (addressResponse.getResults().get(0).getAddress_components().get(i).getTypes()[0].equalsIgnoreCase("administrative_area_level_2")){
                                    appPreferences.setCounty(addressResponse.getResults()
                                            .get(0).getAddress_components().get(i).getLong_name());
                                }

                                if (addressResponse.getResults().get(0).getAddress_components().get(i).getTypes()[0].equalsIgnoreCase("administrative_area_level_1")){
                                    appPreferences.setState(addressResponse.getResults()
                                            .get(0).getAddress_components().get(i).getLong_name());
                                }

                                if (addressResponse.getResults().get(0).getAddress_components().get(i).getTypes()[0].equalsIgnoreCase("country")){
                                    appPreferences.setCountry(addressResponse.getResults()
                                            .get(0).getAddress_components().get(i).getLong_name());
                                }

                                if (addressResponse.getResults().get(0).getAddress_components().get(i).getTypes()[0].equalsIgnoreCase("postal_code")){
                                    // A later component with the same first type overwrites the
                                    // value stored by an earlier one; components matching none of
                                    // the five types are skipped.
                                    appPreferences.setPincode(addressResponse.getResults()
                                            .get(0).getAddress_components().get(i).getLong_name());
                                }
                            }

                        } catch (IndexOutOfBoundsException | JsonSyntaxException | NullPointerException e) {
                            e.printStackTrace();
                        }

                        // Also reached when the reply has no address, so the picked location is
                        // still returned.
                        returnPickedLocation(googleMap.getCameraPosition().target.latitude,
                                googleMap.getCameraPosition().target.longitude);
                    }
                });
    }

    /**
     * Will complete the picking process by sending intent to parent.
     *
     * @param lat latitude of the picked location
     * @param lon longitude of the picked location
     */
    void returnPickedLocation(double lat, double lon) {

        // putExtra replaces any latitude or longitude value the caller had already put on the
        // intent.
        launchIntent.putExtra("latitude", lat);
        launchIntent.putExtra("longitude", lon);

        // The result must be set before finish so the caller receives RESULT_OK with the
        // coordinates.
        setResult(RESULT_OK, launchIntent);

        finish();
    }


    /**
     * Will check if required permissions for getting the current location
     * are provided or not.
     */
    void checkLocationPermissions() {

        // Below Android M location permissions are granted at install time, so the device location
        // is used directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){

            //Check if Location Permissions granted

            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {

                // Shown each time either permission is missing, before the system request; the
                // answer arrives in onRequestPermissionsResult.
                showOkCancelDialog("We need your location in order to give more personalized experience",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // Ask for permission.
                                ActivityCompat.requestPermissions(MapsActivity.this,
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                                        permissionRequestCode);
                            }
                        });
            } else {
                // Permission already granted.
                moveToCurrentLocation();
            }
        } else {
            moveToCurrentLocation();
        }
    }

    /**
     * This will try to fetch the most recent location of user's device from the network provider,
     * or from GPS when that is off, and will move camera to the center of it.
     */
    void moveToCurrentLocation() {

        // The network provider is used when it is on, else GPS, which the prompt asks the user to
        // turn on.
        String provider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
        // True only when both providers are off, because the network provider is chosen whenever
        // it is on.
        if (!locationManager.isProviderEnabled(provider))
            promptEnableGps();
        else {

            // With either permission missing nothing happens, so the map stays at the saved
            // location.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                // May be null, for example when the provider has no stored fix; the else branch
                // then waits for a live update instead.
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    LatLng myCoordinates = new LatLng(location.getLatitude(), location.getLongitude());
                    // Zoom 12 matches every other camera move in this activity.
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myCoordinates, 12));
                } else {
                    DialogHelper.showProgress(context, "Fetching your current location");
                    // Kept in a field so onDestroy can remove it if no fix arrives; it removes
                    // itself after the first fix, so the camera moves only once.
                    locationListener = new LocationListener() {
                        public void onLocationChanged(Location location) {
                            // Called when a new location is found by the location provider.
                            DialogHelper.dismissProgressDialog();
                            LatLng myCoordinates = new LatLng(location.getLatitude(), location.getLongitude());
                            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myCoordinates, 12));
                            locationManager.removeUpdates(this);
                        }

                        public void onStatusChanged(String provider, int status, Bundle extras) {
                        }

                        public void onProviderEnabled(String provider) {
                        }

                        public void onProviderDisabled(String provider) {
                        }
                    };

                    // A minimum time and distance of 0 ask for updates as often as the provider
                    // gives them; the progress dialog stays until the first one.
                    locationManager.requestLocationUpdates(provider, 0, 0, locationListener);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Runs for any request code; when neither provider is on, a toast is shown and the camera
        // is left where it was.
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            moveToCurrentLocation();
        else
            Toast.makeText(context, " You didn't turn ON GPS  \uD83D\uDE14\n Showing default location", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCameraIdle() {
        // Cancelling ends the fade and the alpha reset makes the label fully visible once the
        // camera stops.
        fadeOutAnimation.cancel();
        centerMarkerText.setAlpha(1.00f);
    }

    @Override
    public void onCameraMoveStarted(int reason) {
        // Restarts the fade from full opacity each time movement begins, whether from a gesture or
        // a programmatic animateCamera.
        centerMarkerText.startAnimation(fadeOutAnimation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is locked before setContentView: portrait when the terminal string equals
        // "Android/Mobile", landscape for any other value.
        if (ApiCentralTT.getInstance(this).getTerminal().equals("Android/Mobile"))
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_maps);

        // Intent used to return the picked location.
        launchIntent = getIntent();

        // Everything that uses context, including the dialogs and permission checks, must run
        // after this line.
        context = MapsActivity.this;

        appPreferences = AppPreferences.getInstance(context);

        fadeOutAnimation = new AlphaAnimation(1.0f, 0.2f);
        fadeOutAnimation.setDuration(700);
        fadeOutAnimation.setFillAfter(true);

        centerMarkerText = (TextView) findViewById(R.id.txt_center_marker);
        centerMarkerText.setAlpha(1.00f);

        doneButton = (TextView) findViewById(R.id.txt_done_button);

        featureChecker = new FeatureChecker(context);

        SupportMapFragment mapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));
        // onMapReady is called later, so googleMap is null until then.
        mapFragment.getMapAsync(this);

        // Looked up through the framework fragment manager because this fragment is a platform
        // Fragment, unlike the support map fragment; its listener is only attached in onMapReady.
        placeAutocompleteFragment = (PlaceAutocompleteFragment) getFragmentManager().findFragmentById(R.id.place_autocomplete_fragment);

        /**
         * This will send user back with chosen location. Precisely its intent with latitude and longitude values.
         */
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // When feature 2011 is enabled the address lookup runs first and returns the
                // location itself; otherwise the camera target is returned at once.
                if (featureChecker.isFeatureEnabled(2011))
                    fetchAddressForCenter();
                else
                    returnPickedLocation(googleMap.getCameraPosition().target.latitude,
                            googleMap.getCameraPosition().target.longitude);
            }
        });

        // Instantiate implementing locationManager
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        // Show an empty progress dialog until the map is ready.
        DialogHelper.showProgress(this, "");
    }

    @Override
    public void onError(Status status) {

        // Reports a failed place search; the camera is not moved.
        Toast.makeText(context, status.getStatusMessage(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The parameter shadows the field, so this assignment is what makes the map reachable from
        // the other methods.
        this.googleMap = googleMap;

        // When we have the map, animate it to the saved location.
        DialogHelper.dismissProgressDialog();
        // A null or non-numeric saved coordinate is caught here and the map keeps its starting
        // camera; the device location check below still runs.
        try {
            LatLng latLng = new LatLng
                    (Float.parseFloat(appPreferences.getLatitude()), Float.parseFloat(appPreferences.getLongitude()));
            this.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12));
        } catch (NumberFormatException | NullPointerException e) {
            e.printStackTrace();
        }

        // Registered only now because the callbacks touch googleMap-driven views and the place
        // listener moves the camera.
        this.googleMap.setOnCameraMoveStartedListener(this);
        this.googleMap.setOnCameraIdleListener(this);
        placeAutocompleteFragment.setOnPlaceSelectedListener(this);

        // Animate the map camera to current location if necessary permissions allow it.
        checkLocationPermissions();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((TeleTangoApplication) this.getApplication()).onActivityPaused(this);
    }

    @Override
    protected void onDestroy() {
        // Non-null only if the update path was taken; removing a listener that already removed
        // itself after a fix is harmless to the framework.
        if (locationListener != null)
            locationManager.removeUpdates(locationListener);
        super.onDestroy();
    }

    @Override
    public void onPlaceSelected(Place place) {
        // Moves the camera to the chosen place at zoom 12; the user still has to press done to
        // return it.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(place.getLatLng(), 12));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Only the first result, for fine location, decides the outcome; moveToCurrentLocation
            // then re-checks both permissions itself.
            case permissionRequestCode: {
                // If request is cancelled, the result arrays will be empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(context, "Permission granted \uD83D\uDE0A", Toast.LENGTH_LONG).show();
                    moveToCurrentLocation();
                } else {
                    Toast.makeText(context, "Permission to get location denied \uD83D\uDE14", Toast.LENGTH_SHORT).show();
                }
                break;
            }

            default:
                // Request codes other than the location one are left to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((TeleTangoApplication) this.getApplication()).onActivityResumed(this);
    }
}
