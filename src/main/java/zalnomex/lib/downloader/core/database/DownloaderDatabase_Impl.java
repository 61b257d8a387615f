/*
 * Room database implementation holding the single DownloaderData table. createOpenHelper wires a
 * schema-version-1 delegate that creates, drops and validates the table and forwards create and
 * open events to registered callbacks. downloaderDao lazily hands out one DownloaderDao_Impl bound
 * to this database, and clearAllTables empties the table. The invalidation tracker watches only
 * DownloaderData.
 */
package zalnomex.lib.downloader.core.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class DownloaderDatabase_Impl extends DownloaderDatabase {

    /**
     * volatile so the double-checked lazy creation in downloaderDao publishes a fully built DAO to
     * other threads.
     */
    private volatile DownloaderDao _downloaderDao;


    @Override
    public void clearAllTables() {
        // Clearing runs blocking SQL, so it is refused on the main thread.
        super.assertNotMainThread();
        SupportSQLiteDatabase writableDatabase = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            writableDatabase.execSQL("DELETE FROM `DownloaderData`");

            super.setTransactionSuccessful();
        } finally {
            // The checkpoint and VACUUM run only after the transaction has ended. VACUUM is
            // skipped while any transaction is still open, because SQLite cannot vacuum inside
            // one.
            super.endTransaction();
            writableDatabase.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!writableDatabase.inTransaction()) {
                writableDatabase.execSQL("VACUUM");
            }
        }
    }


    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // No views are mapped, and the tracked table list contains just DownloaderData.
        return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "DownloaderData");
    }


    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration databaseConfiguration) {
        // The 1 passed to Delegate is the schema version. The first string after the delegate
        // equals the identity hash written into room_master_table below, and Room compares the two
        // when opening.
        RoomOpenHelper roomOpenHelper = new RoomOpenHelper(databaseConfiguration, new RoomOpenHelper.Delegate(1) {

            @Override
            public void createAllTables(SupportSQLiteDatabase supportSQLiteDatabase) {
                // The column names, types and NOT NULL flags must match both the DAO bindings and
                // validateMigration's expected TableInfo.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `DownloaderData` (`id` INTEGER NOT NULL, `url` TEXT, `filename` TEXT, `status` INTEGER NOT NULL, `percent` INTEGER NOT NULL, `size` INTEGER NOT NULL, `totalSize` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The fixed row id 42 holds the schema identity hash that Room checks against on
                // later opens.
                supportSQLiteDatabase.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '4a59e4b518a2b679b1cfbac85c0fdd6a')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase supportSQLiteDatabase) {
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `DownloaderData`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase supportSQLiteDatabase) {
                // mCallbacks may be null when no callbacks were registered.
                if (DownloaderDatabase_Impl.this.mCallbacks != null) {
                    for (int i = 0; i < DownloaderDatabase_Impl.this.mCallbacks.size(); i++) {
                        ((RoomDatabase.Callback) DownloaderDatabase_Impl.this.mCallbacks.get(i)).onCreate(supportSQLiteDatabase);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase supportSQLiteDatabase) {
                // The open database is stored and the tracker initialized before callbacks run, so
                // callbacks see a ready database.
                DownloaderDatabase_Impl.this.mDatabase = supportSQLiteDatabase;
                DownloaderDatabase_Impl.this.internalInitInvalidationTracker(supportSQLiteDatabase);
                if (DownloaderDatabase_Impl.this.mCallbacks != null) {
                    for (int i = 0; i < DownloaderDatabase_Impl.this.mCallbacks.size(); i++) {
                        ((RoomDatabase.Callback) DownloaderDatabase_Impl.this.mCallbacks.get(i)).onOpen(supportSQLiteDatabase);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase supportSQLiteDatabase) {
                DBUtil.dropFtsSyncTriggers(supportSQLiteDatabase);
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase supportSQLiteDatabase) {
                // Expected layout: id has primary-key position 1 and every other column has 0.
                // notNull is true for every column except url and filename.
                HashMap<String, TableInfo.Column> hashMap = new HashMap<>(7);
                hashMap.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                hashMap.put("url", new TableInfo.Column("url", "TEXT", false, 0));
                hashMap.put("filename", new TableInfo.Column("filename", "TEXT", false, 0));
                hashMap.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
                hashMap.put("percent", new TableInfo.Column("percent", "INTEGER", true, 0));
                hashMap.put("size", new TableInfo.Column("size", "INTEGER", true, 0));
                hashMap.put("totalSize", new TableInfo.Column("totalSize", "INTEGER", true, 0));
                TableInfo tableInfo = new TableInfo("DownloaderData", hashMap, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                TableInfo read = TableInfo.read(supportSQLiteDatabase, "DownloaderData");
                // A mismatch after migration throws, printing the expected and found table
                // descriptions.
                if (!tableInfo.equals(read)) {
                    throw new IllegalStateException("Migration didn't properly handle DownloaderData(zalnomex.lib.downloader.core.model.DownloaderData).\n Expected:\n" + tableInfo + "\n Found:\n" + read);
                }
            }


            @Override
            public void onPostMigrate(SupportSQLiteDatabase supportSQLiteDatabase) {
            }
        }, "4a59e4b518a2b679b1cfbac85c0fdd6a", "fb943c1d79ed90348729eb2a897cc203");
        SupportSQLiteOpenHelper.Configuration.Builder builder = SupportSQLiteOpenHelper.Configuration.builder(databaseConfiguration.context);
        // The RoomOpenHelper becomes the SQLite callback, so its delegate runs when the file is
        // created, opened or upgraded.
        builder.name(databaseConfiguration.name).callback(roomOpenHelper);

        return databaseConfiguration.sqliteOpenHelperFactory.create(builder.build());
    }


    @Override

    public DownloaderDao downloaderDao() {
        DownloaderDao downloaderDao;
        // Fast path that skips the lock once the DAO exists.
        if (this._downloaderDao != null) {
            return this._downloaderDao;
        }
        synchronized (this) {
            // Re-checked under the lock so two racing threads still create only one DAO.
            if (this._downloaderDao == null) {
                this._downloaderDao = new DownloaderDao_Impl(this);
            }
            downloaderDao = this._downloaderDao;
        }
        return downloaderDao;
    }
}
