/*
 * Stores download records in the Room-managed DownloaderData table through the RoomDatabase given
 * to the constructor. insertNewDownload writes whole rows and replaces any row with the same id.
 * updateDownload rewrites the progress columns of the rows whose url matches, and getDownloadByUrl
 * reads back one matching row. Writes run inside a transaction. The update reuses one shared
 * compiled statement, which each call acquires and releases. Because both url queries compare with
 * IS, a null url matches rows whose url is NULL.
 */
package zalnomex.lib.downloader.core.database;

import zalnomex.lib.downloader.core.model.DownloaderData;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class DownloaderDao_Impl implements DownloaderDao {

    private final RoomDatabase __db;


    /**
     * Built once and reused; it compiles the INSERT below and binds each entity's seven fields in
     * column order.
     */
    private final EntityInsertionAdapter __insertionAdapterOfDownloaderData;


    /**
     * Shared statement that each updateDownload call borrows with acquire and must hand back with
     * release.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateDownload;

    public DownloaderDao_Impl(final RoomDatabase roomDatabase) {
        this.__db = roomDatabase;
        __insertionAdapterOfDownloaderData = new EntityInsertionAdapter<DownloaderData>(roomDatabase) {
            @Override

            public String createQuery() {
                // OR REPLACE makes a second insert with an existing id overwrite that row instead
                // of failing on the primary key.
                return "INSERT OR REPLACE INTO `DownloaderData`(`id`,`url`,`filename`,`status`,`percent`,`size`,`totalSize`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, DownloaderData downloaderData) {
                supportSQLiteStatement.bindLong(1, downloaderData.getId());
                // url and filename are nullable TEXT columns, so a null value is bound explicitly
                // as SQL NULL.
                if (downloaderData.getUrl() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, downloaderData.getUrl());
                }
                if (downloaderData.getFilename() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, downloaderData.getFilename());
                }
                // The int fields widen to long for bindLong; the four columns are declared NOT
                // NULL.
                supportSQLiteStatement.bindLong(4, downloaderData.getStatus());
                supportSQLiteStatement.bindLong(5, downloaderData.getPercent());
                supportSQLiteStatement.bindLong(6, downloaderData.getSize());
                supportSQLiteStatement.bindLong(7, downloaderData.getTotalSize());
            }
        };
        __preparedStmtOfUpdateDownload = new SharedSQLiteStatement(roomDatabase) {
            @Override

            public String createQuery() {
                // IS is used instead of =, so a null url still matches rows with a NULL url; =
                // never matches NULL.
                return "UPDATE DownloaderData SET status= ?, percent=?, size=?, totalSize=? WHERE url IS ?";
            }
        };
    }


    @Override
    public void insertNewDownload(final DownloaderData... downloaderDataArr) {
        this.__db.assertNotSuspendingTransaction();
        // The transaction makes a multi-entity varargs insert all-or-nothing; if insert throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back.
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfDownloaderData.insert(downloaderDataArr);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }


    @Override
    public void updateDownload(final String url, final int status, final int percent, final int size, final int totalSize) {
        this.__db.assertNotSuspendingTransaction();
        // From here until release in the finally block, this call holds the shared statement, so
        // the binding below cannot interleave with another call's.
        SupportSQLiteStatement statement = this.__preparedStmtOfUpdateDownload.acquire();
        // Parameter numbers follow the query text: status, percent, size and totalSize, with url
        // fifth for the WHERE clause.
        statement.bindLong(1, status);
        statement.bindLong(2, percent);
        statement.bindLong(3, size);
        statement.bindLong(4, totalSize);
        if (url == null) {
            statement.bindNull(5);
        } else {
            statement.bindString(5, url);
        }
        this.__db.beginTransaction();
        try {
            // Every row with a matching url is updated; if no row matches, nothing changes and no
            // error is raised.
            statement.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            // Release runs after the transaction ends, and also on failure, so the shared
            // statement is always returned.
            this.__preparedStmtOfUpdateDownload.release(statement);
        }
    }


    @Override
    public DownloaderData getDownloadByUrl(final String url) {
        // Borrows a pooled query sized for one argument; the finally block releases it once the
        // cursor is closed.
        RoomSQLiteQuery sqliteQuery = RoomSQLiteQuery.acquire("SELECT * FROM DownloaderData WHERE url IS ?", 1);
        if (url == null) {
            sqliteQuery.bindNull(1);
        } else {
            sqliteQuery.bindString(1, url);
        }
        this.__db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.__db, sqliteQuery, false);
        try {
            // Columns are looked up by name, so the order of SELECT * does not matter; a missing
            // column throws.
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursor, "url");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursor, "filename");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(cursor, "status");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(cursor, "percent");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(cursor, "size");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(cursor, "totalSize");
            DownloaderData downloaderData = null;
            // Only the first row is read: no match returns null, and extra rows with the same url
            // are ignored.
            if (cursor.moveToFirst()) {
                downloaderData = new DownloaderData(cursor.getInt(columnIndexOrThrow), cursor.getString(columnIndexOrThrow2), cursor.getString(columnIndexOrThrow3), cursor.getInt(columnIndexOrThrow4), cursor.getInt(columnIndexOrThrow5), cursor.getInt(columnIndexOrThrow6), cursor.getInt(columnIndexOrThrow7));
            }
            return downloaderData;
        } finally {
            cursor.close();
            sqliteQuery.release();
        }
    }
}
