/*
 * Wraps one VodData in the field js and exposes it read-only through getVodData, since there is no
 * setter.
 */
package com.galvalio.mytvonline.models;

public class MovieResponse {

    private VodData js;

    @Override
    public String toString() {
        return "MovieResponse{" +
                "js=" + js +
                '}';
    }

    public VodData getVodData() {
        return js;
    }
}
