/*
 * Holds an account's mac and phone strings for reading only; with no setters or constructor
 * arguments, values arrive only through direct field access.
 */
package com.galvalio.mytvonline.models;

import java.io.Serializable;

public class StalkerAccountModel implements Serializable {
  String mac;
  String phone;

  public String getMac() {
    return mac;
  }

  public String getPhone() {
    return phone;
  }

  @Override
  public String toString() {
    return "StalkerAccountModel{" +
      "mac='" + mac + '\'' +
      ", phone='" + phone + '\'' +
      '}';
  }
}
