// Part of the stand-in for Realm (io.realm; its native core does not load on this machine's JVM):
// the in-memory store behind one RealmConfiguration path, kept for the whole process. Rows are the
// model objects themselves, kept per class in insertion order and keyed by the @PrimaryKey field.
// A write transaction holds the store's lock and can be rolled back to the state it began from.
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

final class RealmStore {
    /**
     * Stores are kept only in memory for the life of the process, one per path string, whereas
     * Realm keeps each one in a file on disk that outlives the process.
     */
    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final Map<Class<?>, Model> MODELS = new HashMap<>();

    private final ReentrantLock writeLock = new ReentrantLock();
    private Map<Class<?>, LinkedHashMap<Object, RealmObject>> tables = new HashMap<>();
    private long schemaVersion;

    /** The tables and every row's field values as they were when the running transaction began. */
    private Map<Class<?>, LinkedHashMap<Object, RealmObject>> savedTables;
    private Map<RealmObject, Object[]> savedValues;

    private RealmStore(long schemaVersion) {
        this.schemaVersion = schemaVersion;
    }

    /**
     * The store for the configuration's path, made on first use. A configuration with a newer schema
     * version runs its migration.
     */
    static RealmStore open(RealmConfiguration config) {
        RealmStore store;
        synchronized (STORES) {
            store = STORES.get(config.getPath());
            if (store == null) {
                store = new RealmStore(config.getSchemaVersion());
                STORES.put(config.getPath(), store);
                return store;
            }
        }
        synchronized (store) {
            if (config.getSchemaVersion() == store.schemaVersion) {
                return store;
            }
        }
        store.writeLock.lock();
        try {
            long old = store.schemaVersion;
            if (config.getSchemaVersion() < old) {
                throw new IllegalArgumentException("Provided schema version " + config.getSchemaVersion()
                        + " is less than last set version " + old + ".");
            }
            if (config.getSchemaVersion() > old) {
                if (config.getMigration() != null) {
                    // The migration's DynamicRealm is made without any reference to this store,
                    // whereas in Realm it opens the stored data so that the migration can change
                    // the schema and the rows.
                    config.getMigration().migrate(new DynamicRealm(), old, config.getSchemaVersion());
                }
                synchronized (store) {
                    store.schemaVersion = config.getSchemaVersion();
                }
            }
        } finally {
            store.writeLock.unlock();
        }
        return store;
    }

    // ---------------------------------------------------------------- transactions

    boolean isInTransaction() {
        return writeLock.isHeldByCurrentThread();
    }

    void beginTransaction() {
        if (writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        writeLock.lock();
        synchronized (this) {
            savedTables = copyTables(tables);
            savedValues = new IdentityHashMap<>();
            for (LinkedHashMap<Object, RealmObject> table : tables.values()) {
                for (RealmObject row : table.values()) {
                    savedValues.put(row, model(row.getClass()).values(row));
                }
            }
        }
    }

    void commitTransaction() {
        checkInTransaction();
        synchronized (this) {
            savedTables = null;
            savedValues = null;
        }
        writeLock.unlock();
    }

    /** Puts back the rows and field values that the transaction found when it began. */
    void cancelTransaction() {
        checkInTransaction();
        synchronized (this) {
            for (LinkedHashMap<Object, RealmObject> table : tables.values()) {
                for (RealmObject row : table.values()) {
                    if (!savedValues.containsKey(row)) {
                        row.realmStore = null;
                    }
                }
            }
            for (Map.Entry<RealmObject, Object[]> saved : savedValues.entrySet()) {
                model(saved.getKey().getClass()).setValues(saved.getKey(), saved.getValue());
                saved.getKey().realmStore = this;
            }
            tables = savedTables;
            savedTables = null;
            savedValues = null;
        }
        writeLock.unlock();
    }

    private void checkInTransaction() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    // ---------------------------------------------------------------- rows

    /** A snapshot of the class's rows in the order they were stored. */
    synchronized <E extends RealmObject> List<E> rows(Class<E> clazz) {
        // Rows always come back in insertion order, an order that unsorted Realm results do not
        // promise.
        LinkedHashMap<Object, RealmObject> table = tables.get(clazz);
        if (table == null) {
            return new ArrayList<>();
        }
        List<E> list = new ArrayList<>(table.size());
        for (RealmObject row : table.values()) {
            list.add(clazz.cast(row));
        }
        return list;
    }

    /** A new row of the class whose primary key takes the given value; an existing key is refused. */
    <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkInTransaction();
        Model model = model(clazz);
        if (model.primaryKey == null) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " does not have a primary key field.");
        }
        E row = model.newInstance(clazz);
        model.set(row, model.primaryKey, primaryKeyValue);
        Object key = model.key(row);
        synchronized (this) {
            LinkedHashMap<Object, RealmObject> table = table(clazz);
            // A duplicate key gives IllegalArgumentException here, whereas Realm throws
            // RealmPrimaryKeyConstraintException.
            if (table.containsKey(key)) {
                throw new IllegalArgumentException("Primary key value already exists: " + key
                        + " in " + clazz.getSimpleName());
            }
            table.put(key, row);
        }
        // The row handed back is the model object itself, so its setters change the stored row at
        // any time, while Realm throws IllegalStateException when a managed object is changed
        // outside a write transaction.
        row.realmStore = this;
        return row;
    }

    /**
     * Stores a copy of the object, or, when a row with its primary key is stored, writes its field
     * values into that row. Returns the stored row.
     */
    @SuppressWarnings("unchecked")
    <E extends RealmObject> E copyOrUpdate(E object) {
        checkInTransaction();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        if (object.realmStore == this) {
            return object;
        }
        Class<E> clazz = (Class<E>) object.getClass();
        Model model = model(clazz);
        if (model.primaryKey == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + clazz);
        }
        Object key = model.key(object);
        synchronized (this) {
            LinkedHashMap<Object, RealmObject> table = table(clazz);
            RealmObject stored = table.get(key);
            if (stored != null) {
                model.setValues(stored, model.values(object));
                return (E) stored;
            }
            E row = model.newInstance(clazz);
            model.setValues(row, model.values(object));
            table.put(key, row);
            row.realmStore = this;
            return row;
        }
    }

    void delete(RealmObject row) {
        checkInTransaction();
        synchronized (this) {
            LinkedHashMap<Object, RealmObject> table = tables.get(row.getClass());
            if (table != null) {
                Object key = model(row.getClass()).key(row);
                if (table.get(key) == row) {
                    table.remove(key);
                } else {
                    table.values().remove(row);
                }
            }
        }
        // A deleted row keeps its field values and can still be read, unlike Realm, where reading
        // a deleted object throws IllegalStateException.
        row.realmStore = null;
    }

    private LinkedHashMap<Object, RealmObject> table(Class<?> clazz) {
        LinkedHashMap<Object, RealmObject> table = tables.get(clazz);
        if (table == null) {
            table = new LinkedHashMap<>();
            tables.put(clazz, table);
        }
        return table;
    }

    private static Map<Class<?>, LinkedHashMap<Object, RealmObject>> copyTables(Map<Class<?>, LinkedHashMap<Object, RealmObject>> from) {
        Map<Class<?>, LinkedHashMap<Object, RealmObject>> copy = new HashMap<>();
        for (Map.Entry<Class<?>, LinkedHashMap<Object, RealmObject>> entry : from.entrySet()) {
            copy.put(entry.getKey(), new LinkedHashMap<>(entry.getValue()));
        }
        return copy;
    }

    // ---------------------------------------------------------------- fields by reflection

    static Model model(Class<?> clazz) {
        synchronized (MODELS) {
            Model model = MODELS.get(clazz);
            if (model == null) {
                model = new Model(clazz);
                MODELS.put(clazz, model);
            }
            return model;
        }
    }

    /** The persisted fields of a model class: every non-static, non-transient field below RealmObject. */
    static final class Model {
        final List<Field> fields = new ArrayList<>();
        final Map<String, Field> byName = new HashMap<>();
        Field primaryKey;

        Model(Class<?> clazz) {
            List<Class<?>> chain = new ArrayList<>();
            for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                chain.add(c);
            }
            Collections.reverse(chain);
            for (Class<?> c : chain) {
                for (Field field : c.getDeclaredFields()) {
                    int mod = field.getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) {
                        continue;
                    }
                    field.setAccessible(true);
                    fields.add(field);
                    byName.put(field.getName(), field);
                    if (field.isAnnotationPresent(PrimaryKey.class)) {
                        primaryKey = field;
                    }
                }
            }
        }

        Field field(String name) {
            Field field = byName.get(name);
            if (field == null) {
                throw new IllegalArgumentException("Invalid field name: '" + name + "'");
            }
            return field;
        }

        <E> E newInstance(Class<E> clazz) {
            try {
                Constructor<E> constructor = clazz.getDeclaredConstructor();
                constructor.setAccessible(true);
                return constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Realm models need a no-argument constructor: " + clazz, e);
            }
        }

        /** The row's key: its primary key value, or the row itself when the class has none. */
        Object key(Object row) {
            return primaryKey == null ? new Identity(row) : get(row, primaryKey);
        }

        Object get(Object row, Field field) {
            try {
                return field.get(row);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        /** Sets a field, converting a number to the field's number type (an int key into a long field). */
        void set(Object row, Field field, Object value) {
            Class<?> type = field.getType();
            if (value instanceof Number) {
                Number n = (Number) value;
                if (type == long.class || type == Long.class) {
                    value = n.longValue();
                } else if (type == int.class || type == Integer.class) {
                    value = n.intValue();
                } else if (type == short.class || type == Short.class) {
                    value = n.shortValue();
                } else if (type == byte.class || type == Byte.class) {
                    value = n.byteValue();
                } else if (type == double.class || type == Double.class) {
                    value = n.doubleValue();
                } else if (type == float.class || type == Float.class) {
                    value = n.floatValue();
                } else if (type == String.class) {
                    value = n.toString();
                }
            }
            try {
                field.set(row, value);
            } catch (IllegalAccessException | IllegalArgumentException e) {
                throw new IllegalArgumentException("Cannot set field '" + field.getName() + "' to " + value, e);
            }
        }

        Object[] values(Object row) {
            Object[] values = new Object[fields.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = get(row, fields.get(i));
            }
            return values;
        }

        void setValues(Object row, Object[] values) {
            for (int i = 0; i < values.length; i++) {
                try {
                    fields.get(i).set(row, values[i]);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** Key of a row of a class without a primary key: equal only to itself. */
    private static final class Identity {
        private final Object row;

        Identity(Object row) {
            this.row = row;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Identity && ((Identity) o).row == row;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(row);
        }
    }
}
