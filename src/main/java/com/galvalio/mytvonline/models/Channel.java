/*
 * Serializable channel record exposed through getters only, so its package-private fields can be
 * filled only by same-package code or by reflection; toString prints every field.
 */
package com.galvalio.mytvonline.models;

import java.io.Serializable;

public class Channel  implements Serializable{
    String id;
    String name;
    String number;
    String cmd;
    int status;
    String tv_genre_id;
    String xmltv_id;
    String logo;
    int archive;
    /**
     * Leaves every field at its default: null for the strings and 0 for status and archive.
     */
    public Channel() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCmd() {
        return cmd;
    }

    public String getNumber() {
        return number;
    }

    public int getStatus() {
        return status;
    }

    public String getTv_genre_id() {
        return tv_genre_id;
    }

    public String getXmltv_id() {
        return xmltv_id;
    }

    public String getLogo() {
        return logo;
    }

    public int getArchive() {
        return archive;
    }

    /**
     * status and archive are ints, but they are still wrapped in quotes like the string fields.
     */
    @Override
    public String toString() {
        return "Channel{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", number='" + number + '\'' +
                ", cmd='" + cmd + '\'' +
                ", status='" + status + '\'' +
                ", tv_genre_id='" + tv_genre_id + '\'' +
                ", xmltv_id='" + xmltv_id + '\'' +
                ", logo='" + logo + '\'' +
                ", archive='" + archive + '\'' +
                '}';
    }
}
