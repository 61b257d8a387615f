/*
 * Holds a MovieInfo and a MovieData side by side, with getters, setters and a toString that prints
 * both. It implements Serializable, so Java serialization succeeds only if both field types are
 * Serializable too.
 */
package com.galvalio.mytvonline.models;

import java.io.Serializable;

public class MovieInfoResponse implements Serializable {

    MovieInfo info;
    MovieData movie_data;

    @Override
    public String toString() {
        return "MovieInfoResponse{" +
                "info=" + info +
                ", movie_data=" + movie_data +
                '}';
    }

    public MovieInfo getInfo() {
        return info;
    }

    public void setInfo(MovieInfo info) {
        this.info = info;
    }

    public MovieData getMovie_data() {
        return movie_data;
    }

    public void setMovie_data(MovieData movie_data) {
        this.movie_data = movie_data;
    }
}
