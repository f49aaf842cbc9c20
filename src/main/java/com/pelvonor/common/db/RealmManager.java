package com.pelvonor.common.db;

import android.content.Context;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;

import java.io.File;

/**
 * Opens the chat store: one Realm file per user (its name and folder given to init), made the
 * default configuration so Realm.getDefaultInstance() opens the same file. The instance it hands
 * out is kept and shared on the thread that opened it until close; other threads get their own.
 */
public class RealmManager {

    /** Raised together with a step in the migration when a model changes. */
    private static final long SCHEMA_VERSION = 1;

    private static RealmConfiguration configuration;
    private static Realm realm;
    private static Thread realmThread;

    /**
     * Points the store at dir/fileName. Switching to another file (another user) closes the
     * instance of the previous one.
     */
    public static synchronized void init(Context context, String fileName, String dir, RealmMigration migration) {
        Realm.init(context);
        File directory = new File(dir);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        RealmConfiguration config = new RealmConfiguration.Builder()
                .directory(directory)
                .name(fileName)
                .schemaVersion(SCHEMA_VERSION)
                .migration(migration)
                .build();
        if (configuration != null && !configuration.getPath().equals(config.getPath()) && realm != null) {
            realm.close();
            realm = null;
        }
        configuration = config;
        Realm.setDefaultConfiguration(config);
    }

    /**
     * The open instance of the store. Throws IllegalStateException until init has run.
     */
    public static synchronized Realm getRealmInstance() {
        if (configuration == null) {
            throw new IllegalStateException("RealmManager.init has not run");
        }
        if (realm == null) {
            realm = Realm.getInstance(configuration);
            realmThread = Thread.currentThread();
        }
        if (realmThread != Thread.currentThread()) {
            return Realm.getInstance(configuration);
        }
        return realm;
    }

    /**
     * Closes the instance; the next getRealmInstance opens a new one.
     */
    public static synchronized void close(Realm instance) {
        if (instance == null) {
            return;
        }
        instance.close();
        if (instance == realm) {
            realm = null;
        }
    }
}
