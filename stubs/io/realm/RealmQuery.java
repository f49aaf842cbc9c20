// Stand-in for io.realm.RealmQuery (Realm's native core does not load on this machine's JVM):
// conditions on field names, checked by reflection against the rows of the in-memory store when
// findAll, findFirst or max runs.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RealmQuery<E extends RealmObject> {
    private interface Condition {
        boolean matches(Object value);
    }

    private final Realm realm;
    private final Class<E> clazz;
    private final RealmStore.Model model;
    private final List<Field> conditionFields = new ArrayList<>();
    private final List<Condition> conditions = new ArrayList<>();
    private String[] sortFields;
    private Sort[] sortOrders;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        this.model = RealmStore.model(clazz);
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return where(fieldName, v -> same(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return where(fieldName, v -> same(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return where(fieldName, v -> same(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return where(fieldName, v -> same(v, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return where(fieldName, v -> !same(v, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, Integer value) {
        return where(fieldName, v -> !same(v, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, Long value) {
        return where(fieldName, v -> !same(v, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, Boolean value) {
        return where(fieldName, v -> !same(v, value));
    }

    public RealmQuery<E> lessThan(String fieldName, int value) {
        return where(fieldName, v -> v instanceof Number && compareNumbers((Number) v, value) < 0);
    }

    public RealmQuery<E> lessThan(String fieldName, long value) {
        return where(fieldName, v -> v instanceof Number && compareNumbers((Number) v, value) < 0);
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        model.field(fieldName);
        sortFields = new String[]{fieldName};
        sortOrders = new Sort[]{sortOrder};
        return this;
    }

    public RealmResults<E> findAll() {
        List<E> rows = matchingRows();
        if (sortFields != null) {
            Collections.sort(rows, RealmResults.comparator(model, sortFields, sortOrders));
        }
        // The list is fixed when findAll runs, and later writes do not change it, unlike Realm's
        // results, which are live and follow later changes to the stored rows.
        return new RealmResults<>(realm, clazz, rows);
    }

    /** The first matching row in the query's order, or null when none matches. */
    public E findFirst() {
        RealmResults<E> rows = findAll();
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The highest value of a number field among the matching rows, or null when there are none. */
    public Number max(String fieldName) {
        Field field = model.field(fieldName);
        boolean decimal = field.getType() == double.class || field.getType() == Double.class
                || field.getType() == float.class || field.getType() == Float.class;
        Number max = null;
        for (E row : matchingRows()) {
            Object value = model.get(row, field);
            if (!(value instanceof Number)) {
                continue;
            }
            if (max == null || compareNumbers((Number) value, max) > 0) {
                max = (Number) value;
            }
        }
        if (max == null) {
            return null;
        }
        return decimal ? (Number) max.doubleValue() : (Number) max.longValue();
    }

    private RealmQuery<E> where(String fieldName, Condition condition) {
        conditionFields.add(model.field(fieldName));
        conditions.add(condition);
        return this;
    }

    private List<E> matchingRows() {
        realm.checkOpen();
        List<E> rows = realm.store.rows(clazz);
        List<E> matching = new ArrayList<>(rows.size());
        for (E row : rows) {
            boolean all = true;
            for (int i = 0; i < conditions.size() && all; i++) {
                all = conditions.get(i).matches(model.get(row, conditionFields.get(i)));
            }
            if (all) {
                matching.add(row);
            }
        }
        return matching;
    }

    /** Numbers are equal by value whatever their boxed type (an int 0 matches a long 0). */
    private static boolean same(Object stored, Object value) {
        if (stored == null || value == null) {
            return stored == value;
        }
        if (stored instanceof Number && value instanceof Number) {
            return compareNumbers((Number) stored, (Number) value) == 0;
        }
        return stored.equals(value);
    }

    static int compareNumbers(Number a, Number b) {
        boolean decimal = a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float;
        return decimal ? Double.compare(a.doubleValue(), b.doubleValue()) : Long.compare(a.longValue(), b.longValue());
    }
}
