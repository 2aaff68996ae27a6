/*
 * Wraps one private SharedPreferences file, "UserDataPrefs", behind typed getters and setters. It
 * stores login flags, lounge filters and layout, landing and color settings, feature switches,
 * counters and a device id with an expiry. getInstance keeps a single process-wide instance built
 * from the first Context it receives. Every setter writes through one shared Editor and commits at
 * once, so later reads see the new value. Each getter supplies its own default for keys never
 * written, and resetToDefaults and clearAll restore or remove groups of keys.
 */
package com.bralalia.android.mobile.util;

import android.content.Context;
import android.content.SharedPreferences;

public class UserPreferences {

    /**
     * Created lazily by getInstance and then kept for the life of the process. Nothing in the
     * class replaces or clears it, not even clearAll.
     */
    private static UserPreferences ourInstance;
    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;

    /**
     * Private, so instances come only from getInstance. One Editor is taken up front and reused by
     * every setter, and each put is committed in the same statement.
     */
    private UserPreferences(final Context context) {
        prefs = context.getSharedPreferences("UserDataPrefs",
                Context.MODE_PRIVATE);

        editor = prefs.edit();
    }

    /**
     * Only the first caller's Context is used to open the file. Later calls ignore their argument
     * and return the existing instance.
     */
    public static UserPreferences getInstance(final Context context) {
        if (ourInstance == null) {
            ourInstance = new UserPreferences(context);
        }
        return ourInstance;
    }

    /**
     * Each getter passes a default that is returned when the key was never written, so a fresh
     * install reads false here. Reading a key stored with a different type makes SharedPreferences
     * throw ClassCastException.
     */
    public boolean isShowLoungeUploadButton() {
        return prefs.getBoolean("show_lounge_upload_button", false);
    }

    public boolean isShowTimeText() {
        return prefs.getBoolean("show_time_text", false);
    }

    /**
     * The default "BRICK_WALL" matches the value resetToDefaults writes, so a never-set layout and
     * a reset one read the same.
     */
    public String getLoungeLayoutType() {
        return prefs.getString("lounge_layout_type", "BRICK_WALL");
    }

    public int getSelectedChannelLevel0Position() {
        return prefs.getInt("selected_channel_level_0_position", 0);
    }

    public int getSelectedChannelLevel1Position() {
        return prefs.getInt("selected_channel_level_1_position", 0);
    }

    public int getSelectedChannelLevel2Position() {
        return prefs.getInt("selected_channel_level_2_position", 0);
    }

    public String getLoungeFilterChannelName() {
        return prefs.getString("lounge_filter_channel_name", "");
    }

    public String getLoungeFilterChannelId() {
        return prefs.getString("lounge_filter_channel_id", "");
    }

    public String getLoungeFilterCategoryName() {
        return prefs.getString("lounge_filter_category_name", "");
    }

    /**
     * Colors are kept as six hex digits with no leading '#', white "ffffff" by default. This class
     * returns the text unparsed.
     */
    public String getActivityHeaderColor() {
        return prefs.getString("activity_header_color", "ffffff");
    }

    public String getLoungeProgramTitleTextColor() {
        return prefs.getString("lounge_program_title_text_color", "000000");
    }

    public String getSplashImageUrl() {
        return prefs.getString("splash_image_url", "file://");
    }

    public String getLandingImageUrl() {
        return prefs.getString("landing_image_url", "file://");
    }

    public String getLandingTitleTextColor() {
        return prefs.getString("landing_title_text_color", "ffffff");
    }

    /**
     * The row and column defaults, 2 and 3, are not touched by resetToDefaults. Only a setter
     * changes them, or clearAll, after which reads fall back to 2 and 3.
     */
    public int getLandingStyleBasicRowCount() {
        return prefs.getInt("landing_style_basic_row_count", 2);
    }

    public int getLandingStyleBasicColumnCount() {
        return prefs.getInt("landing_style_basic_column_count", 3);
    }

    /**
     * The timestamp is stored as a string and defaults to "0", so callers that compare it must
     * parse it themselves.
     */
    public String getFacebookFriendListLastUpdateTimestamp() {
        return prefs.getString("facebook_friend_list_last_update_timestamp", "0");
    }

    /**
     * Reads 0 until setVersion runs, and reads 0 again after clearAll removes the key.
     */
    public int getVersion() {
        return prefs.getInt("version", 0);
    }

    /**
     * Like every setter here, this uses commit(). commit() writes to disk synchronously on the
     * calling thread and returns a success flag, which is not checked.
     */
    public void setVersion(final int version) {
        editor.putInt("version", version).commit();
    }

    public String getProgramId() {
        return prefs.getString("program_id", "");
    }

    /**
     * Help counters are plain ints with no bounds. The class neither increments nor caps them, so
     * callers read the value, change it and write it back.
     */
    public int getLoungeHelpCount() {
        return prefs.getInt("lounge_help_count", 0);
    }

    public void setLoungeHelpCount(final int count) {
        editor.putInt("lounge_help_count", count).commit();
    }

    public int getLandingHelpCount() {
        return prefs.getInt("landing_help_count", 0);
    }

    public void setLandingHelpCount(final int count) {
        editor.putInt("landing_help_count", count).commit();
    }

    /**
     * Several keys, such as this filter position, have a setter but no matching getter in this
     * class. Stored data is found only by the exact key string, so the string must stay unchanged.
     */
    public void setLoungeFilterPosition(final String position) {
        editor.putString("lounge_filter_position", position).commit();
    }

    public void setLoungeFilterChannelName(final String channelName) {
        editor.putString("lounge_filter_channel_name", channelName).commit();
    }

    public void setLoungeFilterChannelId(final String channelId) {
        editor.putString("lounge_filter_channel_id", channelId).commit();
    }

    public void setLoungeFilterCategoryPosition(final String categoryPosition) {
        editor.putString("lounge_filter_category_position", categoryPosition).commit();
    }

    public void setLoungeFilterCategoryName(final String categoryName) {
        editor.putString("lounge_filter_category_name", categoryName).commit();
    }

    public void setLoungeLayoutType(final String loungeLayoutType) {
        editor.putString("lounge_layout_type", loungeLayoutType).commit();
    }

    public void setSelectedChannelLevel0Position(final int channelPosition) {
        editor.putInt("selected_channel_level_0_position", channelPosition).commit();
    }

    public void setSelectedChannelLevel1Position(final int channelPosition) {
        editor.putInt("selected_channel_level_1_position", channelPosition).commit();
    }

    public void setSelectedChannelLevel2Position(final int channelPosition) {
        editor.putInt("selected_channel_level_2_position", channelPosition).commit();
    }

    public boolean isAppLoggedIn() {
        return prefs.getBoolean("app_logged_status", false);
    }

    public void setAppLoggedStatus(final boolean value) {
        editor.putBoolean("app_logged_status", value).commit();
    }

    public void setLoginCompleted(final boolean value) {
        editor.putBoolean("login_completed", value).commit();
    }

    public void setProgramScreenActive(final boolean value) {
        editor.putBoolean("program_screen_active", value).commit();
    }

    /**
     * Key names mix styles, such as "sessionId" and "loungeSessionId" beside snake_case keys.
     * Renaming any key leaves values saved under the old name unread.
     */
    public void setSessionId(final String value) {
        editor.putString("sessionId", value).commit();
    }

    public boolean isFacebookLoggedIn() {
        return prefs.getBoolean("facebook_logged_status", false);
    }

    public void setFacebookLoggedStatus(final boolean value) {
        editor.putBoolean("facebook_logged_status", value).commit();
    }

    public void setFacebookFriendListLastUpdateTimestamp(final String value) {
        editor.putString("facebook_friend_list_last_update_timestamp", value).commit();
    }

    /**
     * Stores the id, then an expiry one week ahead: 7 × 24 × 3,600,000 = 604,800,000 ms after now.
     * The two values are written in separate commits.
     */
    public void setDeviceGcmId(final String value) {
        editor.putString("device_gcm_id", value).commit();
        long expirationAfterWeek = System.currentTimeMillis() + 604800000; //7*24*3600000;
        editor.putLong("onServerExpirationTimeMs", expirationAfterWeek).commit();
    }

    /**
     * Returns "" once the clock passes the saved expiry, or when no expiry was saved, because the
     * -1 default is before any current time. For example, an id set at t = 1,000,000 ms reads back
     * through t = 605,800,000 and is "" from 605,800,001 on.
     */
    public String getDeviceGcmId() {
        final long expirationMs = getOnServerExpirationTimeMs();
        if (System.currentTimeMillis() > expirationMs) {
            return "";
        } else {
            return prefs.getString("device_gcm_id", "");
        }
    }

    public long getOnServerExpirationTimeMs() {
        return prefs.getLong("onServerExpirationTimeMs", -1);
    }

    public void setSelectedAudioLanguage(final String value) {
        editor.putString("selected_audio_language", value).commit();
    }

    public String getSelectedAudioLanguage() {
        return prefs.getString("selected_audio_language", "");
    }

    public void setDeviceIp(final String value) {
        editor.putString("device_ip", value).commit();
    }

    public void setSplashImageUrl(final String value) {
        editor.putString("splash_image_url", value).commit();
    }

    public String getSplashImagePath() {
        return prefs.getString("splash_image_path", "");
    }

    public void setSplashImagePath(final String value) {
        editor.putString("splash_image_path", value).commit();
    }

    public void setLandingImageUrl(final String value) {
        editor.putString("landing_image_url", value).commit();
    }

    public void setLandingTemplateStyle(final String value) {
        editor.putString("landing_template_style", value).commit();
    }

    public void setLandingTitleTextColor(final String value) {
        editor.putString("landing_title_text_color", value).commit();
    }

    public void setLandingStyleBasicRowCount(final int value) {
        editor.putInt("landing_style_basic_row_count", value).commit();
    }

    public void setLandingStyleBasicColumnCount(final int value) {
        editor.putInt("landing_style_basic_column_count", value).commit();
    }

    public void setLandingStyleInFocusTopChannelCount(final int value) {
        editor.putInt("landing_style_in_focus_top_channel_count", value).commit();
    }

    public String getLandingImagePath() {
        return prefs.getString("landing_image_path", "");
    }

    public void setLandingImagePath(final String value) {
        editor.putString("landing_image_path", value).commit();
    }

    public void setActivityHeaderColor(final String value) {
        editor.putString("activity_header_color", value).commit();
    }

    public void setLoungeProgramTitleTextColor(final String value) {
        editor.putString("lounge_program_title_text_color", value).commit();
    }

    public void setActivityBackgroundGradientColorStart(final String value) {
        editor.putString("activity_background_gradient_color_start", value).commit();
    }

    public void setActivityBackgroundGradientColorCenter(final String value) {
        editor.putString("activity_background_gradient_color_center", value).commit();
    }

    public void setActivityBackgroundGradientColorEnd(final String value) {
        editor.putString("activity_background_gradient_color_end", value).commit();
    }

    public void setProgramId(final String value) {
        editor.putString("program_id", value).commit();
    }

    public void setLastProgramTime(final String value) {
        editor.putString("lastProgramTime", value).commit();
    }

    public void setRefreshLounge(final boolean value) {
        editor.putBoolean("refresh_lounge", value).commit();
    }

    public void setShowTimeText(final boolean value) {
        editor.putBoolean("show_time_text", value).commit();
    }

    public void setShowLoungeUploadButton(final boolean value) {
        editor.putBoolean("show_lounge_upload_button", value).commit();
    }

    public void setUserPresence(final boolean value) {
        editor.putBoolean("user_presence", value).commit();
    }

    public void setAutoPlayInLounge(final boolean value) {
        editor.putBoolean("auto_play_in_lounge", value).commit();
    }

    /**
     * Writes sixteen values one setter at a time, each committed separately, so the reset is not a
     * single atomic write. Login state, the device id, counters, landing settings and the other
     * feature switches keep their values.
     */
    public void resetToDefaults() {
        setLoungeFilterPosition("0");
        setLoungeFilterChannelName("");
        setLoungeFilterChannelId("");
        // The category position resets to "" while the filter position resets to "0", so callers
        // parsing them must handle both forms.
        setLoungeFilterCategoryPosition("");
        setLoungeFilterCategoryName("");
        setLoungeLayoutType("BRICK_WALL");
        setSelectedChannelLevel0Position(0);
        setSelectedChannelLevel1Position(0);
        setSelectedChannelLevel2Position(0);
        setShowTimeText(false);
        setShowLoungeUploadButton(false);
        // The three gradient colors have setters but no getters here. They are reset to white
        // along with the header, while the program title color returns to black "000000".
        setActivityBackgroundGradientColorCenter("ffffff");
        setActivityBackgroundGradientColorEnd("ffffff");
        setActivityBackgroundGradientColorStart("ffffff");
        setActivityHeaderColor("ffffff");
        setLoungeProgramTitleTextColor("000000");
    }

    public void setLoungeSessionId(final String value) {
        editor.putString("loungeSessionId", value).commit();
    }

    public void setUnreadNotificationCount(final int value) {
        editor.putInt("unread_notification_count", value).commit();
    }

    public int getUnreadNotificationCount() {
        return prefs.getInt("unread_notification_count", 0);
    }

    public boolean isShowUpdateSnackbar() {
        return prefs.getBoolean("show_update_snackbar", false);
    }

    public void setShowUpdateSnackbar(final boolean value) {
        editor.putBoolean("show_update_snackbar", value).commit();
    }

    public boolean isShowChannelAll() {
        return prefs.getBoolean("show_channel_all", false);
    }

    public void setShowChannelAll(final boolean value) {
        editor.putBoolean("show_channel_all", value).commit();
    }

    public String getChannelAllSettings() {
        return prefs.getString("channel_all_settings", "");
    }

    public void setChannelAllSettings(final String value) {
        editor.putString("channel_all_settings", value).commit();
    }

    /**
     * Unlike most flags here, this one defaults to true, so an unset key turns the sub-channel
     * option on.
     */
    public boolean isShowSubChannelAll() {
        return prefs.getBoolean("show_sub_channel_all", true);
    }

    public void setShowSubChannelAll(final boolean value) {
        editor.putBoolean("show_sub_channel_all", value).commit();
    }

    public boolean isShowChannelIconsInLeftMenu() {
        return prefs.getBoolean("show_channel_icons_in_left_menu", false);
    }

    public void setShowChannelIconsInLeftMenu(final boolean value) {
        editor.putBoolean("show_channel_icons_in_left_menu", value).commit();
    }

    public boolean isScreenLockMandatory() {
        return prefs.getBoolean("is_screen_lock_mandatory", false);
    }

    public void setScreenLockMandatory(final boolean value) {
        editor.putBoolean("is_screen_lock_mandatory", value).commit();
    }

    /**
     * The phone and email login switches below also default to true, so each method counts as
     * shown until false is saved.
     */
    public boolean isShowFacebookLogin() {
        return prefs.getBoolean("show_facebook_login", true);
    }

    public void setShowFacebookLogin(final boolean value) {
        editor.putBoolean("show_facebook_login", value).commit();
    }

    public boolean isShowPhoneLogin() {
        return prefs.getBoolean("show_phone_login", true);
    }

    public void setShowPhoneLogin(final boolean value) {
        editor.putBoolean("show_phone_login", value).commit();
    }

    public boolean isShowEmailLogin() {
        return prefs.getBoolean("show_email_login", true);
    }

    public void setShowEmailLogin(final boolean value) {
        editor.putBoolean("show_email_login", value).commit();
    }

    public boolean isEditProfileEditPhoneNumber() {
        return prefs.getBoolean("edit_profile_edit_phone_number", false);
    }

    public void setEditProfileEditPhoneNumber(final boolean value) {
        editor.putBoolean("edit_profile_edit_phone_number", value).commit();
    }

    public boolean isShowProgramLeaderBoard() {
        return prefs.getBoolean("show_program_leader_board", false);
    }

    public void setShowProgramLeaderBoard(final boolean value) {
        editor.putBoolean("show_program_leader_board", value).commit();
    }

    public boolean isLoginMandatory() {
        return prefs.getBoolean("is_login_mandatory", false);
    }

    public void setLoginMandatory(final boolean value) {
        editor.putBoolean("is_login_mandatory", value).commit();
    }

    /**
     * The default is the JSON-style array text ["ALL"], which has one element. This class stores
     * and returns it as a raw string without parsing.
     */
    public String getAllowedEmailLogin() {
        return prefs.getString("allowed_email_login", "[\"ALL\"]");
    }

    public void setAllowedEmailLogin(final String value) {
        editor.putString("allowed_email_login", value).commit();
    }

    public boolean isShowMenuIconInProgramScreen() {
        return prefs.getBoolean("show_menu_icon_in_program_screen", false);
    }

    public void setShowMenuIconInProgramScreen(final boolean value) {
        editor.putBoolean("show_menu_icon_in_program_screen", value).commit();
    }

    public boolean isShowFriendsChatIconInProgramScreen() {
        return prefs.getBoolean("show_friends_chat_icon_in_program_screen", false);
    }

    public void setShowFriendsChatIconInProgramScreen(final boolean value) {
        editor.putBoolean("show_friends_chat_icon_in_program_screen", value).commit();
    }

    /**
     * The stored key writes the number as a digit, "show_2_level_channel_on_top_in_lounge",
     * although the method names say Two. Stored data follows the key.
     */
    public boolean isShowTwoLevelChannelOnTopInLounge() {
        return prefs.getBoolean("show_2_level_channel_on_top_in_lounge", true);
    }

    public void setShowTwoLevelChannelOnTopInLounge(final boolean value) {
        editor.putBoolean("show_2_level_channel_on_top_in_lounge", value).commit();
    }

    public boolean isShowLandingPageBeforeExit() {
        return prefs.getBoolean("show_landing_page_before_exit", false);
    }

    public void setShowLandingPageBeforeExit(final boolean value) {
        editor.putBoolean("show_landing_page_before_exit", value).commit();
    }

    public boolean isShowChannelNamesForChannelAll() {
        return prefs.getBoolean("show_channel_names_for_channel_all", false);
    }

    public void setShowChannelNamesForChannelAll(final boolean value) {
        editor.putBoolean("show_channel_names_for_channel_all", value).commit();
    }

    public boolean isGoLiveAllowed() {
        return prefs.getBoolean("is_go_live_allowed", false);
    }

    public void setGoLiveAllowed(final boolean value) {
        editor.putBoolean("is_go_live_allowed", value).commit();
    }

    /**
     * Defaults to true, while the go-live flag above defaults to false.
     */
    public boolean isPublishItemAllowed() {
        return prefs.getBoolean("is_publish_item_allowed", true);
    }

    public void setPublishItemAllowed(final boolean value) {
        editor.putBoolean("is_publish_item_allowed", value).commit();
    }

    public void setDeviceRooted(final boolean value) {
        editor.putBoolean("is_device_rooted", value).commit();
    }

    /**
     * Defaults to true, so video auto-play stays on until false is stored. The
     * "auto_play_in_lounge" key written by setAutoPlayInLounge is a separate flag.
     */
    public boolean isAutoPlayProgramVideo() {
        return prefs.getBoolean("auto_play_program_video", true);
    }

    public void setAutoPlayProgramVideo(final boolean value) {
        editor.putBoolean("auto_play_program_video", value).commit();
    }

    /**
     * Removes every key in the file, including version, login flags and the device id with its
     * expiry. Afterwards each getter returns its default, and getDeviceGcmId returns "".
     */
    public void clearAll() {
        editor.clear().commit();
    }
}
