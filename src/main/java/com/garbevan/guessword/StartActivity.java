/*
 * Runs the main menu of a word-guessing game. onCreate reads two intent flags, localizes the
 * screen and sets the shared text scale Constant.startDensity. It then runs startup chores in a
 * fixed order, ending with the daily reward and, while Constant.isStart is set, the language
 * choice that leads into the ad-consent check and Constant.InitAdvert. The rest are click handlers
 * that open dialogs or ViewStub overlays for settings, achievements, rating, daily reward,
 * feedback, save, restore, reset and exit. State is shared mostly through static fields of
 * Constant and the default SharedPreferences, so much of it outlives recreate() and this instance.
 * restService is rebuilt after every assignment of ServerLink, and inProgress blocks the game,
 * shop, exit, back, save and restore handlers once the activity starts finishing.
 */
package com.garbevan.guessword;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.ParseException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.garbevan.guessword.dbClasses.RestoreProgressInfo;
import com.garbevan.guessword.dbClasses.RestoreProgressResult;
import com.garbevan.guessword.dbClasses.SaveProgressInfo;
import com.garbevan.guessword.dbClasses.SaveProgressResult;
import com.garbevan.guessword.dbClasses.SimpleResult;
import com.garbevan.guessword.dbClasses.WriteToUsInfo;
import com.amazonaws.auth.CognitoCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.ScanRequest;
import com.amazonaws.services.dynamodbv2.model.ScanResult;
import com.appodeal.ads.Appodeal;
import com.appodeal.consent.ConsentForm;
import com.appodeal.consent.ConsentInfoUpdateCallback;
import com.appodeal.consent.ConsentManager;
import com.appodeal.consent.ConsentManagerError;
import com.appodeal.consent.ConsentStatus;
import com.appodeal.consent.ConsentUpdateRequestParameters;
import com.appodeal.consent.OnConsentFormDismissedListener;
import com.appodeal.consent.OnConsentFormLoadFailureListener;
import com.appodeal.consent.OnConsentFormLoadSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class StartActivity extends Activity {

    /**
     * Set to true just before finish() in StartGameActivity and StartBuyActivity. The back, exit,
     * save and restore handlers check it first, so taps that land during the closing transition do
     * nothing.
     */
    private Boolean inProgress = false;
    /**
     * Comes from the "showMessage" intent extra and stays false when the activity is started
     * without extras; when true, onCreate shows the message that every level has been passed.
     */
    private Boolean showMessage = false;
    /**
     * Comes from the "isInit" intent extra; when true, onCreate resets the two streak achievements
     * whose status is still 0.
     */
    private Boolean isInit = false;
    /**
     * Lets onBackPressed close the achievement overlay instead of opening the exit dialog;
     * ShowAchivments sets it and CloseAchivmentsDialog clears it.
     */
    boolean isAchivDialogOpen = false;
    /**
     * A ViewStub can be inflated only once, and after inflation the stub id no longer resolves, so
     * this flag stops ShowAchivments from calling inflate a second time on the same activity
     * instance.
     */
    boolean achivInflated = false;
    /**
     * Built in onCreate and replaced by ServerLoaded and by LoadLink's catch branch, which can run
     * on LoadLink's worker thread, so requests made before the server link is known use the
     * instance built first.
     */
    RestService restService;
    /**
     * Holds the elapsedRealtime value of the last accepted share tap; ShareFriends ignores taps
     * that come less than 2000 ms after it.
     */
    private long mLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built before ServerConnection runs, so the field is never null when a dialog sends a
        // request; LoadLink or ServerLoaded swaps in a new instance once the link is settled.
        restService = new RestService();

        setContentView(R.layout.start_activity);

        // getExtras returns null when no extras were put on the intent, in which case both flags
        // keep their false defaults.
        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
            showMessage = extras.getBoolean("showMessage");
            isInit = extras.getBoolean("isInit");
        }

        if(isInit)
        {
            //на всякий случай снятие проверок
            int noLifeOnceStatus = Constant.GetAchiv15LevelNoLifeOnceStatus(StartActivity.this);
            // Status 0 is the "not yet available" state, as PrepareAchivBtns reads it. The reset
            // is done only then, so a streak already earned (1) or claimed (2) keeps its progress.
            if(noLifeOnceStatus == 0)
            {
                Constant.ResetAchiv15LevelNoLifeOnce(StartActivity.this);
            }
           // Same rule for the 30-level streak: it is reset only while its status is 0.
           int levelOnceStatus = Constant.GetAchiv30LevelOnceStatus(StartActivity.this);
            if(levelOnceStatus == 0)
            {
                Constant.ResetAchiv30LevelOnce(StartActivity.this);
            }
        }

        // The interface is localized before TakeDensity, but only text content is set here; the
        // sizes that depend on startDensity are set later, when each dialog is built.
        PrepareInterface();
        TakeDensity();
        // Must run before the consent and daily-reward checks below, because it may mark consent
        // as accepted.
        Policy36Work();

        // isSubscribedToday is static, so the subscription is attempted at most once per process;
        // IsNeed7DaySubscribe decides whether it is due, and the topic name is the package name.
        if (!Constant.isSubscribedToday)
        {
            if(Constant.IsNeed7DaySubscribe(this))
            {
                Constant.isSubscribedToday = true;
                FirebaseMessaging.getInstance().subscribeToTopic(getPackageName());
            }
        }

        AutoResizeTextView playGameButton = findViewById(R.id.start_playgame);

        if (playGameButton != null) {
            // Wired in code with a method reference; StartGameActivity itself guards against a
            // second tap through inProgress.
            playGameButton.setOnClickListener(this::StartGameActivity);
        }

        //banners
        Appodeal.hide(this, Appodeal.BANNER);
        // Both banner placements are hidden so that neither shows over the start screen.
        Appodeal.hide(this, Appodeal.BANNER_BOTTOM);

        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(StartActivity.this);

        // The message depends on the language; for a language other than the three handled, the
        // message stays empty but is still passed to ShowInfoMessage.
        if(showMessage)
        {
            String message = "";
            Constant.Languages lang = Constant.GetLanguage(this);
            if(lang == Constant.Languages.Russian)
            {
                message = "Вы прошли все доступные уровни. но не унывайте, скоро появятся новые!";
            }
            if(lang == Constant.Languages.English)
            {
                message = "You have passed all the levels!";
            }
            if(lang == Constant.Languages.French)
            {
                message = "Vous avez terminé tous les niveaux disponibles. D'autres sont à venir prochainement !";
            }
            Constant.ShowInfoMessage(StartActivity.this,message, Constant.startDensity);
        }

        // Constant.isFromGame is static; the notification permission is asked only when it is set.
        if(Constant.isFromGame)
        {
            askNotificationPermission();
        }

        Constant.Languages lang = Constant.GetLanguage(this);
        int rateCount = Constant.GetRateCount(StartActivity.this, lang);

        // All conditions must hold: not a Constant.isSamsung build, online, checkPrefer true and
        // level at least 20. Because && short-circuits, checkPrefer, which may write the new
        // versionCode, runs only when the first two pass.
        if (!Constant.isSamsung && isOnline() && checkPrefer() && Constant.GetLevel(StartActivity.this, lang) >= 20)
        {
            // The rate counter is read for the current language. For example, level 25 with a
            // count of 19 shows nothing, while a count of 20 or more shows the rate overlay with
            // no click sound, since the view is null.
            if (rateCount >= 20) {
                AskRate(null);
            }
        }

        //проверим, не первый раз заходим
        boolean isFirstStart = Constant.FirstStart(StartActivity.this);
        // FirstStart reports whether this is the first launch; the 25-coin welcome bonus is added
        // only in that case.
        if(isFirstStart)
        {
            Constant.AddCoinsCount(StartActivity.this, 25);
        }

        // The promo list is fetched only on API 23 and up and not when Constant.isSamsung is set;
        // LoadAdvertNew itself also returns early once a load has succeeded.
        if (!Constant.isSamsung && Build.VERSION.SDK_INT > 22) {
            LoadAdvertNew();
        }

        // Resolves the server address before most requests; the result is kept in static Constant
        // fields.
        ServerConnection();

        //подарки от сервера, проверим
        ChechOnStartGift();

        //рассмотрим подарок за день
        boolean consentAsked = Constant.GetConsentAsked(StartActivity.this);
        // The daily reward is checked only after consent has been asked, so on the first launch no
        // reward is given until GetConsentAsked returns true on a later onCreate.
        if(consentAsked)
        {
            CheckDailyReward();
        }
        // isStart is cleared before the check, so a recreate() after a reset or a later onCreate
        // of another instance does not ask for the language again.
        if(Constant.isStart)
        {
            Constant.isStart = false;
            // Every path out of this call leads to CheckOnGdpr, either at once or after a button
            // in the language dialog is tapped.
            CheckOnSelectedLanguage();
        }
    }

    /**
     * Picks the language in two steps: the stored choice first, then the system language. Only
     * when neither gives a known language is the user asked with the dialog.
     */
    private void CheckOnSelectedLanguage()
    {
        Constant.Languages lang = Constant.GetLanguageStart(StartActivity.this);
        // GetLanguageStart is used here instead of GetLanguage; NotDefined means no language has
        // been stored yet.
        if(lang == Constant.Languages.NotDefined)
        {
            Constant.Languages systemLang = Constant.GetSystemLanguage();
            if(systemLang == Constant.Languages.NotDefined)
            {
                // The dialog cannot be cancelled, so the consent check waits for a language
                // button.
                ShowLanguageDialog();
            }
            else
            {
                // A recognized system language is stored at once, skipping the dialog; for
                // example, a system set to French stores French and goes straight to consent.
                Constant.SetLang(StartActivity.this, systemLang);
                CheckOnGdpr();
            }
        }
        else
        {
            CheckOnGdpr();
        }
    }

    /**
     * When IsFirstStartVer36Policy reports a first start under that policy, consent is marked as
     * accepted before the consent and daily-reward checks in onCreate.
     */
    private void Policy36Work()
    {
        if(Constant.IsFirstStartVer36Policy(StartActivity.this))
        {
            Constant.SetConsentAccept(StartActivity.this, true);
        }
    }

    /**
     * Loads promo entries from the game server into Constant.adverts. The static promoLoadedServer
     * flag keeps this to one successful load per process until a language change clears it.
     */
    public void LoadAdvertNew()
    {
        // A success with status true sets the flag even when the list is empty, so such a reply
        // also stops further loads.
        if (Constant.promoLoadedServer) {
            return;
        }

        // The second argument is false here, unlike the user actions that pass true.
        if (!Constant.CheckOnInet(this, false))
        {
            return;
        }

        Constant.Languages lang = Constant.GetLanguage(this);

        AndroidPromoInfo info = new AndroidPromoInfo();

        // Language codes sent to the server: 1 for English, 3 for French, and 0 for Russian or any
        // other value.
        info.lang = 0;
        if (lang == Constant.Languages.English)
        {
            info.lang = 1;
        }
        if (lang == Constant.Languages.French)
        {
            info.lang = 3;
        }
        // The package name lets the server tell which app is asking.
        info.package_name = getPackageName();

        // Retrofit calls back asynchronously; nothing waits on this request.
        restService.getService().LoadAndroidAdvert(info, new Callback<AndroidPromoResult>() {
            @Override
            public void success(AndroidPromoResult androidPromoResult, Response response) {
                // status false leaves promoLoadedServer false, so the next LoadAdvertNew tries
                // again.
                if (androidPromoResult.status) {
                    Constant.promoLoadedServer = true;
                    // Only a non-empty list replaces Constant.adverts; a null or empty list leaves
                    // the previous list and promoId untouched.
                    if (androidPromoResult.adsList != null) {
                        int advertCount = androidPromoResult.adsList.size();
                        if (advertCount != 0) {
                            Constant.promoId = 0;
                            Constant.adverts = new ArrayList<>();
                            Constant.adverts.addAll(androidPromoResult.adsList);
                            // The copy is shuffled so the promo order changes per load, and
                            // promoId starts again at 0.
                            Collections.shuffle(Constant.adverts);
                        }
                    }
                }
            }

            // A failed request is ignored; since promoLoadedServer stays false, the next
            // LoadAdvertNew call retries.
            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * Shows the language picker. Each of the three buttons stores its language, refreshes the
     * screen only when the language really changed, and then continues to CheckOnGdpr.
     */
    public void ShowLanguageDialog()
    {
        final Dialog dialogLanguage = new Dialog(StartActivity.this, R.style.cust_dialog_promo);
        dialogLanguage.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogLanguage.setContentView(R.layout.dialog_select_language);
        // Not cancelable, so back or an outside tap cannot close it; a language must be chosen.
        dialogLanguage.setCancelable(false);
        Window window = dialogLanguage.getWindow();
        if (window != null) {
            // The window is made non-focusable before show() and the flag is cleared after it;
            // every dialog in this class follows the same order.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        LinearLayout backLayout = dialogLanguage.findViewById(R.id.dialogLangBackLinear);

        // Captured before any button is tapped, so each handler can compare the new choice with
        // the language in use when the dialog opened.
        final Constant.Languages lang = Constant.GetLanguage(StartActivity.this);

        ImageButton russianButton = dialogLanguage.findViewById(R.id.dialog_language_russian_btn);
        if (russianButton != null) {
            // Sound first, then close, then store, so the later steps already read the new
            // language.
            russianButton.setOnClickListener(v -> {
                Constant.playSound(StartActivity.this, "button_click");
                dialogLanguage.cancel();
                Constant.SetLang(StartActivity.this, Constant.Languages.Russian);
                // For example, when English was active and Russian is tapped, the screen is
                // relabeled and the promo cache dropped; tapping the language already active skips
                // that step.
                if(lang != Constant.Languages.Russian)
                {
                    ChangeLanguageManipulation();
                }
                // CheckOnGdpr returns at once when Appodeal banners are already initialized, so
                // choosing a language from settings later does not show the consent form again.
                CheckOnGdpr();
            });
        }

        ImageButton englishButton = dialogLanguage.findViewById(R.id.dialog_language_english_btn);
        if (englishButton != null) {
            englishButton.setOnClickListener(v -> {
                Constant.playSound(StartActivity.this, "button_click");
                dialogLanguage.cancel();
                Constant.SetLang(StartActivity.this, Constant.Languages.English);

                if(lang != Constant.Languages.English)
                {
                    ChangeLanguageManipulation();
                }
                CheckOnGdpr();
            });
        }

        ImageButton frenchButton = dialogLanguage.findViewById(R.id.dialog_language_french_btn);
        if (frenchButton != null) {
            frenchButton.setOnClickListener(v -> {
                Constant.playSound(StartActivity.this, "button_click");
                dialogLanguage.cancel();
                Constant.SetLang(StartActivity.this, Constant.Languages.French);

                if(lang != Constant.Languages.French)
                {
                    ChangeLanguageManipulation();
                }
                CheckOnGdpr();
            });
        }

        // The language buttons are wired before show(), so no tap can reach a button without a
        // handler.
        dialogLanguage.show();

        if (window != null) {
            // Focus is given back after show(), so the dialog can take input.
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        if (backLayout != null) {
            // The background layout fades in after the dialog is on screen.
            Constant.AlphaComeAnimation(backLayout);
        }
    }

    /**
     * Asks the player to type a confirmation word before wiping all stored progress. The view
     * argument is unused, so the settings dialog can call it with null.
     */
    public void ShowResetDialog(View view)
    {
        final Dialog dialogReset = new Dialog(StartActivity.this, R.style.cust_dialog_promo);
        dialogReset.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogReset.setContentView(R.layout.dialog_reset_game);
        // Unlike the language dialog, this one can be cancelled with back or an outside tap.
        dialogReset.setCancelable(true);
        Window window = dialogReset.getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        LinearLayout backLay = dialogReset.findViewById(R.id.dialog_reset_back);
        Constant.Languages lang = Constant.GetLanguage(this);

        AutoResizeTextView textView = dialogReset.findViewById(R.id.dialog_reset_header);
        // The explanatory text is set only for the three handled languages; for any other value
        // the header keeps its layout text.
        if (textView != null)
        {
            textView.setTextSizeFull(18, Constant.startDensity);
            if (lang == Constant.Languages.Russian)
            {
                textView.setTextAutoSize("Данная функция позволит вам обнулить игру. Вы потеряете весь сохраненный прогресс, зато сможете заново начать разгадывать уровни. Чтобы подтвердить, введите в поле ниже слово \"сброс\" и нажмите кнопку \"Подтвердить\".");
            }
            if (lang == Constant.Languages.English)
            {
                textView.setTextAutoSize("This feature will allow you to reset the game. You will lose all your saved progress, but you will be able to start solving the levels again. To confirm, enter the word \"reset\" in the field below and click the \"Confirm\" button.");
            }
            if (lang == Constant.Languages.French)
            {
                textView.setTextAutoSize("Cette fonctionnalité vous permettra de réinitialiser le jeu. Vous perdrez toute votre progression enregistrée, mais vous pourrez recommencer à résoudre les niveaux. Pour confirmer, saisissez le mot \" retirer \" dans le champ ci-dessous et cliquez sur le bouton \" Confirmer \".");
            }
        }

        AutoResizeTextView okButton = dialogReset.findViewById(R.id.dialog_reset_confirm_btn);
        if (okButton != null) {
            okButton.setTextSizeFull(17, Constant.startDensity);
            if (lang == Constant.Languages.Russian) {
                okButton.setTextAutoSize("Подтвердить");
            }
            if (lang == Constant.Languages.English) {
                okButton.setTextAutoSize("Confirm");
            }
            if (lang == Constant.Languages.French) {
                okButton.setTextAutoSize("Confirmer");
            }
            // Confirm compares the typed word, in upper case, with the word for the current
            // language and stops with a message on any mismatch.
            okButton.setOnClickListener(v  -> {
                Constant.playSound(StartActivity.this, "button_click");
                EditText resetEdit = dialogReset.findViewById(R.id.dialog_reset_edittext);
                String resetWord = "";
                if(resetEdit != null)
                {
                    // The input is upper-cased, so any letter case is accepted: "reset", "Reset"
                    // and "RESET" all become "RESET" for English.
                    resetWord = resetEdit.getText().toString().toUpperCase();
                }
                // Each language checks only its own word; typing "RESET" while Russian is active
                // fails the Russian check and shows the Russian error.
                if(lang == Constant.Languages.Russian) {
                    String resetRus = "СБРОС";
                    if(!resetWord.equals(resetRus))
                    {
                        Constant.ShowInfoMessage(StartActivity.this, "Вы ввели некорректное слово для сброса", Constant.startDensity);
                        return;
                    }
                }
                if(lang == Constant.Languages.English) {
                    String resetEn = "RESET";
                    if(!resetWord.equals(resetEn))
                    {
                        Constant.ShowInfoMessage(StartActivity.this, "You entered the wrong word to reset", Constant.startDensity);
                        return;
                    }
                }
                if(lang == Constant.Languages.French)
                {
                    String resetFr = "RETIRER";
                    if(!resetWord.equals(resetFr))
                    {
                        Constant.ShowInfoMessage(StartActivity.this, "Vous avez entré le mauvais mot pour réinitialiser", Constant.startDensity);
                        return;
                    }
                }

                // The keyboard is hidden before the progress indicator and recreate, so it does
                // not stay up over the rebuilt screen.
                if (resetEdit != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(resetEdit.getWindowToken(), 0);
                    }
                }

                // The progress indicator covers the screen while the preferences are cleared.
                Constant.createAndShowProgress(StartActivity.this);

                // This listener already runs on the main thread, so runOnUiThread runs the block
                // at once rather than later.
                runOnUiThread(() -> {
                    SharedPreferences sPrefLocal = PreferenceManager.getDefaultSharedPreferences(StartActivity.this);
                    SharedPreferences.Editor ed = sPrefLocal.edit();
                    // clear() removes every key in the default preferences file, including the
                    // keys this class reads directly: rewardedLastDate, rewardedDayCount, isAsked,
                    // codeVersion and rate_count.
                    ed.clear();
                    // commit() writes synchronously, so the data is gone before recreate()
                    // rebuilds the activity and reads the preferences again.
                    ed.commit();
                    Constant.closeProgress(StartActivity.this);
                    if (lang == Constant.Languages.Russian) {
                        Toast.makeText(StartActivity.this, "Сброс осуществлен", Toast.LENGTH_SHORT).show();
                    }
                    if (lang == Constant.Languages.English)
                    {
                        Toast.makeText(StartActivity.this, "The game has been successfully reset", Toast.LENGTH_SHORT).show();
                    }
                    if (lang == Constant.Languages.French)
                    {
                        Toast.makeText(StartActivity.this, "Le jeu a été réinitialisé avec succès", Toast.LENGTH_SHORT).show();
                    }
                    dialogReset.dismiss();
                    // recreate() runs onCreate again on a new instance. Static Constant fields
                    // such as ServerLoaded, densityTaked and isStart are not part of the
                    // preferences and keep their values.
                    StartActivity.this.recreate();
                });
            });
        }

        AutoResizeTextView reset = dialogReset.findViewById(R.id.dialog_reset_close_btn);
        if (reset != null) {
            reset.setTextSizeFull(17, Constant.startDensity);
            if (lang == Constant.Languages.Russian) {
                reset.setTextAutoSize("Закрыть");
            }
            if (lang == Constant.Languages.English) {
                reset.setTextAutoSize("Close");
            }
            if (lang == Constant.Languages.French) {
                reset.setTextAutoSize("Fermer");
            }
            // Close only cancels the dialog; nothing is changed.
            reset.setOnClickListener(v -> {
                Constant.playSound(StartActivity.this, "button_click");
                dialogReset.cancel();
            });
        }

        dialogReset.show();
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        if (backLay != null) {
            Constant.AlphaComeAnimation(backLay);
        }
    }

    //****FOR PUSH NOTIFICATION
    private void askNotificationPermission() {
        // This is only necessary for API level >= 33 (TIRAMISU)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Three outcomes: already granted, do nothing; the system reports that a rationale
            // should be shown, show the explaining dialog first; otherwise request directly.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) ==
                    PackageManager.PERMISSION_GRANTED) {
                // already granted, nothing to ask
            } else if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                // The rationale dialog's accept button leads to the same RequestPostPermission
                // call.
                showNotificationPermissionRationale();
            } else {
                // Also reached on the first request, when shouldShowRequestPermissionRationale
                // returns false because nothing has been asked yet.
                RequestPostPermission();
            }
        }
    }

    /**
     * Explains why notifications are wanted. Accept asks the system for POST_NOTIFICATIONS;
     * decline closes the dialog and leaves the permission as it was.
     */
    private void showNotificationPermissionRationale() {
        Constant.Languages lang = Constant.GetLanguage(this);

        final Dialog dialogPush = new Dialog(StartActivity.this, R.style.cust_dialog_promo);
        dialogPush.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogPush.setContentView(R.layout.dialog_push_permission);
        // Not cancelable, so the player must pick accept or decline.
        dialogPush.setCancelable(false);
        Window window = dialogPush.getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        ImageButton acceptButton = dialogPush.findViewById(R.id.dialog_push_accept);
        if (acceptButton != null) {
            if (lang == Constant.Languages.Russian) {
                acceptButton.setImageResource(R.drawable.states_confirm_btn_ru);
            }
            if (lang == Constant.Languages.English) {
                acceptButton.setImageResource(R.drawable.states_confirm_btn);
            }
            if (lang == Constant.Languages.French) {
                acceptButton.setImageResource(R.drawable.states_confirm_btn_fr);
            }
            // The dialog closes before the system permission prompt opens, so the two do not
            // overlap.
            acceptButton.setOnClickListener(v -> {
                Constant.playSound(StartActivity.this, "button_click");
                dialogPush.cancel();
                RequestPostPermission();
            });
        }

        ImageButton declineButton = dialogPush.findViewById(R.id.dialog_push_decline);
        if (declineButton != null) {
            if (lang == Constant.Languages.Russian) {
                declineButton.setImageResource(R.drawable.states_close_btn_ru);
            }
            if (lang == Constant.Languages.English) {
                declineButton.setImageResource(R.drawable.states_close_btn);
            }
            if (lang == Constant.Languages.French) {
                declineButton.setImageResource(R.drawable.states_close_btn_fr);
            }
            // Declining only closes the dialog; the request is made again the next time
            // askNotificationPermission runs.
            declineButton.setOnClickListener(v -> {
                Constant.playSound(StartActivity.this, "button_click");
                dialogPush.cancel();
            });
        }

        AutoResizeTextView messageTextView = dialogPush.findViewById(R.id.dialog_push_text);
        if (messageTextView != null) {
            messageTextView.setTextSizeFull(17, Constant.startDensity);
            if (lang == Constant.Languages.Russian) {
                messageTextView.setTextAutoSize("Приложению необходимо разрешение на показ всплывающих уведомлений, чтобы сообщать вам о ежедневных наградах и непройденных уровнях.");
            }
            if (lang == Constant.Languages.English) {
                messageTextView.setTextAutoSize("The app requires permission to show push notifications to remind you about daily rewards and unsolved levels.");
            }
            if (lang == Constant.Languages.French) {
                messageTextView.setTextAutoSize("L'application nécessite l'autorisation d'afficher des notifications push pour vous rappeler les récompenses quotidiennes et les niveaux non résolus.");
            }
        }

        dialogPush.show();
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    private void RequestPostPermission()
    {
        // Request code 1 identifies this request in the permission result callback.
        ActivityCompat.requestPermissions(StartActivity.this,
                new String[] {Manifest.permission.POST_NOTIFICATIONS},1);
    }

    //по изменению языка
    private void ChangeLanguageManipulation()
    {
        // Relabels the play button, start image and social button for the new language.
        PrepareInterface();
        // Dropping the cached list and clearing promoLoadedServer makes the next LoadAdvertNew
        // fetch the list again in the new language.
        Constant.adverts = null;
        Constant.promoLoadedServer = false;
        // -1 marks that no promo is selected; a successful load sets it back to 0.
        Constant.promoId = -1;
    }

    /**
     * Switches the achievements button to the alert icon while CheckAchivAvailable reports a
     * reward that can be collected, and back to the plain icon otherwise.
     */
    private void UpdateAchivBtn()
    {
        Constant.Languages lang = Constant.GetLanguage(this);
        // The check is per language, so the icon can differ after a language change.
        boolean achivEnabled = Constant.CheckAchivAvailable(StartActivity.this, lang);
        ImageButton achivButton = findViewById(R.id.start_achiv);
        if(achivButton != null)
        {
            if(achivEnabled)
            {
                achivButton.setImageResource(R.drawable.states_main_achiv_alarm_btn);
            }
            else
            {
                achivButton.setImageResource(R.drawable.states_achiv_btn);
            }
        }
    }

    /**
     * Hides the achievement overlay; onBackPressed calls it with a null view, which skips the
     * click sound.
     */
    public void CloseAchivmentsDialog(View view)
    {
        // The sound plays only for a button tap, not for the back press.
        if(view != null)
        {
            Constant.playSound(StartActivity.this, "button_click");
        }
        // Before the first ShowAchivments the stub is not inflated, the lookup returns null and
        // nothing happens.
        LinearLayout achivStartDialog = StartActivity.this.findViewById(R.id.achivStartDialog);
        if (achivStartDialog == null) {
            return;
        }

        // The overlay stays in the layout and is only faded out; ShowAchivments reuses it.
        Constant.AlphaOutAnimation(achivStartDialog);
        isAchivDialogOpen = false;

        // A reward may have been collected while the overlay was open, so the alert icon is
        // recalculated.
        UpdateAchivBtn();
    }

    /**
     * Collects the 10-videos reward. Toast, coins and status 2 are set in that order, and the
     * button is disabled so a second tap cannot pay again. The view must be an ImageButton because
     * it is cast. The 50 coins here must stay in step with the plus_50 image PrepareAchivBtns
     * shows for this slot.
     */
    public void Achiv1Click(View view)
    {
        Constant.playSound(StartActivity.this, "coin");

        String message = "You received 50 coins";
        Constant.Languages lang = Constant.GetLanguage(StartActivity.this);
        if(lang == Constant.Languages.Russian)
        {
            message = "Вы получили 50 монет";
        }
        if(lang == Constant.Languages.French)
        {
            message = "Vous avez obtenu 50 pièces";
        }
        Toast.makeText(StartActivity.this, message, Toast.LENGTH_SHORT).show();

        // The coins are added after the toast is queued; the toast text states the same amount.
        Constant.AddCoinsCount(StartActivity.this, 50);

        // Status 2 means collected; PrepareAchivBtns then shows the done image and keeps the
        // button disabled on later openings.
        Constant.SetAchivVideo10Status(StartActivity.this, 2);

        // Disabled at once, since PrepareAchivBtns runs only when the overlay is opened again.
        view.setEnabled(false);

        ImageButton btn = (ImageButton)view;
        btn.setImageResource(R.drawable.achiv_done);
    }

    /**
     * Collects the 20-hints reward: 25 coins and status 2 for the lifeline counter, matching the
     * plus_25 image of this slot.
     */
    public void Achiv2Click(View view)
    {
        Constant.playSound(StartActivity.this, "coin");

        String message = "You received 25 coins";
        Constant.Languages lang = Constant.GetLanguage(StartActivity.this);
        if(lang == Constant.Languages.Russian)
        {
            message = "Вы получили 25 монет";
        }
        if(lang == Constant.Languages.French)
        {
            message = "Vous avez obtenu 25 pièces";
        }

        Toast.makeText(StartActivity.this, message, Toast.LENGTH_SHORT).show();

        Constant.AddCoinsCount(StartActivity.this, 25);

        Constant.SetAchivLifeline20Status(StartActivity.this, 2);

        view.setEnabled(false);

        ImageButton btn = (ImageButton)view;
        btn.setImageResource(R.drawable.achiv_done);
    }

    /**
     * Collects the 5-levels-from-the-1st-clue reward: 50 coins and status 2, matching the plus_50
     * image of this slot.
     */
    public void Achiv3Click(View view)
    {
        Constant.playSound(StartActivity.this, "coin");

        String message = "You received 50 coins";
        Constant.Languages lang = Constant.GetLanguage(StartActivity.this);
        if(lang == Constant.Languages.Russian)
        {
            message = "Вы получили 50 монет";
        }
        if(lang == Constant.Languages.French)
        {
            message = "Vous avez obtenu 50 pièces";
        }

        Toast.makeText(StartActivity.this, message, Toast.LENGTH_SHORT).show();

        Constant.AddCoinsCount(StartActivity.this, 50);

        Constant.SetAchiv5LevelNoLife1AssStatus(StartActivity.this, 2);

        view.setEnabled(false);

        ImageButton btn = (ImageButton)view;
        btn.setImageResource(R.drawable.achiv_done);
    }

    /**
     * Collects the 15-levels-from-the-1st-clue reward: 75 coins and status 2, matching the plus_75
     * image of this slot.
     */
    public void Achiv4Click(View view)
    {
        Constant.playSound(StartActivity.this, "coin");

        String message = "You received 75 coins";
        Constant.Languages lang = Constant.GetLanguage(StartActivity.this);
        if(lang == Constant.Languages.Russian)
        {
            message = "Вы получили 75 монет";
        }
        if(lang == Constant.Languages.French)
        {
            message = "Vous avez obtenu 75 pièces";
        }

        Toast.makeText(StartActivity.this, message, Toast.LENGTH_SHORT).show();

        Constant.AddCoinsCount(StartActivity.this, 75);

        Constant.SetAchiv15LevelNoLife1AssStatus(StartActivity.this, 2);

        view.setEnabled(false);

        ImageButton btn = (ImageButton)view;
        btn.setImageResource(R.drawable.achiv_done);
    }

    /**
     * Collects the 15-levels-from-the-2nd-clue reward: 50 coins and status 2, matching the plus_50
     * image of this slot.
     */
    public void Achiv5Click(View view)
    {
        Constant.playSound(StartActivity.this, "coin");

        String message = "You received 50 coins";
        Constant.Languages lang = Constant.GetLanguage(StartActivity.this);
        if(lang == Constant.Languages.Russian)
        {
            message = "Вы получили 50 монет";
        }
        if(lang == Constant.Languages.French)
        {
            message = "Vous avez obtenu 50 pièces";
        }

        Toast.makeText(StartActivity.this, message, Toast.LENGTH_SHORT).show();

        Constant.AddCoinsCount(StartActivity.this, 50);

        Constant.SetAchiv15LevelNoLife2AssStatus(StartActivity.this, 2);

        view.setEnabled(false);

        ImageButton btn = (ImageButton)view;
        btn.setImageResource(R.drawable.achiv_done);
    }

    /**
     * Collects the 15-levels-in-a-row reward: 75 coins and status 2, matching the plus_75 image of
     * this slot.
     */
    public void Achiv6Click(View view)
    {
        Constant.playSound(StartActivity.this, "coin");

        String message = "You received 75 coins";
        Constant.Languages lang = Constant.GetLanguage(StartActivity.this);
        if(lang == Constant.Languages.Russian)
        {
            message = "Вы получили 75 монет";
        }
        if(lang == Constant.Languages.French)
        {
            message = "Vous avez obtenu 75 pièces";
        }

        Toast.makeText(StartActivity.this, message, Toast.LENGTH_SHORT).show();

        Constant.AddCoinsCount(StartActivity.this, 75);

        Constant.SetAchiv15LevelNoLifeOnceStatus(StartActivity.this, 2);

        view.setEnabled(false);

        ImageButton btn = (ImageButton)view;
        btn.setImageResource(R.drawable.achiv_done);
    }

    /**
     * Collects the 50-levels-without-hints reward: 75 coins and status 2, matching the plus_75
     * image of this slot.
     */
    public void Achiv7Click(View view)
    {
        Constant.playSound(StartActivity.this, "coin");

        String message = "You received 75 coins";
        Constant.Languages lang = Constant.GetLanguage(StartActivity.this);
        if(lang == Constant.Languages.Russian)
        {
            message = "Вы получили 75 монет";
        }
        if(lang == Constant.Languages.French)
        {
            message = "Vous avez obtenu 75 pièces";
        }

        Toast.makeText(StartActivity.this, message, Toast.LENGTH_SHORT).show();

        Constant.AddCoinsCount(StartActivity.this, 75);

        Constant.SetAchiv50LevelNoLifeStatus(StartActivity.this, 2);

        view.setEnabled(false);

        ImageButton btn = (ImageButton)view;
        btn.setImageResource(R.drawable.achiv_done);
    }

    /**
     * Collects the 30-levels-at-a-time reward: 75 coins and status 2, matching the plus_75 image
     * of this slot.
     */
    public void Achiv8Click(View view)
    {
        Constant.playSound(StartActivity.this, "coin");

        String message = "You received 75 coins";
        Constant.Languages lang = Constant.GetLanguage(StartActivity.this);
        if(lang == Constant.Languages.Russian)
        {
            message = "Вы получили 75 монет";
        }
        if(lang == Constant.Languages.French)
        {
            message = "Vous avez obtenu 75 pièces";
        }

        Toast.makeText(StartActivity.this, message, Toast.LENGTH_SHORT).show();

        Constant.AddCoinsCount(StartActivity.this, 75);

        Constant.SetAchiv30LevelOnceStatus(StartActivity.this, 2);

        view.setEnabled(false);

        ImageButton btn = (ImageButton)view;
        btn.setImageResource(R.drawable.achiv_done);
    }

    /**
     * Sets each of the eight reward buttons from its stored status: 0 shows the greyed amount and
     * disables, 1 shows the amount and enables, 2 shows the done image and disables. Any other
     * status leaves the button as it was, which on a reused overlay is the state from the last
     * opening.
     */
    private void PrepareAchivBtns(LinearLayout dialog)
    {
        ImageButton achiv1btn = dialog.findViewById(R.id.achiv1btn);
        if(achiv1btn != null)
        {
            // Status is read fresh on each opening, so rewards that became available since the
            // last opening are enabled now.
            int Status = Constant.GetAchivVideo10Status(StartActivity.this);
            if(Status == 0)
            {
                //недоступно
                achiv1btn.setImageResource(R.drawable.plus_50_dis);
                achiv1btn.setEnabled(false);
            }
            if(Status == 1)
            {
                //доступно
                achiv1btn.setImageResource(R.drawable.plus_50);
                achiv1btn.setEnabled(true);
            }
            // The three checks are separate ifs, not else-if, but only one can match a given
            // value.
            if(Status == 2)
            {
                //уже забрал
                achiv1btn.setImageResource(R.drawable.achiv_done);
                // Adjusting bounds is switched off only for the done image, so its size does not
                // follow the amount images.
                achiv1btn.setAdjustViewBounds(false);
                achiv1btn.setEnabled(false);
            }
        }

        ImageButton achiv2btn = dialog.findViewById(R.id.achiv2btn);
        if(achiv2btn != null)
        {
            int Status = Constant.GetAchivLifeline20Status(StartActivity.this);
            if(Status == 0)
            {
                //недоступно
                achiv2btn.setImageResource(R.drawable.plus_25_dis);
                achiv2btn.setEnabled(false);
            }
            if(Status == 1)
            {
                //доступно
                achiv2btn.setImageResource(R.drawable.plus_25);
                achiv2btn.setEnabled(true);
            }
            if(Status == 2)
            {
                //уже забрал
                achiv2btn.setImageResource(R.drawable.achiv_done);
                achiv2btn.setAdjustViewBounds(false);
                achiv2btn.setEnabled(false);
            }
        }

        ImageButton achiv3btn = dialog.findViewById(R.id.achiv3btn);
        if(achiv3btn != null)
        {
            int Status = Constant.GetAchiv5LevelNoLife1AssStatus(StartActivity.this);
            if(Status == 0)
            {
                //недоступно
                achiv3btn.setImageResource(R.drawable.plus_50_dis);
                achiv3btn.setEnabled(false);
            }
            if(Status == 1)
            {
                //доступно
                achiv3btn.setImageResource(R.drawable.plus_50);
                achiv3btn.setEnabled(true);
            }
            if(Status == 2)
            {
                //уже забрал
                achiv3btn.setImageResource(R.drawable.achiv_done);
                achiv3btn.setAdjustViewBounds(false);
                achiv3btn.setEnabled(false);
            }
        }

        ImageButton achiv4btn = dialog.findViewById(R.id.achiv4btn);
        if(achiv4btn != null)
        {
            int Status = Constant.GetAchiv15LevelNoLife1AssStatus(StartActivity.this);
            if(Status == 0)
            {
                //недоступно
                achiv4btn.setImageResource(R.drawable.plus_75_dis);
                achiv4btn.setEnabled(false);
            }
            if(Status == 1)
            {
                //доступно
                achiv4btn.setImageResource(R.drawable.plus_75);
                achiv4btn.setEnabled(true);
            }
            if(Status == 2)
            {
                //уже забрал
                achiv4btn.setImageResource(R.drawable.achiv_done);
                achiv4btn.setAdjustViewBounds(false);
                achiv4btn.setEnabled(false);
            }
        }

        ImageButton achiv5btn = dialog.findViewById(R.id.achiv5btn);
        if(achiv5btn != null)
        {
            int Status = Constant.GetAchiv15LevelNoLife2AssStatus(StartActivity.this);
            if(Status == 0)
            {
                //недоступно
                achiv5btn.setImageResource(R.drawable.plus_50_dis);
                achiv5btn.setEnabled(false);
            }
            if(Status == 1)
            {
                //доступно
                achiv5btn.setImageResource(R.drawable.plus_50);
                achiv5btn.setEnabled(true);
            }
            if(Status == 2)
            {
                //уже забрал
                achiv5btn.setImageResource(R.drawable.achiv_done);
                achiv5btn.setAdjustViewBounds(false);
                achiv5btn.setEnabled(false);
            }
        }

        ImageButton achiv6btn = dialog.findViewById(R.id.achiv6btn);
        if(achiv6btn != null)
        {
            int Status = Constant.GetAchiv15LevelNoLifeOnceStatus(StartActivity.this);
            if(Status == 0)
            {
                //недоступно
                achiv6btn.setImageResource(R.drawable.plus_75_dis);
                achiv6btn.setEnabled(false);
            }
            if(Status == 1)
            {
                //доступно
                achiv6btn.setImageResource(R.drawable.plus_75);
                achiv6btn.setEnabled(true);
            }
            if(Status == 2)
            {
                //уже забрал
                achiv6btn.setImageResource(R.drawable.achiv_done);
                achiv6btn.setAdjustViewBounds(false);
                achiv6btn.setEnabled(false);
            }
        }

        ImageButton achiv7btn = dialog.findViewById(R.id.achiv7btn);
        if(achiv7btn != null)
        {
            int Status = Constant.GetAchiv50LevelNoLifeStatus(StartActivity.this);
            if(Status == 0)
            {
                //недоступно
                achiv7btn.setImageResource(R.drawable.plus_75_dis);
                achiv7btn.setEnabled(false);
            }
            if(Status == 1)
            {
                //доступно
                achiv7btn.setImageResource(R.drawable.plus_75);
                achiv7btn.setEnabled(true);
            }
            if(Status == 2)
            {
                //уже забрал
                achiv7btn.setImageResource(R.drawable.achiv_done);
                achiv7btn.setAdjustViewBounds(false);
                achiv7btn.setEnabled(false);
            }
        }

        ImageButton achiv8btn = dialog.findViewById(R.id.achiv8btn);
        if(achiv8btn != null)
        {
            int Status = Constant.GetAchiv30LevelOnceStatus(StartActivity.this);
            if(Status == 0)
            {
                //недоступно
                achiv8btn.setImageResource(R.drawable.plus_75_dis);
                achiv8btn.setEnabled(false);
            }
            if(Status == 1)
            {
                //доступно
                achiv8btn.setImageResource(R.drawable.plus_75);
                achiv8btn.setEnabled(true);
            }
            if(Status == 2)
            {
                //уже забрал
                achiv8btn.setImageResource(R.drawable.achiv_done);
                achiv8btn.setAdjustViewBounds(false);
                achiv8btn.setEnabled(false);
            }
        }
    }

    /**
     * Writes each achievement line as its description plus "(current/target)". Russian is the
     * default text, so any language other than English or French gets the Russian lines.
     */
    private void PrepareAchivTexts(LinearLayout dialog)
    {
        //получим язык
        Constant.Languages lang = Constant.GetLanguage(StartActivity.this);

        AutoResizeTextView textView = dialog.findViewById(R.id.achiv1);
        if (textView != null) {
            textView.setTextSizeFull(15, Constant.startDensity);
            // The counter is shown as stored and not capped at the target.
            int current = Constant.GetAchivVideo10(this);

            // For example, 7 watched videos in English gives "Watch video 10 times (7/10)".
            String achiv1 = "Посмотреть видео 10 раз (" + current + "/10)";
            if (lang == Constant.Languages.English) {
                achiv1 = "Watch video 10 times (" + current + "/10)";
            }
            if (lang == Constant.Languages.French)
            {
                achiv1 = "Regarder 10 vidéos (" + current + "/10)";
            }

            textView.setTextAutoSize(achiv1);
        }

        AutoResizeTextView textView2 = dialog.findViewById(R.id.achiv2);
        if (textView2 != null) {
            textView2.setTextSizeFull(15, Constant.startDensity);
            int current = Constant.GetAchivLifeline20(this);

            String achiv2 = "Использовать подсказки 20 раз (" + current + "/20)";
            if (lang == Constant.Languages.English) {
                achiv2 = "Use hints 20 times (" + current + "/20)";
            }
            if (lang == Constant.Languages.French)
            {
                achiv2 = "Utiliser 20 indices (" + current + "/20)";
            }
            textView2.setTextAutoSize(achiv2);
        }

        AutoResizeTextView textView3 = dialog.findViewById(R.id.achiv3);
        if (textView3 != null) {
            textView3.setTextSizeFull(15, Constant.startDensity);
            int current = Constant.GetAchiv5LevelNoLife1Ass(this);

            String achiv3 = "Отгадать 5 уровней без подсказки с 1-й ассоциации (" + current + "/5)";
            if (lang == Constant.Languages.English) {
                achiv3 = "Guess 5 levels without a clue from the 1st association (" + current + "/5)";
            }
            if (lang == Constant.Languages.French)
            {
                achiv3 = "Devinez 5 niveaux sans indice de la 1ère association (" + current + "/5)";
            }
            textView3.setTextAutoSize(achiv3);
        }

        AutoResizeTextView textView4 = dialog.findViewById(R.id.achiv4);
        if (textView4 != null) {
            textView4.setTextSizeFull(15, Constant.startDensity);
            int current = Constant.GetAchiv15LevelNoLife1Ass(this);

            String achiv4 = "Отгадать 15 уровней без подсказки с 1-й ассоциации (" + current + "/15)";
            if (lang == Constant.Languages.English) {
                achiv4 = "Guess 15 levels without a clue from the 1st association (" + current + "/15)";
            }
            if (lang == Constant.Languages.French)
            {
                achiv4 = "Devinez 15 niveaux sans indice de la 1ère association (" + current + "/15)";
            }
            textView4.setTextAutoSize(achiv4);
        }

        AutoResizeTextView textView5 = dialog.findViewById(R.id.achiv5);
        if (textView5 != null) {
            textView5.setTextSizeFull(15, Constant.startDensity);
            int current = Constant.GetAchiv15LevelNoLife2Ass(this);

            String achiv5 = "Отгадать 15 уровней без подсказки со 2-й ассоциации (" + current + "/15)";
            if (lang == Constant.Languages.English) {
                achiv5 = "Guess 15 levels without a clue from the 2nd association (" + current + "/15)";
            }
            if (lang == Constant.Languages.French)
            {
                achiv5 = "Devinez 15 niveaux sans indice de la 2ème association (" + current + "/15)";
            }
            textView5.setTextAutoSize(achiv5);
        }

        AutoResizeTextView textView6 = dialog.findViewById(R.id.achiv6);
        if (textView6 != null) {
            textView6.setTextSizeFull(15, Constant.startDensity);
            int current = Constant.GetAchiv15LevelNoLifeOnce(this);

            // This line's counter is the in-a-row streak that onCreate resets when its status is 0
            // and isInit is set.
            String achiv6 = "Отгадать 15 уровней подряд без подсказки (" + current + "/15)";
            if (lang == Constant.Languages.English) {
                achiv6 = "Guess 15 levels at a time without a hint (" + current + "/15)";
            }
            if (lang == Constant.Languages.French)
            {
                achiv6 = "Devinez 15 niveaux à la fois sans indice (" + current + "/15)";
            }
            textView6.setTextAutoSize(achiv6);
        }

        AutoResizeTextView textView7 = dialog.findViewById(R.id.achiv7);
        if (textView7 != null) {
            textView7.setTextSizeFull(15, Constant.startDensity);

            int current = Constant.GetAchiv50LevelNoLife(this);

            String achiv7 = "Отгадать 50 уровней без подсказок (" + current + "/50)";
            if (lang == Constant.Languages.English) {
                achiv7 = "Guess 50 levels without hints (" + current + "/50)";
            }
            if (lang == Constant.Languages.French)
            {
                achiv7 = "Terminer 50 niveaux sans aucun indice (" + current + "/50)";
            }
            textView7.setTextAutoSize(achiv7);
        }

        AutoResizeTextView textView8 = dialog.findViewById(R.id.achiv8);
        if (textView8 != null) {
            textView8.setTextSizeFull(15, Constant.startDensity);

            int current = Constant.GetAchiv30LevelOnce(this);

            String achiv8 = "Отгадать 30 уровней за один раз (" + current + "/30)";
            if (lang == Constant.Languages.English) {
                achiv8 = "Guess 30 levels at a time (" + current + "/30)";
            }
            if (lang == Constant.Languages.French)
            {
                achiv8 = "Devinez 30 niveaux à la fois (" + current + "/30)";
            }
            textView8.setTextAutoSize(achiv8);
        }
    }

    /**
     * Opens the achievement overlay. It inflates the stub on first use, refills texts and buttons
     * from current values on every opening, shows a one-time hint when a reward is ready, then
     * fades in.
     */
    public void ShowAchivments(View view)
    {
        if(view != null)
        {
            Constant.playSound(StartActivity.this, "button_click");
        }

        // Guarded because a second inflate of the same stub would fail.
        if(!achivInflated)
        {
            achivInflated = true;
            ViewStub achivStub = StartActivity.this.findViewById(R.id.achiv_start_stub);
            // Inflating replaces the stub with the layout that holds achivStartDialog.
            achivStub.inflate();
        }

        LinearLayout achivStartDialog = StartActivity.this.findViewById(R.id.achivStartDialog);
        if (achivStartDialog == null) {
            return;
        }
        //наполним текст

        Constant.Languages lang = Constant.GetLanguage(StartActivity.this);

        //заголовок
        AutoResizeTextView header = achivStartDialog.findViewById(R.id.achivments_header);
        if (header != null) {
            header.setTextSizeFull(25, Constant.startDensity);
            if (lang == Constant.Languages.Russian) {
                header.setTextAutoSize("Достижения");
            }
            if (lang == Constant.Languages.English) {
                header.setTextAutoSize("Achievements");
            }
            if (lang == Constant.Languages.French)
            {
                header.setTextAutoSize("Réussites");
            }
        }
        //сами достижения
        PrepareAchivTexts(achivStartDialog);

        //активируем кнопки что могут активироваться
        PrepareAchivBtns(achivStartDialog);

        // The hint is considered only when at least one reward can be collected.
        boolean achivAvailable = Constant.CheckAchivAvailable(this, lang);
        if(achivAvailable)
        {
            // MessageAchivShowed is checked per language; the hint is shown only when it returns
            // false.
            boolean showedCheck = Constant.MessageAchivShowed(StartActivity.this, lang);
            //если уже показывали, не будем мешать
            if(!showedCheck)
            {
                String message = null;
                if(lang == Constant.Languages.Russian)
                {
                    message = "Нажмите на монеты, чтобы забрать награду за достижение";
                }
                if(lang == Constant.Languages.English)
                {
                    message = "Click on the coins to collect the achievement reward";
                }
                if(lang == Constant.Languages.French)
                {
                    message = "Cliquez sur l'icône de la pièce pour récupérer la récompense de la réussite";
                }
                if(message != null)
                {
                    Constant.ShowInfoMessage(this, message, Constant.startDensity);
                }
            }
        }

        //анимация появления
        Constant.AlphaComeAnimation(achivStartDialog);

        // Set last, after the overlay is ready, so back closes it only when it is really shown.
        isAchivDialogOpen = true;
    }

    /**
     * Pays out a coin gift stored by GetGiftSize: shows the bonus dialog, adds the coins and sets
     * the stored size to 0, so the same gift is not paid twice.
     */
    private void ChechOnStartGift()
    {
        int giftSize = Constant.GetGiftSize(this);
        // Zero or negative sizes mean no gift; for example, a stored 30 shows "30", adds 30 coins
        // and then stores 0.
        if(giftSize > 0)
        {
            //покажем окно подарка
            ShowInfoCoinsMessage(giftSize);
            //добавляем
            Constant.AddCoinsCount(this, giftSize);
            //и сбрасываем
            Constant.SetGiftSize(this,0);
        }
    }

    /**
     * Settles the server address once per process, guarded by the static Constant.ServerLoaded
     * flag.
     */
    private void ServerConnection()
    {
        // API 23 and up read the address from a DynamoDB table in LoadLink; older versions use the
        // fixed fallback at once.
        if (Build.VERSION.SDK_INT > 22) {
            if(!Constant.ServerLoaded) {
                LoadLink();
            }
        } else
        {
            // The fallback path sets the link and rebuilds restService through ServerLoaded in the
            // same call.
            if(!Constant.ServerLoaded) {
                Constant.ServerLink = "http://203.0.113.10:905/";
                ServerLoaded();
            }
        }
    }

    /**
     * Opens the system share chooser with an invitation text in the current language. English is
     * the default for any language other than Russian or French.
     */
    private void ShareFriends()
    {
        // Debounce: taps at 10.0 s and 11.5 s of elapsed time are 1500 ms apart, so the second is
        // ignored; a tap at 12.1 s would be accepted.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        Constant.Languages lang = Constant.GetLanguage(this);
        try
        {
            Intent shareIntent = new Intent();

            // Store links for both platforms are put in the shared text.
            String message = "I want to invite you to play the game \"Guess the word - 5 Clues\" for Android or iOS.\n Google Play: https://play.google.com/store/apps/details?id=com.garbevan.guessword\nAppStore: https://apps.apple.com/app/idAPP_STORE_ID_EN";
            if(lang == Constant.Languages.Russian)
            {
                message = "Хочу порекомендовать игру \"Угадай слово - Ассоциации\" на Android или на iOS.\n Google Play: https://play.google.com/store/apps/details?id=com.garbevan.guessword\nAppStore: https://apps.apple.com/app/idAPP_STORE_ID_RU";
            }
            if(lang == Constant.Languages.French)
            {
                message = "Je veux vous inviter à jouer au jeu \"Devinez le mot - 5 indices\" pour android et ios .\n Jeu de Google: https://play.google.com/store/apps/details?id=com.garbevan.guessword\nAppStore: https://apps.apple.com/app/idAPP_STORE_ID_FR";
            }

            // ACTION_SEND with text/plain lets any app that accepts plain text take the message.
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, message);
            String subject = "EXTRA_SUBJECT";
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            String shareLabel = "Share link";
            if(lang == Constant.Languages.Russian)
            {
                shareLabel = "Поделиться ссылкой";
            }
            if(lang == Constant.Languages.French)
            {
                shareLabel = "Lien de partage";
            }

            // A chooser is used so the player picks the target app; the listed exceptions are
            // caught and ignored, so a failed share does nothing visible.
            startActivity(Intent.createChooser(shareIntent, shareLabel));
        }
        catch (NullPointerException | ActivityNotFoundException | IllegalArgumentException ex)
        {
        }
    }

    /**
     * Computes the shared text scale once per process from the screen height, stored in
     * Constant.startDensity.
     */
    private void TakeDensity()
    {
        // densityTaked is static, so later activity instances and recreate() keep the first value.
        if(!Constant.densityTaked)
        {
            Constant.densityTaked = true;

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            //height
            int screenHeight = metrics.heightPixels;
            // For example, a screen 1920 px high gives 1920 / 580 ≈ 3.31, so setTextSizeFull(20,
            // …) and the 18 * startDensity edit text size grow with the screen height.
            Constant.startDensity = (float)screenHeight / 580;
        }
    }

    /**
     * Asks Appodeal's consent manager for the current consent state, stores it and shows the
     * consent form if required. Either outcome ends in Constant.InitAdvert.
     */
    private void CheckOnGdpr()
    {
        // Once banners are initialized, consent has already been handled in this process, so the
        // call does nothing; this is why choosing a language again from settings adds no second
        // form.
        if(Appodeal.isInitialized(Appodeal.BANNER)) {
            return;
        }
        // Offline, the method returns without InitAdvert, so ads are not initialized on this pass.
        if(!Constant.CheckOnInet(this, false))
        {
            return;
        }

        // The progress indicator stays until one of the callbacks closes it.
        Constant.createAndShowProgress(this);

        // Both branches close the progress indicator and call InitAdvert once, so ad setup goes
        // ahead even when the consent update fails.
        ConsentInfoUpdateCallback callback = new ConsentInfoUpdateCallback() {
            @Override
            public void onUpdated() {
                ConsentStatus status = ConsentManager.getStatus();
                Constant.SetGdprStatus(StartActivity.this, status.getStatusName());
                // The form is shown only when the consent manager requires it; otherwise the
                // dismissed callback still fires, so progress is closed and ads are initialized in
                // both cases.
                ConsentManager.loadAndShowConsentFormIfRequired(StartActivity.this,
                        new OnConsentFormDismissedListener() {
                            @Override
                            public void onConsentFormDismissed(ConsentManagerError consentError) {
                                // The status is read again after the form, since the player's
                                // choice may have changed it.
                                ConsentStatus status = ConsentManager.getStatus();
                                Constant.SetGdprStatus(StartActivity.this, status.getStatusName());
                                Constant.closeProgress(StartActivity.this);
                                Constant.InitAdvert(StartActivity.this);
                            }
                        });
            }

            // On failure no status is stored, and ads are initialized with whatever status was
            // saved before.
            @Override
            public void onFailed(ConsentManagerError consentManagerError) {
                Constant.closeProgress(StartActivity.this);
                Constant.InitAdvert(StartActivity.this);
            }
        };
        // Built with the Appodeal key from Constant and the SDK version.
        ConsentUpdateRequestParameters parameters = new ConsentUpdateRequestParameters(
                this,
                Constant.appodealKey,
                false,
                "Appodeal",
                Appodeal.getVersion());

        // Starts the asynchronous update; the callbacks above run when it finishes.
        ConsentManager.requestConsentInfoUpdate(parameters, callback);
    }

    /**
     * Lets the player change the ad-tracking choice from settings by loading and showing the
     * consent form even when the manager would not require it.
     */
    private void ShowGdprForceDialog()
    {
        if(!Constant.CheckOnInet(this, true))
        {
            return;
        }

        ConsentStatus status = Constant.GetGdprStatus(StartActivity.this);
        // Only the Obtained and Required statuses continue, the same condition SettingsClick uses
        // to show the button that leads here.
        if (status != ConsentStatus.Obtained && status != ConsentStatus.Required) {
            return;
        }

        Constant.createAndShowProgress(this);

        ConsentInfoUpdateCallback callback = new ConsentInfoUpdateCallback() {
            @Override
            public void onUpdated() {
                ConsentStatus status = ConsentManager.getStatus();
                Constant.SetGdprStatus(StartActivity.this, status.getStatusName());
                // load() then show() shows the form directly instead of going through
                // loadAndShowConsentFormIfRequired.
                ConsentManager.load(StartActivity.this, new OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {

                        consentForm.show(StartActivity.this, new OnConsentFormDismissedListener() {
                            @Override
                            public void onConsentFormDismissed(ConsentManagerError consentError) {
                                Constant.closeProgress(StartActivity.this);

                                Constant.InitAdvert(StartActivity.this);
                            }
                        });
                    }
                }, new OnConsentFormLoadFailureListener() {
                    // A load failure only closes the progress indicator; InitAdvert is called only
                    // after the form has been shown and dismissed.
                    @Override
                    public void onConsentFormLoadFailure(ConsentManagerError consentError) {

                        Constant.closeProgress(StartActivity.this);
                    }
                });
            }

            // Failing to refresh the consent state leaves everything as it was apart from closing
            // the progress indicator.
            @Override
            public void onFailed(ConsentManagerError consentManagerError) {
                Constant.closeProgress(StartActivity.this);
            }
        };
        ConsentUpdateRequestParameters parameters = new ConsentUpdateRequestParameters(
                this,
                Constant.appodealKey,
                false,
                "Appodeal",
                Appodeal.getVersion());

        ConsentManager.requestConsentInfoUpdate(parameters, callback);
    }

    /**
     * Milliseconds in one day: 1000 * 60 * 60 * 24 = 86,400,000, within int range.
     */
    int dayInMillConst = 1000*60*60*24;
    /**
     * Coins per day of the streak, indexed by day minus one: day 1 gives 3 and day 6 gives 20.
     */
    int[] coinsRewards = new int[] {3,5,7,10,15, 20};

    /**
     * Grants the daily reward at most once per calendar day and tracks a streak of up to six days
     * that starts again at day 1 after a missed day or after day 6.
     */
    private void CheckDailyReward()
    {
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(StartActivity.this);
        SharedPreferences.Editor editor = sPref.edit();
        // A missing date reads as 0, so on the first check passedDays is very large and the streak
        // starts at day 1.
        long millisLastDaily = sPref.getLong("rewardedLastDate", 0);
        long dayCount = sPref.getLong("rewardedDayCount", 0);
        Date d = Calendar.getInstance().getTime();
        // Formatting and re-parsing with a date-only pattern cuts the current time back to local
        // midnight.
        DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        String formattedDate = df.format(d);
        try {
            // For example, a check on Tuesday at 15:00 yields Tuesday 00:00, so any check later
            // the same day gives the same value.
            Date date = df.parse(formattedDate);
            long diffInMillies = date.getTime() - millisLastDaily;
            // Integer division in whole days: stored Monday 00:00 and today Tuesday 00:00 give 1;
            // Monday to Thursday gives 3.
            long passedDays = diffInMillies / dayInMillConst;
            // A second check on the same day stops here, so no reward and no dialog.
            if(passedDays == 0)
            {
                return;
            }
            //подарок
            //запомним сегодняшнюю дату
            editor.putLong("rewardedLastDate", date.getTime());
            editor.apply();
            //дни
            if(passedDays == 1)
            {
                // A check on the next day extends the streak; after day 6 it wraps, so 6 becomes 7
                // and is set back to 1.
                dayCount++;
                if(dayCount > 6)
                {
                    //сбрасываем на 1
                    dayCount = 1;
                }
            }
            // Missing one or more days breaks the streak and starts again at day 1.
            if(passedDays > 1)
            {
                dayCount = 1;
            }
            // apply() updates the in-memory preferences at once, so the re-read below sees this
            // value.
            editor.putLong("rewardedDayCount", dayCount);
            editor.apply();

            //пересчитаем дни
            dayCount = sPref.getLong("rewardedDayCount", 0);

            //покажем диалог
            ShowDailyDialog((int)dayCount - 1);

        } catch (ParseException e) {
            e.printStackTrace();
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }
    }

    Boolean dailyDialogOpen = false;
    /**
     * Guards the one-time inflation of the daily stub.
     */
    Boolean dailyInflated = false;

    /**
     * Pays the reward for dayIndex, counted from 0, and shows the six-day strip with past days
     * unshadowed and today labelled.
     */
    private void ShowDailyDialog(int dayIndex)
    {
        // Inflated only once, for the same reason as the achievement and rate stubs.
        if(!dailyInflated)
        {
            dailyInflated = true;
            ViewStub dailyStub = StartActivity.this.findViewById(R.id.daily_stub);
            dailyStub.inflate();
        }

        // Without the inflated layout the method returns before any coins are added.
        LinearLayout dailyDialog = StartActivity.this.findViewById(R.id.dailyDialog);
        if (dailyDialog == null) {
            return;
        }

        Constant.Languages lang = Constant.GetLanguage(StartActivity.this);

        Constant.playSound(StartActivity.this, "coin");
        // Coins are added before the texts and shadows are checked, so if any of those views is
        // missing the coins are still paid but the overlay is not shown. For example, dayIndex 2
        // adds 7 coins.
        Constant.AddCoinsCount(StartActivity.this, coinsRewards[dayIndex]);

        //заголовок
        AutoResizeTextView header = dailyDialog.findViewById(R.id.dialog_daily_header);
        if (header != null) {
            header.setTextSizeFull(20, Constant.startDensity);
            if (lang == Constant.Languages.Russian) {
                header.setTextAutoSize("Ежедневная награда");
            }
            if (lang == Constant.Languages.English) {
                header.setTextAutoSize("Daily reward");
            }
            if (lang == Constant.Languages.French) {
                header.setTextAutoSize("récompense quotidienne");
            }
        }

        AutoResizeTextView close = dailyDialog.findViewById(R.id.dialog_daily_close);
        if (close != null) {
            close.setTextSizeFull(20, Constant.startDensity);
            if (lang == Constant.Languages.Russian) {
                close.setTextAutoSize("закрыть");
            }
            if (lang == Constant.Languages.English) {
                close.setTextAutoSize("close");
            }
            if (lang == Constant.Languages.French) {
                close.setTextAutoSize("fermer");
            }
            close.setOnClickListener(v -> {
                Constant.playSound(StartActivity.this, "button_click");
                Constant.AlphaOutAnimation(dailyDialog);
                dailyDialogOpen = false;
            });
        }


        //ежедневные текста
        AutoResizeTextView text1 = dailyDialog.findViewById(R.id.dialog_daily_text1);
        AutoResizeTextView text2 = dailyDialog.findViewById(R.id.dialog_daily_text2);
        AutoResizeTextView text3 = dailyDialog.findViewById(R.id.dialog_daily_text3);
        AutoResizeTextView text4 = dailyDialog.findViewById(R.id.dialog_daily_text4);
        AutoResizeTextView text5 = dailyDialog.findViewById(R.id.dialog_daily_text5);
        AutoResizeTextView text6 = dailyDialog.findViewById(R.id.dialog_daily_text6);
        // The lists keep day order so index i matches day i + 1 for both texts and shadows.
        ArrayList<AutoResizeTextView> dailyTexts = new ArrayList<AutoResizeTextView>()
        {
            {
                add(text1);
                add(text2);
                add(text3);
                add(text4);
                add(text5);
                add(text6);
            }
        };

        FrameLayout shadow1 = dailyDialog.findViewById(R.id.dailyShadowFrame1);
        FrameLayout shadow2 = dailyDialog.findViewById(R.id.dailyShadowFrame2);
        FrameLayout shadow3 = dailyDialog.findViewById(R.id.dailyShadowFrame3);
        FrameLayout shadow4 = dailyDialog.findViewById(R.id.dailyShadowFrame4);
        FrameLayout shadow5 = dailyDialog.findViewById(R.id.dailyShadowFrame5);
        FrameLayout shadow6 = dailyDialog.findViewById(R.id.dailyShadowFrame6);
        ArrayList<FrameLayout> shadows = new ArrayList<FrameLayout>()
        {
            {
                add(shadow1);
                add(shadow2);
                add(shadow3);
                add(shadow4);
                add(shadow5);
                add(shadow6);
            }
        };

        // Every text and shadow must exist before any is touched, since the loops and the
        // get(dayIndex) below would fail on null.
        if(text1 != null &&
                text2 != null &&
                text3 != null &&
                text4 != null &&
                text5 != null &&
                text6 != null &&
                shadow1 != null &&
                shadow2 != null &&
                shadow3 != null &&
                shadow4 != null &&
                shadow5 != null &&
                shadow6 != null)
        {
            // For example, dayIndex 2 hides the shadows of days 1 to 3 and leaves days 4 to 6
            // shadowed; shadows are never made visible here.
            for (int i = 0; i < shadows.size(); i++) {
                //у всех пройденных дней скроем тень
                if(i <= dayIndex)
                {
                    shadows.get(i).setVisibility(View.INVISIBLE);
                }
            }

            //сразу день
            for (int i = 0; i < dailyTexts.size(); i++) {
                dailyTexts.get(i).setTextSizeFull(15, Constant.startDensity);
                if (lang == Constant.Languages.Russian) {
                    dailyTexts.get(i).setTextAutoSize("день " + (i + 1));
                }
                if (lang == Constant.Languages.English) {
                    dailyTexts.get(i).setTextAutoSize("day " + (i + 1));
                }
                if (lang == Constant.Languages.French)
                {
                    dailyTexts.get(i).setTextAutoSize("Jour " + (i + 1));
                }
            }
            // Today's label replaces its "day N" label, so for dayIndex 2 the strip reads day 1,
            // day 2, today, day 4, day 5, day 6.
            if (lang == Constant.Languages.Russian) {
                dailyTexts.get(dayIndex).setTextAutoSize("сегодня");
            }
            if (lang == Constant.Languages.English) {
                dailyTexts.get(dayIndex).setTextAutoSize("today");
            }
            if(lang == Constant.Languages.French)
            {
                dailyTexts.get(dayIndex).setTextAutoSize("aujourd'hui");
            }

            // Fades in only when all twelve views were found.
            Constant.AlphaComeAnimation(dailyDialog);

            dailyDialogOpen = true;
        }
    }

    /**
     * Looks up the game server address in a DynamoDB table using Cognito credentials and stores it
     * in Constant.ServerLink. Offline, it returns without marking the server loaded, so the next
     * onCreate tries again.
     */
    private void LoadLink()
    {
        if(!isOnline())
        {
            return;
        }

        // Unauthenticated Cognito identity-pool credentials for the eu-central-1 region sign the
        // DynamoDB requests.
        CognitoCredentialsProvider provider = new CognitoCredentialsProvider(
                "YOUR_COGNITO_IDENTITY_POOL_ID",
                Regions.EU_CENTRAL_1
        );

        // The client is set to the same region as the identity pool.
        AmazonDynamoDBClient client = new AmazonDynamoDBClient(provider);
        client.setRegion(Region.getRegion(Regions.EU_CENTRAL_1));
        // The scan is a network call, which Android does not allow on the main thread, so it runs
        // on a new thread; ServerLink and restService are set from that thread.
        Runnable runnable = () -> {
            try {
                String table = "apps_server";
                ScanRequest scanRequest = new ScanRequest().withTableName(table);
                // Scans the whole table; only the first item returned is used.
                ScanResult result = client.scan(scanRequest);
                int count = result.getCount();
                // An empty table falls back to the fixed address.
                if (count == 0) {
                    Constant.ServerLink = "http://203.0.113.10:905/";
                    ServerLoaded();
                } else {
                    String keyName = "name";
                    // The address is the string value of the first item's "name" attribute.
                    Map<String, AttributeValue> attrs = result.getItems().get(0);
                    AttributeValue val = attrs.get(keyName);
                    Constant.ServerLink = val.getS();
                    ServerLoaded();
                }
            } catch (Exception e) {
                // Any failure, including a missing "name" attribute, also falls back to the fixed
                // address and rebuilds restService inline, matching what ServerLoaded does.
                Constant.ServerLink = "http://203.0.113.10:905/";
                restService = new RestService();
                Constant.ServerLoaded = true;
            }
        };

        // The thread is started and not joined; onCreate goes on at once with the restService
        // built earlier.
        Thread th = new Thread(runnable);
        th.start();
    }

    /**
     * Rebuilds restService after ServerLink has been set and marks the server as loaded for the
     * rest of the process.
     */
    private void ServerLoaded()
    {
        // The rebuild follows every assignment of ServerLink in this class, so later requests use
        // a service created after the link changed.
        restService = new RestService();
        Constant.ServerLoaded = true;
    }

    /**
     * Shows the feedback form. Send hands the typed text to WriteToUsClick and leaves the dialog
     * open until the request succeeds.
     */
    public void ShowWriteDialog(View view)
    {
        // The settings dialog calls this with null after playing its own sound, so no second sound
        // plays.
        if(view != null)
        {
            Constant.playSound(StartActivity.this, "dialog");
        }
        final Dialog dialogWrite = new Dialog(StartActivity.this, R.style.cust_dialog_promo);//style id
        dialogWrite.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogWrite.setContentView(R.layout.dialog_writetous);
        dialogWrite.setCancelable(true);
        Window window = dialogWrite.getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        Constant.Languages lang = Constant.GetLanguage(StartActivity.this);
        //header
        AutoResizeTextView headerTextView = dialogWrite.findViewById(R.id.writeUsHeader);
        if (headerTextView != null) {
            headerTextView.setTextSizeFull(20, Constant.startDensity);
            if (lang == Constant.Languages.Russian) {
                headerTextView.setTextAutoSize("напишите ваше сообщение");
            }
            if (lang == Constant.Languages.English) {
                headerTextView.setTextAutoSize("write your message");
            }
            if (lang == Constant.Languages.French)
            {
                headerTextView.setTextAutoSize("envoyez-nous un message ou une question");
            }
        }

        //send
        AutoResizeTextView send = dialogWrite.findViewById(R.id.writeUsSend);
        if (send != null) {
            send.SetSigleLineAutoResize(true);
            send.setTextSizeFull(20, Constant.startDensity);
            if (lang == Constant.Languages.Russian) {
                send.setTextAutoSize("отправить");
            }
            if (lang == Constant.Languages.English) {
                send.setTextAutoSize("send");
            }
            if (lang == Constant.Languages.French)
            {
                send.setTextAutoSize("envoyer");
            }
            // The text is read at tap time, not when the dialog is built.
            send.setOnClickListener(v -> {
                Constant.playSound(StartActivity.this, "button_click");
                //пошли сообщение
                EditText editText = dialogWrite.findViewById(R.id.writeus_message_edit);
                String message = "";
                if (editText != null) {
                    message = editText.getText().toString();
                }
                // The dialog is passed along so the request can close it only after a success.
                WriteToUsClick(message, dialogWrite);
            });
        }

        //cancel
        AutoResizeTextView cancel = dialogWrite.findViewById(R.id.writeUsCancel);
        if (cancel != null) {
            cancel.SetSigleLineAutoResize(true);
            cancel.setTextSizeFull(20, Constant.startDensity);
            if (lang == Constant.Languages.Russian) {
                cancel.setTextAutoSize("закрыть");
            }
            if (lang == Constant.Languages.English) {
                cancel.setTextAutoSize("close");
            }
            if (lang == Constant.Languages.French)
            {
                cancel.setTextAutoSize("Fermer");
            }
            cancel.setOnClickListener(v -> {
                Constant.playSound(StartActivity.this, "button_click");
                dialogWrite.cancel();
            });
        }

        EditText writeUsEditText = dialogWrite.findViewById(R.id.writeus_message_edit);
        if (writeUsEditText != null) {
            // The edit text size is set in pixels from startDensity, for example 18 * 3.31 ≈ 59.6
            // px.
            writeUsEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18 * Constant.startDensity);
        }

        dialogWrite.show();
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    /**
     * Sends the feedback text to the server. It checks the connection, hides the keyboard and
     * rejects empty input before showing progress.
     */
    public void WriteToUsClick(String message, Dialog d)
    {
        // Here the second argument is true, unlike the startup checks that pass false.
        if(!Constant.CheckOnInet(this, true))
        {
            return;
        }

        //закроем клавиатуру если открыта
        EditText editText = d.findViewById(R.id.writeus_message_edit);
        if(editText != null)
        {
            InputMethodManager imm = (InputMethodManager) StartActivity.this.getSystemService(INPUT_METHOD_SERVICE);
            if(imm != null) {
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        }

        // Only a null or zero-length text is rejected; text made of spaces is sent as is.
        if(message == null)
        {
            Constant.ShowInfoMessage(StartActivity.this, "enter your message", Constant.startDensity);
            return;
        }

        if(message.isEmpty())
        {
            Constant.ShowInfoMessage(StartActivity.this, "enter your message", Constant.startDensity);
            return;
        }

        Constant.createAndShowProgress(StartActivity.this);

        WriteToUsInfo info = new WriteToUsInfo();
        info.package_name = getPackageName();
        info.message = message;
        // user_id is sent as 0.
        info.user_id = 0;

        // Runs asynchronously; the progress indicator covers the screen until a callback closes
        // it.
        restService.getService().WriteToUs(info, new Callback<SimpleResult>() {
            @Override
            public void success(SimpleResult simpleResult, Response response) {
                   // Only a success closes the form, so the typed text stays for another try after
                   // a failure.
                   Constant.closeProgress(StartActivity.this);
                   d.dismiss();
                   Toast.makeText(StartActivity.this, "Message send", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure the form stays open with its text; only the progress indicator is
                // closed.
                Constant.closeProgress(StartActivity.this);
                Toast.makeText(StartActivity.this, "Connection error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows a non-cancelable bonus dialog with the coin amount; the coins themselves are added by
     * the caller, ChechOnStartGift.
     */
    public void ShowInfoCoinsMessage(int amount)
    {
        final Dialog dialogInfo = new Dialog(StartActivity.this, R.style.cust_dialog_promo);//style id
        dialogInfo.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogInfo.setContentView(R.layout.winner_dialog);
        // The only way out is the button, which dismisses the dialog and plays the coin sound.
        dialogInfo.setCancelable(false);
        Window window = dialogInfo.getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        Constant.Languages lang = Constant.GetLanguage(StartActivity.this);

        AutoResizeTextView countTextView = dialogInfo.findViewById(R.id.WinnerCount);
        if (countTextView != null) {
            // The amount is shown after a leading space, for example " 30".
            countTextView.setTextAutoSize(" " + amount);
        }

        AutoResizeTextView textview = dialogInfo.findViewById(R.id.WinnerTextView);
        if (textview != null) {
            if (lang == Constant.Languages.Russian) {
                textview.setTextAutoSize("Ваш бонус:");
            }
            if (lang == Constant.Languages.English) {
                textview.setTextAutoSize("Your bonus:");
            }
            if (lang == Constant.Languages.French)
            {
                textview.setTextAutoSize("Votre bonus :");
            }
        }

        AutoResizeTextView textview2 = dialogInfo.findViewById(R.id.WinnerTextView2);
        if (textview2 != null) {
            if (lang == Constant.Languages.Russian) {
                textview2.setTextAutoSize("Спасибо за возвращение в игру и примите бонус в качестве небольшого подарка!");
            }
            if (lang == Constant.Languages.English) {
                textview2.setTextAutoSize("Thank you for supporting our game and get bonus coins!");
            }
            if (lang == Constant.Languages.French)
            {
                textview2.setTextAutoSize("Merci de soutenir notre jeu, obtenir des jetons bonus !");
            }
        }

        ImageView img = dialogInfo.findViewById(R.id.WinnerImage);
        img.setImageResource(R.drawable.coin);

        ImageButton usualButton = dialogInfo.findViewById(R.id.WinnerButtonInfo);
        if (usualButton != null) {
            // The coin sound plays on closing, after the coins were already added.
            usualButton.setOnClickListener(v -> {
                dialogInfo.dismiss();
                Constant.playSound(StartActivity.this, "coin");
            });
        }

        dialogInfo.show();
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    /**
     * Builds the settings dialog. Each button closes it and opens another action, except sound,
     * which toggles in place, and share, which opens the chooser over it.
     */
    public void SettingsClick(View view)
    {
        //проиграем звук
        Constant.playSound(StartActivity.this, "dialog");

        final Dialog dialogResult = new Dialog(StartActivity.this, R.style.cust_dialog_promo);//style id
        dialogResult.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogResult.setContentView(R.layout.dialog_settings);
        Window window = dialogResult.getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        Constant.Languages lang = Constant.GetLanguage(StartActivity.this);

        ImageButton closeButton = dialogResult.findViewById(R.id.dialog_settings_closebtn);
        if (closeButton != null) {
            closeButton.setOnClickListener(v -> {
                Constant.playSound(StartActivity.this, "button_click");
                dialogResult.cancel();
            });
        }

        //ПРОВЕРЯЕМ ПОКАЗЫВАТЬ ИЛИ НЕТ!!!
        ConsentStatus status = Constant.GetGdprStatus(StartActivity.this);
        // The ad-tracking button is shown only for the Obtained and Required consent statuses, the
        // same statuses ShowGdprForceDialog accepts.
        boolean showAdTrackingButton = (status == ConsentStatus.Obtained || status == ConsentStatus.Required);

        LinearLayout mainLinear = dialogResult.findViewById(R.id.settingsMainLinear);
        if (mainLinear != null) {
            // The weight sum changes together with the button's visibility, so the remaining rows
            // fill the dialog either way.
            float wSum = showAdTrackingButton ? 16.5F : 14.9F;
            mainLinear.setWeightSum(wSum);
        }

        FrameLayout settingsMainFrame = dialogResult.findViewById(R.id.settingsMainFrame);
        if (settingsMainFrame != null) {
            // The main frame weight is 7 without the ad-tracking button and 8 with it, matching
            // the weight sums above.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    0, 7);
            if (showAdTrackingButton) {
                params.weight = 8;
            }
            settingsMainFrame.setLayoutParams(params);
        }

        AutoResizeTextView header = dialogResult.findViewById(R.id.settingsHeader);
        if (header != null) {
            header.setTextSizeFull(25, Constant.startDensity);
            if (lang == Constant.Languages.Russian) {
                header.setTextAutoSize("Настройки");
            }
            if (lang == Constant.Languages.English) {
                header.setTextAutoSize("Settings");
            }
            if (lang == Constant.Languages.French)
            {
                header.setTextAutoSize("Paramètres");
            }
        }

        ImageButton sound = dialogResult.findViewById(R.id.dialog_settings_sound);
        if (sound != null) {
            if (Constant.GetSounded(StartActivity.this)) {
                if (lang == Constant.Languages.Russian) {
                    sound.setImageResource(R.drawable.set_sound_on_btn_ru);
                }
                if (lang == Constant.Languages.English) {
                    sound.setImageResource(R.drawable.set_sound_on_btn);
                }
                if (lang == Constant.Languages.French)
                {
                    sound.setImageResource(R.drawable.set_sound_on_btn_fr);
                }
            } else {
                if (lang == Constant.Languages.Russian) {
                    sound.setImageResource(R.drawable.set_sound_off_btn_ru);
                }
                if (lang == Constant.Languages.English) {
                    sound.setImageResource(R.drawable.set_sound_off_btn);
                }
                if (lang == Constant.Languages.French)
                {
                    sound.setImageResource(R.drawable.set_sound_off_btn_fr);
                }
            }
            // The new value is the stored value negated; it is saved before the click sound and
            // the image is updated from it.
            sound.setOnClickListener(v -> {
                //переключаем
                boolean isSound = !Constant.GetSounded(StartActivity.this);
                Constant.SetSoundPreference(StartActivity.this, isSound);
                Constant.playSound(StartActivity.this, "button_click");

                //а теперь визуал
                if (isSound) {
                    if (lang == Constant.Languages.Russian) {
                        sound.setImageResource(R.drawable.set_sound_on_btn_ru);
                    }
                    if (lang == Constant.Languages.English) {
                        sound.setImageResource(R.drawable.set_sound_on_btn);
                    }
                    if (lang == Constant.Languages.French)
                    {
                        sound.setImageResource(R.drawable.set_sound_on_btn_fr);
                    }
                } else {
                    if (lang == Constant.Languages.Russian) {
                        sound.setImageResource(R.drawable.set_sound_off_btn_ru);
                    }
                    if (lang == Constant.Languages.English) {
                        sound.setImageResource(R.drawable.set_sound_off_btn);
                    }
                    if (lang == Constant.Languages.French)
                    {
                        sound.setImageResource(R.drawable.set_sound_off_btn_fr);
                    }
                }
            });
        }

        //LANGUAGE
        ImageButton buttonLanguage = dialogResult.findViewById(R.id.dialog_settings_lang);
        if (buttonLanguage != null) {
            if (lang == Constant.Languages.Russian) {
                buttonLanguage.setImageResource(R.drawable.states_language_btn_ru);
            }
            if (lang == Constant.Languages.English) {
                buttonLanguage.setImageResource(R.drawable.states_language_btn);
            }
            if (lang == Constant.Languages.French)
            {
                buttonLanguage.setImageResource(R.drawable.states_language_btn_fr);
            }
            // The settings dialog closes first, then the language dialog opens; the choice then
            // goes through CheckOnGdpr as at startup.
            buttonLanguage.setOnClickListener(v -> {
                Constant.playSound(StartActivity.this, "button_click");
                dialogResult.cancel();
                ShowLanguageDialog();
            });
        }

        //PRIVACY POLICE
        ImageButton policeButton = dialogResult.findViewById(R.id.dialog_settings_police);
        if (policeButton != null) {
            if (lang == Constant.Languages.Russian) {
                policeButton.setImageResource(R.drawable.states_privacy_policy_btn_ru);
            }
            if (lang == Constant.Languages.English) {
                policeButton.setImageResource(R.drawable.states_privacy_policy_btn);
            }
            if (lang == Constant.Languages.French)
            {
                policeButton.setImageResource(R.drawable.states_privacy_policy_btn_fr);
            }
            policeButton.setOnClickListener(v -> {
                Constant.playSound(StartActivity.this, "button_click");
                dialogResult.cancel();
                // English is the default link, so French gets the English policy; a missing
                // browser is caught and ignored.
                String localLink = Constant.policyEn;
                if (lang == Constant.Languages.Russian) {
                    localLink = Constant.policyRu;
                }
                Uri address = Uri.parse(localLink);
                Intent openLink = new Intent(Intent.ACTION_VIEW, address);
                try {
                    startActivity(openLink);
                } catch (ActivityNotFoundException ex) {
                }
            });
        }

        //AD TRACKING
        ImageButton adTrackingButton = dialogResult.findViewById(R.id.dialog_settings_ad_tracking);
        if (adTrackingButton != null) {
            FrameLayout backFrame = dialogResult.findViewById(R.id.dialog_settings_ad_tracking_frame);
            // When hidden, the button's backing frame is hidden too, so no empty slot remains.
            if (!showAdTrackingButton) {
                adTrackingButton.setVisibility(View.GONE);
                if (backFrame != null) {
                    backFrame.setVisibility(View.GONE);
                }
            } else {
                if (lang == Constant.Languages.Russian) {
                    adTrackingButton.setImageResource(R.drawable.states_limit_ad_tracking_btn_ru);
                }
                if (lang == Constant.Languages.English) {
                    adTrackingButton.setImageResource(R.drawable.states_limit_ad_tracking_btn);
                }
                if (lang == Constant.Languages.French)
                {
                    adTrackingButton.setImageResource(R.drawable.states_limit_ad_tracking_btn_fr);
                }
                // Opens the forced consent form rather than changing a setting directly.
                adTrackingButton.setOnClickListener(v -> {
                    Constant.playSound(StartActivity.this, "dialog");
                    dialogResult.cancel();
                    ShowGdprForceDialog();
                });
            }
        }

        //WRITE US
        ImageButton writeButton = dialogResult.findViewById(R.id.dialog_settings_writeus);
        if (writeButton != null) {
            if (lang == Constant.Languages.Russian) {
                writeButton.setImageResource(R.drawable.states_write_to_us_btn_ru);
            }
            if (lang == Constant.Languages.English) {
                writeButton.setImageResource(R.drawable.states_write_to_us_btn);
            }
            if (lang == Constant.Languages.French)
            {
                writeButton.setImageResource(R.drawable.states_write_to_us_btn_fr);
            }
            writeButton.setOnClickListener(v -> {
                Constant.playSound(StartActivity.this, "dialog");
                dialogResult.cancel();
                ShowWriteDialog(null);
            });
        }

        //SAVE PROGRESS
        ImageButton saveButton = dialogResult.findViewById(R.id.dialog_settings_saveprogress);
        if (saveButton != null) {
            if (lang == Constant.Languages.Russian) {
                saveButton.setImageResource(R.drawable.states_save_progress_btn_ru);
            }
            if (lang == Constant.Languages.English) {
                saveButton.setImageResource(R.drawable.states_save_progress_btn);
            }
            if (lang == Constant.Languages.French)
            {
                saveButton.setImageResource(R.drawable.states_save_progress_btn_fr);
            }
            // Save and restore are called with null, as their view arguments are not used.
            saveButton.setOnClickListener(v -> {
                dialogResult.cancel();
                SaveProgressClick(null);
            });
        }

        //RESTORE PROGRESS
        ImageButton restoreButton = dialogResult.findViewById(R.id.dialog_settings_restoreprogress);
        if (restoreButton != null) {
            if (lang == Constant.Languages.Russian) {
                restoreButton.setImageResource(R.drawable.states_restore_progress_btn_ru);
            }
            if (lang == Constant.Languages.English) {
                restoreButton.setImageResource(R.drawable.states_restore_progress_btn);
            }
            if (lang == Constant.Languages.French)
            {
                restoreButton.setImageResource(R.drawable.states_restore_progress_btn_fr);
            }
            restoreButton.setOnClickListener(v -> {
                dialogResult.cancel();
                RestoreProgressClick(null);
            });
        }

        //RESET
        ImageButton resetButton = dialogResult.findViewById(R.id.dialog_settings_reset);
        if (resetButton != null) {
            if (lang == Constant.Languages.Russian) {
                resetButton.setImageResource(R.drawable.states_reset_btn_ru);
            }
            if (lang == Constant.Languages.English) {
                resetButton.setImageResource(R.drawable.states_reset_btn);
            }
            if (lang == Constant.Languages.French)
            {
                resetButton.setImageResource(R.drawable.states_reset_btn_fr);
            }
            // The reset dialog is opened with null, since its view argument is not used.
            resetButton.setOnClickListener(v -> {
                dialogResult.cancel();
                Constant.playSound(StartActivity.this, "button_click");
                ShowResetDialog(null);
            });
        }

        //SHARE
        ImageButton shareButton = dialogResult.findViewById(R.id.dialog_settings_share);
        if (shareButton != null) {
            // When Constant.isSamsung is set the share button is removed and gets no handler.
            if (Constant.isSamsung) {
                shareButton.setVisibility(View.GONE);
            } else {
                if (lang == Constant.Languages.Russian) {
                    shareButton.setImageResource(R.drawable.states_share_btn_ru);
                }
                if (lang == Constant.Languages.English) {
                    shareButton.setImageResource(R.drawable.states_share_btn);
                }
                if (lang == Constant.Languages.French)
                {
                    shareButton.setImageResource(R.drawable.states_share_btn_fr);
                }
                shareButton.setOnClickListener(v -> {
                    Constant.playSound(StartActivity.this, "button_click");
                    ShareFriends();
                });
            }
        }

        dialogResult.show();
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    /**
     * Opens a social group page in a browser or matching app; any exception, including no app to
     * open it, is caught and ignored.
     */
    public void GoToGroup(View view)
    {
        Constant.playSound(StartActivity.this, "button_click");
        try
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://social.example/studio-group"));
            // The click sound plays before the attempt, even if nothing opens.
            startActivity(intent);
        } catch (Exception h)
        {
        }
    }

    /**
     * Localizes the main screen: achievements icon, play text, start image and the start_vk_square
     * view. Runs from onCreate and again after a language change.
     */
    private void PrepareInterface()
    {
        //получим язык и выставим текст кнопки ИГРАТЬ
        Constant.Languages lang = Constant.GetLanguage(StartActivity.this);

        // The icon is updated first, since CheckAchivAvailable depends on the current language.
        UpdateAchivBtn();

        AutoResizeTextView playGameText = StartActivity.this.findViewById(R.id.start_playgame);
        if (playGameText != null) {
            if (lang == Constant.Languages.Russian) {
                playGameText.setTextAutoSize("ИГРАТЬ");
            }
            if (lang == Constant.Languages.English) {
                playGameText.setTextAutoSize("PLAY");
            }
            if (lang == Constant.Languages.French)
            {
                playGameText.setTextAutoSize("JOUER");
            }
        }

        ImageView startImage = StartActivity.this.findViewById(R.id.start_image);
        if (startImage != null) {
            if (lang == Constant.Languages.Russian) {
                startImage.setImageResource(R.drawable.screen1_ru);
            }
            if (lang == Constant.Languages.English) {
                startImage.setImageResource(R.drawable.screen1);
            }
            if (lang == Constant.Languages.French)
            {
                startImage.setImageResource(R.drawable.screen1_fr);
            }
        }

        SquareLayoutHorisontal vkButton = StartActivity.this.findViewById(R.id.start_vk_square);
        if (vkButton != null) {
            // The start_vk_square view is visible only for Russian and removed from layout for
            // every other language.
            if(lang == Constant.Languages.Russian) {
                vkButton.setVisibility(View.VISIBLE);
            } else {
                vkButton.setVisibility(View.GONE);
            }
        }
    }

    //rate
    Boolean rateDialogOpen = false;
    /**
     * Guards the one-time inflation of the rate stub.
     */
    Boolean rateDialogInflated = false;

    /**
     * Shows the rate overlay. onCreate calls it with null, which skips the dialog sound; the texts
     * are set on every call, so the current language is used.
     */
    public void AskRate(View view)
    {
        if(view != null)
        {
            Constant.playSound(StartActivity.this, "dialog");
        }

        // Inflated once; later calls reuse the layout already in the view tree.
        if(!rateDialogInflated)
        {
            rateDialogInflated = true;
            ViewStub rateStub = StartActivity.this.findViewById(R.id.rate_stub);
            rateStub.inflate();
        }

        LinearLayout rateDialog = StartActivity.this.findViewById(R.id.rateDialog);
        if (rateDialog == null) {
            return;
        }
        // The overlay fades in before its texts are set, all within the same main-thread call.
        Constant.AlphaComeAnimation(rateDialog);
        rateDialogOpen = true;

        // Also wires the three buttons, so they get their handlers on the first call.
        RateLocalization();
    }

    /**
     * Sets the header and the three button labels for the current language and connects the
     * buttons to rate, ask later and don't ask.
     */
    private void RateLocalization()
    {
        //заголовок
        AutoResizeTextView header = findViewById(R.id.rateHeader);

        Constant.Languages lang = Constant.GetLanguage(StartActivity.this);

        if (header != null) {
            header.setTextSizeFull(20, Constant.startDensity);
            if (lang == Constant.Languages.Russian) {
                header.setTextAutoSize("Вам понравилась игра? Оцените ее в маркете");
            }
            if (lang == Constant.Languages.English) {
                header.setTextAutoSize("Did you enjoy the playing? Rate us in market");
            }
            if (lang == Constant.Languages.French)
            {
                header.setTextAutoSize("Vous avez aimé le jeu ? Évaluez-nous sur le marché");
            }
        }

        //button Rate
        AutoResizeTextView rateButton = StartActivity.this.findViewById(R.id.rateRate);
        if (rateButton != null) {
            rateButton.SetSigleLineAutoResize(true);
            rateButton.setTextSizeFull(20, Constant.startDensity);
            // Handlers are set in code, so they work even though the overlay came from a stub.
            rateButton.setOnClickListener(this::DialogRateGoogleClick);
            if (lang == Constant.Languages.Russian) {
                rateButton.setTextAutoSize("Поставить оценку");
            }
            if (lang == Constant.Languages.English) {
                rateButton.setTextAutoSize("Rate");
            }
            if (lang == Constant.Languages.French)
            {
                rateButton.setTextAutoSize("Évaluer");
            }
        }

        //button Ask later
        AutoResizeTextView askLaterButton = StartActivity.this.findViewById(R.id.rateLater);
        if (askLaterButton != null) {
            askLaterButton.SetSigleLineAutoResize(true);
            askLaterButton.setTextSizeFull(20, Constant.startDensity);
            askLaterButton.setOnClickListener(this::DialogRateAskLaterClick);
            if (lang == Constant.Languages.Russian) {
                askLaterButton.setTextAutoSize("Спросить позже");
            }
            if (lang == Constant.Languages.English) {
                askLaterButton.setTextAutoSize("Ask later");
            }
            if (lang == Constant.Languages.French)
            {
                askLaterButton.setTextAutoSize("Redemander plus tard");
            }
        }

        //button Dont ask
        AutoResizeTextView dontAskButton = StartActivity.this.findViewById(R.id.rateDontAsk);
        if (dontAskButton != null) {
            dontAskButton.SetSigleLineAutoResize(true);
            dontAskButton.setTextSizeFull(20, Constant.startDensity);
            dontAskButton.setOnClickListener(this::DialogRateDontAskClick);
            if (lang == Constant.Languages.Russian) {
                dontAskButton.setTextAutoSize("Больше не спрашивать");
            }
            if (lang == Constant.Languages.English) {
                dontAskButton.setTextAutoSize("Don't ask again");
            }
            if (lang == Constant.Languages.French)
            {
                dontAskButton.setTextAutoSize("Ne plus demander");
            }
        }
    }

    /**
     * Fades out the rate overlay; the button handlers call it with null, so the sound plays only
     * once, from them.
     */
    public void CloseRateDialog(View view)
    {
        if(view != null)
        {
            //by button
            Constant.playSound(StartActivity.this, "button_click");
        }
        LinearLayout rateDialogLayout = findViewById(R.id.rateDialog);
        if (rateDialogLayout == null) {
            return;
        }
        // Like the achievement overlay, it stays in the layout and is reused by AskRate.
        Constant.AlphaOutAnimation(rateDialogLayout);
        rateDialogOpen = false;
    }

    /**
     * Marks the player as asked and opens the store page to rate the app, using the Amazon store
     * when Constant.isAmazon is set and Google Play otherwise.
     */
    public void DialogRateGoogleClick(View view) {
        Constant.playSound(StartActivity.this, "button_click");
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(StartActivity.this);
        SharedPreferences.Editor ed = null; // запись SharedPreferences
        CloseRateDialog(null);
        //дальше открываем страницу оценки
        ed = sPref.edit();
        // With isAsked true, checkPrefer returns false until the installed versionCode changes, so
        // the automatic prompt stops.
        ed.putBoolean("isAsked", true);
        ed.apply();
        // Only the store choice depends on the flag; isAsked is written either way.
        if(Constant.isAmazon) {
            ShowAmazonRate();
        } else {
            ShowGooglePlayRate();
        }
    }

    /**
     * Opens the Play Store app through the market: scheme and falls back to the web page when no
     * app can handle it.
     */
    private void ShowGooglePlayRate()
    {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            // ActivityNotFoundException means no installed app handles market: links, such as on a
            // device without the Play Store.
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // The fallback opens the same listing over http in a browser.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    /**
     * Opens the Amazon appstore page, with the same app-first, web-fallback order as the Google
     * Play path.
     */
    private void ShowAmazonRate()
    {
        try {
            Intent rateIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("amzn://apps/android?p=" + getPackageName()));
            // FLAG_ACTIVITY_NEW_TASK starts the store in its own task.
            rateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(rateIntent);
        } catch (ActivityNotFoundException e) {
            Intent rateIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://www.amazon.com/gp/mas/dl/android?p="
                            + getPackageName()));
            rateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(rateIntent);
        }
    }

    /**
     * Closes the overlay and writes 0 under rate_count; isAsked is left alone, so checkPrefer can
     * still allow a later prompt.
     */
    public void DialogRateAskLaterClick(View view)
    {
        Constant.playSound(StartActivity.this, "button_click");
        //закроем
        CloseRateDialog(null);
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(StartActivity.this);
        SharedPreferences.Editor ed = null; // запись SharedPreferences
        ed = sPref.edit();
        // apply() saves in the background; the value is kept in memory at once.
        ed.putInt("rate_count", 0);
        ed.apply();
    }

    /**
     * Closes the overlay and sets isAsked, which stops the automatic prompt until the app's
     * versionCode changes.
     */
    public void DialogRateDontAskClick(View view)
    {
        Constant.playSound(StartActivity.this, "button_click");
        //закроем
        CloseRateDialog(null);
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(StartActivity.this);
        SharedPreferences.Editor ed = null; // запись SharedPreferences
        ed = sPref.edit();
        // Same key as the rate button, so declining and rating have the same effect on
        // checkPrefer.
        ed.putBoolean("isAsked", true);
        ed.apply();
    }

    /**
     * Returns whether the automatic rate prompt is allowed: true if the player has not been asked
     * or the installed versionCode differs from the stored one. As a side effect it stores the new
     * versionCode.
     */
    private Boolean checkPrefer() {
        int codeVersion = 0;
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        // If the package info cannot be read, the prompt is not allowed.
        if(pInfo == null)
        {
            return false;
        }
        codeVersion = pInfo.versionCode;

        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(StartActivity.this);
        SharedPreferences.Editor ed = null; // запись SharedPreferences

        boolean isAsked = sPref.getBoolean("isAsked", false);
        int codeVersionSPref = sPref.getInt("codeVersion", 0);

        boolean isCodeChanged = false;

        // For example, stored 41 and installed 42 writes 42 and returns true even with isAsked
        // set; on the next launch the codes match and the result falls back to !isAsked.
        if (codeVersionSPref != codeVersion) {
            //новый код записываем
            ed = sPref.edit();
            ed.putInt("codeVersion", codeVersion);
            ed.apply();
            isCodeChanged = true;
        }

        // The first run has stored code 0, which differs from any real versionCode, so the first
        // call returns true.
        return (!isAsked || isCodeChanged);
    }

    /**
     * Counts a network that is still connecting as online; no active network returns false.
     */
    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        return (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting());
    }

    /**
     * Opens the game for the current language, passing its last id and level, and finishes this
     * activity.
     */
    public void StartGameActivity(View view)
    {
        // A second tap during the closing transition is ignored.
        if (inProgress) {
            return;
        }
        Constant.playSound(StartActivity.this, "button_click");
        inProgress = true;
        // finish() comes before startActivity, so the start screen leaves the back stack and back
        // from the game does not return to this instance.
        finish();
        //передаем номер последнего уровня и открываем активити
        Constant.Languages lang = Constant.GetLanguage(StartActivity.this);
        long lastId = Constant.GetLastId(StartActivity.this, lang);
        int level = Constant.GetLevel(StartActivity.this, lang);

        Intent intent = new Intent(StartActivity.this, GameActivity.class);
        // Extras read by GameActivity: last_id as long and level as int, both stored per language.
        intent.putExtra("last_id", lastId);
        intent.putExtra("level", level);
        startActivity(intent);
        overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
    }

    /**
     * Opens the shop and finishes this activity, with the same guard and transition as the game.
     */
    public void StartBuyActivity(View view)
    {
        if (inProgress) {
            return;
        }
        Constant.playSound(StartActivity.this, "button_click");
        inProgress = true;
        finish();
        Intent intent = new Intent(StartActivity.this, BuyActivity.class);
        // from_activity 0 tells BuyActivity it was opened from the start screen.
        intent.putExtra("from_activity", 0);
        startActivity(intent);
        overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
    }

    /**
     * Asks whether to leave the game. Yes finishes the activity, and so does cancelling the dialog
     * with back or an outside tap.
     */
    public void AskExit() {

        if (inProgress) {
            return;
        }

        Constant.playSound(StartActivity.this, "button_click");
        final Dialog dialogCustom = new Dialog(StartActivity.this, R.style.cust_dialog_promo);//style id
        dialogCustom.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogCustom.setContentView(R.layout.custom_dialog);
        Window window = dialogCustom.getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        Constant.Languages lang = Constant.GetLanguage(StartActivity.this);

        AutoResizeTextView customTextView = dialogCustom.findViewById(R.id.CustomTextView);
        if (customTextView != null) {

            customTextView.setTextSizeFull(20, Constant.startDensity);
            if (lang == Constant.Languages.Russian) {
                customTextView.setText("Вы действительно хотите\nвыйти из игры?");
            }
            if (lang == Constant.Languages.English) {
                customTextView.setText("Are you sure you want to\nexit the game?");
            }
            if (lang == Constant.Languages.French)
            {
                customTextView.setText("Voulez-vous vraiment\nquitter le jeu ?");
            }
        }

        AutoResizeTextView ButtonCustom = dialogCustom.findViewById(R.id.dialogButtonCustom);
        if (ButtonCustom != null) {
            ButtonCustom.setTextSizeFull(20, Constant.startDensity);
            if (lang == Constant.Languages.Russian) {
                ButtonCustom.setTextAutoSize("да");
            }
            if (lang == Constant.Languages.English) {
                ButtonCustom.setTextAutoSize("yes");
            }
            if (lang == Constant.Languages.French)
            {
                ButtonCustom.setTextAutoSize("oui");
            }
            // Dismissing first, then finishing, so the dialog is closed before the activity goes
            // away.
            ButtonCustom.setOnClickListener(v -> {
                Constant.playSound(StartActivity.this, "button_click");
                dialogCustom.dismiss();
                StartActivity.this.finish();
            });
        }

        AutoResizeTextView ButtonCancelCustom = dialogCustom.findViewById(R.id.dialogButtonCancelCustom);
        if (ButtonCancelCustom != null) {
            ButtonCancelCustom.setTextSizeFull(20, Constant.startDensity);
            if (lang == Constant.Languages.Russian) {
                ButtonCancelCustom.setTextAutoSize("нет");
            }
            if (lang == Constant.Languages.English) {
                ButtonCancelCustom.setTextAutoSize("no");
            }
            if (lang == Constant.Languages.French)
            {
                ButtonCancelCustom.setTextAutoSize("non");
            }
            // dismiss() does not fire the cancel listener, so "no" keeps the activity open.
            ButtonCancelCustom.setOnClickListener(v -> {
                Constant.playSound(StartActivity.this, "button_click");
                dialogCustom.dismiss();
            });
        }

        // cancel() fires this listener; pressing back while the dialog is open therefore exits the
        // game.
        dialogCustom.setOnCancelListener(v -> StartActivity.this.finish());

        dialogCustom.show();
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    /**
     * Back is ignored while finishing, closes the achievement overlay if it is open, and otherwise
     * opens the exit dialog.
     */
    @Override
    public void onBackPressed() {
        if (inProgress) {
            return;
        }

        // Only the achievement overlay is closed by back here; the check happens before AskExit.
        if(isAchivDialogOpen)
        {
            CloseAchivmentsDialog(null);
            return;
        }
        AskExit();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Uploads the serialized progress and shows the code the server returns, which
     * RestoreProgressClick accepts on another device.
     */
    public void SaveProgressClick(View view)
    {
        if (inProgress) {
            return;
        }
        // The connection check shows its own message when offline and stops here.
        if(!Constant.CheckOnInet(this, true))
        {
            return;
        }
        Constant.createAndShowProgress(this);

        Constant.Languages lang = Constant.GetLanguage(StartActivity.this);

        SaveGame saveGame = new SaveGame();
        SaveProgressInfo info = new SaveProgressInfo();
        info.package_name = getPackageName();
        // SaveGame.createJson builds the save data from this context.
        info.save_data = saveGame.createJson(StartActivity.this);
        // isNewType true marks the data format; RestoreProgressClick passes the stored value back
        // to RecreateLevels.
        info.isNewType = true;

        Constant.createAndShowProgress(StartActivity.this);
        restService.getService().SaveProgress(info, new Callback<SaveProgressResult>() {
            @Override
            public void success(SaveProgressResult saveProgressResult, Response response) {
                Constant.closeProgress(StartActivity.this);
                // uniq_code from the reply is shown for the player to write down.
                ShowSaveProgressDialog(saveProgressResult.uniq_code);
            }

            @Override
            public void failure(RetrofitError error) {
                    Constant.closeProgress(StartActivity.this);
                    if (lang == Constant.Languages.Russian) {
                        Toast.makeText(StartActivity.this, "Ошибка соединения, попробуйте позднее", Toast.LENGTH_SHORT).show();
                    }
                    if (lang == Constant.Languages.English) {
                        Toast.makeText(StartActivity.this, "Connection error", Toast.LENGTH_SHORT).show();
                    }
                    if (lang == Constant.Languages.French)
                    {
                        Toast.makeText(StartActivity.this, "échec de la connexion, veuillez réessayer plus tard", Toast.LENGTH_SHORT).show();
                    }
            }
        });
    }

    /**
     * Shows the restore code in a large single-line view with an explanation in the current
     * language; English is the default text.
     */
    private void ShowSaveProgressDialog(String code)
    {
        Constant.playSound(StartActivity.this, "dialog");
        final Dialog dialogSave = new Dialog(StartActivity.this, R.style.cust_dialog_promo);//style id
        dialogSave.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogSave.setContentView(R.layout.dialog_save_progress);
        Window window = dialogSave.getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        Constant.Languages lang = Constant.GetLanguage(StartActivity.this);

        AutoResizeTextView customTextView = dialogSave.findViewById(R.id.dialogSaveHeader);
        if (customTextView != null) {

            customTextView.setTextSizeFull(20, Constant.startDensity);
            String msg = "Remember or write down this code. You can enter it in Settings" +
                    " and restore progress on another device.";
            if (lang == Constant.Languages.Russian) {
                msg = "Запомните или запишите этот код. Вы можете ввести его в настройках игры " +
                        "и восстановить игровой прогресс на другом устройстве.";
            }
            if (lang == Constant.Languages.French)
            {
                msg = "Mémorisez ou notez ce code. Vous pouvez l'entrer dans les paramètres et restaurer la progression sur un autre appareil.";
            }
            customTextView.setTextAutoSize(msg);
        }

        AutoResizeTextView codeTextView = dialogSave.findViewById(R.id.dialogSaveCode);
        if (codeTextView != null) {
            codeTextView.SetSigleLineAutoResize(true);
            codeTextView.setTextSizeFull(25, Constant.startDensity);
            // Single-line auto-resize keeps a long code on one line by shrinking the text.
            codeTextView.setTextAutoSize(code);
        }

        AutoResizeTextView ButtonCustom = dialogSave.findViewById(R.id.dialogSaveOk);
        if (ButtonCustom != null) {
            ButtonCustom.SetSigleLineAutoResize(true);
            ButtonCustom.setTextSizeFull(20, Constant.startDensity);
            String msg = "ок";
            ButtonCustom.setTextAutoSize(msg);
            ButtonCustom.setOnClickListener(v -> {
                Constant.playSound(StartActivity.this, "button_click");
                dialogSave.dismiss();
            });
        }
        dialogSave.show();
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    /**
     * Asks for a restore code, sends it to the server and, if the reply passes the checks,
     * rebuilds levels from the returned data through SaveGame.RecreateLevels.
     */
    public void RestoreProgressClick(View view)
    {
        if (inProgress) {
            return;
        }
        Constant.playSound(StartActivity.this, "dialog");
        final Dialog dialogRestore = new Dialog(StartActivity.this, R.style.cust_dialog_promo);//style id
        dialogRestore.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogRestore.setContentView(R.layout.dialog_restore_progress);
        Window window = dialogRestore.getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        Constant.Languages lang = Constant.GetLanguage(this);

        AutoResizeTextView headerTextView = dialogRestore.findViewById(R.id.dialogRestoreHeader);
        if (headerTextView != null) {

            headerTextView.setTextSizeFull(20, Constant.startDensity);
            if (lang == Constant.Languages.Russian) {
                headerTextView.setTextAutoSize("Введите код из настроек, чтобы восстановить прогресс игры.");
            }
            if (lang == Constant.Languages.English) {
                headerTextView.setTextAutoSize("Enter code from game settings to restore progress.");
            }
            if (lang == Constant.Languages.French)
            {
                headerTextView.setTextAutoSize("Entrez le code à partir des paramètres du jeu pour restaurer la progression.");
            }
        }

        EditText editText = dialogRestore.findViewById(R.id.dialogRestoreEdit);
        if (editText != null) {
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 25 * Constant.startDensity);
        }

        //apply
        AutoResizeTextView ButtonCustom = dialogRestore.findViewById(R.id.dialogRestoreOk);
        if (ButtonCustom != null) {
            ButtonCustom.SetSigleLineAutoResize(true);
            ButtonCustom.setTextSizeFull(20, Constant.startDensity);
            if (lang == Constant.Languages.Russian) {
                ButtonCustom.setTextAutoSize("Применить");
            }
            if (lang == Constant.Languages.English) {
                ButtonCustom.setTextAutoSize("apply");
            }
            if (lang == Constant.Languages.French)
            {
                ButtonCustom.setTextAutoSize("appliquer");
            }
            ButtonCustom.setOnClickListener(v -> {
                Constant.playSound(StartActivity.this, "button_click");
                RestoreProgressInfo info = new RestoreProgressInfo();
                EditText editText1 = dialogRestore.findViewById(R.id.dialogRestoreEdit);
                String value = "";
                if (editText1 != null) {
                    // Codes are upper-cased before sending, so lower-case typing matches.
                    value = editText1.getText().toString().toUpperCase();
                }
                info.uniq_code = value;
                // An empty field shows a message and keeps the dialog open for another try.
                if (value.equals("")) {
                    if (lang == Constant.Languages.Russian) {
                        Constant.ShowInfoMessage(StartActivity.this, "Введите код", Constant.startDensity);
                    }
                    if (lang == Constant.Languages.English) {
                        Constant.ShowInfoMessage(StartActivity.this, "Enter code", Constant.startDensity);
                    }
                    if (lang == Constant.Languages.French)
                    {
                        Constant.ShowInfoMessage(StartActivity.this, "Entrez le code", Constant.startDensity);
                    }
                    return;
                }
                //отправляем запрос
                dialogRestore.dismiss();
                Constant.createAndShowProgress(StartActivity.this);
                restService.getService().RestoreProgress(info, new Callback<RestoreProgressResult>() {
                    @Override
                    public void success(RestoreProgressResult restoreProgressResult, Response response) {
                        Constant.closeProgress(StartActivity.this);
                        // Two failures give the same message: status false, or a reply missing
                        // save_data, package_name or isNewType; the null check comes before
                        // package_name is compared, so a reply without it never reaches equals.
                        if (!restoreProgressResult.status) { //не получилось
                            if (lang == Constant.Languages.Russian) {
                                Constant.ShowInfoMessage(StartActivity.this, "Код восстановления некорректный", Constant.startDensity);
                            }
                            if (lang == Constant.Languages.English) {
                                Constant.ShowInfoMessage(StartActivity.this, "This restore code is incorrect", Constant.startDensity);
                            }
                            if (lang == Constant.Languages.French)
                            {
                                Constant.ShowInfoMessage(StartActivity.this, "Le code de restauration est incorrect", Constant.startDensity);
                            }
                        } else {
                            //получилось
                            if (restoreProgressResult.save_data == null
                                    || restoreProgressResult.package_name == null
                                    || restoreProgressResult.isNewType == null) {
                                if (lang == Constant.Languages.Russian) {
                                    Constant.ShowInfoMessage(StartActivity.this, "Код восстановления некорректный", Constant.startDensity);
                                }
                                if (lang == Constant.Languages.English) {
                                    Constant.ShowInfoMessage(StartActivity.this, "This restore code is incorrect", Constant.startDensity);
                                }
                                if (lang == Constant.Languages.French)
                                {
                                    Constant.ShowInfoMessage(StartActivity.this, "Le code de restauration est incorrect", Constant.startDensity);
                                }
                                return;
                            }
                            // Data is accepted from this app's package and from two other listed
                            // package names; any other package shows the "not for this game"
                            // message.
                            if (!restoreProgressResult.package_name.equals(getPackageName()) &&
                                    !restoreProgressResult.package_name.equals("com.garbevan.wordbyword")
                                    && !restoreProgressResult.package_name.equals("com.garbevan.guesswordfr")) {
                                //не нашего приложения!
                                if (lang == Constant.Languages.Russian) {
                                    Constant.ShowInfoMessage(StartActivity.this, "Ваш код не подходит для данной игры", Constant.startDensity);
                                }
                                if (lang == Constant.Languages.English) {
                                    Constant.ShowInfoMessage(StartActivity.this, "Your restore code is not for this game", Constant.startDensity);
                                }
                                if (lang == Constant.Languages.French)
                                {
                                    Constant.ShowInfoMessage(StartActivity.this, "Votre code de restauration ne correspond pas à ce jeu", Constant.startDensity);
                                }
                            } else {
                                // RecreateLevels gets the package name, so data from an accepted
                                // sibling package can be handled by SaveGame.
                                SaveGame saveGame = new SaveGame();
                                //данные пришли, запускаем воссоздание уровней
                                saveGame.RecreateLevels(
                                        restoreProgressResult.package_name,
                                        restoreProgressResult.save_data,
                                        restoreProgressResult.isNewType,
                                        StartActivity.this
                                );
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Constant.closeProgress(StartActivity.this);
                        if (lang == Constant.Languages.Russian) {
                            Toast.makeText(StartActivity.this, "Ошибка соединения, попробуйте позднее", Toast.LENGTH_SHORT).show();
                        }
                        if (lang == Constant.Languages.English) {
                            Toast.makeText(StartActivity.this, "Connection error", Toast.LENGTH_SHORT).show();
                        }
                        if (lang == Constant.Languages.French)
                        {
                            Toast.makeText(StartActivity.this, "échec de la connexion, veuillez réessayer plus tard", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            });
        }

        //cancel
        AutoResizeTextView ButtonCancelCustom = dialogRestore.findViewById(R.id.dialogRestoreCancel);
        if (ButtonCancelCustom != null) {
            ButtonCancelCustom.SetSigleLineAutoResize(true);
            ButtonCancelCustom.setTextSizeFull(20, Constant.startDensity);
            if (lang == Constant.Languages.Russian) {
                ButtonCancelCustom.setTextAutoSize("отмена");
            }
            if (lang == Constant.Languages.English) {
                ButtonCancelCustom.setTextAutoSize("cancel");
            }
            if (lang == Constant.Languages.French)
            {
                ButtonCancelCustom.setTextAutoSize("annuler");
            }
            ButtonCancelCustom.setOnClickListener(v -> {
                Constant.playSound(StartActivity.this, "button_click");
                dialogRestore.dismiss();
            });
        }
        dialogRestore.show();
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    /**
     * Releases the background held by App for the start_head view and runs Constant's cleanup; any
     * exception there is caught and ignored, so destruction goes on.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The cast assumes the application class is App; a failure falls into the catch below.
            App app = (App)getApplication();
            View view = findViewById(R.id.start_head);
            app.unloadBackground(view);
            Constant.onDestroy(this);
        } catch (Exception ex)
        {
        }
    }
}
