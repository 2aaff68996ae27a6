/*
 * Feeds a ListView with notifications, one recycled row per item holding an image, HTML title,
 * plain body and a relative time such as "5 minutes ago". The first unreadCount positions get a
 * white background and the rest grey, which fits a list whose unread items come first. Creation
 * times are parsed as UTC and turned into relative phrases by PrettyTime. setNotifications
 * replaces the list but keeps the unread count given at construction.
 */
package com.bralalia.android.mobile.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralalia.android.mobile.model.TeleTangoNotification;
import com.bralalia.android.mobile.util.RoundedCornersTransformation;
import com.bralalia.android.thailand_tango.mobile.R;
import com.squareup.picasso.Picasso;

import org.ocpsoft.prettytime.PrettyTime;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class NotificationAdapter extends BaseAdapter {
  /**
   * Number of leading positions shown as unread; set only in the constructor.
   */
  int unreadCount = 0;

  LayoutInflater inflater;
  Context context;
  ArrayList<TeleTangoNotification> notifications;

  Picasso imageLoader;
  SimpleDateFormat parseFormat, displayFormat;
  PrettyTime timeFormatter;

  public NotificationAdapter(Context context, ArrayList<TeleTangoNotification> notifications, int unreadCount) {
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.context = context;
    this.notifications = notifications;
    this.unreadCount = unreadCount;

    imageLoader = Picasso.with(context);

    // Incoming times must carry a 'T' separator and milliseconds; trailing text after the
    // milliseconds is ignored because parse reads only from the start.
    parseFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
    displayFormat = new SimpleDateFormat("dd MMM, HH:mm");
    parseFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

    // PrettyTime compares each date with the current moment, so the same notification reads
    // differently over time.
    timeFormatter = new PrettyTime();
  }

  @Override
  public int getCount() {
    return notifications.size();
  }

  @Override
  public Object getItem(int position) {
    return null;
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View row = convertView;

    NotificationViewHolder holder;
    if (row == null) {
      holder = new NotificationViewHolder();
      row = inflater.inflate(R.layout.notification_list_row_item, null);
      holder.image = (ImageView) row.findViewById(R.id.img_notification_image);
      holder.title = (TextView) row.findViewById(R.id.txt_notification_title);
      holder.time = (TextView) row.findViewById(R.id.txt_notification_time);
      holder.body = (TextView) row.findViewById(R.id.txt_notification_body);
      row.setTag(holder);
    } else {
      holder = (NotificationViewHolder) row.getTag();
    }

    // With unreadCount 3, positions 0 to 2 are white and 3 onward grey; the colour is set on every
    // bind so a recycled row never keeps its old shade.
    if (position < unreadCount) {
      row.setBackgroundColor(Color.parseColor("#ffffff"));
    } else {
      row.setBackgroundColor(Color.parseColor("#ededed"));
    }

    bindView(holder, position);

    return row;
  }

  class NotificationViewHolder {
    ImageView image;
    TextView title, time, body;
  }

  /**
   * Returns "" when the value is null or does not match parseFormat, since both exceptions are
   * caught and the empty string is kept.
   */
  public String formatTime(String time) {
    String timeString = "";

    try {
      Date date = parseFormat.parse(time);

      timeString = timeFormatter.format(date);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return timeString;
  }

  void bindView(NotificationViewHolder holder, int position) {
    // Without a thumbnail the app icon goes through the same pipeline, so every row gets the same
    // fit, crop and rounded corners; the app icon is also the fallback on a failed load.
    if (notifications.get(position).getThumnail() != null && !notifications.get(position).getThumnail().isEmpty()) {
      imageLoader.load(notifications.get(position).getThumnail())
          .fit().centerCrop().config(Bitmap.Config.RGB_565).transform(new RoundedCornersTransformation(70, 0))
          .error(R.drawable.app_icon).into(holder.image);
    } else {
      imageLoader.load(R.drawable.app_icon)
          .fit().centerCrop().config(Bitmap.Config.RGB_565).transform(new RoundedCornersTransformation(70, 0))
          .error(R.drawable.app_icon).into(holder.image);
    }

    // Only the title is parsed as HTML; the body is shown as plain text.
    holder.title.setText(Html.fromHtml(notifications.get(position).getTitle_text()));
    holder.body.setText(notifications.get(position).getBody_text());
    holder.time.setText(formatTime(notifications.get(position).getCreated()));
  }

  public void setNotifications(ArrayList<TeleTangoNotification> notifications) {
    this.notifications = notifications;
    // unreadCount is not changed here, so the white rows still cover the first positions of the
    // new list.
    notifyDataSetChanged();
  }
}
