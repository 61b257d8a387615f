package zalnomex.lib.downloader.core.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import zalnomex.lib.downloader.core.model.DownloaderData;

@Database(entities = {DownloaderData.class}, version = 1, exportSchema = false)
public abstract class DownloaderDatabase extends RoomDatabase {

    private static volatile DownloaderDatabase instance;

    public abstract DownloaderDao downloaderDao();

    public static DownloaderDatabase getAppDatabase(Context context) {
        if (instance == null) {
            synchronized (DownloaderDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(), DownloaderDatabase.class, "downloader-database")
                            .allowMainThreadQueries()
                            .fallbackToDestructiveMigration()
                            .build();
                }
            }
        }
        return instance;
    }
}
