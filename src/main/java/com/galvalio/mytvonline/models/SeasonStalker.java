/*
 * Serializable season entry exposed through getters only. It keeps id, name, category_id,
 * screenshot_uri and cmd as strings and series as a list of integers.
 */
package com.galvalio.mytvonline.models;

import java.io.Serializable;
import java.util.List;

public class SeasonStalker implements Serializable {

    String id;
    String name;
    /**
     * The elements are boxed Integers, so the list can hold nulls. getSeries returns this list
     * itself rather than a copy.
     */
    List<Integer> series;
    String category_id;
    String screenshot_uri;
    String cmd;

    public SeasonStalker() {
    }

    @Override
    public String toString() {
        return "SeasonStalker{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", series=" + series +
                ", category_id='" + category_id + '\'' +
                ", screenshot_uri='" + screenshot_uri + '\'' +
                ", cmd='" + cmd + '\'' +
                '}';
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Integer> getSeries() {
        return series;
    }

    public String getCategory_id() {
        return category_id;
    }

    public String getScreenshot_uri() {
        return screenshot_uri;
    }

    public String getCmd() {
        return cmd;
    }
}
