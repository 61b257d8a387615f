// Stand-in for FFmpegMediaMetadataRetriever (its FFmpeg core is native code for Android only and can't run on a desktop
// JVM): it keeps the data source but can't decode frames here, so getFrameAtTime logs that and returns no frame.
package wseemann.media;

import android.graphics.Bitmap;
import android.util.Log;

public class FFmpegMediaMetadataRetriever {

    public static final int OPTION_CLOSEST_SYNC = 0x02;

    private static final String TAG = "FFmpegMMR";

    private String dataSource;

    public void setDataSource(String path) {
        if (path == null) {
            throw new IllegalArgumentException("path is null");
        }
        dataSource = path;
    }

    public Bitmap getFrameAtTime(long timeUs, int option) {
        Log.w(TAG, "no FFmpeg decoder here: no frame for " + dataSource + " at " + timeUs + "us");
        return null;
    }

    public void release() {
        dataSource = null;
    }
}
