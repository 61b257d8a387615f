// Stand-in for Realm's generated io.realm.tv_futuretvonline_tv_models_EPGModelRealmProxyInterface (the native library can't run on a desktop JVM).
package io.realm;

public interface tv_futuretvonline_tv_models_EPGModelRealmProxyInterface {
    long realmGet$uid();
    void realmSet$uid(long value);
    String realmGet$connection_id();
    void realmSet$connection_id(String value);
    String realmGet$programme_title();
    void realmSet$programme_title(String value);
    String realmGet$programme_desc();
    void realmSet$programme_desc(String value);
    String realmGet$epg_channel_id();
    void realmSet$epg_channel_id(String value);
    String realmGet$startTime();
    void realmSet$startTime(String value);
    String realmGet$endTime();
    void realmSet$endTime(String value);
    long realmGet$start_time();
    void realmSet$start_time(long value);
    long realmGet$end_time();
    void realmSet$end_time(long value);
    boolean realmGet$selected();
    void realmSet$selected(boolean value);
}
