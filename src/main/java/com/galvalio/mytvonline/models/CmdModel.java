/*
 * Serializable pair of id and cmd strings with getters only; both stay null unless set from
 * elsewhere, and toString quotes them.
 */
package com.galvalio.mytvonline.models;

import java.io.Serializable;

public class CmdModel implements Serializable {
   String id;
   String cmd;

    public String getId() {
        return id;
    }

    public String getCmd() {
        return cmd;
    }

    @Override
    public String toString() {
        return "CmdModel{" +
                "id='" + id + '\'' +
                ", cmd='" + cmd + '\'' +
                '}';
    }
}
