package com.galvalio.mytvonline.models;

import java.io.Serializable;

public class MovieInfo implements Serializable {

    private String tmdb_id;
    private String description;
    private String duration;
    private String releasedate;
    private String genre;
    private String cover_big;
    private String youtube_trailer;
    private String director;
    private String actors;

    @Override
    public String toString() {
        return "MovieInfo{" +
                "tmdb_id='" + tmdb_id + '\'' +
                ", duration='" + duration + '\'' +
                ", releasedate='" + releasedate + '\'' +
                ", genre='" + genre + '\'' +
                ", cover_big='" + cover_big + '\'' +
                '}';
    }

    public String getTmdb_id() {
        return tmdb_id;
    }

    public String getDescription() {
        return description;
    }

    public String getDuration() {
        return duration;
    }

    public String getReleasedate() {
        return releasedate;
    }

    public String getGenre() {
        return genre;
    }

    public String getCover_big() {
        return cover_big == null ? "" : cover_big;
    }

    public String getYoutube_trailer() {
        return youtube_trailer;
    }

    public String getDirector() {
        return director;
    }

    public String getActors() {
        return actors;
    }
}
