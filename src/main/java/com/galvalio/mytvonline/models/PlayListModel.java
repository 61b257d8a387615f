/*
 * Realm record of one playlist's connection details, keyed by name. It also carries two flags and
 * an expiry string, which start as false, false and empty.
 */
package com.galvalio.mytvonline.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

public class PlayListModel extends RealmObject implements Serializable {

    /**
     * Realm primary key, so each stored playlist needs a distinct name.
     */
    @PrimaryKey
    private String name;
    private String domain, username, password, expire_date;
    private boolean is_stalker, is_last;

    //constructor


    public PlayListModel() {
        // domain, username and password are not set here and stay null until their setters run.
        is_stalker = false;
        is_last = false;
        expire_date = "";
    }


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


    public String getExpire_date() {
        return expire_date;
    }

    public void setExpire_date(String expire_date) {
        this.expire_date = expire_date;
    }

    /**
     * Joins domain, username and password with no separator, so "h", "u" and "p" give "hup". Java
     * string concatenation writes a null field as the text "null".
     */
    public String getUserID()
    {
        return domain+username+password;
    }
}
