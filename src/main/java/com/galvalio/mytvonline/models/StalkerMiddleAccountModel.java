/*
 * Holds an account's end_date and mac strings for reading only, returned as stored with no parsing
 * or null handling, and printed together by toString.
 */
package com.galvalio.mytvonline.models;

import java.io.Serializable;

public class StalkerMiddleAccountModel implements Serializable {
  String end_date;
  String mac;

  public String getEnd_date() {
    return end_date;
  }

  public String getMac() {
    return mac;
  }

  @Override
  public String toString() {
    return "StalkerMiddleAccountModel{" +
      "end_date='" + end_date + '\'' +
      ", mac='" + mac + '\'' +
      '}';
  }
}
