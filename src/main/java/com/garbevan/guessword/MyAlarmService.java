/*
 * Started service that turns a text extra into a user notification. Tapping the notification opens
 * InitActivity in a new task. Each call reuses one notification id, so a new message replaces the
 * one already shown rather than stacking.
 */
package com.garbevan.guessword;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

public class MyAlarmService extends Service {
    /**
     * A fixed id makes every notify call update the same notification.
     */
    private static final int myNotificationId = 1;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // With START_STICKY the system can restart the service with a null intent, so this check
        // is needed.
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                String text = extras.getString("text");
                displayNotification(text);
                // Once a notification has been posted, the compatibility sticky mode is returned,
                // which does not promise another onStartCommand call after the process is killed.
                return START_STICKY_COMPATIBILITY;
            }
        }

        return START_STICKY;
    }

    private void displayNotification(String text) {
        Notification notification = createBasicNotification(text);
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(myNotificationId, notification);
    }

    private Notification createBasicNotification(String text) {

        // On API 11 and above, CLEAR_TASK makes a tap start InitActivity on top of a cleared task.
        // Older versions only get NEW_TASK, which any start from outside an Activity needs.
        Intent notificationIntent = new Intent(getApplicationContext(), InitActivity.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            notificationIntent.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        String CHANNEL_ID = getString(R.string.default_notification_channel_id);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent and updates it
        // each time.
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                .setContentTitle("Guess Word")
                .setContentText(text)
                .setSound(defaultSoundUri)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);

        // From API 21 a separate push_icon drawable and a white accent colour are used for the
        // small icon. Older versions fall back to the launcher icon.
        if (Build.VERSION.SDK_INT >= 21) {
            builder.setSmallIcon(R.drawable.push_icon);
            builder.setColor(getResources().getColor(R.color.white));
        } else {
            builder.setSmallIcon(R.drawable.ic_launcher);
        }
        return builder.build();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and works only through startService.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
