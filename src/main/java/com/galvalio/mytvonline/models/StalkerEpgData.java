/*
 * One page of programme-guide results: the paging counters cur_page, selected_item and
 * total_items, plus the StalkerEpgModel entries on that page.
 */
package com.galvalio.mytvonline.models;

import java.util.List;

public class StalkerEpgData {
  int cur_page;
  int selected_item;
  int total_items;

  public int getCur_page() {
    return cur_page;
  }

  public int getSelected_item() {
    return selected_item;
  }

  public int getTotal_items() {
    return total_items;
  }

  public List<StalkerEpgModel> getData() {
    return data;
  }

  /**
   * The entries on this page; getData returns this list itself, or null when it was never filled.
   */
  List<StalkerEpgModel> data;

  @Override
  public String toString() {
    return "StalkerEpgData{" +
      "cur_page=" + cur_page +
      ", selected_item=" + selected_item +
      ", total_items=" + total_items +
      ", data=" + data +
      '}';
  }
}
