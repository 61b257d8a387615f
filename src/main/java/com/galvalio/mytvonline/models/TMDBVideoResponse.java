/*
 * Pairs a numeric id with a list of TMDBVideoModel results; getResults returns the stored list
 * itself, or null if it was never filled.
 */
package com.galvalio.mytvonline.models;

import java.util.List;

public class TMDBVideoResponse {
  int id;
  List<TMDBVideoModel> results;

  public int getId() {
    return id;
  }

  public List<TMDBVideoModel> getResults() {
    return results;
  }

  @Override
  public String toString() {
    return "TMDBVideoResponse{" +
      "id=" + id +
      ", results=" + results +
      '}';
  }
}
