/*
 * Callbacks for keypad actions on a guide cell, each passing the event, its channel row and its
 * index within that row.
 */
package com.galvalio.mytvonline.tvguide;

import com.galvalio.mytvonline.models.EPGModel;

public interface EpgKeypadListener {
    void onEpgFirstClicked(EPGModel event, int channelPosition, int epgPosition);

    void onEpgClicked(EPGModel event, int channelPosition, int epgPosition);

    void onEpgSelected(EPGModel event, int channelPosition, int epgPosition);
}
