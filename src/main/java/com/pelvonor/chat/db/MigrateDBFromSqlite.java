/*
 * Moves legacy SQLite rows into the default Realm and then deletes the SQLite file. migrateDB does
 * nothing if the file is absent. Otherwise an AsyncTask reads coin logs, upload files and search
 * history through LBDBManager and writes each set to Realm. It then closes both stores and removes
 * the file. The listener fires at the end of migrateDB in every case, and again from onPostExecute
 * when a migration was started. isMigrateDB reports whether the background work is still running.
 */
package com.pelvonor.chat.db;

import android.os.AsyncTask;

import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.db.models.MessageCoinLog;
import com.pelvonor.chat.db.models.SearchHistory;
import com.pelvonor.chat.db.models.UploadFile;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MigrateDBFromSqlite {


    /**
     * True from the start of a migration until the background step ends.
     */
    private boolean migrateDB = false;

    public void migrateDB() {
        String dbPath = AppHelper.getDatabasePath();
        final File sqlite_db = new File(dbPath);
        if (sqlite_db.exists()) {
            migrateDB = true;
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... voids) {
                    try {
                        // The Realm is opened and closed on the background thread, since a Realm
                        // instance is bound to its thread.
                        Realm realm = Realm.getDefaultInstance();

                        ArrayList<MessageCoinLog> result = LBDBManager.getInstance().getMessageCoinLogItems();
                        addMessageCoinLog(realm, result);
                        ArrayList<UploadFile> uploadFiles = LBDBManager.getInstance().getUploadFiles();
                        addUploadFiles(realm, uploadFiles);
                        ArrayList<SearchHistory> searchHistories = LBDBManager.getInstance().getSearchHistory();
                        addSearchHistory(realm, searchHistories);
                        // The SQLite connection is closed before the file is deleted; any
                        // exception above skips both steps, leaving the file for a later run.
                        LBDBManager.getInstance().closeDB();
                        realm.close();
                        sqlite_db.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Cleared in finally so a failed migration does not leave the flag set;
                        // onPostExecute clears it again on the main thread.
                        migrateDB = false;
                    }
                    return "";
                }

                @Override
                protected void onPostExecute(String s) {
                    migrateDB = false;
                    if (listener != null) {
                        listener.onFinished();
                    }
                }
            }.execute();
        }
        // Runs right after the task is scheduled, without waiting for it to finish.
        if (listener != null) {
            listener.onFinished();
        }
    }

    public interface MigrateListener {
        void onFinished();
    }

    private MigrateListener listener;

    public void setMigrateListener(MigrateListener listener) {
        this.listener = listener;
    }

    private void addSearchHistory(Realm mRealm, ArrayList<SearchHistory> history) {
        if (history != null && history.size() != 0) {
            try {
                // Only the name is carried into fresh objects before the list is written in one
                // transaction.
                List<SearchHistory> histories = new ArrayList<>();
                for (SearchHistory searchHistory : history) {
                    SearchHistory mSearchHistory = new SearchHistory();
                    mSearchHistory.setName(searchHistory.getName());
                    histories.add(mSearchHistory);
                }
                mRealm.beginTransaction();
                mRealm.copyToRealmOrUpdate(histories);
                mRealm.commitTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private void addMessageCoinLog(Realm mRealm, ArrayList<MessageCoinLog> coinLogs) {
        if (coinLogs != null && coinLogs.size() != 0) {
            // New ids continue from the highest stored id: max 7 gives nextId 8, so three rows get
            // 8, 9 and 10; an empty table gives null and rows start at 1.
            Number maxIdNumber = mRealm.where(MessageCoinLog.class).max("id");
            long nextId = 1L;
            if (maxIdNumber != null) {
                nextId += maxIdNumber.longValue();
            }
            mRealm.beginTransaction();
            try {
                for (int i = 0; i < coinLogs.size(); i++) {
                    MessageCoinLog coinLog = coinLogs.get(i);
                    MessageCoinLog logObject = mRealm.createObject(MessageCoinLog.class, nextId + i);
                    logObject.setCoin_log(coinLog.getCoin_log());
                    logObject.setMsg_uniqueId(coinLog.getMsg_uniqueId());
                    logObject.setUser_id(coinLog.getUser_id());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached even after an exception in the loop, so rows created before the failure are
            // committed.
            mRealm.commitTransaction();
        }
    }

    private void addUploadFiles(Realm mRealm, ArrayList<UploadFile> uploadFiles) {
        if (uploadFiles != null && uploadFiles.size() != 0) {
            Number maxIdNumber = mRealm.where(UploadFile.class).max("id");
            long nextId = 1L;
            if (maxIdNumber != null) {
                nextId += maxIdNumber.longValue();
            }
            mRealm.beginTransaction();
            // No local catch: an exception here reaches doInBackground's catch, and search history
            // is not migrated.
            for (int i = 0; i < uploadFiles.size(); i++) {
                UploadFile uploadFile = uploadFiles.get(i);
                UploadFile logObject = mRealm.createObject(UploadFile.class, nextId + i);
                logObject.setFile_name(uploadFile.getFile_name());
                logObject.setFile_path(uploadFile.getFile_path());
            }
            mRealm.commitTransaction();
        }
    }

    public boolean isMigrateDB() {
        return migrateDB;
    }
}
