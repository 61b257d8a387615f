/*
 * Wraps one TokenModel in js; getTokenModel returns it unchanged, giving null when the response
 * lacked it.
 */
package com.galvalio.mytvonline.models;

import java.io.Serializable;

public class TokenInfoResponse implements Serializable {
  private TokenModel js;

  public TokenModel getTokenModel() {
    return js;
  }

  @Override
  public String toString() {
    return "TokenInfoResponse{" +
      "js=" + js +
      '}';
  }
}
