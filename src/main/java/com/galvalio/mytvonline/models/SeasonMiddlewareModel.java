/*
 * Read-only season record that keeps its ids, numbers and dates as strings and only is_season as a
 * boolean. It has getters but no setters, and toString prints every field.
 */
package com.galvalio.mytvonline.models;

import java.io.Serializable;

public class SeasonMiddlewareModel implements Serializable {

    String id;
    String video_id;
    String name;
    /**
     * season_number and season_series are strings, so any caller that needs them as numbers must
     * parse them first.
     */
    String season_number;
    String season_series;
    /**
     * Read through isIs_season, and false unless set from outside this class.
     */
    boolean is_season;
    String date_add;
    String date_modify;


    @Override
    public String toString() {
        return "SeasonMiddlewareModel{" +
                "id='" + id + '\'' +
                ", video_id='" + video_id + '\'' +
                ", name='" + name + '\'' +
                ", season_number='" + season_number + '\'' +
                ", season_series='" + season_series + '\'' +
                ", is_season=" + is_season +
                ", date_add='" + date_add + '\'' +
                ", date_modify='" + date_modify + '\'' +
                '}';
    }

    public String getId() {
        return id;
    }

    public String getVideo_id() {
        return video_id;
    }

    public String getName() {
        return name;
    }

    public String getSeason_number() {
        return season_number;
    }

    public String getSeason_series() {
        return season_series;
    }

    public boolean isIs_season() {
        return is_season;
    }

    public String getDate_add() {
        return date_add;
    }

    public String getDate_modify() {
        return date_modify;
    }
}
