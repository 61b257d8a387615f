/*
 * Serializable wrapper whose only field, js, holds the CmdModel returned by getCmdModel; toString
 * prints it.
 */
package com.galvalio.mytvonline.models;

import java.io.Serializable;

public class CmdResponse implements Serializable {
    private CmdModel js;

    public CmdModel getCmdModel() {
        return js;
    }

    @Override
    public String toString() {
        return "CmdResponse{" +
                "js=" + js +
                '}';
    }
}
