/*
 * Holds the list of EpisodeItemModel entries stored under data; getEpisodeItemData returns that
 * list itself, or null when it was never filled.
 */
package com.galvalio.mytvonline.models;

import java.io.Serializable;
import java.util.List;

public class EpisodeItemData implements Serializable {
    List<EpisodeItemModel> data;

    @Override
    public String toString() {
        return "EpisodeItemData{" +
                "data=" + data +
                '}';
    }

    public List<EpisodeItemModel> getEpisodeItemData() {
        return data;
    }

}
