/*
 * Stores one episode in Realm and can also be Java-serialized. It holds title, number, season, id,
 * container extension, url, stream icon, category, season and series names, plus a nested
 * EpisodeInfoModel. All public accessors go through the realmGet$ and realmSet$ methods of the
 * proxy interface, so a plain instance uses its Java fields while a Realm-managed proxy reads and
 * writes the database. Five of the string getters turn a null into an empty string; the others
 * pass null through.
 */
package com.galvalio.mytvonline.models;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.tv_futuretvonline_tv_models_EpisodeModelRealmProxyInterface;

import java.io.Serializable;

public class EpisodeModel extends RealmObject implements Serializable,
        tv_futuretvonline_tv_models_EpisodeModelRealmProxyInterface {

    /**
     * With default Gson settings, fields without SerializedName are matched by field name. The
     * annotated fields below use keys equal to their names, so renaming changes the expected key
     * only for unannotated fields such as this one.
     */
    private String episode_num;

    @SerializedName("title")
    private String title;

    @SerializedName("container_extension")
    private String container_extension;

    /**
     * Season is a primitive int, so it reads as 0 when absent rather than null.
     */
    @SerializedName("season")
    private int season;

    @SerializedName("id")
    private String id;

    private String url;


    /**
     * Holds a nested EpisodeInfoModel; getInfo can return null, since it gets no empty-value
     * fallback.
     */
    private EpisodeInfoModel info;

    private String category_name;

    private String stream_icon;

    private String season_name;
    private String series_name;

    /**
     * Injects the Realm object context when the instance is a managed proxy; for an object built
     * with new the test is false and nothing runs.
     */
    public EpisodeModel() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getId() {
        return realmGet$id();
    }

    public void setId(String id) {
        realmSet$id(id);
    }

    public String getEpisode_num() {
        return realmGet$episode_num();
    }

    public void setEpisode_num(String episode_num) {
        realmSet$episode_num(episode_num);
    }

    public String getTitle() {
        return realmGet$title();
    }

    public void setTitle(String title) {
        realmSet$title(title);
    }

    public String getContainer_extension() {
        return realmGet$container_extension();
    }

    public void setContainer_extension(String container_extension) {
        realmSet$container_extension(container_extension);
    }

    public int getSeason() {
        return realmGet$season();
    }

    public void setSeason(int season) {
        realmSet$season(season);
    }

    public EpisodeInfoModel getInfo() {
        return realmGet$info();
    }

    public void setInfo(EpisodeInfoModel info) {
        realmSet$info(info);
    }

    /**
     * This and the next four getters return an empty string instead of null, so callers can
     * concatenate or compare without a null check. Id, title, episode_num, container_extension and
     * info get no such fallback.
     */
    public String getCategory_name() {
        return realmGet$category_name() == null? "" : realmGet$category_name();
    }

    public void setCategory_name(String category_name) {
        realmSet$category_name(category_name);
    }

    public String getUrl() {
        return realmGet$url() == null? "" : realmGet$url();
    }

    public void setUrl(String url) {
        realmSet$url(url);
    }

    public String getStream_icon() {
        return realmGet$stream_icon() == null? "" : realmGet$stream_icon();
    }

    public void setStream_icon(String stream_icon) {
        realmSet$stream_icon(stream_icon);
    }

    public String getSeason_name() {
        return realmGet$season_name() == null? "" : realmGet$season_name();
    }

    public void setSeason_name(String season_name) {
        realmSet$season_name(season_name);
    }

    public String getSeries_name() {
        return realmGet$series_name() == null? "" : realmGet$series_name();
    }

    public void setSeries_name(String series_name) {
        realmSet$series_name(series_name);
    }

    /**
     * These accessors touch only the Java fields; a Realm proxy subclass overrides them, which is
     * why the public methods route through them instead of using the fields directly.
     */
    @Override
    public String realmGet$category_name() {
        return category_name;
    }

    @Override
    public String realmGet$container_extension() {
        return container_extension;
    }

    @Override
    public String realmGet$episode_num() {
        return episode_num;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public EpisodeInfoModel realmGet$info() {
        return info;
    }

    @Override
    public int realmGet$season() {
        return season;
    }

    @Override
    public String realmGet$season_name() {
        return season_name;
    }

    @Override
    public String realmGet$series_name() {
        return series_name;
    }

    @Override
    public String realmGet$stream_icon() {
        return stream_icon;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public String realmGet$url() {
        return url;
    }

    /**
     * Setters write straight through with no null check, so a null stored here comes back as an
     * empty string from the five defaulting getters but as null from the rest.
     */
    @Override
    public void realmSet$category_name(String category_name) {
        this.category_name = category_name;
    }

    @Override
    public void realmSet$container_extension(String container_extension) {
        this.container_extension = container_extension;
    }

    @Override
    public void realmSet$episode_num(String episode_num) {
        this.episode_num = episode_num;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$info(EpisodeInfoModel info) {
        this.info = info;
    }

    @Override
    public void realmSet$season(int season) {
        this.season = season;
    }

    @Override
    public void realmSet$season_name(String season_name) {
        this.season_name = season_name;
    }

    @Override
    public void realmSet$series_name(String series_name) {
        this.series_name = series_name;
    }

    @Override
    public void realmSet$stream_icon(String stream_icon) {
        this.stream_icon = stream_icon;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }

    @Override
    public void realmSet$url(String url) {
        this.url = url;
    }
}
