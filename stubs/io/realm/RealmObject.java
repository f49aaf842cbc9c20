// Stand-in for io.realm.RealmObject (Realm's native core does not load on this machine's JVM):
// base class of the stored models. An object that Realm hands out belongs to its in-memory store,
// so setters on it change the stored row, and deleteFromRealm removes that row.
package io.realm;

public abstract class RealmObject {
    /** The store that holds this object; null while it is unmanaged or after it was deleted. */
    transient RealmStore realmStore;

    public final void deleteFromRealm() {
        RealmStore store = realmStore;
        if (store == null) {
            throw new IllegalStateException("This object is not managed by Realm or was already deleted.");
        }
        store.delete(this);
    }
}
