/*
 * Wraps one StalkerMiddleAccountModel in the private field js; getMiddleAccount returns it
 * unchanged, or null when it is absent.
 */
package com.galvalio.mytvonline.models;

import java.io.Serializable;

public class StalkerMiddleAccountResponse implements Serializable {
  private StalkerMiddleAccountModel js;

  public StalkerMiddleAccountModel getMiddleAccount() {
    return js;
  }

  @Override
  public String toString() {
    return "StalkerMiddleAccountResponse{" +
      "js=" + js +
      '}';
  }
}
