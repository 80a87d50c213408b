/*
 * Holds the game's process-wide state in static fields and puts typed getters and setters over the
 * stored values, each kept under a fixed string key. Level and last id have one key per language,
 * and the other values are shared by all languages. Every achievement counter goes through one
 * routine that moves its status from 0 to 1 when the count reaches the target. The ad helpers
 * choose Appodeal or Yandex by the player's language, read through App.getInstance, so
 * App.onCreate must have run first. One timestamp throttles interstitials of both kinds, and
 * progress dialogs are kept per activity so each screen closes only its own.
 */
package com.garbevan.guessword;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.appodeal.ads.Appodeal;
import com.appodeal.consent.ConsentStatus;
import com.yandex.mobile.ads.banner.BannerAdSize;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.MobileAds;
import com.yandex.mobile.ads.interstitial.InterstitialAd;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader;
import com.yandex.mobile.ads.rewarded.RewardedAd;
import com.yandex.mobile.ads.rewarded.RewardedAdLoadListener;
import com.yandex.mobile.ads.rewarded.RewardedAdLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Process-wide game state and the player's stored data. Everything stored lives in the default
 * SharedPreferences, the same store the game screens use and the reset clears.
 */
public class Constant {

    /**
     * Languages are stored by name(), so valueOf in GetLanguageStart throws for any stored string
     * that no constant here is named.
     */
    public enum Languages { English, Russian, French, NotDefined }

    /**
     * The scale that CheckOnInet and ShowRewardedAdvert pass to ShowInfoMessage; with the default
     * 1 their dialog text is 17 px.
     */
    public static float startDensity = 1;
    public static boolean densityTaked = false;
    public static boolean isFromGame = false;
    public static boolean isStart = true;
    public static boolean isSubscribedToday = false;

    // The game server; the cloud table replaces it on start. The setting lets a machine point
    // the first requests elsewhere.
    public static String ServerLink = System.getProperty("guessword.server", "http://203.0.113.10:905/");
    public static boolean ServerLoaded = false;
    public static boolean promoLoadedServer = false;
    public static int promoId = -1;
    public static List<AndroidPromoItem> adverts = null;

    // Store variants of the build.
    public static boolean isHuawei = false;
    public static boolean isSamsung = false;
    public static boolean isAmazon = false;

    public static String VKApiVersion = "5.131";
    public static String appodealKey = "APPODEAL_APP_KEY";
    public static String policyEn = "https://example.org/privacy_en.html";
    public static String policyRu = "https://example.org/privacy_ru.html";

    // Interstitials are shown no more often than this; a purchase blocks billing updates this long.
    static final long ADVERT_INTERVAL = 60 * 1000;
    static final long AFTER_BUY_INTERVAL = 5 * 1000;
    /**
     * 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, the gap IsNeed7DaySubscribe requires.
     */
    static final long WEEK = 7L * 24 * 60 * 60 * 1000;

    /**
     * Shared by ShowAdvert and ShowYandexAdvert, so an interstitial of either kind holds back the
     * next one for ADVERT_INTERVAL. The starting 0 lets the first one through.
     */
    public static long lastAdvertTime = 0;
    /**
     * At 0, LastBuyTimeOk is true at once.
     */
    public static long lastAfterBuyTime = 0;

    static final String YandexBannerId = "demo-banner-yandex";
    static final String YandexInterstitialId = "demo-interstitial-yandex";
    static final String YandexRewardedId = "demo-rewarded-yandex";

    /**
     * Each ad field caches at most one loaded ad, with null meaning none. The Yandex loaders
     * return early while their field is set.
     */
    public static RewardedAd mRewardedAd = null;
    public static BannerAdView mBannerAd = null;
    static InterstitialAd mInterstitialAd = null;

    /**
     * Keyed by activity, so a second createAndShowProgress for the same screen adds no dialog.
     * onDestroy removes the entry so the map does not keep a finished activity.
     */
    private static final Map<Activity, ProgressDialog> progressDialogs = new HashMap<>();

    /**
     * Every read and write in this class goes through this store.
     */
    private static SharedPreferences Prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * A key never written reads as 0.
     */
    private static int GetInt(Context context, String key) {
        return Prefs(context).getInt(key, 0);
    }

    /**
     * apply updates the in-memory values at once and writes to disk later, so a read right after
     * sees the new value.
     */
    private static void SetInt(Context context, String key, int value) {
        Prefs(context).edit().putInt(key, value).apply();
    }

    /** True on the first call for the key, false ever after. */
    private static boolean Once(Context context, String key) {
        // The flag is written again on every call, even when it is already true.
        boolean first = !Prefs(context).getBoolean(key, false);
        Prefs(context).edit().putBoolean(key, true).apply();
        return first;
    }

    public static long GetNowTime() {
        return System.currentTimeMillis();
    }

    public static boolean LastBuyTimeOk() {
        // The comparison is strict: exactly 5,000 ms after a purchase still returns false.
        return GetNowTime() - lastAfterBuyTime > AFTER_BUY_INTERVAL;
    }

    // ---- Language

    public static Languages GetLanguageStart(Context context) {
        // With nothing saved, this returns NotDefined. A saved string that names no constant makes
        // valueOf throw IllegalArgumentException.
        return Languages.valueOf(Prefs(context).getString("language", Languages.NotDefined.name()));
    }

    public static Languages GetSystemLanguage() {
        // Only the language part of the locale counts: any French locale gives French, while a
        // German one gives NotDefined.
        switch (Locale.getDefault().getLanguage()) {
            case "ru": return Languages.Russian;
            case "en": return Languages.English;
            case "fr": return Languages.French;
            default: return Languages.NotDefined;
        }
    }

    /**
     * The order is the saved choice, then the device language, then English, so the result is
     * never NotDefined. Example: nothing saved on a German device gives English.
     */
    public static Languages GetLanguage(Context context) {
        Languages lang = GetLanguageStart(context);
        if (lang == Languages.NotDefined) lang = GetSystemLanguage();
        return lang == Languages.NotDefined ? Languages.English : lang;
    }

    /**
     * Saving NotDefined makes GetLanguage follow the device language again.
     */
    public static void SetLang(Context context, Languages lang) {
        Prefs(context).edit().putString("language", lang.name()).apply();
    }

    // ---- Coins and progress

    public static int GetCoinsCount(Context context) {
        return GetInt(context, "coins");
    }

    public static void SetCoinsCount(Context context, int count) {
        SetInt(context, "coins", count);
    }

    /**
     * Returns the new total, such as 120 + 30 = 150, so callers need no second read.
     */
    public static int AddCoinsCount(Context context, int count) {
        int total = GetCoinsCount(context) + count;
        SetCoinsCount(context, total);
        return total;
    }

    public static void DecreaseCoinsCount(Context context, int count) {
        // The count is not floored: 10 coins minus 25 stores -15.
        SetCoinsCount(context, GetCoinsCount(context) - count);
    }

    public static int GetLevel(Context context, Languages lang) {
        // Each language has its own level, starting at 1.
        return Prefs(context).getInt("level_" + lang.name(), 1);
    }

    public static void SetLevel(Context context, int level, Languages lang) {
        SetInt(context, "level_" + lang.name(), level);
    }

    public static void AddLevel(Context context, Languages lang) {
        SetLevel(context, GetLevel(context, lang) + 1, lang);
    }

    /**
     * Reads 0 until SetLastId has stored a value for that language.
     */
    public static long GetLastId(Context context, Languages lang) {
        return Prefs(context).getLong("last_id_" + lang.name(), 0);
    }

    public static void SetLastId(Context context, long lastId, Languages lang) {
        Prefs(context).edit().putLong("last_id_" + lang.name(), lastId).apply();
    }

    // ---- Achievements: a counter under the name and a status under name + "Status"
    // (0 not reached, 1 reached and waiting to be claimed, 2 claimed).

    private static final String[] ACHIVS = {"achivVideo10", "achivLifeline20", "achiv5LevelNoLife1Ass",
            "achiv15LevelNoLife1Ass", "achiv15LevelNoLife2Ass", "achiv15LevelNoLifeOnce", "achiv50LevelNoLife",
            "achiv30LevelOnce"};

    /** Counts one step towards the target; true exactly when this step reaches it. */
    private static boolean AddAchiv(Context context, String name, int target) {
        // Once an achievement is reached (status 1) or claimed (status 2), it stops counting.
        if (GetInt(context, name + "Status") != 0) return false;
        // The counter is capped at the target. Example: with target 10 and 9 stored, the call
        // stores 10, sets the status to 1 and returns true; the next call returns false at the
        // status check.
        int value = Math.min(GetInt(context, name) + 1, target);
        SetInt(context, name, value);
        if (value < target) return false;
        SetInt(context, name + "Status", 1);
        return true;
    }

    /**
     * Each wrapper picks its achievement by index into ACHIVS, so the array order must match these
     * names.
     */
    public static boolean AddAchivVideo10(Context c) { return AddAchiv(c, ACHIVS[0], 10); }
    public static boolean AddAchivLifeline20(Context c) { return AddAchiv(c, ACHIVS[1], 20); }
    public static boolean AddAchiv5LevelNoLife1Ass(Context c) { return AddAchiv(c, ACHIVS[2], 5); }
    public static boolean AddAchiv15LevelNoLife1Ass(Context c) { return AddAchiv(c, ACHIVS[3], 15); }
    public static boolean AddAchiv15LevelNoLife2Ass(Context c) { return AddAchiv(c, ACHIVS[4], 15); }
    public static boolean AddAchiv15LevelNoLifeOnce(Context c) { return AddAchiv(c, ACHIVS[5], 15); }
    public static boolean AddAchiv50LevelNoLife(Context c) { return AddAchiv(c, ACHIVS[6], 50); }
    public static boolean AddAchiv30LevelOnce(Context c) { return AddAchiv(c, ACHIVS[7], 30); }
    /** Uses of the show-answer lifeline. */
    public static boolean AddAchivUse50(Context c) { return AddAchiv(c, "achivUse50", 50); }

    /**
     * Clears only the counter. A status already at 1 or 2 stays, and AddAchiv keeps skipping it.
     */
    public static void ResetAchiv15LevelNoLifeOnce(Context c) { SetInt(c, ACHIVS[5], 0); }
    public static void ResetAchiv30LevelOnce(Context c) { SetInt(c, ACHIVS[7], 0); }

    /**
     * The raw counters, which AddAchiv never lets exceed their targets.
     */
    public static int GetAchivVideo10(Context c) { return GetInt(c, ACHIVS[0]); }
    public static int GetAchivLifeline20(Context c) { return GetInt(c, ACHIVS[1]); }
    public static int GetAchiv5LevelNoLife1Ass(Context c) { return GetInt(c, ACHIVS[2]); }
    public static int GetAchiv15LevelNoLife1Ass(Context c) { return GetInt(c, ACHIVS[3]); }
    public static int GetAchiv15LevelNoLife2Ass(Context c) { return GetInt(c, ACHIVS[4]); }
    public static int GetAchiv15LevelNoLifeOnce(Context c) { return GetInt(c, ACHIVS[5]); }
    public static int GetAchiv50LevelNoLife(Context c) { return GetInt(c, ACHIVS[6]); }
    public static int GetAchiv30LevelOnce(Context c) { return GetInt(c, ACHIVS[7]); }

    /**
     * These write the counter as given, with no cap, and leave the status untouched.
     */
    public static void SetAchivVideo10(Context c, int v) { SetInt(c, ACHIVS[0], v); }
    public static void SetAchivLifeline20(Context c, int v) { SetInt(c, ACHIVS[1], v); }
    public static void SetAchiv5LevelNoLife1Ass(Context c, int v) { SetInt(c, ACHIVS[2], v); }
    public static void SetAchiv15LevelNoLife1Ass(Context c, int v) { SetInt(c, ACHIVS[3], v); }
    public static void SetAchiv15LevelNoLife2Ass(Context c, int v) { SetInt(c, ACHIVS[4], v); }
    public static void SetAchiv15LevelNoLifeOnce(Context c, int v) { SetInt(c, ACHIVS[5], v); }
    public static void SetAchiv50LevelNoLife(Context c, int v) { SetInt(c, ACHIVS[6], v); }
    public static void SetAchiv30LevelOnce(Context c, int v) { SetInt(c, ACHIVS[7], v); }

    /**
     * 0 not reached, 1 waiting to be claimed, 2 claimed.
     */
    public static int GetAchivVideo10Status(Context c) { return GetInt(c, ACHIVS[0] + "Status"); }
    public static int GetAchivLifeline20Status(Context c) { return GetInt(c, ACHIVS[1] + "Status"); }
    public static int GetAchiv5LevelNoLife1AssStatus(Context c) { return GetInt(c, ACHIVS[2] + "Status"); }
    public static int GetAchiv15LevelNoLife1AssStatus(Context c) { return GetInt(c, ACHIVS[3] + "Status"); }
    public static int GetAchiv15LevelNoLife2AssStatus(Context c) { return GetInt(c, ACHIVS[4] + "Status"); }
    public static int GetAchiv15LevelNoLifeOnceStatus(Context c) { return GetInt(c, ACHIVS[5] + "Status"); }
    public static int GetAchiv50LevelNoLifeStatus(Context c) { return GetInt(c, ACHIVS[6] + "Status"); }
    public static int GetAchiv30LevelOnceStatus(Context c) { return GetInt(c, ACHIVS[7] + "Status"); }

    /**
     * Setting 2 marks a claim; any status other than 0 also stops AddAchiv from counting.
     */
    public static void SetAchivVideo10Status(Context c, int s) { SetInt(c, ACHIVS[0] + "Status", s); }
    public static void SetAchivLifeline20Status(Context c, int s) { SetInt(c, ACHIVS[1] + "Status", s); }
    public static void SetAchiv5LevelNoLife1AssStatus(Context c, int s) { SetInt(c, ACHIVS[2] + "Status", s); }
    public static void SetAchiv15LevelNoLife1AssStatus(Context c, int s) { SetInt(c, ACHIVS[3] + "Status", s); }
    public static void SetAchiv15LevelNoLife2AssStatus(Context c, int s) { SetInt(c, ACHIVS[4] + "Status", s); }
    public static void SetAchiv15LevelNoLifeOnceStatus(Context c, int s) { SetInt(c, ACHIVS[5] + "Status", s); }
    public static void SetAchiv50LevelNoLifeStatus(Context c, int s) { SetInt(c, ACHIVS[6] + "Status", s); }
    public static void SetAchiv30LevelOnceStatus(Context c, int s) { SetInt(c, ACHIVS[7] + "Status", s); }

    /** Some achievement is reached and not yet claimed. Achievements are shared by all languages. */
    public static boolean CheckAchivAvailable(Context context, Languages lang) {
        // Checks only the names in ACHIVS. The lang argument is not read.
        for (String name : ACHIVS)
            if (GetInt(context, name + "Status") == 1) return true;
        return false;
    }

    /** Whether the claim hint was shown before; from now on it counts as shown. */
    public static boolean MessageAchivShowed(Context context, Languages lang) {
        // Once is true on the first call, so this returns false that first time and true after.
        return !Once(context, "achivMessageShowed");
    }

    // ---- Flags and small stored values

    /** Start-screen visits since the rate dialog's "Ask later" reset them. */
    public static int GetRateCount(Context context, Languages lang) {
        // Each call counts one more visit and returns the new count, so the first call returns 1.
        int count = GetInt(context, "rate_count") + 1;
        SetInt(context, "rate_count", count);
        return count;
    }

    public static boolean FirstStart(Context context) {
        // True only on the very first call.
        return Once(context, "firstStart");
    }

    public static boolean FisrtBuyShow(Context context) {
        return Once(context, "firstBuyShow");
    }

    public static boolean IsFirstStartVer36Policy(Context context) {
        return Once(context, "firstStartVer36Policy");
    }

    /**
     * True at most once per WEEK. With nothing stored the saved time reads 0, so the first call
     * passes.
     */
    public static boolean IsNeed7DaySubscribe(Context context) {
        long now = GetNowTime();
        // A call too soon returns false without touching the stored time. Example: three days
        // after the last true, this returns false.
        if (now - Prefs(context).getLong("subscribeTime", 0) < WEEK) return false;
        // The stored time moves only when this returns true, so the week counts from that moment.
        Prefs(context).edit().putLong("subscribeTime", now).apply();
        return true;
    }

    public static void SetConsentAccept(Context context, boolean accept) {
        Prefs(context).edit().putBoolean("consentAccept", accept).apply();
    }

    /**
     * Reads the same key SetConsentAccept writes, so it is true only after a call with true.
     */
    public static boolean GetConsentAsked(Context context) {
        return Prefs(context).getBoolean("consentAccept", false);
    }

    public static void SetGdprStatus(Context context, String statusName) {
        Prefs(context).edit().putString("gdprStatus", statusName).apply();
    }

    /**
     * Matches by getStatusName. A missing or unmatched name gives Unknown.
     */
    public static ConsentStatus GetGdprStatus(Context context) {
        String name = Prefs(context).getString("gdprStatus", null);
        for (ConsentStatus status : ConsentStatus.values())
            if (status.getStatusName().equals(name)) return status;
        return ConsentStatus.Unknown;
    }

    public static int GetGiftSize(Context context) {
        // 0 until SetGiftSize stores a size.
        return GetInt(context, "giftSize");
    }

    public static void SetGiftSize(Context context, int size) {
        SetInt(context, "giftSize", size);
    }

    public static long GetPushTime(Context context) {
        // 0 until SetPushTime has stored a time.
        return Prefs(context).getLong("pushTime", 0);
    }

    public static void SetPushTime(Context context, long time) {
        Prefs(context).edit().putLong("pushTime", time).apply();
    }

    public static boolean GetSounded(Context context) {
        // Sound is on until the player turns it off.
        return Prefs(context).getBoolean("sounded", true);
    }

    public static void SetSoundPreference(Context context, boolean sounded) {
        Prefs(context).edit().putBoolean("sounded", sounded).apply();
    }

    public static boolean isReposted(Context context) {
        // Nothing here sets this flag back to false.
        return Prefs(context).getBoolean("reposted", false);
    }

    public static void SetIsReposted(Context context) {
        Prefs(context).edit().putBoolean("reposted", true).apply();
    }

    public static boolean GetJoinGroup(Context context) {
        return Prefs(context).getBoolean("joinGroup", false);
    }

    public static void SetJoinGroup(Context context) {
        Prefs(context).edit().putBoolean("joinGroup", true).apply();
    }

    /** The promo icon stays off the tutorial levels 1 to 5. */
    public static boolean isShowPromo(Context context) {
        // Reads the level of the current language: at level 5 the icon stays hidden, and from
        // level 6 it shows.
        return GetLevel(context, GetLanguage(context)) > 5;
    }

    // ---- UI helpers

    public static void playSound(Context context, String soundName) {
        // With sound off, no sound is played.
        if (GetSounded(context)) CustomSoundPool.playSound(context, soundName);
    }

    /** The text scales with the screen height, as the game's own texts do. */
    public static void ShowInfoMessage(Context context, String text, float density) {
        // show() runs before findViewById because the dialog's views exist only once it is shown.
        AlertDialog dialog = new AlertDialog.Builder(context).setMessage(text)
                .setPositiveButton(android.R.string.ok, null).show();
        TextView message = dialog.findViewById(android.R.id.message);
        // Example: density 2 gives 34 px text.
        message.setTextSize(TypedValue.COMPLEX_UNIT_PX, 17 * density);
    }

    public static void createAndShowProgress(Activity activity) {
        // This guard keeps one dialog per activity.
        if (progressDialogs.containsKey(activity)) return;
        ProgressDialog dialog = new ProgressDialog(activity);
        // Not cancelable, so only closeProgress or onDestroy dismisses it.
        dialog.setCancelable(false);
        dialog.show();
        progressDialogs.put(activity, dialog);
    }

    public static void closeProgress(Activity activity) {
        // remove returns null when the activity has no dialog, so extra calls do nothing.
        ProgressDialog dialog = progressDialogs.remove(activity);
        if (dialog != null) dialog.dismiss();
    }

    public static void onDestroy(Activity activity) {
        closeProgress(activity);
    }

    public static void AlphaComeAnimation(View view) {
        // The view is made visible first; otherwise the fade-in would run on a hidden view.
        view.setVisibility(View.VISIBLE);
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setDuration(300);
        view.startAnimation(animation);
    }

    /**
     * The view stays visible for the 300 ms fade and becomes GONE only when the animation ends.
     */
    public static void AlphaOutAnimation(final View view) {
        AlphaAnimation animation = new AlphaAnimation(1, 0);
        animation.setDuration(300);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) { }

            @Override
            public void onAnimationEnd(Animation a) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation a) { }
        });
        view.startAnimation(animation);
    }

    /** resId may name a drawable or a colour. */
    public static void setBack(Context context, View view, int resId) {
        // For a colour resource, getDrawable returns a ColorDrawable of that colour.
        view.setBackground(context.getDrawable(resId));
    }

    public static boolean CheckOnInet(Context context, boolean showMessage) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null with no network.
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network still connecting counts as online.
        if (info != null && info.isConnectedOrConnecting()) return true;
        // The text follows the game language, with English as the default.
        if (showMessage) {
            String message = "No internet connection";
            Languages lang = GetLanguage(context);
            if (lang == Languages.Russian) message = "Нет подключения к интернету";
            if (lang == Languages.French) message = "Pas de connexion Internet";
            ShowInfoMessage(context, message, startDensity);
        }
        return false;
    }

    // ---- Ads: Yandex for the Russian game, Appodeal otherwise

    public static boolean isAppodeal() {
        // Russian players get Yandex ads and every other language gets Appodeal. This needs
        // App.onCreate to have set the instance.
        return GetLanguage(App.getInstance()) != Languages.Russian;
    }

    public static void InitAdvert(Activity activity) {
        if (isAppodeal()) {
            // Sets up interstitial, banner and rewarded ads in one call. The error callback does
            // nothing.
            Appodeal.initialize(activity, appodealKey,
                    Appodeal.INTERSTITIAL | Appodeal.BANNER | Appodeal.REWARDED_VIDEO, errors -> { });
        } else {
            // The loads start later in the init callback, so they use the application context
            // rather than the activity.
            final Context context = activity.getApplicationContext();
            // The first rewarded ad and interstitial are requested only after the SDK reports it
            // is initialized.
            MobileAds.initialize(context, () -> {
                LoadYandexRewarded(context);
                LoadYandexAdvert(context);
            });
        }
    }

    public static void ShowAdvert(Activity activity) {
        // Returns without showing anything while less than ADVERT_INTERVAL has passed since the
        // last interstitial.
        if (GetNowTime() - lastAdvertTime < ADVERT_INTERVAL) return;
        // Only an ad that was actually shown restarts the interval.
        if (Appodeal.show(activity, Appodeal.INTERSTITIAL)) lastAdvertTime = GetNowTime();
    }

    public static void ShowRewardedAdvert(Activity activity) {
        // Returns right away when a video was shown; otherwise the player gets a message in their
        // language.
        if (Appodeal.show(activity, Appodeal.REWARDED_VIDEO)) return;
        String message = "there is currently no video to view, try later";
        Languages lang = GetLanguage(activity);
        if (lang == Languages.Russian) message = "В данный момент нет видео для просмотра, попробуйте позднее";
        if (lang == Languages.French) message = "En ce moment, il n'y a pas de vidéos à visionner, veuillez ressayer plus tard";
        ShowInfoMessage(activity, message, startDensity);
    }

    public static boolean RewardedIsLoaded() {
        // On the Yandex side, a cached rewarded ad counts as loaded.
        return isAppodeal() ? Appodeal.isLoaded(Appodeal.REWARDED_VIDEO) : mRewardedAd != null;
    }

    public static void LoadYandexRewarded(Context context) {
        // Only a held ad stops a new request; a load still in progress does not.
        if (mRewardedAd != null) return;
        RewardedAdLoader loader = new RewardedAdLoader(context);
        loader.setAdLoadListener(new RewardedAdLoadListener() {
            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                // From here RewardedIsLoaded is true for Yandex players.
                mRewardedAd = rewardedAd;
            }

            @Override
            public void onAdFailedToLoad(AdRequestError error) { }
        });
        loader.loadAd(new AdRequestConfiguration.Builder(YandexRewardedId).build());
    }

    /** Drops the shown (or owning screen's) rewarded ad and loads the next one. */
    public static void DestroyYandexRewarded(Context context) {
        if (mRewardedAd == null) return;
        // Drops the listener before the reference so the old ad no longer calls back.
        mRewardedAd.setAdEventListener(null);
        mRewardedAd = null;
        // The field is null at this point, so a fresh load always starts.
        LoadYandexRewarded(context);
    }

    public static void LoadYandexAdvert(Context context) {
        if (mInterstitialAd != null) return;
        InterstitialAdLoader loader = new InterstitialAdLoader(context);
        loader.setAdLoadListener(new InterstitialAdLoadListener() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
            }

            @Override
            public void onAdFailedToLoad(AdRequestError error) { }
        });
        loader.loadAd(new AdRequestConfiguration.Builder(YandexInterstitialId).build());
    }

    public static void ShowYandexAdvert(Context context, Activity activity) {
        // Shows only when an interstitial is loaded and ADVERT_INTERVAL has passed.
        if (mInterstitialAd != null && GetNowTime() - lastAdvertTime >= ADVERT_INTERVAL) {
            lastAdvertTime = GetNowTime();
            mInterstitialAd.show(activity);
            // Clearing the field lets the load below request a fresh interstitial.
            mInterstitialAd = null;
        }
        // Runs on every call; it returns at once while an unshown ad is still held.
        LoadYandexAdvert(context);
    }

    public static void LoadYandexBanner(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Each call makes a new banner view and replaces the one in mBannerAd.
        mBannerAd = new BannerAdView(context);
        mBannerAd.setAdUnitId(YandexBannerId);
        // The width is in dp: 1080 px at density 2.75 gives 392.7, cut to 392.
        mBannerAd.setAdSize(BannerAdSize.stickySize(context, (int) (metrics.widthPixels / metrics.density)));
        mBannerAd.loadAd(new AdRequest.Builder().build());
    }
}
