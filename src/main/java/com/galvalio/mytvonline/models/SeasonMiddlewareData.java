/*
 * Holds a list of SeasonMiddlewareModel entries and a total_items count, which is kept as a String
 * here.
 */
package com.galvalio.mytvonline.models;

import java.io.Serializable;
import java.util.List;

public class SeasonMiddlewareData implements Serializable {

    List<SeasonMiddlewareModel> data;
    /**
     * There is no getter for this field, so toString is the only place that reads it.
     */
    String total_items;


    @Override
    public String toString() {
        return "SeasonMiddlewareData{" +
                "data=" + data +
                ", total_items='" + total_items + '\'' +
                '}';
    }

    public List<SeasonMiddlewareModel> getSeasonModels() {
        return data;
    }
}
