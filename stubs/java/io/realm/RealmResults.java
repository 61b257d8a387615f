// Stand-in for Realm's io.realm.RealmResults (the native library can't run on a desktop JVM): a read-only snapshot of query results.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> {
    private final Realm realm;
    private final Class<E> type;
    private final List<E> rows;

    RealmResults(Realm realm, Class<E> type, List<E> rows) {
        this.realm = realm;
        this.type = type;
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

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        List<E> sorted = new ArrayList<>(rows);
        sorted.sort(RealmQuery.order(type, fieldName, sortOrder));
        return new RealmResults<>(realm, type, sorted);
    }

    @SuppressWarnings("unchecked")
    public boolean deleteAllFromRealm() {
        realm.store.checkWrite();
        synchronized (realm.store) {
            realm.store.table(type).remove((Collection<? extends RealmObject>) (List<?>) rows);
        }
        boolean deleted = !rows.isEmpty();
        rows.clear();
        return deleted;
    }
}
