package zalnomex.lib.downloader.core;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import zalnomex.lib.downloader.core.database.DownloaderDao;
import zalnomex.lib.downloader.core.model.DownloaderData;

/**
 * Downloads (records) one HTTP resource into directory/fileName on a worker thread.
 * Listener callbacks are delivered on the main thread; none is delivered after cancel() except onCancel.
 */
public class DownloadJTask implements Runnable {

    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;
    private static final int MAX_REDIRECTS = 5;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final DownloaderDao dao;
    private final String url;
    private final String directory;
    private final String fileName;
    private final boolean resume;
    private final OnDownloadListener listener;
    private volatile boolean cancelled;
    private volatile boolean running;
    private volatile HttpURLConnection connection;

    public DownloadJTask(DownloaderDao dao, String url, String directory, String fileName, boolean resume, OnDownloadListener listener) {
        this.dao = dao;
        this.url = url;
        this.directory = directory;
        this.fileName = fileName;
        this.resume = resume;
        this.listener = listener;
    }

    public void execute() {
        running = true;
        if (listener != null) {
            listener.onStart();
            if (resume) listener.onResume();
        }
        new Thread(this, "DownloadJTask").start();
    }

    public boolean isRunning() {
        return running && !cancelled;
    }

    public void cancel() {
        if (cancelled) return;
        cancelled = true;
        final HttpURLConnection c = connection;
        if (c != null) new Thread(c::disconnect).start(); // unblocks a pending read, off the main thread
        if (listener == null) return;
        if (Looper.myLooper() == Looper.getMainLooper()) listener.onCancel();
        else handler.post(listener::onCancel);
    }

    @Override
    public void run() {
        int size = 0;
        int total = 0;
        try {
            DownloaderData row = resume ? dao.getDownloadByUrl(url) : null;
            String name = row != null && row.getFilename() != null ? row.getFilename() : fileName;
            File file = new File(directory, name);
            if (row == null) dao.insertNewDownload(new DownloaderData(0, url, name, DownloaderData.NEW, 0, 0, 0));
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) dir.mkdirs();
            long start = resume && file.exists() ? file.length() : 0;

            HttpURLConnection c = open(start);
            int code = c.getResponseCode();
            if (code < 200 || code >= 300) throw new IOException("HTTP " + code + " " + c.getResponseMessage());
            // A live stream ignores the Range (200): what it sends now is the continuation, so append anyway.
            long length = c.getContentLength();
            long done = start;
            long totalLong = length < 0 ? 0 : (code == HttpURLConnection.HTTP_PARTIAL ? start + length : length);
            total = clamp(totalLong);
            long lastUpdate = 0;
            byte[] buffer = new byte[16 * 1024];
            try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(file, start > 0)) {
                int n;
                while (!cancelled && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    long now = System.currentTimeMillis();
                    if (now - lastUpdate >= 1000) {
                        lastUpdate = now;
                        final int percent = totalLong > 0 ? (int) (done * 100 / totalLong) : 0;
                        final int s = clamp(done), t = total;
                        size = s;
                        dao.updateDownload(url, DownloaderData.DOWNLOADING, percent, s, t);
                        post(() -> listener.onProgressUpdate(percent, s, t));
                    }
                }
            }
            size = clamp(done);
            if (cancelled) {
                dao.updateDownload(url, DownloaderData.FAIL, 0, size, total);
                return;
            }
            dao.updateDownload(url, DownloaderData.SUCCESS, 100, size, total);
            post(() -> listener.onCompleted(file));
        } catch (Exception e) {
            try {
                dao.updateDownload(url, DownloaderData.FAIL, 0, size, total);
            } catch (Exception ignored) {
            }
            final String reason = e.toString();
            post(() -> listener.onFailure(reason));
        } finally {
            HttpURLConnection c = connection;
            if (c != null) c.disconnect();
            running = false;
        }
    }

    private HttpURLConnection open(long start) throws IOException {
        URL target = new URL(url);
        for (int i = 0; ; i++) {
            HttpURLConnection c = (HttpURLConnection) target.openConnection();
            connection = c;
            c.setConnectTimeout(CONNECT_TIMEOUT);
            c.setReadTimeout(READ_TIMEOUT);
            c.setInstanceFollowRedirects(false);
            if (start > 0) c.setRequestProperty("Range", "bytes=" + start + "-");
            if (cancelled) throw new IOException("cancelled");
            int code = c.getResponseCode();
            String location = c.getHeaderField("Location");
            if (code < 300 || code > 399 || location == null || i >= MAX_REDIRECTS) return c;
            c.disconnect();
            target = new URL(target, location);
        }
    }

    private void post(final Runnable callback) {
        if (listener == null || cancelled) return;
        handler.post(() -> {
            if (!cancelled) callback.run();
        });
    }

    private static int clamp(long value) {
        return (int) Math.min(value, Integer.MAX_VALUE);
    }
}
