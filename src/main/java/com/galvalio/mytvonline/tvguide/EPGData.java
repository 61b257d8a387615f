package com.galvalio.mytvonline.tvguide;

import com.galvalio.mytvonline.models.EPGChannel;
import com.galvalio.mytvonline.models.EPGModel;

import java.util.List;

public interface EPGData {
    EPGChannel getChannel(int position);

    List<EPGModel> getEvents(int channelPosition);

    int getChannelCount();
}
