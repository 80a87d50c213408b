/*
 * Handles incoming Firebase Cloud Messaging data messages. onMessageReceived stores an optional
 * coin gift through Constant. Only when no foreground process of this app is found does it pick
 * the text for the current language and pass it to PushWorker in an immediate WorkManager request.
 * Messages with priority 2 are sent at once; all others share a timestamp kept in Constant, so at
 * most one of them is shown every 24 hours.
 */
package com.garbevan.guessword;

import android.app.ActivityManager;
import android.content.Context;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    private LocalBroadcastManager broadcaster;

    @Override
    public void onCreate() {
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onNewToken(String s) {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        Context context = getApplicationContext();

        // A missing key counts as 0: ordinary priority, no gift.
        int pushPriority = remoteMessage.getData().containsKey("pushPriority") ? Integer.valueOf(remoteMessage.getData().get("pushPriority")) : 0;
        // Integer.valueOf throws NumberFormatException on a value that is not a number, so both
        // keys must hold plain integers when present.
        int giftCoin = remoteMessage.getData().containsKey("coinsCount") ? Integer.valueOf(remoteMessage.getData().get("coinsCount")) : 0; // >0 for gift
        // The gift is stored whether or not the app is in the foreground; for example, a
        // coinsCount of "50" sets a gift of 50.
        if (giftCoin > 0){
            Constant.SetGiftSize(context,giftCoin);
        }

        // show push local notification if app is not running
        if (!isAppOnForeground(context)) {
            // If the key for the chosen language is missing, pushInfo is null, and PushWorker then
            // posts nothing.
            String pushInfo = remoteMessage.getData().get("pushInfo");
            if (Constant.GetLanguage(getApplicationContext()) == Constant.Languages.Russian)
                pushInfo = remoteMessage.getData().get("pushInfoRu");
            if (Constant.GetLanguage(getApplicationContext()) == Constant.Languages.French)
                pushInfo = remoteMessage.getData().get("pushInfoFr");

            // Priority 2 skips the daily limit and leaves the stored push time unchanged.
            if (pushPriority == 2){
                SendWorkerNotification(pushInfo);
            }
            else {
                // send push only once a day
                long nowTime = System.currentTimeMillis();
                long pushTime = Constant.GetPushTime(context);

                // 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; a push sent 23 hours ago gives
                // about 82,800,000, so nothing is sent.
                if (nowTime - pushTime > 24 * 60 * 60 * 1000) {
                    SendWorkerNotification(pushInfo);
                    // The time is saved only when a limited message is actually sent.
                    Constant.SetPushTime(context, nowTime);
                }
            }
        }
    }

    /**
     * Matches on a process name equal to the package name with foreground importance; a null
     * process list counts as not in the foreground.
     */
    private boolean isAppOnForeground(Context context) {
        // true if a foreground process of this package is running
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses =
                activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    private void SendWorkerNotification(String pushInfo){
        // Uses the same "message" key that the PushWorker constructor reads.
        Data data = new Data.Builder().putString("message", pushInfo).build();
        // create a worker request to run the service immediately.
        WorkRequest messageWorkRequest=new OneTimeWorkRequest.Builder(PushWorker.class)
                .setInputData(data)
                .build();
        WorkManager.getInstance(getApplicationContext()).enqueue(messageWorkRequest);
    }
}
