package com.bralalia.android.mobile.callback;

import java.util.List;

import twitter4j.Status;

/**
 * Callback interface for twitter related actions
 */
public interface TwitterListener {
    /**
     * Receives loaded tweets, or error and info codes paired with their messages.
     */
    public void onTweets(List<Status> tweets);
    public void onTwitterError(int errorCode, String message);
    public void onTwitterMessage(int messageCode, String message);
}
