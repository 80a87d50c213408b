package com.garbevan.guessword;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

/**
 * The application object. It provides the WorkManager configuration itself, so WorkManager starts
 * on first use, and creates the notification channel that PushWorker and MyAlarmService post to.
 */
public class App extends Application implements Configuration.Provider {

    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // Channels exist only from API 26; creating an existing one again changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    getString(R.string.default_notification_channel_id),
                    getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
        }
    }

    /**
     * Drops the background of a screen's root view when its activity is destroyed, so the large
     * background picture is not kept alive by the view.
     */
    public void unloadBackground(View view) {
        if (view != null)
            view.setBackground(null);
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
