package zalnomex.lib.downloader.core;

import java.io.File;

public interface OnDownloadListener {

    void onStart();

    void onProgressUpdate(int percent, int downloadedBytes, int totalBytes);

    void onPause();

    void onResume();

    void onCompleted(File file);

    void onFailure(String reason);

    void onCancel();
}
