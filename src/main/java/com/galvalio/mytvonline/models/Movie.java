/*
 * Holds one movie entry as serializable data, filled either field by field or through the
 * fourteen-argument constructor, and read back through getters. Several getters swap missing or
 * placeholder values for fixed defaults so callers get a displayable string. Only fav and lock
 * have setters.
 */
package com.galvalio.mytvonline.models;

import java.io.Serializable;

public class Movie implements Serializable{

    String actors;
    String added;
    String age;
    String category_id;
    String cmd;
    String description;
    String director;
    String id;
    String name;
    String rating_imdb;
    String screenshot_uri;
    String year;
    String time;
    String is_series;
    String tmdb_id;

    /**
     * Defaults to 0 when no setter has been called.
     */
    int fav;

    int lock;

    @Override
    public String toString() {
        // Prints the raw fields rather than the defaulted getter values, so missing values appear
        // as "null".
        return "Movie{" +
                "actors='" + actors + '\'' +
                ", added='" + added + '\'' +
                ", age='" + age + '\'' +
                ", category_id='" + category_id + '\'' +
                ", cmd='" + cmd + '\'' +
                ", description='" + description + '\'' +
                ", director='" + director + '\'' +
                ", id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", rating_imdb='" + rating_imdb + '\'' +
                ", screenshot_uri='" + screenshot_uri + '\'' +
                ", year='" + year + '\'' +
                ", time=" + time +
                ", is_series=" + is_series +
                ", tmdb_id=" + tmdb_id +
                ", fav=" + fav +
                ", lock=" + lock +
                '}';
    }

    public Movie() {
    }

    /**
     * Age is not a parameter, so it stays null here, and fav and lock stay 0.
     */
    public Movie(String actors, String added, String category_id, String cmd, String description, String director, String id, String name, String rating_imdb, String screenshot_uri, String year, String time, String is_series, String tmdb_id) {
        this.actors = actors;
        this.added = added;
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
    }

    public String getActors() {
        return actors;
    }

    public String getAdded() {
        return added;
    }

    public String getAge() {
        return age;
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

    public String getRate() {

        // A null or empty rating gives "0.0". A whole number such as "7" has no dot, so it becomes
        // "7.0". "n/a" in any case, and values already holding a dot such as "6.5", are returned
        // unchanged.
        if(rating_imdb == null || (!rating_imdb.equalsIgnoreCase("n/a") && rating_imdb.isEmpty()))
        {
            return "0.0";
        }
        else if(!rating_imdb.equalsIgnoreCase("n/a") && !rating_imdb.contains("."))
        {
            return rating_imdb+".0";
        }
        else
        {
            return rating_imdb;
        }
    }

    public String getScreenshot_uri() {
        // Returns an empty string instead of null.
        return screenshot_uri == null ? "" : screenshot_uri;
    }

    public String getYear() {

        // A null or empty year gives "0000".
        return
                year != null && !year.isEmpty() ?
                        year :
                        "0000";
    }

    public String getTime() {
        // Null, "n/a" or "null", matched in any case, gives "0". An empty string is not caught and
        // is returned as is.
        return time != null && !time.equalsIgnoreCase("n/a") && !time.equalsIgnoreCase("null") ? time : "0";
    }

    public String getIs_series() {
        return is_series;
    }

    public String getTmdb_id() {
        return tmdb_id;
    }

    public int getFav() {
        return fav;
    }

    public void setFav(int fav) {
        this.fav = fav;
    }

    public int getLock() {
        return lock;
    }

    public void setLock(int lock) {
        this.lock = lock;
    }
}
