/*
 * Serializable date entry holding two strings, f_human and f_mysql, and an int today, each with a
 * getter and a setter and all three listed by toString; the fields are package-private, so
 * same-package code can also write them directly.
 */
package com.galvalio.mytvonline.models;

import java.io.Serializable;

public class EPGDateModel implements Serializable {
    String f_human;
    String f_mysql;
    int today;

    @Override
    public String toString() {
        return "EPGDateModel{" +
                "f_human='" + f_human + '\'' +
                ", f_mysql='" + f_mysql + '\'' +
                ", today=" + today +
                '}';
    }

    public String getF_human() {
        return f_human;
    }

    public String getF_mysql() {
        return f_mysql;
    }

    public int getToday() {
        return today;
    }

    public void setF_human(String f_human) {
        this.f_human = f_human;
    }

    public void setF_mysql(String f_mysql) {
        this.f_mysql = f_mysql;
    }

    public void setToday(int today) {
        this.today = today;
    }
}
