/*
 * Describes one video entry by name, key, site, type, publish time and id, all plain strings
 * returned exactly as stored, including null when a field was never filled.
 */
package com.galvalio.mytvonline.models;

import java.io.Serializable;

public class TMDBVideoModel implements Serializable {
  /**
   * With no setters or constructor, these fields are filled only by direct writes from this
   * package or by reflection.
   */
  String name;
  String key;
  String site;
  String type;
  String published_at;
  String id;

  public String getName() {
    return name;
  }

  public String getKey() {
    return key;
  }

  public String getSite() {
    return site;
  }

  public String getType() {
    return type;
  }

  public String getPublished_at() {
    return published_at;
  }

  public String getId() {
    return id;
  }

  @Override
  public String toString() {
    return "TMDBVideoModel{" +
      "name='" + name + '\'' +
      ", key='" + key + '\'' +
      ", site='" + site + '\'' +
      ", type='" + type + '\'' +
      ", published_at='" + published_at + '\'' +
      ", id='" + id + '\'' +
      '}';
  }
}
