/*
 * Pairs a list of SeasonStalker entries with a long total_items count. Nothing here creates the
 * list, so getData returns null if data was never filled.
 */
package com.galvalio.mytvonline.models;

import java.util.List;

public class SeasonData {

    private long total_items;
    private List<SeasonStalker> data;

    public long getTotal_items() {
        return total_items;
    }

    public List<SeasonStalker> getData() {
        return data;
    }

    @Override
    public String toString() {
        return "SeasonData{" +
                "total_items=" + total_items +
                ", data=" + data +
                '}';
    }
}
