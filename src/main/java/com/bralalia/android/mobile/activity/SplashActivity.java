package com.bralalia.android.mobile.activity;

import android.content.Intent;
import android.os.Bundle;

import com.bralalia.android.mobile.callback.ApiResponseListener;
import com.bralalia.android.mobile.receiver.RegistrationIntentService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: starts the first push registration and asks for the app's settings (code 31), then goes on to the
 * login screen where the settings ask for login first, else to the landing screen.
 */
public class SplashActivity extends BaseAppActivity implements ApiResponseListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Push registration starts only when no device id is stored yet.
        if (sessionManager.getDeviceGcmId().isEmpty()) {
            startService(new Intent(this, RegistrationIntentService.class));
        }
        // Code 31 is sent with no parameters and an empty tag. Its reply is expected to be a JSON
        // string.
        apiCentral.sendRequest(31, null, this, "");
    }

    @Override
    public void onApiResponse(int apiId, Object response) {
        try {
            // A setting that the reply leaves out keeps its stored value.
            JSONObject settings = new JSONObject((String) response);
            if (settings.has("splash_image_url")) sessionManager.setSplashImageUrl(settings.getString("splash_image_url"));
            if (settings.has("landing_image_url")) sessionManager.setLandingImageUrl(settings.getString("landing_image_url"));
            if (settings.has("landing_template_style")) sessionManager.setLandingTemplateStyle(settings.getString("landing_template_style"));
            if (settings.has("landing_title_text_color")) sessionManager.setLandingTitleTextColor(settings.getString("landing_title_text_color"));
            if (settings.has("landing_style_basic_row_count")) sessionManager.setLandingStyleBasicRowCount(settings.getInt("landing_style_basic_row_count"));
            if (settings.has("landing_style_basic_column_count")) sessionManager.setLandingStyleBasicColumnCount(settings.getInt("landing_style_basic_column_count"));
            if (settings.has("landing_style_in_focus_top_channel_count")) sessionManager.setLandingStyleInFocusTopChannelCount(settings.getInt("landing_style_in_focus_top_channel_count"));
            if (settings.has("auto_play_in_lounge")) sessionManager.setAutoPlayInLounge(settings.getBoolean("auto_play_in_lounge"));
            if (settings.has("show_update_snackbar")) sessionManager.setShowUpdateSnackbar(settings.getBoolean("show_update_snackbar"));
            if (settings.has("show_channel_all")) sessionManager.setShowChannelAll(settings.getBoolean("show_channel_all"));
            if (settings.has("channel_all_settings")) sessionManager.setChannelAllSettings(settings.getString("channel_all_settings"));
            if (settings.has("show_sub_channel_all")) sessionManager.setShowSubChannelAll(settings.getBoolean("show_sub_channel_all"));
            if (settings.has("show_channel_icons_in_left_menu")) sessionManager.setShowChannelIconsInLeftMenu(settings.getBoolean("show_channel_icons_in_left_menu"));
            if (settings.has("is_screen_lock_mandatory")) sessionManager.setScreenLockMandatory(settings.getBoolean("is_screen_lock_mandatory"));
            if (settings.has("show_facebook_login")) sessionManager.setShowFacebookLogin(settings.getBoolean("show_facebook_login"));
            if (settings.has("show_phone_login")) sessionManager.setShowPhoneLogin(settings.getBoolean("show_phone_login"));
            if (settings.has("show_email_login")) sessionManager.setShowEmailLogin(settings.getBoolean("show_email_login"));
            if (settings.has("edit_profile_edit_phone_number")) sessionManager.setEditProfileEditPhoneNumber(settings.getBoolean("edit_profile_edit_phone_number"));
            if (settings.has("show_program_leader_board")) sessionManager.setShowProgramLeaderBoard(settings.getBoolean("show_program_leader_board"));
            if (settings.has("is_login_mandatory")) sessionManager.setLoginMandatory(settings.getBoolean("is_login_mandatory"));
            if (settings.has("allowed_email_login")) sessionManager.setAllowedEmailLogin(settings.getString("allowed_email_login"));
            if (settings.has("show_menu_icon_in_program_screen")) sessionManager.setShowMenuIconInProgramScreen(settings.getBoolean("show_menu_icon_in_program_screen"));
            if (settings.has("show_friends_chat_icon_in_program_screen")) sessionManager.setShowFriendsChatIconInProgramScreen(settings.getBoolean("show_friends_chat_icon_in_program_screen"));
            if (settings.has("show_2_level_channel_on_top_in_lounge")) sessionManager.setShowTwoLevelChannelOnTopInLounge(settings.getBoolean("show_2_level_channel_on_top_in_lounge"));
            if (settings.has("show_landing_page_before_exit")) sessionManager.setShowLandingPageBeforeExit(settings.getBoolean("show_landing_page_before_exit"));
            if (settings.has("show_channel_names_for_channel_all")) sessionManager.setShowChannelNamesForChannelAll(settings.getBoolean("show_channel_names_for_channel_all"));
            if (settings.has("is_go_live_allowed")) sessionManager.setGoLiveAllowed(settings.getBoolean("is_go_live_allowed"));
            if (settings.has("is_publish_item_allowed")) sessionManager.setPublishItemAllowed(settings.getBoolean("is_publish_item_allowed"));
            if (settings.has("auto_play_program_video")) sessionManager.setAutoPlayProgramVideo(settings.getBoolean("auto_play_program_video"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The app goes on after both a full and a partial parse.
        goOn();
    }

    @Override
    public void onApiError(int apiId, String message) {
        // On a failed request the previously stored settings decide the next screen.
        goOn();
    }

    @Override
    public void onApiProgress(int apiId, long current, long total) {
    }

    /** Goes on with the stored settings. */
    private void goOn() {
        // This reads is_login_mandatory as just stored, or its earlier value.
        if (sessionManager.isLoginMandatory() && !sessionManager.isAppLoggedIn()) {
            startLoginActivity();
        } else {
            startActivity(new Intent(this, LandingActivity.class));
        }
        // The splash is finished so that Back does not return to it.
        finish();
    }
}
