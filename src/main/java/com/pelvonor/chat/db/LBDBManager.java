/*
 * Reads every row of the three legacy SQLite tables into model lists. A process-wide singleton
 * wraps DbOpenHelper built over a DatabaseContext. Construction opens and closes the writable
 * database once, so table creation or upgrade happens before any read. Each read opens through the
 * helper's readable path and returns an empty list when the database is not open. closeDB tears
 * down both the helper and this singleton.
 */
package com.pelvonor.chat.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.db.models.MessageCoinLog;
import com.pelvonor.chat.db.models.SearchHistory;
import com.pelvonor.chat.db.models.UploadFile;

import java.util.ArrayList;

public class LBDBManager {

    /**
     * Set to null by closeDB, so the next getInstance builds a fresh manager and helper.
     */
    private static LBDBManager dbMgr = null;

    private DbOpenHelper dbHelper;

    private LBDBManager() {

        DatabaseContext dbContext = new DatabaseContext(MyApplication.applicationContext);
        dbHelper = DbOpenHelper.getInstance(dbContext);
        initTables();
    }

    public static LBDBManager getInstance() {
        // If construction throws, the trace is printed and null is returned, so callers can get
        // null here.
        try {
            if (dbMgr == null) {
                synchronized (LBDBManager.class) {
                    if (dbMgr == null) {
                        dbMgr = new LBDBManager();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dbMgr;
    }

    private void initTables() {

        // Opening the writable database is what runs onCreate or onUpgrade; the handle is closed
        // at once because reads reopen it.
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        db.close();
    }

    public synchronized ArrayList<UploadFile> getUploadFiles() {

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ArrayList<UploadFile> files = new ArrayList<>();

        // An unopened database gives an empty list rather than an exception.
        if (db.isOpen()) {
            Cursor cursor;
            String file_name, file_path;

            cursor = db.rawQuery("select * from upload_files", null);
            while (cursor.moveToNext()) {
                // Columns are looked up by name, so the result does not depend on column order in
                // the table.
                file_name = cursor.getString(cursor.getColumnIndex("name"));
                file_path = cursor.getString(cursor.getColumnIndex("path"));

                UploadFile item = new UploadFile();
                item.setFile_name(file_name);
                item.setFile_path(file_path);
                files.add(item);
            }
            // Only the cursor is closed here; the connection stays with the helper until closeDB.
            cursor.close();
        }

        return files;
    }

    public synchronized ArrayList<SearchHistory> getSearchHistory() {

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ArrayList<SearchHistory> items = new ArrayList<>();

        if (db.isOpen()) {
            Cursor cursor;
            String name;

            cursor = db.rawQuery("select * from search_history", null);
            while (cursor.moveToNext()) {
                // Only name is copied; the user_id column is not read.
                name = cursor.getString(cursor.getColumnIndex("name"));

                SearchHistory item = new SearchHistory();
                item.setName(name);
                items.add(item);
            }
            cursor.close();
        }

        return items;
    }

    public synchronized ArrayList<MessageCoinLog> getMessageCoinLogItems() {

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ArrayList<MessageCoinLog> items = new ArrayList<>();

        if (db.isOpen()) {
            Cursor cursor;
            String msg_uniqueId, user_id, coin_log;

            cursor = db.rawQuery("select * from message_coin_log", null);
            while (cursor.moveToNext()) {
                msg_uniqueId = cursor.getString(cursor.getColumnIndex("msg_uniqueId"));
                user_id = cursor.getString(cursor.getColumnIndex("user_id"));
                coin_log = cursor.getString(cursor.getColumnIndex("coin_log"));

                MessageCoinLog item = new MessageCoinLog();
                item.setMsg_uniqueId(msg_uniqueId);
                item.setUser_id(user_id);
                item.setCoin_log(coin_log);
                items.add(item);
            }
            cursor.close();
        }

        return items;
    }

    public synchronized void closeDB() {

        if (dbHelper != null) {
            dbHelper.closeDB();
        }

        // Cleared after closing, so a later getInstance reopens the database instead of using a
        // closed helper.
        dbMgr = null;
    }

}
