/*
 * Holds an id and a list of CastModel entries with getters only; toString prints both fields, and
 * cast prints as null if it was never set.
 */
package com.galvalio.mytvonline.models;

import java.util.List;

public class CastResponse {
    int id;
    List<CastModel> cast;

    @Override
    public String toString() {
        return "CastResponse{" +
                "id=" + id +
                ", cast=" + cast +
                '}';
    }

    public int getId() {
        return id;
    }


    public List<CastModel> getCast() {
        return cast;
    }
}
