/*
 * One page of channel data: a total_items count and the data list of Channel entries, both private
 * and read-only through getters.
 */
package com.galvalio.mytvonline.models;

import java.util.List;

public class ChannelData {
    private int total_items;
    private List<Channel> data;

    public int getTotal_items() {
        return total_items;
    }

    public List<Channel> getData() {
        return data;
    }

    @Override
    public String toString() {
        return "ChannelData{" +
                "total_items=" + total_items +
                ", data=" + data +
                '}';
    }
}
