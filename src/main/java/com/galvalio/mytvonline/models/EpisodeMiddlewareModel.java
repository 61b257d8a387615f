/*
 * Read-only record of one entry: string ids, name, series number, an is_episode flag and a list of
 * integers under series. Each getter returns its field unchanged. The strings and the list stay
 * null, and is_episode stays false, until something fills the package-private fields.
 */
package com.galvalio.mytvonline.models;

import java.io.Serializable;
import java.util.List;

public class EpisodeMiddlewareModel implements Serializable {
    String id;
    String season_id;
    String name;
    boolean is_episode;
    List<Integer> series;
    String series_number;

    @Override
    public String toString() {
        return "EpisodeMiddlewareModel{" +
                "id='" + id + '\'' +
                ", season_id='" + season_id + '\'' +
                ", name='" + name + '\'' +
                ", is_episode=" + is_episode +
                ", series=" + series +
                ", series_number='" + series_number + '\'' +
                '}';
    }

    public String getId() {
        return id;
    }

    public String getSeason_id() {
        return season_id;
    }

    public String getName() {
        return name;
    }

    public boolean isIs_episode() {
        return is_episode;
    }

    public List<Integer> getSeries() {
        return series;
    }

    public String getSeries_number() {
        return series_number;
    }
}
