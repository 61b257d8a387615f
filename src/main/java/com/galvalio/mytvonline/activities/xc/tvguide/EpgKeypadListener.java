/*
 * Three callbacks for keypad-driven guide events, each taking the event and then its channel and
 * event positions.
 */
package com.galvalio.mytvonline.activities.xc.tvguide;

import com.galvalio.mytvonline.models.EPGEvent;

public interface EpgKeypadListener {
     /**
      * The event comes first here, whereas EPGClickListener passes the positions before the event.
      */
     void onEpgSelected(EPGEvent epgEvent, int currentChannelPosition, int currentEPGEventPosition);

     void onEpgFirstClicked(EPGEvent epgEvent, int currentChannelPosition, int currentEPGEventPosition);

     void onEpgClicked(EPGEvent epgEvent, int currentChannelPosition, int currentEPGEventPosition);

}
