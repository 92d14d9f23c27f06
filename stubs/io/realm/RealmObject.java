// Stand-in for io.realm (Realm database), in-memory: base class of the entities. An object is
// managed when it is the copy a Realm store keeps in its table (see Realm.copyToRealm).
package io.realm;

public abstract class RealmObject {

    /** The store keeping this object, or null for an unmanaged object. */
    transient Realm realm;
    /** False once the managed object has been deleted. */
    transient boolean valid;

    public final boolean isManaged() {
        return realm != null;
    }

    /** Deletes this managed object from its store; must be called inside a write transaction. */
    public final void deleteFromRealm() {
        if (realm == null)
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        realm.delete(this);
    }
}
