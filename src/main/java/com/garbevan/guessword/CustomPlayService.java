/*
 * Shows the Google Play Games achievements and leaderboard screens and pushes locally counted
 * progress to them first. If no Google account is signed in, either show method starts the games
 * sign-in flow instead. The hosting Activity must forward its onActivityResult to activityResult,
 * which reopens whichever screen the isAchiv or isRating flag asks for. Those flags need to be set
 * by the caller before a show call for that reopening to happen. Every screen launch needs the
 * passed Context to be an Activity; with any other Context nothing is shown.
 */
package com.garbevan.guessword;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class CustomPlayService {

    /**
     * Request code that activityResult matches to recognise the sign-in result.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * When true, a successful sign-in result opens the achievements screen. Both flags are cleared
     * when sign-in fails.
     */
    public Boolean isAchiv = false;
    public Boolean isRating = false;

    /**
     * Request codes for the two Play Games screens. No code here reads their results.
     */
    private static final int RC_ACHIEVEMENT_UI = 9003;
    private static final int RC_LEADERBOARD_UI = 9004;

    public CustomPlayService() {

    }

    /**
     * Only sign-in results are handled; any other request code is ignored. getResult throws
     * ApiException when sign-in failed or was cancelled, and that skips the reopen step.
     */
    public void activityResult(int requestCode, int resultCode, Intent data, final Context context) {


        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task =
                    GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // The account is not used directly, because the show methods look up the last
                // signed-in account again.
                GoogleSignInAccount account = task.getResult(ApiException.class);

                if (isAchiv) {
                    showAchievements(context);

                }
                if (isRating)
                    showLeaderboard(context);
            } catch (ApiException apiException) {
                // Clearing both flags stops a later unrelated sign-in result from opening a screen
                // nobody asked for.
                isAchiv = false;
                isRating = false;
            }
        }
    }

    /**
     * The local counters are sent only inside the success callback, so a failed intent request
     * sends no progress and opens no screen.
     */
    public void showAchievements(final Context context) {
        if (!isSignedIn(context)) {
            startSignInIntent(context);

        } else {
            Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                    .getAchievementsIntent()
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {


                            // Each locally stored counter is sent as an increment to its
                            // achievement, and zero counts are skipped. For example, a
                            // without_life value of 3 adds 3 steps. The local values are not reset
                            // here.
                            int without_life = Constant.GetAchivWithoutLife(context);
                            int first_ass = Constant.GetAchivFirstAss(context);
                            int use_50_50 = Constant.GetAchivUse50(context);
                            int words_1000 = Constant.GetAchiv1000Words(context);
                            if (without_life > 0) {
                                Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .increment("YOUR_ACHIEVEMENT_ID_1", without_life);
                            }
                            if (first_ass != 0) {
                                Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .increment("YOUR_ACHIEVEMENT_ID_2", first_ass);
                            }
                            if (use_50_50 != 0) {
                                Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .increment("YOUR_ACHIEVEMENT_ID_3", use_50_50);
                            }
                            if (words_1000 != 0) {
                                Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .increment("YOUR_ACHIEVEMENT_ID_4", words_1000);
                            }

                            // The increments are requested before the screen opens, but they are
                            // not awaited, so the screen may not show them yet.
                            if (context instanceof Activity)
                                ((Activity) context).startActivityForResult(intent, RC_ACHIEVEMENT_UI);
                        }
                    });

        }
    }

    /**
     * Signed in means Google Sign-In still has a cached last account for this context.
     */
    private boolean isSignedIn(Context context) {
        return GoogleSignIn.getLastSignedInAccount(context) != null;
    }

    /**
     * DEFAULT_GAMES_SIGN_IN asks for the games scope, which the achievements and leaderboards
     * clients need. The result comes back through activityResult with RC_SIGN_IN.
     */
    private void startSignInIntent(Context context) {
        GoogleSignInClient signInClient = GoogleSignIn.getClient(context,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());
        Intent intent = signInClient.getSignInIntent();

        if (context instanceof Activity)
            ((Activity) context).startActivityForResult(intent, RC_SIGN_IN);
    }


    /**
     * Scores are submitted only after the leaderboard intent is obtained, then the screen is
     * opened.
     */
    public void showLeaderboard(final Context context) {
        if (!isSignedIn(context)) {
            startSignInIntent(context);

        } else {
            Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                    .getAllLeaderboardsIntent()
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            // The sign-in state is checked again because the account can be gone
                            // by the time the callback runs.
                            if (isSignedIn(context)) {

                                // Submits the stored level minus one, so a stored level of 5 posts
                                // 4. The leaderboard id is read from a string resource.
                                Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .submitScore(context.getString(R.string.level), Constant.GetLevel(context) - 1);
                                // The rating money value is converted with intValue() because
                                // submitScore takes an integer score here.
                                Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .submitScore(context.getString(R.string.win_sum), Constant.GetRatingMoney(context).intValue());

                                if (context instanceof Activity)
                                    ((Activity) context).startActivityForResult(intent, RC_LEADERBOARD_UI);
                            }
                        }
                    });

        }
    }
}
