package com.galvalio.mytvonline.models;

import java.io.Serializable;

public class MovieData implements Serializable {

    private String name;

    @Override
    public String toString() {
        return "MovieData{" +
                "name='" + name + '\'' +
                '}';
    }

    public String getName() {
        return name;
    }
}
