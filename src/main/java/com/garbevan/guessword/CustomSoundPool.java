package com.garbevan.guessword;

import android.content.Context;
import android.media.SoundPool;

/**
 * Process-wide sound cache. The pool and sample ids are static, so every screen shares one loaded
 * set.
 */
public class CustomSoundPool {
    static SoundPool soundPool = null;
    static int[] sm = null;

    /**
     * Only the first call loads anything; later calls return at once. The indices in sm follow the
     * load order below, and playSound depends on that order.
     */
    public static void InitSound(Context context)
    {
        // check already have init?
        if (soundPool != null)
            return;

        // No more than 5 sounds play at the same time.
        soundPool = new SoundPool.Builder().setMaxStreams(5).build();
        sm = new int[15];
        sm[0] = soundPool.load(context, R.raw.button_click, 1);
        sm[1] = soundPool.load(context, R.raw.coin, 1);
        sm[2] = soundPool.load(context, R.raw.correct, 1);
        sm[3] = soundPool.load(context, R.raw.dialog, 1);
        sm[4] = soundPool.load(context, R.raw.error, 1);
        sm[5] = soundPool.load(context, R.raw.letter1, 1);
        sm[6] = soundPool.load(context, R.raw.letter2, 1);
        sm[7] = soundPool.load(context, R.raw.letter3, 1);
        sm[8] = soundPool.load(context, R.raw.letter4, 1);
        sm[9] = soundPool.load(context, R.raw.letter5, 1);
        sm[10] = soundPool.load(context, R.raw.letter6, 1);
        sm[11] = soundPool.load(context, R.raw.letter7, 1);
        sm[12] = soundPool.load(context, R.raw.letter8, 1);
        sm[13] = soundPool.load(context, R.raw.letter_back, 1);
        sm[14] = soundPool.load(context, R.raw.tip_sound, 1);
    }

    static void playSound(Context context, String soundName)
    {
        InitSound(context);
        if (soundPool == null)
            return;

        int soundId = 0;
        switch (soundName) {
            case "coin":
                soundId = sm[1];
                break;
            case "correct":
                soundId = sm[2];
                break;
            case "dialog":
                soundId = sm[3];
                break;
            case "error":
                soundId = sm[4];
                break;
            case "letter1":
                soundId = sm[5];
                break;
            case "letter2":
                soundId = sm[6];
                break;
            case "letter3":
                soundId = sm[7];
                break;
            case "letter4":
                soundId = sm[8];
                break;
            case "letter5":
                soundId = sm[9];
                break;
            case "letter6":
                soundId = sm[10];
                break;
            case "letter7":
                soundId = sm[11];
                break;
            case "letter8":
                soundId = sm[12];
                break;
            case "letter_back":
                soundId = sm[13];
                break;
            case "tip_sound":
                soundId = sm[14];
                break;
            case "button_click":
            default:
                // unknown names fall back to the button click
                soundId = sm[0];
                break;
        }

        // Full volume on both channels, priority 1, no loop, normal rate. SoundPool loads
        // asynchronously, so a sound played before its load finishes may be silent.
        soundPool.play(soundId, 1, 1, 1, 0, 1f);
    }

    /**
     * After this, the next InitSound or playSound call reloads every sample.
     */
    public final void cleanUpIfEnd(){
        sm = null;
        soundPool.release();
        soundPool = null;
    }
}
