package com.galvalio.mytvonline.tvguide;

import com.galvalio.mytvonline.models.EPGChannel;
import com.galvalio.mytvonline.models.EPGModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class EPGDataImpl implements EPGData {
    private final List<EPGChannel> channels;
    private final List<List<EPGModel>> events;

    public EPGDataImpl(LinkedHashMap<EPGChannel, List<EPGModel>> data) {
        channels = new ArrayList<>(data.keySet());
        events = new ArrayList<>(data.values());
    }

    @Override
    public EPGChannel getChannel(int position) {
        return channels.get(position);
    }

    @Override
    public List<EPGModel> getEvents(int channelPosition) {
        return events.get(channelPosition);
    }

    @Override
    public int getChannelCount() {
        return channels.size();
    }
}
