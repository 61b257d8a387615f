/*
 * Holds one episode's number, id, name, overview, still image path and average vote for reading
 * only, each returned unchanged by its getter.
 */
package com.galvalio.mytvonline.models;

import java.io.Serializable;

public class TMDBEpisodes implements Serializable {
  /**
   * Numeric fields default to 0 when never filled, so an episode number of 0 cannot be told apart
   * from a missing one.
   */
  int episode_number;
  int id;
  String name;
  String overview;
  /**
   * Returned as stored, possibly null, unlike the artwork path getters in TMDBResponse that map
   * null to an empty string.
   */
  String still_path;
  float vote_average;


  public int getEpisode_number() {
    return episode_number;
  }

  public int getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getOverview() {
    return overview;
  }

  public String getStill_path() {
    return still_path;
  }

  public float getVote_average() {
    return vote_average;
  }

  @Override
  public String toString() {
    return "TMDBEpisodes{" +
      "episode_number=" + episode_number +
      ", id=" + id +
      ", name='" + name + '\'' +
      ", overview='" + overview + '\'' +
      ", still_path='" + still_path + '\'' +
      ", vote_average=" + vote_average +
      '}';
  }
}
