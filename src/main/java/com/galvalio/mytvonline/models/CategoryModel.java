package com.galvalio.mytvonline.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CategoryModel implements Serializable {

    @SerializedName("category_id")
    private String id;
    @SerializedName("category_name")
    private String name;
    private boolean is_show;

    public CategoryModel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public String toString() {
        return "CategoryModel{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", is_show=" + is_show +
                '}';
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setIs_show(boolean is_show) {
        this.is_show = is_show;
    }
}
