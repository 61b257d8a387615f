package zalnomex.lib.downloader;

import android.content.Context;

import zalnomex.lib.downloader.core.DownloadJTask;
import zalnomex.lib.downloader.core.OnDownloadListener;
import zalnomex.lib.downloader.core.database.DownloaderDao;
import zalnomex.lib.downloader.core.database.DownloaderDatabase;

public class Downloader {

    private final DownloaderDao dao;
    private final String url;
    private final String directory;
    private final String fileName;
    private final OnDownloadListener listener;
    private DownloadJTask task;

    private Downloader(Builder builder) {
        dao = DownloaderDatabase.getAppDatabase(builder.context).downloaderDao();
        url = builder.url;
        directory = builder.directory;
        fileName = builder.fileName;
        listener = builder.listener;
    }

    public void download() {
        start(false);
    }

    public void resumeDownload() {
        start(true);
    }

    public void cancelDownload() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    private void start(boolean resume) {
        if (task != null && task.isRunning()) return;
        task = new DownloadJTask(dao, url, directory, fileName, resume, listener);
        task.execute();
    }

    public static class Builder {
        private final Context context;
        private final String url;
        private String directory;
        private String fileName;
        private OnDownloadListener listener;

        public Builder(Context context, String url) {
            this.context = context;
            this.url = url;
        }

        public Builder downloadDirectory(String directory) {
            this.directory = directory;
            return this;
        }

        public Builder fileName(String name, String extension) {
            this.fileName = extension == null || extension.isEmpty() ? name : name + "." + extension;
            return this;
        }

        public Builder downloadListener(OnDownloadListener listener) {
            this.listener = listener;
            return this;
        }

        public Downloader build() {
            return new Downloader(this);
        }
    }
}
