package com.galvalio.mytvonline.models;

import java.io.Serializable;

public class PositionModel implements Serializable {

    private String name;
    private long time;
    private int pro;

    @Override
    public String toString() {
        return "PositionModel{" +
                "name='" + name + '\'' +
                ", time=" + time +
                ", pro=" + pro +
                '}';
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getPro() {
        return pro;
    }

    public void setPro(int pro) {
        this.pro = pro;
    }
}
