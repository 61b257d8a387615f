// Stand-in for Realm's io.realm.internal.RealmObjectProxy (the native library can't run on a desktop JVM): no generated proxies exist here.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
