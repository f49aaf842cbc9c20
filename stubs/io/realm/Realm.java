// Stand-in for io.realm.Realm (the served Realm's native core loads only on Android devices, not on
// this machine's JVM): an in-memory object store, one per configuration path for the whole process.
// Models are kept by class and @PrimaryKey (read by reflection); the objects it hands out are the
// stored rows, so what one call writes the next reads. Writes run in transactions that are rolled
// back when they fail; async transactions run one after another on a background thread and report
// on the calling thread's Looper.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Realm implements Closeable {
    private static final String TAG = "Realm";
    private static final ExecutorService ASYNC_WRITES = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "realm-async-transaction");
        thread.setDaemon(true);
        return thread;
    });
    private static RealmConfiguration defaultConfiguration;

    final RealmStore store;
    private final RealmConfiguration configuration;
    private boolean closed;

    private Realm(RealmConfiguration configuration, RealmStore store) {
        this.configuration = configuration;
        this.store = store;
    }

    /** Makes "default.realm" in the app's files folder the default configuration, unless one is set. */
    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        if (defaultConfiguration == null) {
            defaultConfiguration = new RealmConfiguration.Builder().directory(context.getFilesDir()).build();
        }
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        synchronized (Realm.class) {
            configuration = defaultConfiguration;
        }
        if (configuration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return getInstance(configuration);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        return new Realm(configuration, RealmStore.open(configuration));
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    public void beginTransaction() {
        checkOpen();
        store.beginTransaction();
    }

    public void commitTransaction() {
        checkOpen();
        store.commitTransaction();
    }

    /** A new stored row whose primary key is set to the given value; a key already stored is refused. */
    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkOpen();
        return store.createObject(clazz, primaryKeyValue);
    }

    /** Stores a copy of the object, replacing the values of the stored row with the same primary key. */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkOpen();
        return store.copyOrUpdate(object);
    }

    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        checkOpen();
        if (objects == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        List<E> stored = new ArrayList<>();
        for (E object : objects) {
            stored.add(store.copyOrUpdate(object));
        }
        return stored;
    }

    public void executeTransactionAsync(Transaction transaction) {
        executeTransactionAsync(transaction, null, null);
    }

    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess) {
        executeTransactionAsync(transaction, onSuccess, null);
    }

    /**
     * Runs the transaction on the background write thread with its own Realm, committing it, or
     * cancelling it when it throws. onSuccess or onError is then called on this thread's Looper
     * (at once on the write thread when this thread has none).
     */
    public void executeTransactionAsync(final Transaction transaction, final Transaction.OnSuccess onSuccess,
                                        final Transaction.OnError onError) {
        checkOpen();
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        Looper looper = Looper.myLooper();
        final Handler handler = looper != null ? new Handler(looper) : null;
        ASYNC_WRITES.execute(new Runnable() {
            @Override
            public void run() {
                Throwable failure = null;
                Realm realm = new Realm(configuration, store);
                try {
                    realm.beginTransaction();
                    transaction.execute(realm);
                    realm.commitTransaction();
                } catch (Throwable e) {
                    failure = e;
                } finally {
                    realm.close();
                }
                final Throwable error = failure;
                Runnable report = new Runnable() {
                    @Override
                    public void run() {
                        if (error == null) {
                            if (onSuccess != null) {
                                onSuccess.onSuccess();
                            }
                        } else if (onError != null) {
                            onError.onError(error);
                        } else {
                            Log.e(TAG, "Async transaction failed", error);
                        }
                    }
                };
                if (handler != null) {
                    handler.post(report);
                } else {
                    report.run();
                }
            }
        });
    }

    /** Closes this instance; a write transaction it left open is cancelled. */
    @Override
    public void close() {
        if (closed) {
            return;
        }
        if (store.isInTransaction()) {
            store.cancelTransaction();
        }
        closed = true;
    }

    void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }
}
