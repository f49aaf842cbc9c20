// Stand-in for io.realm.DynamicRealm (Realm's native core does not load on this machine's JVM):
// the view of an in-memory store that a RealmMigration gets.
package io.realm;

public class DynamicRealm {
    private final RealmSchema schema = new RealmSchema();

    DynamicRealm() {
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
