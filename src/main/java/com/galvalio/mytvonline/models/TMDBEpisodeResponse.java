/*
 * Holds a season-level response made of an id, an air date and a list of TMDBEpisodes.
 */
package com.galvalio.mytvonline.models;

import java.util.List;

public class TMDBEpisodeResponse {
  /**
   * _id and air_date have no getters and are read only by toString.
   */
  String _id;
  String air_date;

  List<TMDBEpisodes> episodes;

  public List<TMDBEpisodes> getEpisodes() {
    return episodes;
  }

  @Override
  public String toString() {
    return "TMDBEpisodeResponse{" +
      "_id='" + _id + '\'' +
      ", air_date='" + air_date + '\'' +
      ", episodes=" + episodes +
      '}';
  }

}
