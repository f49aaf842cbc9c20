// Stand-in for io.realm.annotations.Index (Realm's native core does not load on this machine's JVM):
// marks a field as searched often; the in-memory store scans its rows, so it only records the mark.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Index {
}
