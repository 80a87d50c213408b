/*
 * Runs as a WorkManager job that shows one system notification. The constructor reads the
 * "message" string from the input data, and doWork posts it unless it is null or empty. The
 * notification title follows the app language, and tapping it opens InitActivity in a new task.
 * Every post uses the same ID, so a newer notification replaces one still on screen.
 */
package com.garbevan.guessword;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class PushWorker extends Worker {
    String message;
    private static final int myNotificationId = 1;

    public PushWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        Data inputData = workerParams.getInputData();
        message = inputData.getString("message");
    }

    @Override
    public Result doWork() {
        // Empty or missing text still returns success, so WorkManager does not retry the job.
        if(message != null && message.length() > 0)
        {
            displayNotification(message);
        }
        return Result.success();
    }

    private Notification createBasicNotification(String message) {
        Context context = getApplicationContext();

        Intent intent = new Intent(getApplicationContext(), InitActivity.class);
        // NEW_TASK is required to start an activity from the application context, and CLEAR_TASK
        // removes the app's existing task, so the splash flow runs again from the start.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // The notification goes to the channel whose ID is stored in resources.
        String channelId = context.getString(R.string.default_notification_channel_id);
        PendingIntent pendingIntent;
        // FLAG_IMMUTABLE only exists from API 23 (M), so older devices get UPDATE_CURRENT alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request code 0 with UPDATE_CURRENT means each new notification reuses the same
            // PendingIntent and refreshes its extras.
            pendingIntent = PendingIntent.getActivity(context, 0 /* Request code */, intent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getActivity(context, 0 /* Request code */, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }


        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The title stays in English unless the language is Russian or French.
        String notificationTitle = "Guess word";
        if (Constant.GetLanguage(context) == Constant.Languages.Russian)
            notificationTitle = "Слово по подсказке";

        if (Constant.GetLanguage(context) == Constant.Languages.French)
            notificationTitle = "Devinez le mot";

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, channelId)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                        .setContentTitle(notificationTitle)
                        .setContentText(message)
                        .setSound(defaultSoundUri)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent);
        notificationBuilder.setSmallIcon(R.mipmap.push_icon);
        notificationBuilder.setColor(context.getResources().getColor(R.color.white));


        // finally, build us a notification
        return notificationBuilder.build();
    }

    private void displayNotification(String message) {

        // get us a notification
        Notification cooledNotification = createBasicNotification(message);
        // now, lets get the NotificationManager
        Context context = getApplicationContext();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // and announce our notification
        notificationManager.notify(myNotificationId, cooledNotification);
    }

}
