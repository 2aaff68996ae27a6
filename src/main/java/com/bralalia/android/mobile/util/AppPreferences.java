/*
 * Keeps user profile, location, server and Twitter settings in one private SharedPreferences file,
 * reached through one lazily created instance. Each setter writes a single key through a shared
 * Editor and commits at once, so no edits stay pending between calls. Each getter reads the same
 * key string with a fixed default: usually the empty string, 0 for the version, false for the
 * Twitter flag and "login_type_fb" for the login type. TwitterHelper reads the consumer key,
 * secret, tokens, callback URL and connected flag from here, and writes the tokens and flag back
 * after sign-in.
 */
package com.bralalia.android.mobile.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {

    /**
     * Set by the first getInstance call and returned by every later call.
     */
    private static AppPreferences instance = null;
    private SharedPreferences prefs = null;
    /**
     * Created once in the constructor and reused by every setter; each setter commits right after
     * its put, so one setter never carries another's edits.
     */
    private SharedPreferences.Editor editor = null;

    private AppPreferences(final Context context) {

        // Every key in this class lives in this one file, which is why clearAll wipes all of them
        // together.
        this.prefs = context.getSharedPreferences("UserRegistrationData", Context.MODE_PRIVATE);
        this.editor = prefs.edit();

    }

    /**
     * To get the singleton instance of the class
     */
    public static AppPreferences getInstance(final Context context) {

        // Only the first caller's context opens the file; contexts passed on later calls are
        // ignored.
        if (null == instance) {
            instance = new AppPreferences(context);
        }
        return instance;
    }


    public void setTwitterCallbackUrl(String url) {
        // commit() writes synchronously and returns whether it succeeded; that result is dropped
        // here and in every other setter.
        editor.putString("twitter_callback_url_ttcl", url).commit();
    }

    public void setAppName(String name) {
        editor.putString("app_name_ttcl", name).commit();
    }

    /**
     * Writes empty strings rather than removing keys, so a stored "" overrides a getter's default:
     * afterwards getUserLoginType returns "" instead of "login_type_fb". Tokens, servers, keys and
     * location values are left as they were.
     */
    public void resetUserData() {

        setUserProfilePicUrl("");
        setUsername("");
        setFacebookId("");
        setFacebookAgeRange("");
        setUserGender("");
        setUserEmail("");
        setUserFriends("");
        setUserLoginType("");

    }

    public void setHostServer(String server) {
        editor.putString("host_server_ttcl", server).commit();
    }

    public void setApptaServer(String server) {
        editor.putString("appta_server_ttcl", server).commit();
    }

    public void setVendorKey(String vendurKey) {
        editor.putString("vendor_key_ttcl", vendurKey).commit();
    }

    public void setApiKey(String key) {
        editor.putString("api_key_ttcl", key).commit();
    }

    public void setAppUserId(String id) {
        editor.putString("app_user_id_ttcl", id).commit();
    }

    public void setUserProfilePicUrl(String url) {
        // The key string must match its getter exactly, because a mismatch makes the getter
        // silently return its default.
        editor.putString("user_profile_pic_url", url).commit();
    }

    public void setUsername(String name) {
        editor.putString("username_ttcl", name).commit();
    }

    public void setFacebookId(String id) {
        editor.putString("facebook_id_ttcl", id).commit();
    }

    public void setFacebookAgeRange(String ageRange) {
        editor.putString("facebook_age_range_ttcl", ageRange).commit();
    }

    public void setUserGender(String gender) {
        editor.putString("user_gender_ttcl", gender).commit();
    }

    public void setUserEmail(String email) {
        editor.putString("user_email_ttcl", email).commit();
    }

    public void setUserFriends(String friends) {
        editor.putString("user_friends_ttcl", friends).commit();
    }

    public void setUserLoginType(String type) {
        editor.putString("user_login_type", type).commit();
    }

    public void setLatitude(String latit) {
        editor.putString("latitude_ttcl", latit).commit();
    }

    public void setLongitude(String longi) {
        editor.putString("longitude_ttcl", longi).commit();
    }

    public void setCity(String city) {
        editor.putString("city_ttcl", city).commit();
    }

    public void setState(String state) {
        editor.putString("state_ttcl", state).commit();
    }

    public void setCounty(String county) {
        editor.putString("county_ttcl", county).commit();
    }

    public void setCountry(String country) {
        editor.putString("country_ttcl", country).commit();
    }

    public void setPincode(String pincode) {
        editor.putString("pincode_ttcl", pincode).commit();
    }

    public void setDeciveType(String deviceType) {
        // The key "decive_type" is shared with getDeciveType, so renaming it here alone would
        // orphan stored values.
        editor.putString("decive_type", deviceType).commit();
    }

    public void setTwitterConsumerKey(String key) {
        editor.putString("twitter_consumer_key_ttcl", key).commit();
    }

    public void setTwitterConsumerSecret(String secret) {
        editor.putString("twitter_consumer_secret_ttcl", secret).commit();
    }

    public void setTwitterAccessToken(String accessToken) {
        editor.putString("twitter_access_token_ttcl", accessToken).commit();
    }

    public void setTwitterAccessTokenSecret(String accessTokenSecret) {
        editor.putString("twitter_access_token_secret_ttcl", accessTokenSecret).commit();
    }

    public void setVersion(int version) {
        // Stored as an int, so getVersion must read it with getInt; reading it as a string would
        // fail.
        editor.putInt("version", version).commit();
    }

    public void setYoutubeApiKey(String key) {
        editor.putString("youtube_api_key", key).commit();
    }

    public void setGoogleNearbyPlacesApiKey(String key) {
        editor.putString("google_nearby_places_api_key", key).commit();
    }


    public void setTwitterConnected(boolean isConnected) {
        // TwitterHelper checks this flag before every post, retweet or reply to choose between
        // sending directly and starting sign-in.
        editor.putBoolean("is_twitter_connected_ttcl", isConnected).commit();
    }

    public void clearAll() {
        // Removes every key in the file, including Twitter tokens and server settings, so all
        // getters return their defaults afterwards.
        editor.clear().commit();
    }

    public int getVersion() {
        // Returns 0 when no version has been stored.
        return prefs.getInt("version", 0);
    }

    public String getHostServer() {
        return prefs.getString("host_server_ttcl", "");
    }

    public String getApptaServer() {
        return prefs.getString("appta_server_ttcl", "");
    }

    public String getVendorKey() {
        return prefs.getString("vendor_key_ttcl", "");
    }

    public String getApiKey() {
        return prefs.getString("api_key_ttcl", "");
    }

    public String getAppUserId() {
        return prefs.getString("app_user_id_ttcl", "");
    }

    public String getUserProfilePicUrl() {
        return prefs.getString("user_profile_pic_url", "");
    }

    public String getUsername() {
        return prefs.getString("username_ttcl", "");
    }

    public String getFacebookId() {
        return prefs.getString("facebook_id_ttcl", "");
    }

    public String getFacebookAgeRange() {
        return prefs.getString("facebook_age_range_ttcl", "");
    }

    public String getUserGender() {
        return prefs.getString("user_gender_ttcl", "");
    }

    public String getUserEmail() {
        return prefs.getString("user_email_ttcl", "");
    }

    public String getUserFriends() {
        return prefs.getString("user_friends_ttcl", "");
    }

    public String getUserLoginType() {
        // The "login_type_fb" default applies only while the key is absent, not after
        // resetUserData has stored "".
        return prefs.getString("user_login_type", "login_type_fb");
    }

    public String getLatitude() {
        return prefs.getString("latitude_ttcl", "");
    }

    public String getLongitude() {
        return prefs.getString("longitude_ttcl", "");
    }

    public String getCity() {
        return prefs.getString("city_ttcl", "");
    }

    public String getState() {
        return prefs.getString("state_ttcl", "");
    }

    public String getCounty() {
        return prefs.getString("county_ttcl", "");
    }

    public String getCountry() {
        return prefs.getString("country_ttcl", "");
    }

    public String getPincode() {
        return prefs.getString("pincode_ttcl", "");
    }

    public String getDeciveType() {
        return prefs.getString("decive_type", "");
    }

    public String getTwitterConsumerKey() {
        return prefs.getString("twitter_consumer_key_ttcl", "");
    }

    public String getTwitterConsumerSecret() {
        return prefs.getString("twitter_consumer_secret_ttcl", "");
    }

    public String getTwitterAccessToken() {
        return prefs.getString("twitter_access_token_ttcl", "");
    }

    public String getTwitterAccessTokenSecret() {
        return prefs.getString("twitter_access_token_secret_ttcl", "");
    }

    public String getTwitterCallbackUrl() {
        return prefs.getString("twitter_callback_url_ttcl", "");
    }

    public String getAppName() {
        return prefs.getString("app_name_ttcl", "");
    }

    public boolean isTwitterConnected() {
        // Stays false until TwitterHelper.saveAccessToken stores true after a completed sign-in.
        return prefs.getBoolean("is_twitter_connected_ttcl", false);

    }
    public String getServiceProviderId(){
        // Returns "" whenever the key is absent from the file.
        return prefs.getString("service_provider_id_ttcl", "");
    }

    public String getYoutubeApiKey() {
        return prefs.getString("youtube_api_key", "");
    }

    public String getGoogleNearbyPlacesApiKey() {
        return prefs.getString("google_nearby_places_api_key", "");
    }


}
