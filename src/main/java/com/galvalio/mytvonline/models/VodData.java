/*
 * One batch of Movie entries plus a total_items count; getData returns the stored list itself, or
 * null if it was never set.
 */
package com.galvalio.mytvonline.models;

import java.util.List;

public class VodData {
  /**
   * Kept as a long, unlike the int count in StalkerEpgData.
   */
  private long total_items;

  public long getTotal_items() {
    return total_items;
  }

  public List<Movie> getData() {
    return data;
  }

  private List<Movie> data;

  @Override
  public String toString() {
    return "VodData{" +
      "total_items=" + total_items +
      ", data=" + data +
      '}';
  }
}
