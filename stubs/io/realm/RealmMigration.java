// Stand-in for io.realm.RealmMigration (Realm's native core does not load on this machine's JVM):
// called by the in-memory store when a configuration asks for a newer schema version than the one it holds.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
