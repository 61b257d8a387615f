package com.galvalio.mytvonline.models;

import java.io.Serializable;
import java.util.List;

public class CatchupModel implements Serializable {

    private String name;
    private String dayofweek;
    private List<CatchUpEpg> epgEvents;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDayofweek() {
        return dayofweek;
    }

    public void setDayofweek(String dayofweek) {
        this.dayofweek = dayofweek;
    }

    public List<CatchUpEpg> getEpgEvents() {
        return epgEvents;
    }

    public void setEpgEvents(List<CatchUpEpg> epgEvents) {
        this.epgEvents = epgEvents;
    }
}
