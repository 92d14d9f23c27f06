// Stand-in for io.realm (Realm database), in-memory: the store as a migration sees it.
package io.realm;

public class DynamicRealm {

    private final RealmSchema schema;

    DynamicRealm(Realm realm) {
        this.schema = new RealmSchema(realm);
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
