/*
 * Wraps one StalkerAccountModel in the field js; getAccount returns it unchanged, or null if js
 * was never filled.
 */
package com.galvalio.mytvonline.models;

import java.io.Serializable;

public class StalkerAccountResponse implements Serializable {
  private StalkerAccountModel js;

  public StalkerAccountModel getAccount() {
    return js;
  }

  @Override
  public String toString() {
    return "StalkerAccountResponse{" +
      "js=" + js +
      '}';
  }
}
