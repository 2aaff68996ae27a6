package com.bralalia.android.mobile.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bralalia.android.mobile.activity.LandingActivity;
import com.bralalia.android.mobile.activity.ProgramActivity;
import com.bralalia.android.mobile.adapter.NotificationAdapter;
import com.bralalia.android.mobile.callback.ApiResponseListener;
import com.bralalia.android.mobile.model.NotificationResponse;
import com.bralalia.android.mobile.model.TeleTangoNotification;
import com.bralalia.android.mobile.util.AdServerDatabase;
import com.bralalia.android.mobile.util.UserPreferences;
import com.bralalia.android.thailand_tango.mobile.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The notification list: the cached reply shows at once and a request with code 47 refreshes it.
 * A tap opens what the notification names, the way the push service's notifications do.
 */
public class NotificationFragment extends Fragment implements ApiResponseListener, AdapterView.OnItemClickListener {

    Context context;
    View rootView;
    ListView notificationList;
    NotificationAdapter adapter;
    ArrayList<TeleTangoNotification> notifications = new ArrayList<>();
    Gson gson = new Gson();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_notification, container, false);
        context = getActivity();
        notificationList = (ListView) rootView.findViewById(R.id.list_notifications);
        notificationList.setOnItemClickListener(this);

        // The cached reply, if any, is shown before the network refresh arrives.
        String cached = AdServerDatabase.getInstance(context).getNotificationResponse();
        if (cached != null)
            showNotifications(gson.fromJson(cached, NotificationResponse.class));

        HashMap<String, String> params = new HashMap<>();
        // Only the first page of 20 is requested.
        params.put("limit", "20");
        params.put("page", "0");
        ((LandingActivity) context).apiCentral.sendRequest(47, params, this, "API_GET_NOTIFICATIONS_TAG");
        return rootView;
    }

    void showNotifications(NotificationResponse response) {
        // A reply with no list keeps the notifications already shown.
        if (response.getList() != null)
            notifications = response.getList();

        // The adapter is built once and gets the unread count before it is reset below, so new
        // items can still be marked.
        if (adapter == null) {
            adapter = new NotificationAdapter(context, notifications, UserPreferences.getInstance(context).getUnreadNotificationCount());
            notificationList.setAdapter(adapter);
        } else adapter.setNotifications(notifications);

        // The list has been seen, so nothing is left unread.
        UserPreferences.getInstance(context).setUnreadNotificationCount(0);
    }

    @Override
    public void onApiResponse(int requestId, Object response) {
        if (requestId == 47 && isAdded()) {
            // The reply is stored as JSON so it can be shown at once on the next open.
            AdServerDatabase.getInstance(context).saveNotificationResponse(gson.toJson(response));
            showNotifications((NotificationResponse) response);
        }
    }

    @Override
    public void onApiError(int requestId, String message) {
    }

    @Override
    public void onApiProgress(int requestId, long current, long total) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TeleTangoNotification notification = notifications.get(position);
        // Matching ignores case. A missing type becomes empty, matches no branch, and the tap does
        // nothing.
        String type = notification.getType() == null ? "" : notification.getType().toLowerCase();
        Intent intent;

        // Programs and chats open the program; channel, summary and coupons open the landing
        // screen, which routes them by notification_type.
        if (type.equals("program") || type.equals("chat")) {
            intent = new Intent(context, ProgramActivity.class);
            intent.putExtra("program_id", notification.getAction());
        } else if (type.equals("channel") || type.equals("summary") || type.equals("coupons")) {
            intent = new Intent(context, LandingActivity.class);
            // channel_id is empty for summary and coupons, which carry no channel.
            intent.putExtra("channel_id", type.equals("channel") ? notification.getAction() : "");
        } else return;

        intent.putExtra("notification_type", type);
        intent.putExtra("notification_id", notification.getId());
        intent.putExtra("intent_from", "notification");
        // CLEAR_TOP brings back an existing instance of the target activity instead of stacking a
        // new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
