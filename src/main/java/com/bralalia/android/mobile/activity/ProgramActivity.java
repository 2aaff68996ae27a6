/*
 * Hosts the screen for one program, merging the program's own feed posts, public conversations,
 * Facebook page comments, tweets and YouTube comments into one date-sorted list, with a private
 * friends chat beside it. onCreate requests the program details; the first successful reply marks
 * the user as checked in, adds the list fragment, starts a one-minute refresh timer and loads
 * every source. Each source's reply lands in its own field, and rebuildMixedList refills the
 * shared mixedItems list from all of them before telling the fragment to redraw. Posts appear
 * locally before the server answers and a failed request removes them again; the timer stops on
 * pause, and destroying the screen sends a check-out when online.
 */
package com.bralalia.android.mobile.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bralalia.android.mobile.adapter.LeaderBoardAdapter;
import com.bralalia.android.mobile.application.TeleTangoApplication;
import com.bralalia.android.mobile.callback.ApiResponseListener;
import com.bralalia.android.mobile.callback.FacebookListener;
import com.bralalia.android.mobile.callback.TwitterListener;
import com.bralalia.android.mobile.fragment.DescriptionFragment;
import com.bralalia.android.mobile.fragment.FriendsPostFragment;
import com.bralalia.android.mobile.fragment.ProgramVideoFragment;
import com.bralalia.android.mobile.model.Conversation;
import com.bralalia.android.mobile.model.ConversationsList;
import com.bralalia.android.mobile.model.FacebookFeed;
import com.bralalia.android.mobile.model.FacebookFriend;
import com.bralalia.android.mobile.model.Feed;
import com.bralalia.android.mobile.model.FeedActionButtons;
import com.bralalia.android.mobile.model.LeaderBoardFriend;
import com.bralalia.android.mobile.model.ProgramGameStatus;
import com.bralalia.android.mobile.model.ProgramLeaderboardResponse;
import com.bralalia.android.mobile.model.ProgramView;
import com.bralalia.android.mobile.model.SpecialFeedJockey;
import com.bralalia.android.mobile.model.TangoFeedResponse;
import com.bralalia.android.mobile.model.YoutubeFeedItem;
import com.bralalia.android.mobile.model.YoutubeFeedsResponse;
import com.bralalia.android.mobile.util.AdServerDatabase;
import com.bralalia.android.mobile.util.ApiCentralTT;
import com.bralalia.android.mobile.util.AppUtils;
import com.bralalia.android.mobile.util.DialogHelper;
import com.bralalia.android.mobile.util.FacebookManager;
import com.bralalia.android.mobile.util.FileUtils;
import com.bralalia.android.mobile.util.ProgressNotification;
import com.bralalia.android.mobile.util.StatusMediaExtractor;
import com.bralalia.android.mobile.util.TwitterHelper;
import com.bralalia.android.thailand_tango.mobile.R;
import com.squareup.picasso.Picasso;
import com.facebook.FacebookRequestError;
import com.facebook.GraphResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.Status;

/**
 * Acts as the callback target for the request client, the Facebook and Twitter helpers, its video
 * and description fragments and a Handler, so most results come back through the overridden
 * methods below on this same instance.
 */
public class ProgramActivity extends BaseAppActivity implements Handler.Callback,
        OnClickListener, DescriptionFragment.DescriptionCallbacks, ProgramVideoFragment.VideoPlaybackControlListener, ApiResponseListener,
        FacebookListener, TwitterListener {
    
    /**
     * Request code shared by the storage permission request and the matching branch in
     * onRequestPermissionsResult.
     */
    final int storagePermissionCode = 122;
    /**
     * Id under which the upload progress notification is shown and later cancelled, on both the
     * success and the error path of the comment request.
     */
    final int uploadNotificationId = 101;
    /**
     * Comment types sent as the type parameter and compared in updateConversations and
     * addLocalConversation; commentType holds the one in use.
     */
    public final String programType = "program";
    public final String friendsProgramType = "friendsprogram";
    public final String chatType = "chat";
    Context appContext;
    public ProgramView programView;
    LinearLayout mixedListHolder, friendsChatHolder;
    ProgramVideoFragment mixedFragment;
    FriendsPostFragment chatFragment;
    /**
     * chatShown turns true once the friends chat fragment is added; together with a non-empty back
     * stack it decides whether chat updates go to that fragment or to the mixed list.
     */
    public boolean notificationOpened = false, gamificationOpened = false, chatShown = false;
    /**
     * Type of the post in progress; sendMessage, the comment reply handlers and toggleLike read or
     * set it, so a reply is routed by whatever type was set last.
     */
    public String commentType = friendsProgramType;
    /**
     * mimeType is set by the attachment buttons and later picks the picker, the size check and the
     * upload label; attachmentPath is the chosen file, or null when nothing is attached.
     */
    public String mimeType, attachmentPath, programId, pendingDescription;
    private String replyText;
    /**
     * Sent with the check-in event; initViews replaces it from the launch intent when the intent
     * supplies a value.
     */
    private String ruleIds = "[unknown_rule]";
    public List<FeedActionButtons> actionButtons;
    /**
     * Program feed posts from the feed request, carrying their game state; rebuildMixedList places
     * them above every dated item.
     */
    public List<Feed> feeds;
    public SpecialFeedJockey jockey;
    private List<Status> twitterStatuses = new ArrayList<>();
    public StatusMediaExtractor twitterTimeline;
    private List<FacebookFeed> facebookFeeds;
    private List<YoutubeFeedItem> youtubeFeeds;
    private List<Conversation> conversations = new ArrayList<>();
    /**
     * Private friends chat, kept apart from the mixed list; chat broadcasts and older-page loads
     * add to it.
     */
    public List<Conversation> friendsConversations = new ArrayList<>();
    /**
     * The one list the mixed list fragment redraws; rebuildMixedList clears and refills it, so a
     * change made directly to it lasts only until the next rebuild.
     */
    public ArrayList<Object> mixedItems = new ArrayList<>();
    /**
     * Page number sent when loading older friends conversations; nothing here advances it.
     */
    public int page = 0;
    private TwitterHelper twitterHelper;
    private FacebookManager facebookHelper;
    public String commentText;
    /**
     * Counts timer ticks since scheduleRefresh last ran; refreshTask uses it to spread requests
     * across ticks.
     */
    private int refreshTicks = 0;
    private Timer refreshTimer = new Timer();
    /**
     * Set once per screen instance from the clock in initViews and sent with check-in, refresh,
     * check-out and logged events so they can be tied together.
     */
    public long uniqueId;
    /**
     * False until the first successful check-in reply; once true, the next program request becomes
     * a refresh and onResume restarts the timer.
     */
    public boolean checkedIn = false;
    // Read by ProgramVideoFragment's full-screen toggle; the fragment keeps its own flag for its layout.
    public boolean fullScreen;
    public Intent launchIntent;
    private String twitterHandle;
    /**
     * Last date worked out by getItemDate, shared between comparator calls; an item of a type it
     * does not recognise is given this value.
     */
    private Date lastItemDate = new Date();
    /**
     * All three parsers are set to UTC in initViews, which must run before any date is parsed or
     * formatted.
     */
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"),
            facebookDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+SSSS"),
            youtubeDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
    /**
     * The image and video pickers both use mediaPickRequestCode; onActivityResult tells them apart
     * by mimeType.
     */
    private final int mediaPickRequestCode = 202, imageRequestCode = 101;
    /**
     * Created in sendMessage only when a file is attached; onApiProgress updates it and both
     * outcomes of the comment request cancel it.
     */
    private ProgressNotification uploadProgress;

    /**
     * Requests every source at once; each answer arrives on its own callback and rebuilds the
     * mixed list, so the list fills in piece by piece.
     */
    private void refreshAll() {
        fetchTangoFeeds();
        loadFacebookPage(programView.getProgram().getFb_page_url());
        fetchTwitterFeed();
        fetchYoutubeFeeds();
        loadConversations();
    }

    private void scheduleRefresh() {
        // A cancelled java.util.Timer can never schedule again, so the old timer is cancelled and
        // replaced. The tick counter also restarts, so the every-second and every-fifth cadence
        // counts from this call: the first check-in and each resume come here.
        refreshTicks = 0;
        refreshTimer.cancel();
        refreshTimer = new Timer();
        // The task runs on the timer's own background thread, so it only checks the login and
        // hands the actual work to the UI thread.
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (sessionManager.isAppLoggedIn()) {
                    runRefreshTask();
                }
            }
        }, 1000 * 60, 1000 * 60);
    }

    /**
     * Posts refreshTask to the UI thread, where the requests are sent and the list is rebuilt.
     */
    private void runRefreshTask() {
        runOnUiThread(refreshTask);
    }

    /**
     * Formats the current time on a 12-hour clock with no AM or PM marker, so 14:05 is stored as
     * 02:05.
     */
    private String currentTimeText() {
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm");
        Calendar cal = Calendar.getInstance();
        Date now = new Date();
        cal.setTimeInMillis(now.getTime());
        return sdf.format(now);
    }

    // Runs once a minute: program details every tick, tweets on even ticks, feeds and Facebook every fifth tick
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Counted before the checks, so the first tick after scheduling is tick 1.
            refreshTicks++;
            fetchProgramDetails();
            // Worked ticks: 1 and 3 fetch details only, 2 and 4 also fetch tweets, 5 fetches feeds
            // and Facebook but no tweets, and 10 also skips tweets because the fifth-tick case
            // takes precedence.
            if (refreshTicks % 2 == 0 && refreshTicks % 5 != 0) {
                fetchTwitterFeed();
            }
            if (refreshTicks % 5 == 0) {
                fetchTangoFeeds();
                loadFacebookPage(programView.getProgram().getFb_page_url());
            }
            // Records the time of this refresh in the session.
            sessionManager.setLastProgramTime(currentTimeText());
        }
    };

    /**
     * Asked only when the program has a feeds link; the link itself is not sent, only the program
     * id. The answer arrives as code 42.
     */
    private void fetchTangoFeeds() {
        if (programView.getProgram().getFeeds_link() != null && !programView.getProgram().getFeeds_link().isEmpty()) {
            HashMap<String, String> params = new HashMap<>();
            params.put("program_id", programView.getProgram().getId());
            apiCentral.sendRequest(42, params, this, "PROGRAM_SCREEN_API_TAG");
        }
    }

    /**
     * No search runs until a check-in reply has stored a Twitter handle from the program.
     */
    private void fetchTwitterFeed() {
        if (twitterHandle != null && !twitterHandle.isEmpty()) {
            twitterHelper.searchTweets(twitterHandle);
        }
    }

    /**
     * Only a recorded video URL containing youtube.com/watch qualifies; its v query parameter is
     * the video id, so watch?v=abc sends videoId abc. The comments come back as code 46.
     */
    private void fetchYoutubeFeeds() {
        if (programView.getProgram().getRecorded_video() != null && programView.getProgram().getRecorded_video().contains("youtube.com/watch")) {
            HashMap<String, String> params = new HashMap<>();
            String youtubeId = Uri.parse(programView.getProgram().getRecorded_video()).getQueryParameter("v");
            params.put("videoId", youtubeId);
            apiCentral.sendRequest(46, params, this, "PROGRAM_SCREEN_API_TAG");
        }
    }

    /**
     * Takes the public conversations straight from the last check-in reply, which drops any
     * locally added ones that reply does not hold.
     */
    private void loadConversations() {
        conversations = programView.getConversations();
        rebuildMixedList();
    }

    /**
     * Builds the list in three layers: the dated items (conversations, Facebook comments, tweets,
     * YouTube comments) sorted newest first, then the program feed posts on top, then the synopsis
     * on top of those on phones.
     */
    private void rebuildMixedList() {

        mixedItems.clear();
        if (conversations != null && conversations.size() != 0) {
            mixedItems.addAll(conversations);
        }
        if (facebookFeeds != null) {
            mixedItems.addAll(facebookFeeds);
        }
        if (twitterStatuses != null) {
            mixedItems.addAll(twitterStatuses);
        }
        if (youtubeFeeds != null) {
            mixedItems.addAll(youtubeFeeds);
        }
        sortMixedItems();
        if (feeds != null) {
            // Each feed is inserted at index 0, so the feeds end up in reverse list order: feeds A
            // then B give B, A, followed by the dated items.
            for (Feed feed : feeds) {
                mixedItems.add(0, feed);
            }
        }
        // Only on the Android/Mobile terminal and only with a non-empty synopsis; the synopsis
        // string then becomes the very first item.
        if (apiCentral.getTerminal().equals("Android/Mobile") && programView != null && programView.getProgram() != null && programView.getProgram().getSynopsis() != null && !programView.getProgram().getSynopsis().isEmpty()) {
            mixedItems.add(0, programView.getProgram().getSynopsis());
        }
    
        // Before check-in the fragment does not exist yet, so the list is filled but not drawn
        // until the fragment is added.
        if (mixedFragment != null) {
            mixedFragment.refreshMixedList();
        }
    }

    /**
     * Sorts mixedItems in place, newest first, by negating the date comparison; items with equal
     * dates keep their insertion order because Collections.sort is stable.
     */
    private ArrayList<Object> sortMixedItems() {
        Collections.sort(mixedItems, new Comparator<Object>() {
            @Override
            public int compare(Object a, Object b) {
                Date dateA = getItemDate(a);
                Date dateB = getItemDate(b);
                return (dateA.compareTo(dateB) * -1);
            }
        });
        return mixedItems;
    }

    /**
     * Posts the typed text and any attachment to the program's Facebook page; the reply arrives
     * through onFacebookResponse as code 44.
     */
    private void postToFacebook() {
        facebookHelper.postComment(programView.getProgram().getFb_page_url(), commentText, attachmentPath);
    }

    /**
     * Places a feed post on the time line by adding its time_stamp, read as whole minutes, to the
     * program start time.
     */
    private Date getFeedDate(Feed feed) {
        Date date = new Date();
        // If the start time cannot be parsed, the current time serves as the base.
        try {
            date = dateTimeFormat.parse(programView.getProgram().getStart_time());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        int startTime = date.getMinutes();
        int timeElapsed;
        // An empty time_stamp counts as zero minutes; any other value must be an integer string or
        // parseInt throws.
        if (feed.getTime_stamp().equals("")) {
            timeElapsed = 0;
        } else {
            timeElapsed = Integer.parseInt(feed.getTime_stamp());
        }
        // Date normalises overflowing minutes: a start of 20:50 with time_stamp 15 gives minutes
        // 65, which becomes 21:05.
        date.setMinutes(startTime + timeElapsed);
        return date;
    }

    /**
     * Tweets are recognised by the name of their twitter4j implementation class, the other sources
     * by exact class. Each branch stores its result in lastItemDate and that field is returned, so
     * an item of no listed type gets the date of the item handled just before it.
     */
    private Date getItemDate(Object item) {
        if (item.getClass().equals(Conversation.class)) {
            lastItemDate = parseDefaultDate(((Conversation) item).getCreated());
        }
        if (item.getClass().equals(FacebookFeed.class)) {
            lastItemDate = parseFacebookDate(((FacebookFeed) item).getCreated_time());
        }
        if (item.getClass().toString().contains("twitter4j.internal.")) {
            lastItemDate = ((Status) item).getCreatedAt();
        }
        if (item.getClass().toString().contains("class twitter4j.StatusJSONImpl")) {
            lastItemDate = ((Status) item).getCreatedAt();
        }
        if (item.getClass().equals(Feed.class)) {
            lastItemDate = getFeedDate((Feed) item);
        }
        if (item.getClass().equals(YoutubeFeedItem.class)) {
            lastItemDate = parseYoutubeDate(((YoutubeFeedItem) item).getSnippet().getTopLevelComment().getSnippet().getUpdatedAt());
        }
        return lastItemDate;
    }

    /**
     * Logs an event about a post; POST_COMMENT adds the computed sentiment and comment type, plus
     * attachment fields only when both the mime type and thumbnail are present.
     */
    private void logConversationEvent(Conversation conversation, String event) {
        HashMap<String, String> params = new HashMap<>();
        params.put("program_id", programView.getProgram().getId());
        params.put("program_name", programView.getProgram().getName());
        params.put("message", conversation.getText());
        // Conversations built for a tweet or a reply have no id, so the key is left out; a retweet
        // supplies the tweet id.
        if (conversation.getConversation_id() != null) {
            params.put("message_id", conversation.getConversation_id());
        }
        if (event.equals("POST_COMMENT")) {
            params.put("computed_sentiment", programView.getComputed_sentiment_value());
            params.put("comment_type", commentType);
            if (conversation.getMime_type() != null && conversation.getThumbnail() != null) {
                params.put("attachment_type", conversation.getMime_type());
                params.put("attachment_link", conversation.getThumbnail());
            }
        }
        apiCentral.logEvent(event, params);
    }

    /**
     * Applies a comment reply to the list named by type. A null list means the request failed:
     * entries with a null id, which are the local copies added by addLocalConversation, are
     * removed so the failed post disappears.
     */
    private void updateConversations(ConversationsList list, String type) {
        if (type.equalsIgnoreCase(programType)) {
            if (list == null && conversations != null) {
                for (Iterator<Conversation> iterator = conversations.iterator(); iterator.hasNext(); ) {
                    if (iterator.next().getConversation_id() == null) {
                        iterator.remove();
                    }
                }
            } else {
                // An empty or null server list leaves the current conversations in place, local
                // copy included.
                if (list.getList() != null && !list.getList().isEmpty()) {
                    conversations = list.getList();
                }
            }
            rebuildMixedList();
        } else if (type.equalsIgnoreCase(friendsProgramType)) {
            if (list == null && friendsConversations != null) {
                for (Iterator<Conversation> iterator = friendsConversations.iterator(); iterator.hasNext(); ) {
                    if (iterator.next().getConversation_id() == null) {
                        iterator.remove();
                    }
                }
            } else {
                if (list.getList() != null && !list.getList().isEmpty()) {
                    friendsConversations = list.getList();
                }
            }
            
            // A non-empty back stack with chatShown means the chat panel is showing, so its posts
            // are reloaded; otherwise the mixed list is redrawn.
            if (getFragmentManager().getBackStackEntryCount() > 0 && chatShown) {
                chatFragment.loadPosts();
            } else {
                mixedFragment.refreshMixedList();
            }
            
        } else if (type.equalsIgnoreCase(chatType)) {
            // For chat, pending local entries with a null or empty id are dropped first and the
            // received conversations appended, so the server copy takes the local one's place at
            // the end.
            for (Iterator<Conversation> iterator = friendsConversations.iterator(); iterator.hasNext(); ) {
                Conversation c = iterator.next();
                if (c.getConversation_id() == null || c.getConversation_id().isEmpty()) {
                    iterator.remove();
                }
            }
            if (list.getList() != null) {
                friendsConversations.addAll(list.getList());
            }
        
            // Unlike the friends branch, nothing is redrawn when the chat panel is closed.
            if (getFragmentManager().getBackStackEntryCount() > 0 && chatShown) {
                chatFragment.loadPosts();
            }
        }
    }

    /**
     * Reads comments.data from the Graph reply into Facebook feed items; a missing key or parse
     * failure is printed and the previous comments are kept, but the list is rebuilt either way.
     */
    private void handleFacebookFeedResponse(GraphResponse r) {
        try {
            JSONArray array = r.getJSONObject().getJSONObject("comments").getJSONArray("data");
            facebookFeeds = gson.fromJson(array.toString(), new TypeToken<List<FacebookFeed>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        rebuildMixedList();
    }

    /**
     * OK runs the given listener; Cancel only closes the dialog.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(ProgramActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", listener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * Marks each feed that has a game number with the result stored on the device for this program
     * name and game, and returns the same list after changing its items in place.
     */
    private List<Feed> applyGameStatus(List<Feed> loadedFeeds) {
        AdServerDatabase db = AdServerDatabase.getInstance(context);
        for (Feed feed : loadedFeeds) {
            if (feed.getGame_num() != null) {
                ProgramGameStatus status = db.getProgramGameStatus(programView.getProgram().getName(), feed.getGame_num());
                // Only a played game changes the feed, and its saved button id must be an integer
                // string; the result counts as correct for the text Correct in any letter case.
                if (status.isDidPlay()) {
                    feed.setGamePlayed(true);
                    feed.setButtonId(Integer.parseInt(status.getButton_id()));
                    if (status.getStatus().equalsIgnoreCase("Correct")) {
                        feed.setGamePlayedIsCorrect(true);
                    }
                }
            }
        }
        return loadedFeeds;
    }
    
    /**
     * Shows the user's post at once, before the server answers. Friends and chat posts go to the
     * chat list marked as the user's own; public posts go to the conversations with zero likes.
     * Neither gets a conversation id, which is how the reply handlers find and drop them.
     */
    private void addLocalConversation(String text, String type) {
        if (type.equals(friendsProgramType) || type.equals(chatType)) {
            Conversation c = new Conversation();
            c.setName(userDataManager.getUsername());
            c.setFb_user_id(userDataManager.getFacebookId());
            c.setCreated(formatTime(System.currentTimeMillis()));
            c.setText(text);
            c.setIs_mine(true);
            friendsConversations.add(c);
    
            if (getFragmentManager().getBackStackEntryCount() > 0 && chatShown) {
                chatFragment.loadPosts();
            } else {
                mixedFragment.refreshMixedList();
            }
        } else if (commentType.equalsIgnoreCase(programType)) {
            // This branch tests the commentType field rather than the type argument; sendMessage
            // passes commentType, so the two match on that path.
            Conversation c = new Conversation();
            c.setName(userDataManager.getUsername());
            c.setFb_user_id(userDataManager.getFacebookId());
            c.setCreated(formatTime(System.currentTimeMillis()));
            c.setLikes("0");
            c.setText(text);
            conversations.add(c);
            rebuildMixedList();
        }
    }

    /**
     * Requests the page's comments when a page id is set; the answer comes back as Facebook
     * response 45.
     */
    private void loadFacebookPage(String page_id) {
        if (page_id != null) {
            facebookHelper.loadComments(page_id);
        } else {
            AppUtils.logDebug("This Page ID: " + page_id + " Has No Facebook Page Yet");
        }
    }
    
    /**
     * Falls back to the current time when the input cannot be parsed, so such an item sorts among
     * the newest.
     */
    private Date parseDefaultDate(String input) {
        Date result = new Date();
        try {
            result = dateTimeFormat.parse(input);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Same fallback as parseDefaultDate, with the YouTube pattern.
     */
    private Date parseYoutubeDate(String input) {
        Date result = new Date();
        try {
            result = youtubeDateFormat.parse(input);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Same fallback as parseDefaultDate, with the Facebook pattern.
     */
    private Date parseFacebookDate(String input) {
        Date result = new Date();
        try {
            result = facebookDateFormat.parse(input);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Builds an auto-cancelling notification titled with the app name, showing the full message
     * when expanded and using the default sound, vibration and light.
     */
    Notification buildNotification(String message, PendingIntent pendingIntent) {

        long when = System.currentTimeMillis();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext);
        builder.setContentTitle(getResources().getString(R.string.app_name))
               .setContentText(message)
               .setSmallIcon(R.drawable.app_icon)
               .setWhen(when)
               .setContentIntent(pendingIntent)
               .setDefaults(Notification.DEFAULT_ALL)
               .setAutoCancel(true);
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.setBigContentTitle(getResources().getString(R.string.app_name));
        style.bigText(message);
        builder.setStyle(style);
        return builder.build();
    }
    
    /**
     * Shows the button's value in a title-less dialog closed by its one button, then logs the
     * click with button_type dialog; logEvent adds the program fields.
     */
    public void showActionDialog(FeedActionButtons feedActionButton) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.feed_action_button_dialog);
        TextView textView = (TextView) dialog
                .findViewById(R.id.feed_action_button_text);
        Button button = (Button) dialog.findViewById(R.id.score_board);
        textView.setText(feedActionButton.getValue());
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // Alpha 0 makes the window's own background fully transparent, so only the layout's
        // drawing shows.
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.argb(0, 200, 200, 200)));
        HashMap<String, String> params = new HashMap<>();
        params.put("button_type", "dialog");
        logEvent("CLICKED_ON_FEED_ACTION_BUTTON", params);
    }
    
    /**
     * Formats a millisecond time as yyyy-MM-dd HH:mm:ss in UTC, the same format parseDefaultDate
     * reads for conversation dates.
     */
    public String formatTime(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        return dateTimeFormat.format(cal.getTime());
    }
    
    /**
     * Turns a Facebook timestamp into relative text with PrettyTime; an unparsable date is treated
     * as the current moment.
     */
    public String formatFacebookDate(String sDate) {
        Date result = new Date();
        try {
            result = facebookDateFormat.parse(sDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        org.ocpsoft.prettytime.PrettyTime prettyTime = new org.ocpsoft.prettytime.PrettyTime();
        return prettyTime.format(result);
    }

    public String getFilePath(Uri uri) {
        return FileUtils.getPath(context, uri);
    }

    /**
     * Reads the DATA column of the first row for the Uri; returns null when the Uri is null or the
     * query gives no cursor.
     */
    public String getPathFromUri(Uri contentUri) {
        String filePath = null;
        if (contentUri != null) {
            String[] proj = { MediaStore.Files.FileColumns.DATA };
            Cursor cursor = context.getContentResolver().
                    query(contentUri, proj, null, null, null);
            if (cursor != null) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
                cursor.moveToFirst();
                filePath = cursor.getString(column_index);
                cursor.close();
            }
        }
        return filePath;
    }
    
    /**
     * Progress of the comment upload, code 35; without an attachment no notification is shown.
     */
    @Override
    public void onApiProgress(int apiCode, long bytes, long totalBytes) {
        if (apiCode == 35) {
            if (attachmentPath == null) {
                return;
            }
            // Only three bands update the notification, limiting redraws: 300 of 2000 bytes gives
            // 15 and is shown, 600 of 2000 gives 30 and is not.
            int progress = (int) (((float) bytes / totalBytes) * 100);
            if ((progress > 10 && progress < 20) || (progress > 50 && progress < 60) || (progress > 90 && progress <= 100)) {
                uploadProgress.setProgress(progress);
                uploadProgress.show(uploadNotificationId);
            }
        }
    }

    @Override
    public void onFacebookError(int apiCode, FacebookRequestError error) {
        AppUtils.logDebug("GRAPH REQUEST ERROR: " + error);
    }
    
    @Override
    public void onFacebookResponse(int apiCode, GraphResponse response) {
        // 45 carries page comments, 44 confirms a posted comment and 43 confirms a like; other
        // codes are ignored.
        switch (apiCode) {
            case 45:
                handleFacebookFeedResponse(response);
                break;
            case 44:
                Toast.makeText(context, "Post successful", Toast.LENGTH_SHORT).show();
                HashMap<String, String> params = new HashMap<>();
                params.put("message", commentText);
                logEvent("POSTED_FB_COMMENT", params);
                // Reloads the page comments so the new post appears, then clears the text so a
                // later post does not reuse it.
                loadFacebookPage(programView.getProgram().getFb_page_url());
                commentText = null;
                break;
            case 43:
                Toast.makeText(context.getApplicationContext(), "Like has been posted to Facebook", Toast.LENGTH_SHORT).show();
                logEvent("POSTED_FB_LIKE", null);
                break;
        }
        
    }

    @Override
    public void onApiResponse(int apiId, Object object) {
        // Every reply closes the progress dialog first, including replies to requests that never
        // showed one.
        DialogHelper.dismissProgressDialog();
        try {
            switch (apiId) {
                case 33: // program check-in / refresh
                    // Nothing is updated unless the response has a program and a 200 code, so the
                    // shown program stays as it was on failure.
                    ProgramView checkIn = (ProgramView) object;
                    if (checkIn != null && checkIn.getProgram() != null && checkIn.getResponseCode() == 200) {
                        // The whole reply replaces programView, so later reads of the program,
                        // conversations or likers see the fresh data.
                        programView = checkIn;
                        sessionManager.setProgramId(programView.getProgram().getId());
                        if (checkedIn) {
                            // On a refresh the public conversations are replaced wholesale, which
                            // also drops local copies still waiting for a reply.
                            conversations = programView.getConversations();
                            // Friends conversations are taken from the response only while
                            // feature 2004 is enabled. Otherwise the
                            // existing list is kept.
                            if (appSettingsHelper.isFeatureEnabled(2004)) {
                                friendsConversations = programView.getFriendsconversations();
                            }
                            rebuildMixedList();
                        } else {
                            checkedIn = true;
                            sessionManager.setSessionId(programView.getSessionid());
                            if (appSettingsHelper.isFeatureEnabled(2004)) {
                                friendsConversations = programView.getFriendsconversations();
                            }
                            if (programView.getProgram().getTwitter() != null && !programView.getProgram().getTwitter().isEmpty()) {
                                twitterHandle = programView.getProgram().getTwitter();
                            }
                            HashMap<String, String> params = new HashMap<>();
                            params.put("program_id", programView.getProgram().getId());
                            params.put("program_name", programView.getProgram().getName());
                            params.put("rule_ids", ruleIds);
                            apiCentral.logEvent("CHECK_IN_TO_PROGRAM", params);
                            // The fragment is added before the timer and the first loads, so
                            // mixedFragment is already set when their rebuilds run.
                            addMixedListFragment();
                            scheduleRefresh();
                            // Once the timer starts, every source is loaded right away instead
                            // of waiting for the first tick.
                            refreshAll();
                        }
                    }
                    break;
                
                case 34: // check-out
                    // Clears the stored session and program so a stale program is not used later.
                    sessionManager.setSessionId("");
                    sessionManager.setProgramId("");
                    break;
                
                case 35: // comment posted
                    if (uploadProgress != null) {
                        uploadProgress.cancel(uploadNotificationId);
                    }
                    // On success the reply's list replaces the matching conversations and its
                    // first item is logged as the posted comment; a reply without a 200 code
                    // leaves the local copy in place and only shows a toast.
                    ConversationsList list = (ConversationsList) object;
                    if (list != null) {
                        if (list.getResponseCode() == 200) {
                            updateConversations(list, commentType);
                            if (list.getList() != null && !list.getList().isEmpty()) {
                                logConversationEvent(list.getList().get(0), "POST_COMMENT");
                            }
                        } else {
                            Toast.makeText(context, "Failure in posting comment", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                
                case 37: // conversation like toggled
                    // Finds the first conversation in the mixed list with the returned id and
                    // changes its count by one: down if it was liked, up if not, then flips the
                    // liked flag. A likes value that is not a number becomes 1.
                    if (((JSONObject) object).has("conversation_id")) {
                        for (int i = 0; i < mixedItems.size(); i++) {
                            if (mixedItems.get(i).getClass().equals(Conversation.class)) {
                                if (((Conversation) mixedItems.get(i)).getConversation_id() != null && ((Conversation) mixedItems.get(i)).getConversation_id().equals(((JSONObject) object).getString("conversation_id"))) {
                                    try {
                                        if (((Conversation) mixedItems.get(i)).isHas_liked()) {
                                            ((Conversation) mixedItems.get(i)).setLikes(String.valueOf(Integer.parseInt(((Conversation) mixedItems.get(i)).getLikes()) - 1));
                                        } else {
                                            ((Conversation) mixedItems.get(i)).setLikes(String.valueOf(Integer.parseInt(((Conversation) mixedItems.get(i)).getLikes()) + 1));
                                        }
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                        ((Conversation) mixedItems.get(i)).setLikes("1");
                                    }
                                    ((Conversation) mixedItems.get(i)).setHas_liked(!((Conversation) mixedItems.get(i)).isHas_liked());
                                    mixedFragment.refreshMixedList();
                                    // Stops at the first match, so only one item changes.
                                    break;
                                }
                            }
                        }
                    }
                    break;
                
                case 36: // program liked
                    logEvent("LIKE_PROGRAM", null);
                    break;
                
                case 83: // program leaderboard
                    // Builds the leaderboard dialog from the friends stats; if building it throws,
                    // the server's response message is shown instead.
                    ProgramLeaderboardResponse response = (ProgramLeaderboardResponse) object;
                    try {
                        LayoutInflater inflater = (LayoutInflater) context.getApplicationContext().
                                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View layout = inflater.inflate(R.layout.score_board_layout, null);
                        ListView scoreBoardListView = (ListView) layout
                                .findViewById(R.id.score_boardListView);
                        TextView header = (TextView) layout.findViewById(R.id.headerText);
                        header.setTextColor(Color.BLACK);
                        List<LeaderBoardFriend> leaderBoardFriends = response.getAppUserProgramAdsStats().getFriends();
                        LeaderBoardAdapter adapter = new LeaderBoardAdapter(leaderBoardFriends, context);
                        scoreBoardListView.setAdapter(adapter);
                        scoreBoardListView.setCacheColorHint(Color.WHITE);
                        final Dialog leaderboardDialog = new Dialog(context);
                        leaderboardDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        leaderboardDialog.setContentView(layout);
                        TextView ok = (TextView) leaderboardDialog.findViewById(R.id.score_board_ok_button);
                        ok.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                v.playSoundEffect(SoundEffectConstants.CLICK);
                                leaderboardDialog.dismiss();
                            }
                        });
                        leaderboardDialog.show();
                        leaderboardDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(0, 200, 200, 200)));
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, response.getResponseMessage(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                
                case 42: // tango feeds
                    TangoFeedResponse tangoFeedResponse = (TangoFeedResponse) object;
                    if (tangoFeedResponse != null) {
                        // Action buttons are replaced even when the reply has none; the fragment
                        // is told only when it exists and buttons came back.
                        actionButtons = tangoFeedResponse.getAction_btns();
                        if (mixedFragment != null && actionButtons != null) {
                            mixedFragment.updateActionButtons();
                        }
                        // The jockey is rebuilt from its image URL and name on every feed reply.
                        jockey = new SpecialFeedJockey(tangoFeedResponse.getJockey_image_url(), tangoFeedResponse.getJockey_name());
                        // Feeds are replaced only when the reply has some and the program is
                        // loaded, since game state is looked up by program name.
                        if (tangoFeedResponse.getFeeds() != null && programView != null && programView.getProgram() != null) {
                            feeds = applyGameStatus(tangoFeedResponse.getFeeds());
                        }
                        rebuildMixedList();
                    }
                    break;
                
                case 46: // youtube comments
                    YoutubeFeedsResponse youtubeFeedsResponse = (YoutubeFeedsResponse) object;
                    if (youtubeFeedsResponse != null) {
                        youtubeFeeds = youtubeFeedsResponse.getItems();
                        rebuildMixedList();
                    }
                    break;
                
                case 61: // lounge description
                    // Stored for the description fragment, which receives it through
                    // getContentUrl.
                    pendingDescription = (String) object;
                    showLoungeDescription();
                    break;
                
                case 56: // older friends conversations
                    if (((ConversationsList) object).getList() != null) {
                        // Older posts go to the front in reverse of their received order: chat c1,
                        // c2 with older o1, o2 becomes c2, c1 after the first reverse, c2, c1, o1,
                        // o2 after the append, then o2, o1, c1, c2.
                        Collections.reverse(friendsConversations);
                        friendsConversations.addAll(((ConversationsList) object).getList());
                        Collections.reverse(friendsConversations);
                    }
            
                    if (getFragmentManager().getBackStackEntryCount() > 0 && chatShown) {
                        chatFragment.loadPosts();
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the comment request has error handling: the progress notification goes,
     * updateConversations with null removes the local copy, and a toast is shown.
     */
    @Override
    public void onApiError(int apiCode, String message) {
        DialogHelper.dismissProgressDialog();
        switch (apiCode) {
            case 35:
                if (uploadProgress != null) {
                    uploadProgress.cancel(uploadNotificationId);
                }
                updateConversations(null, commentType);
                Toast.makeText(appContext, "Sorry! Posting comment failed", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves the video's full screen mode; only a second press leaves the screen.
        if (mixedFragment != null && mixedFragment.fullScreen) {
            mixedFragment.exitFullScreen();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 300 starts a tweet search; false is returned so the message is not reported as
        // consumed.
        switch (msg.what) {
            case 300:
                fetchTwitterFeed();
                break;
        }
        return false;
    }

    @Override
    public void onFacebookCancel() {
    }

    /**
     * Returns the description stored by the lounge description reply; onDescriptionDestroyed
     * clears it.
     */
    @Override
    public String getContentUrl() {
        return pendingDescription;
    }

    @Override
    public void onDescriptionDestroyed() {
        pendingDescription = null;
    }

    @Override
    public void onPlaybackStarted() {
        // Keeps the screen awake during playback; onPlaybackStopped removes the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onPlaybackStopped() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    
    @Override
    public void onTweets(List<Status> tweets) {
        // A null or empty result keeps the previous tweets; otherwise the media extractor is
        // rebuilt over the new tweets before the list is rebuilt.
        if (tweets != null && !tweets.isEmpty()) {
            twitterStatuses = tweets;
            twitterTimeline = new StatusMediaExtractor(tweets);
            twitterTimeline.processAll();
            rebuildMixedList();
        }
    }

    @Override
    public void onTwitterSuccess(int requestId, String message) {
        // A tweet, retweet or login that succeeded starts the search again, so the feed shows it.
        fetchTwitterFeed();
    }

    @Override
    public void onTwitterMessage(int requestId, String message) {
        // Shows the helper's message as a short toast.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Loads a page of 20 older friends conversations, sending the program's app user id as
     * dest_app_user; the reply is code 56 and closes the progress dialog.
     */
    public void fetchMoreConversations() {
        DialogHelper.showProgress(appContext, "");
        HashMap<String, String> params = new HashMap<>();
        params.put("program_id", programId);
        params.put("dest_app_user", programView.getProgram().getApp_user_id());
        params.put("limit", "20");
        params.put("page", String.valueOf(page));
        apiCentral.sendRequest(56, params, this, "PROGRAM_SCREEN_API_TAG");
    }
    
    /**
     * Passes the button's value, the event name to log and the program and unique id fields to the
     * inherited handleButtonAction.
     */
    public void onActionButtonClicked(FeedActionButtons actionButton) {
        String buttonName = actionButton.getValue();
        HashMap<String, String> params = new HashMap<>();
        params.put("program_id", programView.getProgram().getId());
        params.put("program_name", programView.getProgram().getName());
        params.put("unique_id", String.valueOf(uniqueId));
        handleButtonAction(buttonName, "CLICKED_ON_FEED_ACTION_BUTTON", params);
    }

    /**
     * Likes the program; the reply, code 36, only logs LIKE_PROGRAM.
     */
    public void likeProgram() {
        HashMap<String, String> params = new HashMap<>();
        params.put("program_id", programView.getProgram().getId());
        apiCentral.sendRequest(36, params, this, "PROGRAM_SCREEN_API_TAG");
    }

    /**
     * Slides the description fragment into the chat holder, replacing what is there, and puts it
     * on the back stack so Back removes it.
     */
    public void showLoungeDescription() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.animator.slide_in_up, 0);
        ft.replace(friendsChatHolder.getId(), new DescriptionFragment());
        ft.addToBackStack("lounge_description_view_fragment");
        ft.commit();
    }
    
    /**
     * Adds program id, name and unique id to the given map, changing the caller's map, before
     * logging.
     */
    public void logEvent(String eventName, HashMap<String, String> params) {
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("program_id", programView.getProgram().getId());
        params.put("program_name", programView.getProgram().getName());
        params.put("unique_id", String.valueOf(uniqueId));
        apiCentral.logEvent(eventName, params);
    }
    
    /**
     * Same as logEvent but without unique_id, and sent to the ads log.
     */
    public void logAnalyticsEvent(String eventName, HashMap<String, String> params) {
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("program_id", programView.getProgram().getId());
        params.put("program_name", programView.getProgram().getName());
        apiCentral.logAdsEvent(eventName, params);
    }
    
    /**
     * replyText must already hold the typed reply; the reply dialog sets it before calling here.
     */
    public void replyToTweet(Status tweet) {
        twitterHelper.replyToTweet(tweet, replyText, null);
        Conversation conversation = new Conversation();
        conversation.setText(replyText);
        logConversationEvent(conversation, "POSTED_TW_REPLYTWEET");
    }

    /**
     * The tweet id is logged as message_id, alongside the tweet's text.
     */
    public void retweet(Status tweet) {
        twitterHelper.retweet(tweet);
        Conversation conversation = new Conversation();
        conversation.setText(tweet.getText());
        conversation.setConversation_id(String.valueOf(tweet.getId()));
        logConversationEvent(conversation, "POSTED_TW_RETWEET");
    }
    
    /**
     * Posts a system notification for a chat message that arrived while the chat panel was closed
     * or belonged to another program; tapping it reopens this activity with the chat extras.
     */
    void showChatNotification(Intent intent) {
        NotificationManager manager = (NotificationManager) appContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Conversation c = new Gson().fromJson(intent.getStringExtra("conversation"),
                                             Conversation.class);
        Intent notifyIntent = new Intent(appContext, ProgramActivity.class);
        notifyIntent.putExtra("program_id", intent.getExtras().getString("program_id"));
        notifyIntent.putExtra("is_new_user", false);
        notifyIntent.putExtra("conversation", intent.getStringExtra("conversation"));
        notifyIntent.putExtra("notification_type", "chat");
        notifyIntent.putExtra("notification_id", intent.getStringExtra("notification_id"));
        notifyIntent.putExtra("intent_from", "notification");
        // SINGLE_TOP reuses an instance already on top instead of stacking a new one.
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent, and the fixed notification id 0
        // makes each chat notification replace the last.
        PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 0,
                                                                notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        // The text was escaped with escapeJava when sent, so it is unescaped before display.
        manager.notify(0, buildNotification(org.apache.commons.lang3.StringEscapeUtils.unescapeJava(c.getText()), pendingIntent));
    }
    
    @Override
    public void onClick(View v) {
    }

    public void openZoomImage(String url) {
        Intent intent = new Intent(ProgramActivity.this, ZoomImageActivity.class);
        intent.putExtra("imageURL", url);
        startActivity(intent);
    }
    
    /**
     * position must point at a Conversation in mixedItems or the cast fails. The like value sent
     * is the opposite of the current state; the reply, code 37, updates the count.
     */
    public void toggleLike(int position, String type) {
        commentType = type;
        HashMap<String, String> params = new HashMap<>();
        params.put("conversation_id", ((Conversation) mixedItems.get(position)).getConversation_id());
        params.put("program_id", programView.getProgram().getId());
        params.put("like", String.valueOf(!((Conversation) mixedItems.get(position)).isHas_liked()));
        apiCentral.sendRequest(37, params, this, "PROGRAM_SCREEN_API_TAG");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs only for RESULT_OK; a cancelled pick leaves attachmentPath as it was, and the
        // Twitter helper then gets no result either.
        if (resultCode == RESULT_OK) {
            if (requestCode == imageRequestCode) {
                attachmentPath = getPathFromUri(data.getData());
            }
            if (requestCode == mediaPickRequestCode) {
                attachmentPath = getFilePath(data.getData());
                // mimeType, set by the tapped attachment button, picks the check: images by size
                // only, videos by size and file type.
                if (mimeType.equals("image/jpeg")) {
                    // Files of 4.5 MB or more are refused. The attachment path is then cleared, so
                    // nothing is attached.
                    if (DialogHelper.getFileSizeMb(attachmentPath) >= 4.5) {
                        Toast.makeText(context, "Please select Images Smaller than 5MB", Toast.LENGTH_LONG).show();
                        attachmentPath = null;
                    }
                } else {
                    if (DialogHelper.getFileSizeMb(attachmentPath) >= 4.5 || !DialogHelper.isVideoFile(attachmentPath)) {
                        Toast.makeText(context, "Please select Mp4 format Videos Smaller than 5MB", Toast.LENGTH_LONG).show();
                        attachmentPath = null;
                    }
                }
            }
            twitterHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Receives the local chat broadcasts registered in onResume; only a 200 code with the chat
     * message marker is handled.
     */
    private BroadcastReceiver chatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int responseCode = intent.getIntExtra("responseCode", 0);
            String message = intent.getStringExtra("message");
            if (responseCode == 200 && message.equals("local_broadcast_chat_notification")) {
                AppUtils.logDebug("GOT CHAT BROADCAST");
                // When the chat panel is open for the same program, the message is appended and
                // the fragment's notification dot shown; anything else becomes a system
                // notification.
                if (getFragmentManager().getBackStackEntryCount() > 0 && chatShown && programView.getProgram().getId().equals(intent.getStringExtra("program_id"))) {
                    List<Conversation> conversationList = new ArrayList<>();
                    conversationList.add(gson.fromJson(intent.getStringExtra("conversation"), Conversation.class));
                    ConversationsList convos = new ConversationsList();
                    convos.setList(conversationList);
                    updateConversations(convos, chatType);
                    chatFragment.showNotificationDot();
                } else {
                    showChatNotification(intent);
                }
            }
        }
    };
    
    /**
     * Likes a Facebook post; the reply comes back as Facebook response 43.
     */
    public void likeFacebookPost(String postId) {
        facebookHelper.likePost(postId);
    }

    /**
     * Called from the first check-in reply; commitAllowingStateLoss lets the add run from a
     * network callback even after state was saved.
     */
    void addMixedListFragment() {
        if (appContext != null) {
            mixedFragment = new ProgramVideoFragment();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.animator.fade_in_lounge, R.animator.fade_out);
            transaction.add(mixedListHolder.getId(), mixedFragment);
            transaction.commitAllowingStateLoss();
        }
    }

	/**
	 * Lists the names of users who liked the program; the dialog opens only when there is at least
	 * one name, and a null list shows a toast instead.
	 */
	public void showLikers() {
		if (programView.getLike_user_list() != null) {
			final Dialog dialog;
			dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_program_likers);

			ListView like_user_list = (ListView) dialog
					.findViewById(R.id.list_program_likers);
			ArrayList<String> likers = new ArrayList<>();
			for (FacebookFriend user :
					programView.getLike_user_list()) {
				likers.add(user.getName());
			}
			like_user_list
					.setAdapter(new ArrayAdapter<>(context,
							android.R.layout.simple_list_item_1, likers));
			
			dialog.setCancelable(true);
			if(!likers.isEmpty()) {
				dialog.show();
			}
		} else {
			Toast.makeText(context, "Be the first to like this video", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * The chosen channel lives only in the label text: each icon sets POST TO PUBLIC, POST TO
	 * FACEBOOK or POST TO TWITTER, and the send button compares against that text.
	 */
	public void showSocialCommentDialog() {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_social_comment);

		final ImageView public_icon = (ImageView) dialog
				.findViewById(R.id.img_social_chat_public);
		final ImageView facebook_icon = (ImageView) dialog
				.findViewById(R.id.img_social_chat_facebook);
		final ImageView twitter_icon = (ImageView) dialog
				.findViewById(R.id.img_social_chat_twitter);
		final TextView postViaText = (TextView) dialog
				.findViewById(R.id.txt_social_comment_post_via);
		final ImageView pictureButton = (ImageView) dialog.findViewById(R.id.btn_social_comment_picture_attachment);
		final ImageView videoButton = (ImageView) dialog.findViewById(R.id.btn_social_comment_video_attachment);
		final EditText commentInput = (EditText) dialog
				.findViewById(R.id.edt_social_comment);
		ImageView send_comment_icon = (ImageView) dialog
				.findViewById(R.id.btn_post_social_comment);

		public_icon
				.setBackgroundResource(R.drawable.public_social_chat_selected);

		videoButton.setVisibility(View.VISIBLE);
		
		postViaText.setTextColor(Color.parseColor("#000000"));
		postViaText.setText("POST TO PUBLIC");
		
		// The Facebook channel is hidden when the program has no page.
		if(programView.getProgram().getFb_page_url() == null || programView.getProgram().getFb_page_url().isEmpty()) {
			facebook_icon.setVisibility(View.GONE);
		} else {
			facebook_icon.setVisibility(View.VISIBLE);
		}

		public_icon.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				v.playSoundEffect(SoundEffectConstants.CLICK);
				public_icon
						.setBackgroundResource(R.drawable.public_social_chat_selected);
				facebook_icon
						.setBackgroundResource(R.drawable.facebook_social_chat_unselected);
				twitter_icon
						.setBackgroundResource(R.drawable.twitter_social_chat_unselected);

				videoButton.setVisibility(View.VISIBLE);
				
				postViaText.setTextColor(Color.parseColor("#000000"));
				postViaText.setText("POST TO PUBLIC");

				// Switching channel clears the typed text.
				commentInput.setText("");
			}
		});

		facebook_icon.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				v.playSoundEffect(SoundEffectConstants.CLICK);
				public_icon
						.setBackgroundResource(R.drawable.public_social_chat_unselected);
				facebook_icon
						.setBackgroundResource(R.drawable.facebook_social_chat_selected);
				twitter_icon
						.setBackgroundResource(R.drawable.twitter_social_chat_unselected);

				videoButton.setVisibility(View.VISIBLE);
				
				postViaText.setTextColor(Color.parseColor("#000000"));
				postViaText.setText("POST TO FACEBOOK");

				commentInput.setText("");
			}
		});

		twitter_icon.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				v.playSoundEffect(SoundEffectConstants.CLICK);
				public_icon
						.setBackgroundResource(R.drawable.public_social_chat_unselected);
				facebook_icon
						.setBackgroundResource(R.drawable.facebook_social_chat_unselected);
				twitter_icon
						.setBackgroundResource(R.drawable.twitter_social_chat_selected);

				// Twitter takes no video here, so the video button is hidden but keeps its space.
				videoButton.setVisibility(View.INVISIBLE);

				postViaText.setTextColor(Color.parseColor("#000000"));
				postViaText.setText("POST TO TWITTER");

				// The input is prefilled with the program's Twitter handle when one exists.
				if(programView.getProgram().getTwitter() != null && !programView.getProgram().getTwitter().isEmpty()) {
					commentInput.setText(programView.getProgram().getTwitter());
				}
			}
		});

		pictureButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				view.playSoundEffect(SoundEffectConstants.CLICK);
				mimeType = "image/jpeg";
				// From Android M on, storage access is checked first; the picker then opens from
				// checkStoragePermission or from the permission result.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					checkStoragePermission();
				} else {
					openImagePicker();
				}
			}
		});
		
		videoButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
                // This exact string, capital V included, is what the permission paths compare
                // against to open the video picker.
                mimeType = "Video/mp4";
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					checkStoragePermission();
				} else {
					openVideoPicker();
				}
			}
		});

		send_comment_icon.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				v.playSoundEffect(SoundEffectConstants.CLICK);
				commentText = commentInput.getText().toString();
				// Empty text is accepted only with an attachment.
				if (commentText.isEmpty() && attachmentPath == null) {
					Toast.makeText(context, "Please enter some text to send", Toast.LENGTH_SHORT).show();
				} else {
					if (postViaText.getText().toString()
							.equals("POST TO PUBLIC")) {
						commentType = programType;
						if (commentText.isEmpty()) {
							// A single space stands in for empty text so an attachment-only post
							// still carries text.
							commentText = " ";
						}
						sendMessage(commentText);
					} else if (postViaText.getText().toString()
							.equals("POST TO FACEBOOK")) {
						if (sessionManager.isAppLoggedIn()) {
							// Facebook needs text; the early return keeps the dialog open so the
							// user can type.
							if (!commentText.isEmpty()) {
								postToFacebook();
							} else {
								Toast.makeText(context, "Please enter text and try again", Toast.LENGTH_SHORT).show();
								return;
							}
						} else {
							// When not logged in the login dialog is shown, and the comment dialog
							// is still closed below.
							showLoginDialog();
						}
					} else if (postViaText.getText().toString()
							.equals("POST TO TWITTER")) {
						if (!commentText.isEmpty()) {
							// The refresh timer stops before tweeting and restarts on the next
							// resume.
							refreshTimer.cancel();
							postTweet(commentText);
						} else {
							Toast.makeText(context, "Please enter text and try again", Toast.LENGTH_SHORT).show();
							return;
						}
					} else {
						Toast.makeText(context, "Cannot post on this channel", Toast.LENGTH_SHORT).show();
					}
                    dialog.dismiss();
				}
			}
		});
		
		// Any earlier attachment is cleared each time the dialog opens, before the user can pick a
		// new one.
		attachmentPath = null;
		
		dialog.setCancelable(true);
		dialog.show();
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.argb(0, 200, 200, 200)));
	}

    /**
     * Opens the picker matching mimeType if read access is granted; otherwise explains first and
     * asks only after OK, with the answer arriving in onRequestPermissionsResult.
     */
    public void checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int storagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (storagePermission == PackageManager.PERMISSION_GRANTED) {
                AppUtils.showToast(context, "Permission already granted \uD83D\uDE0A");
                if (mimeType.equals("Video/mp4")) {
                    openVideoPicker();
                } else {
                    openImagePicker();
                }
            } else {
                showConfirmDialog("Please allow to access media files", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ActivityCompat.requestPermissions(ProgramActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, storagePermissionCode);
                    }
                });
            }
        }
    }
    
    /**
     * Both pickers use the same request code; onActivityResult reads mimeType to apply the right
     * checks.
     */
    public void openImagePicker() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Upload Image"), mediaPickRequestCode);
    }
    
    public void openVideoPicker() {
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Upload Video"), mediaPickRequestCode);
    }

	/**
	 * Stops the refresh timer, posts the text with any attachment and logs the tweet; success
	 * leads to a new search through onTwitterSuccess.
	 */
	public void postTweet(String comment) {
        refreshTimer.cancel();
        twitterHelper.postTweet(comment, null, attachmentPath);
        Conversation conversation = new Conversation();
        conversation.setText(comment);
        logConversationEvent(conversation, "POSTED_TW_TWEET");
    }

	/**
	 * Shows the post locally, then sends it as a code 35 request; the text is escaped with
	 * escapeJava, and chat posts also send the program's app user id as dest_app_user_id.
	 */
	public void sendMessage(String text) {
        addLocalConversation(text, commentType);
        HashMap<String, String> params = new HashMap<>();
        params.put("type", commentType);
        params.put("program_id", programView.getProgram().getId());
        params.put("text", org.apache.commons.lang3.StringEscapeUtils.escapeJava(text));
        params.put("app_type", "consumer");
        if (commentType.equals(chatType) && programView.getProgram().getApp_user_id() != null) {
            params.put("dest_app_user_id", programView.getProgram().getApp_user_id());
        }
        // With an attachment the file path is sent and a progress notification prepared, labelled
        // Image for image/jpeg and Video for anything else.
        if (attachmentPath != null) {
            params.put("fileToUpload", attachmentPath);
            Toast.makeText(context, "Your attachment will be visible once upload is successful", Toast.LENGTH_LONG).show();
            String filetype = (mimeType.equals("image/jpeg")) ? "Image" : "Video";
            uploadProgress = new ProgressNotification(context, filetype + " upload in progress");
        }
        // Offline, no request goes out and an internet dialog appears instead.
        if (!DialogHelper.isOffline(context)) {
            apiCentral.sendRequest(35, params, this, "PROGRAM_SCREEN_API_TAG");
        } else {
            DialogHelper.showInternetDialog(this);
        }
    }

    /**
     * Reply opens a dialog to type the text; retweet goes straight to the helper; other action ids
     * do nothing.
     */
    public void onTweetAction(final Status tweet, int action) {
        if (action == R.id.lyt_reply_button) {
            final Dialog dialog;
            final EditText reply_input;
            TextView reply_user_name;
            ImageView reply_user_image;
            Button send_reply, cancel_sending_reply;
            
            dialog = new Dialog(appContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.twitter_reply_dialog);

            reply_input = (EditText) dialog
                    .findViewById(R.id.dialog_twitter_reply_message);
            reply_user_name = (TextView) dialog
                    .findViewById(R.id.reply_to_user_name);
            reply_user_image = (ImageView) dialog
                    .findViewById(R.id.dialog_twitter_reply_user_image);
            send_reply = (Button) dialog.findViewById(R.id.twitter_send_reply);
            cancel_sending_reply = (Button) dialog
                    .findViewById(R.id.twitter_send_reply_cancel);

            reply_user_name.setText("Reply to @" + tweet.getUser().getScreenName());

            // Loads the author's image with a blur placeholder, scaled to fit and cropped, in
            // RGB_565 to use less memory.
            Picasso
                    .with(context)
                    .load(tweet.getUser().getProfileImageURL())
                    .error(R.drawable.blur_0)
                    .placeholder(R.drawable.blur_0)
                    .fit()
                    .centerCrop()
                    .config(Bitmap.Config.RGB_565).into(reply_user_image);

            send_reply.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    v.playSoundEffect(SoundEffectConstants.CLICK);
                    replyText = reply_input.getText().toString();

                    // An empty reply keeps the dialog open with a toast; a non-empty one closes it
                    // and sends.
                    if (!replyText.isEmpty()) {
                        dialog.dismiss();
                    } else {
                        Toast.makeText(appContext,
                                       "Please type something to reply", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    replyToTweet(tweet);
                }
            });

            cancel_sending_reply.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    v.playSoundEffect(SoundEffectConstants.CLICK);
                    dialog.dismiss();
                }
            });

            dialog.show();

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        if (action == R.id.lyt_retweet_button) {
            retweet(tweet);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Opens the picker chosen earlier by mimeType when the storage permission was granted;
        // other request codes go to the base class.
        switch (requestCode) {
            case storagePermissionCode:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    if (mimeType.equals("Video/mp4")) {
                        openVideoPicker();
                    } else {
                        openImagePicker();
                    }
                } else {
                    Toast.makeText(this, "Permission to access external storage denied \uD83D\uDE14", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
    
    /**
     * color must be a # followed by hex digits that Color.parseColor accepts, or it throws.
     */
    public void setWindowBackgroundColor(String color) {
        getWindow().getDecorView().setBackgroundColor(Color.parseColor(color));
    }
	
    /**
     * Uses the program id saved by the last check-in, not the programId field; the reply is code
     * 83.
     */
    public void fetchLeaderboard() {
        DialogHelper.showProgress(context, "");
        HashMap<String, String> params = new HashMap<>();
        params.put("program_id", sessionManager.getProgramId());
        params.put("ad_campaign_id", "0");
        apiCentral.sendRequest(83, params, this, "API_GET_PROGRAM_LEADERBOARD_TAG");
    }

    /**
     * Adds the chat panel and pushes it on the back stack; chatShown stops a second add.
     */
    public void showChatFragment() {
        if (!chatShown) {
            chatFragment = new FriendsPostFragment();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.animator.fade_in_lounge, R.animator.fade_out);
            transaction.add(friendsChatHolder.getId(), chatFragment);
            transaction.addToBackStack(null);
            transaction.commit();
            chatShown = true;
        }
    }
    
    /**
     * Sets up helpers and views, then works out which program to open; it must run before any
     * request, since later code relies on appContext, the helpers and the UTC formats.
     */
    void initViews() {
        appContext = this;
        twitterHelper = new TwitterHelper(appContext, this);
        facebookHelper = new FacebookManager(this, null, this);
        uniqueId = System.currentTimeMillis();
        dateTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        facebookDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        youtubeDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        mixedListHolder = (LinearLayout) findViewById(R.id.lyt_program_mixed_list_fragment_holder);
        friendsChatHolder = (LinearLayout) findViewById(R.id.lyt_program_friends_chat_fragment_holder);
        
        // On tablets the chat holder gets a fixed width and is pinned to the right edge.
        if (apiCentral.getTerminal().equals("Android/Tablet")) {
            RelativeLayout.LayoutParams friendsChatParams = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.program_screen_private_post_width), RelativeLayout.LayoutParams.MATCH_PARENT);
            friendsChatParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            friendsChatHolder.setLayoutParams(friendsChatParams);
        }
        
        launchIntent = getIntent();
        // Launches from a notification or the gamification profile supply the program id and set
        // ruleIds; a notification launch also logs the acceptance. Other launches can only pass
        // rule_ids.
        if (launchIntent.getExtras() != null && launchIntent.getExtras().getString("intent_from") != null) {
            if (launchIntent.getExtras().getString("intent_from").equals("notification")) {
                notificationOpened = true;
                ruleIds = "[notification]";
                programId = launchIntent.getExtras().getString("program_id");
                HashMap<String, String> params = new HashMap<>();
                params.put("notification_id", launchIntent.getExtras().getString("notification_id"));
                apiCentral.logEvent("ACCEPTED_NOTIFICATION", params);
            } else if (launchIntent.getExtras().getString("intent_from").equals("gamification_profile")) {
                gamificationOpened = true;
                ruleIds = "[notification]";
                programId = launchIntent.getExtras().getString("program_id");
            }
        } else if (launchIntent.getExtras() != null && launchIntent.getExtras().getString("rule_ids") != null) {
            ruleIds = launchIntent.getExtras().getString("rule_ids");
        }
        // A launch without a program id falls back to the one stored in the session.
        if (programId == null) {
            programId = sessionManager.getProgramId();
        }
    }

    /**
     * The same request serves check-in and refresh; after check-in type=refresh is added. The
     * reply is code 33.
     */
    void fetchProgramDetails() {
        HashMap<String, String> params = new HashMap<>();
        params.put("app", userDataManager.getAppName());
        params.put("program_id", programId);
        params.put("terminal", apiCentral.getTerminal());
        params.put("unique_id", String.valueOf(uniqueId));
        params.put("check_out", String.valueOf(false));
        if (checkedIn) {
            params.put("type", "refresh");
        }
        apiCentral.sendRequest(33, params, this, "PROGRAM_SCREEN_API_TAG");
    }

    /**
     * Asks for the description; the reply, code 61, stores it and opens the description fragment.
     */
    public void fetchProgramDescription() {
        HashMap<String, String> params = new HashMap<>();
        params.put("program_id", programId);
        apiCentral.sendRequest(61, params, this, "PROGRAM_SCREEN_API_TAG");
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Window feature and orientation are set before setContentView; the header color and first
        // program request follow initViews because both need what it prepares.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		apiCentral = ApiCentralTT.getInstance(this);
        if (apiCentral.getTerminal().equals("Android/Mobile")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
		setContentView(R.layout.activity_program);
		initViews();
        setWindowBackgroundColor("#" + sessionManager.getActivityHeaderColor());
        // The progress dialog stays until the check-in reply arrives, since every reply dismisses
        // it.
        DialogHelper.showProgress(appContext, "");
        fetchProgramDetails();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor("#" + sessionManager.getActivityHeaderColor()));
        }
	}

    @Override
    protected void onStop() {
        super.onStop();
    }
    
    @Override
    protected void onDestroy() {
        // Check-out is sent and logged only when online and when a program was loaded.
        if (!DialogHelper.isOffline(context) && programView != null && programView.getProgram() != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("terminal", apiCentral.getTerminal());
            params.put("program_id", programView.getProgram().getId());
            params.put("program_name", programView.getProgram().getName());
            params.put("unique_id", String.valueOf(uniqueId));
            params.put("check_out", String.valueOf(true));
            apiCentral.logEvent("CHECK_OUT_FROM_PROGRAM", params);
            // The reply, code 34, clears the stored session and program ids.
            apiCentral.sendRequest(34, params, this, "PROGRAM_SCREEN_API_TAG");
        }
        super.onDestroy();
    }

	@Override
	protected void onPause() {
        // Marks the program screen inactive and unregisters the chat receiver added in onResume,
        // so chat messages arriving meanwhile are not handled here.
        sessionManager.setProgramScreenActive(false);
        // The timer stops on pause; onResume schedules it again once checked in.
        refreshTimer.cancel();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(chatReceiver);
		((TeleTangoApplication) getApplication()).onActivityPaused(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
        // Registers the chat receiver for local broadcasts; before the first check-in the timer is
        // left for the check-in reply to start.
        LocalBroadcastManager.getInstance(this).registerReceiver(chatReceiver, new IntentFilter("teletango_local_broadcast"));
		((TeleTangoApplication) getApplication()).onActivityResumed(this);
        if (checkedIn) {
            scheduleRefresh();
        }
        super.onResume();
	}
}
