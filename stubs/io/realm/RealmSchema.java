// Stand-in for io.realm.RealmSchema (Realm's native core does not load on this machine's JVM):
// the schema of an in-memory store as DynamicRealm hands it to a migration. Models here are plain
// classes read by reflection, so the schema has nothing to edit.
package io.realm;

public class RealmSchema {
    RealmSchema() {
    }
}
