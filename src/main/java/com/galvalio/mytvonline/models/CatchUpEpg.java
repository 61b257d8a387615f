package com.galvalio.mytvonline.models;

import com.galvalio.mytvonline.apps.NewTVApp;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CatchUpEpg implements Serializable {

    private String title;       // base64, decoded by the callers (Utils.decode64String)
    private String description; // base64
    private long start_timestamp; // seconds
    private long stop_timestamp;  // seconds
    private int now_playing;
    private int has_archive;

    @Override
    public String toString() {
        return "CatchUpEpg{" +
                "title='" + title + '\'' +
                ", start_timestamp=" + start_timestamp +
                ", stop_timestamp=" + stop_timestamp +
                ", now_playing=" + now_playing +
                ", has_archive=" + has_archive +
                '}';
    }

    // XC catch-up: <host>/timeshift/<user>/<pass>/<minutes>/<yyyy-MM-dd:HH-mm>/<stream_id>.ts, start in the server's time zone
    public String getUrl(String host, String user, String pass, SelectedChannel channel) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd:HH-mm", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone(NewTVApp.fromTimeZone));
        long minutes = (stop_timestamp - start_timestamp) / 60;
        return host + "/timeshift/" + user + "/" + pass + "/" + minutes + "/"
                + format.format(new Date(start_timestamp * 1000L)) + "/" + channel.getStream_id() + ".ts";
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public long getStart_timestamp() {
        return start_timestamp;
    }

    public long getStop_timestamp() {
        return stop_timestamp;
    }

    public int getNow_playing() {
        return now_playing;
    }

    public int getHas_archive() {
        return has_archive;
    }
}
