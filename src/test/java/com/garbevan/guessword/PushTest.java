/*
 * Checks how the app turns incoming pushes, scheduled work and alarms into notifications, reading
 * Robolectric's notification manager after each step. Firebase messages go through
 * MyFirebaseMessagingService, which stores coinsCount as a gift and decides from foreground state,
 * language, priority and the last push time whether to notify. PushWorker and MyAlarmService post
 * notifications from their input, and StartActivity subscribes to a topic. push builds a message
 * with a text per language, toBackground marks the app's process cached, and shown reads then
 * clears the notifications, so each check sees only what the last step posted.
 */
package com.garbevan.guessword;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.preference.PreferenceManager;

import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.TestWorkerBuilder;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * One hour in milliseconds, used to set the last push 23 or 25 hours back, either side of the
     * one-day limit.
     */
    private static final long HOUR = 3600000L;
    private Application app;
    private NotificationManager nm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        nm = app.getSystemService(NotificationManager.class);
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
    }

    @After
    public void tearDown() {
        WorkManagerTestInitHelper.closeWorkDatabase();
    }

    /** The text of the only notification shown since the last call, or null when none was. */
    private String shown() {
        List<Notification> all = shadowOf(nm).getAllNotifications();
        // More than one notification at once fails the test, because each step is expected to post
        // at most one.
        assertTrue(all.size() <= 1);
        String text = all.isEmpty() ? null : shadowOf(all.get(0)).getContentText().toString();
        // Cancelling here is what lets the next call report only notifications posted after it.
        nm.cancelAll();
        return text;
    }

    private void push(MyFirebaseMessagingService service, int priority, int coins) {
        // Each language gets its own text, en, ru and fr, so the shown text reveals which language
        // the service picked. Numbers go in as strings because message data is a string map.
        service.onMessageReceived(new RemoteMessage.Builder("x").addData("pushPriority", "" + priority)
                .addData("coinsCount", "" + coins).addData("pushInfo", "en")
                .addData("pushInfoRu", "ru").addData("pushInfoFr", "fr").build());
    }

    private void toBackground() {
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), 1, null);
        // A cached importance for the app's own process is how the test places the app in the
        // background for the service's check.
        p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(p));
    }

    @Test
    public void backgroundPushStoresGiftAndNotifies() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        toBackground();
        // A message with only pushInfo still notifies in English and adds no gift, so missing
        // priority and coin fields are accepted.
        service.onMessageReceived(new RemoteMessage.Builder("x").addData("pushInfo", "en").build());
        assertEquals("en", shown());
        assertEquals(0, Constant.GetGiftSize(app));

        // Zero puts the last push far in the past, so the once-a-day limit cannot block the next
        // one.
        Constant.SetPushTime(app, 0);
        push(service, 1, 30);
        assertEquals(30, Constant.GetGiftSize(app));
        assertEquals("en", shown());
    }

    @Test
    public void pushShowsNothingInForegroundElseOnceADayUnlessPriority2InPlayersLanguage() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // In the foreground even priority 2 shows nothing, yet the 30 coins are stored and the
        // push time stays 0, so the gift does not depend on notifying.
        push(service, 2, 30);
        assertNull(shown());
        assertEquals(30, Constant.GetGiftSize(app));
        assertEquals(0, Constant.GetPushTime(app));

        toBackground();
        Constant.SetLang(app, Constant.Languages.French);
        long before = System.currentTimeMillis();
        // From the background with no recent push, priority 1 shows the French text chosen by
        // SetLang and stamps the push time with the current time.
        push(service, 1, 0);
        assertEquals("fr", shown());
        assertTrue(Constant.GetPushTime(app) >= before);

        // 23 hours back is inside the one-day window: priority 0 is dropped and the stored time is
        // left unchanged.
        long recent = before - 23 * HOUR;
        Constant.SetPushTime(app, recent);
        push(service, 0, 0);
        assertNull(shown());
        assertEquals(recent, Constant.GetPushTime(app));

        Constant.SetLang(app, Constant.Languages.Russian);
        // Priority 2 passes the window when it arrives in the player's language, here Russian, and
        // it does not restamp the push time.
        push(service, 2, 0);
        assertEquals("ru", shown());
        assertEquals(recent, Constant.GetPushTime(app));

        // 25 hours back is outside the window, so priority 3 shows. The gift is still 30 because
        // every later push carried 0 coins, which neither adds nor resets.
        Constant.SetPushTime(app, before - 25 * HOUR);
        push(service, 3, 0);
        assertEquals("ru", shown());
        assertEquals(30, Constant.GetGiftSize(app));
    }

    private ListenableWorker.Result work(Data input) {
        // TestWorkerBuilder runs PushWorker.doWork directly on the synchronous executor, with no
        // WorkManager scheduling or constraints.
        return TestWorkerBuilder.from(app, PushWorker.class, new SynchronousExecutor())
                .setInputData(input).build().doWork();
    }

    @Test
    public void pushWorkerShowsLocalizedNotificationOnItsChannelOnlyForAMessage() {
        // With Russian set, the notification title is Russian, and tapping it reopens InitActivity
        // in a new, cleared task.
        Constant.SetLang(app, Constant.Languages.Russian);
        assertEquals(ListenableWorker.Result.success(), work(new Data.Builder().putString("message", "hi").build()));
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Слово по подсказке", shadowOf(n).getContentTitle());
        assertEquals(R.mipmap.push_icon, n.getSmallIcon().getResId());
        assertNotNull(nm.getNotificationChannel(n.getChannelId()));
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(InitActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, tap.getFlags());
        assertEquals("hi", shown());

        // An empty message and missing input both still report success but post nothing.
        assertEquals(ListenableWorker.Result.success(), work(new Data.Builder().putString("message", "").build()));
        assertEquals(ListenableWorker.Result.success(), work(Data.EMPTY));
        assertNull(shown());
    }

    @Test
    public void eachLaunchReplacesReminderWhichShowsLocalizedText() throws Exception {
        // Each launch schedules the daily reminder. The second launch, after switching to French,
        // must cancel the first request and leave exactly one enqueued.
        Robolectric.buildActivity(InitActivity.class).setup();
        StartScreen.awaitStartedActivity(app);
        WorkManager wm = WorkManager.getInstance(app);
        WorkInfo first = wm.getWorkInfosByTag("dailyPush").get().get(0);

        Constant.SetLang(app, Constant.Languages.French);
        Robolectric.buildActivity(InitActivity.class).setup();
        StartScreen.awaitStartedActivity(app);
        assertEquals(WorkInfo.State.CANCELLED, wm.getWorkInfoById(first.getId()).get().getState());
        WorkInfo second = null;
        for (WorkInfo w : wm.getWorkInfosByTag("dailyPush").get())
            if (w.getState() == WorkInfo.State.ENQUEUED) {
                // Fails if a second ENQUEUED reminder turns up.
                assertNull(second);
                second = w;
            }

        assertNull(shown());
        // setInitialDelayMet skips the two-day wait. With the synchronous executor the reminder
        // runs at once and shows its French text, the language set before the second launch.
        WorkManagerTestInitHelper.getTestDriver(app).setInitialDelayMet(second.getId());
        assertEquals("Besoin de votre aide, devinez de nouvelles associations !", shown());
    }

    @Test
    public void alarmServicePostsTextReplacingLastAndNothingWithoutExtras() {
        Intent text = new Intent(app, MyAlarmService.class).putExtra("text", "one");
        Robolectric.buildService(MyAlarmService.class, text).create().startCommand(0, 1);
        // Two starts with texts one then two leave a single notification reading two, so each
        // alarm notice replaces the previous one.
        Robolectric.buildService(MyAlarmService.class, text.putExtra("text", "two")).create().startCommand(0, 2);
        assertEquals("two", shown());

        MyAlarmService service = Robolectric.buildService(MyAlarmService.class,
                new Intent(app, MyAlarmService.class)).create().startCommand(0, 3).get();
        // A start intent without extras and a null intent both post nothing.
        service.onStartCommand(null, 0, 4);
        assertNull(shown());
    }

    @Test
    public void startScreenSubscribesToTopicAfterSevenDaysOncePerRun() {
        // Resets static state so StartActivity takes its normal path: not a first start, server
        // data loaded and no subscription yet in this run.
        Constant.isStart = false;
        Constant.ServerLoaded = true;
        Constant.isSubscribedToday = false;
        FirebaseMessaging.topics.clear();
        Robolectric.buildActivity(StartActivity.class).setup();
        // With no stored subscribeTime, the first start subscribes to a topic named after the
        // package.
        assertEquals(Collections.singleton(app.getPackageName()), FirebaseMessaging.topics);

        FirebaseMessaging.topics.clear();
        // Even with subscribeTime at 0, long past, the isSubscribedToday flag set by the first
        // start blocks a second subscription in the same run.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("subscribeTime", 0).apply();
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(FirebaseMessaging.topics.isEmpty());

        // With the run flag cleared, a subscription six days ago is still under the seven-day
        // limit, so nothing is subscribed.
        Constant.isSubscribedToday = false;
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("subscribeTime", System.currentTimeMillis() - 6 * 24 * HOUR).apply();
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(FirebaseMessaging.topics.isEmpty());
    }
}
