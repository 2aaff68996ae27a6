/*
 * Shows an upload progress notification for one video title through the system
 * NotificationManager, with a percent bar that setProgress updates.
 */
package com.bralalia.android.mobile.util;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.bralalia.android.thailand_tango.mobile.R;

public class ProgressNotification {

    NotificationManager nm;
    NotificationCompat.Builder notify;

    public ProgressNotification(Context context,String videoTitle) {
        nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notify = new NotificationCompat.Builder(context);
        notify.setContentTitle(videoTitle)
                .setContentText("Upload in progress")
                .setSmallIcon(R.drawable.app_icon);

    }
    /**
     * Sets a determinate bar out of 100 on the builder only; call show again with the same id to
     * update the visible notification.
     */
    public void setProgress(int progress){
        notify.setProgress(100, progress, false);
    }

    public void show(int notification_id){
        nm.notify(notification_id, notify.build());
    }

    public void cancel(int notification_id){
        nm.cancel(notification_id);
    }

}
