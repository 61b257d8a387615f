/*
 * Wraps one StalkerEpgData page in js; getStalkerEpgData returns null if js was never filled.
 */
package com.galvalio.mytvonline.models;

import java.io.Serializable;

public class StalkerEpgResponse implements Serializable {
  StalkerEpgData js;

  public StalkerEpgData getStalkerEpgData() {
    return js;
  }

  @Override
  public String toString() {
    return "StalkerEpgResponse{" +
      "js=" + js +
      '}';
  }
}
