// Stand-in for io.realm.annotations.PrimaryKey (Realm's native core does not load on this machine's JVM):
// marks the field that keys a model's rows in the in-memory store of io.realm.Realm.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
