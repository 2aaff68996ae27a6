/*
 * Turns numeric request codes into HTTP calls made with the AndroidNetworking library, and routes
 * each reply back to an ApiResponseListener. sendRequest picks the URL, verb and body format for a
 * code and usually adds the stored apikey and app_user_id, often with app_name, to the caller's
 * map. It then hands the map to one of five private senders, each of which attaches a
 * ResponseHandler carrying the same code. ResponseHandler.onResponse switches on that code to
 * check responseCode, map the body with Gson or org.json, and call onApiResponse or onApiError.
 * AppPreferences holds the shared state: login replies store credentials, updateLocation and code
 * 16 store location and address fields, and later requests and the log methods read them back.
 */
package com.bralalia.android.mobile.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v4.content.ContextCompat;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import com.bralalia.android.mobile.callback.ApiResponseListener;
import com.bralalia.android.mobile.model.AddressResponse;
import com.bralalia.android.mobile.model.ConversationsList;
import com.bralalia.android.mobile.model.EPGResponse;
import com.bralalia.android.mobile.model.GamificationCouponsResponse;
import com.bralalia.android.mobile.model.GamificationUserwallResponse;
import com.bralalia.android.mobile.model.GenericListResponse;
import com.bralalia.android.mobile.model.GetAllChannelsResponse;
import com.bralalia.android.mobile.model.GetProfileResponse;
import com.bralalia.android.mobile.model.GlobalLeaderboardResponse;
import com.bralalia.android.mobile.model.LoungeResponse;
import com.bralalia.android.mobile.model.NotificationResponse;
import com.bralalia.android.mobile.model.Program;
import com.bralalia.android.mobile.model.ProgramLeaderboardResponse;
import com.bralalia.android.mobile.model.ProgramView;
import com.bralalia.android.mobile.model.TangoFeedResponse;
import com.bralalia.android.mobile.model.YoutubeFeedsResponse;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no per-request state: what a request needs travels in its arguments or in the
 * ResponseHandler built for it, while lasting values sit in AppPreferences.
 */
public class ApiCentralTT {

    /**
     * Created lazily by getInstance; this one object supplies the Gson, preferences and feature
     * checks used by every request and by ResponseHandler.
     */
    private static ApiCentralTT instance;

    /**
     * Also used by ResponseHandler to map reply bodies onto model classes.
     */
    private Gson gson;
    /**
     * Source of credentials, server bases and cached location, and also written by ResponseHandler
     * after login, geocoding and profile edits.
     */
    private AppPreferences prefs;
    /**
     * Queried with features 2014 and 2016, which choose between versioned and unversioned paths
     * and whether app_name is sent.
     */
    private FeatureChecker apiVersionChecker;

    /**
     * Private, so the only instances come through getInstance.
     */
    private ApiCentralTT(Context ctx) {
        apiVersionChecker = new FeatureChecker(ctx);
        prefs = AppPreferences.getInstance(ctx);
        gson = new Gson();
    }

    /**
     * Builds the instance on the first call from the given Context; later calls ignore their ctx
     * argument and return the same object.
     */
    public static ApiCentralTT getInstance(Context ctx) {
        if (instance == null) {
            instance = new ApiCentralTT(ctx);
        }
        return instance;
    }

    /**
     * Sends params as query parameters. The tag lets stopApiByTag cancel the request, and the body
     * arrives as a String at a ResponseHandler bound to requestCode.
     */
    private void getRequest(final int requestCode, String url, Map<String, String> params, ApiResponseListener listener, String tag) {
        AndroidNetworking
                .get(url)
                .addQueryParameter(params)
                .setTag(tag)
                .build()
                .getAsString(new ResponseHandler(requestCode, listener));
    }

    /**
     * Sends the map form-encoded as body parameters rather than as JSON; codes 34, 36 and 37 use
     * it.
     */
    private void postRequest(final int requestCode, String url, Map<String, String> postData, ApiResponseListener listener, String tag) {
        AndroidNetworking
                .post(url)
                .addBodyParameter(postData)
                .setTag(tag)
                .build()
                .getAsString(new ResponseHandler(requestCode, listener));
    }

    /**
     * Sends a JSON object built from the map, so each value goes out as a JSON string, for example
     * {"mac_id":"abc"}. The login, sign-up and verification codes use it, as do both log methods.
     */
    private void postJsonRequest(final int requestCode, String url, Map<String, String> postData, ApiResponseListener listener, String tag) {

        AndroidNetworking
                .post(url)
                .addJSONObjectBody(new JSONObject(postData))
                .setTag(tag)
                .build()
                .getAsString(new ResponseHandler(requestCode, listener));
    }

    /**
     * Sends a multipart POST. If postData holds a non-empty fileToUpload path, that file goes
     * under the same part name and upload progress reaches the listener; otherwise only text parts
     * are sent. Codes 35, 41, 52 and 85 use it.
     */
    private void uploadRequest(final int requestCode, String url, Map<String, String> postData, final ApiResponseListener listener, String tag) {
        Map<String, String> tempMap;
        ANRequest.MultiPartBuilder request = AndroidNetworking.upload(url);
        if (postData.get("fileToUpload") != null && !postData.get("fileToUpload").isEmpty()) {
            File file = new File(postData.get("fileToUpload"));
            // Removes the path from the caller's map so it is not also sent as a text part; the
            // caller sees the key gone after this call.
            postData.remove("fileToUpload");
            tempMap = new HashMap<>();
            // Copies only non-null values, so null entries never reach the multipart builder; for
            // example {a:"1", b:null} becomes {a:"1"}.
            for (Map.Entry<String, String> entry : postData.entrySet()) {
                if (postData.get(entry.getKey()) != null)
                    tempMap.put(entry.getKey(), postData.get(entry.getKey()));
            }
            request
                    .addMultipartFile("fileToUpload", file)
                    .addMultipartParameter(tempMap)
                    .setTag(tag);

            request
                    .build()
                    .setUploadProgressListener(new UploadProgressListener() {
                        @Override
                        public void onProgress(long bytesUploaded, long totalBytes) {
                            // Progress arrives as bytes sent so far and the total size. The
                            // listener may be null, so the check guards each update.
                            if (listener != null)
                                listener.onApiProgress(requestCode, bytesUploaded, totalBytes);
                        }
                    })
                    .getAsString(new ResponseHandler(requestCode, listener));
        } else {
            // With no file, the same null-filtered copy is sent as a text-only multipart body,
            // without a progress listener.
            tempMap = new HashMap<>();
            for (Map.Entry<String, String> entry : postData.entrySet()) {
                if (postData.get(entry.getKey()) != null)
                    tempMap.put(entry.getKey(), postData.get(entry.getKey()));
            }
            request
                    .addMultipartParameter(tempMap)
                    .setTag(tag)
                    .build()
                    .getAsString(new ResponseHandler(requestCode, listener));
        }
    }

    /**
     * Sends a PUT with a JSON object body; code 33 uses it when check_out is not "false", and
     * codes 48 and 87 always do.
     */
    private void putJsonRequest(final int requestCode, String url,
                                Map<String, String> postData,
                                ApiResponseListener listener, String tag) {
        AndroidNetworking
                .put(url)
                .addJSONObjectBody(new JSONObject(postData))
                .setTag(tag)
                .build()
                .getAsString(new ResponseHandler(requestCode, listener));
    }

    // Builds and sends the request identified by requestCode
    public void sendRequest(final int requestCode, Map<String, String> postData, ApiResponseListener listener, String tag) {
        // Each case picks the endpoint, verb and extra fields for one code. Most cases write
        // apikey and app_user_id into the caller's map, so that map has changed when the call
        // returns. A code with no case falls to default, which sends nothing and calls no
        // listener.
        switch (requestCode) {
            // Builds its own map from the uuid and sends the vendor key set by setProductKey in
            // place of the stored apikey. A missing or empty uuid reports an error and makes no
            // network call.
            case 4:
                if (postData != null && postData.get("uuid") != null &&
                        !postData.get("uuid").isEmpty()) {
                    Map<String, String> params = new HashMap<>();
                    params.put("apikey", prefs.getVendorKey());
                    params.put("mac_id", postData.get("uuid"));
                    postJsonRequest(requestCode, prefs.getApptaServer() + "api/" + NativeConstants.getApiKeys(), params, listener, tag);
                } else {
                    if (listener != null) listener.onApiError(requestCode, "uuid is null or empty");
                }
                break;

            // phone sign up/login
            case 10:
                // Sends the phone OTP request as GET query parameters. With feature 2014 the path
                // gains a v3/ segment and app_name is added, for example base + "api/v3/" + the
                // phone OTP path.
                if (postData != null) {
                    postData.put("apikey", prefs.getApiKey());
                    postData.put("app_user_id", prefs.getAppUserId());
                    if (apiVersionChecker.isFeatureEnabled(2014)) {
                        postData.put("app_name", prefs.getAppName());
                        getRequest(requestCode, prefs.getApptaServer() + "api/v3/" + NativeConstants.getPhoneOtpUrl(), postData, listener, tag);
                    } else {
                        getRequest(requestCode, prefs.getApptaServer() + "api/" + NativeConstants.getPhoneOtpUrl(), postData, listener, tag);
                    }

                } else {
                    if (listener != null)
                        listener.onApiError(requestCode, "Request Params is null or empty");
                }
                break;
            // Posts the phone OTP check as JSON; a 200 reply makes ResponseHandler store the
            // returned app_user_id and apikey.
            case 11:
                if (postData != null) {
                    postData.put("apikey", prefs.getApiKey());
                    postData.put("app_user_id", prefs.getAppUserId());
                    if (apiVersionChecker.isFeatureEnabled(2014)) {
                        postData.put("app_name", prefs.getAppName());
                        postJsonRequest(requestCode, prefs.getApptaServer() + "api/v3/" + NativeConstants.getVerifyPhoneOtpUrl(), postData, listener, tag);
                    } else {
                        postJsonRequest(requestCode, prefs.getApptaServer() + "api/" + NativeConstants.getVerifyPhoneOtpUrl(), postData, listener, tag);
                    }
                } else {
                    if (listener != null)
                        listener.onApiError(requestCode, "Request Params is null or empty");
                }
                break;
            // Like case 4, sends the vendor key and the uuid as mac_id, but to the users path. A
            // 200 or 202 reply stores app_user_id and apikey, which later cases then send as
            // credentials.
            case 13:
                if (postData != null && postData.get("uuid") != null &&
                        !postData.get("uuid").isEmpty()) {
                    Map<String, String> params = new HashMap<>();
                    String url;
                    params.put("apikey", prefs.getVendorKey());
                    params.put("mac_id", postData.get("uuid"));
                    if (apiVersionChecker.isFeatureEnabled(2014)) {
                        params.put("app_name", prefs.getAppName());
                        url = prefs.getApptaServer() + "api/v3/" + NativeConstants.getApiUsers();
                    } else
                        url = prefs.getApptaServer() + "api/" + NativeConstants.getApiUsers();

                    postJsonRequest(requestCode, url, params, listener, tag);
                } else {
                    if (listener != null) listener.onApiError(requestCode, "uuid is null or empty");
                }
                break;

            // GET for the email OTP, built the same way as case 10.
            case 14:
                if (postData != null) {
                    postData.put("apikey", prefs.getApiKey());
                    postData.put("app_user_id", prefs.getAppUserId());
                    if (apiVersionChecker.isFeatureEnabled(2014)) {
                        postData.put("app_name", prefs.getAppName());
                        getRequest(requestCode, prefs.getApptaServer() + "api/v3/" + NativeConstants.getEmailOtpUrl(), postData, listener, tag);
                    } else {
                        getRequest(requestCode, prefs.getApptaServer() + "api/" + NativeConstants.getEmailOtpUrl(), postData, listener, tag);
                    }
                } else {
                    if (listener != null)
                        listener.onApiError(requestCode, "Request Params is null or empty");
                }
                break;

            // Posts JSON to the same email OTP path that case 14 reads with GET; a 200 reply
            // stores app_user_id and apikey.
            case 15:
                if (postData != null) {
                    postData.put("apikey", prefs.getApiKey());
                    postData.put("app_user_id", prefs.getAppUserId());
                    if (apiVersionChecker.isFeatureEnabled(2014)) {
                        postData.put("app_name", prefs.getAppName());
                        postJsonRequest(requestCode, prefs.getApptaServer() + "api/v3/" + NativeConstants.getEmailOtpUrl(), postData, listener, tag);
                    } else {
                        postJsonRequest(requestCode, prefs.getApptaServer() + "api/" + NativeConstants.getEmailOtpUrl(), postData, listener, tag);
                    }
                } else {
                    if (listener != null)
                        listener.onApiError(requestCode, "Request Params is null or empty");
                }
                break;

            // Accepts a null map and creates one, so the channel listing can run with no caller
            // parameters.
            case 51:
                if (postData == null) postData = new HashMap<>();
                postData.put("apikey", prefs.getApiKey());
                postData.put("app_user_id", prefs.getAppUserId());
                getRequest(requestCode, prefs.getApptaServer() + "api/listing/channels", postData, listener, tag);
                break;

            // Needs a non-empty gcm_regid. protocol is fixed to android and the map is sent as
            // JSON.
            case 6:
                if (postData != null && postData.get("gcm_regid") != null &&
                        !postData.get("gcm_regid").isEmpty()) {
                    postData.put("apikey", prefs.getApiKey());
                    postData.put("app_user_id", prefs.getAppUserId());
                    postData.put("protocol", "android");
                    if (apiVersionChecker.isFeatureEnabled(2014)) {
                        postData.put("app_name", prefs.getAppName());
                        postJsonRequest(requestCode, prefs.getApptaServer() + "api/v3/" + NativeConstants.getApiRegisterGcmTokenUrl(), postData, listener, tag);
                    } else {
                        postJsonRequest(requestCode, prefs.getApptaServer() + "api/" + NativeConstants.getApiRegisterGcmTokenUrl(), postData, listener, tag);
                    }
                } else {
                    if (listener != null)
                        listener.onApiError(requestCode, "gcm_regid is null or empty");
                }
                break;

            // Publishes through a multipart upload. app_name is added here whatever feature 2014
            // reports.
            case 52:
                if (postData != null && !postData.isEmpty()) {
                    postData.put("apikey", prefs.getApiKey());
                    postData.put("app_user_id", prefs.getAppUserId());
                    String url = prefs.getApptaServer();
                    postData.put("app_name", prefs.getAppName());
                    uploadRequest(requestCode, url + "api/users/publish", postData, listener, tag);
                } else {
                    if (listener != null)
                        listener.onApiError(requestCode, "requestParams is null or empty");
                }
                break;

            case 16:
                // reverse geocode the stored location
                HashMap<String, String> locationParams = new HashMap<>();
                // The coordinates written by updateLocation are joined as "lat,lng", for example
                // "12.9,77.6". ResponseHandler case 16 turns the reply into address fields in
                // prefs.
                locationParams.put("latlng", prefs.getLatitude() + "," + prefs.getLongitude());
                getRequest(requestCode, "https://maps.googleapis.com/maps/api/geocode/json", locationParams, listener, tag);
                break;
            // Builds a fresh map and ignores postData; app_name is always sent.
            case 31:
                HashMap<String, String> params = new HashMap<>();
                params.put("apikey", prefs.getApiKey());
                params.put("app_user_id", prefs.getAppUserId());
                params.put("app_name", prefs.getAppName());
                getRequest(requestCode, prefs.getApptaServer() + "api/V2/init", params, listener, tag);
                break;
            // Lounge listing from the host server base rather than the other base; location fields
            // are attached only when prefs hold them.
            case 32:
                if (postData != null && !postData.isEmpty()) {
                    postData.put("apikey", prefs.getApiKey());
                    postData.put("app_user_id", prefs.getAppUserId());
                    // Latitude and longitude are added only once a location is stored, and the
                    // five address fields only once geocoding has set a city. Before
                    // updateLocation succeeds, neither group is sent.
                    if (!prefs.getLatitude().isEmpty()) {
                        postData.put("latitude", prefs.getLatitude());
                        postData.put("longitude", prefs.getLongitude());
                    }
                    if (!prefs.getCity().isEmpty()) {
                        postData.put("city", prefs.getCity());
                        postData.put("state", prefs.getState());
                        postData.put("county", prefs.getCounty());
                        postData.put("country", prefs.getCountry());
                        postData.put("zipcode", prefs.getPincode());
                    }
                    postData.put("app_user_service_provider_id", prefs.getServiceProviderId());
                    getRequest(requestCode, prefs.getHostServer() + "api/programs/lounge_v2", postData, listener, tag);
                } else {
                    if (listener != null)
                        listener.onApiError(requestCode, "requestParams is null or empty");
                }
                break;
            // With feature 2014 the path moves from api/v2/programs to api/v3/programs and
            // app_name is added.
            case 33:
                if (postData != null && !postData.isEmpty()) {
                    postData.put("apikey", prefs.getApiKey());
                    postData.put("app_user_id", prefs.getAppUserId());
                    if (!prefs.getLatitude().isEmpty()) {
                        postData.put("latitude", prefs.getLatitude());
                        postData.put("longitude", prefs.getLongitude());
                    }
                    if (!prefs.getCity().isEmpty()) {
                        postData.put("city", prefs.getCity());
                        postData.put("state", prefs.getState());
                        postData.put("county", prefs.getCounty());
                        postData.put("country", prefs.getCountry());
                        postData.put("zipcode", prefs.getPincode());
                    }
                    String apiUrl = prefs.getApptaServer() + "api/v2/programs";
                    if (apiVersionChecker.isFeatureEnabled(2014)) {
                        postData.put("app_name", prefs.getAppName());
                        apiUrl = prefs.getApptaServer() + "api/v3/programs";
                    }

                    // postData must contain check_out. The exact string "false" sends a GET with
                    // query parameters; any other value sends the same fields as a JSON PUT to the
                    // same URL.
                    if (postData.get("check_out").equals("false"))
                        getRequest(requestCode, apiUrl, postData, listener, tag);
                    else // put request
                        putJsonRequest(requestCode, apiUrl, postData, listener, tag);

                } else {
                    if (listener != null)
                        listener.onApiError(requestCode, "requestParams is null or empty");
                }
                break;
            // Posts the checkout as form fields to the host server base.
            case 34:
                if (postData != null && !postData.isEmpty()) {

                    postData.put("apikey", prefs.getApiKey());
                    postData.put("app_user_id", prefs.getAppUserId());
                    postData.put("app_user_service_provider_id", prefs.getServiceProviderId());
                    postRequest(requestCode, prefs.getHostServer() + "api/programs/checkout", postData, listener, tag);
                } else {
                    if (listener != null)
                        listener.onApiError(requestCode, "requestParams is null or empty");
                }
                break;
            // Goes through uploadRequest so an optional fileToUpload can be sent with the comment;
            // feature 2014 moves it to api/v3/comments.
            case 35:
                if (postData != null && !postData.isEmpty()) {
                    postData.put("apikey", prefs.getApiKey());
                    postData.put("app_user_id", prefs.getAppUserId());
                    postData.put("app_user_service_provider_id", prefs.getServiceProviderId());
                    String commentsUrl = prefs.getApptaServer() + "api/comments";
                    if (apiVersionChecker.isFeatureEnabled(2014)) {
                        postData.put("app_name", prefs.getAppName());
                        commentsUrl = prefs.getApptaServer() + "api/v3/comments";
                    }
                    uploadRequest(requestCode, commentsUrl, postData, listener, tag);
                } else {
                    if (listener != null)
                        listener.onApiError(requestCode, "requestParams is null or empty");
                }
                break;
            // Posts the favorite request form-encoded; ResponseHandler passes the raw reply
            // through.
            case 36:
                if (postData != null && !postData.isEmpty()) {
                    postData.put("apikey", prefs.getApiKey());
                    postData.put("app_user_id", prefs.getAppUserId());
                    postData.put("app_user_service_provider_id", prefs.getServiceProviderId());
                    postRequest(requestCode, prefs.getApptaServer() + "api/programs/favorite", postData, listener, tag);
                } else {
                    if (listener != null)
                        listener.onApiError(requestCode, "requestParams is null or empty");
                }
                break;
            // Posts the comment like form-encoded; the reply is checked for responseCode 200.
            case 37:
                if (postData != null && !postData.isEmpty()) {
                    postData.put("apikey", prefs.getApiKey());
                    postData.put("app_user_id", prefs.getAppUserId());
                    postData.put("app_user_service_provider_id", prefs.getServiceProviderId());
                    postRequest(requestCode, prefs.getApptaServer() + "api/comments/like", postData, listener, tag);
                } else {
                    if (listener != null)
                        listener.onApiError(requestCode, "requestParams is null or empty");
                }
                break;
            // Fixes day to today and replaces a null map with an empty one before asking the host
            // server for all channels.
            case 38:
                if (postData == null) postData = new HashMap<>();
                postData.put("apikey", prefs.getApiKey());
                postData.put("app_user_id", prefs.getAppUserId());
                postData.put("day", "today");
                postData.put("app_user_service_provider_id", prefs.getServiceProviderId());
                getRequest(requestCode, prefs.getHostServer() + "api/channels/getall", postData, listener, tag);
                break;
            // Always sends app_name together with whatever location fields prefs hold.
            case 39:
                if (postData != null && !postData.isEmpty()) {
                    postData.put("apikey", prefs.getApiKey());
                    postData.put("app_user_id", prefs.getAppUserId());
                    postData.put("app_name", prefs.getAppName());
                    if (!prefs.getLatitude().isEmpty()) {
                        postData.put("latitude", prefs.getLatitude());
                        postData.put("longitude", prefs.getLongitude());
                    }
                    if (!prefs.getCity().isEmpty()) {
                        postData.put("city", prefs.getCity());
                        postData.put("state", prefs.getState());
                        postData.put("county", prefs.getCounty());
                        postData.put("country", prefs.getCountry());
                        postData.put("zipcode", prefs.getPincode());
                    }
                    getRequest(requestCode, prefs.getApptaServer() + "api/v2/prefixProgramSearches", postData, listener, tag);

                } else {
                    if (listener != null)
                        listener.onApiError(requestCode, "requestParams is null or empty");
                }
                break;
            // Here feature 2016, not 2014, picks the v3 path with app_name and location fields;
            // without it the service provider id is sent instead. ResponseHandler makes the same
            // check to pick the reply model.
            case 40:
                if (postData != null && !postData.isEmpty()) {
                    postData.put("apikey", prefs.getApiKey());
                    postData.put("app_user_id", prefs.getAppUserId());

                    if (apiVersionChecker.isFeatureEnabled(2016)) {
                        postData.put("app_name", prefs.getAppName());

                        if (!prefs.getLatitude().isEmpty()) {
                            postData.put("latitude", prefs.getLatitude());
                            postData.put("longitude", prefs.getLongitude());
                        }
                        if (!prefs.getCity().isEmpty()) {
                            postData.put("city", prefs.getCity());
                            postData.put("state", prefs.getState());
                            postData.put("county", prefs.getCounty());
                            postData.put("country", prefs.getCountry());
                            postData.put("zipcode", prefs.getPincode());
                        }
                        getRequest(requestCode, prefs.getApptaServer() + "api/v3/programSearches", postData, listener, tag);
                    } else {
                        postData.put("app_user_service_provider_id", prefs.getServiceProviderId());
                        getRequest(requestCode, prefs.getApptaServer() + "api/programSearches", postData, listener, tag);
                    }
                } else {
                    if (listener != null)
                        listener.onApiError(requestCode, "requestParams is null or empty");
                }
                break;
            // Sends the lounge program to the host server base as multipart, so a path in
            // fileToUpload is uploaded as a file.
            case 41:
                if (postData != null && !postData.isEmpty()) {

                    postData.put("apikey", prefs.getApiKey());
                    postData.put("app_user_id", prefs.getAppUserId());
                    postData.put("app_user_service_provider_id", prefs.getServiceProviderId());
                    uploadRequest(requestCode, prefs.getHostServer() + "api/programs/addLoungeProgram", postData, listener, tag);
                } else {
                    if (listener != null)
                        listener.onApiError(requestCode, "requestParams is null or empty");
                }
                break;
            // With feature 2014 uses the v3 feeds path on the other base; otherwise uses
            // programs/feeds on the host server base with the service provider id.
            case 42:
                if (postData != null && !postData.isEmpty()) {

                    postData.put("apikey", prefs.getApiKey());
                    postData.put("app_user_id", prefs.getAppUserId());

                    if (apiVersionChecker.isFeatureEnabled(2014)) {
                        postData.put("app_name", prefs.getAppName());
                        getRequest(requestCode, prefs.getApptaServer() + "api/v3/feeds", postData, listener, tag);
                    } else {
                        postData.put("app_user_service_provider_id", prefs.getServiceProviderId());
                        getRequest(requestCode, prefs.getHostServer() + "api/programs/feeds", postData, listener, tag);
                    }

                } else {
                    if (listener != null)
                        listener.onApiError(requestCode, "requestParams is null or empty");
                }
                break;
            // Adds part=snippet and the stored YouTube key to the query next to the usual fields;
            // the reply is mapped to YoutubeFeedsResponse without a status check.
            case 46:
                if (postData == null) postData = new HashMap<>();
                postData.put("apikey", prefs.getApiKey());
                postData.put("app_user_id", prefs.getAppUserId());
                postData.put("app_user_service_provider_id", prefs.getServiceProviderId());
                postData.put("part", "snippet");
                postData.put("key", prefs.getYoutubeApiKey());
                getRequest(requestCode, "https://www.googleapis.com/youtube/v3/commentThreads", postData, listener, tag);
                break;
            // Notifications path, versioned by feature 2014 in the same way as the other
            // endpoints.
            case 47:
                if (postData != null && !postData.isEmpty()) {
                    postData.put("apikey", prefs.getApiKey());
                    postData.put("app_user_id", prefs.getAppUserId());
                    postData.put("app_user_service_provider_id", prefs.getServiceProviderId());
                    if (apiVersionChecker.isFeatureEnabled(2014)) {
                        postData.put("app_name", prefs.getAppName());
                        getRequest(requestCode, prefs.getApptaServer() + "api/v3/notifications", postData, listener, tag);
                    } else getRequest(requestCode, prefs.getApptaServer() + "api/notifications", postData, listener, tag);
                } else {
                    if (listener != null)
                        listener.onApiError(requestCode, "requestParams is null or empty");
                }
                break;
            // Updates the user record with a JSON PUT to the users path.
            case 48:
                if (postData != null && !postData.isEmpty()) {
                    postData.put("apikey", prefs.getApiKey());
                    postData.put("app_user_id", prefs.getAppUserId());
                    String apiUrl = prefs.getApptaServer() + "api/" + NativeConstants.getApiUsers();
                    if (apiVersionChecker.isFeatureEnabled(2014)) {
                        postData.put("app_name", prefs.getAppName());
                        apiUrl = prefs.getApptaServer() + "api/v3/" + NativeConstants.getApiUsers();
                    }

                    putJsonRequest(requestCode, apiUrl, postData, listener, tag);
                } else {
                    if (listener != null)
                        listener.onApiError(requestCode, "requestParams is null or empty");
                }
                break;
            // Email sign-up posts JSON; a 200 reply stores the new app_user_id and apikey.
            case 49:
                if (postData != null && !postData.isEmpty()) {
                    postData.put("apikey", prefs.getApiKey());
                    postData.put("app_user_id", prefs.getAppUserId());
                    String apiUrl = prefs.getApptaServer() + "api/users/emailSignUp";
                    if (apiVersionChecker.isFeatureEnabled(2014)) {
                        postData.put("app_name", prefs.getAppName());
                        apiUrl = prefs.getApptaServer() + "api/v3/users/emailSignUp";
                    }
                    postJsonRequest(requestCode, apiUrl, postData, listener, tag);
                } else {
                    if (listener != null)
                        listener.onApiError(requestCode, "requestParams is null or empty");
                }
                break;
            // Email login has the same shape as sign-up with a different path, and on 200 it also
            // stores credentials.
            case 50:
                String apiUrl;
                if (postData != null && !postData.isEmpty()) {
                    postData.put("apikey", prefs.getApiKey());
                    postData.put("app_user_id", prefs.getAppUserId());
                    apiUrl = prefs.getApptaServer() + "api/users/emailLoginIn";
                    if (apiVersionChecker.isFeatureEnabled(2014)) {
                        postData.put("app_name", prefs.getAppName());
                        apiUrl = prefs.getApptaServer() + "api/v3/users/emailLoginIn";
                    }
                    postJsonRequest(requestCode, apiUrl, postData, listener, tag);
                } else {
                    if (listener != null)
                        listener.onApiError(requestCode, "requestParams is null or empty");
                }
                break;
            // Sends postData untouched as query parameters; nothing is added here, so the caller
            // supplies every field. ResponseHandler converts the results into a LoungeResponse.
            case 58:
                getRequest(requestCode, "https://maps.googleapis.com/maps/api/place/nearbysearch/json", postData, listener, tag);
                break;
            // Cases 61, 55, 56, 83, 84, 85, 87, 88 and 89 write into postData without a null
            // check, so callers must pass a map.
            case 61:
                postData.put("apikey", prefs.getApiKey());
                postData.put("app_user_id", prefs.getAppUserId());
                getRequest(requestCode, prefs.getApptaServer() + "api/programs/description", postData, listener, tag);
                break;
            case 55:
                postData.put("apikey", prefs.getApiKey());
                postData.put("app_user_id", prefs.getAppUserId());
                getRequest(requestCode, prefs.getApptaServer() + "api/AllChats", postData, listener, tag);
                break;
            case 56:
                postData.put("apikey", prefs.getApiKey());
                postData.put("app_user_id", prefs.getAppUserId());
                getRequest(requestCode, prefs.getApptaServer() + "api/chats", postData, listener, tag);
                break;
            case 83:
                postData.put("apikey", prefs.getApiKey());
                postData.put("app_user_id", prefs.getAppUserId());
                getRequest(requestCode, prefs.getApptaServer() + "api/gamification/programLeaderBoards", postData, listener, tag);
                break;
            case 84:
                postData.put("apikey", prefs.getApiKey());
                postData.put("app_user_id", prefs.getAppUserId());
                getRequest(requestCode, prefs.getApptaServer() + "api/coupons", postData, listener, tag);
                break;
            // Sent as multipart so a new picture can travel as fileToUpload; the reply refreshes
            // the cached name, email and picture URL.
            case 85:
                postData.put("apikey", prefs.getApiKey());
                postData.put("app_user_id", prefs.getAppUserId());
                String editProfileUrl;
                if (apiVersionChecker.isFeatureEnabled(2014)) {
                    postData.put("app_name", prefs.getAppName());
                    editProfileUrl = prefs.getApptaServer() + "api/v3/users/editProfile";
                } else
                    editProfileUrl = prefs.getApptaServer() + "api/users/editProfile";
                uploadRequest(requestCode, editProfileUrl, postData, listener, tag);
                break;
            // Profile fetch: a GET on the users path, the same path that cases 48 and 87 update
            // with PUT.
            case 86:
                if (postData == null) postData = new HashMap<>();
                postData.put("apikey", prefs.getApiKey());
                postData.put("app_user_id", prefs.getAppUserId());
                String profileUrl;
                if (apiVersionChecker.isFeatureEnabled(2014)) {
                    postData.put("app_name", prefs.getAppName());
                    profileUrl = prefs.getApptaServer() + "api/v3/" + NativeConstants.getApiUsers();
                } else
                    profileUrl = prefs.getApptaServer() + "api/" + NativeConstants.getApiUsers();
                getRequest(requestCode, profileUrl, postData, listener, tag);
                break;
            // Chooses the URL the same way as case 86, but sends a JSON PUT.
            case 87:
                postData.put("apikey", prefs.getApiKey());
                postData.put("app_user_id", prefs.getAppUserId());
                String usersUrl;
                if (apiVersionChecker.isFeatureEnabled(2014)) {
                    postData.put("app_name", prefs.getAppName());
                    usersUrl = prefs.getApptaServer() + "api/v3/" + NativeConstants.getApiUsers();
                } else
                    usersUrl = prefs.getApptaServer() + "api/" + NativeConstants.getApiUsers();
                putJsonRequest(requestCode, usersUrl, postData, listener, tag);
                break;
            // Reads the user wall from the gamification V2 path; the reply is mapped to
            // GamificationUserwallResponse.
            case 88:
                postData.put("apikey", prefs.getApiKey());
                postData.put("app_user_id", prefs.getAppUserId());
                getRequest(requestCode, prefs.getApptaServer() + "api/gamification/V2/userWalls", postData, listener, tag);
                break;
            case 89:
                postData.put("apikey", prefs.getApiKey());
                postData.put("app_user_id", prefs.getAppUserId());
                getRequest(requestCode, prefs.getApptaServer() + "api/gamification/V2/globalLeaderBoards", postData, listener, tag);
                break;

            default:
                break;
        }
    }

    /**
     * Stores the value under the device type preference; both log methods send it as terminal when
     * it is non-empty.
     */
    public void setTerminal(String terminal) {
        prefs.setDeciveType(terminal);
    }

    /**
     * Fires an analytics event with no listener, so both success and failure are dropped.
     * event_type, apikey and app_user_id go in the query string and the other fields in a JSON
     * body.
     */
    public void logEvent(String eventType, HashMap<String, String> postData) {
        try {
            // URLEncoder takes a named charset and declares UnsupportedEncodingException. Every
            // Java runtime supports utf-8, so the catch below only satisfies the checked
            // signature.
            String url = prefs.getApptaServer() + "api/" + NativeConstants.getApiEventLogUrl() + "?event_type=" + eventType +
                    "&apikey=" + URLEncoder.encode(prefs.getApiKey(), "utf-8") + "&app_user_id=" + prefs.getAppUserId();

            // A null map is replaced with a new one; a non-null map is changed in place.
            if (postData == null) postData = new HashMap<>();
            postData.put("app_name", prefs.getAppName());
            // City, state, country and the device time zone id, for example "Asia/Kolkata", are
            // sent only after geocoding has set a city.
            if (!prefs.getCity().isEmpty()) {
                postData.put("city", prefs.getCity());
                postData.put("state", prefs.getState());
                postData.put("country", prefs.getCountry());
                postData.put("time_zone", TimeZone.getDefault().getID());
            }
            if (!prefs.getDeciveType().isEmpty())
                postData.put("terminal", prefs.getDeciveType());
            postData.put("os", "Android");

            // Code 8 has no case in sendRequest or ResponseHandler. Its reply reaches the default
            // branch, which does nothing because the listener is null.
            postJsonRequest(8, url, postData, null, "");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts as logged in when the stored app_user_id is non-empty; successful replies to codes
     * 11, 13, 15, 49 and 50 set it.
     */
    public boolean isLoggedIn() {
        return !prefs.getAppUserId().isEmpty();
    }

    public String getTerminal() {
        return prefs.getDeciveType();
    }

    /**
     * Refreshes the stored coordinates from the network provider, then starts reverse geocoding
     * with code 16 so city and the related fields fill in. Returns silently unless both fine and
     * coarse location permissions are granted.
     */
    public void updateLocation(final Context ctx) {
        // Get the location manager
        final LocationManager locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);

        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(ctx,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED)
            return;
        // Uses the cached fix directly when one exists; only when it is null does the method wait
        // for a fresh update.
        Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (location == null) {
            // Zero minimum time and distance take the first update available.
            // requestLocationUpdates without a Looper argument needs a calling thread that has
            // one, such as the main thread.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, new LocationListener() {
                public void onLocationChanged(Location locationNew) {
                    prefs.setLatitude(String.valueOf(locationNew.getLatitude()));
                    prefs.setLongitude(String.valueOf(locationNew.getLongitude()));
                    // Unregistering after the first fix makes this a one-shot request, so
                    // geocoding runs once per call.
                    locationManager.removeUpdates(this);
                    // Passes null params and listener: code 16 builds its own map, and the
                    // geocoding result only updates prefs.
                    sendRequest(16, null, null, "");
                }

                public void onStatusChanged(String provider, int status, Bundle extras) {

                }

                public void onProviderEnabled(String provider) {

                }

                public void onProviderDisabled(String provider) {

                }
            });
        } else {
            // Makes the same writes as the listener path, without waiting for an update.
            prefs.setLatitude(String.valueOf(location.getLatitude()));
            prefs.setLongitude(String.valueOf(location.getLongitude()));
            sendRequest(16, null, null, "");
        }
    }

    /**
     * Works like logEvent, but uses the ads log path and request code 9, and sends no os field.
     */
    public void logAdsEvent(String eventType, HashMap<String, String> postData) {
        try {
            String url = prefs.getApptaServer() + "api/" + NativeConstants.getApiAdsLogUrl() + "?event_type=" + eventType +
                    "&apikey=" + URLEncoder.encode(prefs.getApiKey(), "utf-8") + "&app_user_id=" + prefs.getAppUserId();

            if (postData == null) postData = new HashMap<>();
            postData.put("app_name", prefs.getAppName());
            if (!prefs.getCity().isEmpty()) {
                postData.put("city", prefs.getCity());
                postData.put("state", prefs.getState());
                postData.put("country", prefs.getCountry());
                postData.put("time_zone", TimeZone.getDefault().getID());
            }

            if (!prefs.getDeciveType().isEmpty())
                postData.put("terminal", prefs.getDeciveType());

            // Code 9, like code 8, falls to ResponseHandler's default branch, where the null
            // listener means nothing happens.
            postJsonRequest(9, url, postData, null, "");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Keep
    public void logoutUser() {
        prefs.resetUserData();
    }

    /**
     * Sets the vendor key that codes 4 and 13 send as apikey.
     */
    @Keep
    public void setProductKey(String productKey) {
        prefs.setVendorKey(productKey);
    }

    /**
     * Cancels every in-flight request in the networking library, including log events.
     */
    @Keep
    public void stopAllApiCalls() {
        AndroidNetworking.cancelAll();
    }

    /**
     * Cancels only the requests started with this tag; the log methods use an empty tag.
     */
    @Keep
    public void stopApiByTag(String tag) {
        AndroidNetworking.cancel(tag);
    }

    /**
     * Each instance is bound to one request code and listener. As an inner class it reads the
     * outer gson, prefs and apiVersionChecker, and since the callback may be null, every branch
     * checks it before calling.
     */
    private class ResponseHandler implements StringRequestListener {

        private ApiResponseListener callback;
        private int requestCode;

        ResponseHandler(int requestCode, ApiResponseListener callback) {
            this.requestCode = requestCode;
            this.callback = callback;
        }

        /**
         * Transport and HTTP failures arrive here. The message is the error code followed directly
         * by the detail, so code 404 with detail X gives "404X".
         */
        @Override
        public void onError(ANError anError) {
            if (callback != null)
                callback.onApiError(requestCode, String.valueOf(anError.getErrorCode()) + anError.getErrorDetail());
        }

        @SuppressWarnings("SpellCheckingInspection")
        @Override
        public void onResponse(String response) {


            // A JSONException from parsing, or from reading a missing field, ends in onApiError
            // with the raw body, unless a case handles it first.
            try {
                switch (requestCode) {
                    // Only the responseMessage string is handed on. Android's getString turns a
                    // numeric responseCode into text, so both 200 and "200" pass the ignore-case
                    // check.
                    case 4:
                        JSONObject keysJson = new JSONObject(response);
                        if (keysJson.getString("responseCode").equalsIgnoreCase("200")) {
                            if (callback != null)
                                callback.onApiResponse(requestCode, keysJson.getString("responseMessage"));
                        } else {
                            if (callback != null) callback.onApiError(requestCode, response);
                        }
                        break;

                    // OTP management for Phone
                    case 10:
                        JSONObject phoneOtpJson = new JSONObject(response);
                        if (callback != null) {
                            // OTP sending treats both 200 and 202 as success. A missing
                            // responseCode throws JSONException, which goes to onApiError below.
                            if (phoneOtpJson.getInt("responseCode") == 200 || phoneOtpJson.getInt("responseCode") == 202)
                                callback.onApiResponse(requestCode, response);
                            else callback.onApiError(requestCode, response);
                        }
                        break;

                    // Credentials are written to prefs before the listener runs, so a listener
                    // that starts new requests already sends the new app_user_id and apikey.
                    case 11:
                        JSONObject phoneVerifyJson = new JSONObject(response);
                        if (phoneVerifyJson.getInt("responseCode") == 200) {
                            prefs.setAppUserId(phoneVerifyJson.getString("app_user_id"));
                            prefs.setApiKey(phoneVerifyJson.getString("apikey"));
                            if (callback != null) {
                                callback.onApiResponse(requestCode, response);
                            }
                        } else if(callback != null) {
                            callback.onApiError(requestCode, response);
                        }
                        break;

                    // Unlike cases 11 and 15, a 202 here also counts as success and stores
                    // credentials.
                    case 13:
                        JSONObject userJson = new JSONObject(response);
                        if (userJson.getString("responseCode").equals("200") || userJson.getString("responseCode").equals("202")) {
                            prefs.setAppUserId(userJson.getString("app_user_id"));
                            prefs.setApiKey(userJson.getString("apikey"));
                            if (callback != null) callback.onApiResponse(requestCode, response);
                        } else {
                            if (callback != null) callback.onApiError(requestCode, response);
                        }
                        break;

                    // OTP Management for Email
                    case 14:
                        // Same 200 or 202 success rule as the phone OTP case; the raw body is
                        // passed on either way.
                        JSONObject emailOtpJson = new JSONObject(response);
                        if (callback != null) {
                            if (emailOtpJson.getInt("responseCode") == 200 || emailOtpJson.getInt("responseCode") == 202)
                                callback.onApiResponse(requestCode, response);
                            else callback.onApiError(requestCode, response);
                        }
                        break;

                    case 15:
                        JSONObject emailVerifyJson = new JSONObject(response);
                        if (emailVerifyJson.getInt("responseCode") == 200) {
                            prefs.setAppUserId(emailVerifyJson.getString("app_user_id"));
                            prefs.setApiKey(emailVerifyJson.getString("apikey"));
                            if (callback != null) callback.onApiResponse(requestCode, response);
                        } else {
                            if (callback != null) callback.onApiError(requestCode, response);
                        }
                        break;

                    // Gson returns null for an empty body, and that case is reported as an error.
                    case 51:
                        if (callback != null) {
                            GetAllChannelsResponse channelsResponse = gson.fromJson(response, GetAllChannelsResponse.class);
                            if (channelsResponse != null)
                                callback.onApiResponse(requestCode, channelsResponse);
                            else callback.onApiError(requestCode, response);
                        }
                        break;

                    // Only a 200 counts as success, and the listener gets the raw body.
                    case 6:
                        if (callback != null) {
                            JSONObject gcmJson = new JSONObject(response);

                            if (gcmJson.getString("responseCode").equals("200"))
                                callback.onApiResponse(requestCode, response);
                            else callback.onApiError(requestCode, response);
                        }
                        break;

                    // On success the listener gets the parsed JSONObject, not the string.
                    case 52:
                        if (callback != null) {
                            JSONObject publishJson = new JSONObject(response);

                            if (publishJson.getInt("responseCode") == 200)
                                callback.onApiResponse(requestCode, publishJson);
                            else callback.onApiError(requestCode, response);
                        }
                        break;
                    // No listener is called here; the reply only updates prefs. Each address
                    // component of the first result is matched by its first type: types
                    // ["locality","political"] set the city, "administrative_area_level_2" the
                    // county, and "postal_code" the pincode.
                    case 16:
                        try {
                            AddressResponse addressResponse = gson.fromJson(response, AddressResponse.class);
                            for (int i = 0; i < addressResponse.getResults().get(0).getAddress_components().size(); i++) {
                                if (addressResponse.getResults().get(0).getAddress_components().get(i).getTypes()[0].equalsIgnoreCase("locality"))
                                    prefs.setCity(addressResponse.getResults().get(0).getAddress_components().get(i).getLong_name());

                                if (addressResponse.getResults().get(0).getAddress_components().get(i).getTypes()[0].equalsIgnoreCase("administrative_area_level_2"))
                                    prefs.setCounty(addressResponse.getResults().get(0).getAddress_components().get(i).getLong_name());

                                if (addressResponse.getResults().get(0).getAddress_components().get(i).getTypes()[0].equalsIgnoreCase("administrative_area_level_1"))
                                    prefs.setState(addressResponse.getResults().get(0).getAddress_components().get(i).getLong_name());

                                if (addressResponse.getResults().get(0).getAddress_components().get(i).getTypes()[0].equalsIgnoreCase("country"))
                                    prefs.setCountry(addressResponse.getResults().get(0).getAddress_components().get(i).getLong_name());

                                if (addressResponse.getResults().get(0).getAddress_components().get(i).getTypes()[0].equalsIgnoreCase("postal_code"))
                                    prefs.setPincode(addressResponse.getResults().get(0).getAddress_components().get(i).getLong_name());
                            }

                        } catch (IndexOutOfBoundsException | JsonSyntaxException e1) {
                            // An empty results list throws IndexOutOfBoundsException and malformed
                            // JSON throws JsonSyntaxException, both before any field is set, so
                            // prefs keep their old values.
                            e1.printStackTrace();
                        }
                        break;
                    // Passes the raw body on without a responseCode check.
                    case 31:
                        if (callback != null) callback.onApiResponse(requestCode, response);
                        break;
                    // Both a null parse and a responseCode other than 200 lead to onApiError with
                    // the raw body.
                    case 33:
                        if (callback != null) {
                            ProgramView programView = gson.fromJson(response, ProgramView.class);
                            if (programView != null) {
                                if (programView.getResponseCode() == 200)
                                    callback.onApiResponse(requestCode, programView);
                                else callback.onApiError(requestCode, response);
                            } else callback.onApiError(requestCode, response);
                        }
                        break;
                    // Same two-step check as case 33, with the reply mapped to LoungeResponse.
                    case 32:
                        if (callback != null) {
                            LoungeResponse loungeResponse = gson.fromJson(response, LoungeResponse.class);
                            if (loungeResponse != null) {
                                if (loungeResponse.getResponseCode() == 200)
                                    callback.onApiResponse(requestCode, loungeResponse);
                                else callback.onApiError(requestCode, response);
                            } else callback.onApiError(requestCode, response);
                        }
                        break;
                    case 34:
                        if (callback != null)
                            callback.onApiResponse(requestCode, response);
                        break;
                    // Maps the comment reply to ConversationsList, the same model used for codes
                    // 55 and 56.
                    case 35:
                        if (callback != null)
                            callback.onApiResponse(requestCode, gson.fromJson(response, ConversationsList.class));
                        break;
                    case 36:
                        if (callback != null)
                            callback.onApiResponse(requestCode, response);
                        break;
                    case 37:
                        if (callback != null) {
                            JSONObject jObj = new JSONObject(response);
                            if (jObj.has("responseCode")) {
                                if (jObj.getInt("responseCode") == 200)
                                    callback.onApiResponse(requestCode, jObj);
                                else callback.onApiError(requestCode, response);
                            }
                        }
                        break;
                    // Maps the reply to EPGResponse without a responseCode check.
                    case 38:
                        if (callback != null)
                            callback.onApiResponse(requestCode, gson.fromJson(response, EPGResponse.class));
                        break;

                    case 39:
                        if (callback != null) {
                            // An anonymous TypeToken subclass keeps List<Program> at runtime,
                            // which a plain List.class would lose to erasure.
                            Type listType = new TypeToken<List<Program>>() {
                            }.getType();
                            callback.onApiResponse(requestCode, new GenericListResponse(gson, new JSONObject(response), listType));
                        }
                        break;
                    // Repeats the feature 2016 check made when sending: v3 replies get the list
                    // wrapper, others LoungeResponse.
                    case 40:
                        if (callback != null) {
                            if (apiVersionChecker.isFeatureEnabled(2016)) {
                                Type listType = new TypeToken<List<Program>>() {
                                }.getType();
                                callback.onApiResponse(requestCode, new GenericListResponse(gson, new JSONObject(response), listType));
                            } else {
                                callback.onApiResponse(requestCode, gson.fromJson(response, LoungeResponse.class));
                            }
                        }
                        break;
                    case 41:
                        if (callback != null) {
                            JSONObject jsonObject = new JSONObject(response);

                            if (!response.isEmpty()) {
                                if (jsonObject.getString("responseCode").contains("4") || jsonObject.getString("fileupload").contains("Sorry"))
                                    callback.onApiResponse(requestCode, response);
                                else callback.onApiError(requestCode, response);
                            }
                        }
                        break;
                    case 42:
                        if (callback != null) {
                            JSONObject mainObject = new JSONObject(response);
                            // On 200 the data field is read back as JSON text and mapped with Gson
                            // to the feed model; any other code sends the raw body to onApiError.
                            if (mainObject.getInt("responseCode") == 200)
                                callback.onApiResponse(requestCode, gson.fromJson(mainObject.getString("data"), TangoFeedResponse.class));
                            else callback.onApiError(requestCode, response);
                        }
                        break;
                    case 46:
                        if (callback != null)
                            callback.onApiResponse(requestCode, gson.fromJson(response, YoutubeFeedsResponse.class));
                        break;
                    case 47:
                        if (callback != null)
                            callback.onApiResponse(requestCode, gson.fromJson(response, NotificationResponse.class));
                        break;
                    case 48:
                        if (callback != null)
                            callback.onApiResponse(requestCode, response);
                        break;
                    case 85:
                        if (callback != null) {
                            try {
                                JSONObject profileJson = new JSONObject(response);
                                // A 200 or 202 counts as success, and whichever of name, email and
                                // picture fields are present are cached before the listener is
                                // told. A JSONException here is caught locally and reported as
                                // onApiError.
                                if(profileJson.getInt("responseCode") == 200 || profileJson.getInt("responseCode") == 202) {
                                    if(profileJson.has("first_name") && profileJson.getString("first_name") != null)
                                        prefs.setUsername(profileJson.getString("first_name"));
                                    if(profileJson.has("email") && profileJson.getString("email") != null)
                                        prefs.setUserEmail(profileJson.getString("email"));
                                    if(profileJson.has("profile_pic_url") && profileJson.getString("profile_pic_url") != null)
                                        prefs.setUserProfilePicUrl(profileJson.getString("profile_pic_url"));
                                    callback.onApiResponse(requestCode, response);
                                } else callback.onApiError(requestCode, response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callback.onApiError(requestCode, response);
                            }
                        }
                        break;
                    // On 200 stores credentials and passes the JSONObject on, just as case 50
                    // does.
                    case 49:
                        JSONObject signUpJson = new JSONObject(response);
                        if (signUpJson.getInt("responseCode") == 200) {
                            prefs.setAppUserId(signUpJson.getString("app_user_id"));
                            prefs.setApiKey(signUpJson.getString("apikey"));
                            if (callback != null) callback.onApiResponse(requestCode, signUpJson);
                        } else {
                            if (callback != null) callback.onApiError(requestCode, response);
                        }
                        break;
                    case 50:
                        JSONObject loginJson = new JSONObject(response);
                        if (loginJson.getInt("responseCode") == 200) {
                            prefs.setAppUserId(loginJson.getString("app_user_id"));
                            prefs.setApiKey(loginJson.getString("apikey"));
                            if (callback != null) callback.onApiResponse(requestCode, loginJson);
                        } else {
                            if (callback != null) callback.onApiError(requestCode, response);
                        }
                        break;
                    // Turns a Places reply with status OK into a LoungeResponse with code 200,
                    // holding one Program per result with its name and, when photos exist, a
                    // thumbnail.
                    case 58:
                        if (callback != null) {
                            JSONObject placesJson = new JSONObject(response);

                            if (placesJson.getString("status").equals("OK")) {
                                LoungeResponse lr = new LoungeResponse();
                                lr.setResponseCode(200);
                                ArrayList<Program> programs = new ArrayList<>();
                                JSONArray jsonArray = placesJson.getJSONArray("results");
                                for (int k = 0; k < jsonArray.length(); k++) {
                                    JSONObject jObj = jsonArray.getJSONObject(k);
                                    Program program = new Program();
                                    program.setName(jObj.getString("name"));
                                    if (jObj.has("photos")) {
                                        JSONArray array = jObj.getJSONArray("photos");
                                        // The thumbnail is a photo endpoint URL with maxwidth 768,
                                        // built from the first photo reference and the stored
                                        // nearby places key.
                                        program.setThumbnail("https://maps.googleapis.com/maps/api/place/photo?maxwidth=768&photoreference=" +
                                                array.getJSONObject(0).getString("photo_reference") +
                                                "&key=" + prefs.getGoogleNearbyPlacesApiKey());
                                    }
                                    programs.add(program);
                                }
                                lr.setList(programs);
                                callback.onApiResponse(requestCode, lr);
                            } else callback.onApiError(requestCode, response);
                        }
                        break;

                    case 61:
                        if (callback != null) {
                            // Android's getString returns the text "null" for a JSON null, so that
                            // string is rejected along with a missing or empty description; on
                            // success only the description text is passed on.
                            JSONObject jObj = new JSONObject(response);

                            // check if response contains a valid json response
                            if (jObj.has("responseCode") && jObj.has("description") &&
                                    jObj.getString("description") != null && !jObj.getString("description").isEmpty() && !jObj.getString("description").equals("null")
                                    && jObj.getInt("responseCode") == 200) {
                                callback.onApiResponse(requestCode, jObj.getString("description"));
                            } else callback.onApiError(requestCode, response);
                        }
                        break;
                    // The gamification, profile and chat replies from here on are mapped straight
                    // to their models with no responseCode check.
                    case 83:
                        if (callback != null) {
                            callback.onApiResponse(requestCode, gson.fromJson(response, ProgramLeaderboardResponse.class));
                        }
                        break;
                    case 84:
                        if (callback != null) {
                            callback.onApiResponse(requestCode, gson.fromJson(response, GamificationCouponsResponse.class));
                        }
                        break;
                    case 88:
                        if (callback != null) {
                            callback.onApiResponse(requestCode, gson.fromJson(response, GamificationUserwallResponse.class));
                        }
                        break;
                    case 89:
                        if (callback != null) {
                            callback.onApiResponse(requestCode, gson.fromJson(response, GlobalLeaderboardResponse.class));
                        }
                        break;
                    case 86:
                        if (callback != null) {
                            callback.onApiResponse(requestCode, gson.fromJson(response, GetProfileResponse.class));
                        }
                        break;
                    case 55:
                        if (callback != null) {
                            callback.onApiResponse(requestCode, gson.fromJson(response, ConversationsList.class));
                        }
                        break;
                    case 56:
                        if (callback != null) {
                            callback.onApiResponse(requestCode, gson.fromJson(response, ConversationsList.class));
                        }
                        break;
                    // Codes without a case, including 8 and 9 from the log methods, pass the raw
                    // body through.
                    default:
                        if (callback != null) callback.onApiResponse(requestCode, response);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (callback != null) callback.onApiError(requestCode, response);
            }
        }
    }
}
