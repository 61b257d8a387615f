package com.galvalio.mytvonline.models;

import java.io.Serializable;

public class PlayListOriginalModel implements Serializable {

    private String name, domain, username, password, expired_date;
    private boolean is_stalker, is_last;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isIs_stalker() {
        return is_stalker;
    }

    public void setIs_stalker(boolean is_stalker) {
        this.is_stalker = is_stalker;
    }

    public boolean isIs_last() {
        return is_last;
    }

    public void setIs_last(boolean is_last) {
        this.is_last = is_last;
    }

    public String getExpired_date() {
        return expired_date == null ? "" : expired_date;
    }

    public void setExpired_date(String expired_date) {
        this.expired_date = expired_date;
    }
}
