// Stand-in for io.realm (Realm database), in-memory: a list field of an entity. The list of a
// managed object stores any unmanaged entity added to it as a managed copy, as Realm does.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;

public class RealmList<E> extends ArrayList<E> {

    /** The store of the owning managed object, or null for an unmanaged list. */
    transient Realm realm;

    public RealmList() {
        super();
    }

    @SuppressWarnings("unchecked")
    private E managed(E element) {
        // Only entity elements are checked for a transaction here; Realm requires one for any
        // change to a managed list.
        if (realm != null && element instanceof RealmObject)
            return (E) realm.copyToRealm((RealmObject) element);
        return element;
    }

    @Override
    public boolean add(E element) {
        return super.add(managed(element));
    }

    @Override
    public void add(int index, E element) {
        super.add(index, managed(element));
    }

    @Override
    public E set(int index, E element) {
        return super.set(index, managed(element));
    }

    @Override
    public boolean addAll(Collection<? extends E> elements) {
        boolean changed = false;
        for (E e : elements) changed |= add(e);
        return changed;
    }

    @Override
    public boolean addAll(int index, Collection<? extends E> elements) {
        for (E e : elements) add(index++, e);
        return !elements.isEmpty();
    }
}
