/*
 * Runs a Facebook login and user registration flow against the app's own server, and offers like,
 * comment and comment-loading Graph calls that report back through a FacebookListener.
 * startSession reaches requestProfileFields through a profile tracker or the cached profile;
 * requestProfileFields stores age range, gender and email and then calls fetchFriends.
 * FriendsPageCallback follows the friend list page by page, and on the last page it either
 * registers the user or, when resumeFriendsSync set fetchingFriends, only uploads the friends. The
 * friends list, gson, fetchingFriends and currentProfile are shared across these asynchronous
 * callbacks, and each entry point resets them. The hosting activity must pass its onActivityResult
 * to this class so login results reach the registered callback.
 */
package com.bralalia.android.mobile.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bralalia.android.mobile.callback.FacebookListener;
import com.bralalia.android.mobile.callback.FacebookLoginListener;
import com.bralalia.android.mobile.model.CustomGraphUserListTTSN;
import com.bralalia.android.mobile.model.CustomGraphUserTTSN;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookManager {

    /**
     * Read permissions requested at login. publishPermissions is requested only when a like or
     * comment is attempted without it.
     */
    private final List<String> readPermissions = Arrays.asList("user_friends", "email", "public_profile");
    private final List<String> publishPermissions = Arrays.asList("publish_actions");
    /**
     * Friend entries collected across pages. startSession and resumeFriendsSync reset it before a
     * new fetch.
     */
    private ArrayList<CustomGraphUserTTSN> friends;
    /**
     * Decides what the last friends page triggers: false registers the user, true only uploads the
     * friend list.
     */
    private boolean fetchingFriends = false;
    private AppPreferences userPreferences;
    private Gson gson;
    private Profile currentProfile;
    private ProfileTracker profileTracker;
    private FacebookLoginListener loginListener;
    private FacebookListener shareCallback;
    private CallbackManager callbackManager;
    private Activity activity;
    FeatureChecker apiLevelChecker;

    /**
     * Only stores its collaborators and creates the CallbackManager. No login or network work
     * starts until startSession, resumeFriendsSync or a Graph action is called.
     */
    public FacebookManager(Activity activity, FacebookLoginListener listener, FacebookListener callback) {
        this.activity = activity;
        this.loginListener = listener;
        this.shareCallback = callback;
        this.callbackManager = CallbackManager.Factory.create();
        this.userPreferences = AppPreferences.getInstance(activity);
        apiLevelChecker = new FeatureChecker(activity);
    }

    /**
     * Each page is appended before the next one is requested, so by the last page friends holds
     * every page in order. The last page writes the list to preferences as JSON. With
     * fetchingFriends false, it also saves the profile id and name and registers the user.
     */
    private class FriendsPageCallback implements GraphRequest.Callback {

        @Override
        public void onCompleted(GraphResponse response) {
            GraphRequest nextPage = response.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);
            addFriendsPage(response);
            if (null != nextPage) {
                nextPage.setCallback(this);
                nextPage.executeAsync();
            } else {
                userPreferences.setUserFriends(gson.toJson(friends));
                if (fetchingFriends) {
                    sendFriendsToServer();
                } else {
                    userPreferences.setFacebookId(currentProfile.getId());
                    userPreferences.setUsername(currentProfile.getName());
                    registerUser();
                }
            }
        }
    }

    /**
     * Parses one Graph page into CustomGraphUserListTTSN and appends its data. If the response has
     * no JSON object, responseString stays null, Gson returns null for it, and the page adds
     * nothing.
     */
    private void addFriendsPage(GraphResponse response) {
        String responseString = null;
        try {
            JSONObject jsonObject = response.getJSONObject();
            responseString = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        CustomGraphUserListTTSN page = gson.fromJson(responseString, CustomGraphUserListTTSN.class);
        if (null != page) {
            friends.addAll(page.data);
        }
    }

    /**
     * Starts a read-permission login and registers the result callback. The result arrives later
     * through onActivityResult, so the callback is in place before it is needed. onSuccess only
     * records the profile when one is already available; the profile tracker created in
     * startSession is what moves the flow on. A cancel is only logged, and no listener is called.
     */
    private void logIn() {
        LoginManager.getInstance().logInWithReadPermissions(activity, readPermissions);
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onCancel() {
                AppUtils.logDebug("FB LOGIN CANCEL ");
            }

            @Override
            public void onSuccess(LoginResult loginResult) {
                if (Profile.getCurrentProfile() != null) {
                    currentProfile = Profile.getCurrentProfile();
                }
            }

            @Override
            public void onError(FacebookException e) {
                if (loginListener != null) {
                    loginListener.onRegistrationFailure(e.getMessage());
                }
            }
        });
    }

    /**
     * Needs currentProfile; when there is none, it restarts startSession instead. Otherwise it
     * asks the Graph API for the profile's age_range, gender and email with the current access
     * token.
     */
    private void requestProfileFields() {

        if (currentProfile == null) {
            startSession();

        } else {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            Bundle params = new Bundle();

            params.putString("fields", "age_range, gender, email");

            GraphRequest request = GraphRequest.newGraphPathRequest(accessToken, currentProfile.getId(),
                    new GraphRequest.Callback() {

                        @Override
                        public void onCompleted(GraphResponse response) {
                            // A field the user has not shared is stored empty; finally still
                            // moves on to the friends fetch.
                            try {
                                userPreferences.setFacebookAgeRange(response.getJSONObject().optString("age_range"));
                                userPreferences.setUserGender(response.getJSONObject().optString("gender"));
                                userPreferences.setUserEmail(response.getJSONObject().optString("email"));

                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                fetchFriends();
                            }
                        }
                    });

            request.setParameters(params);
            request.executeAsync();
        }
    }

    /**
     * Requests up to 1000 friends per page at <profile id>/friends, and each response goes to a
     * new FriendsPageCallback. currentProfile must be set; a null one throws here.
     */
    private void fetchFriends() {

        Bundle params = new Bundle();
        params.putInt("limit", 1000);

        GraphRequest friendsRequest = new GraphRequest(AccessToken.getCurrentAccessToken(),
                currentProfile.getId() + "/friends", params, HttpMethod.GET, new FriendsPageCallback());
        friendsRequest.executeAsync();

    }

    /**
     * Uploads the friend list stored in preferences by the last page, not the in-memory friends
     * list. An empty array sends nothing and calls no listener, and a stored value that does not
     * parse as a JSON array reports a registration failure. Feature 2014 selects the v3 endpoint
     * and adds app_name. The request uses PUT and reports through onFriendsListSent or
     * onFriendsListNotSent.
     */
    private void sendFriendsToServer() {

        try {
            JSONArray friends = new JSONArray(userPreferences.getUserFriends());

            if (friends.length() > 0) {
                JSONObject map = new JSONObject();
                map.put("apikey", userPreferences.getApiKey());
                map.put("app_user_id", userPreferences.getAppUserId());
                map.put("friends_list", friends);
                String url = "";
                if (apiLevelChecker.isFeatureEnabled(2014)) {
                    map.put("app_name", userPreferences.getAppName());
                    url = userPreferences.getApptaServer() + "api/v3/users/facebook";
                } else {
                    url = userPreferences.getApptaServer() + "api/users/facebook";
                }
                AndroidNetworking.put(url)
                        .addJSONObjectBody(map)
                        .build()
                        .getAsString(new StringRequestListener() {
                            @Override
                            public void onResponse(String response) {
                                if (loginListener != null)
                                    loginListener.onFriendsListSent("Send Friends List To Server Successful");
                            }

                            @Override
                            public void onError(ANError anError) {
                                if (loginListener != null)
                                    loginListener.onFriendsListNotSent("Send Friends List To Server Unuccessful");
                            }
                        });
            }
        } catch (JSONException e) {
            if (loginListener != null)
                loginListener.onRegistrationFailure("Registration Unsuccessful");
            e.printStackTrace();
        }
    }

    /**
     * POSTs the profile and the stored preference fields to the same endpoint that
     * sendFriendsToServer PUTs to. Email is added only when it is stored and non-empty. org.json's
     * put drops a key whose value is null, so a profile without a middle name sends no middle_name
     * key.
     */
    private void registerUser() {

        JSONObject map = new JSONObject();

        try {
            map.put("apikey", userPreferences.getApiKey());
            map.put("app_user_id", userPreferences.getAppUserId());
            map.put("fb_user_id", currentProfile.getId());
            map.put("name", currentProfile.getName());
            map.put("first_name", currentProfile.getFirstName());
            map.put("last_name", currentProfile.getLastName());
            map.put("middle_name", currentProfile.getMiddleName());
            map.put("username", userPreferences.getUsername());
            map.put("age_range", userPreferences.getFacebookAgeRange());
            map.put("gender", userPreferences.getUserGender());
            if (userPreferences.getUserEmail() != null && !userPreferences.getUserEmail().isEmpty()) {
                map.put("email", userPreferences.getUserEmail());
            }
            map.put("profile_pic_url", "https://graph.facebook.com/" + currentProfile.getId() + "/picture?type=large");

            String url = "";
            if (apiLevelChecker.isFeatureEnabled(2014)) {
                map.put("app_name", userPreferences.getAppName());
                url = userPreferences.getApptaServer() + "api/v3/users/facebook";
            } else {
                url = userPreferences.getApptaServer() + "api/users/facebook";
            }
            AndroidNetworking.post(url)
                    .addJSONObjectBody(map)
                    .build()
                    .getAsString(new StringRequestListener() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);

                                // A responseCode of 200 or 202 counts as success. The returned
                                // apikey and app_user_id replace the stored ones before
                                // sendFriendsToServer runs, so the friend upload carries the new
                                // identifiers. onRegistrationSuccess fires right after the upload
                                // starts, without waiting for it. Any other code reports failure,
                                // and a body that is not JSON or lacks these keys is only logged,
                                // with no listener call.
                                if (jsonObject.getInt("responseCode") == 200 || jsonObject.getInt("responseCode") == 202) {
                                    userPreferences.setApiKey(jsonObject.getString("apikey"));
                                    userPreferences.setAppUserId(jsonObject.getString("app_user_id"));
                                    userPreferences.setUserProfilePicUrl("https://graph.facebook.com/" + currentProfile.getId() + "/picture?type=large");
                                    sendFriendsToServer();
                                    if (loginListener != null)
                                        loginListener.onRegistrationSuccess("Registration successful. This user already exist on ShowCaster server");

                                } else {
                                    if (loginListener != null)
                                        loginListener.onRegistrationFailure("Registration Unsuccessful");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            if (loginListener != null)
                                loginListener.onRegistrationFailure("Registration Unsuccessful");
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when a token exists and it holds every permission in publishPermissions.
     */
    private boolean hasPublishPermission() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && accessToken.getPermissions().containsAll(publishPermissions);
    }

    /**
     * Resets friends, gson and the friends-sync flag on every call, so a restart drops any
     * half-collected friend pages and the login flow registers the user.
     */
    public void startSession() {

        friends = new ArrayList<CustomGraphUserTTSN>();
        gson = new Gson();
        fetchingFriends = false;

        // With no cached profile, the tracker waits for a profile change before requesting fields;
        // a tracker from an earlier call is stopped first.
        if (Profile.getCurrentProfile() == null) {
            stopTracking();
            profileTracker = new ProfileTracker() {
                @Override
                protected void onCurrentProfileChanged(Profile oldProfile, Profile newProfile) {
                    currentProfile = newProfile;
                    requestProfileFields();

                }
            };
            logIn();

        } else {
            // With a cached profile, the tracker and login are skipped and the field request
            // starts immediately.
            currentProfile = Profile.getCurrentProfile();
            requestProfileFields();

        }
    }

    public void setShareCallback(FacebookListener shareCallback) {
        this.shareCallback = shareCallback;
    }

    /**
     * Needs a current access token; without one it calls onFacebookCancel and sends nothing. When
     * publish permission is missing, it starts a publish-permission login and then sends a GET to
     * <postId>/likes with the current token. The result goes to shareCallback under code 43, as
     * onFacebookError when the response carries an error and as onFacebookResponse otherwise. With
     * no shareCallback, the result is dropped.
     */
    public void likePost(String postId) {

        if (AccessToken.getCurrentAccessToken() == null) {
            if (shareCallback != null) {
                shareCallback.onFacebookCancel();
            }
        } else {
            if (!hasPublishPermission()) {
                LoginManager.getInstance().logInWithPublishPermissions(activity, publishPermissions);
            }
            GraphRequest graphRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), postId + "/likes", null, HttpMethod.GET,
                    new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                            if (shareCallback != null) {
                                FacebookRequestError error = response.getError();
                                if (error != null) {
                                    shareCallback.onFacebookError(43, error);
                                } else {
                                    shareCallback.onFacebookResponse(43, response);
                                }
                            }
                        }
                    });
            GraphRequestAsyncTask request = new GraphRequestAsyncTask(graphRequest);
            request.execute();
        }
    }

    /**
     * Uses the same token check and publish-permission step as likePost. It POSTs to
     * <videoId>/comments, adds message and source only when they are not null, and reports under
     * code 44.
     */
    public void postComment(String videoId, String message, String imageUrl) {

        if (AccessToken.getCurrentAccessToken() == null) {
            if (shareCallback != null) {
                shareCallback.onFacebookCancel();
            }

        } else {
            Bundle params = new Bundle();
            if (message != null) {
                params.putString("message", message);
            }

            if (imageUrl != null) {
                params.putString("source", imageUrl);
            }

            if (!hasPublishPermission()) {
                LoginManager.getInstance().logInWithPublishPermissions(activity, publishPermissions);
            }

            GraphRequest graphRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), videoId + "/comments", params, HttpMethod.POST,
                    new GraphRequest.Callback() {

                        @Override
                        public void onCompleted(GraphResponse response) {
                            if (shareCallback != null) {
                                FacebookRequestError error = response.getError();
                                if (error != null) {
                                    shareCallback.onFacebookError(44, error);
                                } else {
                                    shareCallback.onFacebookResponse(44, response);
                                }
                            }
                        }
                    });

            GraphRequestAsyncTask request = new GraphRequestAsyncTask(graphRequest);
            request.execute();
        }
    }

    /**
     * Forwards the activity result to the CallbackManager used by logIn and returns whether it
     * handled the result. Without this call, the login callback never fires.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Does nothing when no tracker has been created.
     */
    public void stopTracking() {
        if (profileTracker != null)
            profileTracker.stopTracking();
    }

    /**
     * Uses the same token check as the other Graph actions. A null pageId does nothing and calls
     * no listener, and results are reported under code 45.
     */
    public void loadComments(String pageId) {
        if (AccessToken.getCurrentAccessToken() == null) {
            if (shareCallback != null) {
                shareCallback.onFacebookCancel();
            }
        } else {
            if (pageId != null) {
                GraphRequest graphRequest = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(),
                        pageId, new GraphRequest.Callback() {

                            @Override
                            public void onCompleted(GraphResponse response) {
                                if (shareCallback != null) {
                                    FacebookRequestError error = response.getError();
                                    if (error != null) {
                                        shareCallback.onFacebookError(45, error);
                                    } else {
                                        shareCallback.onFacebookResponse(45, response);
                                    }
                                }
                            }
                        });
                // Parameters are set after the request is built but before executeAsync() sends it.
                Bundle params = new Bundle();
                // Requests the page's comments with the listed subfields, in chronological order.
                params.putString("fields", "comments{id,message,can_like,from,attachment,created_time,like_count}");
                params.putString("order", "chronological");
                graphRequest.setParameters(params);
                graphRequest.executeAsync();
            }
        }
    }

    /**
     * Reruns only the friends fetch for the cached profile, with fetchingFriends set to true so
     * the last page uploads the friends instead of registering the user.
     * Profile.getCurrentProfile() must be non-null, or fetchFriends throws.
     */
    public void resumeFriendsSync() {
        currentProfile = Profile.getCurrentProfile();
        gson = new Gson();
        friends = new ArrayList<CustomGraphUserTTSN>();
        fetchingFriends = true;
        fetchFriends();
    }
}
