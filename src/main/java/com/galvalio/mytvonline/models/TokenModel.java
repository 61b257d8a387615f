/*
 * Holds a single token string, returned unchanged by getToken and printed in full by toString.
 */
package com.galvalio.mytvonline.models;

import java.io.Serializable;

public class TokenModel implements Serializable {
  String token;

  public String getToken() {
    return token;
  }

  @Override
  public String toString() {
    return "TokenModel{" +
      "token='" + token + '\'' +
      '}';
  }
}
