/*
 * Wraps the list of EPGDateModel entries kept in js; getJs hands that list back unchanged, or null
 * if it was never set.
 */
package com.galvalio.mytvonline.models;

import java.io.Serializable;
import java.util.List;

public class EPGDateResponse implements Serializable {
    List<EPGDateModel> js;

    @Override
    public String toString() {
        return "EPGDateResponse{" +
                "js=" + js +
                '}';
    }

    public List<EPGDateModel> getJs() {
        return js;
    }
}
