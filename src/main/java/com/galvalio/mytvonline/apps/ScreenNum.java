package com.galvalio.mytvonline.apps;

public enum ScreenNum {
    first, second
}
