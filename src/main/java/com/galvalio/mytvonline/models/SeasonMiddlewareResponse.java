/*
 * Serializable wrapper that exposes its one SeasonMiddlewareData, the field js, through
 * getSeasonData.
 */
package com.galvalio.mytvonline.models;

import java.io.Serializable;

public class SeasonMiddlewareResponse implements Serializable {

    SeasonMiddlewareData js;

    @Override
    public String toString() {
        return "SeasonMiddlewareResponse{" +
                "js=" + js +
                '}';
    }

    public SeasonMiddlewareData getSeasonData() {
        return js;
    }
}
