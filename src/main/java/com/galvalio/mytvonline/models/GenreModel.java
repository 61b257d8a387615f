package com.galvalio.mytvonline.models;

import java.io.Serializable;

public class GenreModel implements Serializable {

    private String id;
    private String title;

    public GenreModel(String id, String title) {
        this.id = id;
        this.title = title;
    }

    @Override
    public String toString() {
        return "GenreModel{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                '}';
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
