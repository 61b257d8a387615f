/*
 * Mutable holder for one channel's name, logo, ids, cmd and epg_channel_id. It is built either
 * empty with defaults or in full through the six-argument constructor, and setters can change any
 * field afterward.
 */
package com.galvalio.mytvonline.models;

public class SelectedChannel {

    private String channel_name;
    private String logo;
    private int stream_id;
    private int channel_num;
    private String cmd;
    private String epg_channel_id;


    /**
     * Sets logo to the empty string and both ids to 0, and leaves channel_name, cmd and
     * epg_channel_id null.
     */
    public SelectedChannel() {
        this.logo = "";
        this.stream_id = 0;
        this.channel_num = 0;
    }

    /**
     * The parameter order differs from the field order: stream_id comes first and logo comes
     * before channel_name. Passing those two strings swapped still compiles.
     */
    public SelectedChannel(int stream_id, String logo, String channel_name, int channel_num, String cmd, String epg_channel_id) {
        this.logo = logo;
        this.channel_name = channel_name;
        this.stream_id = stream_id;
        this.channel_num = channel_num;
        this.cmd = cmd;
        this.epg_channel_id = epg_channel_id;
    }

    /**
     * Prints only stream_id, logo and channel_name, and quotes stream_id even though it is an int.
     * channel_num, cmd and epg_channel_id are left out.
     */
    @Override
    public String toString() {
        return "SelectedChannel{" +
                "stream_id='" + stream_id + '\'' +
                ", logo=" + logo +
                ", channel_name=" + channel_name +
                '}';
    }

    public String getChannel_name() {
        return channel_name;
    }

    public void setChannel_name(String channel_name) {
        this.channel_name = channel_name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public int getStream_id() {
        return stream_id;
    }

    public void setStream_id(int stream_id) {
        this.stream_id = stream_id;
    }

    public int getChannel_num() {
        return channel_num;
    }

    public void setChannel_num(int channel_num) {
        this.channel_num = channel_num;
    }

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public String getEpg_channel_id() {
        return epg_channel_id;
    }

    public void setEpg_channel_id(String epg_channel_id) {
        this.epg_channel_id = epg_channel_id;
    }
}
