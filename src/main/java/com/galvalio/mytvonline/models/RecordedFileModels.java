package com.galvalio.mytvonline.models;

import java.io.Serializable;

public class RecordedFileModels implements Serializable {

    private String id;
    private String fileName;
    private String channelName;
    private String programDescription;
    private String logoUrl;
    private String startTime;
    private String path;
    private String duration;
    private String backgroundBitmapString;

    @Override
    public String toString() {
        return "RecordedFileModels{" +
                "id='" + id + '\'' +
                ", fileName='" + fileName + '\'' +
                ", channelName='" + channelName + '\'' +
                ", startTime='" + startTime + '\'' +
                ", path='" + path + '\'' +
                ", duration='" + duration + '\'' +
                '}';
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName == null ? "" : fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getChannelName() {
        return channelName == null ? "" : channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getProgramDescription() {
        return programDescription == null ? "" : programDescription;
    }

    public void setProgramDescription(String programDescription) {
        this.programDescription = programDescription;
    }

    public String getLogoUrl() {
        return logoUrl == null ? "" : logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getStartTime() {
        return startTime == null ? "" : startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDuration() {
        return duration == null ? "" : duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getBackgroundBitmapString() {
        return backgroundBitmapString == null ? "" : backgroundBitmapString;
    }

    public void setBackgroundBitmapString(String backgroundBitmapString) {
        this.backgroundBitmapString = backgroundBitmapString;
    }
}
