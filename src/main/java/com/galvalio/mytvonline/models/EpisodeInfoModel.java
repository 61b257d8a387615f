package com.galvalio.mytvonline.models;

import io.realm.RealmObject;

import java.io.Serializable;

public class EpisodeInfoModel extends RealmObject implements Serializable {

    private String plot;
    private String movie_image;

    public EpisodeInfoModel() {
    }

    @Override
    public String toString() {
        return "EpisodeInfoModel{" +
                "plot='" + plot + '\'' +
                ", movie_image='" + movie_image + '\'' +
                '}';
    }

    public String getPlot() {
        return plot;
    }

    public String getMovie_image() {
        return movie_image;
    }
}
