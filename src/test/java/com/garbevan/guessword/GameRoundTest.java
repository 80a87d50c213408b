/*
 * Robolectric tests that play GameActivity rounds and check letter buttons, answer cells,
 * lifelines, associations, saving, tutorial hints, sound, achievements and the per-language values
 * kept by Constant. Screens are chained as the app chains them. A test takes the intent an
 * activity started via next() and builds the following activity from it, so saved state and extras
 * pass through StartActivity and BuyActivity. Helpers read the screen as strings, and most actions
 * idle the paused looper 400 ms so posted steps finish.
 */
package com.garbevan.guessword;

import static com.garbevan.guessword.Constant.Languages.English;
import static com.garbevan.guessword.Constant.Languages.French;
import static com.garbevan.guessword.Constant.Languages.Russian;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** The game screen, started as StartActivity and BuyActivity start it, on the shipped word database. */
@RunWith(RobolectricTestRunner.class)
public class GameRoundTest {
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SQLhelper.Initialize();
        Constant.SetLang(app, English);
        // promoId -1 and null adverts clear state that other tests may leave in these statics.
        Constant.promoId = -1;
        Constant.adverts = null;
        CustomSoundPool.InitSound(app);
        // Earlier plays are cleared, so played() reflects only this test.
        shadowOf(CustomSoundPool.soundPool).clearPlayed();
    }

    static void idle(long ms) {
        // Moves the paused clock forward, running the tasks due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static boolean played(int raw) {
        // Checks whether the resource id was played since the last clearPlayed.
        return shadowOf(CustomSoundPool.soundPool).wasResourcePlayed(raw);
    }

    static Intent next(Activity a) {
        // Removes and returns the next intent the activity started, or null.
        return shadowOf(a).getNextStartedActivity();
    }

    GameActivity game(long lastId, int level) {
        // last_id goes in as a long and level as an int.
        return game(new Intent(app, GameActivity.class).putExtra("last_id", lastId).putExtra("level", level));
    }

    static GameActivity game(Intent i) {
        return Robolectric.buildActivity(GameActivity.class, i).setup().get();
    }

    /** The start screen's play button, as the player opens the game. */
    GameActivity play(Intent startIntent) {
        Activity s = Robolectric.buildActivity(StartActivity.class, startIntent).setup().get();
        // The play button's own intent opens the game, so the start screen's choice of level and
        // saved round is what gets tested.
        s.findViewById(R.id.start_playgame).performClick();
        return game(next(s));
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // 400 ms lets the click's animations and follow-up steps run.
        idle(400);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    static List<Button> btns(Activity a) {
        // Buttons of the first row come before those of the second, which is the order keys(a,
        // false) reports; a child that is not a Button makes the cast throw.
        List<Button> r = new ArrayList<>();
        for (int id : new int[]{R.id.game_btn_layout, R.id.game_btn_layout2}) {
            ViewGroup g = a.findViewById(id);
            for (int i = 0; i < g.getChildCount(); i++) r.add((Button) g.getChildAt(i));
        }
        return r;
    }

    /** Letters of all buttons in order, or of the visible ones sorted. */
    static String keys(Activity a, boolean visibleSorted) {
        List<String> l = new ArrayList<>();
        for (Button b : btns(a))
            if (!visibleSorted || b.getVisibility() == View.VISIBLE) l.add(b.getText().toString());
        // sort(null) uses natural String order; for example, visible C, A, E becomes "ACE".
        if (visibleSorted) l.sort(null);
        return String.join("", l);
    }

    /** The answer cells as shown, row by row; "_" is an empty cell. */
    static List<List<TextView>> rows(Activity a) {
        // The rows sit inside the first child of the letters frame.
        ViewGroup rows = (ViewGroup) ((ViewGroup) a.findViewById(R.id.game_frame_letters)).getChildAt(0);
        List<List<TextView>> r = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(i);
            List<TextView> l = new ArrayList<>();
            for (int j = 0; j < row.getChildCount(); j++)
                if (row.getChildAt(j) instanceof TextView) l.add((TextView) row.getChildAt(j));
            r.add(l);
        }
        return r;
    }

    static String board(Activity a) {
        StringBuilder s = new StringBuilder();
        for (List<TextView> row : rows(a)) {
            // An empty cell prints "_"; for example, a row I, M, empty followed by a row of five
            // empty cells gives "IM_|_____|".
            for (TextView t : row) s.append(t.length() == 0 ? "_" : t.getText());
            s.append('|');
        }
        return s.toString();
    }

    static void tapCell(Activity a, int row, int i) {
        // Tapping a typed cell empties it and returns its letter to a button, as the tests assert.
        rows(a).get(row).get(i).performClick();
        idle(400);
    }

    static Button find(Activity a, char c) {
        for (Button b : btns(a))
            if (b.getVisibility() == View.VISIBLE && b.getText().toString().equals("" + c)) return b;
        return null;
    }

    static void type(Activity a, String letters) {
        for (char c : letters.toCharArray()) {
            // A letter with no visible button makes find return null and this call throw.
            find(a, c).performClick();
            idle(400);
        }
    }

    @Test
    public void roundFromThePlayButtonToTheNextLevel() {
        Constant.SetLang(app, French);
        // French level 2 with last id 1 is stored, and isInit goes to the start screen, which then
        // opens that level.
        Constant.SetLastId(app, 1, French);
        Constant.SetLevel(app, 2, French);
        GameActivity a = play(new Intent(app, StartActivity.class).putExtra("isInit", true));
        assertEquals("niveau 2", text(a, R.id.game_level));
        assertEquals("______|", board(a));
        assertNotEquals("", text(a, R.id.text1));
        // The third association stays hidden when tapped before the second is open; the second
        // then opens.
        click(a, R.id.text3);
        assertEquals("", text(a, R.id.text3));
        click(a, R.id.text2);
        assertNotEquals("", text(a, R.id.text2));

        // Typing fills cells left to right, so C and O go to cells 0 and 1. Tapping cell 0 gives C
        // back, leaving 15 of 16 buttons visible.
        type(a, "CO");
        tapCell(a, 0, 0);
        assertEquals("_O____|", board(a));
        assertEquals(15, keys(a, true).length());
        // C refills the first empty cell, and S, M, S, O fill the rest. The six letters make the
        // wrong word COSMSO, which plays the error sound and keeps level 2.
        type(a, "CSMSO");
        assertEquals("COSMSO|", board(a));
        assertTrue(played(R.raw.error));
        assertEquals(2, Constant.GetLevel(app, French));

        int coins = Constant.GetCoinsCount(app);
        // Clearing cells 4 and 5 returns S and O, so typing O, S then gives COSMOS.
        tapCell(a, 0, 4);
        tapCell(a, 0, 5);
        List<String> steps = new ArrayList<>();
        ((TextView) a.findViewById(R.id.game_coinscount)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence t, int s, int c, int n) { }
            public void onTextChanged(CharSequence t, int s, int b, int c) {
                int shown = 0;
                for (int id : new int[]{R.id.text1, R.id.text2, R.id.text3, R.id.text4, R.id.text5})
                    if (text(a, id).length() > 0) shown++;
                steps.add(t + ":" + shown);
            }
            public void afterTextChanged(Editable e) { }
        });
        type(a, "OS");
        idle(3000);
        assertEquals("COSMOS|", board(a));
        assertEquals(3, Constant.GetLevel(app, French));
        assertEquals(2, Constant.GetLastId(app, French));
        // Four coins come one at a time. The first comes while two associations show, and each
        // later one after one more opens, ending with five.
        assertEquals(Arrays.asList((coins + 1) + ":2", (coins + 2) + ":3", (coins + 3) + ":4", (coins + 4) + ":5"), steps);
        assertEquals(coins + 4, Constant.GetCoinsCount(app));
        AnimationDrawable frames = (AnimationDrawable) a.findViewById(R.id.text5).getBackground();
        // The fifth association's frame animation has stopped on its third frame, index 2.
        assertSame(frames.getFrame(2), frames.getCurrent());
        assertNotEquals("", text(a, R.id.text5));
        assertEquals("continuer", text(a, R.id.game_resume_button));
        assertEquals(View.VISIBLE, a.findViewById(R.id.game_resume_button).getVisibility());

        a.findViewById(R.id.game_resume_button).performClick();
        // The resume button's intent opens level 3.
        assertEquals("niveau 3", text(game(next(a)), R.id.game_level));
    }

    @Test
    public void lifelinesChargeTheirPricesOrOfferCoins() {
        // Two coins are too few for open-one, so its dialog offers a video instead, and closing it
        // costs nothing.
        Constant.SetCoinsCount(app, 2);
        GameActivity a = game(5, 6);
        click(a, R.id.openone_lifeline);
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d.findViewById(R.id.lifeline_video));
        d.findViewById(R.id.lifeline_close).performClick();
        assertFalse(d.isShowing());
        assertEquals(2, Constant.GetCoinsCount(app));

        Constant.SetCoinsCount(app, 20);
        a.findViewById(R.id.openone_lifeline).performClick();
        // Open-one costs 3, so 20 becomes 17.
        assertEquals(17, Constant.GetCoinsCount(app));
        TextView cell = rows(a).get(1).get(0);
        tapCell(a, 1, 0);
        // The second tap shows that an opened cell is not emptied the way a typed one is; it keeps
        // its letter and green color.
        tapCell(a, 1, 0);
        assertEquals("___|C____|", board(a));
        assertEquals(app.getColor(R.color.green_opened), cell.getCurrentTextColor());

        click(a, R.id.deleteUnused_lifeline);
        idle(1000);
        // Delete-unused costs 7, taking 17 to 10, and leaves the letters still needed: ICECREAM
        // minus the opened C is A, C, E, E, I, M, R.
        assertEquals(10, Constant.GetCoinsCount(app));
        assertEquals("ACEEIMR", keys(a, true));

        Constant.SetCoinsCount(app, 9);
        click(a, R.id.openanswer_lifeline);
        // With 9 coins, show-answer offers the shop, whose intent starts BuyActivity while the
        // coins stay at 9.
        ShadowDialog.getLatestDialog().findViewById(R.id.lifeline_shop).performClick();
        Intent shop = next(a);
        assertEquals(BuyActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(9, Constant.GetCoinsCount(app));

        Constant.SetCoinsCount(app, 10);
        click(a, R.id.openanswer_lifeline);
        idle(3000);
        assertEquals("ICE|CREAM|", board(a));
        assertNotEquals("", text(a, R.id.text5));
        // Show-answer costs 9, leaving 1 of 10, and opens the last association too.
        assertEquals(1, Constant.GetCoinsCount(app));
    }

    @Test
    public void openOneOnARepeatedLetterTakesItBackFromATypedCellNotAnOpenedOne() {
        Constant.SetCoinsCount(app, 30);
        GameActivity a = game(5, 6);
        // Delete-unused first leaves just the answer's letters, so both C buttons stay in play.
        click(a, R.id.deleteUnused_lifeline);
        idle(1000);
        a.findViewById(R.id.openone_lifeline).performClick();
        // The first open-one reveals the C in row 0, cell 1. Typing I, E, C then puts the other C
        // into row 1, cell 0.
        tapCell(a, 0, 1);
        type(a, "IEC");
        assertEquals("ICE|C____|", board(a));
        a.findViewById(R.id.openone_lifeline).performClick();
        // Opening the cell that holds the typed C takes the letter back from that cell, not from
        // the one opened earlier, and REAM then completes the answer.
        tapCell(a, 1, 0);
        type(a, "REAM");
        idle(3000);
        assertEquals("ICE|CREAM|", board(a));
        assertNotEquals("", text(a, R.id.text5));
    }

    @Test
    public void nudgeShakesTheNextAssociationUntilTheScreenIsLeft() {
        ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class,
                new Intent(app, GameActivity.class).putExtra("last_id", 5L).putExtra("level", 6)).setup();
        // text2 is the next unopened association; after 5 s it has one shake animation.
        View next = c.get().findViewById(R.id.text2);
        idle(5000);
        assertEquals(1, shadowOf(next).getAnimations().size());
        click(c.get(), R.id.game_shop_btn);
        // After the shop click and teardown, 11 s more add no animation, so the nudge stops with
        // the screen.
        c.pause().stop().destroy();
        idle(11000);
        assertEquals(1, shadowOf(next).getAnimations().size());
    }

    @Test
    public void roundIsSavedOnLeavingAndRestored() {
        // 13 coins cover open-one, delete-unused and a second open-one, at 3 + 7 + 3.
        Constant.SetCoinsCount(app, 13);
        Constant.SetLastId(app, 5, English);
        Constant.SetLevel(app, 6, English);
        GameActivity a = game(5, 6);
        click(a, R.id.text2);
        a.findViewById(R.id.openone_lifeline).performClick();
        tapCell(a, 0, 0);
        click(a, R.id.deleteUnused_lifeline);
        idle(1000);
        type(a, "M");
        // The full button order and the visible letters are recorded to compare after reopening.
        String order = keys(a, false), left = keys(a, true);
        assertEquals("IM_|_____|", board(a));

        // Back leads to the start screen, whose play button reopens the saved round.
        a.onBackPressed();
        GameActivity b = play(next(a));
        assertEquals(order, keys(b, false));
        assertEquals(left, keys(b, true));
        assertEquals("IM_|_____|", board(b));
        assertEquals(app.getColor(R.color.green_opened), rows(b).get(0).get(0).getCurrentTextColor());
        assertNotEquals("", text(b, R.id.text2));
        assertEquals("", text(b, R.id.text3));

        click(b, R.id.text3);
        // Rebuilding with the same intent shows that the association opened just before is kept.
        GameActivity c = game(b.getIntent());
        assertNotEquals("", text(c, R.id.text3));
        assertEquals("", text(c, R.id.text4));

        c.findViewById(R.id.openone_lifeline).performClick();
        tapCell(c, 1, 0);
        // A round trip through the shop and its back button keeps the board too.
        click(c, R.id.game_shop_btn);
        Activity shop = Robolectric.buildActivity(BuyActivity.class, next(c)).setup().get();
        shop.onBackPressed();
        GameActivity d = game(next(shop));
        assertEquals(order, keys(d, false));
        assertEquals("C", rows(d).get(1).get(0).getText().toString());
        click(d, R.id.text4);
        assertNotEquals("", text(d, R.id.text4));
    }

    @Test
    public void tutorialLevelsShowTheirHintAndHideLaterFeatures() {
        Constant.Languages[] langs = {English, Russian, French};
        String[][] hints = {
                {"potter", "coin for each", "lifelines", "store", "Facebook", "clay", "level "},
                {"песок", "монет", "подсказки", "магазин", "VK", "море", "уровень "},
                {"méditerrané", "non ouverte", "lignes de vie", "magasin", "Facebook", "mer", "niveau "}};
        // One string per level marks which features are visible, in the order of features. Level 1
        // shows none, levels 2 and 3 show the three lifelines, level 4 adds the shop and level 5
        // the help button.
        String[] shown = {"00000", "11100", "11100", "11110", "11111"};
        int[] features = {R.id.life1, R.id.life2, R.id.life3, R.id.game_shop_btn, R.id.game_gp_help};
        for (int l = 0; l < 3; l++) {
            Constant.SetLang(app, langs[l]);
            for (int level = 1; level <= 5; level++) {
                GameActivity a = game(level - 1, level);
                assertEquals(hints[l][6] + level, text(a, R.id.game_level));
                AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
                // Each tutorial level opens with a hint dialog containing the language's key word,
                // closed with its positive button.
                assertTrue(message(d), message(d).contains(hints[l][level - 1]));
                d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                String vis = "";
                for (int f : features) vis += a.findViewById(f).getVisibility() == View.VISIBLE ? 1 : 0;
                assertEquals(shown[level - 1], vis);
                // On level 1 the first association is the hint word, and opening the second shows
                // a dialog with the listed word.
                if (level == 1) {
                    assertEquals(hints[l][0], text(a, R.id.text1));
                    click(a, R.id.text2);
                    assertTrue(message(ShadowDialog.getLatestDialog()).contains(hints[l][5]));
                }
            }
        }
    }

    @Test
    public void soundToggleSilencesTheGame() {
        GameActivity a = game(5, 6);
        ImageButton sound = a.findViewById(R.id.game_sound);
        // Turning sound off is stored and changes the icon; a letter tap then plays neither the
        // click nor the letter sound.
        sound.performClick();
        assertFalse(Constant.GetSounded(app));
        assertEquals(R.drawable.states_sound_off_btn, shadowOf(sound.getDrawable()).getCreatedFromResId());
        btns(a).get(0).performClick();
        idle(400);
        assertFalse(played(R.raw.button_click));
        assertFalse(played(R.raw.letter1));

        // Turning it on plays the click at once, and the second button plays letter2 without
        // idling.
        sound.performClick();
        assertTrue(Constant.GetSounded(app));
        assertEquals(R.drawable.states_sound_on_btn, shadowOf(sound.getDrawable()).getCreatedFromResId());
        assertTrue(played(R.raw.button_click));
        btns(a).get(1).performClick();
        assertTrue(played(R.raw.letter2));
    }

    @Test
    public void lastLevelDoneReturnsToTheStartScreenWithTheMessage() {
        // With level 9 after last id 8, the game finishes at once and sends the player back with
        // showMessage.
        Constant.SetLastId(app, 8, English);
        Constant.SetLevel(app, 9, English);
        GameActivity a = play(new Intent(app, StartActivity.class));
        assertTrue(a.isFinishing());
        Intent back = next(a);
        assertTrue(back.getBooleanExtra("showMessage", false));
        Robolectric.buildActivity(StartActivity.class, back).setup();
        List<String> messages = new ArrayList<>();
        // Other dialogs may be open on the start screen, so the messages of the showing alerts are
        // gathered and searched.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && d.isShowing()) messages.add(message(d));
        assertTrue(messages.toString(), messages.contains("You have passed all the levels!"));
    }

    @Test
    public void achievementsCountRightAnswersAndStopOnLifelines() {
        // Starting the counter at 4 makes this solved level the fifth, which completes that
        // achievement.
        Constant.SetAchiv5LevelNoLife1Ass(app, 4);
        GameActivity a = game(0, 1);
        type(a, "C");
        // Leaving after one letter and returning through play checks that the counters still count
        // a round resumed from a save.
        a.onBackPressed();
        GameActivity b = play(next(a));
        assertEquals("C___|", board(b));
        type(b, "LAY");
        assertEquals(5, Constant.GetAchiv5LevelNoLife1Ass(app));
        assertEquals(1, Constant.GetAchiv5LevelNoLife1AssStatus(app));
        assertEquals(1, Constant.GetAchiv50LevelNoLife(app));
        // These values follow a level solved with no lifeline.
        assertEquals(1, Constant.GetAchiv30LevelOnce(app));
        assertEquals("You have received the achievement. A reward awaits you in the starting window",
                ShadowToast.getTextOfLatestToast());

        idle(3000);
        b.findViewById(R.id.game_resume_button).performClick();
        GameActivity c = game(next(b));
        Constant.SetCoinsCount(app, 10);
        // Ending level 2 with show-answer leaves Achiv50LevelNoLife at 1, while Achiv30LevelOnce
        // still rises to 2 and the lifeline counter to 1.
        click(c, R.id.openanswer_lifeline);
        idle(3000);
        assertEquals(3, Constant.GetLevel(app, English));
        assertEquals(1, Constant.GetAchiv50LevelNoLife(app));
        assertEquals(1, Constant.GetAchiv15LevelNoLifeOnce(app));
        assertEquals(2, Constant.GetAchiv30LevelOnce(app));
        assertEquals(1, Constant.GetAchivLifeline20(app));
    }

    /** A row stored in DbAdapter's block order: "abcdefgh ijklmnop", padded, with 3 characters past the last block. */
    void storeSeventeenCharacterRow() {
        // The database file is opened read-write by the name the app gives it, to add one row.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("com.facebook.katana.jar").getPath(),
                null, SQLiteDatabase.OPEN_READWRITE);
        String s = "dbhicae gfmk  ljn poxyz";
        // Row id 100 stores the same string in all six text columns.
        db.execSQL("INSERT INTO words VALUES (100, ?, ?, ?, ?, ?, ?)", new Object[]{s, s, s, s, s, s});
        db.close();
    }

    @Test
    public void buttonsAndRowsFollowTheAnswer() {
        Constant.Languages[] langs = {English, Russian, French};
        String[][] cases = {{"ICECREAM", "___|_____|", "ICE|CREAM|"},
                {"ВАГОНРЕСТОРАН", "_____-|________|", "ВАГОН-|РЕСТОРАН|"},
                {"TOUREIFFEL", "____|______|", "TOUR|EIFFEL|"}};
        for (int l = 0; l < 3; l++) {
            Constant.SetLang(app, langs[l]);
            GameActivity a = game(5, 6);
            String[] c = cases[l];
            assertEquals(c[1], board(a));
            // split("") yields one string per letter; each answer letter must remove a button
            // letter, or remove returns false and the assertion fails.
            List<String> rest = new ArrayList<>(Arrays.asList(keys(a, false).split("")));
            for (char ch : c[0].toCharArray()) assertTrue(rest.remove("" + ch));
            // The leftover letters, 16 minus the answer length, are distinct and none is in the
            // answer; for ICECREAM there are 8 of them.
            assertEquals(16 - c[0].length(), new HashSet<>(rest).size());
            for (String f : rest) assertFalse(c[0].contains(f));
            // English also checks the last C button: once typed into cell 0 it hides, and tapping
            // the cell shows it again.
            if (l == 0) {
                Button lastC = null;
                for (Button b : btns(a)) if (b.getText().toString().equals("C")) lastC = b;
                lastC.performClick();
                idle(400);
                assertEquals(View.INVISIBLE, lastC.getVisibility());
                tapCell(a, 0, 0);
                assertEquals(View.VISIBLE, lastC.getVisibility());
                assertEquals(16, keys(a, true).length());
            }
            type(a, c[0]);
            assertEquals(c[2], board(a));
            // A solved level 6 stores last id 6.
            assertEquals(6, Constant.GetLastId(app, langs[l]));
        }

        Constant.SetLang(app, English);
        storeSeventeenCharacterRow();
        // With a 17-character row, the space splits the board into two rows of 8, and the 16
        // letters fill all 16 buttons.
        GameActivity a = game(99, 100);
        assertEquals("________|________|", board(a));
        assertEquals("ABCDEFGHIJKLMNOP", keys(a, true));
    }

    @Test
    public void dbAdapterDecodesStoredRows() {
        storeSeventeenCharacterRow();
        DbAdapter db = new DbAdapter(app).open();
        // getQuestion with 99 returns the row with id 100, decoded from the block order.
        Question q = db.getQuestion(99, English);
        assertEquals(100, q.game_id);
        assertEquals("abcdefgh ijklmnop", q.question);
        assertEquals("abcdefgh ijklmnop", q.asss[4]);
        Question ru = db.getQuestion(5, Russian);
        assertEquals(6, ru.game_id);
        assertEquals("вагон-ресторан", ru.question);
        assertEquals("tour eiffel", db.getQuestion(5, French).question);
        // Past the last row the Question is empty, with id 0 and null strings.
        Question none = db.getQuestion(100, English);
        assertEquals(0, none.game_id);
        assertNull(none.question);
        assertNull(none.asss[0]);
        db.close();
    }

    @Test
    public void levelsAndCoinsAddUpPerLanguage() {
        // Levels default to 1 and last ids to 0, kept separately per language.
        assertEquals(1, Constant.GetLevel(app, French));
        Constant.AddLevel(app, French);
        Constant.AddLevel(app, French);
        assertEquals(3, Constant.GetLevel(app, French));
        assertEquals(1, Constant.GetLevel(app, Russian));
        Constant.SetLastId(app, 4, Russian);
        assertEquals(0, Constant.GetLastId(app, English));
        assertEquals(4, Constant.GetLastId(app, Russian));
        // AddCoinsCount returns the new total, which is 25 when starting from 0, and taking 7
        // leaves 18.
        assertEquals(25, Constant.AddCoinsCount(app, 25));
        Constant.DecreaseCoinsCount(app, 7);
        assertEquals(18, Constant.GetCoinsCount(app));
    }
}
