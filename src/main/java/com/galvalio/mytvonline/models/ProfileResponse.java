package com.galvalio.mytvonline.models;

import java.io.Serializable;

/**
 * Wraps one ProfileModel in the field js; getProfile returns it and toString prints it, and there
 * is no setter.
 */
public class ProfileResponse implements Serializable {

    @Override
    public String toString() {
        return "ProfileResponse{" +
                "js=" + js +
                '}';
    }

    private ProfileModel js;

    public ProfileModel getProfile() {
        return js;
    }
}
