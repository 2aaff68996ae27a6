package com.bralalia.android.mobile.callback;

import java.util.List;

import twitter4j.Status;

/**
 * Callback interface for twitter related actions
 */
public interface TwitterListener {
    /**
     * Receives loaded tweets, a success with its result code, or a failure message to show.
     */
    public void onTweets(List<Status> tweets);
    public void onTwitterSuccess(int resultCode, String message);
    public void onTwitterMessage(int messageCode, String message);
}
