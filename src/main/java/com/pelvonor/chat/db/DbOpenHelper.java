/*
 * SQLite helper for the legacy local database. It creates the upload_files, search_history and
 * message_coin_log tables on a fresh install, and walks older files forward one version at a time.
 * The file name comes from AppHelper.getDatabaseName when the helper is built. A single shared
 * instance is handed out, and closeDB clears it so the next getInstance builds a new helper. On
 * the first readable open it also creates a temp directory and points SQLite's temp store at it.
 */
package com.pelvonor.chat.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelvonor.chat.AppHelper;
import com.pelvonor.common.log.Log;

import java.io.File;

public class DbOpenHelper extends SQLiteOpenHelper {

    /**
     * Each step in onUpgrade moves the schema from version i to i+1, so reaching 3 needs steps 1
     * and 2.
     */
    private static final int DATABASE_VERSION = 3;
    /**
     * The check-then-create in getInstance is not synchronized; LBDBManager calls it from inside
     * its own lock.
     */
    private static DbOpenHelper instance;
    // Upload files
    private static final String UPLOAD_FILES_TABLE_CREATE = "CREATE TABLE upload_files (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, path TEXT); ";
    // SearchHistory
    private static final String SEARCH_HISTORY_TABLE_CREATE = "CREATE TABLE search_history (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, user_id TEXT); ";
    // Coin Log
    private static final String MESSAGE_COIN_LOG_TABLE_CREATE = "CREATE TABLE message_coin_log (id INTEGER PRIMARY KEY AUTOINCREMENT, msg_uniqueId TEXT, user_id TEXT, coin_log TEXT); ";

    /**
     * Static, so it outlives closeDB, and the temp-store setup runs at most once per process.
     */
    private static boolean mainTmpDirSet = false;

    private DbOpenHelper(final Context context) {
        super(context, getUserDatabaseName(), null, DATABASE_VERSION);
    }

    public static DbOpenHelper getInstance(final Context context) {

        if (instance == null) {
            instance = new DbOpenHelper(context);
        }
        return instance;
    }

    private static String getUserDatabaseName() {

        return AppHelper.getDatabaseName();
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {

        db.execSQL(UPLOAD_FILES_TABLE_CREATE);
        db.execSQL(SEARCH_HISTORY_TABLE_CREATE);
        db.execSQL(MESSAGE_COIN_LOG_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase sqLiteDatabase, final int old_version, final int new_version) {

        // Example: old_version 1 and new_version 3 run i=1 (search_history) then i=2
        // (message_coin_log), while old_version 2 runs only i=2.
        for (int i = old_version; i < new_version; ++i) {
            switch (i) {
                case 1:
                    sqLiteDatabase.execSQL(SEARCH_HISTORY_TABLE_CREATE);
                    break;
                case 2:
                    sqLiteDatabase.execSQL(MESSAGE_COIN_LOG_TABLE_CREATE);
                    break;
            }
        }
    }

    public void closeDB() {
        if (instance != null) {
            try {
                // Opening the writable database first gives a handle to close even if none was
                // open yet.
                SQLiteDatabase db = instance.getWritableDatabase();
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared even when closing failed, so a later getInstance never returns this helper.
            instance = null;
        }
    }

    @SuppressWarnings("UnusedParameters")
    private void upgradeDatabaseToVersion1(final SQLiteDatabase db) {
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {

        if (!mainTmpDirSet) {
            try {
                File tmpdir = new File("/data/data/com.pelvonor.chat/databases/main");
                boolean rs = tmpdir.mkdirs();
                Log.d("getReadableDatabase", "" + rs);
                super.getReadableDatabase().execSQL("PRAGMA temp_store_directory = '/data/data/com.pelvonor.chat/databases/main'");
            } catch (Exception e) {
                e.printStackTrace();
            }
            mainTmpDirSet = true;
            return super.getReadableDatabase();
        } else {
            return super.getReadableDatabase();
        }
    }
}
