package com.galvalio.mytvonline.apps;

public class SettingMenu {
    private final String name;
    private final int image;
    private final String sub_name;

    public SettingMenu(String name, int image, String sub_name) {
        this.name = name;
        this.image = image;
        this.sub_name = sub_name;
    }

    public String getName() {
        return name;
    }

    public int getImage() {
        return image;
    }

    public String getSub_name() {
        return sub_name;
    }
}
