/*
 * Runs the first launch under Robolectric with a synchronous WorkManager and checks what it leaves
 * behind. InitActivity hands over to StartActivity and finishes, the question database answers in
 * English, Russian and French, and one daily reminder waits two days. A second test puts an
 * older-versioned database file at the copy's path and checks that SQLhelper.Initialize replaces
 * it. setUp gives WorkManager its test setup before any call, and tearDown closes the work
 * database so each test starts with no queued work.
 */
package com.garbevan.guessword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The synchronous executor runs queued work on the calling thread, so the reminder's state
        // can be read right after the activity starts.
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
    }

    @After
    public void tearDown() {
        WorkManagerTestInitHelper.closeWorkDatabase();
    }

    @Test
    public void freshInstallCopiesDatabaseSchedulesReminderAndOpensStart() throws Exception {
        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();

        Intent next = StartScreen.awaitStartedActivity(app);
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        // isInit marks the start screen as opened straight after initialization, and the launching
        // activity must already be finishing.
        assertTrue(next.getBooleanExtra("isInit", false));
        assertTrue(init.isFinishing());

        DbAdapter db = new DbAdapter(app).open();
        // Index 0 reads the first question of each language, and asss[0] is the first entry of its
        // asss array, so all three language tables are checked as filled.
        Question en = db.getQuestion(0, Constant.Languages.English);
        Question ru = db.getQuestion(0, Constant.Languages.Russian);
        Question fr = db.getQuestion(0, Constant.Languages.French);
        db.close();
        assertEquals("clay", en.question);
        assertEquals("potter", en.asss[0]);
        assertEquals("море", ru.question);
        assertEquals("песок", ru.asss[0]);
        assertEquals("mer", fr.question);
        assertEquals("méditerrané", fr.asss[0]);

        List<WorkInfo> reminders = WorkManager.getInstance(app).getWorkInfosByTag("dailyPush").get();
        assertEquals(1, reminders.size());
        assertEquals(WorkInfo.State.ENQUEUED, reminders.get(0).getState());
        // Two days is 2 × 24 × 3600000 = 172800000 ms before the first reminder may run.
        assertEquals(TimeUnit.DAYS.toMillis(2), reminders.get(0).getInitialDelayMillis());
    }

    @Test
    public void deviceCopyOfAnotherVersionIsReplaced() {
        File path = app.getDatabasePath("com.facebook.katana.jar");
        path.getParentFile().mkdirs();
        // User version 4 and a table the shipped file lacks make any replacement visible in two
        // ways.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("CREATE TABLE stale (x INTEGER)");
        old.setVersion(4);
        old.close();

        SQLhelper.Initialize();

        SQLiteDatabase copy = SQLiteDatabase.openDatabase(path.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // Version 5 together with the stale table being gone shows the whole file was replaced,
        // not just its version number raised.
        assertEquals(5, copy.getVersion());
        assertEquals(0, DatabaseUtils.longForQuery(copy, "SELECT count(*) FROM sqlite_master WHERE name = 'stale'", null));
        copy.close();
    }
}
