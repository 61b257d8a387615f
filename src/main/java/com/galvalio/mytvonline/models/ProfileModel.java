/*
 * Read-only holder of a profile's id, name and default_timezone, all strings. It has no setters
 * and no constructor, so each field keeps whatever value is placed in it from outside or stays
 * null.
 */
package com.galvalio.mytvonline.models;

import java.io.Serializable;

public class ProfileModel implements Serializable {

    String id;
    String name;
    String default_timezone;

    @Override
    public String toString() {
        return "ProfileModel{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", default_timezone='" + default_timezone + '\'' +
                '}';
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDefault_timezone() {
        return default_timezone;
    }
}
