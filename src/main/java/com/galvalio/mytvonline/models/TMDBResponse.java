/*
 * Carries the details of one title: artwork paths, ids, language, overview, release date, runtime
 * and average vote. Three getters turn a null string into an empty one, while the rest return
 * fields exactly as stored.
 */
package com.galvalio.mytvonline.models;

import java.io.Serializable;

public class TMDBResponse implements Serializable {
  String backdrop_path;
  int id;
  String imdb_id;
  String original_language;
  String overview;
  String poster_path;
  String release_date;
  /**
   * runtime and vote_average default to 0 when never filled.
   */
  int runtime;
  float vote_average;


  /**
   * Returns an empty string instead of null, so callers can concatenate or check the length
   * without a null check; getOverview and getRelease_date follow the same rule.
   */
  public String getBackdrop_path() {
    return backdrop_path == null ? "" : backdrop_path;
  }

  public int getId() {
    return id;
  }

  public String getImdb_id() {
    return imdb_id;
  }

  public String getOriginal_language() {
    return original_language;
  }

  public String getOverview() {
    return overview == null ? "" : overview;
  }

  /**
   * Unlike getBackdrop_path, this getter passes null through when the field is missing.
   */
  public String getPoster_path() {
    return poster_path;
  }

  public String getRelease_date() {
    return release_date == null ? "" : release_date;
  }

  public int getRuntime() {
    return runtime;
  }

  public float getVote_average() {
    return vote_average;
  }

  @Override
  public String toString() {
    return "TMDBResponse{" +
      "backdrop_path='" + backdrop_path + '\'' +
      ", id='" + id + '\'' +
      ", imdb_id='" + imdb_id + '\'' +
      ", original_language='" + original_language + '\'' +
      ", overview='" + overview + '\'' +
      ", poster_path='" + poster_path + '\'' +
      ", release_date='" + release_date + '\'' +
      ", runtime=" + runtime +
      ", vote_average=" + vote_average +
      '}';
  }
}
