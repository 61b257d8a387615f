// Stand-in for Realm's io.realm.Realm (the native library can't run on a desktop JVM): an in-memory store, one per
// database path (files dir + name), shared JVM-wide. Stored rows are model instances, read and copied by reflection.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

public class Realm {
    public interface Transaction {
        void execute(Realm realm);
    }

    static volatile File filesDir; // from init(); RealmConfiguration.Builder puts the database there
    private static final Map<String, Store> STORES = new HashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();
    private static volatile RealmConfiguration defaultConfiguration;
    final Store store;

    private Realm(Store store) {
        this.store = store;
    }

    public static void init(Context context) {
        if (context == null) throw new IllegalArgumentException("Non-null context required.");
        filesDir = context.getFilesDir();
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        defaultConfiguration = configuration;
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        synchronized (STORES) {
            return new Realm(STORES.computeIfAbsent(configuration.path, Store::new));
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    // One writer per database at a time (across threads), as Realm's write lock; the undo journal serves cancel.
    public void beginTransaction() {
        if (store.lock.isHeldByCurrentThread())
            throw new IllegalStateException("The Realm is already in a write transaction in " + store.path + ", make sure you commit or cancel it before starting a new one");
        store.lock.lock();
        store.undo = new ArrayList<>();
    }

    public void commitTransaction() {
        store.checkWrite();
        store.undo = null;
        store.lock.unlock();
    }

    public void cancelTransaction() {
        store.checkWrite();
        List<Runnable> undo = store.undo;
        store.undo = null;
        synchronized (store) {
            for (int i = undo.size() - 1; i >= 0; i--) undo.get(i).run();
        }
        store.lock.unlock();
    }

    public void executeTransaction(Transaction transaction) {
        if (transaction == null) throw new IllegalArgumentException("Transaction should not be null");
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (Throwable e) {
            if (store.lock.isHeldByCurrentThread()) cancelTransaction();
            throw e;
        }
        if (store.lock.isHeldByCurrentThread()) commitTransaction();
    }

    public void insertOrUpdate(RealmObject object) {
        insertOrUpdate(Collections.singletonList(object));
    }

    public void insertOrUpdate(Collection<? extends RealmObject> objects) {
        store.checkWrite();
        synchronized (store) {
            for (RealmObject object : objects) {
                if (object == null) throw new IllegalArgumentException("Null objects cannot be inserted into Realm.");
                store.table(object.getClass()).put(object);
            }
        }
    }

    static final class Store {
        final String path;
        final ReentrantLock lock = new ReentrantLock();
        final Map<Class<?>, Table> tables = new HashMap<>();
        List<Runnable> undo; // journal of the open write transaction

        Store(String path) {
            this.path = path;
        }

        void checkWrite() {
            if (!lock.isHeldByCurrentThread())
                throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }

        Table table(Class<?> type) { // callers hold the store's monitor
            return tables.computeIfAbsent(type, t -> new Table(this, t));
        }

        void journal(Runnable undoStep) {
            if (undo != null) undo.add(undoStep);
        }
    }

    static final class Table {
        final Store store;
        final List<RealmObject> rows = new ArrayList<>();
        final Map<Object, RealmObject> byKey = new HashMap<>();
        private Field key; // the @PrimaryKey field, if any

        Table(Store store, Class<?> type) {
            this.store = store;
            for (Field f : fields(type)) if (key == null && f.isAnnotationPresent(PrimaryKey.class)) key = f;
        }

        // insertOrUpdate: a copy of the object becomes the stored row, or updates the row holding its primary key.
        void put(RealmObject object) {
            if (object.realm$table == this) return;
            RealmObject row = key == null ? null : byKey.get(get(key, object));
            if (row == null) {
                RealmObject added = copy(object);
                add(added);
                store.journal(() -> remove(Collections.singleton(added)));
            } else {
                RealmObject before = copy(row);
                copyFields(object, row);
                store.journal(() -> copyFields(before, row));
            }
        }

        void add(RealmObject row) {
            rows.add(row);
            if (key != null) byKey.put(get(key, row), row);
            row.realm$table = this;
        }

        void remove(Collection<? extends RealmObject> objects) {
            Set<RealmObject> gone = Collections.newSetFromMap(new IdentityHashMap<>());
            for (RealmObject o : objects) if (o.realm$table == this) gone.add(o);
            if (gone.isEmpty()) return;
            rows.removeIf(gone::contains);
            for (RealmObject o : gone) {
                if (key != null) byKey.remove(get(key, o), o);
                o.realm$table = null;
            }
            store.journal(() -> gone.forEach(this::add));
        }
    }

    // The persisted fields: declared instance fields of the model and its superclasses below RealmObject.
    static List<Field> fields(Class<?> type) {
        return FIELDS.computeIfAbsent(type, t -> {
            List<Field> list = new ArrayList<>();
            for (Class<?> c = t; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass())
                for (Field f : c.getDeclaredFields())
                    if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0 && !f.isSynthetic()) {
                        f.setAccessible(true);
                        list.add(f);
                    }
            return list;
        });
    }

    static Field field(Class<?> type, String name) {
        for (Field f : fields(type)) if (f.getName().equals(name)) return f;
        throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '" + type.getSimpleName() + "'.");
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static RealmObject copy(RealmObject object) {
        try {
            Constructor<? extends RealmObject> c = object.getClass().getDeclaredConstructor();
            c.setAccessible(true);
            RealmObject copy = c.newInstance();
            copyFields(object, copy);
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("A Realm model needs a no-argument constructor: " + object.getClass().getName(), e);
        }
    }

    static void copyFields(Object from, Object to) {
        try {
            for (Field f : fields(to.getClass())) f.set(to, f.get(from));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
