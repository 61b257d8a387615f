// Stand-in for Realm's io.realm.RealmList (the native library can't run on a desktop JVM): an unmanaged list.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
