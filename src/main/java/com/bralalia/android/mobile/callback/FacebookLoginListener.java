package com.bralalia.android.mobile.callback;

/**
 * Callback interface for the Facebook login: the app user's registration and the upload of the
 * user's friends list
 */
public interface FacebookLoginListener {
    /**
     * Each callback carries a message describing the outcome.
     */
    public void onRegistrationSuccess(String message);
    public void onRegistrationFailure(String message);
    /**
     * This pair reports the upload of the friends list, separately from the registration outcome.
     */
    public void onFriendsListNotSent(String message);
    public void onFriendsListSent(String message);
}
