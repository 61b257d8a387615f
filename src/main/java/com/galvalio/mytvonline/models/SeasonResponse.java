/*
 * Wraps one SeasonData in js, returned by getSeasonData; unlike SeasonMiddlewareResponse, this
 * class is not Serializable.
 */
package com.galvalio.mytvonline.models;

public class SeasonResponse {


    private SeasonData js;

    @Override
    public String toString() {
        return "SeasonResponse{" +
                "js=" + js +
                '}';
    }

    public SeasonData getSeasonData() {
        return js;
    }
}
