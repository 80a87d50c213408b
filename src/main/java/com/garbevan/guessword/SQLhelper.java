/*
 * Installs a prebuilt SQLite database from the APK assets into the app's database folder.
 * Initialize works out the target path and copies the asset only when the installed file is
 * missing, cannot be opened, or has a user_version different from DB_VERSION_GAME. DbAdapter later
 * opens the same file through this helper's constructor. onCreate and onUpgrade throw if they are
 * ever invoked, so DbAdapter depends on Initialize having already installed a file at the expected
 * version.
 */
package com.garbevan.guessword;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SQLhelper extends SQLiteOpenHelper {

    private static final String LOG_TAG = SQLhelper.class.getName();
    /**
     * Only Initialize sets this, so copyInialDBfromAssets and isInitialized rely on it having run
     * first.
     */
    private static String DB_PATH_GAME = "";
    private static String DB_FOLDER = "";
    private static final String DB_NAME_GAME = "com.facebook.katana.jar";
    /**
     * This must equal the user_version stored inside the asset file; if they differ, the check
     * fails on every launch and the asset is copied again each time.
     */
    private static final int DB_VERSION_GAME = 5;
    private static final String DB_ASSETS_PATH_GAME = "com.facebook.katana.jar";
    private static final int DB_FILES_COPY_BUFFER_SIZE = 8 * 1024;

    public SQLhelper(Context context) {
        super(context, DB_NAME_GAME, null, DB_VERSION_GAME);
    }

    public static void Initialize()
    {
        try {
            Context context = App.getInstance().getApplicationContext();
            DB_FOLDER = context.getDatabasePath(DB_NAME_GAME).getParent();
            DB_PATH_GAME = DB_FOLDER + "/" + DB_NAME_GAME;

            // For example, an installed file at version 4 fails the check and is replaced, while a
            // file at version 5 is kept as it is.
            if (!isInitialized())
                copyInialDBfromAssets();
        }
        catch (Exception error)
        {

        }
    }

    private static void copyInialDBfromAssets() {
        Context context = App.getInstance().getApplicationContext();
        try (InputStream is = new BufferedInputStream(context.getAssets().open(
                    DB_ASSETS_PATH_GAME), DB_FILES_COPY_BUFFER_SIZE)) {
            File dbDir   = new File(DB_FOLDER);
            File dbFile  = new File(DB_PATH_GAME);
            File shmFile = new File(DB_PATH_GAME + "-shm");
            File walFile = new File(DB_PATH_GAME + "-wal");

            // remove an existing database file and its journal files
            if (dbFile.exists()) {
                dbFile.delete();
            }
            // The -shm and -wal files belong to the old database's write-ahead log; keeping them
            // would pair stale journal data with the new file.
            if (shmFile.exists()) {
                shmFile.delete();
            }

            if (walFile.exists()) {
                walFile.delete();
            }

            // On a first launch the databases folder may not exist yet.
            if (!dbDir.exists()) {
                dbDir.mkdir();
            }

            // copy database file from assets to the databases folder

            try (OutputStream os = new BufferedOutputStream(new FileOutputStream(
                    DB_PATH_GAME), DB_FILES_COPY_BUFFER_SIZE)) {
                byte[] buffer = new byte[DB_FILES_COPY_BUFFER_SIZE];
                int length;
                // read returns -1 at the end of the stream, which ends the loop.
                while ((length = is.read(buffer)) > 0) {
                    os.write(buffer, 0, length);
                }
                os.flush();
            }
        } catch (IOException ioerror){

        }
    }

    private static boolean isInitialized() {
        SQLiteDatabase db = null;
        Boolean versionMatches = false;
        try {
            // The file is opened read-only, so the check never changes it; a missing or corrupt
            // file throws and leaves db null.
            db = SQLiteDatabase.openDatabase(DB_PATH_GAME, null,
                    SQLiteDatabase.OPEN_READONLY);
            versionMatches = db.getVersion() == DB_VERSION_GAME;
        } catch (SQLiteException error) {
            Log.w(LOG_TAG, error.getMessage());
        } finally {
            if (db != null)
                db.close();
        }
        // db keeps its reference after close, so it still shows whether the open succeeded.
        return (db != null && versionMatches);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        throw new SQLiteException("This method should never be called.");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        throw new SQLiteException("This method should never be called.");
    }
}
