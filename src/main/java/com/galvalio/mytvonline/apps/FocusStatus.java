package com.galvalio.mytvonline.apps;

public enum FocusStatus {
    first, second, third
}
