package com.galvalio.mytvonline.models;

import java.io.Serializable;

public class CastModel implements Serializable {

    private String name;
    private String profile_path;

    @Override
    public String toString() {
        return "CastModel{" +
                "name='" + name + '\'' +
                ", profile_path='" + profile_path + '\'' +
                '}';
    }

    public String getName() {
        return name;
    }

    public String getProfile_path() {
        return profile_path;
    }
}
