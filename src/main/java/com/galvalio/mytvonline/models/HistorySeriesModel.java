package com.galvalio.mytvonline.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

// key = <movie id>:<user_id>; one row per movie and playlist account
public class HistorySeriesModel extends RealmObject {

    @PrimaryKey
    private String key;
    private String actors, added, age, category_id, cmd, description, director;
    private String id, name, rating_imdb, screenshot_uri, year, time, is_series, tmdb_id, user_id;

    public HistorySeriesModel() {
    }

    public HistorySeriesModel(String key, String actors, String added, String age, String category_id, String cmd, String description, String director, String id, String name, String rating_imdb, String screenshot_uri, String year, String time, String is_series, String tmdb_id, String user_id) {
        this.key = key;
        this.actors = actors;
        this.added = added;
        this.age = age;
        this.category_id = category_id;
        this.cmd = cmd;
        this.description = description;
        this.director = director;
        this.id = id;
        this.name = name;
        this.rating_imdb = rating_imdb;
        this.screenshot_uri = screenshot_uri;
        this.year = year;
        this.time = time;
        this.is_series = is_series;
        this.tmdb_id = tmdb_id;
        this.user_id = user_id;
    }

    public String getActors() {
        return actors;
    }

    public String getAdded() {
        return added;
    }

    public String getCategory_id() {
        return category_id;
    }

    public String getCmd() {
        return cmd;
    }

    public String getDescription() {
        return description;
    }

    public String getDirector() {
        return director;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRating_imdb() {
        return rating_imdb;
    }

    public String getScreenshot_uri() {
        return screenshot_uri;
    }

    public String getYear() {
        return year;
    }

    public String getTime() {
        return time;
    }

    public String getIs_series() {
        return is_series;
    }

    public String getTmdb_id() {
        return tmdb_id;
    }
}
