/*
 * Each time its broadcast arrives, posts a reminder notification with the app name and the
 * reminder text; tapping it opens SplashActivity and clears the notification.
 */
package com.drabedex.tiktok.vigo.devcops.videostatus.Receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.drabedex.tiktok.vigo.devcops.videostatus.R;
import com.drabedex.tiktok.vigo.devcops.videostatus.SplashActivity;

/**
 * The daily alarm set by MainActivity: posts a reminder that opens the app.
 */
public class DateChangeReceiver extends BroadcastReceiver {

    /**
     * With a fixed id, each new reminder replaces the one already shown instead of adding another.
     */
    private static final int NOTIFICATION_ID = 456;

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent open = new Intent(context, SplashActivity.class);
        // Request code 0 and flags 0 yield the same PendingIntent on every broadcast, since the
        // Intent it wraps does not change.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, open, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.logo)
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setContentText(context.getResources().getString(R.string.reminder))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting under NOTIFICATION_ID replaces any earlier reminder still in the shade.
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
