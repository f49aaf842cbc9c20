// Stand-in for io.realm.Sort (Realm's native core does not load on this machine's JVM):
// the order RealmQuery.sort and RealmResults.sort put rows in.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
