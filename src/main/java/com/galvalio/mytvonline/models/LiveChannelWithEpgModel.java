package com.galvalio.mytvonline.models;

import java.util.List;

public class LiveChannelWithEpgModel {

    private EPGChannel liveTVModel;
    private List<EPGEvent> epg_list;

    @Override
    public String toString() {
        return "LiveChannelWithEpgModel{" +
                "liveTVModel=" + liveTVModel +
                ", epg_list=" + epg_list +
                '}';
    }

    public EPGChannel getLiveTVModel() {
        return liveTVModel;
    }

    public void setLiveTVModel(EPGChannel liveTVModel) {
        this.liveTVModel = liveTVModel;
    }

    public List<EPGEvent> getEpg_list() {
        return epg_list;
    }

    public void setEpg_list(List<EPGEvent> epg_list) {
        this.epg_list = epg_list;
    }
}
