// Stand-in for io.realm (Realm database), in-memory: the sort order of RealmQuery.sort.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
