package com.bralalia.android.mobile.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bralalia.android.mobile.callback.FacebookListener;
import com.bralalia.android.mobile.callback.SearchHistoryListener;
import com.bralalia.android.mobile.model.CustomGraphUserListTTSN;
import com.bralalia.android.mobile.model.CustomGraphUserTTSN;
import com.facebook.aa;
import com.facebook.t;
import com.facebook.u;
import com.facebook.x;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drives the login, profile, friends sync and Graph actions for one activity; register
 * onActivityResult so login results reach the callback manager.
 */
public class FacebookManager {

    private final List<String> readPermissions = Arrays.asList("user_friends", "email", "public_profile");
    private final List<String> publishPermissions = Arrays.asList("publish_actions");
    private ArrayList<CustomGraphUserTTSN> friends;
    private boolean fetchingFriends = false;
    private AppPreferences userPreferences;
    private Gson gson;
    private x currentProfile;
    private aa accessTokenTracker;
    private SearchHistoryListener loginListener;
    private FacebookListener shareCallback;
    private com.facebook.e_2 callbackManager;
    private Activity activity;
    FeatureChecker apiLevelChecker;

    public FacebookManager(Activity activity, SearchHistoryListener listener, FacebookListener callback) {
        this.activity = activity;
        this.loginListener = listener;
        this.shareCallback = callback;
        this.callbackManager = com.facebook.e_2.a_2.a();
        this.userPreferences = AppPreferences.getInstance(activity);
        apiLevelChecker = new FeatureChecker(activity);
    }

    /**
     * Follows paging links until none remain, then stores the accumulated friends and either syncs
     * them or registers the user.
     */
    private class FriendsPageCallback implements com.facebook.q.b_2 {

        @Override
        public void a(t response) {
            com.facebook.q nextPage = response.a(t.a_2.NEXT);
            addFriendsPage(response);
            // Reuses this same callback for the next page so all pages append into one list.
            if (null != nextPage) {
                nextPage.a(this);
                nextPage.j();
            } else {
                userPreferences.setUserFriends(gson.toJson(friends));
                // fetchingFriends is set only by resumeFriendsSync; a login flow registers the
                // user instead, and registration sends friends afterwards.
                if (fetchingFriends) {
                    sendFriendsToServer();
                } else {
                    userPreferences.setFacebookId(currentProfile.c());
                    userPreferences.setUsername(currentProfile.g());
                    registerUser();
                }
            }
        }
    }

    /**
     * A response body that cannot be read leaves responseString null, and then the page is
     * skipped.
     */
    private void addFriendsPage(t response) {
        String responseString = null;
        try {
            JSONObject jsonObject = response.b();
            responseString = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Requires startSession or resumeFriendsSync to have created gson and friends first.
        CustomGraphUserListTTSN page = gson.fromJson(responseString, CustomGraphUserListTTSN.class);
        if (null != page) {
            friends.addAll(page.data);
        }
    }

    /**
     * The login result only caches the profile; the rest of the chain continues through the
     * profile tracker set up in startSession.
     */
    private void logIn() {
        com.facebook.c.m.a().a(activity, readPermissions);
        com.facebook.c.m.a().a(callbackManager, new com.facebook.h<com.facebook.c.o>() {

            @Override
            public void a() {
                AppUtils.logDebug("FB LOGIN CANCEL ");
            }

            @Override
            public void a(com.facebook.c.o loginResult) {
                if (x.a() != null) {
                    currentProfile = x.a();
                }
            }

            @Override
            public void a(com.facebook.j e) {
                if (loginListener != null) {
                    loginListener.onHistoryUpdated(e.getMessage());
                }
            }
        });
    }

    /**
     * With no profile this starts a session, which comes back here once a profile is known.
     */
    private void requestProfileFields() {

        if (currentProfile == null) {
            startSession();

        } else {
            com.facebook.a_2 accessToken = com.facebook.a_2.a();
            Bundle params = new Bundle();

            params.putString("fields", "age_range, gender, email");

            com.facebook.q request = com.facebook.q.a(accessToken, currentProfile.c(),
                    new com.facebook.q.b_2() {

                        @Override
                        public void a(t response) {
                            // Any missing field aborts the remaining assignments, but finally
                            // still moves on to the friends fetch.
                            try {
                                userPreferences.setFacebookAgeRange(response.b().getString("age_range"));
                                userPreferences.setUserGender(response.b().getString("gender"));
                                userPreferences.setUserEmail(response.b().getString("email"));

                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                fetchFriends();
                            }
                        }
                    });

            request.a(params);
            request.j();
        }
    }

    private void fetchFriends() {

        Bundle params = new Bundle();
        // Requests large pages to cut down the number of paging round trips.
        params.putInt("limit", 1000);

        com.facebook.q friendsRequest = new com.facebook.q(com.facebook.a_2.a(),
                currentProfile.c() + "/friends", params, u.GET, new FriendsPageCallback());
        friendsRequest.j();

    }

    private void sendFriendsToServer() {

        try {
            // Uses the list persisted by FriendsPageCallback, not the in-memory field; an empty
            // list sends nothing and fires no callback.
            JSONArray friends = new JSONArray(userPreferences.getUserFriends());

            if (friends.length() > 0) {
                JSONObject map = new JSONObject();
                map.put("apikey", userPreferences.getApiKey());
                map.put("app_user_id", userPreferences.getAppUserId());
                map.put("friends_list", friends);
                String url = "";
                // When the feature check passes, both requests go to the v3 endpoint and include
                // app_name; otherwise they use the older path without it.
                if (apiLevelChecker.isFeatureEnabled(2014)) {
                    map.put("app_name", userPreferences.getAppName());
                    url = userPreferences.getApptaServer() + "api/v3/users/facebook";
                } else {
                    url = userPreferences.getApptaServer() + "api/users/facebook";
                }
                com.a.a_2.c(url)
                        .a(map)
                        .a()
                        .a(new com.a.f.p() {
                            @Override
                            public void a(String response) {
                                if (loginListener != null)
                                    loginListener.onHistoryRemoved("Send Friends List To Server Successful");
                            }

                            @Override
                            public void a(com.a.d.a_2 anError) {
                                if (loginListener != null)
                                    loginListener.onHistoryAdded("Send Friends List To Server Unuccessful");
                            }
                        });
            }
        } catch (JSONException e) {
            if (loginListener != null)
                loginListener.onHistoryUpdated("Registration Unsuccessful");
            e.printStackTrace();
        }
    }

    private void registerUser() {

        JSONObject map = new JSONObject();

        try {
            map.put("apikey", userPreferences.getApiKey());
            map.put("app_user_id", userPreferences.getAppUserId());
            map.put("fb_user_id", currentProfile.c());
            map.put("name", currentProfile.g());
            map.put("first_name", currentProfile.d());
            map.put("last_name", currentProfile.f());
            map.put("middle_name", currentProfile.e());
            map.put("username", userPreferences.getUsername());
            map.put("age_range", userPreferences.getFacebookAgeRange());
            map.put("gender", userPreferences.getUserGender());
            // Email is added only when one is stored, so an empty value is left out of the
            // request.
            if (userPreferences.getUserEmail() != null && !userPreferences.getUserEmail().isEmpty()) {
                map.put("email", userPreferences.getUserEmail());
            }
            map.put("profile_pic_url", "https://graph.facebook.com/" + currentProfile.c() + "/picture?type=large");

            String url = "";
            if (apiLevelChecker.isFeatureEnabled(2014)) {
                map.put("app_name", userPreferences.getAppName());
                url = userPreferences.getApptaServer() + "api/v3/users/facebook";
            } else {
                url = userPreferences.getApptaServer() + "api/users/facebook";
            }
            com.a.a_2.b(url)
                    .a(map)
                    .a()
                    .a(new com.a.f.p() {
                        @Override
                        public void a(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);

                                // Both 200 and 202 count as success; the returned apikey and
                                // app_user_id replace the stored ones before friends are sent, so
                                // that upload carries the new identity.
                                if (jsonObject.getInt("responseCode") == 200 || jsonObject.getInt("responseCode") == 202) {
                                    userPreferences.setApiKey(jsonObject.getString("apikey"));
                                    userPreferences.setAppUserId(jsonObject.getString("app_user_id"));
                                    userPreferences.setUserProfilePicUrl("https://graph.facebook.com/" + currentProfile.c() + "/picture?type=large");
                                    sendFriendsToServer();
                                    if (loginListener != null)
                                        loginListener.onHistoryCleared("Registration successful. This user already exist on ShowCaster server");

                                } else {
                                    if (loginListener != null)
                                        loginListener.onHistoryUpdated("Registration Unsuccessful");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void a(com.a.d.a_2 anError) {
                            if (loginListener != null)
                                loginListener.onHistoryUpdated("Registration Unsuccessful");
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private boolean hasPublishPermission() {
        com.facebook.a_2 accessToken = com.facebook.a_2.a();
        // True only when the token holds every publish permission, not just some of them.
        return accessToken != null && accessToken.d().contains(publishPermissions);
    }

    /**
     * Resets friends and gson on every call, so a restart drops any half-collected friend pages.
     */
    public void startSession() {

        friends = new ArrayList<CustomGraphUserTTSN>();
        gson = new Gson();

        // With no cached profile, the tracker waits for a profile change before requesting fields.
        if (x.a() == null) {
            accessTokenTracker = new aa() {
                @Override
                protected void a(x oldProfile, x newProfile) {
                    currentProfile = newProfile;
                    requestProfileFields();

                }
            };
            logIn();

        } else {
            currentProfile = x.a();
            requestProfileFields();

        }
    }

    public void setShareCallback(FacebookListener shareCallback) {
        this.shareCallback = shareCallback;
    }

    public void likePage(String pageId) {

        if (com.facebook.a_2.a() == null) {
            if (shareCallback != null) {
                shareCallback.onFacebookCancel();
            }
        } else {
            // The permission request does not block; the Graph request below is sent right away
            // with the current token.
            if (!hasPublishPermission()) {
                com.facebook.c.m.a().b(activity, publishPermissions);
            }
            com.facebook.q graphRequest = new com.facebook.q(com.facebook.a_2.a(), pageId + "/likes", null, u.GET,
                    new com.facebook.q.b_2() {
                        @Override
                        public void a(t response) {
                            if (shareCallback != null) {
                                com.facebook.m graphObject = response.a();
                                if (graphObject != null) {
                                    // 43, 44 and 45 tell the share callback whether the like,
                                    // comment or load result is being reported.
                                    shareCallback.onFacebookResult(43, graphObject);
                                } else {
                                    shareCallback.onFacebookFailure(43, response);
                                }
                            }
                        }
                    });
            com.facebook.r request = new com.facebook.r(graphRequest);
            request.execute();
        }
    }

    public void postComment(String videoId, String message, String imageUrl) {

        if (com.facebook.a_2.a() == null) {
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
                com.facebook.c.m.a().b(activity, publishPermissions);
            }

            com.facebook.q graphRequest = new com.facebook.q(com.facebook.a_2.a(), videoId + "/comments", params, u.POST,
                    new com.facebook.q.b_2() {

                        @Override
                        public void a(t response) {
                            if (shareCallback != null) {
                                com.facebook.m graphObject = response.a();
                                if (graphObject != null) {
                                    shareCallback.onFacebookResult(44, graphObject);
                                } else {
                                    shareCallback.onFacebookFailure(44, response);
                                }
                            }
                        }
                    });

            com.facebook.r request = new com.facebook.r(graphRequest);
            request.execute();
        }
    }

    public boolean onActivityResult(int arg0, int arg1, Intent arg2) {
        return callbackManager.a(arg0, arg1, arg2);
    }

    public void stopTracking() {
        if (accessTokenTracker != null)
            accessTokenTracker.b();
    }

    public void loadComments(String videoId) {
        if (com.facebook.a_2.a() == null) {
            if (shareCallback != null) {
                shareCallback.onFacebookCancel();
            }
        } else {
            if (videoId != null) {
                com.facebook.q graphRequest = com.facebook.q.a(com.facebook.a_2.a(),
                        videoId, new com.facebook.q.b_2() {

                            @Override
                            public void a(t response) {
                                if (shareCallback != null) {
                                    com.facebook.m graphObject = response.a();
                                    if (graphObject != null) {
                                        shareCallback.onFacebookResult(45, graphObject);
                                    } else {
                                        shareCallback.onFacebookFailure(45, response);
                                    }
                                }
                            }
                        });
                // Parameters are set after the request is built but before j() sends it.
                Bundle params = new Bundle();
                params.putString("fields", "comments{id,message,can_like,from,attachment,created_time,like_count}");
                params.putString("order", "chronological");
                graphRequest.a(params);
                graphRequest.j();
            }
        }
    }

    /**
     * Syncs friends for an existing login without registering; it needs a cached profile, since
     * currentProfile is dereferenced straight away.
     */
    public void resumeFriendsSync() {
        currentProfile = x.a();
        gson = new Gson();
        friends = new ArrayList<CustomGraphUserTTSN>();
        fetchingFriends = true;
        fetchFriends();
    }
}
