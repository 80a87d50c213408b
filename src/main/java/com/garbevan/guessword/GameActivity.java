/*
 * Runs one round of the association word game: it loads a question by id from the database, shows
 * up to five association texts that open one at a time, and builds a grid of buttons_count letter
 * buttons under a row of answer cells. Tapping a letter button flies it into the first empty
 * unopened cell; once every cell shows a letter, checkResult either shakes the cells or calls
 * CorrectAnswer, which awards coins, stores the new level and reveals the remaining associations
 * one by one. Progress for the current question is written to default SharedPreferences under
 * language-suffixed keys by SaveState and read back in onCreate. Paid lifelines, rewarded videos
 * from Appodeal or Yandex, and help requests through VK or Facebook all feed the same coin and
 * dialog flow. The parallel arrays indexed by button (btnEnabler, btnStrings) and by cell
 * (textEnabler, textOpened, textStrings) are the state every handler shares, so
 * GenerateWordLetters must allocate them before any other step reads them.
 */
package com.garbevan.guessword;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.RewardedVideoCallbacks;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.VKApiCallback;
import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;
import com.vk.api.sdk.exceptions.VKAuthException;
import com.vk.api.sdk.requests.VKRequest;
import com.yandex.mobile.ads.common.AdError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.rewarded.Reward;
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class GameActivity
    extends Activity
    implements DialogInterface.OnDismissListener {

    /**
     * Permissions that TryConnectVK passes to VK.login; posting the screenshot needs wall and
     * photo access.
     */
    private static VKScope[] sMyScope = {VKScope.WALL, VKScope.PHOTOS, VKScope.GROUPS};
    /**
     * Decoy pools: GetRandomiseLetters pads the answer letters with random entries from the pool
     * chosen by the current language, taking only letters not yet on the board.
     */
    static final String[] EnglishLetters = new String[]{"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};
    static final String[] RussianLetters = new String[]{"А","Б","В","Г","Д","Е","Ж","З","И","Й","К","Л","М","Н","О","П","Р","С","Т","У","Ч","Ш","Ы","Я"};
    static final String[] FrenchLetters = new String[]{"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};


    /**
     * True while button i is free, meaning it is not sitting in a cell and was not removed by the
     * delete lifeline; AnimateBtn and DeleteUnusedClick set it false, undoChar sets it back to
     * true.
     */
    private Boolean[] btnEnabler;
    /**
     * Letter shown on button i, indexed like buttonsChars; SaveState joins these into last_buttons
     * so the same grid order can be rebuilt.
     */
    private String[] btnStrings;
    /**
     * Whether cell i reacts to taps: AnimateBtn sets it only for cells a player filled (not opened
     * ones), and OpenOneLetterBtn sets it for every candidate cell while a letter is being picked.
     */
    private Boolean[] textEnabler;
    /**
     * Cells revealed by the open-one lifeline; they are shown green, cannot be undone by a tap or
     * by ResetChars, and are skipped when a letter button looks for an empty cell.
     */
    private Boolean[] textOpened;
    /**
     * Letter currently in cell i, "" when empty; separator cells get "-" or " " in
     * GenerateTextView, so they count as filled and letter buttons never land in them.
     */
    private String[] textStrings;
    /**
     * Only one countdown exists at a time because startTimer cancels the previous one first;
     * onDestroy cancels it so onFinish cannot touch a finished activity.
     */
    private CountDownTimer timer;
    /**
     * Guard set while the activity is leaving or after a correct answer; it blocks association
     * taps and the shop, and onBackPressed only leaves when it is clear or the round is finished.
     */
    Boolean inProgress = false;
    ShareDialog shareDialog;
    long last_id = 0;
    int level = 1;
    /**
     * Size of the letter grid, laid out as two rows of buttons_count/2; it also caps the answer
     * length that GenerateWordLetters accepts.
     */
    int buttons_count = 16;
    /**
     * True while the open-one lifeline waits for the player to tap a cell; letter buttons,
     * lifelines, the shop and association taps all return early while it is set.
     */
    private Boolean openOne = false;
    private Boolean deleteUse = false;
    private Boolean skipUsed = false;
    /**
     * Records that the open-one lifeline was used on this question, including a restored one, so
     * CorrectAnswer withholds the no-lifeline achievements.
     */
    private Boolean openedOne = false;
    /**
     * Index of the association being revealed after a correct answer; -1 means every association
     * was already open and the next button is shown at once.
     */
    int currentAss = -1;
    private Boolean isFinished = false;
    /**
     * Coin prices; each paid lifeline compares the balance with its price before calling
     * DecreaseCoinsCount, and shows the no-coins dialog when the balance is lower.
     */
    final int openOnePrice = 3;
    final int deletePrice = 7;
    final int skipPrice = 10;
    /**
     * Debounce window in milliseconds; it is longer than the 250 ms flight of a letter in
     * AnimateBtn, so a second tap cannot start on a button or cell that is still moving.
     */
    private final long minimumInterval = 350;
    /**
     * Last click time per letter button; weak keys let buttons of a finished board be collected
     * without removing entries by hand.
     */
    private final Map<View, Long> lastClickMap = new WeakHashMap<>();
    ArrayList<Button> buttonsChars =   new ArrayList<>();
    ArrayList<TextView> wordChars =   new ArrayList<>();
    /**
     * Index of the only association text OnClick will open next; it starts at 1 because the first
     * association is shown from the start.
     */
    int tagNumber = 0;
    /**
     * Letter-tap sounds; a button's numeric tag modulo 8 picks one, so button 10 plays the third
     * entry.
     */
    String[] sounds = new String[] {"letter1", "letter2", "letter3" , "letter4", "letter5", "letter6", "letter7", "letter8"};
    Question quest =  null;
    /**
     * Counts finished vertical shakes after a correct answer; when it reaches the number of cells,
     * FinishIt is called.
     */
    int charCountAnimated = 0;
    private String url = null;
    private Boolean videoViewed = false;
    private Boolean is_recovered = false;
    ArrayList<AutoResizeTextView> texts = new ArrayList<>();
    /**
     * Intent flag from the previous round: when true the Yandex interstitial is shown on start
     * instead of only being loaded.
     */
    private boolean bundle_showYandex = false;
    /**
     * Time of the last Facebook share attempt, used for the 3 second debounce in
     * SendCertificateGP.
     */
    long sendCertClickTime = 0;
    private Dialog currentDialog = null;
    /**
     * Time of the last letter-button tap; a cell tap within minimumInterval of it is ignored so a
     * quick tap cannot undo a letter that is still flying in.
     */
    Long lastClickForText = 0L;
    Boolean correctAnswer = false;

    /**
     * Index into Constant.adverts of the promo shown in this activity, kept so the dialog and
     * click use the same entry after Constant.promoId has moved on.
     */
    int currentPromoId = 0;
    Boolean promoShowed = false;

    /**
     * Order matters here: density is taken before any text sizing, the question is loaded before
     * the board, and GenerateWordLetters runs before the restore steps, since they index
     * btnStrings, btnEnabler and wordChars.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        // Without extras the defaults stay, so last_id is 0 and level is 1.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            last_id = extras.getLong("last_id");
            level = extras.getInt("level");
            bundle_showYandex = extras.getBoolean("showYandexAdvert");
        }

        TakeDensity();

        Constant.isFromGame = true;

        PrepareBottomAdvert();

        // Appodeal reports a loaded video by showing the video button, and a finished video grants
        // the reward through giveLifeline; the other events are not acted on.
        Appodeal.setRewardedVideoCallbacks(new RewardedVideoCallbacks() {
            @Override
            public void onRewardedVideoLoaded(boolean b) {
                ShowVideoButton();
            }

            @Override
            public void onRewardedVideoFailedToLoad() {

            }

            @Override
            public void onRewardedVideoShown() {

            }

            @Override
            public void onRewardedVideoShowFailed() {

            }

            @Override
            public void onRewardedVideoFinished(double v, String s) {
                giveLifeline();
            }

            @Override
            public void onRewardedVideoClosed(boolean b) {

            }

            @Override
            public void onRewardedVideoExpired() {

            }

            @Override
            public void onRewardedVideoClicked() {

            }
        });

        Boolean sounded = Constant.GetSounded(GameActivity.this);

        ImageButton sound_btn = (ImageButton)findViewById(R.id.game_sound);

        if (sounded) sound_btn.setImageResource(R.drawable.states_sound_on_btn); else sound_btn.setImageResource(R.drawable.states_sound_off_btn);

        // The question is fetched by id for the current language and the database is closed right
        // after the single read.
        DbAdapter db = new DbAdapter(this);
        db.open();
        quest = db.getQuestion(last_id, Constant.GetLanguage(this));
        db.close();

        // A null question text means nothing could be loaded for this id; the player is sent back
        // to the start screen with the message flag, and the rest of setup is skipped.
        if (quest.question == null) {
            LoadStartActivity(true);
            return;
        }

        texts.add((AutoResizeTextView)findViewById(R.id.text1));
        texts.add((AutoResizeTextView)findViewById(R.id.text2));
        texts.add((AutoResizeTextView)findViewById(R.id.text3));
        texts.add((AutoResizeTextView)findViewById(R.id.text4));
        texts.add((AutoResizeTextView)findViewById(R.id.text5));
        // The first association is visible from the start; the other four stay empty until opened
        // by a tap or revealed after a correct answer.
        texts.get(0).setTextAutoSize(quest.ass1);

        Constant.Languages lang = Constant.GetLanguage(this);

        PrepareInterface();

        texts.get(0).setClickable(false);

        AutoResizeTextView game_level = (AutoResizeTextView)findViewById(R.id.game_level);
        if (game_level != null) {
            if (lang == Constant.Languages.Russian) game_level.setTextAutoSize("уровень " +level);
            if (lang == Constant.Languages.English) game_level.setTextAutoSize("level " +level);
            if (lang == Constant.Languages.French) game_level.setTextAutoSize("niveau " +level);
        }

        // Key suffix per language: empty for English, "ru" or "fr" otherwise, so "last_answer"
        // becomes "last_answerru" for Russian; SaveState uses the same mapping and the two must
        // stay in step.
        String lang_toSave = "";
        if (lang == Constant.Languages.Russian) lang_toSave = "ru";
        if (lang == Constant.Languages.French) lang_toSave = "fr";

        SharedPreferences savedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        long saved_last_id = savedPreferences.getLong("last_saved_id"+lang_toSave, 0L);
        String last_answer = "";
        String last_buttons = "";
        String openOneString = "";
        int openedAssCount = 0;
        Boolean isRemoveUsed = false;
        // Saved progress applies only when the stored id matches this question; otherwise every
        // saved string stays empty and the board starts fresh with a random grid.
        if (quest.game_id == saved_last_id) {
            is_recovered = true;
            isRemoveUsed = savedPreferences.getBoolean("isRemoveUsed"+lang_toSave, false);
            last_buttons = savedPreferences.getString("last_buttons"+lang_toSave, "");
            last_answer = savedPreferences.getString("last_answer"+lang_toSave, "");
            openOneString = savedPreferences.getString("openOneString"+lang_toSave, "");
            openedAssCount = savedPreferences.getInt("openedAssCount"+lang_toSave, 0);
        }

        tagNumber = 1;

        startTimer();

        // The answer is uppercased to match the uppercase button letters; a non-empty last_buttons
        // rebuilds the grid in its saved order instead of shuffling again.
        GenerateWordLetters(quest.question.toUpperCase(), R.id.game_frame_letters, last_buttons);

        // Passing null replays the delete lifeline without charging coins, because the price check
        // only runs when a view is given.
        if (isRemoveUsed) DeleteUnusedClick(null);

        // openOneString holds one character per cell, "+" for opened and "*" otherwise; for each
        // opened cell the first free button with the cell's target letter is flown in with no
        // delay and the cell is marked opened and green.
        if (openOneString.contains("+")) {
            openedOne = true;
            for (int s=0; s<openOneString.length(); s++) {
                String inserted = String.valueOf(openOneString.charAt(s));
                if (!inserted.equals("*")) {
                    String checkString = wordChars.get(s).getTag(R.id.tag_id).toString();
                    for (int i=0; i<buttonsChars.size(); i++) {
                        if ((btnEnabler[i])&&(btnStrings[i].equals(checkString))) {
                            textOpened[s] = true;
                            wordChars.get(s).setTextColor(ContextCompat.getColor(this, R.color.green_opened));
                            AnimateBtn(i, s, 0);
                            break;
                        }
                    }
                }
            }
        }

        // last_answer holds one character per cell with "*" for empty, so "AB*" means cells 0 and
        // 1 held A and B and cell 2 was empty; each stored letter takes the first free matching
        // button, and opened cells are skipped because they were filled above.
        if (!last_answer.equals("")) {
            for (int i=0; i<last_answer.length(); i++) {
                String ch = String.valueOf(last_answer.charAt(i));
                if (!ch.equals("*")) {
                    if (!textOpened[i]) {
                        for (int j=0; j<btnStrings.length; j++) {
                            if ((btnStrings[j].equals(ch)) && (btnEnabler[j])) {
                                AnimateBtn(j, i, 0);
                                break;
                            }
                        }
                    }
                }
            }
        }

        // Reopens the saved number of associations; a count of 0 does nothing here.
        for (int i=0; i<openedAssCount; i++) {
            texts.get(i).setTextAutoSize(quest.asss[i]);
            texts.get(i).setClickable(false);
        }
        // With 1 to 4 opened, the next text becomes tappable; with 5 nothing is left to open.
        if ((openedAssCount != 5) && (openedAssCount != 0))
            texts.get(openedAssCount).setClickable(true);

        // tagNumber follows the count, so three opened texts make index 3, the fourth text, the
        // next one OnClick accepts.
        if ((openedAssCount != 0)) tagNumber = openedAssCount;

        if (Constant.isShowPromo(this))
            if (Constant.promoId != -1) PromoLoading();

        // Covers a rewarded video that is already loaded when this activity starts, so the button
        // appears without waiting for a new load callback.
        if (Constant.RewardedIsLoaded()) ShowVideoButton();

        // Without Appodeal, either the Yandex interstitial requested by the previous round is
        // shown now or one is preloaded, and a rewarded ad is requested either way.
        if (!Constant.isAppodeal()) {
            if (bundle_showYandex) Constant.ShowYandexAdvert(getApplicationContext(), this); else Constant.LoadYandexAdvert(getApplicationContext());

            Constant.LoadYandexRewarded(this);
        }

        // Levels 1 to 5 act as a tutorial: each shows one hint and hides features not yet
        // introduced; level 1 hides lives, help and shop, levels 2 and 3 hide help and shop, level
        // 4 hides only help, level 5 hides nothing.
        if (level < 6) {

            LinearLayout life1 = (LinearLayout) findViewById(R.id.life1);
            LinearLayout life2 = (LinearLayout) findViewById(R.id.life2);
            LinearLayout life3 = (LinearLayout) findViewById(R.id.life3);
            ImageButton vk = (ImageButton) findViewById(R.id.game_gp_help);
            ImageButton shop = (ImageButton) findViewById(R.id.game_shop_btn);

            if (level == 1) {
                if (lang == Constant.Languages.Russian)
                    Constant.ShowInfoMessage(this, "ваша задача угадать то, что ассоциируется с заданными словами. нажмите на желтое поле под словом \"песок\", чтобы открылась следующая ассоциация", Constant.startDensity);
                if (lang == Constant.Languages.English)
                    Constant.ShowInfoMessage(this, "You have to guess word by associations. Press yellow panel under word \"potter\" to see next association", Constant.startDensity);
                if (lang == Constant.Languages.French)
                    Constant.ShowInfoMessage(this, "Vous devez deviner un mot par associations. Appuyez sur le panneau jaune sous le mot \"méditerrané\" pour voir l'association suivante", Constant.startDensity);

                if (life1 != null) life1.setVisibility(View.INVISIBLE);
                if (life2 != null) life2.setVisibility(View.INVISIBLE);
                if (life3 != null) life3.setVisibility(View.INVISIBLE);

                if (vk != null) vk.setVisibility(View.INVISIBLE);
                if (shop != null) shop.setVisibility(View.INVISIBLE);
            }

            if (level == 2) {
                if (vk != null) vk.setVisibility(View.INVISIBLE);
                if (shop != null) shop.setVisibility(View.INVISIBLE);

                if (lang == Constant.Languages.Russian)
                    Constant.ShowInfoMessage(this, "за каждое угаданное слово вам дается одна монета. за каждую неоткрытую ассоциацию дается еще по одной монете", Constant.startDensity);
                if (lang == Constant.Languages.English)
                    Constant.ShowInfoMessage(this, "You get a coin for each guessed word. Each not opened association brings you another coin", Constant.startDensity);
                if (lang == Constant.Languages.French)
                    Constant.ShowInfoMessage(this, "Vous obtenez un jeton pour chaque mot deviné. Chaque association non ouverte vous apporte un autre jeton", Constant.startDensity);
            }

            if (level == 3) {
                if (shop != null) shop.setVisibility(View.INVISIBLE);
                if (vk != null) vk.setVisibility(View.INVISIBLE);

                if (lang == Constant.Languages.Russian)
                    Constant.ShowInfoMessage(this, "есть три подсказки:\n1) Открыть букву\n2) Удалить ненужные буквы\n3) Показать ответ", Constant.startDensity);
                if (lang == Constant.Languages.English)
                    Constant.ShowInfoMessage(this, "3 types of lifelines:\n1) Open letter\n2) delete unused letters\n3) show answer", Constant.startDensity);
                if (lang == Constant.Languages.French)
                    Constant.ShowInfoMessage(this, "3 types de lignes de vie :\n1) Lettre ouverte\n2) supprimer les lettres non utilisées\n3) afficher la réponse", Constant.startDensity);

            }

            if (level == 4) {
                if (vk != null) vk.setVisibility(View.INVISIBLE);

                if (lang == Constant.Languages.Russian)
                    Constant.ShowInfoMessage(this, "Каждая подсказка имеет свою цену. Дополнительно монеты можно получить в магазине. Чтобы перейти в него, нажмите на монеты в верхней части или на корзину с правой стороны", Constant.startDensity);
                if (lang == Constant.Languages.English)
                    Constant.ShowInfoMessage(this, "Coins can be purchased at the store. To go to the store, click on the coins at the top or the basket on the right", Constant.startDensity);
                if (lang == Constant.Languages.French)
                    Constant.ShowInfoMessage(this, "Les jetons peuvent être achetés en magasin. Pour accéder au magasin, cliquez sur les jetons au sommet ou sur le panier à droite", Constant.startDensity);
            }

            if (level == 5) {
                if (lang == Constant.Languages.Russian)
                    Constant.ShowInfoMessage(this, "Вы можете попросить помощи у друзей VK, нажав на кнопку с правой стороны", Constant.startDensity);
                if (lang == Constant.Languages.English)
                    Constant.ShowInfoMessage(this, "You can ask help from Facebook friends", Constant.startDensity);
                if (lang == Constant.Languages.French)
                    Constant.ShowInfoMessage(this, "Vous pouvez demander de l'aide sur Facebook amis", Constant.startDensity);
            }

        }


    }

    /**
     * Does nothing when no Yandex rewarded ad is held; otherwise the reward goes through
     * giveLifeline, and both dismissal and a failed show release the ad through Constant.
     */
    private void ShowYandexRewarded() {

        if (Constant.mRewardedAd != null) {
            Constant.mRewardedAd.setAdEventListener(new RewardedAdEventListener() {
                @Override
                public void onAdShown() {

                }

                @Override
                public void onAdDismissed() {
                    Constant.DestroyYandexRewarded(getApplicationContext());
                }

                @Override
                public void onAdClicked() {

                }

                @Override
                public void onRewarded(Reward reward) {
                    giveLifeline();
                }

                @Override
                public void onAdFailedToShow(@NonNull AdError adError) {
                    Constant.DestroyYandexRewarded(getApplicationContext());
                }

                @Override
                public void onAdImpression(@Nullable ImpressionData impressionData) {

                }
            });
            Constant.mRewardedAd.show(GameActivity.this);
        }
    }

    /**
     * Runs once per process because of the static flag; startDensity is the screen height divided
     * by 580, so a 1160 px tall screen gives 2.0 and a 24 unit text size becomes 48 px.
     */
    private void TakeDensity() {
        if (!Constant.densityTaked) {
            Constant.densityTaked = true;
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int height = metrics.heightPixels;

            Constant.startDensity = height/580.0f;
        }
    }

    /**
     * The banner area is 52 dp high, or 92 dp on a tablet; with density 2.75 that is ceil(143.0) =
     * 143 px, or 253 px on a tablet.
     */
    private void PrepareBottomAdvert() {

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float density = metrics.density;

        LinearLayout bottomAdvert = (LinearLayout) findViewById(R.id.bottomFrameForAdvert);

        if (bottomAdvert != null) {
            bottomAdvert.getLayoutParams().height = (int) Math.ceil(52 * density);
            if (isTablet()) bottomAdvert.getLayoutParams().height = (int) Math.ceil(92 * density);
        }

        if (Constant.isAppodeal()) {
            Appodeal.show(GameActivity.this, Appodeal.BANNER_BOTTOM);
        } else
        {
            if (bottomAdvert != null) {
                Constant.LoadYandexBanner(getApplicationContext());
                // The Yandex banner view is added only when Constant produced one after the load
                // call.
                if (Constant.mBannerAd != null) bottomAdvert.addView(Constant.mBannerAd);
            }
        }
    }

    /**
     * Shows the video button and slides it in from the right over 500 ms.
     */
    private void ShowVideoButton() {
        ImageButton video_btn = (ImageButton) findViewById(R.id.video_button);

        if (video_btn != null) {
            video_btn.setVisibility(View.VISIBLE);
            TranslateAnimateFromRight(video_btn, 500,0);
        }
    }

    public void ShowVideoDialog(View view) {
        Constant.playSound(this, "button_click");

        final Dialog video_dialog = new Dialog(GameActivity.this, R.style.cust_dialog_promo);
        video_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        video_dialog.setContentView(R.layout.dialog_video);

        // The window is made non-focusable while show() runs and focusable again right after, so
        // the dialog does not take focus from the activity window at the moment it appears.
        Window window = video_dialog.getWindow();
        if (window != null)
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        Constant.Languages lang = Constant.GetLanguage(GameActivity.this);

        AutoResizeTextView videoText = (AutoResizeTextView)video_dialog.findViewById(R.id.dialog_video_text);
        if (videoText != null) {
            videoText.setTextSizeFull(20, Constant.startDensity);
            if (lang == Constant.Languages.English) videoText.setTextAutoSize("You can get 10 coins by viewing an advertisement video");
            if (lang == Constant.Languages.Russian) videoText.setTextAutoSize("Вы можете получить 10 монет, посмотрев рекламное видео");
            if (lang == Constant.Languages.French) videoText.setTextAutoSize("Vous pouvez obtenir 10 jetons en regardant les annonces");
        }

        ImageButton video_close = (ImageButton) video_dialog.findViewById(R.id.dialog_video_close);
        if (video_close != null) {
            if (lang == Constant.Languages.Russian) video_close.setImageResource(R.drawable.states_close_btn_ru);
            if (lang == Constant.Languages.English) video_close.setImageResource(R.drawable.states_close_btn);
            if (lang == Constant.Languages.French) video_close.setImageResource(R.drawable.states_close_btn_fr);

            video_close.setOnClickListener((View v) -> {
                Constant.playSound(this, "button_click");
                video_dialog.dismiss();
            });
        }

        ImageButton video_watch = (ImageButton) video_dialog.findViewById(R.id.dialog_video_watch);
        if (video_watch != null) {
            if (lang == Constant.Languages.Russian) video_watch.setImageResource(R.drawable.states_watch_video_btn_ru);
            if (lang == Constant.Languages.English) video_watch.setImageResource(R.drawable.states_watch_video_btn);
            if (lang == Constant.Languages.French) video_watch.setImageResource(R.drawable.states_watch_video_btn_fr);

            video_watch.setOnClickListener((View v) -> {
                Constant.playSound(this, "button_click");
                video_dialog.dismiss();

                // When offline the tap only closes the dialog and the video button stays visible.
                if (!isOnline()) return;

                if (Constant.isAppodeal()) {
                    Constant.ShowRewardedAdvert(GameActivity.this);
                } else if (Constant.RewardedIsLoaded()) {
                    ShowYandexRewarded();
                } else {
                    if (lang == Constant.Languages.Russian) Constant.ShowInfoMessage(GameActivity.this, "В данный момент нет видео для просмотра, попробуйте позднее", Constant.startDensity);
                    if (lang == Constant.Languages.English) Constant.ShowInfoMessage(GameActivity.this, "there is currently no video to view, try later", Constant.startDensity);
                    if (lang == Constant.Languages.French) Constant.ShowInfoMessage(GameActivity.this, "En ce moment, il n'y a pas de vidéos à visionner, veuillez ressayer plus tard", Constant.startDensity);

                }

                // The video button is hidden after any watch attempt, including the case where no
                // video was available.
                ImageButton video_btn = (ImageButton) findViewById(R.id.video_button);

                if (video_btn != null) {
                    video_btn.setVisibility(View.INVISIBLE);
                }


            });
        }

        video_dialog.show();

        if (window != null)
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Starts the view two of its own widths to the right and slides it into place with an
     * accelerating curve; fillAfter keeps it at the end position, and start delays the slide.
     */
    private void TranslateAnimateFromRight(View v, int dur, int start) {
        Animation animTranslate = new TranslateAnimation(

                Animation.RELATIVE_TO_SELF, 2.0f,

                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,

                0.0f, Animation.RELATIVE_TO_SELF, 0.0f);

        animTranslate.setDuration(dur);

        animTranslate.setFillAfter(true);
        animTranslate.setStartOffset(start);

        animTranslate.setInterpolator(new AccelerateInterpolator());

        v.startAnimation(animTranslate);
    }

    /**
     * Treats a screen as a tablet from a 6.5 inch diagonal; a 1080 x 1920 screen at 480 dpi
     * measures 2.25 by 4.0 inches, about 4.59 inches, so it is not a tablet.
     */
    private boolean isTablet() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float yInch = (float) dm.heightPixels/dm.densityDpi;
        float xInch = (float) dm.widthPixels/dm.densityDpi;
        double screenInches = Math.sqrt(xInch*xInch + yInch * yInch);
        return screenInches >= 6.5;
    }


    /**
     * Sets the help icon by language, wires the three lifelines and the five association texts to
     * their handlers, and shows the coin balance, which also opens the shop when tapped.
     */
    private void PrepareInterface() {
        Constant.Languages lang = Constant.GetLanguage(this);

        ImageButton img = (ImageButton)findViewById(R.id.game_gp_help);
        if (img != null) {
            if (lang == Constant.Languages.Russian) img.setImageResource(R.drawable.states_vk_group_btn);
            if (lang == Constant.Languages.English) img.setImageResource(R.drawable.states_g_plus_btn);
            if (lang == Constant.Languages.French) img.setImageResource(R.drawable.states_g_plus_btn);
        }

        AutoResizeTextView open_one_lifeline = (AutoResizeTextView)findViewById(R.id.openone_lifeline);
        if (open_one_lifeline != null) open_one_lifeline.setOnClickListener(this::OpenOneLetterBtn);

        AutoResizeTextView delete_unused_lifeline = (AutoResizeTextView)findViewById(R.id.deleteUnused_lifeline);
        if (delete_unused_lifeline != null) delete_unused_lifeline.setOnClickListener(this::DeleteUnusedClick);

        AutoResizeTextView openanswer_lifeline = (AutoResizeTextView)findViewById(R.id.openanswer_lifeline);
        if (openanswer_lifeline != null) openanswer_lifeline.setOnClickListener(this::OpenAnswerClick);

        AutoResizeTextView text1 = (AutoResizeTextView)findViewById(R.id.text1);
        if (text1 != null) text1.setOnClickListener(this::OnClick);

        AutoResizeTextView text2 = (AutoResizeTextView)findViewById(R.id.text2);
        if (text2 != null) text2.setOnClickListener(this::OnClick);

        AutoResizeTextView text3 = (AutoResizeTextView)findViewById(R.id.text3);
        if (text3 != null) text3.setOnClickListener(this::OnClick);

        AutoResizeTextView text4 = (AutoResizeTextView)findViewById(R.id.text4);
        if (text4 != null) text4.setOnClickListener(this::OnClick);

        AutoResizeTextView text5 = (AutoResizeTextView)findViewById(R.id.text5);
        if (text5 != null) text5.setOnClickListener(this::OnClick);

        AutoResizeTextView goplus = (AutoResizeTextView)findViewById(R.id.game_coinscount);
        if (goplus != null) {
            goplus.setTextAutoSize(String.valueOf(Constant.GetCoinsCount(GameActivity.this)));
            goplus.setOnClickListener(this::LoadBuyActivity);
        }
    }

    /**
     * Ignored while a letter is being picked or after the word is solved, and when
     * Constant.CheckOnInet reports no connection.
     */
    public void SendCertificate(View v) {
        Constant.playSound(this, "button_click");

        if (openOne) return;
        if (isFinished) return;

        if (!Constant.CheckOnInet(this, true)) return;

        ImageButton help = (ImageButton)findViewById(R.id.game_gp_help);
        // The help button is disabled so the request cannot be sent twice; it stays disabled for
        // the rest of this activity.
        if (help != null) help.setEnabled(false);

        Constant.Languages lang = Constant.GetLanguage(this);

        // Russian players post to VK; English and French players share through Facebook.
        if (lang == Constant.Languages.Russian) SendCertificateVK();
        else
            SendCertificateGP();

    }

    /**
     * Captures the whole window through the root view's drawing cache, not only the game header.
     */
    public Bitmap takeScreenShot()
    {
        View rootView = findViewById(R.id.game_head).getRootView();
        rootView.setDrawingCacheEnabled(true);
        return rootView.getDrawingCache();
    }


    public void SendCertificateGP() {

        // A second tap within 3 seconds of the last one is ignored; elapsedRealtime is used so
        // clock changes do not affect the gap.
        if (SystemClock.elapsedRealtime() - sendCertClickTime < 3000)
            return;
        sendCertClickTime = SystemClock.elapsedRealtime();

        try {
            Bitmap screenShot = takeScreenShot();
            SendToFacebook(screenShot);
        } catch (Exception e) {
            // Any exception from the screenshot or the share dialog ends here; only English and
            // French reach this method, so only those two messages exist.
            Constant.Languages lang = Constant.GetLanguage(GameActivity.this);

            if (lang == Constant.Languages.English)  ShowToast("You don't have facebook application");
            if (lang == Constant.Languages.French)  ShowToast("Vous n'avez pas l'application Facebook");
        }
    }


    /**
     * The reward dialog is posted with runOnUiThread so it is built on the UI thread whichever
     * thread the ad callback uses; the video-view achievement is counted at the same time.
     */
    private void giveLifeline() {
        runOnUiThread(this::ShowInfoCoins);

        if (Constant.AddAchivVideo10(GameActivity.this)) ShowAchivMessage();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dialog == currentDialog) currentDialog = null;
    }

    /**
     * The dialog cannot be cancelled, so its button is the only way out, and the 10 coins are
     * added only when that button is pressed.
     */
    public void ShowInfoCoins() {

        final Dialog winner_dial = new Dialog(GameActivity.this, R.style.cust_dialog_promo);
        winner_dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
        winner_dial.setContentView(R.layout.winner_dialog);
        winner_dial.setCancelable(false);

        Window window = winner_dial.getWindow();
        if (window != null)
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        Constant.Languages lang = Constant.GetLanguage(GameActivity.this);

        AutoResizeTextView coin_count = (AutoResizeTextView)winner_dial.findViewById(R.id.WinnerCount);
        if (coin_count != null) coin_count.setTextAutoSize(" 10");

        AutoResizeTextView header = (AutoResizeTextView)winner_dial.findViewById(R.id.WinnerTextView);
        if (header != null) {
            if (lang == Constant.Languages.Russian) header.setTextAutoSize("Ваша награда:");
            if (lang == Constant.Languages.English) header.setTextAutoSize("Your reward:");
            if (lang == Constant.Languages.French) header.setTextAutoSize("Votre récompense :");
        }

        ImageView icon = (ImageView)winner_dial.findViewById(R.id.WinnerImage);
        icon.setImageResource(R.drawable.coin);

        ImageButton winner_button = (ImageButton)winner_dial.findViewById(R.id.WinnerButtonInfo);

        if (winner_button != null)
            winner_button.setOnClickListener((View v) -> {
                winner_dial.dismiss();
                UpdateCoinsCount(10, true);
            });

        winner_dial.show();

        if (window != null)
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Shown when the balance is below a lifeline's price; it offers closing, a rewarded video or
     * the shop.
     */
    public void ShowNoLifelineMessage() {

        final Dialog winner_dial = new Dialog(GameActivity.this, R.style.cust_dialog_promo);
        winner_dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
        winner_dial.setContentView(R.layout.no_lifeline_dialog);

        Window window = winner_dial.getWindow();
        if (window != null)
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        Constant.Languages lang = Constant.GetLanguage(GameActivity.this);

        AutoResizeTextView text = (AutoResizeTextView)winner_dial.findViewById(R.id.LifelineTextView);
        if (text != null) {
            if (lang == Constant.Languages.Russian) text.setTextAutoSize("У вас недостаточно монет. Вы можете получить 10 монет за просмотр рекламного видео или приобрести в магазине.");
            if (lang == Constant.Languages.English) text.setTextAutoSize("You don't have coins. You can get 10 coins by viewing short advertisement video or in shop");
            if (lang == Constant.Languages.French) text.setTextAutoSize("Vous n'avez pas assez de pièces de monnaie . Vous pouvez en acheter dans la boutique ou regarder l'annonce et gagner 10 pièces .");

        }

        ImageButton lifeline_close = (ImageButton)winner_dial.findViewById(R.id.lifeline_close);
        if (lifeline_close != null) {
            if (lang == Constant.Languages.Russian) lifeline_close.setImageResource(R.drawable.states_close_btn_ru);
            if (lang == Constant.Languages.English) lifeline_close.setImageResource(R.drawable.states_close_btn);
            if (lang == Constant.Languages.French) lifeline_close.setImageResource(R.drawable.states_close_btn_fr);

            lifeline_close.setOnClickListener((View v) -> {
                Constant.playSound(this, "button_click");
                winner_dial.dismiss();
            });
        }

        ImageButton lifeline_video = (ImageButton)winner_dial.findViewById(R.id.lifeline_video);
        if (lifeline_video != null) {
            if (lang == Constant.Languages.Russian) lifeline_video.setImageResource(R.drawable.states_watch_video_btn_ru);
            if (lang == Constant.Languages.English) lifeline_video.setImageResource(R.drawable.states_watch_video_btn);
            if (lang == Constant.Languages.French) lifeline_video.setImageResource(R.drawable.states_watch_video_btn_fr);

            lifeline_video.setOnClickListener((View v) -> {
                Constant.playSound(this, "button_click");

                // Same choice as in the video dialog, but without the online check; the dialog
                // closes whichever branch runs.
                if (Constant.isAppodeal()) {
                    Constant.ShowRewardedAdvert(GameActivity.this);
                } else if (Constant.RewardedIsLoaded()) {
                    ShowYandexRewarded();
                } else {
                    if (lang == Constant.Languages.Russian) Constant.ShowInfoMessage(GameActivity.this, "В данный момент нет видео для просмотра, попробуйте позднее", Constant.startDensity);
                    if (lang == Constant.Languages.English) Constant.ShowInfoMessage(GameActivity.this, "there is currently no video to view, try later", Constant.startDensity);
                    if (lang == Constant.Languages.French) Constant.ShowInfoMessage(GameActivity.this, "En ce moment, il n'y a pas de vidéos à visionner, veuillez ressayer plus tard", Constant.startDensity);

                }

                winner_dial.dismiss();

            });
        }


        ImageButton lifeline_shop = (ImageButton)winner_dial.findViewById(R.id.lifeline_shop);
        if (lifeline_shop != null) {
            if (lang == Constant.Languages.Russian) lifeline_shop.setImageResource(R.drawable.states_go_shop_btn_ru);
            if (lang == Constant.Languages.English) lifeline_shop.setImageResource(R.drawable.states_go_shop_btn);
            if (lang == Constant.Languages.French) lifeline_shop.setImageResource(R.drawable.states_go_shop_btn_fr);

            // Going to the shop uses LoadBuyActivity, which saves progress and finishes this
            // activity.
            lifeline_shop.setOnClickListener((View v) -> {
                winner_dial.dismiss();
                LoadBuyActivity(null);
            });
        }

        winner_dial.show();

        if (window != null)
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Returns buttons_count letters: the answer letters in order, skipping spaces and hyphens,
     * then random decoys that are neither answer letters nor earlier decoys, then a shuffle; "CAT"
     * gives C, A and T plus 13 distinct decoys in random order.
     */
    private String[] GetRandomiseLetters(String quest, String[] letters) {
        Random generator = new Random();
        int i;
        String[] word_letters = new String[buttons_count];
        String[] result = new String[buttons_count];

        int k = 0;

        for (i = 0; i< quest.length(); i++) {
            char ch = quest.charAt(i);
            if ((ch != ' ')&&(ch != '-')) {
                word_letters[k] = String.valueOf(ch);
                k+=1;
            }
        }

        // This loop ends only once enough distinct pool letters outside the answer exist to fill
        // the grid, and the answer must have at most buttons_count letters.
        while (k < buttons_count) {
            i = generator.nextInt(letters.length);
            if (!Arrays.asList(word_letters).contains(letters[i])) {
                word_letters[k] = letters[i];
                k+=1;
            }
        }

        // Shuffle: pos collects distinct random indices until all are used, and result[i] takes
        // word_letters[pos[i]], which gives a random permutation.
        i = 0;
        List<Integer> pos = new ArrayList<>();
        while (pos.size() < buttons_count) {
            int gen = generator.nextInt(buttons_count);
            if (!pos.contains(gen)) {
                pos.add(gen);

                result[i] = word_letters[gen];
                i+=1;
            }
        }

        return result;
    }

    /**
     * Builds the arrow cell that GenerateWordLetters puts at the end of the top row when a long
     * word carries on in the second row.
     */
    private ImageView GenerateImage() {
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(
                        0,
                        ViewGroup.LayoutParams.MATCH_PARENT, 1);

        params.setMargins(5, 5, 5, 5);


        ImageView iv = new ImageView(this);

        iv.setLayoutParams(params);

        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iv.setImageResource(R.drawable.enter);

        Constant.setBack(this, iv, R.color.trans);

        return iv;
    }

    /**
     * Progress is saved before finishing, so coming back from the shop restores the same question;
     * from_activity 1 goes to the shop with the intent.
     */
    public void LoadBuyActivity(View v) {

        if (inProgress) return;

        if (openOne) return;

        SaveState();

        Constant.playSound(GameActivity.this, "button_click");

        inProgress = true;

        finish();
        Intent intent = new Intent(GameActivity.this, BuyActivity.class);
        intent.putExtra("from_activity", 1);
        startActivity(intent);
        overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 into the cache directory under the given name;
     * any exception returns null.
     */
    public File bitmapToFile(Context context, Bitmap bitmap, String fileNameToSave) {
        try {
            File file = new File(context.getCacheDir(), fileNameToSave);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] bitmapdata = baos.toByteArray();

            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(bitmapdata);
                fos.flush();
            }

            return file;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * On a failed write it reports the error itself and returns null, so callers only need to
     * stop.
     */
    private TypedFile GetMultipartPhoto( Bitmap b, String name) {
        File photoFile = bitmapToFile(this, b, name);

        if (photoFile == null) {
            VKSomeErrorOccured();
            return null;
        }

        return new TypedFile("multipart/form-data", photoFile);
    }

    /**
     * Ends a VK posting attempt by closing the progress indicator and showing a Russian error
     * toast.
     */
    private void VKSomeErrorOccured() {
        Constant.closeProgress(GameActivity.this);
        Toast.makeText(GameActivity.this, "Произошла ошибка, попробуйте позднее", Toast.LENGTH_SHORT).show();
    }

    /**
     * Posting to VK is a chain: get the wall upload server, upload the JPEG there, save it as a
     * wall photo, then post it. A failed VK API call closes the progress and starts login (a failed
     * upload shows the error); a successful login in onActivityResult runs this method again.
     */
    public void SendCertificateVK() {
        Constant.createAndShowProgress(GameActivity.this);

        // Only the game header is captured for VK, unlike takeScreenShot, which captures the whole
        // window.
        View rel = findViewById(R.id.game_head);

        rel.setDrawingCacheEnabled(true);
        rel.buildDrawingCache(true);
        final Bitmap bmp = rel.getDrawingCache();

        VKRequest request = new VKRequest("photos.getWallUploadServer", Constant.VKApiVersion);

        VKApiCallback callback = new VKApiCallback() {
            @Override
            public void success(Object result) {

                try {
                    // The upload server call returns a "response" object holding upload_url, the
                    // address the JPEG is sent to.
                    JSONObject jo = (JSONObject)((JSONObject)result).get("response");

                    TypedFile photoFile = GetMultipartPhoto(bmp, "vk_image.jpg");

                    if (photoFile == null) {
                        VKSomeErrorOccured();
                        return;
                    }

                    String upload_url = jo.getString("upload_url");

                    VKRestService vKRestService = new VKRestService(upload_url);

                    // The upload goes through Retrofit to the upload url; its result supplies
                    // server, photo and hash, which photos.saveWallPhoto needs.
                    vKRestService.getService().UploadFile(photoFile, new Callback<VKPhotoResult>() {
                        @Override
                        public void success(VKPhotoResult vkPhotoResult, Response response) {
                            if (vkPhotoResult == null) {
                                VKSomeErrorOccured();
                                return;
                            }

                            VKRequest request = new  VKRequest("photos.saveWallPhoto", Constant.VKApiVersion).addParam("server", vkPhotoResult.server).addParam("photo", vkPhotoResult.photo).addParam("hash", vkPhotoResult.hash).addParam("v", Constant.VKApiVersion);

                            VKApiCallback callback = new VKApiCallback() {
                                @Override
                                public void success(Object result) {
                                    try {
                                        // The saved photo is the first element of the response
                                        // array; its owner_id and id form the attachment
                                        // reference, so owner 5 and id 7 give photo5_7 after the
                                        // store link.
                                        JSONObject jo = (JSONObject) ((JSONObject) result).getJSONArray("response").get(0);


                                        int owner_id = jo.getInt("owner_id");
                                        int photo_id = jo.getInt("id");


                                        String attachments="https://play.google.com/store/apps/details?id=com.garbevan.guessword&referrer=utm_source%3Dvkhelp,photo"+owner_id + "_" + photo_id;

                                        VKRequest request = new  VKRequest("wall.post",  Constant.VKApiVersion).addParam("friends_only", 0).addParam("message", "Друзья, помогите мне угадать задание из игры \"Слово по подсказке - Ассоциации\" \n" +
                                                "Google Play: https://play.google.com/store/apps/details?id=com.garbevan.guessword&referrer=utm_source%3Dvkhelp \n" +
                                                "App Store: https://itunes.apple.com/app/id0000000000")
                                                .addParam("attachments", attachments).addParam("v", Constant.VKApiVersion);

                                        VKApiCallback callback = new VKApiCallback() {
                                            @Override
                                            public void success(Object result) {
                                                Constant.closeProgress(GameActivity.this);
                                                Toast.makeText(getApplicationContext(), "Вопрос размещен на стене", Toast.LENGTH_SHORT).show();
                                            }

                                            @Override
                                            public void fail(Exception error) {
                                                VKSomeErrorOccured();
                                            }
                                        };

                                        VK.execute(request, callback);
                                    } catch (JSONException e) {
                                        VKSomeErrorOccured();
                                    }
                                }

                                // A failed save is handled like the first call's failure: the
                                // progress closes and a login is started.
                                @Override
                                public void fail(Exception error) {
                                    Constant.closeProgress(GameActivity.this);
                                    TryConnectVK();
                                }
                            };

                            VK.execute(request, callback);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            VKSomeErrorOccured();
                        }
                    });

                } catch (JSONException e) {
                    VKSomeErrorOccured();
                }
            }

            @Override
            public void fail(Exception error) {
                Constant.closeProgress(GameActivity.this);
                TryConnectVK();
            }
        };

        VK.execute(request, callback);
    }

    /**
     * Login results come back through onActivityResult, which reruns SendCertificateVK on success.
     */
    private void TryConnectVK() {
        if (isOnline())
            VK.login(this, Arrays.asList(sMyScope));
        else
            Toast.makeText(getApplicationContext(), "Интернет не подключен", Toast.LENGTH_SHORT).show();
    }


    /**
     * Accepts a word of at most buttons_count characters, or exactly buttons_count+1 with a space
     * at index buttons_count/2, such as two 8-letter words around a space; any other word returns
     * before the arrays are allocated.
     */
    private void GenerateWordLetters(String word, int container, String saved_buttons) {

        if (word.length() == (buttons_count+1)) {
            if (word.indexOf(' ') != buttons_count/2) return;
        } else if (word.length() > buttons_count) {
            return;
        }

        // Every button starts free, every cell empty and unopened; GenerateTextView then fills
        // textStrings for separator cells.
        btnEnabler = new Boolean[buttons_count];
        btnStrings = new String[buttons_count];
        Arrays.fill(btnEnabler, true);

        textEnabler = new Boolean[word.length()];
        Arrays.fill(textEnabler, false);
        textOpened = new Boolean[word.length()];
        Arrays.fill(textOpened, false);
        textStrings = new String[word.length()];
        Arrays.fill(textStrings, "");

        // Inside the container the answer area has weight 1, the dark strip 0.1 and each button
        // row 0.5; each button row has a weight sum of 8.3, so eight weight-1 buttons leave a
        // small gap at the sides.
        LinearLayout.LayoutParams childParams_eng =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        0, 0.5f);

        LinearLayout.LayoutParams childParams_rus =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        0, 0.5f);
        childParams_eng.height = 0;

        LinearLayout.LayoutParams childParams_rus_fake =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        0, 1);
        childParams_rus.height = 0;

        LinearLayout.LayoutParams head_params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                0, 0.1f);
        head_params.height = 0;

        LinearLayout.LayoutParams plank_params = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        plank_params.setMargins(1, 1, 1, 1);
        plank_params.width = 0;

        LinearLayout head = new LinearLayout(this);
        head.setLayoutParams(head_params);

        head.setWeightSum(2);
        head.setGravity(Gravity.CENTER_VERTICAL);
        head.setOrientation(LinearLayout.VERTICAL);
        head.setBackgroundColor(ContextCompat.getColor(this,R.color.header_panel_dark2));

        head.setClipChildren(false);

        LinearLayout verticalview_eng = new LinearLayout(this);
        verticalview_eng.setLayoutParams(childParams_eng);
        verticalview_eng.setClipChildren(false);
        verticalview_eng.setId(R.id.game_btn_layout);

        verticalview_eng.setGravity(Gravity.CENTER);
        verticalview_eng.setWeightSum((buttons_count / 2) + 0.3f);
        verticalview_eng.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout verticalview_rus = new LinearLayout(this);
        verticalview_rus.setLayoutParams(childParams_eng);
        verticalview_rus.setClipChildren(false);
        verticalview_rus.setId(R.id.game_btn_layout2);

        verticalview_rus.setGravity(Gravity.CENTER);
        verticalview_rus.setWeightSum((buttons_count / 2) + 0.3f);
        verticalview_rus.setOrientation(LinearLayout.HORIZONTAL);

        String[] tmp_letters=new String[buttons_count];
        Constant.Languages lang = Constant.GetLanguage(GameActivity.this);

        // A saved grid is rebuilt one character per button, so it relies on single-character
        // letters and a string of buttons_count characters.
        if (saved_buttons.equals("")) {
            if (lang == Constant.Languages.Russian) tmp_letters = GetRandomiseLetters(word, RussianLetters);
            if (lang == Constant.Languages.English) tmp_letters = GetRandomiseLetters(word, EnglishLetters);
            if (lang == Constant.Languages.French) tmp_letters = GetRandomiseLetters(word, FrenchLetters);
        } else {
            for (int i=0; i<saved_buttons.length(); i++)
                tmp_letters[i] = String.valueOf(saved_buttons.charAt(i));
        }


        // Buttons get tags "0" to "15" in grid order; the first buttons_count/2 go in the top row
        // and the rest in the bottom row.
        for (int i = 0; i<buttons_count; i++) {
            Button toAdd = GenerateLetterBtn(tmp_letters[i], String.valueOf(i), i);

            if (i < (buttons_count / 2)) verticalview_eng.addView(toAdd);
            else verticalview_rus.addView(toAdd);

            btnStrings[i] = tmp_letters[i];
        }

        // Separator used to break the answer: a hyphen wins if present, then a space, and '0'
        // means the word has no separator.
        int symbol = ' ';
        if (word.contains(" ")) symbol = ' ';
        else symbol = '0';
        if (word.contains("-")) symbol = '-';

        // Breaking at the separator is allowed when the part before it fits the top row and the
        // part after fits in buttons_count-1; "AB-CDE" has "AB" of length 2 and "CDE" of length 3,
        // so it is split.
        Boolean split = false;
        if (symbol != '0') {
            int pos_split = word.indexOf(symbol);
            if (word.substring(pos_split+1).length() <= buttons_count-1)
                if (word.substring(0, pos_split).length() <= buttons_count/2)
                    split = true;
        }

        LinearLayout rus_words = new LinearLayout(this);
        rus_words.setLayoutParams(childParams_rus);
        rus_words.setClipChildren(false);
        rus_words.setWeightSum((buttons_count / 2) + 1);
        rus_words.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
        rus_words.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout rus_words2 = new LinearLayout(this);
        rus_words2.setLayoutParams(childParams_rus);
        rus_words2.setClipChildren(false);
        rus_words2.setWeightSum((buttons_count / 2) + 1);
        rus_words2.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
        rus_words2.setOrientation(LinearLayout.HORIZONTAL);

        // Cells 0 to 7 can go in the top row when buttons_count is 16.
        int max_top = (buttons_count / 2) -1;

        Boolean is_top = true;
        Boolean was_new_line = true;
        int ws_count = 0;
        // Every character gets a cell in order, so wordChars index equals word index even for a
        // space that is left out of the layout. Past index 7 an arrow closes the top row unless
        // the character is a space. On a split, a hyphen stays at the end of the top row and the
        // first space is dropped. In the bottom row spaces become transparent cells, except the
        // middle space of a buttons_count+1 word.
        for (int i=0; i<word.length(); i++) {
            TextView char_but = GenerateTextView(Character.toString(word.charAt(i)), i);

            if (is_top)
                if (i > max_top) {
                    if (word.charAt(i) != ' ') rus_words.addView(GenerateImage());
                    is_top = false;
                    was_new_line = false;
                }

            if (was_new_line) {
                if ((word.charAt(i) != ' ')&&(word.charAt(i) != '-')&&(i<=max_top)) rus_words.addView(char_but);
                else if (split) {
                    if (word.charAt(i) != ' ') rus_words.addView(char_but);
                    else if (ws_count > 0) {
                        Constant.setBack(this, char_but, R.color.trans);
                        rus_words.addView(char_but);
                    } else
                        ws_count+=1;

                    is_top = false;
                    was_new_line = false;
                } else
                    rus_words.addView(char_but);
                continue;
            }

            if (word.charAt(i) != ' ') {
                rus_words2.addView(char_but);
            } else if (i != (buttons_count/2)) {
                Constant.setBack(this, char_but, R.color.trans);
                rus_words2.addView(char_but);
            }

        }

        LinearLayout head_word = (LinearLayout) findViewById(container);
        if (head_word == null) return;

        LinearLayout linf = new LinearLayout(this);
        linf.setLayoutParams(childParams_rus_fake);
        linf.setWeightSum(1);
        linf.setClipChildren(false);
        linf.setGravity(Gravity.CENTER_VERTICAL);
        linf.setOrientation(LinearLayout.VERTICAL);
        // A single answer row is used only for a short word without a split; otherwise both rows
        // are added, even if the second stays empty.
        if (word.length() <= (buttons_count/2) && !split)
            linf.addView(rus_words);
        else {
            linf.addView(rus_words);
            linf.addView(rus_words2);
        }
        head_word.addView(linf);

        // The order of children is the answer area, the dark strip, then the two button rows;
        // AnimateBottomPanel later finds the button rows by the ids set above.
        head_word.addView(head);
        head_word.addView(verticalview_eng);
        head_word.addView(verticalview_rus);
    }

    /**
     * Gives the letter in cell i back to the first non-free button with the same letter, then
     * clears the cell, makes it non-tappable and plays the out animation; only the first match is
     * restored, so a letter used twice frees one button per call.
     */
    private void undoChar(int i) {
        for (Button b : buttonsChars) {
            if ((btnStrings[buttonsChars.indexOf(b)].equals(textStrings[i]))&&(!btnEnabler[buttonsChars.indexOf(b)])) {
                buttonsChars.get(buttonsChars.indexOf(b)).setVisibility(View.VISIBLE);
                btnEnabler[buttonsChars.indexOf(b)] = true;
                break;
            }
        }

        wordChars.get(i).setText("");
        textStrings[i] = "";
        textEnabler[i] = false;
        TextOutAnimation(wordChars.get(i));
    }

    private void TextOutAnimation(TextView view) {

        view.startAnimation (AnimationUtils.loadAnimation(this, R.anim.shake_textout));
    }

    /**
     * The cell's target letter is stored under tag_id and checked by checkResult,
     * DeleteUnusedClick and the open-one path; a hyphen or space gets its text and textStrings
     * value at once, so separator cells start filled and never take a letter.
     */
    private TextView GenerateTextView(String ch, int i) {
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(
                        0,
                        ViewGroup.LayoutParams.MATCH_PARENT, 1);

        params.setMargins(5, 5, 5, 5);

        TextView tv = new TextView(this);
        Constant.setBack(this, tv, R.drawable.letter_back);

        if (ch.equals("-")) {
            tv.setText(ch);
            textStrings[i] = "-";
        }

        if (ch.equals(" ")) {
            tv.setBackgroundColor(Color.TRANSPARENT);
            tv.setText(ch);
            textStrings[i] = " ";
        }

        tv.setTextColor(ContextCompat.getColor(this,R.color.header_panel_dark2));
        tv.setShadowLayer(1.5f, -1, 1, Color.TRANSPARENT);
        tv.setPadding(0,0,0,0);

        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24*Constant.startDensity);

        tv.setTag(R.id.tag_id, ch);
        tv.setLayoutParams(params);
        // Taps are ignored shortly after a button tap, on non-tappable cells and on separators. In
        // open-one mode the tapped cell gets its correct letter and is marked opened, after which
        // the final check no longer undoes it. Otherwise a tap on a letter the player placed sends
        // it back to its button.
        tv.setOnClickListener((View v) ->
        {
            // Проверка интервала времени между кликами
            long clickTime = SystemClock.uptimeMillis();
            if (clickTime - lastClickForText < minimumInterval) {
                return;
            }

            if (!textEnabler[i]) return;


            if (textStrings[i].equals("-") || textStrings[i].equals(" ")) return;

            if (openOne) {
                openOne = false;

                String val = v.getTag(R.id.tag_id).toString();
                Boolean isEnd = false;
                for (int j=0; j<buttonsChars.size(); j++)
                    if ((btnEnabler[j])&&(btnStrings[j].equals(val))) {
                        isEnd = true;
                        break;
                    }
                // If no free button carries the letter, the first cell that holds it and was not
                // opened gives it back, so the loop below always finds a button.
                if (!isEnd) {
                    for (int j=0; j<textStrings.length; j++) {
                        if ((textStrings[j].equals(val)) && (!textOpened[j])) {
                            undoChar(j);
                            break;
                        }
                    }
                }

                // Clears a wrong player letter from the tapped cell so the correct one can be
                // placed; a cell holding B with target A loses the B first.
                if ((!textStrings[i].equals("")) && (!textOpened[i])&&(textEnabler[i])) undoChar(i);

                for (Button b : buttonsChars) {
                    if ((btnEnabler[buttonsChars.indexOf(b)])&&(btnStrings[buttonsChars.indexOf(b)].equals(val))) {
                        textOpened[i] = true;
                        tv.setTextColor(ContextCompat.getColor(this,R.color.green_opened));
                        AnimateBtn(buttonsChars.indexOf(b), i, 0);
                        break;
                    }
                }
            }

            if ((!textStrings[i].equals("")) && (!textOpened[i])&&(textEnabler[i])) {
                undoChar(i);

                Constant.playSound(this, "letter_back");
            }
        });


        // Cells are added in creation order, which is why wordChars index matches the cell index
        // used by the click handler.
        wordChars.add(tv);

        return tv;
    }

    /**
     * State changes happen at once, before the animation, so the next lookup already sees the
     * button taken and the cell filled; the visible changes and checkResult wait for the 250 ms
     * flight to end.
     */
    private void AnimateBtn(int btnPos, int textPos, int start) {

        btnEnabler[btnPos] = false;
        // Opened cells stay non-tappable, while player-filled cells become tappable so they can be
        // undone.
        textEnabler[textPos] = !textOpened[textPos];
        Button btn = buttonsChars.get(btnPos);
        TextView target = wordChars.get(textPos);
        textStrings[textPos] = btnStrings[btnPos];

        final int[] pos_img = {0, 0};
        btn.getLocationInWindow(pos_img);
        final int[] pos_cell = {0, 0};
        target.getLocationInWindow(pos_cell);
        AnimationSet set = new AnimationSet(false);
        set.setStartOffset(start);

        // The move is the gap between window positions: a button at (100, 900) and a cell at (300,
        // 200) move by 200 across and -700 down.
        TranslateAnimation translate = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.ABSOLUTE, pos_cell[0]-pos_img[0],
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.ABSOLUTE, pos_cell[1]-pos_img[1]);

        translate.setDuration(250);
        translate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                btn.setVisibility(View.INVISIBLE);
                target.setText(btn.getText());
                TextInAnimation(target);
                checkResult();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        set.addAnimation(translate);

        // The button fades to 20 percent between 150 ms and 300 ms; it is hidden when the 250 ms
        // move ends.
        AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.2f);
        alpha.setStartOffset(150);
        alpha.setDuration(150);

        set.addAnimation(alpha);

        btn.startAnimation(set);
    }

    /**
     * VK login results are handled by the VK SDK; a successful login reruns the wall post, and a
     * result VK handled is not passed on to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (videoViewed) {
            videoViewed = false;
            giveLifeline();
        }

        VKAuthCallback callback = new VKAuthCallback() {
            @Override
            public void onLogin(VKAccessToken result) {
                // Пользователь успешно авторизовался
                SendCertificateVK();
            }

            @Override
            public void onLoginFailed(VKAuthException error) {
                // Произошла ошибка авторизации (например, пользователь запретил авторизацию)
            }
        };

        if (VK.onActivityResult(requestCode, resultCode, data, callback)) return;
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Compares the displayed text of each cell with its target tag; the text is set only when a
     * letter lands, so a cell whose letter is still flying counts as empty and the check waits for
     * the last landing.
     */
    private void checkResult() {
        Boolean isFill = true;
        Boolean isRight = true;

        for (TextView tw : wordChars) {
            String btn = tw.getText().toString();
            String word = (String) tw.getTag(R.id.tag_id);

            if (btn.equals("")) {
                isFill = false;
                isRight = false;
                break;
            } else if (!btn.equals(word)) isRight = false;

        }

        if (!isFill) return;

        if (!isRight) {
            IncorrectAnswer();
        } else {
            CorrectAnswer();
        }
    }

    /**
     * The wrong letters stay in place; the player must tap cells to send them back.
     */
    private void IncorrectAnswer() {
        Constant.playSound(this, "error");
        for (TextView tw : wordChars) {
            StartShake(tw, 0);
        }
    }

    /**
     * Flags are set first so no further input is taken; the level and solved id are stored through
     * Constant, which LoadNextGame reads later, and one coin is added for the answer.
     */
    private void CorrectAnswer() {
        inProgress = true;
        isFinished = true;
        stopTimer();

        Constant.playSound(this, "correct");
        correctAnswer = true;
        Constant.Languages lang = Constant.GetLanguage(this);

        Constant.AddLevel(this, lang);
        Constant.SetLastId(this, quest.game_id, lang);

        UpdateCoinsCount(1, false);

        for (Button btn : buttonsChars) {
            btn.setEnabled(false);
        }

        // Cells shake 50 ms apart, so five cells start at 0, 50, 100, 150 and 200 ms; the last one
        // to finish triggers FinishIt.
        long ofs = 0;
        for (TextView tw : wordChars) {
            tw.setEnabled(false);
            StartShakeVertical(tw, ofs);
            ofs+=50;
        }

        Boolean achiv_5 = false;
        Boolean achiv_15 = false;
        Boolean achiv_15_2 = false;
        // Finds the first unopened association and starts the reveal chain there; index 1 means
        // only the first was open, and 2 means two were open, each with its own achievement when
        // no lifeline was used.
        for (int i=0; i<texts.size(); i++) {
            if (texts.get(i).getText().equals("")) {

                AnimateAss(texts.get(i));
                currentAss = i;

                if ((i == 1)&&(!openedOne)&&(!deleteUse)&&(!skipUsed)) {
                    achiv_5 = Constant.AddAchiv5LevelNoLife1Ass(this);
                    achiv_15 = Constant.AddAchiv15LevelNoLife1Ass(this);
                }

                if ((currentAss == 2)&&(!openedOne)&&(!deleteUse)&&(!skipUsed)) {
                    achiv_15_2 = Constant.AddAchiv15LevelNoLife2Ass(this);
                }

                break;
            }
        }

        Boolean achiv_50 = false;
        Boolean achiv_15_wo_all = false;
        if ((!openedOne)&&(!deleteUse)&&(!skipUsed)) {
            achiv_50 = Constant.AddAchiv50LevelNoLife(this);
            achiv_15_wo_all = Constant.AddAchiv15LevelNoLifeOnce(this);
        }
        // The once-counted 30-level achievement is updated on every solve, and the lifeline
        // achievement only when the answer lifeline was used.
        Boolean achiv_30_once = Constant.AddAchiv30LevelOnce(this);

        Boolean useAchivLifeline = false;
        if (skipUsed) useAchivLifeline = Constant.AddAchivLifeline20(this);

        if (achiv_5||achiv_15||achiv_15_2||achiv_50||achiv_30_once||achiv_15_wo_all||useAchivLifeline) ShowAchivMessage();


        // With all five associations already open no reveal runs, so the next button appears at
        // once; otherwise the reveal chain shows it after the fifth.
        if (currentAss == -1) AnimateBottomPanel();

    }

    private void ShowAchivMessage() {
        Constant.Languages lang = Constant.GetLanguage(GameActivity.this);

        if (lang == Constant.Languages.Russian) ShowToastLong("Вы получили достижение. В стартовом окне вас ждет награда");
        if (lang == Constant.Languages.English) ShowToastLong("You have received the achievement. A reward awaits you in the starting window");
        if (lang == Constant.Languages.French) ShowToastLong("Vous avez reçu une récompense pour votre réussite");
    }

    private void ShowToast(String text) {
        Toast toast = Toast.makeText(this, text,  Toast.LENGTH_SHORT);
        toast.show();
    }

    private void ShowToastLong(String text) {
        Toast toast = Toast.makeText(this, text,  Toast.LENGTH_LONG);
        toast.show();
    }


    /**
     * Hides both letter rows by the ids set in GenerateWordLetters and slides in the next button,
     * which starts the next round.
     */
    private void AnimateBottomPanel() {
        LinearLayout bottom_eng = (LinearLayout) findViewById(R.id.game_btn_layout);
        if (bottom_eng != null) bottom_eng.setVisibility(View.INVISIBLE);

        LinearLayout bottom_rus = (LinearLayout) findViewById(R.id.game_btn_layout2);
        if (bottom_rus != null) bottom_rus.setVisibility(View.INVISIBLE);

        AutoResizeTextView resume_btn = (AutoResizeTextView) findViewById(R.id.game_resume_button);
        if (resume_btn != null) {
            resume_btn.setTextSizeFull(35, Constant.startDensity);

            Constant.Languages lang = Constant.GetLanguage(this);
            if (lang == Constant.Languages.Russian) resume_btn.setTextAutoSize("дальше");
            if (lang == Constant.Languages.English) resume_btn.setTextAutoSize("next");
            if (lang == Constant.Languages.French) resume_btn.setTextAutoSize("continuer");
            resume_btn.setOnClickListener(this::LoadNextGame);

            resume_btn.setVisibility(View.VISIBLE);
            TranslateAnimateFromRight(resume_btn, 700, 0);
        }
    }

    /**
     * The frame animation is played as the text's background, and checkIfAnimationDone polls until
     * it ends.
     */
    private void AnimateAss(AutoResizeTextView target) {
        Constant.setBack(this, target, R.drawable.ass_animation);

        AnimationDrawable frameAnimation = (AnimationDrawable) target.getBackground();
        frameAnimation.start();

        checkIfAnimationDone(frameAnimation);
    }

    /**
     * Polls every 100 ms until the last frame shows, then writes the association into the text and
     * adds a coin unless the answer lifeline was used, then moves on to the next index until 4;
     * solving with two open reveals indices 2, 3 and 4, worth 3 coins plus 1 for the answer.
     */
    private void checkIfAnimationDone(final AnimationDrawable anim){

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Drawable currentFrame = anim.getCurrent();
                boolean isLastFrame = currentFrame == anim.getFrame(anim.getNumberOfFrames() - 1);

                if(isLastFrame){
                    AutoResizeTextView current = texts.get(currentAss);
                    current.setTextAutoSize(quest.asss[currentAss]);
                    current.setClickable(false);
                    if (!skipUsed) UpdateCoinsCount(1, true);

                    if (currentAss == 4) {
                        AnimateBottomPanel();
                        return;
                    }

                    currentAss+=1;
                    AnimateAss(texts.get(currentAss));

                } else {
                    checkIfAnimationDone(anim);
                }
            }
        }, 100);
    }

    /**
     * The wait is 10 seconds, or 5 seconds while the second association is still tappable; each
     * time it ends, the first tappable association shakes and the timer restarts, and once none is
     * tappable it stops for good.
     */
    private void startTimer() {
        stopTimer();

        int seconds = 10;
        if (texts.get(1).isClickable()) seconds = 5;

        timer = new CountDownTimer(seconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Остаток времени (можно использовать для отображения)
            }

            @Override
            public void onFinish() {
                for (int i=0; i<texts.size(); i++)
                    if (texts.get(i).isClickable()) {
                        StartShake(texts.get(i), 0);
                        startTimer();
                        break;
                    }
            }
        }.start();
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Starts a new instance of this activity with the id and level CorrectAnswer stored; with
     * Yandex the interstitial is left to the next instance through the showYandexAdvert extra,
     * with Appodeal it is shown here, and offline none is shown.
     */
    public void LoadNextGame(View v) {
        Constant.playSound(this, "button_click");

        Constant.Languages lang = Constant.GetLanguage(GameActivity.this);
        long last_id = Constant.GetLastId(GameActivity.this, lang);
        int level = Constant.GetLevel(GameActivity.this, lang);

        boolean yandex_show = false;
        if (isOnline())
            if (!Constant.isAppodeal()) yandex_show = true;
            else Constant.ShowAdvert(this);

        finish();
        Intent intent = new Intent(GameActivity.this, GameActivity.class);
        intent.putExtra("last_id", last_id);
        intent.putExtra("level", level);
        intent.putExtra("showYandexAdvert", yandex_show);
        startActivity(intent);
        overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);


    }

    /**
     * A count of 0 only refreshes the balance, which lifelines do after DecreaseCoinsCount has
     * already changed it.
     */
    private void UpdateCoinsCount(int count, Boolean play) {
        if (play) Constant.playSound(this, "coin");

        int result = Constant.AddCoinsCount(GameActivity.this, count);

        AutoResizeTextView coins = (AutoResizeTextView)findViewById(R.id.game_coinscount);

        if (coins != null) coins.setTextAutoSize(String.valueOf(result));
    }

    private void StartShake(View view, long offset) {

        Animation shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
        shakeAnimation.setStartOffset (offset);
        view.startAnimation (shakeAnimation);
    }

    private void StartShakeVertical(View view, long offset) {

        Animation shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_vertical);
        shakeAnimation.setStartOffset (offset);
        shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                charCountAnimated+=1;
                if (charCountAnimated == wordChars.size()) FinishIt();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(shakeAnimation);

    }

    private void FinishIt() {
    }

    private void TextInAnimation(TextView view) {
        view.startAnimation (AnimationUtils.loadAnimation(this, R.anim.shake_textin));
    }

    /**
     * Builds letter button i with the given text and a numeric tag for sound selection; the click
     * handler flies it into the first empty unopened cell and does nothing when no such cell
     * exists.
     */
    private Button GenerateLetterBtn(String ch, String tag, int i) {

        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(
                        0,
                        ViewGroup.LayoutParams.MATCH_PARENT, 1);

        params.setMargins(3, 3, 3, 3);

        Button btn = new Button(this);
        btn.setTextColor(ContextCompat.getColor(this,R.color.header_panel_dark2));
        btn.setShadowLayer(0, 0, 0, Color.BLACK);
        btn.setTag(tag);
        btn.setTypeface(btn.getTypeface(), Typeface.NORMAL);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24*Constant.startDensity);
        Constant.setBack(this, btn, R.drawable.states_btn);
        btn.setText(ch);
        btn.setLayoutParams(params);
        btn.setOnClickListener((View v) ->
        {
            // The click time is recorded before the check, so each tap within minimumInterval of
            // the previous one is ignored and also pushes the window forward.
            Long prev_time = lastClickMap.get(v);
            long clickTime = SystemClock.uptimeMillis();
            lastClickMap.put(v, clickTime);

            // Проверка интервала времени между кликами
            if (prev_time != null && clickTime - prev_time < minimumInterval) {
                return;
            }

            if (openOne) return;
            if (isFinished) return;


            lastClickForText = clickTime;

            int tag_sound = Integer.valueOf((String)v.getTag());
            // Letter sounds are muted once the answer lifeline was used, since it clicks many
            // buttons in a row.
            if (!skipUsed)
                Constant.playSound(this, sounds[tag_sound % 8]);

            for (int j = 0; j< wordChars.size(); j++)
                if ((textStrings[j].equals("")) && (!textOpened[j])) {
                    AnimateBtn(i, j, 0);
                    break;
                }
        });

        buttonsChars.add(btn);

        return btn;
    }

    /**
     * Shows the promo icon for the current Constant.promoId and hides it when its animation ends
     * or it is tapped; AddPromoId then moves the shared index on, so the next round shows the next
     * promo.
     */
    private void PromoLoading() {
        if (Constant.adverts == null) return;
        ImageButton promo_btn = (ImageButton)findViewById(R.id.game_promo_btn);
        if (promo_btn != null) {
            currentPromoId = Constant.promoId;
            promoShowed = true;
            promo_btn.setVisibility(View.VISIBLE);
            promo_btn.setOnClickListener(view -> {
                Constant.playSound(this, "button_click");
                ShowPromoDialog();
                HideGamePromo();
            });

            ImageLoader imgLoader = new ImageLoader(getApplicationContext());
            int loader = 0;
            imgLoader.DisplayImage(Constant.adverts.get(currentPromoId).icon_image, loader, promo_btn);

            Animation animFadeInSS = AnimationUtils.loadAnimation(this, R.anim.promo2);
            animFadeInSS.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    HideGamePromo();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            promo_btn.startAnimation(animFadeInSS);

            AddPromoId();
        }
    }

    /**
     * Wraps around the list, so with 3 adverts index 2 becomes 0; without adverts the index
     * becomes -1, which stops later promo loading.
     */
    private void AddPromoId() {
        if (Constant.adverts == null) {
            Constant.promoId = -1;
            return;
        }

        Constant.promoId += 1;
        if (Constant.promoId >= Constant.adverts.size()) Constant.promoId = 0;
    }

    private void ShowPromoDialog() {
        if (Constant.adverts == null) return;
        // The saved index is checked again because Constant.adverts can change between loading the
        // icon and the tap.
        if ((currentPromoId <= -1)||(currentPromoId >= Constant.adverts.size())) return;

        final Dialog promo_dial = new Dialog(GameActivity.this, R.style.cust_dialog_promo);
        promo_dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
        promo_dial.setContentView(R.layout.dialog_promo);

        Window window = promo_dial.getWindow();
        if (window != null)
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        Constant.Languages lang = Constant.GetLanguage(GameActivity.this);

        ImageButton close = (ImageButton)promo_dial.findViewById(R.id.dialog_promo_closebtn);
        if (close != null) close.setOnClickListener((View v) ->
        {
            Constant.playSound(this, "button_click");
            promo_dial.cancel();
        });

        AutoResizeTextView header = (AutoResizeTextView)promo_dial.findViewById(R.id.dialog_promo_header);
        if (header != null) header.setTextAutoSize(Constant.adverts.get(currentPromoId).name);

        ImageButton image = (ImageButton)promo_dial.findViewById(R.id.dialog_promo_image);
        if (image != null){
            image.setOnClickListener((View v) ->
                    PromoClick());

            ImageLoader imgLoader = new ImageLoader(getApplicationContext());
            imgLoader.DisplayImage(Constant.adverts.get(currentPromoId).image, R.drawable.progress_big, image);
        }

        AutoResizeTextView to_google_play = (AutoResizeTextView)promo_dial.findViewById(R.id.dialog_promo_button);
        if (to_google_play != null) {
            to_google_play.setTextSizeFull(20, Constant.startDensity);

            if (lang == Constant.Languages.Russian) to_google_play.setTextAutoSize("Перейти в Google Play");
            if (lang == Constant.Languages.English) to_google_play.setTextAutoSize("Go to Google Play");
            if (lang == Constant.Languages.French) to_google_play.setTextAutoSize("Accéder à Google Play");

            to_google_play.setOnClickListener((View v) ->
                    PromoClick());
        }

        promo_dial.show();

        if (window != null)
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    private void PromoClick() {
        Constant.playSound(this, "button_click");

        if (Constant.adverts == null) return;
        if ((currentPromoId <= -1)||(currentPromoId >= Constant.adverts.size())) return;

        // Opens the promo link; if no app can handle it, the tap does nothing.
        Uri targetUri = Uri.parse(Constant.adverts.get(currentPromoId).link);
        Intent intent = new Intent(Intent.ACTION_VIEW, targetUri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
        }
    }

    private void HideGamePromo() {
        ImageButton promo_btn = (ImageButton)findViewById(R.id.game_promo_btn);

        if (promo_btn != null) {
            promo_btn.clearAnimation();
            promo_btn.setVisibility(View.GONE);
            promoShowed = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Opens an association only when its tag equals tagNumber and it is still empty, then moves
     * tagNumber on, restarts the countdown and makes the next text tappable unless all five are
     * open; tutorial hints follow and progress is saved.
     */
    public void OnClick(View v) {
        if (inProgress) return;
        Constant.playSound(this, "button_click");

        if (openOne) return;


        int tg = Integer.valueOf((String) v.getTag());

        inProgress = true;
        if (tg == tagNumber) {
            AutoResizeTextView at = texts.get(tg);

            if ((at.getText().equals("")))
            {
                tagNumber = tg + 1;
                at.setTextAutoSize(quest.asss[tg]);
                at.setClickable(false);

                if (tagNumber != 5)
                {
                    startTimer();
                    texts.get(tagNumber).setClickable(true);
                }
            }
        }

        Constant.Languages lang = Constant.GetLanguage(this);

        inProgress = false;

        if (lang == Constant.Languages.English)
            if (((level == 1) && (tagNumber == 2))) Constant.ShowInfoMessage(this, "Type word \"clay\"", Constant.startDensity);

        if (lang == Constant.Languages.Russian) {
            if (((level == 1) && (tagNumber == 2)))
                Constant.ShowInfoMessage(this, "наберите слово \"море\" - это правильный ответ", Constant.startDensity);
            if ((level == 2) && (tagNumber == 5))
                Constant.ShowInfoMessage(this, "Еще не догадались? Это герой сказки - Карлсон. Красивый, в меру упитанный мужчина в самом расцвете сил!", Constant.startDensity);
        }

        if (lang == Constant.Languages.French) {
            if (((level == 1) && (tagNumber == 2)))
                Constant.ShowInfoMessage(this, "Saisissez le mot \"mer\"", Constant.startDensity);
            if ((level == 2) && (tagNumber == 5))
                Constant.ShowInfoMessage(this, "Saisissez le mot \"cosmos\"", Constant.startDensity);
        }

        SaveState();
    }

    /**
     * Counts a connection that is still being set up as online.
     */
    private boolean isOnline() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * Back leaves only when no transition is running or the round is already solved; progress is
     * saved first.
     */
    @Override
    public void onBackPressed() {
        if ((isFinished)||(!inProgress)) {
            SaveState();
            LoadStartActivity(false);
        }
    }

    /**
     * Sends every player-placed letter back to its button through the cell's own tap handler;
     * opened cells and separators are left alone.
     */
    private void ResetChars() {
        for (int i=0; i<wordChars.size(); i++) {
            if ((!textStrings[i].equals("")) && (!textOpened[i])){
                wordChars.get(i).performClick();
            }
        }
    }

    /**
     * With a null view the lifeline is applied for free, as when onCreate restores it; with a view
     * it costs deletePrice and counts toward the lifeline achievement.
     */
    public void DeleteUnusedClick(View view) {

        if (openOne) return;
        if (isFinished) return;
        if (deleteUse) return;

        Constant.playSound(this, "button_click");

        Boolean achiv_lifeline = false;
        if (view != null) {
            if (Constant.GetCoinsCount(GameActivity.this) < deletePrice) {
                ShowNoLifelineMessage();
                return;
            }

            Constant.DecreaseCoinsCount(this, deletePrice);
            UpdateCoinsCount(0, false);

            achiv_lifeline = Constant.AddAchivLifeline20(this);
        }

        deleteUse = true;

        // Placed letters go back to the grid first so the kept buttons are chosen from the whole
        // board.
        ResetChars();

        ArrayList<Integer> activePos = new ArrayList<>();

        // For each cell the first button with its target letter not yet kept is kept, so an answer
        // with two A letters keeps two A buttons; separator cells match no button.
        for (int i=0; i<wordChars.size(); i++) {
            String s = wordChars.get(i).getTag(R.id.tag_id).toString();

            for (int j=0; j<buttonsChars.size(); j++) {
                if ((s.equals(btnStrings[j])) && (!activePos.contains(j))) {
                    activePos.add(j);
                    break;
                }
            }
        }

        Animation ani = AnimationUtils.loadAnimation(this, R.anim.reducebtn);
        ani.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                InviseBtn(activePos);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Every other button is marked taken at once, so it can no longer be placed or restored,
        // and only hidden when its shrink animation ends.
        for (int i=0; i<buttonsChars.size(); i++)
            if (!activePos.contains(i)) {
                btnEnabler[i] = false;

                buttonsChars.get(i).startAnimation(ani);
            }

        if (achiv_lifeline) ShowAchivMessage();
    }

    private void InviseBtn(ArrayList<Integer> activePos) {

        for (int i=0; i<buttonsChars.size(); i++)
            if (!activePos.contains(i)) buttonsChars.get(i).setVisibility(View.INVISIBLE);
    }

    /**
     * Fills the whole answer: with a view it costs skipPrice; skipUsed then mutes letter sounds
     * and stops the per-association coins during the reveal.
     */
    public void OpenAnswerClick(View view) {

        if (openOne) return;
        if (isFinished) return;

        Constant.playSound(this, "button_click");

        if (view != null) {
            if (Constant.GetCoinsCount(GameActivity.this) < skipPrice) {
                ShowNoLifelineMessage();
                return;
            }

            Constant.DecreaseCoinsCount(this, skipPrice);
            UpdateCoinsCount(0, false);
        }

        Constant.AddAchivUse50(this);
        skipUsed = true;

        ArrayList<Integer> activePos = new ArrayList<>();

        ResetChars();

        // Cells are handled in order and each click fills the first empty unopened cell, so the
        // button chosen for cell i lands in cell i; activePos keeps a button from being picked
        // twice.
        for (int i=0; i<wordChars.size(); i++) {

            if (!textOpened[i]) {

                for (int j=0; j<buttonsChars.size(); j++) {
                    if ((activePos.contains(j))) continue;
                    if ((wordChars.get(i).getTag(R.id.tag_id).toString().equals(btnStrings[j]) )&&(btnEnabler[j])) {
                        activePos.add(j);
                        buttonsChars.get(j).performClick();

                        break;
                    }
                }

            }
        }


    }

    /**
     * Writes one cell per character for the answer and opened marks, the grid letters, whether
     * delete was used and how many associations are open; nothing is written when there is no
     * question or its id is -1.
     */
    private void SaveState() {
        SharedPreferences state_save = PreferenceManager.getDefaultSharedPreferences(this);

        SharedPreferences.Editor save_editor = state_save.edit();

        Constant.Languages lang = Constant.GetLanguage(this);
        String lang_toSave = "";
        if (lang == Constant.Languages.Russian) lang_toSave = "ru";
        if (lang == Constant.Languages.French) lang_toSave = "fr";

        if ((quest == null)||(quest.game_id == -1)) return;

        save_editor.putLong("last_saved_id"+lang_toSave, quest.game_id);

        String last_answer = "";
        for (int i = 0; i< wordChars.size(); i++) {
            String text = textStrings[i];

            if (text.equals("")) text = "*";

            last_answer+=text;
        }

        // A restored question stores an empty answer, so typed letters are brought back at most
        // once after a restart.
        if (is_recovered) save_editor.putString("last_answer"+lang_toSave, "");
        else save_editor.putString("last_answer"+lang_toSave, last_answer);

        String openOneString = "";
        for (int i=0; i<wordChars.size(); i++) {
            if (textOpened[i]) openOneString+="+"; else openOneString+="*";
        }
        save_editor.putString("openOneString"+lang_toSave, openOneString);

        String last_buttons = "";
        for (int i=0; i<buttonsChars.size(); i++)
            last_buttons+=btnStrings[i];

        int openedAssCount = 0;

        for (int i=0; i<texts.size(); i++) {
            if (!texts.get(i).getText().equals("")) openedAssCount+=1;
        }


        save_editor.putString("last_buttons"+lang_toSave, last_buttons);
        save_editor.putBoolean("isRemoveUsed"+lang_toSave, deleteUse);
        save_editor.putInt("openedAssCount"+lang_toSave, openedAssCount);

        // apply writes asynchronously, so the activity can finish right after this call.
        save_editor.apply();
    }

    /**
     * With a view it costs openOnePrice; it then enters picking mode, where every unopened cell
     * other than a hyphen becomes tappable and spins until the player taps one.
     */
    public void OpenOneLetterBtn(View view) {

        if (openOne) return;
        if (isFinished) return;

        Constant.playSound(this, "button_click");

        Boolean achiv_lifeline = false;
        if (view != null) {
            if (Constant.GetCoinsCount(GameActivity.this) < openOnePrice) {
                ShowNoLifelineMessage();
                return;
            }

            Constant.DecreaseCoinsCount(this, openOnePrice);
            UpdateCoinsCount(0, false);

            achiv_lifeline = Constant.AddAchivLifeline20(this);
        }

        openedOne = true;
        openOne = true;

        for (int i=0; i<wordChars.size(); i++)
        {
            TextView wordChar = wordChars.get(i);

            if ((!textOpened[i])&&(!textStrings[i].equals("-"))) {

                textEnabler[i] = true;

                Animation rotation = AnimationUtils.loadAnimation(this, R.anim.rotate);
                final int finalI = i;
                rotation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The spin restarts itself while picking goes on; once a tap clears
                        // openOne, each cell plays the end animation and stays tappable only if it
                        // holds a player letter.
                        if (openOne) {
                            wordChar.startAnimation(animation);
                        }
                        else {


                            Animation rotationEnd = AnimationUtils.loadAnimation(GameActivity.this, R.anim.rotate_end);

                            wordChar.startAnimation(rotationEnd);

                            if (textOpened[finalI])
                                textEnabler[finalI] = false;
                            else
                                if (textStrings[finalI].equals(""))
                                    textEnabler[finalI] = false;
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                wordChar.startAnimation(rotation);
            }
        }

        if (achiv_lifeline) ShowAchivMessage();
    }


    /**
     * Shares the screenshot as a photo post with a fixed hashtag through the Facebook share
     * dialog.
     */
    private void SendToFacebook(Bitmap bitmap) {

        shareDialog = new ShareDialog(GameActivity.this);

        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(bitmap)
                .build();
        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(photo)
                 .setShareHashtag(new ShareHashtag.Builder()
                        .setHashtag("#GuessTheWordAndroidIOs")
                        .build())
                .build();
        shareDialog.show(content);

    }

    /**
     * Stops the countdown and returns to the start screen; the click sound plays only when the
     * player chose to leave, and showMessage is passed when the question could not be loaded.
     */
    public void LoadStartActivity(Boolean showMessage) {
        stopTimer();

        if (!showMessage) Constant.playSound(GameActivity.this, "button_click");

        inProgress = true;
        finish();
        Intent intent = new Intent(GameActivity.this, StartActivity.class);
        intent.putExtra("isInit", false);
        if (showMessage) intent.putExtra("showMessage", true);

        startActivity(intent);
        overridePendingTransition(R.animator.enter_anim, R.animator.exit_anim);
    }

    /**
     * Flips the stored sound setting, plays the click, then updates the icon to the new state.
     */
    public void SoundClick(View view) {

        Boolean sounded = !Constant.GetSounded(this);

        Constant.SetSoundPreference(this, sounded);

        Constant.playSound(this, "button_click");

        ImageButton sound_btn = (ImageButton)findViewById(R.id.game_sound);

        if (sounded) sound_btn.setImageResource(R.drawable.states_sound_on_btn); else sound_btn.setImageResource(R.drawable.states_sound_off_btn);
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Hiding and showing again brings a saved dialog back to the front when the activity resumes.
     */
    @Override
    public void onResume() {
        if (currentDialog != null) {
            currentDialog.hide();
            currentDialog.show();
        }

        super.onResume();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The countdown is cancelled so onFinish cannot shake views of a destroyed activity; the
     * cleanup calls are wrapped so a failure in any of them does not crash the shutdown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopTimer();

        try {
            Constant.DestroyYandexRewarded(getApplicationContext());
            ((App) this.getApplication()).unloadBackground(findViewById(R.id.game_head));
            Constant.onDestroy(this);
        } catch (Exception ignored) {

        }
    }

}
