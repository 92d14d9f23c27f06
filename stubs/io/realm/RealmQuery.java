// Stand-in for io.realm (Realm database), in-memory: a query on one entity class. Conditions match
// entity fields by name (reflection); sort and distinct apply to the matches in the order called.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Predicate<E>> conditions = new ArrayList<>();
    private final List<UnaryOperator<List<E>>> ordering = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return addEqualTo(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return addEqualTo(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return addEqualTo(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return addEqualTo(fieldName, value);
    }

    private RealmQuery<E> addEqualTo(String fieldName, Object value) {
        // A value whose type differs from the field's never matches here, while Realm rejects the
        // query with IllegalArgumentException.
        Field f = Realm.field(clazz, fieldName);
        conditions.add(o -> same(Realm.get(f, o), value));
        return this;
    }

    /** Keeps the first object of each value of the field. */
    public RealmQuery<E> distinct(String fieldName) {
        Field f = Realm.field(clazz, fieldName);
        ordering.add(rows -> {
            Set<Object> seen = new HashSet<>();
            List<E> result = new ArrayList<>();
            for (E o : rows)
                if (seen.add(key(Realm.get(f, o)))) result.add(o);
            return result;
        });
        return this;
    }

    public RealmQuery<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    /** Stable sort by the field; null values come first in ascending order. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        Field f = Realm.field(clazz, fieldName);
        Comparator<E> c = Comparator.comparing(o -> (Comparable) Realm.get(f, o),
                Comparator.nullsFirst(Comparator.naturalOrder()));
        Comparator<E> order = sortOrder == Sort.DESCENDING ? c.reversed() : c;
        ordering.add(rows -> {
            List<E> result = new ArrayList<>(rows);
            result.sort(order);
            return result;
        });
        return this;
    }

    public RealmResults<E> findAll() {
        List<E> rows = new ArrayList<>();
        for (E o : realm.rows(clazz)) {
            boolean match = true;
            for (Predicate<E> p : conditions) match &= p.test(o);
            if (match) rows.add(o);
        }
        for (UnaryOperator<List<E>> step : ordering) rows = step.apply(rows);
        return new RealmResults<>(realm, rows);
    }

    /** The first match, or null when nothing matches. */
    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    /** Integer values of any width compare by value, as Realm stores them all as integers. */
    static boolean same(Object a, Object b) {
        return Objects.equals(key(a), key(b));
    }

    private static Object key(Object v) {
        if (v instanceof Integer || v instanceof Long || v instanceof Short || v instanceof Byte)
            return ((Number) v).longValue();
        return v;
    }
}
