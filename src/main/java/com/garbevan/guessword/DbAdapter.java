/*
 * Reads puzzle rows from the bundled SQLite database. open must run before getQuestion, because
 * databaseGame is only set there. getQuestion picks a table by language and returns the first row
 * after a given id. Every text column passes through UpdateString, which reorders characters in
 * blocks of ten.
 */
package com.garbevan.guessword;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class DbAdapter {
    /**
     * getQuestion reads these columns back by position 0 to 6, so the order of the projection
     * array matters.
     */
    public static final String KEY_QUEST_ROWID = "_id";
    public static final String KEY_QUEST_QUESTION = "question";
    public static final String KEY_QUEST_ASS1 = "ass1";
    public static final String KEY_QUEST_ASS2 = "ass2";
    public static final String KEY_QUEST_ASS3 = "ass3";
    public static final String KEY_QUEST_ASS4 = "ass4";
    public static final String KEY_QUEST_ASS5 = "ass5";

    private SQLhelper dbHelperGame;
    private Context context;
    private SQLiteDatabase databaseGame;

    public DbAdapter(Context context)
    {
        this.context = context;
    }

    public DbAdapter open() throws SQLException {
        dbHelperGame = new SQLhelper(context);
        databaseGame = dbHelperGame.getWritableDatabase();
        return this;
    }

    public void close() {
        dbHelperGame.close();
    }

    public Question getQuestion(long nowId, Constant.Languages language) {

        // Russian and French switch the table; any other language keeps "words".
        String DB_TABLE = "words";

        if (language == Constant.Languages.Russian)
            DB_TABLE = "words_ru";

        if (language == Constant.Languages.French)
            DB_TABLE = "words_fr";

        // The filter is _id > nowId and the rows are sorted by _id, so passing the current id
        // returns the next question; for example, nowId 0 gives the lowest id above 0.
        Cursor c = databaseGame.query(DB_TABLE, new String[]
                        { KEY_QUEST_ROWID, KEY_QUEST_QUESTION, KEY_QUEST_ASS1, KEY_QUEST_ASS2, KEY_QUEST_ASS3, KEY_QUEST_ASS4, KEY_QUEST_ASS5 },
                KEY_QUEST_ROWID + ">" + nowId, null, null, null,
                KEY_QUEST_ROWID);

        // If no row is left, this Question is returned unfilled: game_id is 0 and every string is
        // null.
        Question question = new Question();

        if (c.moveToFirst()) {
            question.game_id = c.getLong(0);
            question.question = UpdateString(c.getString(1));
            question.ass1 = UpdateString(c.getString(2));
            question.ass2 = UpdateString(c.getString(3));
            question.ass3 = UpdateString(c.getString(4));
            question.ass4 = UpdateString(c.getString(5));
            question.ass5 = UpdateString(c.getString(6));

            question.asss[0] = question.ass1;
            question.asss[1] = question.ass2;
            question.asss[2] = question.ass3;
            question.asss[3] = question.ass4;
            question.asss[4] = question.ass5;
        }
        c.close();

        return question;
    }

    private String UpdateString(String questionString) {
        // Each entry is a position from 1 to 10 inside a ten-character block; output character i
        // of a block is input character order[i]-1 of that block.
        int[] order = {6,2,5,1,7,10,9,3,8,4};
        return GetString(questionString, order).trim();
    }

    private String GetString(String startLine, int[] intKey)
    {
        String answer = "";
        int keyCount = intKey.length;
        // Integer division drops any partial block: a 25-character input gives 2 blocks, so only
        // 20 characters come out.
        int blockCount = startLine.length()/keyCount;

        for(int k=0;k<blockCount;k++)
        {
            // For k=1 and i=0, this reads index 6-1+10*1 = 15.
            for(int i=0;i<keyCount;i++)
                answer+=startLine.charAt(intKey[i]-1+keyCount*k);
        }
        return answer;
    }
}
