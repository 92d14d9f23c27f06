// Stand-in for io.realm (Realm database), in-memory: a stored object seen by a migration, its
// fields set by name.
package io.realm;

public class DynamicRealmObject {

    private final RealmObject object;

    DynamicRealmObject(RealmObject object) {
        this.object = object;
    }

    public void setInt(String fieldName, int value) {
        Realm.set(Realm.field(object.getClass(), fieldName), object, value);
    }
}
