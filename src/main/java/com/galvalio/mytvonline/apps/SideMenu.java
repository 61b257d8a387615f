package com.galvalio.mytvonline.apps;

public class SideMenu {
    private final String name;
    private final int image;
    private final String id;

    public SideMenu(String name, int image, String id) {
        this.name = name;
        this.image = image;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getImage() {
        return image;
    }

    public String getId() {
        return id;
    }
}
