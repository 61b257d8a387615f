/*
 * Holds one EpisodeMiddlewareData payload in the field js and exposes it through a getter.
 */
package com.galvalio.mytvonline.models;

import java.io.Serializable;

public class EpisodeMiddlewareResponse implements Serializable {
    EpisodeMiddlewareData js;

    @Override
    public String toString() {
        return "EpisodeMiddlewareResponse{" +
                "js=" + js +
                '}';
    }

    /**
     * Returns js as stored, which is null if nothing ever assigned it.
     */
    public EpisodeMiddlewareData getEpisodeData(){
        return js;
    }
}
