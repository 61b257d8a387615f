package com.galvalio.mytvonline.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LoginResponse implements Serializable {

    private LoginModel user_info;
    @SerializedName("server_info")
    private ServerModel serverModel;

    @Override
    public String toString() {
        return "LoginResponse{" +
                "user_info=" + user_info +
                ", server_info=" + serverModel +
                '}';
    }

    public LoginModel getUser_info() {
        return user_info;
    }

    public ServerModel getServerModel() {
        return serverModel;
    }
}
