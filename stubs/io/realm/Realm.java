// Stand-in for io.realm (Realm database), in-memory: one store per configuration path, a table
// (list) per entity class holding the managed objects themselves. Writes happen inside a write
// transaction; one lock per store lets a single thread write at a time, and table access is
// synchronized, so the store can be read and written from any thread (reads do not wait for a
// transaction). Nothing is written to disk, and a transaction that fails is ended without undoing
// what it changed.
package io.realm;

import android.content.Context;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Unlike Realm, whose instances are confined to the thread that opened them, this class hands one
 * shared object per path to every thread.
 */
public class Realm {

    public interface Transaction {
        void execute(Realm realm);
    }

    static Context applicationContext;
    private static final Map<String, Realm> instances = new HashMap<>();
    private static final Map<Class<?>, List<Field>> persistedFields = new HashMap<>();

    private long schemaVersion;
    private final ReentrantLock lock = new ReentrantLock();
    private volatile Thread writer;
    private final Map<Class<?>, List<RealmObject>> tables = new LinkedHashMap<>();

    private Realm(RealmConfiguration configuration) {
        this.schemaVersion = configuration.getSchemaVersion();
    }

    public static synchronized void init(Context context) {
        if (context == null) throw new IllegalArgumentException("Non-null context required.");
        Context app = context.getApplicationContext();
        applicationContext = app != null ? app : context;
    }

    /** Returns the store at the configuration's path, creating an empty one on first use. */
    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        // Realm throws IllegalArgumentException when the requested schema version is lower than
        // the stored one; this stub returns the store unchanged in that case.
        Realm realm = instances.get(configuration.getPath());
        if (realm == null) {
            realm = new Realm(configuration);
            instances.put(configuration.getPath(), realm);
        } else if (realm.schemaVersion < configuration.getSchemaVersion()) {
            // Only a store opened again with a newer version in the same process is migrated.
            if (configuration.getMigration() == null)
                throw new IllegalStateException("Migration is required but no migration is set.");
            realm.beginTransaction();
            try {
                configuration.getMigration().migrate(new DynamicRealm(realm),
                        realm.schemaVersion, configuration.getSchemaVersion());
            } finally {
                realm.commitTransaction();
            }
            realm.schemaVersion = configuration.getSchemaVersion();
        }
        return realm;
    }

    /* ---------- transactions ---------- */

    public void beginTransaction() {
        lock.lock();
        if (writer == Thread.currentThread()) {
            lock.unlock();
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        writer = Thread.currentThread();
    }

    public void commitTransaction() {
        if (writer != Thread.currentThread())
            throw new IllegalStateException("Changes cannot be committed: not in a write transaction.");
        writer = null;
        lock.unlock();
    }

    public boolean isInTransaction() {
        return writer == Thread.currentThread();
    }

    /**
     * Realm cancels the transaction when execute throws, which discards its changes, and then
     * rethrows; here the changes made before the throw stay in the store.
     */
    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } finally {
            // Committed also on failure: the in-memory store cannot roll back.
            commitTransaction();
        }
    }

    private void checkInTransaction() {
        if (!isInTransaction())
            throw new IllegalStateException(
                    "Cannot modify managed objects outside of a write transaction.");
    }

    /* ---------- writing ---------- */

    public <E extends RealmObject> E copyToRealm(E object) {
        checkInTransaction();
        synchronized (tables) {
            return manage(object, new IdentityHashMap<>());
        }
    }

    public void insert(RealmObject object) {
        copyToRealm(object);
    }

    public void insert(Collection<? extends RealmObject> objects) {
        checkInTransaction();
        synchronized (tables) {
            IdentityHashMap<RealmObject, RealmObject> done = new IdentityHashMap<>();
            for (RealmObject o : objects) manage(o, done);
        }
    }

    /** Stores a managed copy of {@code src} (and of the objects it links to) and returns it. */
    @SuppressWarnings("unchecked")
    private <E extends RealmObject> E manage(E src, IdentityHashMap<RealmObject, RealmObject> done) {
        if (src.realm == this && src.valid) return src;
        RealmObject copied = done.get(src);
        if (copied != null) return (E) copied;

        E dst = newInstance((Class<E>) src.getClass());
        done.put(src, dst);
        for (Field f : fields(src.getClass())) {
            Object v = get(f, src);
            if (v instanceof RealmObject) {
                v = manage((RealmObject) v, done);
            } else if (v instanceof RealmList || RealmList.class.isAssignableFrom(f.getType())) {
                RealmList<Object> list = new RealmList<>();
                if (v != null)
                    for (Object e : (RealmList<?>) v)
                        list.add(e instanceof RealmObject ? manage((RealmObject) e, done) : e);
                list.realm = this;
                v = list;
            } else if (v instanceof byte[]) {
                v = ((byte[]) v).clone();
            }
            set(f, dst, v);
        }
        checkPrimaryKey(dst);
        table(dst.getClass()).add(dst);
        dst.realm = this;
        dst.valid = true;
        return dst;
    }

    private void checkPrimaryKey(RealmObject object) {
        for (Field f : fields(object.getClass())) {
            if (!f.isAnnotationPresent(PrimaryKey.class)) continue;
            Object key = get(f, object);
            for (RealmObject other : table(object.getClass()))
                if (RealmQuery.same(get(f, other), key))
                    throw new IllegalArgumentException("Primary key value already exists: " + key);
        }
    }

    /** Removes {@code object} from its table and unlinks it from every object and list. */
    void delete(RealmObject object) {
        checkInTransaction();
        if (object.realm != this || !object.valid)
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        synchronized (tables) {
            List<RealmObject> table = table(object.getClass());
            for (int i = 0; i < table.size(); i++)
                if (table.get(i) == object) { table.remove(i); break; }
            object.valid = false;
            for (Map.Entry<Class<?>, List<RealmObject>> t : tables.entrySet()) {
                List<Field> links = new ArrayList<>();
                for (Field f : fields(t.getKey()))
                    if (f.getType().isInstance(object) || listOf(f, object.getClass())) links.add(f);
                if (links.isEmpty()) continue;
                for (RealmObject o : t.getValue()) {
                    for (Field f : links) {
                        Object v = get(f, o);
                        if (v == object) set(f, o, null);
                        else if (v instanceof RealmList) ((RealmList<?>) v).removeIf(e -> e == object);
                    }
                }
            }
        }
    }

    /* ---------- reading ---------- */

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /** Snapshot of the managed objects of {@code clazz}, in insertion order. */
    @SuppressWarnings("unchecked")
    <E extends RealmObject> List<E> rows(Class<E> clazz) {
        synchronized (tables) {
            // Realm's own query results are live and reflect later writes; the list returned here
            // stays as it was when it was copied.
            return new ArrayList<>((List<E>) (List<?>) table(clazz));
        }
    }

    /** Snapshot of the tables whose class has the given simple name (used by the migration API). */
    List<RealmObject> rows(String className) {
        synchronized (tables) {
            List<RealmObject> result = new ArrayList<>();
            for (Map.Entry<Class<?>, List<RealmObject>> e : tables.entrySet())
                if (e.getKey().getSimpleName().equals(className)) result.addAll(e.getValue());
            return result;
        }
    }

    /** Returns a detached deep copy of a managed object. */
    public <E extends RealmObject> E copyFromRealm(E object) {
        if (object.realm != this || !object.valid)
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        synchronized (tables) {
            return detach(object, new IdentityHashMap<>());
        }
    }

    @SuppressWarnings("unchecked")
    private <E extends RealmObject> E detach(E src, IdentityHashMap<RealmObject, RealmObject> done) {
        RealmObject copied = done.get(src);
        if (copied != null) return (E) copied;

        E dst = newInstance((Class<E>) src.getClass());
        done.put(src, dst);
        for (Field f : fields(src.getClass())) {
            Object v = get(f, src);
            if (v instanceof RealmObject) {
                v = detach((RealmObject) v, done);
            } else if (v instanceof RealmList) {
                RealmList<Object> list = new RealmList<>();
                for (Object e : (RealmList<?>) v)
                    list.add(e instanceof RealmObject ? detach((RealmObject) e, done) : e);
                v = list;
            } else if (v instanceof byte[]) {
                v = ((byte[]) v).clone();
            }
            set(f, dst, v);
        }
        return dst;
    }

    private List<RealmObject> table(Class<?> clazz) {
        List<RealmObject> table = tables.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(clazz, table);
        }
        return table;
    }

    /* ---------- reflection on the entities' fields ---------- */

    /** The persisted fields: non-static, non-transient and not @Ignore, up to RealmObject. */
    static List<Field> fields(Class<?> clazz) {
        synchronized (persistedFields) {
            List<Field> result = persistedFields.get(clazz);
            if (result == null) {
                result = new ArrayList<>();
                for (Class<?> c = clazz; c != null && c != RealmObject.class; c = c.getSuperclass()) {
                    for (Field f : c.getDeclaredFields()) {
                        int m = f.getModifiers();
                        if (Modifier.isStatic(m) || Modifier.isTransient(m)
                                || f.isAnnotationPresent(Ignore.class) || f.isSynthetic()) continue;
                        f.setAccessible(true);
                        result.add(f);
                    }
                }
                persistedFields.put(clazz, result);
            }
            return result;
        }
    }

    static Field field(Class<?> clazz, String name) {
        for (Field f : fields(clazz))
            if (f.getName().equals(name)) return f;
        throw new IllegalArgumentException(
                "Field '" + name + "' does not exist in class '" + clazz.getSimpleName() + "'.");
    }

    /** Whether {@code f} is a RealmList that can hold objects of {@code clazz}. */
    private static boolean listOf(Field f, Class<?> clazz) {
        if (!RealmList.class.isAssignableFrom(f.getType())) return false;
        Type t = f.getGenericType();
        if (!(t instanceof ParameterizedType)) return true;
        Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
        return !(arg instanceof Class) || ((Class<?>) arg).isAssignableFrom(clazz);
    }

    static Object get(Field f, Object o) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Field f, Object o, Object value) {
        try {
            f.set(o, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <E> E newInstance(Class<E> clazz) {
        try {
            Constructor<E> c = clazz.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + clazz.getName(), e);
        }
    }
}
