// Stand-in for io.realm (Realm database), in-memory: the schema of a store during a migration. The
// in-memory store takes its columns from the entity classes' fields, so any class name is
// accepted here.
package io.realm;

import java.util.HashMap;
import java.util.Map;

public class RealmSchema {

    private final Realm realm;
    private final Map<String, RealmObjectSchema> classes = new HashMap<>();

    RealmSchema(Realm realm) {
        this.realm = realm;
    }

    /**
     * Unknown names get a new schema here; Realm's get returns null for them.
     */
    public RealmObjectSchema get(String className) {
        RealmObjectSchema s = classes.get(className);
        if (s == null) {
            s = new RealmObjectSchema(realm, className);
            classes.put(className, s);
        }
        return s;
    }

    public RealmObjectSchema create(String className) {
        if (classes.containsKey(className))
            throw new IllegalArgumentException("Class already exists: " + className);
        return get(className);
    }
}
