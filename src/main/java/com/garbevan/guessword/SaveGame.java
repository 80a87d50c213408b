/*
 * Copies the player's coins, per-language levels and last ids, and achievement values and statuses
 * from Constant into a JSON string nested under "dataValues", and writes such a string back into
 * Constant. createJson (or getBytes) builds the snapshot. RecreateLevels and loadFromJson restore
 * it, either every known key or, in a partial restore, only coins, level and last_id sent to a
 * language chosen by package name. ReadLevelFromJson reads the level from a snapshot without
 * changing anything, and ShowConflictMessage shows a dialog comparing two levels. The dataValues
 * map is reused by each createJson call.
 */
package com.garbevan.guessword;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveGame
{
    /**
     * Working map for createJson; it is cleared at the start of each call, so it holds only the
     * integer fields of the latest snapshot.
     */
    Map<String, Integer> dataValues = new HashMap<String, Integer>();

    /**
     * Passes straight to loadFromJson with the arguments reordered; fullRestore chooses between
     * restoring every known key and the partial restore for one language.
     */
    public void RecreateLevels(String packageName, String json, Boolean fullRestore, Context context)
    {
        loadFromJson(fullRestore, packageName, json, context);
    }

    /**
     * Returns the "level" value inside the "dataValues" object, or 0 when json is null or blank,
     * has no "dataValues" object, or has no parsable level. Example:
     * {"dataValues":{"level":12,"coins":40}} returns 12. Nothing is written to Constant.
     */
    public int ReadLevelFromJson(String json)
    {
        int retValue = 0;
        // Any JSON error, including a missing "dataValues" object, falls into the empty catch
        // blocks and leaves the result at 0.
        try
        {
            if (json != null && !json.trim().equals(""))
            {
                JSONObject simpleJsonObject = new JSONObject(json).getJSONObject("dataValues");
                // Keys other than "level" are skipped; if "level" is absent, retValue stays 0.
                Iterator<String> keysItr = simpleJsonObject.keys();
                while(keysItr.hasNext())
                {
                    String key = keysItr.next();
                    if (key.equals("level"))
                    {
                        retValue = simpleJsonObject.getInt("level");
                    }
                }
            }
        }
        catch (JSONException e)
        {
        }
        catch (NumberFormatException e1)
        {
        }

        return retValue;
    }

    /**
     * Builds and shows a custom dialog whose message quotes both levels, with a confirm button and
     * a cancel button; each button plays the click sound and dismisses the dialog.
     */
    public void ShowConflictMessage(int saveLevel, int levelFromCloud, String packageName, final Context context)
    {
        final Dialog promoDialog = new Dialog(context, R.style.cust_dialog_promo);
        promoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        promoDialog.setContentView(R.layout.dialog_saveconflict);

        // findViewById returns null when the layout lacks the id, so each view block is skipped
        // instead of failing on the cast result.
        AutoResizeTextView tv = (AutoResizeTextView) promoDialog.findViewById(R.id.dialog_saveconflict_text);
        if (tv != null)
        {
            tv.setTextSizeFull(20, Constant.startDensity);
            tv.setTextAutoSize("Your current level is " + saveLevel + ". You can restore state with level " + levelFromCloud +". Would you like to accept this changes?");
        }

        tv = (AutoResizeTextView) promoDialog.findViewById(R.id.dialog_saveconflict_save);
        if (tv != null)
        {
            tv.setTextSizeFull(20, Constant.startDensity);
            tv.setTextAutoSize("confirm changes");
            // promoDialog and context are declared final so these anonymous listeners can capture
            // them.
            tv.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Constant.playSound(context, "button_click");
                    promoDialog.dismiss();
                }
            });
        }

        tv = (AutoResizeTextView) promoDialog.findViewById(R.id.dialog_saveconflict_cancel);
        if (tv != null)
        {
            tv.setTextSizeFull(20, Constant.startDensity);
            tv.setTextAutoSize("cancel");
            tv.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Constant.playSound(context, "button_click");
                    promoDialog.dismiss();
                }
            });
        }

        promoDialog.show();
    }

    /**
     * Parses json and writes its "dataValues" entries into Constant's stored progress, then shows
     * a success toast in the current UI language. Null or blank json does nothing and shows no
     * toast. Keys absent from the snapshot are not touched, so their stored values stay as they
     * were.
     */
    public void loadFromJson(Boolean fullRestore, String packageName, String json, Context context)
    {
        try {
            if (json != null && !json.trim().equals(""))
            {
                // The current language only selects the toast text at the end; it does not decide
                // which keys are restored.
                Constant.Languages curLang = Constant.GetLanguage(context);

                // getJSONObject throws JSONException if "dataValues" is missing, which skips every
                // setter and the toast.
                JSONObject simpleJsonObject = new JSONObject(json).getJSONObject("dataValues");
                Iterator<String> keysItr = simpleJsonObject.keys();

                // Full restore: each key found goes to its own setter, so level, level_ru and
                // level_fr always go to English, Russian and French whatever the package is.
                if (fullRestore)
                {
                    // Keys are handled in the order the JSON object yields them; if one value
                    // fails to parse, the setters that already ran stay applied while the
                    // remaining keys and the toast are skipped.
                    while(keysItr.hasNext())
                    {
                        String key = keysItr.next();

                        if (key.equals("coins")) {
                            int coins = simpleJsonObject.getInt("coins");
                            Constant.SetCoinsCount(context, coins);
                        }
                        if (key.equals("level")) {
                            int level = simpleJsonObject.getInt("level");
                            Constant.SetLevel(context, level, Constant.Languages.English);
                        }

                        if (key.equals("level_ru")) {
                            int level_ru = simpleJsonObject.getInt("level_ru");
                            Constant.SetLevel(context, level_ru, Constant.Languages.Russian);
                        }

                        if (key.equals("level_fr")) {
                            int level_fr = simpleJsonObject.getInt("level_fr");
                            Constant.SetLevel(context, level_fr, Constant.Languages.French);
                        }

                        if (key.equals("last_id")) {
                            // Last ids are read as long, matching createJson, which writes them as
                            // longs outside the integer map.
                            long last_id = simpleJsonObject.getLong("last_id");
                            Constant.SetLastId(context, last_id, Constant.Languages.English);
                        }

                        if (key.equals("last_id_ru")) {
                            long last_id_ru = simpleJsonObject.getLong("last_id_ru");
                            Constant.SetLastId(context, last_id_ru, Constant.Languages.Russian);
                        }

                        if (key.equals("last_id_fr")) {
                            long last_id_fr = simpleJsonObject.getLong("last_id_fr");
                            Constant.SetLastId(context, last_id_fr, Constant.Languages.French);
                        }



                        // Achievement values 1 to 8 map one to one onto the Constant setters, in
                        // the same order that createJson reads the getters.
                        if (key.equals("achiv1Value")) {
                            int achiv1Value = simpleJsonObject.getInt("achiv1Value");
                            Constant.SetAchivVideo10(context, achiv1Value);
                        }

                        if (key.equals("achiv2Value")) {
                            int achiv2Value = simpleJsonObject.getInt("achiv2Value");
                            Constant.SetAchivLifeline20(context, achiv2Value);
                        }

                        if (key.equals("achiv3Value")) {
                            int achiv3Value = simpleJsonObject.getInt("achiv3Value");
                            Constant.SetAchiv5LevelNoLife1Ass(context, achiv3Value);
                        }

                        if (key.equals("achiv4Value")) {
                            int achiv4Value = simpleJsonObject.getInt("achiv4Value");
                            Constant.SetAchiv15LevelNoLife1Ass(context, achiv4Value);
                        }

                        if (key.equals("achiv5Value")) {
                            int achiv5Value = simpleJsonObject.getInt("achiv5Value");
                            Constant.SetAchiv15LevelNoLife2Ass(context, achiv5Value);
                        }

                        if (key.equals("achiv6Value")) {
                            int achiv6Value = simpleJsonObject.getInt("achiv6Value");
                            Constant.SetAchiv15LevelNoLifeOnce(context, achiv6Value);
                        }

                        if (key.equals("achiv7Value")) {
                            int achiv7Value = simpleJsonObject.getInt("achiv7Value");
                            Constant.SetAchiv50LevelNoLife(context, achiv7Value);
                        }

                        if (key.equals("achiv8Value")) {
                            int achiv8Value = simpleJsonObject.getInt("achiv8Value");
                            Constant.SetAchiv30LevelOnce(context, achiv8Value);
                        }




                        // Achievement statuses follow the same 1 to 8 mapping as the values above.
                        if (key.equals("achiv1Status")) {
                            int achiv1Status = simpleJsonObject.getInt("achiv1Status");
                            Constant.SetAchivVideo10Status(context, achiv1Status);
                        }

                        if (key.equals("achiv2Status")) {
                            int achiv2Status = simpleJsonObject.getInt("achiv2Status");
                            Constant.SetAchivLifeline20Status(context, achiv2Status);
                        }

                        if (key.equals("achiv3Status")) {
                            int achiv3Status = simpleJsonObject.getInt("achiv3Status");
                            Constant.SetAchiv5LevelNoLife1AssStatus(context, achiv3Status);
                        }

                        if (key.equals("achiv4Status")) {
                            int achiv4Status = simpleJsonObject.getInt("achiv4Status");
                            Constant.SetAchiv15LevelNoLife1AssStatus(context, achiv4Status);
                        }

                        if (key.equals("achiv5Status")) {
                            int achiv5Status = simpleJsonObject.getInt("achiv5Status");
                            Constant.SetAchiv15LevelNoLife2AssStatus(context, achiv5Status);
                        }

                        if (key.equals("achiv6Status")) {
                            int achiv6Status = simpleJsonObject.getInt("achiv6Status");
                            Constant.SetAchiv15LevelNoLifeOnceStatus(context, achiv6Status);
                        }

                        if (key.equals("achiv7Status")) {
                            int achiv7Status = simpleJsonObject.getInt("achiv7Status");
                            Constant.SetAchiv50LevelNoLifeStatus(context, achiv7Status);
                        }

                        if (key.equals("achiv8Status")) {
                            int achiv8Status = simpleJsonObject.getInt("achiv8Status");
                            Constant.SetAchiv30LevelOnceStatus(context, achiv8Status);
                        }
                    }
                }
                else
                {
                    // Partial restore: English is the default and is kept when packageName matches
                    // none of the three cases. packageName must be non-null, because a switch on a
                    // null String throws NullPointerException, which is not caught here. Example:
                    // the package mapped to Russian sets lang to Russian, so the snapshot's
                    // "level" and "last_id" overwrite the Russian level and last id.
                    Constant.Languages lang = Constant.Languages.English;
                    switch (packageName)
                    {
                        case "com.garbevan.wordbyword":
                            lang = Constant.Languages.Russian;
                            break;
                        case "com.garbevan.guesswordfr":
                            lang = Constant.Languages.French;
                            break;
                        case "com.garbevan.guessword":
                            lang = Constant.Languages.English;
                            break;
                    }

                    // Only coins, level and last_id are applied here; level_ru, level_fr, the
                    // other last ids and all achievement keys are ignored even when present.
                    while(keysItr.hasNext()) {
                        String key = keysItr.next();

                        if (key.equals("coins")) {
                            int coins = simpleJsonObject.getInt("coins");
                            Constant.SetCoinsCount(context, coins);
                        }

                        if (key.equals("level")) {
                            int level = simpleJsonObject.getInt("level");
                            Constant.SetLevel(context, level, lang);
                        }

                        if (key.equals("last_id")) {
                            long last_id = simpleJsonObject.getLong("last_id");
                            Constant.SetLastId(context, last_id, lang);
                        }
                    }
                }

                // Reached only when parsing and every setter succeeded; a toast is shown for
                // Russian, English or French and none for any other language value.
                if (curLang == Constant.Languages.Russian)
                    Toast.makeText(context, "Прогресс успешно восстановлен", Toast.LENGTH_SHORT).show();
                if (curLang == Constant.Languages.English)
                    Toast.makeText(context, "Progress successfully restored", Toast.LENGTH_SHORT).show();
                if (curLang == Constant.Languages.French)
                    Toast.makeText(context, "Progression restaurées avec succès", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {

        } catch (NumberFormatException e1)
        {
        }
    }

    /**
     * Encodes createJson's output with the platform default charset.
     */
    public byte[] getBytes(Context context){
        String json = createJson(context);
        return json.getBytes();
    }
    /**
     * Reads every tracked value from Constant and returns {"dataValues":{...}}. The object holds
     * coins, level, level_ru, level_fr, achiv1 to achiv8 Value and Status, and last_id,
     * last_id_ru, last_id_fr, which are the keys a full restore in loadFromJson understands.
     * Returns null if building the JSON throws JSONException.
     */
    public String createJson(Context context)
    {
        // Cleared so the map holds only this call's values.
        dataValues.clear();

        //Summary of all achivments
        int achiv1Value = Constant.GetAchivVideo10(context);
        int achiv2Value = Constant.GetAchivLifeline20(context);
        int achiv3Value = Constant.GetAchiv5LevelNoLife1Ass(context);
        int achiv4Value = Constant.GetAchiv15LevelNoLife1Ass(context);
        int achiv5Value = Constant.GetAchiv15LevelNoLife2Ass(context);
        int achiv6Value = Constant.GetAchiv15LevelNoLifeOnce(context);
        int achiv7Value = Constant.GetAchiv50LevelNoLife(context);
        int achiv8Value = Constant.GetAchiv30LevelOnce(context);

        int achiv1Status = Constant.GetAchivVideo10Status(context);
        int achiv2Status = Constant.GetAchivLifeline20Status(context);
        int achiv3Status = Constant.GetAchiv5LevelNoLife1AssStatus(context);
        int achiv4Status = Constant.GetAchiv15LevelNoLife1AssStatus(context);
        int achiv5Status = Constant.GetAchiv15LevelNoLife2AssStatus(context);
        int achiv6Status = Constant.GetAchiv15LevelNoLifeOnceStatus(context);
        int achiv7Status = Constant.GetAchiv50LevelNoLifeStatus(context);
        int achiv8Status = Constant.GetAchiv30LevelOnceStatus(context);

        int coins = Constant.GetCoinsCount(context);
        // The unsuffixed "level" key stores the English level, matching the full restore in
        // loadFromJson.
        int level = Constant.GetLevel(context, Constant.Languages.English);
        int level_ru = Constant.GetLevel(context, Constant.Languages.Russian);
        int level_fr = Constant.GetLevel(context, Constant.Languages.French);
        long last_id = Constant.GetLastId(context, Constant.Languages.English);
        long last_id_ru = Constant.GetLastId(context, Constant.Languages.Russian);
        long last_id_fr = Constant.GetLastId(context, Constant.Languages.French);

        dataValues.put("achiv1Value", achiv1Value);
        dataValues.put("achiv2Value", achiv2Value);
        dataValues.put("achiv3Value", achiv3Value);
        dataValues.put("achiv4Value", achiv4Value);
        dataValues.put("achiv5Value", achiv5Value);
        dataValues.put("achiv6Value", achiv6Value);
        dataValues.put("achiv7Value", achiv7Value);
        dataValues.put("achiv8Value", achiv8Value);

        dataValues.put("achiv1Status", achiv1Status);
        dataValues.put("achiv2Status", achiv2Status);
        dataValues.put("achiv3Status", achiv3Status);
        dataValues.put("achiv4Status", achiv4Status);
        dataValues.put("achiv5Status", achiv5Status);
        dataValues.put("achiv6Status", achiv6Status);
        dataValues.put("achiv7Status", achiv7Status);
        dataValues.put("achiv8Status", achiv8Status);

        dataValues.put("level", level);
        dataValues.put("level_ru", level_ru);
        dataValues.put("level_fr", level_fr);
        dataValues.put("coins", coins);


        try {
            JSONObject map = new JSONObject();


            // Copies the integer entries in HashMap order, so key order in the output is
            // unspecified; readers look keys up by name, so order does not matter.
            Iterator<String> keysItr = dataValues.keySet().iterator();
            while(keysItr.hasNext()) {
                String key = keysItr.next();
                Integer value = dataValues.get(key);
                map.put(key, value);
            }
            // Last ids are longs, so they are put directly instead of going through the Integer
            // map.
            map.put("last_id", last_id);
            map.put("last_id_ru", last_id_ru);
            map.put("last_id_fr", last_id_fr);

            JSONObject simpleJsonObject = new JSONObject();
            // The "dataValues" wrapper is needed because loadFromJson and ReadLevelFromJson both
            // call getJSONObject("dataValues") and stop without it.
            simpleJsonObject.put("dataValues", map);

            return simpleJsonObject.toString();
        } catch (JSONException e) {
            return null;
        }
    }
}
