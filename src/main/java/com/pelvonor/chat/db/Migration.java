/*
 * Realm migration hook that fetches the editable schema but changes nothing, so each version bump
 * leaves the schema as it is.
 */
package com.pelvonor.chat.db;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;
import io.realm.RealmSchema;

public class Migration implements RealmMigration {

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        // DynamicRealm exposes an editable schema
        RealmSchema schema = realm.getSchema();
    }
}
