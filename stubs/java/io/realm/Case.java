// Stand-in for Realm's io.realm.Case (the native library can't run on a desktop JVM): string-match case mode.
package io.realm;

public enum Case { SENSITIVE, INSENSITIVE }
