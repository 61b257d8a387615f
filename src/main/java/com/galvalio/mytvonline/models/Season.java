package com.galvalio.mytvonline.models;

import java.io.Serializable;

public class Season implements Serializable {

    private String name;
    private int season_number;

    @Override
    public String toString() {
        return "Season{" +
                "name='" + name + '\'' +
                ", season_number=" + season_number +
                '}';
    }

    public String getName() {
        return name;
    }

    public int getSeason_number() {
        return season_number;
    }
}
