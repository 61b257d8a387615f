// Stand-in for Realm's io.realm.Sort (the native library can't run on a desktop JVM): sort direction.
package io.realm;

public enum Sort { ASCENDING, DESCENDING }
