/*
 * Read-only record of one episode item, carrying its cmd, id, name, series id, url, status and
 * video id as strings. There are no setters, so the values come from whatever fills the
 * package-private fields. Each getter returns its field unchanged, or null if unset, and toString
 * quotes every field.
 */
package com.galvalio.mytvonline.models;

import java.io.Serializable;

public class EpisodeItemModel implements Serializable {
    String cmd;
    String id;
    String name;
    String series_id;
    String url;
    String status;
    String video_id;

    @Override
    public String toString() {
        return "EpisodeItemModel{" +
                "cmd='" + cmd + '\'' +
                ", id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", series_id='" + series_id + '\'' +
                ", url='" + url + '\'' +
                ", status='" + status + '\'' +
                ", video_id='" + video_id + '\'' +
                '}';
    }

    public String getCmd() {
        return cmd;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSeries_id() {
        return series_id;
    }

    public String getUrl() {
        return url;
    }

    public String getStatus() {
        return status;
    }

    public String getVideo_id() {
        return video_id;
    }
}
