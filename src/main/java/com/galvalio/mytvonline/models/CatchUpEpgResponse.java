/*
 * Serializable holder for a list of CatchUpEpg listings that starts as an empty ArrayList. The
 * setter swaps in the caller's list reference, and toString embeds the list's own text.
 */
package com.galvalio.mytvonline.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CatchUpEpgResponse implements Serializable {
    List<CatchUpEpg> epg_listings= new ArrayList<>();

    @Override
    public String toString() {
        return "CatchUpEpgResponse{" +
                "epg_listings=" + epg_listings +
                '}';
    }

    public List<CatchUpEpg> getEpg_listings() {
        return epg_listings;
    }

    public void setEpg_listings(List<CatchUpEpg> epg_listings) {
        this.epg_listings = epg_listings;
    }
}
