/*
 * Posts a "timer full" notification when an alarm goes off, and schedules that alarm.
 * setOnetimeTimer registers a broadcast PendingIntent aimed at this same receiver. When the system
 * delivers it, onReceive builds a notification whose tap opens SplashScreen.
 */
package n.brain.combat;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import n.brain.combat.main.SplashScreen;

/**
 * One-shot alarm for the moment the timer is full again; when it fires, a notification says so
 * and opens the app.
 */
public class AlarmManagerBroadcastReceiver extends BroadcastReceiver {

    private static final String CHANNEL_ID = "timer";
    private static final int NOTIFICATION_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every notification.
        // Android 12 and later reject a PendingIntent without a mutability flag.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, SplashScreen.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Android 8 (API 26) and later drop a notification posted without a channel. Creating a
        // channel that already exists leaves it as it is, so repeating this on every alarm is
        // harmless.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        Notification notification = builder
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.timer_full))
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();
        // The fixed id means a new alarm replaces the earlier notification instead of stacking.
        manager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Sets (or moves) the one alarm to fire at time, in milliseconds since 1970.
     */
    public void setOnetimeTimer(Context context, long time) {
        // The intent and request code match on every call, so they resolve to the same
        // PendingIntent, and set replaces any alarm still pending. RTC_WAKEUP reads time as
        // wall-clock time and wakes the device.
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        am.set(AlarmManager.RTC_WAKEUP, time, pi);
    }
}
