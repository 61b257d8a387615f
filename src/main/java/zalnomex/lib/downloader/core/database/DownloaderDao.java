package zalnomex.lib.downloader.core.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import zalnomex.lib.downloader.core.model.DownloaderData;

@Dao
public interface DownloaderDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertNewDownload(DownloaderData... items);

    @Query("UPDATE DownloaderData SET status= :status, percent=:percent, size=:size, totalSize=:totalSize WHERE url IS :url")
    void updateDownload(String url, int status, int percent, int size, int totalSize);

    @Query("SELECT * FROM DownloaderData WHERE url IS :url")
    DownloaderData getDownloadByUrl(String url);
}
