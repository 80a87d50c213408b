/*
 * Keeps one SoundPool for the whole process with fifteen short effects and plays them by name.
 * InitSound builds the pool and fills soundIds. playSound calls InitSound first, so callers need
 * no setup step of their own, then maps the name to a slot and starts playback. cleanUpIfEnd sets
 * both static fields back to null, so the next InitSound builds a new pool.
 */
package com.garbevan.guessword;

import android.content.Context;
import android.media.SoundPool;

public class CustomSoundPool {
    /**
     * Every caller in the process shares this pool; null means it has not been built yet, and that
     * is the test InitSound uses.
     */
    static SoundPool soundPool = null;
    /**
     * Holds the IDs that SoundPool.load returned, one slot per effect; slot 0 is also the sound
     * used for any unrecognised name.
     */
    static int[] soundIds = null;

    /**
     * Only the first call loads anything; later calls return at once. The indices in soundIds follow the
     * load order below, and playSound depends on that order.
     */
    public static void InitSound(Context context)
    {
        // check already have init?
        if (soundPool != null)
            return;

        // At most five sounds can play at the same time.
        soundPool = new SoundPool.Builder().setMaxStreams(5).build();
        soundIds = new int[15];
        // load returns the ID at once while the sample decodes in the background, so a play issued
        // straight after the first InitSound may find the sample not yet ready.
        soundIds[0] = soundPool.load(context, R.raw.button_click, 1);
        soundIds[1] = soundPool.load(context, R.raw.coin, 1);
        soundIds[2] = soundPool.load(context, R.raw.correct, 1);
        soundIds[3] = soundPool.load(context, R.raw.dialog, 1);
        soundIds[4] = soundPool.load(context, R.raw.error, 1);
        soundIds[5] = soundPool.load(context, R.raw.letter1, 1);
        soundIds[6] = soundPool.load(context, R.raw.letter2, 1);
        soundIds[7] = soundPool.load(context, R.raw.letter3, 1);
        soundIds[8] = soundPool.load(context, R.raw.letter4, 1);
        soundIds[9] = soundPool.load(context, R.raw.letter5, 1);
        soundIds[10] = soundPool.load(context, R.raw.letter6, 1);
        soundIds[11] = soundPool.load(context, R.raw.letter7, 1);
        soundIds[12] = soundPool.load(context, R.raw.letter8, 1);
        soundIds[13] = soundPool.load(context, R.raw.letter_back, 1);
        soundIds[14] = soundPool.load(context, R.raw.tip_sound, 1);
    }

    static void playSound(Context context, String soundName)
    {
        InitSound(context);
        if (soundPool == null)
            return;

        // Zero is only a starting value; every branch of the switch, including default, overwrites
        // it.
        int soundId = 0;
        switch (soundName) {
            case "coin":
                soundId = soundIds[1];
                break;
            case "correct":
                soundId = soundIds[2];
                break;
            case "dialog":
                soundId = soundIds[3];
                break;
            case "error":
                soundId = soundIds[4];
                break;
            case "letter1":
                soundId = soundIds[5];
                break;
            case "letter2":
                soundId = soundIds[6];
                break;
            case "letter3":
                soundId = soundIds[7];
                break;
            case "letter4":
                soundId = soundIds[8];
                break;
            case "letter5":
                soundId = soundIds[9];
                break;
            case "letter6":
                soundId = soundIds[10];
                break;
            case "letter7":
                soundId = soundIds[11];
                break;
            case "letter8":
                soundId = soundIds[12];
                break;
            case "letter_back":
                soundId = soundIds[13];
                break;
            case "tip_sound":
                soundId = soundIds[14];
                break;
            case "button_click":
            default:
                // unknown names fall back to the button click
                soundId = soundIds[0];
                break;
        }

        // Plays once at full left and right volume, priority 1, no loop (0) and normal rate (1f);
        // for example "letter3" plays soundIds[7].
        soundPool.play(soundId, 1, 1, 1, 0, 1f);
    }

    /**
     * Because soundPool is null again afterwards, a later InitSound or playSound loads all fifteen
     * sounds again.
     */
    public final void cleanUpIfEnd(){
        soundIds = null;
        soundPool.release();
        soundPool = null;
    }
}
