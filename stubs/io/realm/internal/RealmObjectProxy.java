// Stand-in for io.realm (Realm database), in-memory: the interface of Realm's generated proxy
// classes. The in-memory store keeps the entity objects themselves, so no object implements it;
// the entities' constructors only test for it.
package io.realm.internal;

/**
 * Lacks Realm's realmGet$proxyState().
 */
public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
