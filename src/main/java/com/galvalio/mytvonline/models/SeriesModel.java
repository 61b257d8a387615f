package com.galvalio.mytvonline.models;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

import java.io.Serializable;

public class SeriesModel extends RealmObject implements Serializable {

    private int num;
    private String name;
    private String series_id;
    @SerializedName("cover")
    private String stream_icon;
    private String plot;
    private String cast;
    private String director;
    private String genre;
    private String releaseDate;
    private String last_modified;
    private String rating;
    @SerializedName("youtube_trailer")
    private String youtube;
    private String category_id;
    private boolean is_favorite;
    private boolean is_lock;
    private boolean is_recent;

    public SeriesModel() {
    }

    @Override
    public String toString() {
        return "SeriesModel{" +
                "num=" + num +
                ", name='" + name + '\'' +
                ", series_id='" + series_id + '\'' +
                ", category_id='" + category_id + '\'' +
                '}';
    }

    public int getNum() {
        return num;
    }

    public String getName() {
        return name;
    }

    public String getSeries_id() {
        return series_id;
    }

    public String getStream_icon() {
        return stream_icon;
    }

    public String getPlot() {
        return plot;
    }

    public String getCast() {
        return cast;
    }

    public String getDirector() {
        return director;
    }

    public String getGenre() {
        return genre;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public String getLast_modified() {
        return last_modified;
    }

    public float getRating() {
        try {
            return Float.parseFloat(rating);
        } catch (Exception e) {
            return 0;
        }
    }

    public String getYoutube() {
        return youtube;
    }

    public String getCategory_id() {
        return category_id;
    }

    public boolean isIs_favorite() {
        return is_favorite;
    }

    public void setIs_favorite(boolean is_favorite) {
        this.is_favorite = is_favorite;
    }

    public boolean isIs_lock() {
        return is_lock;
    }

    public void setIs_lock(boolean is_lock) {
        this.is_lock = is_lock;
    }

    public boolean isIs_recent() {
        return is_recent;
    }

    public void setIs_recent(boolean is_recent) {
        this.is_recent = is_recent;
    }
}
