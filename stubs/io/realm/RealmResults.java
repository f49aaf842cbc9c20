// Stand-in for io.realm.RealmResults (Realm's native core does not load on this machine's JVM):
// the rows a RealmQuery found, as a read-only List of the stored objects.
package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<E> rows;

    RealmResults(Realm realm, Class<E> clazz, List<E> rows) {
        this.realm = realm;
        this.clazz = clazz;
        this.rows = rows;
    }

    @Override
    public E get(int location) {
        return rows.get(location);
    }

    @Override
    public int size() {
        return rows.size();
    }

    /** The same rows ordered by the first field, then by the second where the first is equal. */
    public RealmResults<E> sort(String fieldName1, Sort sortOrder1, String fieldName2, Sort sortOrder2) {
        RealmStore.Model model = RealmStore.model(clazz);
        List<E> sorted = new ArrayList<>(rows);
        Collections.sort(sorted, comparator(model, new String[]{fieldName1, fieldName2}, new Sort[]{sortOrder1, sortOrder2}));
        return new RealmResults<>(realm, clazz, sorted);
    }

    /** Deletes every row still stored from the store; must run inside a write transaction. */
    public boolean deleteAllFromRealm() {
        realm.checkOpen();
        boolean deleted = false;
        for (E row : rows) {
            if (row.realmStore != null) {
                row.deleteFromRealm();
                deleted = true;
            }
        }
        return deleted;
    }

    /** Orders rows by the given fields; within one field a missing (null) value comes first when ascending. */
    static <E> Comparator<E> comparator(final RealmStore.Model model, String[] fieldNames, final Sort[] orders) {
        final Field[] fields = new Field[fieldNames.length];
        for (int i = 0; i < fieldNames.length; i++) {
            fields[i] = model.field(fieldNames[i]);
        }
        return new Comparator<E>() {
            @Override
            @SuppressWarnings({"unchecked", "rawtypes"})
            public int compare(E a, E b) {
                for (int i = 0; i < fields.length; i++) {
                    Object va = model.get(a, fields[i]);
                    Object vb = model.get(b, fields[i]);
                    int c;
                    if (va == null || vb == null) {
                        c = va == vb ? 0 : va == null ? -1 : 1;
                    } else if (va instanceof Number && vb instanceof Number) {
                        c = RealmQuery.compareNumbers((Number) va, (Number) vb);
                    } else {
                        c = ((Comparable) va).compareTo(vb);
                    }
                    if (c != 0) {
                        return orders[i] == Sort.DESCENDING ? -c : c;
                    }
                }
                return 0;
            }
        };
    }
}
