// Stand-in for Realm's io.realm.RealmQuery (the native library can't run on a desktop JVM): filters and sorts the in-memory rows.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

public class RealmQuery<E> {
    private final Realm realm;
    private final Class<E> type;
    private final List<Predicate<Object>> conditions = new ArrayList<>();
    private final List<Comparator<Object>> orders = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> type) {
        this.realm = realm;
        this.type = type;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return where(fieldName, value, v -> compare(v, value) == 0);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return where(fieldName, value, v -> compare(v, value) == 0);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return where(fieldName, value, v -> compare(v, value) == 0);
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return where(fieldName, value, v -> compare(v, value) != 0);
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, long value) {
        return where(fieldName, value, v -> v != null && compare(v, value) <= 0);
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        if (value == null) throw new IllegalArgumentException("Non-null 'value' required.");
        boolean fold = casing == Case.INSENSITIVE;
        String needle = fold ? value.toLowerCase(Locale.ROOT) : value;
        return where(fieldName, value, v -> v != null && (fold ? ((String) v).toLowerCase(Locale.ROOT) : (String) v).contains(needle));
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        orders.add(order(type, fieldName, sortOrder));
        return this;
    }

    @SuppressWarnings("unchecked")
    public RealmResults<E> findAll() {
        List<E> rows = new ArrayList<>();
        synchronized (realm.store) {
            next:
            for (RealmObject row : realm.store.table(type).rows) {
                for (Predicate<Object> condition : conditions) if (!condition.test(row)) continue next;
                rows.add((E) row);
            }
        }
        for (Comparator<Object> order : orders) rows.sort(order); // stable: a later sort() decides first, earlier ones break ties
        return new RealmResults<>(realm, type, rows);
    }

    public E findFirst() {
        RealmResults<E> rows = findAll();
        return rows.isEmpty() ? null : rows.get(0);
    }

    private RealmQuery<E> where(String fieldName, Object value, Predicate<Object> test) {
        Field field = Realm.field(type, fieldName);
        Class<?> t = field.getType();
        boolean fits = value == null || (value instanceof String ? t == String.class
                : value instanceof Boolean ? t == boolean.class || t == Boolean.class
                : t.isPrimitive() ? t != boolean.class && t != char.class : Number.class.isAssignableFrom(t));
        if (!fits) throw new IllegalArgumentException("Field '" + fieldName + "': type mismatch. Was " + value.getClass().getSimpleName()
                + ", expected " + t.getSimpleName() + ".");
        conditions.add(row -> test.test(Realm.get(field, row)));
        return this;
    }

    static Comparator<Object> order(Class<?> type, String fieldName, Sort sortOrder) {
        Field field = Realm.field(type, fieldName);
        Comparator<Object> ascending = (a, b) -> compare(Realm.get(field, a), Realm.get(field, b));
        return sortOrder == Sort.DESCENDING ? ascending.reversed() : ascending;
    }

    @SuppressWarnings("unchecked")
    static int compare(Object a, Object b) { // null sorts first, numbers by value, the rest by natural order
        if (a == null || b == null) return a == b ? 0 : a == null ? -1 : 1;
        if (a instanceof Number && b instanceof Number) {
            Number x = (Number) a, y = (Number) b;
            boolean real = a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float;
            return real ? Double.compare(x.doubleValue(), y.doubleValue()) : Long.compare(x.longValue(), y.longValue());
        }
        return ((Comparable<Object>) a).compareTo(b);
    }
}
