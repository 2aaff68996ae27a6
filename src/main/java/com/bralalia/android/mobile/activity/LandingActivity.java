/*
 * Runs the app's main screen: a sliding-up panel whose collapsed state shows a landing fragment
 * and whose expanded state holds a back stack of lounge, search, schedule, coupon, notification,
 * description and classified fragments. Channel data comes from fetchLounge as request 32.
 * buildChannelList adds extra entries to it, syncChannelSelection reconciles it with the session's
 * saved level 0-2 positions, and the result is cached per category in the local database so
 * initLayout can restore it on the next start. The session manager holds the shared selection
 * state (channel id, name, colours, positions), and reloadLounge rewrites it through
 * applyChannelSelection before fetching again. API results return through onApiResponse,
 * onApiError and onApiProgress, which also drive the upload progress notification. Fragments
 * register a UiActionListener to hear about file access, drawers and panel changes.
 */
package com.bralalia.android.mobile.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bralalia.android.mobile.fragment.AddClassifiedFragment;
import com.bralalia.android.mobile.fragment.CouponsFragment;
import com.bralalia.android.mobile.fragment.DescriptionFragment;
import com.bralalia.android.mobile.fragment.LandingBasicFragment;
import com.bralalia.android.mobile.fragment.EpgFragment;
import com.bralalia.android.mobile.fragment.LoungeProgramsFragment;
import com.bralalia.android.mobile.fragment.NotificationFragment;
import com.bralalia.android.mobile.fragment.LegacySearchFragment;
import com.bralalia.android.mobile.fragment.SearchFragment;
import com.bralalia.android.mobile.callback.ApiResponseListener;
import com.bralalia.android.mobile.callback.RecyclerListener;
import com.bralalia.android.mobile.callback.UiActionListener;
import com.bralalia.android.mobile.model.Channel;
import com.bralalia.android.mobile.model.LoungeResponse;
import com.bralalia.android.mobile.util.AdServerDatabase;
import com.bralalia.android.mobile.util.ProgressNotification;
import com.bralalia.android.mobile.util.AppUtils;
import com.bralalia.android.mobile.util.DialogHelper;
import com.bralalia.android.thailand_tango.mobile.R;
import com.facebook.login.LoginManager;
import com.google.gson.Gson;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import tourguide.tourguide.TourGuide;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LandingActivity extends BaseAppActivity implements ApiResponseListener, RecyclerListener, SlidingUpPanelLayout.PanelSlideListener, DescriptionFragment.DescriptionCallbacks {
    /**
     * These request codes are matched by name in onRequestPermissionsResult and onActivityResult.
     */
    final int storagePermissionRequestCode = 122;
    final int locationPermissionRequestCode = 124;

    /**
     * Request code for the location picker started by openMapsActivity; onActivityResult reads the
     * picked coordinates only under this code.
     */
    final int mapsRequestCode = 408;

    /**
     * Set to this activity in initLayout, so it is null until onPostCreate has run.
     */
    Context activityContext;

    /**
     * Text received from request 61. DescriptionFragment gets it through getContentUrl, and
     * onDescriptionDestroyed sets it back to null, so showDescriptionFragment does nothing until a
     * new response arrives.
     */
    public String descriptionContent;

    /**
     * Single listener registered through setUiListener. A newer registration replaces the older
     * one, and every call on it is guarded against null because no fragment may have registered
     * yet.
     */
    UiActionListener uiListener;

    /**
     * Recreated by each uploadListing call; the progress, response and error paths for request 52
     * update or cancel whichever instance is current.
     */
    ProgressNotification progressNotification;
    final int uploadNotificationId = 101;
    final int uploadCompleteNotificationId = 102;
    private LandingBasicFragment landingFragment;
    /**
     * Set to -500 in initLayout and used as an out-of-range marker meaning no location was
     * received in this session, since valid latitudes lie between -90 and 90.
     */
    double latitude, longitude;
    /**
     * Values compared against pendingDrawerTag in onBackPressed to decide which drawer a
     * single-entry back stack should toggle.
     */
    public final String drawerLeftTag = "drawer_open_left";
    public final String drawerRightTag = "drawer_open_right";

    public int defaultCacheHours = 2;
    /**
     * Evaluated once, at construction, with the default of 2 hours (2 * 60 * 60 * 1000 = 7,200,000
     * ms). Changing defaultCacheHours later does not update it, which is why onCreate recomputes
     * it after lowering the hours.
     */
    public long cacheDurationMillis = defaultCacheHours * 60 * 60 * 1000;

    public boolean gpsLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // On the mobile terminal the screen is locked to portrait and the cache window drops to 1
        // hour (3,600,000 ms); on any other terminal it is locked to landscape and keeps the
        // 2-hour value.
        if (apiCentral.getTerminal().equals("Android/Mobile")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            defaultCacheHours=1;
            cacheDurationMillis = defaultCacheHours * 60 * 60 * 1000;
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        setContentView(R.layout.activity_landing);
    }

    public SlidingUpPanelLayout slidingPanel;
    /**
     * File path kept from requestFileAccess so it can be handed to the listener later if the
     * storage permission is granted in onRequestPermissionsResult.
     */
    String pendingFilePath;

    /**
     * Time of the previous back press that reached an exit branch; a second press within 3000 ms
     * of it closes the activity.
     */
    long lastBackPressMillis;
    /**
     * Set from outside this class. When the expanded panel has exactly one back stack entry, back
     * toggles the drawer named by this tag instead of popping the entry.
     */
    public String pendingDrawerTag;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // From API 21 the layout is drawn under a transparent status bar. initLayout then adds a
        // 24dp top margin to the fragment wrapper so its content is not covered by the bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        // initLayout must run before showBasicFragment and the notification handling below,
        // because it assigns slidingPanel, database and the cached loungeResponse that those steps
        // use.
        initLayout();

        showBasicFragment();

        logCheckInEvent();

        // Handles a launch from a notification. The unread count is lowered by one but never below
        // zero, and the panel is expanded so that the fragment chosen by notification_type is
        // visible.
        if (getIntent().getExtras() != null && getIntent().getExtras().getString("intent_from") != null && getIntent().getExtras().getString("intent_from").equals("notification")) {
            if (sessionManager.getUnreadNotificationCount() > 0)
                sessionManager.setUnreadNotificationCount(sessionManager.getUnreadNotificationCount() - 1);

            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);

            // A channel notification first sets the channel filter, then cancels any lounge
            // request in flight and clears its guard. It also resets paging and clears cached
            // programs, so the fetch starts at page 0 for the new channel.
            if (getIntent().getExtras().getString("notification_type").equals("channel")) {
                sessionManager.setLoungeFilterChannelId(getIntent().getExtras().getString("channel_id"));


                apiCentral.stopApiByTag("API_LOUNGE_TAG");
                loungeRequestPending = false;
                loadedCount = 0;
                pageNumber = 0;
                clearLoungePrograms();

                fetchLounge();

                showLoungeProgramFragment();
            } else if (getIntent().getExtras().getString("notification_type").equals("coupons")) {
                showCouponsFragment();
            } else if (getIntent().getExtras().getString("notification_type").equals("summary")) {
                showNotificationFragment();
            }

            // The acceptance event is logged for every notification launch, whichever
            // notification_type it carried.
            HashMap<String, String> params = new HashMap<>();
            params.put("notification_id", getIntent().getExtras().getString("notification_id"));
            apiCentral.logEvent("ACCEPTED_NOTIFICATION", params);
        }
        // With feature 2003 on, a stored latitude is required. If none is stored, the map picker
        // opens, and onActivityResult finishes the activity if the picker returns without a
        // location.
        if (appSettingsHelper.isFeatureEnabled(2003)) {
            if (userDataManager.getLatitude().isEmpty()) {


                openMapsActivity();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case mapsRequestCode:
                if (RESULT_OK == resultCode) {
                    // When the result lacks a coordinate key, the -500 default is stored as the
                    // string "-500.0". The fetch that follows then runs with that value.
                    latitude = data.getExtras().getDouble("latitude", -500);
                    longitude = data.getExtras().getDouble("longitude", -500);


                    userDataManager.setLatitude(String.valueOf(latitude));
                    userDataManager.setLongitude(String.valueOf(longitude));
                    fetchLounge();
                } else if (appSettingsHelper.isFeatureEnabled(2003) && latitude == -500 && userDataManager.getLatitude().isEmpty()) {
                    finish();
                }
                break;
        }
    }

    void showUpdateSnackbar() {
        // The snackbar stays up until the user acts on it, and it is offered again on every
        // showBasicFragment call while the session flag is set.
        if (sessionManager.isShowUpdateSnackbar()) {
            Snackbar.make(findViewById(R.id.sliding_up_layout), "New version available", Snackbar.LENGTH_INDEFINITE)
                    .setAction("UPDATE", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // In debug builds the button opens a fixed installed app through its
                            // launcher intent, or shows a toast when that app is missing; the
                            // store link below is used only in release builds.
                            if (AppUtils.debugEnabled) {
                                PackageManager pm = getPackageManager();
                                Intent intent = pm.getLaunchIntentForPackage("com.google.android.apps.docs");
                                if (intent == null) {
                                    AppUtils.showToast(LandingActivity.this.context, "Please contact developer for latest apk");
                                } else {
                                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                                    startActivity(intent);
                                }
                            } else {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.bralalia.android.thailand_tango.mobile"));

                                PackageManager pm = getPackageManager();
                                ActivityInfo ai;
                                boolean marketAvailable = false;

                                // Prefer the Play Store app when it can handle the market link
                                List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
                                for (ResolveInfo rInfo : list) {
                                    if (rInfo.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                                        ai = rInfo.activityInfo;
                                        ComponentName componentName = new ComponentName(ai.applicationInfo.packageName, ai.name);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                        intent.setComponent(componentName);
                                        marketAvailable = true;
                                        break;
                                    }
                                }

                                if (!marketAvailable) {
                                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.bralalia.android.thailand_tango.mobile"));
                                }

                                startActivity(intent);
                            }
                        }
                    }).show();
        }
    }

    /**
     * The result is delivered to onActivityResult under mapsRequestCode, which stores the
     * coordinates and starts a lounge fetch.
     */
    public void openMapsActivity() {
        Intent intent = new Intent(this, MapsActivity.class);
        startActivityForResult(intent, mapsRequestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case storagePermissionRequestCode:
                // Only the first result is checked, because requestFileAccess asks for a single
                // permission. A grant finishes the pending request by passing pendingFilePath to
                // the listener, just as requestFileAccess does when the permission is already
                // held.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(context, "Permission granted \uD83D\uDE0A", Toast.LENGTH_LONG).show();

                    if (uiListener != null) {
                        uiListener.onTextChanged(pendingFilePath);
                    }
                } else {
                    Toast.makeText(context, "Permission to access external storage denied \uD83D\uDE14", Toast.LENGTH_SHORT).show();
                }
                break;
            case locationPermissionRequestCode:
                // No request here uses this code. A grant or denial only produces a toast and
                // starts no further action.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(context, "Permission granted \uD83D\uDE0A", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, "Permission to get location denied \uD83D\uDE14", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onApiProgress(int requestCode, long bytesWritten, long totalSize) {
        // The upload made in uploadListing shows its progress under the id that the code 52
        // response and error cancel.
        if (requestCode == 52 && progressNotification != null) {
            // The fraction is computed in float before scaling, so the int division does not
            // truncate it to 0. For example, 512 of 2048 bytes gives 0.25 * 100 = 25 percent.
            progressNotification.setProgress((int) (((float) bytesWritten / totalSize) * 100));
            progressNotification.show(uploadCompleteNotificationId);
        }
    }

    /**
     * Raised by 6 on every lounge response and reset to 0 together with pageNumber wherever the
     * lounge is reloaded.
     */
    public int loadedCount = 0;

    public int pageNumber = 0;
    /**
     * pageNumber and pageSize are sent with every lounge fetch. Resetting pageNumber to 0 before
     * clearLoungePrograms restarts the list from its first page.
     */
    public int pageSize = 15;
    public int searchPageNumber = 1;

    @Override
    public void onApiResponse(int requestCode, Object response) {
        // The progress dialog is dismissed before any request code is checked, so every response,
        // including codes not handled below, closes it.
        DialogHelper.dismissProgressDialog();

        if (requestCode == 32) {
            // The guard is cleared first so that fetchLounge can run again even if the steps below
            // throw.
            loungeRequestPending = false;
            loungeResponse = (LoungeResponse) response;

            loadedCount += 6;
            // buildChannelList runs before syncChannelSelection so that the saved positions index
            // into the list after the injected entries are added. For example, an ALL channel
            // inserted at index 0 moves every server channel down by one.
            buildChannelList();
            syncChannelSelection();
            // The copy saved here already contains the injected entries. initLayout can therefore
            // restore it with syncChannelSelection alone, without building it again. An empty
            // channel list is not saved, so it never replaces an older cached copy.
            if (loungeResponse.getChannels() != null && (!loungeResponse.getChannels().isEmpty())) {
                database.saveLoungeResponse(sessionManager.getLoungeFilterCategoryName(), gson.toJson(loungeResponse));
            }

            if (uiListener != null)
                uiListener.onIndexChanged(32);
        } else if (requestCode == 13) {
            // Clears both the app's and the Facebook SDK's login state. The activity then closes
            // when login is mandatory, or otherwise returns to the lounge program list.
            sessionManager.setAppLoggedStatus(false);
            apiCentral.logoutUser();
            LoginManager.getInstance().logOut();
            sessionManager.setFacebookLoggedStatus(false);

            if(sessionManager.isLoginMandatory())
                finish();
            else
                showLoungeProgramFragment();

            Toast.makeText(context, "Logout Successful", Toast.LENGTH_SHORT).show();
        } else if (requestCode == 41) {
            // Only the notification id is cancelled for this code; the response object is not
            // read.
            if (progressNotification != null)
                progressNotification.cancel(uploadNotificationId);
        } else if (requestCode == 52) {
            Toast.makeText(context, "Your content has been uploaded\uD83D\uDE0A", Toast.LENGTH_SHORT).show();

            if (progressNotification != null)
                progressNotification.cancel(uploadCompleteNotificationId);
        } else if (requestCode == 61) {
            // The response is expected to be a String; the description screen opens only if that
            // value is non-null.
            descriptionContent = (String) response;
            showDescriptionFragment();
        }
    }

    /**
     * Uses the same program id and name as checkOutFromLounge, so check-in and check-out events
     * describe the same program.
     */
    private void logCheckInEvent() {
        HashMap<String, String> params = new HashMap<>();

        params.put("program_id", "1");
        params.put("program_name", "Lounge");

        apiCentral.logEvent("CHECK_IN_TO_PROGRAM", params);
    }

    @Override
    public void onApiError(int requestCode, String errorMessage) {
        DialogHelper.dismissProgressDialog();

        if (requestCode == 32) {
            // Clearing the guard on error keeps a failed request from blocking all later lounge
            // fetches; other request codes only dismiss the dialog, apart from the upload message
            // below.
            loungeRequestPending = false;
        } else if(requestCode == 52){
            Toast.makeText(context, "Oh! Snap \uD83D\uDE14 Something went wrong", Toast.LENGTH_SHORT).show();

            if (progressNotification != null)
                progressNotification.cancel(uploadCompleteNotificationId);
        }
    }

    /**
     * When set, it is cleaned up in onBackPressed as the expanded panel collapses to the landing
     * page.
     */
    public TourGuide tourGuide;

    @Override
    public void onBackPressed() {
        // Back steps through this order: pop an inner fragment, toggle a drawer when one entry is
        // left and a drawer tag is pending, collapse the panel when the landing page should show
        // before exit, and otherwise require a second press within 3 seconds to exit. Without a
        // panel the activity closes at once.
        if (slidingPanel != null) {
            if (slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
                if (getFragmentManager().getBackStackEntryCount() > 1) {
                    getFragmentManager().popBackStack();
                } else if (getFragmentManager().getBackStackEntryCount() == 1 && pendingDrawerTag != null) {
                    if (pendingDrawerTag.equals(drawerLeftTag)) {
                        if (uiListener != null)
                            uiListener.toggleLeftDrawer();
                    } else if (pendingDrawerTag.equals(drawerRightTag)) {
                        if (uiListener != null)
                            uiListener.toggleRightDrawer();
                    }
                } else {
                    if(sessionManager.isShowLandingPageBeforeExit()){
                        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

                        if (tourGuide != null)
                            tourGuide.cleanUp();
                    } else {
                        // Exit needs two presses closer than 3000 ms. For example, presses at 0 ms
                        // and 2000 ms close the activity, while presses at 0 ms and 4000 ms only
                        // show the toast again, because each press stores its own time.
                        if (System.currentTimeMillis() - lastBackPressMillis < 3000) {
                            // The check-out event is sent before finish, on each path that exits
                            // on the second press.
                            checkOutFromLounge();
                            finish();
                            super.onBackPressed();
                        } else {
                            Toast.makeText(context, "Press back again to exit!", Toast.LENGTH_SHORT).show();
                        }
                        lastBackPressMillis = System.currentTimeMillis();
                    }
                }
            } else {
                if (System.currentTimeMillis() - lastBackPressMillis < 3000) {
                    checkOutFromLounge();
                    finish();
                    super.onBackPressed();
                } else {
                    Toast.makeText(context, "Press back again to exit!", Toast.LENGTH_SHORT).show();
                }
                lastBackPressMillis = System.currentTimeMillis();
            }
        } else {
            finish();
            super.onBackPressed();
        }
    }

    @Override
    public void onRecyclerAttached(RecyclerView recyclerView) {
        // The panel uses this list as its scrollable child, so dragging inside the list scrolls it
        // instead of moving the panel; each newly attached list replaces the previous one.
        slidingPanel.setScrollableView(recyclerView);
    }

    /**
     * Required by SlidingUpPanelLayout.PanelSlideListener; only the final panel state is acted on,
     * in onPanelStateChanged.
     */
    @Override
    public void onPanelSlide(View view, float slideOffset) {

    }

    @Override
    public void onPanelStateChanged(View view, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
        // Collapsing clears the whole back stack through showBasicFragment and restores the
        // landing fragment. Expanding disables touch dragging, so the panel can then be closed
        // only from code, such as onBackPressed, and removes the landing fragment.
        if (newState.equals(SlidingUpPanelLayout.PanelState.COLLAPSED)) {
            slidingPanel.setTouchEnabled(true);
            showBasicFragment();
        } else if (newState.equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
            slidingPanel.setTouchEnabled(false);
            if (uiListener != null)
                uiListener.onPanelStateChanged();

            if (landingFragment != null)
                getFragmentManager().beginTransaction().remove(landingFragment).commit();
        }
    }

    public void setUiListener(UiActionListener listener) {
        this.uiListener = listener;
    }

    /**
     * Which screen shows in the landing wrapper (0 = the landing fragment).
     */
    int currentScreen;

    /**
     * Only stores the value; no method here reads currentScreen.
     */
    public void setCurrentScreen(int screen) {
        currentScreen = screen;
    }

    /**
     * Called by the landing fragment once its channel grid is built.
     */
    public void onChannelsDisplayed() {
    }

    /**
     * True when a level-1 channel was picked in the left menu, false for a level-2 one.
     */
    boolean parentChannelSelected;

    /**
     * Only stores the flag; no method here reads parentChannelSelected.
     */
    public void setParentChannelSelected(boolean selected) {
        parentChannelSelected = selected;
    }

    /**
     * Set by the lounge fragment; a pending lounge reload is dropped once the fragment is shown.
     */
    public boolean loungeReloadPending = false;

    /**
     * Does nothing below API 21, because setting the status bar colour needs API 21.
     */
    public void setStatusBarColor(int color) {
        if (Build.VERSION.SDK_INT >= 21)
            getWindow().setStatusBarColor(color);
    }

    @Override
    public String getContentUrl() {
        return descriptionContent;
    }

    @Override
    public void onDescriptionDestroyed() {
        descriptionContent = null;
    }

    /**
     * Taken from the clock in initLayout and sent unchanged with every lounge fetch and with the
     * check-out event of this activity instance.
     */
    long uniqueId;

    /**
     * Copies a channel's display and filter values into the session. reloadLounge calls it level
     * by level, so the deepest selected channel's values are the ones kept.
     */
    public void applyChannelSelection(Channel channel) {
        sessionManager.setLoungeFilterChannelName(channel.getName());
        sessionManager.setLoungeFilterChannelId(channel.getId());
        sessionManager.setActivityBackgroundGradientColorCenter(channel.getBackground_color_center());
        sessionManager.setActivityBackgroundGradientColorEnd(channel.getBackground_color_end());
        sessionManager.setActivityBackgroundGradientColorStart(channel.getBackground_color_start());
        sessionManager.setActivityHeaderColor(channel.getLounge_header_background_color());
        sessionManager.setLoungeProgramTitleTextColor(channel.getLounge_channel_title_text_color());

        // Only the exact string "1" turns the option on; null, "0" or any other value turns it
        // off. The upload button check below follows the same rule.
        if(channel.getTime_reference() != null && channel.getTime_reference().equals("1")){
            sessionManager.setShowTimeText(true);
        } else {
            sessionManager.setShowTimeText(false);
        }

        if(channel.getUser_uploadable() != null && channel.getUser_uploadable().equals("1")){
            sessionManager.setShowLoungeUploadButton(true);
        } else {
            sessionManager.setShowLoungeUploadButton(false);
        }

        // A missing category becomes the empty string. fetchLounge then sends no category, and
        // initLayout and the response handler use the empty name as the cache key.
        if (channel.getCategory() != null)
            sessionManager.setLoungeFilterCategoryName(channel.getCategory());
        else
            sessionManager.setLoungeFilterCategoryName("");

        // A null or empty layout type falls back to BRICK_WALL, so the session always holds a
        // non-empty layout.
        if (channel.getLayout_type() != null && (!channel.getLayout_type().isEmpty()))
            sessionManager.setLoungeLayoutType(channel.getLayout_type());
        else
            sessionManager.setLoungeLayoutType("BRICK_WALL");
    }

    public void requestFileAccess(String filePath) {
        pendingFilePath = filePath;

        // Below API 23, storage permission is granted at install, so the path goes straight to the
        // listener. From API 23 the runtime check decides, and the prompt is shown only after the
        // user presses OK in the explanation dialog.
        if (Build.VERSION.SDK_INT >= 23) {
            if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                if (uiListener != null) {
                    uiListener.onTextChanged(filePath);
                }
            } else {
                showOkCancelDialog("Please allow to access media files", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The result comes back to onRequestPermissionsResult under
                        // storagePermissionRequestCode. Pressing Cancel in the dialog sends no
                        // request and leaves pendingFilePath set.
                        ActivityCompat.requestPermissions(LandingActivity.this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, storagePermissionRequestCode);
                    }
                });
            }
        } else {
            if (uiListener != null) {
                uiListener.onTextChanged(filePath);
            }
        }
    }

    public void uploadListing(HashMap<String, String> params) {
        // The notification object must exist before the request is sent, because progress
        // callbacks for request 52 update it and the response or error cancels it.
        progressNotification = new ProgressNotification(context, "File upload in progress");
        apiCentral.sendRequest(52, params, this, "API_EDIT_LISTING_TAG");
    }

    private void showOkCancelDialog(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * Pops any earlier lounge program entry together with everything above it, so at most one such
     * entry is on the stack. commitAllowingStateLoss lets this run after the activity state has
     * been saved, as it can be from an API callback.
     */
    public void showLoungeProgramFragment() {
        getFragmentManager()
                .popBackStack("lounge_program_fragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);

        getFragmentManager().beginTransaction()
                .replace(R.id.lyt_other_fragment_wrapper, new LoungeProgramsFragment())
                .addToBackStack("lounge_program_fragment")
                .commitAllowingStateLoss();
    }

    public void openProgramActivity(String id, String ruleIds) {
        // The program id is stored before the connectivity check, so the session keeps it even
        // when the offline dialog is shown instead.
        sessionManager.setProgramId(id);

        if (!DialogHelper.isOffline(this)) {
            Intent intent = new Intent(context, ProgramActivity.class);
            intent.putExtra("rule_ids", ruleIds);
            startActivity(intent);
        } else {
            DialogHelper.showInternetDialog(this);
        }
    }

    public void showSearchFragment() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.animator.fade_in_lounge, 0);

        // Feature 2016 chooses which of the two search fragments is placed in the wrapper; both go
        // under the same back stack name.
        if(appSettingsHelper.isFeatureEnabled(2016)){
            ft.replace(R.id.lyt_other_fragment_wrapper, new SearchFragment());
        } else {
            ft.replace(R.id.lyt_other_fragment_wrapper, new LegacySearchFragment());
        }

        ft.addToBackStack("search_fragment");
        ft.commit();
    }

    public void showDescriptionFragment() {
        // Guarded so the description screen never opens without content for getContentUrl to
        // return.
        if (this.descriptionContent != null) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.animator.slide_in_up, 0);
            ft.replace(R.id.lyt_other_fragment_wrapper, new DescriptionFragment());
            ft.addToBackStack("lounge_description_view_fragment");
            ft.commit();
        }
    }

    public void showAddClassifiedFragment() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.animator.fade_in_lounge, 0);
        ft.replace(R.id.lyt_other_fragment_wrapper, new AddClassifiedFragment());
        ft.addToBackStack("lounge_add_classified_fragment");
        ft.commit();
    }

    public void showEpgFragment() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.animator.fade_in_lounge, 0);
        ft.replace(R.id.lyt_other_fragment_wrapper, new EpgFragment());
        ft.addToBackStack("lounge_epg_fragment");
        ft.commit();
    }

    public void showNotificationFragment() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.animator.fade_in_lounge, 0);
        ft.replace(R.id.lyt_other_fragment_wrapper, new NotificationFragment());
        ft.addToBackStack("lounge_notification_fragment");
        ft.commit();
    }

    public void showCouponsFragment() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.animator.fade_in_lounge, 0);
        ft.replace(R.id.lyt_other_fragment_wrapper, new CouponsFragment());
        ft.addToBackStack("lounge_coupons_fragment");
        ft.commit();
    }

    /**
     * Runs from onPostCreate and sets up the shared state that the rest of the class depends on:
     * the location marker, panel reference, Gson and database instances, the cached channel
     * response for the current category, and the id used by fetches and check-out.
     */
    void initLayout() {
        activityContext = this;

        latitude = -500;
        longitude = -500;

        slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_up_layout);

        gson = new Gson();

        database = AdServerDatabase.getInstance(this);
        String json = database.getLoungeResponse(sessionManager.getLoungeFilterCategoryName());
        // A cached copy was saved after buildChannelList, so only syncChannelSelection is needed
        // here. With no cache, loungeResponse stays null until the first lounge response arrives.
        if (json != null) {
            loungeResponse = gson.fromJson(json, LoungeResponse.class);
            syncChannelSelection();
        }

        uniqueId = System.currentTimeMillis();

        slidingPanel.addPanelSlideListener(this);

        if (Build.VERSION.SDK_INT > 19) {
            LinearLayout fragmentWrapper = (LinearLayout) findViewById(R.id.lyt_other_fragment_wrapper);
            SlidingUpPanelLayout.LayoutParams layoutParameter = (SlidingUpPanelLayout.LayoutParams) fragmentWrapper.getLayoutParams();
            // Converts 24dp to pixels for the current screen; for example, at density 2.0 the
            // margin becomes 48 px. Leaving it out would place the wrapper under the transparent
            // status bar set up in onPostCreate.
            layoutParameter.setMargins(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, context.getResources().getDisplayMetrics()), 0, 0);
            fragmentWrapper.setLayoutParams(layoutParameter);
        }
    }

    /**
     * Keeps the saved level 0, 1 and 2 positions valid for the current channel tree, so later
     * get(position) calls cannot go out of range. It requires loungeResponse to be non-null; both
     * callers assign it just before.
     */
    void syncChannelSelection() {
        if (loungeResponse.getChannels() != null && (!loungeResponse.getChannels().isEmpty())) {
            // A saved level 0 position is searched for only when it is out of range. The search
            // matches the filter channel id, and index 0 is used if nothing matches. For example,
            // with 3 channels and a saved position of 5 but no id match, the position becomes 0.
            if (sessionManager.getSelectedChannelLevel0Position() >= loungeResponse.getChannels().size()) {
                for (int i = 0; i < loungeResponse.getChannels().size(); i++) {
                    if (loungeResponse.getChannels().get(i).getId().equals(sessionManager.getLoungeFilterChannelId())) {
                        sessionManager.setSelectedChannelLevel0Position(i);

                        break;
                    }
                }

                if (sessionManager.getSelectedChannelLevel0Position() >= loungeResponse.getChannels().size())
                    sessionManager.setSelectedChannelLevel0Position(0);
            }

            Channel selectedChannel = loungeResponse.getChannels().get(sessionManager.getSelectedChannelLevel0Position());
            if (selectedChannel.getSubChannels() != null && (!selectedChannel.getSubChannels().isEmpty())) {
                // Level 1 gets the same treatment as level 0, but only within the selected level 0
                // channel's sub-channels.
                if (sessionManager.getSelectedChannelLevel1Position() >= selectedChannel.getSubChannels().size()) {
                    for (int i = 0; i < selectedChannel.getSubChannels().size(); i++) {
                        if (selectedChannel.getSubChannels().get(i).getId().equals(sessionManager.getLoungeFilterChannelId())) {
                            sessionManager.setSelectedChannelLevel1Position(i);

                            break;
                        }
                    }

                    if (sessionManager.getSelectedChannelLevel1Position() >= selectedChannel.getSubChannels().size())
                        sessionManager.setSelectedChannelLevel1Position(0);
                }

                selectedChannel = selectedChannel.getSubChannels().get(sessionManager.getSelectedChannelLevel1Position());
                if(selectedChannel.getSubChannels() != null && (!selectedChannel.getSubChannels().isEmpty()))
                {
                    // Level 2 is searched by id every time. When nothing matches, the earlier
                    // value is kept if it is still in range and replaced by 0 if it is not.
                    for (int i = 0; i < selectedChannel.getSubChannels().size(); i++) {
                        if (selectedChannel.getSubChannels().get(i).getId().equals(sessionManager.getLoungeFilterChannelId())) {
                            sessionManager.setSelectedChannelLevel2Position(i);

                            break;
                        }
                    }

                    if (sessionManager.getSelectedChannelLevel2Position() >= selectedChannel.getSubChannels().size())
                        sessionManager.setSelectedChannelLevel2Position(0);
                } else {
                    // Where a level has no children, the deeper positions are set to 0, so stale
                    // indexes from an earlier tree are not carried over.
                    sessionManager.setSelectedChannelLevel2Position(0);
                }
            } else {
                sessionManager.setSelectedChannelLevel1Position(0);
                sessionManager.setSelectedChannelLevel2Position(0);
            }
        } else {
            sessionManager.setSelectedChannelLevel0Position(0);
            sessionManager.setSelectedChannelLevel1Position(0);
            sessionManager.setSelectedChannelLevel2Position(0);
        }
    }

    /**
     * Adds client-side entries to the fresh channel list: a schedule entry at the end when feature
     * 2002 is on, an ALL channel at the front, and ALL entries at the front of each sub-channel
     * list. It then looks up the filter channel to store its name and colours. Entries are added
     * to the list itself, so it must run once per new response.
     */
    void buildChannelList() {
        if (loungeResponse.getChannels() != null) {
            if (appSettingsHelper.isFeatureEnabled(2002)) {
                Channel epgChannel = new Channel();
                // The id "00" is the one reloadLounge tests to open the schedule screen instead of
                // fetching programs.
                epgChannel.setId("00");
                epgChannel.setName("Schedule");
                epgChannel.setIs_default("0");
                epgChannel.setBackground_color_start("591B61");
                epgChannel.setBackground_color_center("591B61");
                epgChannel.setBackground_color_end("591B61");
                epgChannel.setProgram_title_color("591B61");
                epgChannel.setLounge_header_background_color("591B61");
                epgChannel.setCategory("");

                epgChannel.setLogo_url("https://media.example/tv/webroot/images/epg_icon.png");

                loungeResponse.getChannels().add(epgChannel);
            }

            if (sessionManager.isShowChannelAll()) {
                Channel classifiedChannel = new Channel();

                try {
                    // The ALL channel's values come from settings JSON stored in the session. If
                    // that JSON fails to parse, or lacks any key read here, the fallback values
                    // below are used, including the id "-1" that fetchLounge turns into
                    // all_channel_data.
                    JSONObject data = new JSONObject(sessionManager.getChannelAllSettings());

                    classifiedChannel.setId(data.getString("id"));
                    classifiedChannel.setName(data.getString("name"));
                    classifiedChannel.setIs_default(data.getString("is_default"));
                    classifiedChannel.setBackground_color_start(data.getString("background_color_start"));
                    classifiedChannel.setBackground_color_center(data.getString("background_color_center"));
                    classifiedChannel.setBackground_color_end(data.getString("background_color_end"));
                    classifiedChannel.setProgram_title_color(data.getString("program_title_color"));
                    classifiedChannel.setLounge_header_background_color(data.getString("lounge_header_background_color"));
                    classifiedChannel.setLounge_channel_title_text_color(data.getString("lounge_channel_title_text_color"));
                    classifiedChannel.setChannel_bouquet_color_code(data.getString("channel_bouquet_color_code"));
                    classifiedChannel.setLayout_type(data.getString("layout_type"));
                    classifiedChannel.setTime_reference(data.getString("time_reference"));
                    classifiedChannel.setLocation_reference(data.getString("location_reference"));
                    classifiedChannel.setCategory(data.getString("category"));
                    classifiedChannel.setLogo_url(data.getString("logo_url"));
                } catch (JSONException e) {
                    e.printStackTrace();

                    classifiedChannel.setId("-1");
                    classifiedChannel.setName("ALL");
                    classifiedChannel.setIs_default("1");
                    classifiedChannel.setBackground_color_start(getResources().getString(R.string.channel_all_color));
                    classifiedChannel.setBackground_color_center(getResources().getString(R.string.channel_all_color));
                    classifiedChannel.setBackground_color_end(getResources().getString(R.string.channel_all_color));
                    classifiedChannel.setProgram_title_color(getResources().getString(R.string.channel_all_color));
                    classifiedChannel.setLounge_header_background_color(getResources().getString(R.string.channel_all_color));
                    classifiedChannel.setLounge_channel_title_text_color("FFFFFF");
                    classifiedChannel.setChannel_bouquet_color_code(getResources().getString(R.string.channel_all_color));
                    classifiedChannel.setLayout_type(getResources().getString(R.string.channel_all_layout_type));
                    classifiedChannel.setTime_reference("0");
                    classifiedChannel.setLocation_reference("0");
                    classifiedChannel.setCategory("");

                    classifiedChannel.setLogo_url(getResources().getString(R.string.channel_all_image_url));
                }

                loungeResponse.getChannels().add(0, classifiedChannel);
            }

            if (sessionManager.isShowSubChannelAll()) {
                for (int i = 0; i < loungeResponse.getChannels().size(); i++) {
                    if (loungeResponse.getChannels().get(i).getSubChannels() != null && (!loungeResponse.getChannels().get(i).getSubChannels().isEmpty())) {
                        Channel all = new Channel();

                        // Each ALL entry reuses its parent's id and has the name "ALL". Selecting
                        // it therefore filters by the parent channel, and fetchLounge sends
                        // all_subchannel_data as 1 because of the name.
                        all.setId(loungeResponse.getChannels().get(i).getId());
                        all.setName("ALL");
                        all.setIs_default("1");
                        all.setBackground_color_start(loungeResponse.getChannels().get(i).getBackground_color_start());
                        all.setBackground_color_center(loungeResponse.getChannels().get(i).getBackground_color_center());
                        all.setBackground_color_end(loungeResponse.getChannels().get(i).getBackground_color_end());
                        all.setProgram_title_color(loungeResponse.getChannels().get(i).getProgram_title_color());
                        all.setLounge_header_background_color(loungeResponse.getChannels().get(i).getLounge_header_background_color());
                        all.setLounge_channel_title_text_color(loungeResponse.getChannels().get(i).getLounge_channel_title_text_color());
                        all.setChannel_bouquet_color_code(loungeResponse.getChannels().get(i).getChannel_bouquet_color_code());
                        all.setLayout_type(loungeResponse.getChannels().get(i).getLayout_type());
                        all.setTime_reference(loungeResponse.getChannels().get(i).getTime_reference());
                        all.setLocation_reference(loungeResponse.getChannels().get(i).getLocation_reference());
                        all.setCategory(loungeResponse.getChannels().get(i).getCategory());

                        all.setLogo_url(loungeResponse.getChannels().get(0).getLogo_url());

                        loungeResponse.getChannels().get(i).getSubChannels().add(0, all);

                        for (int j = 0; j < loungeResponse.getChannels().get(i).getSubChannels().size(); j++) {
                            if (loungeResponse.getChannels().get(i).getSubChannels().get(j).getSubChannels() != null && (!loungeResponse.getChannels().get(i).getSubChannels().get(j).getSubChannels().isEmpty())) {
                                Channel subChannelAll = new Channel();

                                subChannelAll.setId(loungeResponse.getChannels().get(i).getSubChannels().get(j).getId());
                                subChannelAll.setName("ALL");
                                subChannelAll.setIs_default("1");
                                subChannelAll.setBackground_color_start(loungeResponse.getChannels().get(i).getBackground_color_start());
                                subChannelAll.setBackground_color_center(loungeResponse.getChannels().get(i).getBackground_color_center());
                                subChannelAll.setBackground_color_end(loungeResponse.getChannels().get(i).getBackground_color_end());
                                subChannelAll.setProgram_title_color(loungeResponse.getChannels().get(i).getProgram_title_color());
                                subChannelAll.setLounge_header_background_color(loungeResponse.getChannels().get(i).getLounge_header_background_color());
                                subChannelAll.setLounge_channel_title_text_color(loungeResponse.getChannels().get(i).getLounge_channel_title_text_color());
                                subChannelAll.setChannel_bouquet_color_code(loungeResponse.getChannels().get(i).getChannel_bouquet_color_code());
                                subChannelAll.setLayout_type(loungeResponse.getChannels().get(i).getLayout_type());
                                subChannelAll.setTime_reference(loungeResponse.getChannels().get(i).getTime_reference());
                                subChannelAll.setLocation_reference(loungeResponse.getChannels().get(i).getLocation_reference());
                                subChannelAll.setCategory(loungeResponse.getChannels().get(i).getCategory());

                                subChannelAll.setLogo_url("https://s3-ap-southeast-1.amazonaws.com/ott-transcoded-data/images/QDJqQiQ2qRZr-1467102026073-F0p2Ct2FDBCE.png");

                                loungeResponse.getChannels().get(i).getSubChannels().get(j).getSubChannels().add(0, subChannelAll);
                            }
                        }
                    }
                }
            }

            // These defaults are stored when no channel in the tree matches the filter id.
            String backgroundStart = "cccccc", backgroundCenter = "ffffff", backgroundEnd = "cccccc", headerColor = "cccccc", titleColor = "000000";
            String brandLogoUrl="";

            // Leaf channels are matched against the filter id at whichever depth they sit; a
            // channel that has children is not itself compared. Each break ends only the innermost
            // loop, so the outer loops keep scanning and a later match overwrites an earlier one.
            for (int i = 0; i < loungeResponse.getChannels().size(); i++) {
                if (loungeResponse.getChannels().get(i).getSubChannels() != null && (!loungeResponse.getChannels().get(i).getSubChannels().isEmpty())) {
                    for (int j = 0; j < loungeResponse.getChannels().get(i).getSubChannels().size(); j++) {
                        if(loungeResponse.getChannels().get(i).getSubChannels().get(j).getSubChannels() != null && (!loungeResponse.getChannels().get(i).getSubChannels().get(j).getSubChannels().isEmpty())){
                            for (int k = 0; k < loungeResponse.getChannels().get(i).getSubChannels().get(j).getSubChannels().size(); k++) {
                                if (loungeResponse.getChannels().get(i).getSubChannels().get(j).getSubChannels().get(k).getId().equals(sessionManager.getLoungeFilterChannelId())) {
                                    sessionManager.setLoungeFilterChannelName(loungeResponse.getChannels().get(i).getSubChannels().get(j).getSubChannels().get(k).getName());

                                    backgroundStart = loungeResponse.getChannels().get(i).getSubChannels().get(j).getSubChannels().get(k).getBackground_color_start();
                                    backgroundCenter = loungeResponse.getChannels().get(i).getSubChannels().get(j).getSubChannels().get(k).getBackground_color_center();
                                    backgroundEnd = loungeResponse.getChannels().get(i).getSubChannels().get(j).getSubChannels().get(k).getBackground_color_end();
                                    headerColor = loungeResponse.getChannels().get(i).getSubChannels().get(j).getSubChannels().get(k).getLounge_header_background_color();
                                    titleColor = loungeResponse.getChannels().get(i).getSubChannels().get(j).getSubChannels().get(k).getProgram_title_color();
                                    brandLogoUrl = loungeResponse.getChannels().get(i).getSubChannels().get(j).getSubChannels().get(k).getBrand_logo_url();

                                    break;
                                }
                            }
                        } else {
                            if (loungeResponse.getChannels().get(i).getSubChannels().get(j).getId().equals(sessionManager.getLoungeFilterChannelId())) {
                                sessionManager.setLoungeFilterChannelName(loungeResponse.getChannels().get(i).getSubChannels().get(j).getName());

                                backgroundStart = loungeResponse.getChannels().get(i).getSubChannels().get(j).getBackground_color_start();
                                backgroundCenter = loungeResponse.getChannels().get(i).getSubChannels().get(j).getBackground_color_center();
                                backgroundEnd = loungeResponse.getChannels().get(i).getSubChannels().get(j).getBackground_color_end();
                                headerColor = loungeResponse.getChannels().get(i).getSubChannels().get(j).getLounge_header_background_color();
                                titleColor = loungeResponse.getChannels().get(i).getSubChannels().get(j).getProgram_title_color();
                                brandLogoUrl = loungeResponse.getChannels().get(i).getSubChannels().get(j).getBrand_logo_url();

                                break;
                            }
                        }
                    }
                } else {
                    if (loungeResponse.getChannels().get(i).getId().equals(sessionManager.getLoungeFilterChannelId())) {
                        sessionManager.setLoungeFilterChannelName(loungeResponse.getChannels().get(i).getName());

                        backgroundStart = loungeResponse.getChannels().get(i).getBackground_color_start();
                        backgroundCenter = loungeResponse.getChannels().get(i).getBackground_color_center();
                        backgroundEnd = loungeResponse.getChannels().get(i).getBackground_color_end();
                        headerColor = loungeResponse.getChannels().get(i).getLounge_header_background_color();
                        titleColor = loungeResponse.getChannels().get(i).getProgram_title_color();
                        brandLogoUrl = loungeResponse.getChannels().get(i).getBrand_logo_url();

                        break;
                    }
                }
            }

            // The colours are written even when nothing matched, so an unmatched filter id resets
            // the session to the defaults above.
            sessionManager.setActivityBackgroundGradientColorCenter(backgroundCenter);
            sessionManager.setActivityBackgroundGradientColorEnd(backgroundEnd);
            sessionManager.setActivityBackgroundGradientColorStart(backgroundStart);
            sessionManager.setActivityHeaderColor(headerColor);
            sessionManager.setLoungeProgramTitleTextColor(titleColor);
        }
    }

    public LoungeResponse loungeResponse;

    /**
     * Guard for fetchLounge. It is cleared by the response and error for request 32, by
     * reloadLounge and by the notification path in onPostCreate, which cancel the request in
     * flight.
     */
    public boolean loungeRequestPending = false;

    public void fetchLounge() {
        // Only one lounge request runs at a time. The guard is cleared on both the success and
        // error paths for code 32, so a failure does not block later fetches, and where the
        // request is cancelled.
        if (!loungeRequestPending) {
            loungeRequestPending = true;

            HashMap<String, String> params = new HashMap<>();

            params.put("app", userDataManager.getAppName());
            params.put("terminal", apiCentral.getTerminal());

            if (!sessionManager.getLoungeFilterCategoryName().isEmpty())
                params.put("category", sessionManager.getLoungeFilterCategoryName());

            // An empty channel id sends no channel fields at all. The id "-1" sends only
            // all_channel_data. Any other id sends the id and name, with all_subchannel_data set
            // to 1 only when the name is "ALL".
            if(!sessionManager.getLoungeFilterChannelId().isEmpty()) {
                if(sessionManager.getLoungeFilterChannelId().equals("-1"))
                    params.put("all_channel_data", "1");
                else {
                    if (sessionManager.getLoungeFilterChannelName().equals("ALL"))
                        params.put("all_subchannel_data", "1");
                    else
                        params.put("all_subchannel_data", "0");

                    params.put("channel_id", sessionManager.getLoungeFilterChannelId());

                    params.put("channel_name", sessionManager.getLoungeFilterChannelName());
                }
            }

            params.put("page_number", String.valueOf(pageNumber));
            params.put("page_size", String.valueOf(pageSize));
            params.put("unique_id", String.valueOf(uniqueId));

            apiCentral.sendRequest(32, params, this, "API_LOUNGE_TAG");
        }
    }

    /**
     * Empties the program list held by the current response, keeping its channels, so the next
     * paged fetch starts with an empty list; it does nothing before the first response exists.
     */
    public void clearLoungePrograms(){
        if(loungeResponse != null){
            loungeResponse.getLoungePrograms().clear();
        }
    }

    /**
     * Not read by any method here.
     */
    public int searchLimit = 20;

    void showBasicFragment() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry. The landing fragment is then
        // placed in its own wrapper, outside the back stack, so back presses cannot pop it.
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        landingFragment = new LandingBasicFragment();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.animator.fade_in_lounge, 0);
        ft.replace(R.id.lyt_landing_fragment_wrapper, landingFragment);
        ft.commit();

        showUpdateSnackbar();
    }

    /**
     * Cancels any fetch in flight, resets paging, applies the saved channel positions to the
     * session level by level, then either opens the schedule screen or shows the program list and
     * fetches again. If the level 0 position is out of range, nothing is fetched after the reset.
     */
    public void reloadLounge(boolean expandPanel) {
        apiCentral.stopApiByTag("API_LOUNGE_TAG");
        // A cancelled request answers nothing, so its guard is cleared here for the new fetch.
        loungeRequestPending = false;
        loadedCount = 0;
        pageNumber = 0;
        clearLoungePrograms();

        // Each level is applied only if its saved position is within its list, so a stale position
        // stops the walk at the last valid level instead of throwing.
        if(sessionManager.getSelectedChannelLevel0Position() >= 0 && loungeResponse != null && loungeResponse.getChannels() != null && loungeResponse.getChannels().size() > sessionManager.getSelectedChannelLevel0Position()) {
            Channel channel = loungeResponse.getChannels().get(sessionManager.getSelectedChannelLevel0Position());

            applyChannelSelection(channel);

            if(sessionManager.getSelectedChannelLevel1Position() >= 0 && channel.getSubChannels() != null && channel.getSubChannels().size() > sessionManager.getSelectedChannelLevel1Position()) {
                Channel subChannel = channel.getSubChannels().get(sessionManager.getSelectedChannelLevel1Position());

                applyChannelSelection(subChannel);

                if(sessionManager.getSelectedChannelLevel2Position() >=0 && subChannel.getSubChannels() != null && subChannel.getSubChannels().size() > sessionManager.getSelectedChannelLevel2Position()){
                    Channel subSubChannel = subChannel.getSubChannels().get(sessionManager.getSelectedChannelLevel2Position());

                    applyChannelSelection(subSubChannel);
                }
            }

            // "00" is the schedule (EPG) channel
            if (channel.getId().equals("00")) {
                showEpgFragment();

                return;
            } else {
                // expandPanel only controls whether the panel is opened; the program list fragment
                // is shown and the fetch starts either way.
                if (expandPanel)
                    slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);

                showLoungeProgramFragment();

                fetchLounge();
            }
        }
    }

    public void logout() {
        HashMap<String, String> params = new HashMap<>();

        // The device's ANDROID_ID is sent as the uuid; the request has no tag, and its response
        // runs the logout steps under request code 13.
        params.put("uuid", Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID));

        apiCentral.sendRequest(13, params, this, "");
    }

    public void setWindowBackground(int color) {
        getWindow().getDecorView().setBackgroundColor(color);
    }

    /**
     * Toggles rather than closes, so calling it while the left drawer is already closed would open
     * it.
     */
    public void dismissUi() {
        if (uiListener != null)
            uiListener.toggleLeftDrawer();
    }

    void checkOutFromLounge() {
        // The check-out event is sent only when online; offline, it is just logged and never sent
        // later.
        if (!DialogHelper.isOffline(context)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("terminal", apiCentral.getTerminal());
            params.put("program_id", "1");
            params.put("program_name", "Lounge");
            params.put("unique_id", String.valueOf(uniqueId));
            params.put("check_out", String.valueOf(true));

            apiCentral.logEvent("CHECK_OUT_FROM_PROGRAM", params);
        } else {
            Log.e("TAG", "COULD NOT CHECKOUT FROM LOUNGE,since there was no internet!!");
        }
    }

    /**
     * Assigned in initLayout and used as the per-category cache of the channel response, so it is
     * null before onPostCreate.
     */
    public AdServerDatabase database;
}
