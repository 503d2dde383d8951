/* Stand-in for Realm Java 3.x's io.realm.Realm, written from the app's calls (getDefaultInstance, close,
 * executeTransaction, where, createObject, copyToRealm[OrUpdate], copyFromRealm, delete): the served Realm
 * is Android-native, so this one keeps one process-wide store in memory. Stored ("managed") objects are
 * the instances queries return, so setters called on them inside a transaction change the store. Fields
 * are copied by reflection; @PrimaryKey and @Ignore come from realm-annotations. */
package io.realm;

import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

public final class Realm {

    public interface Transaction {

        void execute(Realm realm);
    }

    /** Guards the store; a write transaction holds it from begin to commit or cancel. */
    static final ReentrantLock LOCK = new ReentrantLock();
    /** Changes with every write, so that results know when to run their query again. */
    static long version;
    /** Observers of results. */
    static final Set<Runnable> LISTENERS = ConcurrentHashMap.newKeySet();

    /** The stored objects of each model class, in insertion order. */
    private static final Map<Class<?>, List<Object>> TABLES = new HashMap<>();
    private static final Set<Object> MANAGED = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();
    private static final ThreadLocal<Realm> INSTANCES = new ThreadLocal<>();
    private static volatile Thread writer;
    /** The store as it was when the current write transaction began. */
    private static Snapshot snapshot;

    private int references;

    private boolean closed;

    private Realm() {
    }

    /** The calling thread's instance, counted: each call needs its own close(). */
    public static Realm getDefaultInstance() {
        // Realm Java throws IllegalStateException from getDefaultInstance until
        // Realm.init(Context) has run. This stub needs no init and no configuration.
        Realm realm = INSTANCES.get();
        if (realm == null) {
            INSTANCES.set(realm = new Realm());
        }
        realm.references++;
        return realm;
    }

    /** The last close() on a thread closes its instance: its results turn invalid and it can't be used. */
    public void close() {
        // In Realm Java, once the last instance on a thread is closed, reading a stored object
        // from that thread throws. Here stored objects are plain instances of the model class, so
        // they stay readable after close.
        if (!this.closed && --this.references == 0) {
            if (writer == Thread.currentThread()) {
                cancelTransaction();
            }
            this.closed = true;
            INSTANCES.remove();
        }
    }

    boolean isClosed() {
        return this.closed;
    }

    /**
     * Only closing is checked here. Realm Java also throws IllegalStateException when an instance,
     * its results or its objects are used from a thread other than the one that opened them. This
     * stub allows that.
     */
    void checkOpen() {
        if (this.closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    /**
     * Only this class calls this check. A setter called on a stored object changes the store with
     * no transaction and no check, where Realm Java throws IllegalStateException.
     */
    private static void checkWrite() {
        if (writer != Thread.currentThread()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    public void beginTransaction() {
        checkOpen();
        if (writer == Thread.currentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        LOCK.lock();
        writer = Thread.currentThread();
        snapshot = new Snapshot();
    }

    /** Ends the transaction, then, when it changed the store, tells every observer on the main looper. */
    public void commitTransaction() {
        checkWrite();
        boolean changed = snapshot.changed();
        end();
        if (changed) {
            // Realm Java delivers change notifications on the looper of the thread that registered
            // the listener. This stub always posts every observer to the main looper.
            for (Runnable listener : LISTENERS) {
                new Handler(Looper.getMainLooper()).post(listener);
            }
        }
    }

    /** Ends the transaction, putting the store back as it was when it began. */
    public void cancelTransaction() {
        checkWrite();
        snapshot.restore();
        end();
    }

    private static void end() {
        snapshot = null;
        writer = null;
        version++;
        LOCK.unlock();
    }

    /** Runs the transaction and commits it; if it throws, everything it changed is rolled back. */
    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            cancelTransaction();
            throw e;
        }
        commitTransaction();
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz, null);
    }

    /** A new stored object with this primary key (converted to the key's type) and default fields. */
    public <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkOpen();
        checkWrite();
        Field key = primaryKey(clazz);
        Object value = primaryKeyValue;
        if (key == null) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " has no primary key");
        } else if (value instanceof Number && (key.getType() == int.class || key.getType() == Integer.class)) {
            value = ((Number) value).intValue();
        } else if (value instanceof Number && (key.getType() == long.class || key.getType() == Long.class)) {
            value = ((Number) value).longValue();
        }
        if (find(clazz, key, value) != null) {
            throw new IllegalArgumentException("Primary key value already exists: " + value);
        }
        E row = newRow(clazz);
        set(key, row, value);
        return row;
    }

    public <E extends RealmModel> E copyToRealm(E object) {
        return copy(object, false);
    }

    /**
     * Stores a copy of the object and what it links to, overwriting (every field, nulls included) the
     * stored object with the same primary key. A stored object is returned as it is.
     */
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        if (object != null && primaryKey(object.getClass()) == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + object.getClass());
        }
        return copy(object, true);
    }

    /** Each object as copyToRealmOrUpdate(E); null gives an empty list. */
    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> stored = new ArrayList<>();
        for (E object : objects != null ? objects : Collections.<E>emptyList()) {
            stored.add(copyToRealmOrUpdate(object));
        }
        return stored;
    }

    @SuppressWarnings("unchecked")
    private <E extends RealmModel> E copy(E object, boolean update) {
        checkOpen();
        checkWrite();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        return (E) copyIn(object, update, new IdentityHashMap<>());
    }

    /** A detached deep copy of a stored object, its links and lists, unaffected by later writes. */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyFromRealm(E object) {
        checkOpen();
        // Realm Java never blocks a read on a write. Here the copy waits until any other thread's
        // open write transaction ends.
        LOCK.lock();
        try {
            if (object == null || !MANAGED.contains(object)) {
                throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
            }
            return (E) copyOut(object, new IdentityHashMap<>());
        } finally {
            LOCK.unlock();
        }
    }

    public void delete(Class<? extends RealmModel> clazz) {
        checkOpen();
        checkWrite();
        deleteRows(new ArrayList<>(table(clazz)));
    }

    /** Empties the whole store (a clean start for tests). */
    public void deleteAll() {
        checkOpen();
        checkWrite();
        deleteRows(new ArrayList<>(MANAGED));
    }

    /** Removes stored objects; links to them become null and they leave every list holding them. */
    static void deleteRows(Collection<?> rows) {
        checkWrite();
        Set<Object> gone = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
        gone.addAll(rows);
        gone.retainAll(MANAGED);
        MANAGED.removeAll(gone);
        for (List<Object> table : TABLES.values()) {
            for (Iterator<Object> i = table.iterator(); i.hasNext(); ) {
                Object row = i.next();
                if (gone.contains(row)) {
                    i.remove();
                } else {
                    for (Field field : fields(row.getClass())) {
                        Object value = get(field, row);
                        if (value instanceof RealmList) {
                            ((RealmList<?>) value).removeAll(gone);
                        } else if (gone.contains(value)) {
                            set(field, row, null);
                        }
                    }
                }
            }
        }
        version++;
    }

    static List<Object> table(Class<?> clazz) {
        List<Object> rows = TABLES.get(clazz);
        return rows != null ? rows : Collections.emptyList();
    }

    private static Object find(Class<?> clazz, Field key, Object value) {
        for (Object row : table(clazz)) {
            if (value == null ? get(key, row) == null : value.equals(get(key, row))) {
                return row;
            }
        }
        return null;
    }

    /** A new stored object of the class, its list fields set to empty managed lists. */
    @SuppressWarnings("unchecked")
    private static <E> E newRow(Class<E> clazz) {
        E row = newInstance(clazz);
        for (Field field : fields(clazz)) {
            if (field.getType() == RealmList.class) {
                set(field, row, new RealmList<>((Class<RealmModel>) elementClass(field)));
            }
        }
        if (!TABLES.containsKey(clazz)) {
            TABLES.put(clazz, new ArrayList<>());
        }
        TABLES.get(clazz).add(row);
        MANAGED.add(row);
        version++;
        return row;
    }

    /**
     * The stored counterpart of an object graph: stored objects stay as they are, an object with a
     * primary key updates the stored one with that key (or throws unless update), others are new rows.
     */
    @SuppressWarnings("unchecked")
    private static Object copyIn(Object source, boolean update, Map<Object, Object> copies) {
        if (source == null || MANAGED.contains(source)) {
            return source;
        } else if (copies.containsKey(source)) {
            return copies.get(source);
        }
        Field key = primaryKey(source.getClass());
        Object target = key == null ? null : find(source.getClass(), key, get(key, source));
        if (target != null && !update) {
            throw new IllegalArgumentException("Primary key value already exists: " + get(key, source));
        }
        copies.put(source, target = target != null ? target : newRow(source.getClass()));
        for (Field field : fields(source.getClass())) {
            Object value = get(field, source);
            if (field.getType() == RealmList.class) {
                // A new list replaces the stored one: a thread still reading the old one is not disturbed
                RealmList<RealmModel> list = new RealmList<>((Class<RealmModel>) elementClass(field));
                for (Object item : value != null ? (List<Object>) value : Collections.emptyList()) {
                    list.add((RealmModel) copyIn(item, update, copies));
                }
                set(field, target, list);
            } else {
                set(field, target, value instanceof RealmModel ? copyIn(value, update, copies) : value);
            }
        }
        return target;
    }

    @SuppressWarnings("unchecked")
    private static Object copyOut(Object source, Map<Object, Object> copies) {
        if (source == null || copies.containsKey(source)) {
            return copies.get(source);
        }
        Object copy = newInstance(source.getClass());
        copies.put(source, copy);
        for (Field field : fields(source.getClass())) {
            Object value = get(field, source);
            if (value instanceof RealmList) {
                RealmList<RealmModel> list = new RealmList<>();
                for (Object item : (List<Object>) value) {
                    list.add((RealmModel) copyOut(item, copies));
                }
                value = list;
            }
            set(field, copy, value instanceof RealmModel ? copyOut(value, copies) : value);
        }
        return copy;
    }

    /** The persisted fields of a model class: not static, transient or @Ignore. */
    static List<Field> fields(Class<?> clazz) {
        List<Field> fields = FIELDS.get(clazz);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Class<?> c = clazz; c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0 && !field.isAnnotationPresent(Ignore.class)) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
            FIELDS.put(clazz, fields);
        }
        return fields;
    }

    /** The persisted field with this name; throws when the class has none. */
    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Field '" + name + "' does not exist in " + clazz.getSimpleName());
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    private static Class<?> elementClass(Field listField) {
        return (Class<?>) ((ParameterizedType) listField.getGenericType()).getActualTypeArguments()[0];
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <E> E newInstance(Class<E> clazz) {
        try {
            return clazz.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The whole store at one moment: each table's rows and each row's field values (lists as copies of
     * their elements). Restoring it undoes a transaction; comparing it with the store tells what changed.
     */
    private static final class Snapshot {

        private final Map<Class<?>, List<Object>> rows = new HashMap<>();

        private final Map<Object, Object[]> values = new IdentityHashMap<>();

        Snapshot() {
            for (Map.Entry<Class<?>, List<Object>> table : TABLES.entrySet()) {
                this.rows.put(table.getKey(), new ArrayList<>(table.getValue()));
                for (Object row : table.getValue()) {
                    this.values.put(row, valuesOf(row));
                }
            }
        }

        private static Object[] valuesOf(Object row) {
            List<Field> fields = fields(row.getClass());
            Object[] values = new Object[fields.size()];
            for (int i = 0; i < values.length; i++) {
                Object value = get(fields.get(i), row);
                values[i] = value instanceof List ? new ArrayList<>((List<?>) value) : value;
            }
            return values;
        }

        /** Puts tables and values back; a stored object's list is replaced by a new one. */
        @SuppressWarnings("unchecked")
        void restore() {
            TABLES.clear();
            MANAGED.clear();
            for (Map.Entry<Class<?>, List<Object>> table : this.rows.entrySet()) {
                TABLES.put(table.getKey(), new ArrayList<>(table.getValue()));
                MANAGED.addAll(table.getValue());
            }
            for (Map.Entry<Object, Object[]> row : this.values.entrySet()) {
                List<Field> fields = fields(row.getKey().getClass());
                for (int i = 0; i < fields.size(); i++) {
                    if (row.getValue()[i] instanceof List) {
                        RealmList<RealmModel> list = new RealmList<>((Class<RealmModel>) elementClass(fields.get(i)));
                        list.addAll((List<RealmModel>) row.getValue()[i]);
                        set(fields.get(i), row.getKey(), list);
                    } else {
                        set(fields.get(i), row.getKey(), row.getValue()[i]);
                    }
                }
            }
        }

        /** Whether any table's rows, field values or list elements differ from this snapshot. */
        boolean changed() {
            Set<Class<?>> classes = new HashSet<>(this.rows.keySet());
            classes.addAll(TABLES.keySet());
            for (Class<?> clazz : classes) {
                List<Object> before = this.rows.get(clazz);
                if (!table(clazz).equals(before != null ? before : Collections.emptyList())) {
                    return true;
                }
                for (Object row : table(clazz)) {
                    if (!Arrays.equals(valuesOf(row), this.values.get(row))) {
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
