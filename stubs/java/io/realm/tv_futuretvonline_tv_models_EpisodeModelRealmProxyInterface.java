// Stand-in for Realm's generated io.realm.tv_futuretvonline_tv_models_EpisodeModelRealmProxyInterface (the native library can't run on a desktop JVM).
package io.realm;

import com.galvalio.mytvonline.models.EpisodeInfoModel;

public interface tv_futuretvonline_tv_models_EpisodeModelRealmProxyInterface {
    String realmGet$episode_num();
    void realmSet$episode_num(String value);
    String realmGet$title();
    void realmSet$title(String value);
    String realmGet$container_extension();
    void realmSet$container_extension(String value);
    int realmGet$season();
    void realmSet$season(int value);
    String realmGet$id();
    void realmSet$id(String value);
    String realmGet$url();
    void realmSet$url(String value);
    EpisodeInfoModel realmGet$info();
    void realmSet$info(EpisodeInfoModel value);
    String realmGet$category_name();
    void realmSet$category_name(String value);
    String realmGet$stream_icon();
    void realmSet$stream_icon(String value);
    String realmGet$season_name();
    void realmSet$season_name(String value);
    String realmGet$series_name();
    void realmSet$series_name(String value);
}
