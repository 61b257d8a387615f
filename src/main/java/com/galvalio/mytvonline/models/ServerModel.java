/*
 * Holds one server time reading twice, as a text form and as a numeric timestamp, each set and
 * read through plain accessors; toString prints both together.
 */
package com.galvalio.mytvonline.models;

import java.io.Serializable;

public class ServerModel implements Serializable {
  private String time_now;
  /**
   * Starts at 0, so a model whose setter was never called reports zero rather than an unset
   * marker.
   */
  private long timestamp_now=0;

  public long getTimestamp_now() {
    return timestamp_now;
  }

  public void setTimestamp_now(long timestamp_now) {
    this.timestamp_now = timestamp_now;
  }

  public String getTime_now() {
    return time_now;
  }

  public void setTime_now(String time_now) {
    this.time_now = time_now;
  }

  @Override
  public String toString() {
    return "ServerModel{" +
      "timestamp_now='" + timestamp_now + '\'' +
      ", time_now='" + time_now + '\'' +
      '}';
  }
}
