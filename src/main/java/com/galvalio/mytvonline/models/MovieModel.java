package com.galvalio.mytvonline.models;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

import java.io.Serializable;

public class MovieModel extends RealmObject implements Serializable {

    private int num;
    private String name;
    private String stream_id;
    private String stream_icon;
    private String rating;
    private String added;
    private String category_id;
    @SerializedName("container_extension")
    private String extension;
    private boolean is_favorite;
    private boolean is_locked;
    private boolean is_recent;
    private long recent_mil;
    private int pro;

    public MovieModel() {
    }

    @Override
    public String toString() {
        return "MovieModel{" +
                "num=" + num +
                ", name='" + name + '\'' +
                ", stream_id='" + stream_id + '\'' +
                ", category_id='" + category_id + '\'' +
                ", extension='" + extension + '\'' +
                '}';
    }

    public int getNum() {
        return num;
    }

    public String getName() {
        return name;
    }

    public String getStream_id() {
        return stream_id;
    }

    public String getStream_icon() {
        return stream_icon;
    }

    public String getRating() {
        return rating == null || rating.isEmpty() ? "0" : rating;
    }

    public String getAdded() {
        return added;
    }

    public String getCategory_id() {
        return category_id;
    }

    public String getExtension() {
        return extension;
    }

    public boolean isIs_favorite() {
        return is_favorite;
    }

    public void setIs_favorite(boolean is_favorite) {
        this.is_favorite = is_favorite;
    }

    public boolean isIs_locked() {
        return is_locked;
    }

    public void setIs_locked(boolean is_locked) {
        this.is_locked = is_locked;
    }

    public boolean isIs_recent() {
        return is_recent;
    }

    public void setIs_recent(boolean is_recent) {
        this.is_recent = is_recent;
        if (is_recent)
            recent_mil = System.currentTimeMillis(); // "recent" list is sorted by recent_mil
    }

    public int getPro() {
        return pro;
    }

    public void setPro(int pro) {
        this.pro = pro;
    }
}
