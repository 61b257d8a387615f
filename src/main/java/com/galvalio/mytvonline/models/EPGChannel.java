/*
 * Channel entry stored in Realm and passed between Android components as a Parcelable. The Parcel
 * constructor and writeToParcel must handle the same fields in the same order and types, since a
 * parcel has no field names. selected_time is not part of the parcel, so a copy rebuilt from one
 * holds 0 there. Booleans travel as single bytes.
 */
package com.galvalio.mytvonline.models;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class EPGChannel extends RealmObject implements Parcelable {
    /**
     * num is the Realm primary key, so each stored channel needs a distinct num.
     */
    @PrimaryKey
    private int num;
    private String name;
    private String stream_type;
    private int stream_id;
    private int previous_id;
    private String stream_icon;
    private String epg_channel_id;
    private String category_id;
    private int tv_archive;
    private String cmd;
    private boolean is_favorite;
    private boolean is_selected;
    private boolean is_lock;
    private long selected_time;

    /**
     * Reads three ints, five strings, an int, two flag bytes, the cmd string and a lock byte,
     * exactly as writeToParcel wrote them; a change in one method must be mirrored in the other,
     * or later fields are read from the wrong place.
     */
    protected EPGChannel(Parcel in) {
        num = in.readInt();
        stream_id = in.readInt();
        previous_id = in.readInt();
        name = in.readString();
        stream_type = in.readString();
        stream_icon = in.readString();
        epg_channel_id = in.readString();
        category_id = in.readString();
        tv_archive = in.readInt();
        // Any non-zero byte reads as true.
        is_favorite = in.readByte() != 0;
        is_selected = in.readByte() != 0;
        cmd = in.readString();
        is_lock = in.readByte() != 0;
    }

    /**
     * Realm needs this public no-argument constructor to create its own instances.
     */
    public EPGChannel() {

    }

    /**
     * The label says Channel, and the favorite, selected, lock and time fields are left out.
     */
    @Override
    public String toString() {
        return "Channel{" +
                "num=" + num +
                ", name='" + name + '\'' +
                ", stream_type='" + stream_type + '\'' +
                ", stream_id='" + stream_id + '\'' +
                ", previous_id='" + previous_id + '\'' +
                ", stream_icon='" + stream_icon + '\'' +
                ", epg_channel_id='" + epg_channel_id + '\'' +
                ", category_id='" + category_id + '\'' +
                ", tv_archive='" + tv_archive + '\'' +
                ", cmd='" + cmd + '\'' +
                '}';
    }

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public boolean isIs_favorite() {
        return is_favorite;
    }

    public void setIs_favorite(boolean is_favorite) {
        this.is_favorite = is_favorite;
    }

    public boolean isIs_selected() {
        return is_selected;
    }

    public void setIs_selected(boolean is_selected) {
        this.is_selected = is_selected;
    }

    public long getSelected_time() {
        return selected_time;
    }

    public void setSelected_time(long selected_time) {
        this.selected_time = selected_time;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStream_type() {
        return stream_type;
    }

    public void setStream_type(String stream_type) {
        this.stream_type = stream_type;
    }

    public int getStream_id() {
        return stream_id;
    }

    public void setStream_id(int stream_id) {
        this.stream_id = stream_id;
    }

    public String getStream_icon() {
        return stream_icon;
    }

    public void setStream_icon(String stream_icon) {
        this.stream_icon = stream_icon;
    }

    public String getEpg_channel_id() {
        return epg_channel_id;
    }

    public void setEpg_channel_id(String epg_channel_id) {
        this.epg_channel_id = epg_channel_id;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public int getTv_archive() {
        return tv_archive;
    }

    public void setTv_archive(int tv_archive) {
        this.tv_archive = tv_archive;
    }

    public boolean isIs_lock() {
        return is_lock;
    }

    public void setIs_lock(boolean is_lock) {
        this.is_lock = is_lock;
    }

    public int getPrevious_id() {
        return previous_id;
    }

    public void setPrevious_id(int previous_id) {
        this.previous_id = previous_id;
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(num);
        dest.writeInt(stream_id);
        dest.writeInt(previous_id);
        dest.writeString(name);
        dest.writeString(stream_type);
        dest.writeString(stream_icon);
        dest.writeString(epg_channel_id);
        dest.writeString(category_id);
        dest.writeInt(tv_archive);
        // Flags are written as 1 or 0 because they are read back with readByte.
        dest.writeByte((byte) (is_favorite ? 1 : 0));
        dest.writeByte((byte) (is_selected ? 1 : 0));
        // cmd comes after the two flag bytes here, so it must also come after them in the Parcel
        // constructor.
        dest.writeString(cmd);
        dest.writeByte((byte) (is_lock ? 1 : 0));

    }

    /**
     * Android finds this static CREATOR to rebuild EPGChannel objects from a Parcel; newArray only
     * allocates an array of nulls.
     */
    public static final Creator<EPGChannel> CREATOR = new Creator<EPGChannel>() {
        @Override
        public EPGChannel createFromParcel(Parcel in) {
            return new EPGChannel(in);
        }

        @Override
        public EPGChannel[] newArray(int size) {
            return new EPGChannel[size];
        }
    };
}
