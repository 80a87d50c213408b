/*
 * Works as a splash screen that prepares the app before the main screen opens. onCreate
 * reschedules the reminder notification, loads the sound pool and sets Constant.lastAdvertTime. It
 * then runs the database setup in an AsyncTask. When the task ends, onPostExecute either finishes
 * this activity and opens StartActivity with an isInit flag, or shows an error dialog. onDestroy
 * passes cleanup on to Constant and App.
 */
package com.garbevan.guessword;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import java.util.concurrent.TimeUnit;

public class InitActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scheduleDailyPush();

        setContentView(R.layout.init_activity);

        CustomSoundPool.InitSound(this);
        Constant.lastAdvertTime = Constant.GetNowTime();

        new AppInitializerTask().execute((Void) null);
    }

    /**
     * Every launch cancels the pending dailyPush work and queues a new request, so the reminder
     * fires only after two days pass with no launch.
     */
    private void scheduleDailyPush(){
        // English is the default text; only Russian or French replace it.
        String pushInfo = "Need your help, guess new associations!";
        if (Constant.GetLanguage(this) == Constant.Languages.Russian)
            pushInfo = "Нужно угадать новое слово по подсказкам!";
        if (Constant.GetLanguage(this) == Constant.Languages.French)
            pushInfo = "Besoin de votre aide, devinez de nouvelles associations !";
        // PushWorker reads the text back under this same "message" key.
        Data data = new Data.Builder().putString("message", pushInfo).build();
        // create a worker request to run the service in 2 day.
        WorkRequest messageWorkRequest=new OneTimeWorkRequest.Builder(PushWorker.class)
                .setInitialDelay(2, TimeUnit.DAYS)
                .setInputData(data)
                .addTag("dailyPush")
                .build();
        // cancel old message and schedule a new one.
        WorkManager.getInstance(getApplicationContext()).cancelAllWorkByTag("dailyPush");
        WorkManager.getInstance(getApplicationContext()).enqueue(messageWorkRequest);
    }

    private void showInitErrorDialog(String errorMessage) {
        // The Ok button closes the dialog and also finishes InitActivity, so a failed setup never
        // reaches StartActivity.
        new AlertDialog.Builder(this)
                .setTitle("error =(")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(errorMessage)
                .setNegativeButton("Ok",
		                (dialog, whichButton) -> {
			                dialog.cancel();
			                InitActivity.this.finish();
		                }).create().show();
    }

    private class AppInitializerTask extends AsyncTask<Void,Void,Boolean> {

        /**
         * Runs off the main thread, so copying the database does not block the splash screen.
         */
        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                SQLhelper.Initialize();
            }
            catch (SQLiteException e) {
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean isInitialized) {
            super.onPostExecute(isInitialized);

            if (isInitialized) {
                // The splash screen is finished first, so pressing Back in StartActivity does not
                // return to it.
                InitActivity.this.finish();
                startMainActivity();
            } else {
                showInitErrorDialog("error");
            }
        }
    }

    private void startMainActivity() {
        Intent intent = new Intent(this, StartActivity.class);
        intent.putExtra("isInit", true);
        startActivity(intent);
        // Passing zero for both animations makes the switch from the splash screen instant.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Constant.onDestroy(this);

        // Any exception from the view lookup or the unload is caught and ignored here, so teardown
        // still completes.
        try {
            App app = (App)getApplication();
            View root = findViewById(R.id.init_head);
            app.unloadBackground(root);
        }
        catch (Exception e)
        {
        }
    }
}
