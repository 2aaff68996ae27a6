/*
 * Runs Twitter search, post, retweet and reply through twitter4j, each network call in an
 * AsyncTask whose result reaches the TwitterListener on the UI thread. When the stored connected
 * flag is false, a write request builds a consumer-only client, saves the tweet text in
 * pendingText and starts RequestTokenTask, which opens a sign-in activity for result. The hosting
 * Activity must forward its onActivityResult here. AccessTokenTask then trades the verifier for an
 * access token, saves it, rebuilds the client and posts pendingText. requestToken and pendingText
 * are shared between these tasks and must be set before the verifier comes back.
 */
package com.bralalia.android.mobile.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bralalia.android.mobile.callback.TwitterListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.Status;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Helper class for accessing all twitter related operations.
 */


public class TwitterHelper {

    /**
     * Must be an Activity when sign-in is needed, because RequestTokenTask casts it to start the
     * sign-in screen for result.
     */
    private Context context;
    private AppPreferences prefs;
    /**
     * Replaced by createTwitter or configureTwitter as the connection state changes; each task
     * uses whichever client is current when it runs.
     */
    private Twitter twitter;
    private TwitterListener listener;
    /**
     * Set by RequestTokenTask and read by AccessTokenTask, which needs it to pair the returned
     * verifier with the request.
     */
    private RequestToken requestToken;
    /**
     * Only the text is kept, and after sign-in AccessTokenTask posts it as a new status.
     */
    private String pendingText;
    /**
     * Passed to startActivityForResult and compared in onActivityResult, so results meant for
     * other requests are ignored.
     */
    private int requestCode = 1398;
    private TweetDraft draft;

    public TwitterHelper(Context context, TwitterListener listener) {
        this.context = context;
        this.listener = listener;
        prefs = AppPreferences.getInstance(context);

        // Both branches build a client from the stored consumer key, secret and access token pair;
        // createTwitter(false) returns it, while configureTwitter assigns the field itself.
        if (!prefs.isTwitterConnected())
            twitter = createTwitter(false);
        else
            configureTwitter();


    }

    private Twitter createTwitter(boolean isOnlyConsumer) {


        Configuration conf = null;

        // A consumer-only client carries no access token, which is the state the request-token
        // step runs in before the user has signed in.
        if (isOnlyConsumer) {
            conf = new ConfigurationBuilder()
                    .setOAuthConsumerKey(prefs.getTwitterConsumerKey())
                    .setOAuthConsumerSecret(prefs.getTwitterConsumerSecret())
                    .build();
        } else {
            conf = new ConfigurationBuilder()
                    .setOAuthConsumerKey(prefs.getTwitterConsumerKey())
                    .setOAuthConsumerSecret(prefs.getTwitterConsumerSecret())
                    .setOAuthAccessToken(prefs.getTwitterAccessToken())
                    .setOAuthAccessTokenSecret(prefs.getTwitterAccessTokenSecret())
                    .build();
        }
        TwitterFactory factory = new TwitterFactory(conf);
        return factory.getInstance();
    }

    private void configureTwitter() {


        Configuration conf = new ConfigurationBuilder()
                .setOAuthConsumerKey(prefs.getTwitterConsumerKey())
                .setOAuthConsumerSecret(prefs.getTwitterConsumerSecret())
                .setOAuthAccessToken(prefs.getTwitterAccessToken())
                .setOAuthAccessTokenSecret(prefs.getTwitterAccessTokenSecret())
                .build();

        TwitterFactory factory = new TwitterFactory(conf);
        twitter = factory.getInstance();
    }

    /**
     * Setting the connected flag makes later posts skip sign-in, and configureTwitter then
     * rebuilds the client from the values just stored.
     */
    private void saveAccessToken(AccessToken accessToken) {
        prefs.setTwitterAccessToken(accessToken.getToken());
        prefs.setTwitterAccessTokenSecret(accessToken.getTokenSecret());
        prefs.setTwitterConnected(true);

        configureTwitter();


    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == this.requestCode) {
            // For the matching request code, data and its extras must be non-null; the verifier is
            // read from the "oauth_verifier" extra.
            Object verifier = data.getExtras().get("oauth_verifier");
            if (verifier != null) {
                // The String[] is the varargs array itself, which lets doInBackground cast its
                // params back to String[].
                new AccessTokenTask().execute(new String[]{(String) verifier});
            } else
                Toast.makeText(context, "Twitter OAUTH STRING IS NULL", Toast.LENGTH_LONG).show();
        }
    }

    public void searchTweets(String query) {
        // Searches with the current client whatever the connected state is.
        new SearchTask().execute(new String[]{query});
    }

    /**
     * The task reads its params as text, deep link, media path; the last two may be null.
     */
    public void postTweet(String statusTxt, String deepLink, String mediaPath) {

        if (prefs.isTwitterConnected())
            new StatusUpdateTask().execute(new String[]{statusTxt, deepLink, mediaPath});
        else {
            // Only the text is kept for the post made after sign-in.
            twitter = createTwitter(true);
            this.pendingText = statusTxt;
            new RequestTokenTask().execute();
        }


    }

    public void retweet(Status status) {

        // When not connected, the status text is saved as pendingText, so the step after sign-in
        // posts that text as a new status.
        if (prefs.isTwitterConnected())
            new RetweetTask().execute(new Status[]{status});
        else {
            twitter = createTwitter(true);
            this.pendingText = status.getText();
            new RequestTokenTask().execute();
        }
    }


    public void replyToTweet(Status status, String replyText, String mediaPath) {
        if (prefs.isTwitterConnected()) {

            // Reuses the draft field, so a later reply replaces the previous one.
            draft = new TweetDraft();
            draft.setStatus(status);
            draft.setText(replyText);
            draft.setMediaPath(mediaPath);
            new ReplyTask().execute(new TweetDraft[]{draft});

        } else {
            twitter = createTwitter(true);
            this.pendingText = replyText;
            new RequestTokenTask().execute();
        }
    }

    // This class contains all twitter network related operations.
    // Search on Twitter in background

    private class SearchTask extends AsyncTask {

        @Override
        protected List<twitter4j.Status> doInBackground(Object... params) {
            // The cast succeeds because execute received a String[] as its varargs array.
            return searchTweets((String[]) params);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Object tweets) {
            // Runs on the UI thread once doInBackground returns.
            onSearchResult((List<twitter4j.Status>) tweets);
        }

        protected List<twitter4j.Status> searchTweets(String... params) {
            List<twitter4j.Status> tweets = new ArrayList<twitter4j.Status>();
            Query query = new Query(params[0]);
            // Asks for at most 20 tweets per search.
            query.setCount(20);
            try {
                QueryResult result = twitter.search(query);
                // The library's list replaces the empty starting list; on any exception the empty
                // list is returned instead, so the listener gets no tweets rather than an error.
                tweets = result.getTweets();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return tweets;
        }

        protected void onSearchResult(List<twitter4j.Status> tweetResult) {
            super.onPostExecute(tweetResult);

            if (listener != null)
                listener.onTweets(tweetResult);

        }

    }

    // Update status on Twitter

    private class StatusUpdateTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object... params) {
            return updateStatus((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showStatusResult((Integer) result);
        }

        protected Integer updateStatus(String... params) {
            // Stays 200 unless a TwitterException occurs, which sets it to 0.
            int success = 200;
            try {
                StatusUpdate status;
                // The deep link follows a single space: text "Hi" with link "L" posts "Hi L".
                if (params[1] != null)
                    status = new StatusUpdate(params[0] + " " + params[1]);
                else
                    status = new StatusUpdate(params[0]);
                // A non-null media path is attached as a File.
                if (params[2] != null)
                    status.setMedia(new File(params[2]));
                // Logs the returned status only while AppUtils.debugEnabled is true.
                AppUtils.logDebug(twitter.updateStatus(status));

            } catch (TwitterException e) {
                AppUtils.logDebug("TWITTER ERROR " + e.getErrorMessage() + " *** " + e.getMessage() + " *** " + e.getLocalizedMessage());

                success = 0;
            }
            return success;
        }

        protected void showStatusResult(Integer result) {
            // Any value other than 200 is reported through onTwitterMessage.
            switch (result) {
                case 200:
                    if (listener != null)
                        listener.onTwitterSuccess(result, "Tweet Successful");
                    break;
                default:
                    if (listener != null)
                        listener.onTwitterMessage(result, "Twitter error");
                    break;

            }
        }

    }

    //Fetching request token from Twitter
    private class RequestTokenTask extends AsyncTask<Void, Void, Void> {


        @Override
        protected Void doInBackground(Void... params) {

            return requestAuthToken(params);
        }

        protected Void requestAuthToken(Void... params) {
            try {
                // Uses the stored callback URL, and the request token it gets is kept for
                // AccessTokenTask.
                requestToken = twitter.getOAuthRequestToken(prefs.getTwitterCallbackUrl());

                Intent i = new Intent(context, TeleTangoTwitterActivity.class);
                // The sign-in activity receives the authentication URL under the "URL" extra;
                // starting it with requestCode lets onActivityResult route the reply back.
                i.putExtra("URL", requestToken.getAuthenticationURL());
                ((Activity) context).startActivityForResult(i, requestCode);

            } catch (TwitterException e) {
                // On failure the listener receives no callback.
                e.printStackTrace();
            }

            return null;
        }


    }

    // Fetching access token from twitter

    private class AccessTokenTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchAccessToken((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onTokenResult((Boolean) result);
        }

        protected Boolean fetchAccessToken(String... params) {
            Boolean success = false;
            try {
                // Pairs the saved requestToken with the verifier passed in.
                AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, params[0]);
                twitter.setOAuthAccessToken(accessToken);

                // Persists the token and sets the connected flag before the status post runs.
                saveAccessToken(accessToken);

                // Any TwitterException here, including in this post, makes the task report false
                // even though the token is already saved.
                twitter.updateStatus(pendingText);

                success = true;
            } catch (TwitterException e) {
                e.printStackTrace();
                success = false;
            }
            return success;
        }

        protected void onTokenResult(Boolean success) {
            if (success) {
                if (listener != null)
                    listener.onTwitterSuccess(200, "Authentication Successful");

            } else {
                if (listener != null)
                    listener.onTwitterMessage(0, "Authentication Un-Successful");

            }
        }

    }

    // Retweet on Twitter

    private class RetweetTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return retweetStatus((twitter4j.Status[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showRetweetResult((Integer) result);
        }

        protected Integer retweetStatus(twitter4j.Status... params) {
            // Ends as 200 on success or as the exception's error code.
            int success = 0;

            try {
                // Retweets by the status id alone.
                twitter.retweetStatus(params[0].getId());
                success = 200;
            } catch (TwitterException e) {
                success = e.getErrorCode();
            }

            return success;
        }

        protected void showRetweetResult(Integer result) {
            switch (result) {
                // 327 is the already-retweeted error, so the user is told the retweet cannot be
                // repeated.
                case 327:
                    if (listener != null)
                        listener.onTwitterMessage(result, "Cannot retweet again");
                    break;
                case 200:
                    if (listener != null)
                        listener.onTwitterSuccess(result, "Retweet Successful");
                    break;
                default:
                    if (listener != null)
                        listener.onTwitterMessage(result, "Twitter error");
                    break;
            }

        }
    }


    // Reply to the tweet on Twitter

    private class ReplyTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return sendReply((TweetDraft[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showReplyResult((Integer) result);
        }

        protected Integer sendReply(TweetDraft... params) {
            int errorCode = 0;
            try {
                TweetDraft draft = params[0];
                StatusUpdate statusUpdate;
                if (draft.getMediaPath() != null) {
                    // The reply addresses the tweet's author: screen name "ann" with text "hi"
                    // gives "@ann hi". Both branches build the same text, and only this one
                    // attaches media.
                    statusUpdate = new StatusUpdate("@" + draft.getStatus().getUser().getScreenName() + " " + draft.getText());
                    statusUpdate.setMedia(new File(draft.getMediaPath()));
                } else
                    statusUpdate = new StatusUpdate("@" + draft.getStatus().getUser().getScreenName() + " " + draft.getText());
                // Links the update to the original tweet so it posts as a reply.
                statusUpdate.inReplyToStatusId(draft.getStatus().getId());
                twitter.updateStatus(statusUpdate);
                // Reached only when updateStatus throws nothing; otherwise the exception's error
                // code is returned.
                errorCode = 200;
            } catch (TwitterException e) {
                errorCode = e.getErrorCode();
            }
            return errorCode;
        }

        protected void showReplyResult(Integer errorCode) {

            switch (errorCode) {
                case 200:
                    if (listener != null)
                        listener.onTwitterSuccess(errorCode, "Tweet Successful");
                    break;
                // Error code 187 gets its own prompt to enter different text instead of the
                // generic message.
                case 187:
                    if (listener != null)
                        listener.onTwitterMessage(errorCode, "Please enter different text");
                    break;

                default:
                    if (listener != null)
                        listener.onTwitterMessage(errorCode, "Twitter error");
                    break;

            }
        }


    }

    // Holds the data of a reply to be sent on Twitter

    private class TweetDraft {

        /**
         * The draft holds the reply text, optional media path and the status being answered, and
         * is read only by ReplyTask.sendReply.
         */
        private String text;
        private String mediaPath;
        private Status status;

        Status getStatus() {
            return status;
        }

        void setText(String replyText) {
            this.text = replyText;
        }

        void setStatus(Status status) {
            this.status = status;
        }

        String getText() {
            return text;
        }

        void setMediaPath(String mediaPath) {
            this.mediaPath = mediaPath;
        }

        String getMediaPath() {
            return mediaPath;
        }


    }


}
