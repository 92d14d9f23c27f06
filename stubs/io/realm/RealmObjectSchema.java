// Stand-in for io.realm (Realm database), in-memory: one class of the schema during a migration.
// The entity classes already declare the fields a migration adds, so adding a field changes
// nothing; transform visits the stored objects of the class.
package io.realm;

public class RealmObjectSchema {

    public interface Function {
        void apply(DynamicRealmObject obj);
    }

    private final Realm realm;
    private final String className;

    RealmObjectSchema(Realm realm, String className) {
        this.realm = realm;
        this.className = className;
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        // All arguments are ignored here, while Realm throws if the field already exists.
        return this;
    }

    public RealmObjectSchema addRealmListField(String fieldName, Class<?> primitiveType) {
        return this;
    }

    public RealmObjectSchema transform(Function function) {
        for (RealmObject o : realm.rows(className))
            function.apply(new DynamicRealmObject(o));
        return this;
    }
}
