/*
 * Starts or cancels a recording download through the system DownloadManager, driven by intents
 * from getDownloadService and getStopDownloadService. Each intent is handled on the IntentService
 * worker thread, which branches on the stop flag. The active download id is kept in the static
 * NewTVApp.real_download_id and copied into NewTVApp.download_id, so a later stop intent can find
 * what a start intent enqueued. On stop, the file already written under the app's external pvr
 * folder is copied to a pvr folder under Function.getUSB() before the download is removed.
 */
package com.galvalio.mytvonline.services;

import android.app.DownloadManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.galvalio.mytvonline.apps.NewTVApp;
import com.galvalio.mytvonline.utils.Function;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class DownloadLiveService extends IntentService {
    DownloadManager downloadManager;
    private static final String DOWNLOAD_PATH = "download_path";
    private static final String DESTINATION_PATH = "destination_path";
    private static final String IS_STOP = "stop_download";

    public DownloadLiveService() {
        super("DownloadLiveService");
    }

    public static Intent getDownloadService(Context context, String download_path, String destination_path) {
        return new Intent(context, DownloadLiveService.class)
                .putExtra(DOWNLOAD_PATH, download_path)
                .putExtra(DESTINATION_PATH, destination_path);
    }

    /**
     * Carries the same paths as a start intent plus the stop flag. Only destination_path is read
     * when stopping.
     */
    public static Intent getStopDownloadService(Context context, String download_path, String destination_path) {
        return new Intent(context, DownloadLiveService.class)
                .putExtra(DOWNLOAD_PATH, download_path)
                .putExtra(DESTINATION_PATH, destination_path)
                .putExtra(IS_STOP, true);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String download_path = intent.getStringExtra(DOWNLOAD_PATH);
        String destination_path = intent.getStringExtra(DESTINATION_PATH);
        boolean is_stop = intent.getBooleanExtra(IS_STOP, false);

        Log.e("is_stop", String.valueOf(is_stop));

        // Fetched once per service instance and cached for later intents.
        if (downloadManager == null)
            downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

        if (is_stop) {
            stopDownload(destination_path);
        } else {
            startDownload(download_path, destination_path);
        }
    }

    private void stopDownload(String destination_path) {
        // Reset first so that it reads -1 even when the method returns early.
        NewTVApp.download_id = -1;

        // A value of -1 means no download is in progress, so a stop without an earlier start does
        // nothing more.
        if (downloadManager == null || NewTVApp.real_download_id == -1)
            return;

        Log.e("stop", "stopDownload");

        File file = new File(NewTVApp.instance.getExternalFilesDir(null), "pvr" + "/" + destination_path);

        // The copy runs only if DownloadManager has already created the file. inputFile starts
        // with a slash so that moveFile's string concatenations form full paths.
        if (file.exists()) {
            String inputPath = new File(NewTVApp.instance.getExternalFilesDir(null), "pvr").getPath();
            String inputFile = "/" + destination_path;
            String outputPath = new File(Function.getUSB() + File.separator + "pvr").getPath();
            moveFile(inputPath, inputFile, outputPath);
        }

        Log.e("real_id", String.valueOf(NewTVApp.real_download_id));
        // DownloadManager.remove cancels the download and deletes its file, which is why the copy
        // happens first.
        downloadManager.remove(NewTVApp.real_download_id);
        NewTVApp.real_download_id = -1;
    }

    private void startDownload(String download_path, String destination_path) {
        Uri uri = Uri.parse(download_path);

        // Create request for android download manager
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setTitle("Downloading a file");
        request.setVisibleInDownloadsUi(true);
        // Saves into the pvr subfolder of the app's external files directory, the same place
        // stopDownload looks.
        request.setDestinationInExternalFilesDir(getApplicationContext(),"/pvr", destination_path);

        // Keep the download id for a later stop request
        NewTVApp.real_download_id = downloadManager.enqueue(request);
        NewTVApp.download_id = NewTVApp.real_download_id;
    }

    /**
     * Copies the bytes with a 4096-byte buffer and leaves the source file in place. Every path, on
     * success or error, ends with stopSelf.
     */
    private void moveFile(String inputPath, String inputFile, String outputPath) {
        try {
            File folder = new File(outputPath);
            if (!folder.exists())
                folder.mkdirs();

            OutputStream out;
            File file = new File(outputPath + inputFile);

            InputStream in = new FileInputStream(inputPath + inputFile);
            // If the target already exists, passing true opens it in append mode, so a second stop
            // with the same name adds to the earlier file.
            if (file.exists())
                out = new FileOutputStream(outputPath + inputFile, true);
            else
                out = new FileOutputStream(outputPath + inputFile, false);

            // Transfer bytes from in to out
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            in.close();
            out.flush();
            out.close();

            Log.e("stop", "stop service");
            stopSelf();

        } catch (FileNotFoundException fileNotFoundException) {
            Log.e("tag0", fileNotFoundException.getMessage());
            stopSelf();
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
            stopSelf();

        }
    }
}
