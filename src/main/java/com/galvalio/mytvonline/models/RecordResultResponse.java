/*
 * Carries a single boolean in js, read through isResult, which is false unless set from outside.
 */
package com.galvalio.mytvonline.models;

public class RecordResultResponse {


    boolean js;


    @Override
    public String toString() {
        return "RecordResultResponse{" +
                "js=" + js +
                '}';
    }

    public boolean isResult() {
        return js;
    }
}
