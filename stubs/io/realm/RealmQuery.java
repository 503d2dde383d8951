/* Stand-in for Realm 3.x's io.realm.RealmQuery, written from the app's calls: a mutable builder over one
 * model class (or one RealmList's elements) with equalTo, in, lessThan and not(), ended by findFirst or
 * one of the findAll variants. Field names are the Java field names. */
package io.realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class RealmQuery<E extends RealmModel> {

    private interface Condition {

        boolean matches(Object value);
    }

    private final Realm realm;

    private final Class<E> clazz;

    /** The list this query is restricted to, or null for the whole table of clazz. */
    private final List<E> list;

    /** Conditions on whole rows, all of which must hold. */
    private final List<Condition> conditions = new ArrayList<>();

    private boolean negateNext;

    RealmQuery(Realm realm, Class<E> clazz, List<E> list) {
        this.realm = realm;
        this.clazz = clazz;
        this.list = list;
    }

    public RealmQuery<E> equalTo(String field, String value) {
        return add(field, v -> value == null ? v == null : value.equals(v));
    }

    /**
     * A field of another type simply never matches here, whereas Realm throws
     * IllegalArgumentException when the field's type does not fit the value.
     */
    public RealmQuery<E> equalTo(String field, Integer value) {
        return add(field, v -> sameNumber(v, value));
    }

    public RealmQuery<E> equalTo(String field, Long value) {
        return add(field, v -> sameNumber(v, value));
    }

    public RealmQuery<E> equalTo(String field, Boolean value) {
        return add(field, v -> value == null ? v == null : value.equals(v));
    }

    public RealmQuery<E> in(String field, Long[] values) {
        if (values == null || values.length == 0) {
            throw new IllegalArgumentException("Non-empty 'values' must be provided.");
        }
        return add(field, v -> {
            for (Long value : values) {
                if (sameNumber(v, value)) {
                    return true;
                }
            }
            return false;
        });
    }

    public RealmQuery<E> lessThan(String field, Date value) {
        return add(field, v -> v != null && ((Date) v).before(value));
    }

    /** Negates the next condition only. */
    public RealmQuery<E> not() {
        this.negateNext = true;
        return this;
    }

    public RealmResults<E> findAll() {
        return findAllSorted(null, null);
    }

    /** Runs at once: the results are already loaded when returned. */
    public RealmResults<E> findAllAsync() {
        return findAll();
    }

    public RealmResults<E> findAllSorted(String field, Sort sort) {
        if (this.realm != null) {
            this.realm.checkOpen();
        }
        if (field != null && this.clazz != null) {
            Realm.field(this.clazz, field);
        }
        return new RealmResults<>(this.realm, this, field, sort);
    }

    /**
     * Runs at once here, whereas Realm sorts and loads the results in the background.
     */
    public RealmResults<E> findAllSortedAsync(String field, Sort sort) {
        return findAllSorted(field, sort);
    }

    /** The first matching object, or null when none matches. */
    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    private RealmQuery<E> add(final String field, final Condition condition) {
        if (this.clazz != null) {
            Realm.field(this.clazz, field);
        }
        final boolean negate = this.negateNext;
        this.negateNext = false;
        this.conditions.add(row -> condition.matches(Realm.get(Realm.field(row.getClass(), field), row)) != negate);
        return this;
    }

    private static boolean sameNumber(Object fieldValue, Number value) {
        return value == null ? fieldValue == null : fieldValue instanceof Number && ((Number) fieldValue).longValue() == value.longValue();
    }

    /** The matching rows as they are now, sorted when field is given. Called with the store locked. */
    @SuppressWarnings("unchecked")
    List<E> evaluate(final String field, Sort sort) {
        List<E> rows = new ArrayList<>();
        for (E row : this.list != null ? this.list : (List<E>) (List<?>) Realm.table(this.clazz)) {
            boolean matches = true;
            for (Condition condition : this.conditions) {
                matches = matches && condition.matches(row);
            }
            if (matches) {
                rows.add(row);
            }
        }
        if (field != null) {
            Comparator<E> comparator = (a, b) -> {
                Comparable<Object> x = (Comparable<Object>) Realm.get(Realm.field(a.getClass(), field), a);
                Object y = Realm.get(Realm.field(b.getClass(), field), b);
                return x == null ? (y == null ? 0 : -1) : (y == null ? 1 : x.compareTo(y));
            };
            Collections.sort(rows, sort == Sort.DESCENDING ? Collections.reverseOrder(comparator) : comparator);
        }
        return rows;
    }
}
