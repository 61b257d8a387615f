// Stand-in for Realm's io.realm.RealmObject (the native library can't run on a desktop JVM): base of the stored models.
package io.realm;

import java.util.Collections;

public abstract class RealmObject {
    transient Realm.Table realm$table; // the table holding this instance; null while unmanaged

    public final void deleteFromRealm() {
        Realm.Table table = realm$table;
        if (table == null) throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        table.store.checkWrite();
        synchronized (table.store) {
            table.remove(Collections.singleton(this));
        }
    }
}
