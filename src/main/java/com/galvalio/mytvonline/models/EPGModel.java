/*
 * Stores a programme-guide entry in Realm, with the same fields as EPGEvent plus startTime and
 * endTime strings kept beside the millisecond start_time and end_time. Every public getter and
 * setter goes through a realmGet$ or realmSet$ method from the proxy interface. On a plain
 * instance those methods touch the Java fields; on a Realm-managed proxy the overriding versions
 * read and write the database instead. Parcelable lets an instance move between Android
 * components, with writeToParcel and the Parcel constructor sharing one field order.
 */
package com.galvalio.mytvonline.models;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.tv_futuretvonline_tv_models_EPGModelRealmProxyInterface;

/**
 * Extending RealmObject makes the class a Realm model; the proxy interface declares the realmGet$
 * and realmSet$ accessors that a managed proxy subclass overrides.
 */
public class EPGModel extends RealmObject implements Parcelable,
        tv_futuretvonline_tv_models_EPGModelRealmProxyInterface {

    private long uid;
    private String connection_id;

    private String programme_title;
    private String programme_desc;
    private String epg_channel_id; //epg channel id

    /**
     * These are text forms of the start and end, stored separately from the millisecond values
     * below; nothing here converts between the two.
     */
    private String startTime;
    private String endTime;

    private long start_time; // start in milli seconds
    private long end_time; //end in milli seconds

    private boolean selected;

    /**
     * When the running object is a Realm proxy it gets its object context injected first; for an
     * ordinary new instance the check is false and nothing happens.
     */
    public EPGModel() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Does the same context step as the no-argument constructor, before any setter below runs.
     */
    protected EPGModel(Parcel in) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Values go through the setters, not the fields, in the exact order writeToParcel writes
        // them: uid, four strings, the two time strings, the two millisecond longs, then a byte
        // for selected. Moving one shifts every later value.
        setUid(in.readLong());
        setConnection_id(in.readString());
        setProgramme_title(in.readString());
        setProgramme_desc(in.readString());
        setEpg_channel_id(in.readString());
        setStartTime(in.readString());
        setEndTime(in.readString());
        setStart_time(in.readLong());
        setEnd_time(in.readLong());
        // Any nonzero byte reads back as selected.
        setSelected(in.readByte() != 0);
    }

    public long getUid() {
        return realmGet$uid();
    }

    public void setUid(long uid) {
        realmSet$uid(uid);
    }

    public String getConnection_id() {
        return realmGet$connection_id();
    }

    public void setConnection_id(String connection_id) {
        realmSet$connection_id(connection_id);
    }

    public String getProgramme_title() {
        return realmGet$programme_title();
    }

    public void setProgramme_title(String programme_title) {
        realmSet$programme_title(programme_title);
    }

    public String getProgramme_desc() {
        return realmGet$programme_desc();
    }

    public void setProgramme_desc(String programme_desc) {
        realmSet$programme_desc(programme_desc);
    }

    public String getEpg_channel_id() {
        return realmGet$epg_channel_id();
    }

    public void setEpg_channel_id(String epg_channel_id) {
        realmSet$epg_channel_id(epg_channel_id);
    }

    public long getStart_time() {
        return realmGet$start_time();
    }

    public void setStart_time(long start_time) {
        realmSet$start_time(start_time);
    }

    public long getEnd_time() {
        return realmGet$end_time();
    }

    public void setEnd_time(long end_time) {
        realmSet$end_time(end_time);
    }

    public String getStartTime() {
        return realmGet$startTime();
    }

    public void setStartTime(String startTime) {
        realmSet$startTime(startTime);
    }

    public String getEndTime() {
        return realmGet$endTime();
    }

    public void setEndTime(String endTime) {
        realmSet$endTime(endTime);
    }

    /**
     * Reads through realmGet$ so a managed object is checked against its stored times; both bounds
     * are inclusive, so a programme is still current at exactly its end_time.
     */
    public boolean isCurrent(){
        long now = System.currentTimeMillis();
        return  now >= realmGet$start_time() && now <= realmGet$end_time();
    }

    public boolean isSelected() {
        return realmGet$selected();
    }

    public void setSelected(boolean selected) {
        realmSet$selected(selected);
    }

    /**
     * Goes through the realmGet$ accessors so a managed instance prints its stored values.
     */
    @Override
    public String toString() {
        return "EPGModel{" +
                "uid=" + realmGet$uid() +
                ", connection_id=" + realmGet$connection_id() +
                ", programme_title='" + realmGet$programme_title() + '\'' +
                ", programme_desc='" + realmGet$programme_desc() + '\'' +
                ", epg_channel_id='" + realmGet$epg_channel_id() + '\'' +
                ", startTime='" + realmGet$startTime() + '\'' +
                ", endTime='" + realmGet$endTime() + '\'' +
                ", start_time=" + realmGet$start_time() +
                ", end_time=" + realmGet$end_time() +
                '}';
    }

    public static final Creator<EPGModel> CREATOR = new Creator<EPGModel>() {
        @Override
        public EPGModel createFromParcel(Parcel in) {
            return new EPGModel(in);
        }

        @Override
        public EPGModel[] newArray(int size) {
            return new EPGModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Uses the public getters, so a managed instance has its stored values copied into the parcel.
     * The receiving side rebuilds a plain, unmanaged EPGModel through CREATOR.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(getUid());
        parcel.writeString(getConnection_id());
        parcel.writeString(getProgramme_title());
        parcel.writeString(getProgramme_desc());
        parcel.writeString(getEpg_channel_id());
        parcel.writeString(getStartTime());
        parcel.writeString(getEndTime());
        parcel.writeLong(getStart_time());
        parcel.writeLong(getEnd_time());
        parcel.writeByte((byte) (isSelected() ? 1 : 0));
    }

    /**
     * These accessors only touch the plain Java fields and are the layer a Realm proxy replaces.
     * Code that must work on managed objects should call them or the public getters rather than
     * the fields.
     */
    @Override
    public String realmGet$connection_id() {
        return connection_id;
    }

    @Override
    public String realmGet$endTime() {
        return endTime;
    }

    @Override
    public long realmGet$end_time() {
        return end_time;
    }

    @Override
    public String realmGet$epg_channel_id() {
        return epg_channel_id;
    }

    @Override
    public String realmGet$programme_desc() {
        return programme_desc;
    }

    @Override
    public String realmGet$programme_title() {
        return programme_title;
    }

    @Override
    public boolean realmGet$selected() {
        return selected;
    }

    @Override
    public String realmGet$startTime() {
        return startTime;
    }

    @Override
    public long realmGet$start_time() {
        return start_time;
    }

    @Override
    public long realmGet$uid() {
        return uid;
    }

    /**
     * These setters store straight into the fields on an unmanaged instance. On a managed proxy
     * the write goes to the database, which Realm allows only inside a write transaction.
     */
    @Override
    public void realmSet$connection_id(String connection_id) {
        this.connection_id = connection_id;
    }

    @Override
    public void realmSet$endTime(String endTime) {
        this.endTime = endTime;
    }

    @Override
    public void realmSet$end_time(long end_time) {
        this.end_time = end_time;
    }

    @Override
    public void realmSet$epg_channel_id(String epg_channel_id) {
        this.epg_channel_id = epg_channel_id;
    }

    @Override
    public void realmSet$programme_desc(String programme_desc) {
        this.programme_desc = programme_desc;
    }

    @Override
    public void realmSet$programme_title(String programme_title) {
        this.programme_title = programme_title;
    }

    @Override
    public void realmSet$selected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public void realmSet$startTime(String startTime) {
        this.startTime = startTime;
    }

    @Override
    public void realmSet$start_time(long start_time) {
        this.start_time = start_time;
    }

    @Override
    public void realmSet$uid(long uid) {
        this.uid = uid;
    }
}
