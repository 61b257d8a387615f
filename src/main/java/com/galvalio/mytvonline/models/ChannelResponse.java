/*
 * Wrapper whose only field, js, holds the ChannelData returned by getChannelData.
 */
package com.galvalio.mytvonline.models;

public class ChannelResponse {
    private ChannelData js;
    public ChannelData getChannelData() {
        return js;
    }

    @Override
    public String toString() {
        return "ChannelResponse{" +
                "js=" + js +
                '}';
    }
}
