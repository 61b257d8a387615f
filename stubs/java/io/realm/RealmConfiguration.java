// Stand-in for Realm's io.realm.RealmConfiguration (the native library can't run on a desktop JVM): names the in-memory store.
package io.realm;

import java.io.File;

public class RealmConfiguration {
    final String path; // files dir + name, as on a device: the key of the in-memory store

    private RealmConfiguration(String path) {
        this.path = path;
    }

    public static class Builder {
        private final File dir;
        private String name = "default.realm";

        public Builder() {
            if (Realm.filesDir == null) throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
            dir = Realm.filesDir;
        }

        public Builder name(String filename) {
            if (filename == null || filename.isEmpty()) throw new IllegalArgumentException("A non-empty filename must be provided");
            name = filename;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            if (schemaVersion < 0) throw new IllegalArgumentException("Realm schema version numbers must be 0 (zero) or higher. Yours was: " + schemaVersion);
            return this;
        }

        // The store lives only as long as the JVM, so its schema never changes under it: nothing to migrate or delete.
        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        // Writes are allowed on every thread here.
        public Builder allowWritesOnUiThread(boolean allowWritesOnUiThread) {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(new File(dir, name).getAbsolutePath());
        }
    }
}
