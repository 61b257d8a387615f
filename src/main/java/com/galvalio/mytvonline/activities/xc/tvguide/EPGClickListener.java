/*
 * Callbacks an implementer supplies to receive guide-grid clicks and selections, identified by
 * channel and event positions.
 */
package com.galvalio.mytvonline.activities.xc.tvguide;

import com.galvalio.mytvonline.models.EPGChannel;
import com.galvalio.mytvonline.models.EPGEvent;

public interface EPGClickListener
{    
    void onEventClicked(int channelPosition, int eventPosition, EPGEvent epgEvent);

    void onEventSelected(int channelPosition, int eventPosition, EPGEvent epgEvent);

    /**
     * Gets only an event position, with no channel index or event object.
     */
    void  onLongClicked(int eventPosition);

    void onChannelClicked(int channelPosition, EPGChannel epgChannel);

    void onResetButtonClicked();
}
