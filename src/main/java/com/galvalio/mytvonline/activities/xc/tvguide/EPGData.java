package com.galvalio.mytvonline.activities.xc.tvguide;

import com.galvalio.mytvonline.models.EPGChannel;
import com.galvalio.mytvonline.models.EPGEvent;

import java.util.List;

public interface EPGData {
    EPGChannel getChannel(int position);

    List<EPGEvent> getEvents(int channelPosition);

    int getChannelCount();
}
