/*
 * Wraps one EpisodeItemData kept in js; getData returns it, or null if it was never set.
 */
package com.galvalio.mytvonline.models;

import java.io.Serializable;

public class EpisodeItemResponse implements Serializable {

    EpisodeItemData js;

    @Override
    public String toString() {
        return "EpisodeItemResponse{" +
                "js=" + js +
                '}';
    }

    public EpisodeItemData getData() {
        return js;
    }
}
