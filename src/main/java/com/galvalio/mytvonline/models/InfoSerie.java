package com.galvalio.mytvonline.models;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class InfoSerie implements Serializable {

    private List<Season> seasons;
    private Map<String, List<EpisodeModel>> episodes;

    @Override
    public String toString() {
        return "InfoSerie{" +
                "seasons=" + seasons +
                ", episodes=" + episodes +
                '}';
    }

    public List<Season> getSeasons() {
        return seasons;
    }

    public Map<String, List<EpisodeModel>> getEpisodes() {
        return episodes;
    }
}
