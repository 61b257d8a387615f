/*
 * Describes one programme-guide entry with its text times, duration, names and start/stop
 * timestamps, each returned unchanged by its getter. isCurrent converts the start and stop
 * timestamps with Function.getDateCurrentTimeZone, using the static zones NewTVApp.fromTimeZone
 * and NewTVApp.time_zone, and compares the device clock against the results, so its answer depends
 * on those two shared settings. getDate passes the time string to a Function helper to get a date
 * for display.
 */
package com.galvalio.mytvonline.models;

import com.galvalio.mytvonline.apps.NewTVApp;
import com.galvalio.mytvonline.utils.Function;

import java.io.Serializable;
import java.util.Calendar;

public class StalkerEpgModel implements Serializable {
    String id;
    String ch_id;
    String time;
    String time_to;
    int duration;
    String name;
    String descr;
    String real_id;
    String t_time;
    String t_time_to;
    long start_timestamp;
    long stop_timestamp;
    int open;
    int mark_archive;

    public String getId() {
        return id;
    }

    public String getCh_id() {
        return ch_id;
    }

    public String getTime() {
        return time;
    }

    public String getTime_to() {
        return time_to;
    }

    public int getDuration() {
        return duration;
    }

    public String getName() {
        return name;
    }

    public String getDescr() {
        return descr;
    }

    public String getReal_id() {
        return real_id;
    }

    public String getT_time() {
        return t_time;
    }

    public String getT_time_to() {
        return t_time_to;
    }

    public long getStart_timestamp() {
        return start_timestamp;
    }

    public long getStop_timestamp() {
        return stop_timestamp;
    }

    public int getOpen() {
        return open;
    }

    public int getMark_archive() {
        return mark_archive;
    }

    @Override
    public String toString() {
        return "StalkerEpgModel{" +
                "id='" + id + '\'' +
                ", ch_id='" + ch_id + '\'' +
                ", time='" + time + '\'' +
                ", time_to='" + time_to + '\'' +
                ", duration=" + duration +
                ", name='" + name + '\'' +
                ", descr='" + descr + '\'' +
                ", real_id='" + real_id + '\'' +
                ", t_time='" + t_time + '\'' +
                ", t_time_to='" + t_time_to + '\'' +
                ", start_timestamp=" + start_timestamp +
                ", stop_timestamp=" + stop_timestamp +
                ", open=" + open +
                ", mark_archive=" + mark_archive +
                '}';
    }

    /**
     * Returns true only when the current time lies within the converted start and stop, both ends
     * inclusive; for example, with start converting to 1000 and stop to 2000, a clock reading of
     * exactly 2000 still counts as current, while 2001 does not.
     */
    public boolean isCurrent() {
        // Milliseconds since the epoch, read from the device clock on every call.
        long current_time = Calendar.getInstance().getTime().getTime();
        return ((current_time >= Function.getDateCurrentTimeZone(start_timestamp, NewTVApp.fromTimeZone, NewTVApp.time_zone)) && current_time <= Function.getDateCurrentTimeZone(stop_timestamp, NewTVApp.fromTimeZone, NewTVApp.time_zone));
    }

    /**
     * Passes time, together with the patterns yyyy-MM-dd HH:mm:ss and dd/MM/yyyy, to
     * Function.formateDateFromstring; the form of the result depends on how that helper applies
     * the two patterns.
     */
    public String getDate() {
        return Function.formateDateFromstring("yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy", time);
    }
}
