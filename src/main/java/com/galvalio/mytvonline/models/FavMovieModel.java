package com.galvalio.mytvonline.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

// key = <movie id>:<user_id>; one row per movie and playlist account
public class FavMovieModel extends RealmObject {

    @PrimaryKey
    private String key;
    private String actors, added, age, category_id, cmd, description, director;
    private String id, name, rating_imdb, screenshot_uri, year, time, is_series, tmdb_id, user_id;

    public FavMovieModel() {
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getActors() {
        return actors;
    }

    public void setActors(String actors) {
        this.actors = actors;
    }

    public String getAdded() {
        return added;
    }

    public void setAdded(String added) {
        this.added = added;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDirector() {
        return director;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRating_imdb() {
        return rating_imdb;
    }

    public void setRating_imdb(String rating_imdb) {
        this.rating_imdb = rating_imdb;
    }

    public String getScreenshot_uri() {
        return screenshot_uri;
    }

    public void setScreenshot_uri(String screenshot_uri) {
        this.screenshot_uri = screenshot_uri;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getIs_series() {
        return is_series;
    }

    public void setIs_series(String is_series) {
        this.is_series = is_series;
    }

    public String getTmdb_id() {
        return tmdb_id;
    }

    public void setTmdb_id(String tmdb_id) {
        this.tmdb_id = tmdb_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
