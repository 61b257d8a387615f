/*
 * Callback contract for reporting event clicks and selections by category and channel position,
 * channel clicks, long presses and resets.
 */
package com.galvalio.mytvonline.tvguide;

import com.galvalio.mytvonline.models.EPGChannel;
import com.galvalio.mytvonline.models.EPGModel;

public interface EPGClickListener {
    void onEventClicked(int catPos, int chanPos, EPGModel event);

    void onEventSelected(int catPos, int chanPos, EPGModel event);

    void onChannelClicked(int channelPos, EPGChannel mChanel);
    /**
     * Only a channel position is passed, with no channel object.
     */
    void onLongClicked(int channelPos);
    void onResetButtonClicked();
}
