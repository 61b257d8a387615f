package com.galvalio.mytvonline.models;

import java.util.List;

public class GenreModelResponse {

    private List<GenreModel> js;

    @Override
    public String toString() {
        return "GenreModelResponse{" +
                "js=" + js +
                '}';
    }

    public List<GenreModel> getGenreModels() {
        return js;
    }
}
