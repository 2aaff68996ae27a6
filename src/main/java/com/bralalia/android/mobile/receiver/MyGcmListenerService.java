/*
 * Handles incoming push messages. onMessageReceived stores the service as the context, reads the
 * "message" extra and passes it to processMessage, which parses it as JSON into a
 * TeleTangoNotification. When a user id is stored, the four handled types raise the unread counter
 * and send a local broadcast. All of them except a chat arriving while ProgramActivity is current
 * also get a system notification and a reload of the notification list into the local database.
 * With no user id, any message becomes a notification that opens the splash screen;
 * buildPendingIntent and buildNotification shape the tap target and the visible notification.
 */
package com.bralalia.android.mobile.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.bralalia.android.mobile.activity.LandingActivity;
import com.bralalia.android.mobile.activity.ProgramActivity;
import com.bralalia.android.mobile.activity.SplashActivity;
import com.bralalia.android.mobile.application.TeleTangoApplication;
import com.bralalia.android.mobile.callback.ApiResponseListener;
import com.bralalia.android.mobile.model.TeleTangoNotification;
import com.bralalia.android.mobile.util.AdServerDatabase;
import com.bralalia.android.mobile.util.ApiCentralTT;
import com.bralalia.android.mobile.util.AppPreferences;
import com.bralalia.android.mobile.util.AppUtils;
import com.bralalia.android.mobile.util.UserPreferences;
import com.bralalia.android.thailand_tango.mobile.R;
import com.google.android.gms.gcm.GcmListenerService;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyGcmListenerService extends GcmListenerService {
    /**
     * Set only in onMessageReceived, and every other method reads it, so calling them before a
     * message arrives fails on a null context.
     */
    Context context;

    /**
     * Posts under id 0, so each new notification replaces the one already shown instead of
     * stacking.
     */
    private void showNotification(TeleTangoNotification notification) {
        PendingIntent pendingIntent = buildPendingIntent(notification);
        Notification n = buildNotification(notification, pendingIntent);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(0, n);
    }

    /**
     * Title and body come straight from the parsed notification, while the caller chooses the tap
     * target.
     */
    public Notification buildNotification(TeleTangoNotification notification, PendingIntent pendingIntent) {
        long when = System.currentTimeMillis();
        // Builder is auto-cancelling and uses the default sound, vibration and lights,
        // timestamped at build time.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(notification.getTitle_text())
                .setContentText(notification.getBody_text())
                .setSmallIcon(R.drawable.app_icon)
                .setWhen(when)
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true);

        // In expanded form the title is repeated and the body appears as a single inbox line.
        NotificationCompat.InboxStyle inboxStyle =
                new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle(notification.getTitle_text());
        inboxStyle.addLine(notification.getBody_text());
        builder.setStyle(inboxStyle);
        return builder.build();
    }

    /**
     * Picks the target activity from the type, compared case-insensitively so "Chat" and "chat"
     * both match. Program and chat open ProgramActivity with the action as program id, while
     * channel, summary and coupons open LandingActivity. Any other type leaves the result null, so
     * the notification gets no tap action.
     */
    public PendingIntent buildPendingIntent(TeleTangoNotification notification) {
        Intent landingIntent = null;
        PendingIntent pendingIntent = null;
        // The request code is always 0 and FLAG_CANCEL_CURRENT is used, so a new pending intent
        // for the same activity cancels the earlier one and only the latest notification's extras
        // reach the activity.
        int requestID = 0;

        // If corresponding to a program then intent program activity
        if (notification.getType().equalsIgnoreCase("program")) {
            landingIntent = new Intent(context, ProgramActivity.class);
            landingIntent.putExtra("program_id", notification.getAction());
            landingIntent.putExtra("notification_type", "program");
            landingIntent.putExtra("notification_id", notification.getId());
            landingIntent.putExtra("intent_from", "notification");
            // If the activity is already in the task, CLEAR_TOP finishes everything above it
            // before this intent is delivered.
            landingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            pendingIntent = PendingIntent.getActivity(context, requestID, landingIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        // If corresponding to a channel then intent landing activity
        else if (notification.getType().equalsIgnoreCase("channel")) {
            landingIntent = new Intent(context, LandingActivity.class);
            landingIntent.putExtra("channel_id", notification.getAction());
            landingIntent.putExtra("notification_type", "channel");
            landingIntent.putExtra("notification_id", notification.getId());
            landingIntent.putExtra("intent_from", "notification");
            landingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            pendingIntent = PendingIntent.getActivity(context, requestID, landingIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }

        // If corresponding to a summary notification
        else if (notification.getType().equalsIgnoreCase("summary")) {
            landingIntent = new Intent(context, LandingActivity.class);
            // Summary and coupon taps carry an empty channel id; the type extra is what tells them
            // apart from channel taps.
            landingIntent.putExtra("channel_id", "");
            landingIntent.putExtra("notification_type", "summary");
            landingIntent.putExtra("notification_id", notification.getId());
            landingIntent.putExtra("intent_from", "notification");
            landingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            pendingIntent = PendingIntent.getActivity(context, requestID, landingIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        // If corresponding to a coupon notification
        else if (notification.getType().equalsIgnoreCase("coupons")) {
            landingIntent = new Intent(context, LandingActivity.class);
            landingIntent.putExtra("channel_id", "");
            landingIntent.putExtra("notification_type", "coupons");
            landingIntent.putExtra("notification_id", notification.getId());
            landingIntent.putExtra("intent_from", "notification");
            landingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            pendingIntent = PendingIntent.getActivity(context, requestID, landingIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        // If corresponding to a chat conversation then intent program activity
        else if (notification.getType().equalsIgnoreCase("chat")) {
            landingIntent = new Intent(context, ProgramActivity.class);
            landingIntent.putExtra("program_id", notification.getAction());
            landingIntent.putExtra("notification_type", "chat");
            landingIntent.putExtra("notification_id", notification.getId());
            landingIntent.putExtra("intent_from", "notification");
            landingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Send conversation data with program activity intent
            JSONObject chat = new JSONObject();
            try {
                chat.put("conversation_id", notification.getConversation_id());
                chat.put("name", "");
                chat.put("text", notification.getBody_text());
                chat.put("created", notification.getCreated());
                chat.put("is_mine", false);
                chat.put("profile_pic_url", notification.getProfile_pic_url());
            } catch (JSONException e) {
                // A JSONException is only printed; the keys put before the failure still go out in
                // the extra.
                e.printStackTrace();
            }
            landingIntent.putExtra("conversation", chat.toString());

            pendingIntent = PendingIntent.getActivity(context, requestID, landingIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        return pendingIntent;
    }

    /**
     * Asks request 47 for page 0 with a limit of 20 and stores the response, re-serialized to JSON
     * with Gson, in the local database. Errors and progress are ignored, so a failed reload leaves
     * the stored list as it was.
     */
    void loadNotifications() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("limit", "20");
        params.put("page", "0");
        ApiCentralTT.getInstance(context).sendRequest(47, params, new ApiResponseListener() {
            @Override
            public void onApiResponse(int requestId, Object response) {
                AdServerDatabase.getInstance(context).saveNotificationResponse(new Gson().toJson(response));
            }

            @Override
            public void onApiError(int requestId, String error) {
            }

            @Override
            public void onApiProgress(int requestId, long current, long total) {
            }
        }, "API_GET_NOTIFICATIONS_TAG");
    }

    /**
     * The caller supplies the activity to open, and the raw message supplies the title and body.
     */
    public void notifyWithIntent(Intent intent, String message) {
        // start in a new task with a cleared activity stack
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        Gson gson = new Gson();
        TeleTangoNotification notification = gson.fromJson(message, TeleTangoNotification.class);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = buildNotification(notification, pendingIntent);
        n.flags = n.flags | Notification.FLAG_AUTO_CANCEL;
        // Uses the same id 0 as showNotification, so a logged-out notification and a logged-in one
        // replace each other.
        notificationManager.notify(0, n);
    }

    /**
     * Needs context to be set. It throws on a null or malformed message, and onMessageReceived
     * catches that.
     */
    public void processMessage(String message) {
        UserPreferences userPreferences = UserPreferences.getInstance(context);
        AppPreferences appPreferences = AppPreferences.getInstance(context);
        AppUtils.logDebug("You've got notification: " + message);
        // Make sure app is logged in before processing push notification i.e. notification should only show when logged in
        if (appPreferences.getAppUserId().length() > 0) {
            // store notification as an object
            TeleTangoNotification notification = new Gson().fromJson(message, TeleTangoNotification.class);
            // only these notification types are counted and handled
            if (notification.getType().equalsIgnoreCase("program")
                    || notification.getType().equalsIgnoreCase("channel")
                    || notification.getType().equalsIgnoreCase("summary")
                    || notification.getType().equalsIgnoreCase("chat")) {
                // increment notification count by 1
                int cur = userPreferences.getUnreadNotificationCount();
                // Example: a stored count of 3 becomes 4. Messages of other types, coupons
                // included, leave the count and everything else untouched.
                int newCount = cur + 1;
                userPreferences.setUnreadNotificationCount(newCount);
                // return response code 200 with message and send local broadcast to the receiver
                Intent localIntent = new Intent("teletango_local_broadcast");
                // Receivers of "teletango_local_broadcast" tell the two cases apart by the
                // "message" extra.
                localIntent.putExtra("responseCode", 200);
                // A chat arriving while ProgramActivity is current is only broadcast, with the
                // conversation attached, so the open screen can take it; no system notification is
                // shown and no reload is requested. The check compares canonical class names, so
                // getCurrentActivityName must report names in that form.
                if (TeleTangoApplication.getCurrentActivityName().equals(ProgramActivity.class.getCanonicalName()) && notification.getType().equalsIgnoreCase("chat")) {
                    localIntent.putExtra("message", "local_broadcast_chat_notification");
                    localIntent.putExtra("program_id", notification.getAction());
                    localIntent.putExtra("notification_type", "chat");
                    localIntent.putExtra("notification_id", notification.getId());
                    localIntent.putExtra("intent_from", "notification");
                    // Send conversation data with program activity intent
                    JSONObject chat = new JSONObject();
                    try {
                        chat.put("conversation_id", notification.getConversation_id());
                        // Unlike the pending-intent payload, this one carries the sender name from
                        // the push.
                        chat.put("name", notification.getName());
                        chat.put("text", notification.getBody_text());
                        chat.put("created", notification.getCreated());
                        chat.put("is_mine", false);
                        chat.put("profile_pic_url", notification.getProfile_pic_url());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    localIntent.putExtra("conversation", chat.toString());
                    LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
                } else {
                    localIntent.putExtra("message", "local_broadcast_new_notification");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
                    // The broadcast goes out first, then the system notification, then the reload
                    // request.
                    showNotification(notification);
                    // reload notifications
                    loadNotifications();
                }
            }
        } else // no user logged in
        {
            // open the splash screen from the notification
            Intent intent = new Intent(context, SplashActivity.class);
            // Any message, whatever its type, becomes a splash-screen notification here, and the
            // unread count is not touched.
            notifyWithIntent(intent, message);
        }
    }

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // Assigned before processing because every helper reads this field; the service itself
        // serves as the context.
        context = this;
        String message = data.getString("message");
        try {
            // Any exception, for example from a missing "message" extra or JSON that does not
            // parse, is printed and the message is dropped.
            processMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
