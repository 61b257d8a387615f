package zalnomex.lib.downloader.core.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class DownloaderData {

    public static final int NEW = 0;
    public static final int DOWNLOADING = 1;
    public static final int PAUSED = 2;
    public static final int SUCCESS = 3;
    public static final int FAIL = 4;

    @PrimaryKey
    private int id;
    private String url;
    private String filename;
    private int status;
    private int percent;
    private int size;
    private int totalSize;

    public DownloaderData(int id, String url, String filename, int status, int percent, int size, int totalSize) {
        this.id = id;
        this.url = url;
        this.filename = filename;
        this.status = status;
        this.percent = percent;
        this.size = size;
        this.totalSize = totalSize;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getFilename() {
        return filename;
    }

    public int getStatus() {
        return status;
    }

    public int getPercent() {
        return percent;
    }

    public int getSize() {
        return size;
    }

    public int getTotalSize() {
        return totalSize;
    }
}
