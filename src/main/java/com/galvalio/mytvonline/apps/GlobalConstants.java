package com.galvalio.mytvonline.apps;

public class GlobalConstants {
    public static final int GET_URL_INFO = 1;
}
