// Stand-in for io.realm (Realm database), in-memory: the result of RealmQuery.findAll, a snapshot
// of the matching managed objects taken when the query ran.
package io.realm;

import java.util.AbstractList;
import java.util.List;

/**
 * A fixed snapshot here, while Realm's results update as the store changes.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final Realm realm;
    private final List<E> rows;

    RealmResults(Realm realm, List<E> rows) {
        this.realm = realm;
        this.rows = rows;
    }

    @Override
    public E get(int location) {
        return rows.get(location);
    }

    @Override
    public int size() {
        return rows.size();
    }

    public E last() {
        if (rows.isEmpty()) throw new IndexOutOfBoundsException("No results were found.");
        return rows.get(rows.size() - 1);
    }

    /** Deletes every object of the results from the store; inside a write transaction. */
    public boolean deleteAllFromRealm() {
        if (rows.isEmpty()) return false;
        for (E e : rows)
            if (e.valid) realm.delete(e);
        rows.clear();
        return true;
    }
}
