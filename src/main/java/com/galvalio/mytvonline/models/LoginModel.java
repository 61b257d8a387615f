package com.galvalio.mytvonline.models;

import java.io.Serializable;

public class LoginModel implements Serializable {

    private String status;
    private Long exp_date;

    @Override
    public String toString() {
        return "LoginModel{" +
                "status='" + status + '\'' +
                ", exp_date=" + exp_date +
                '}';
    }

    public String getStatus() {
        return status;
    }

    public Long getExp_date() {
        return exp_date;
    }
}
