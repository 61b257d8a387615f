/*
 * Holds the list of EpisodeMiddlewareModel entries stored under data; getEpisodeModels hands it
 * back unchanged, or null when unset.
 */
package com.galvalio.mytvonline.models;

import java.io.Serializable;
import java.util.List;

public class EpisodeMiddlewareData implements Serializable {
    List<EpisodeMiddlewareModel> data;

    @Override
    public String toString() {
        return "EpisodeMiddlewareData{" +
                "data=" + data +
                '}';
    }

    public List<EpisodeMiddlewareModel> getEpisodeModels(){
        return data;
    }
}
