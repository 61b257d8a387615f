/*
 * Holds one programme-guide entry: title, description, channel id and a start and end in
 * milliseconds. From those two times it works out whether the entry is airing, how far along it
 * is, its length in minutes and a display range. It implements Parcelable so it can be passed
 * between Android components; writeToParcel and the Parcel constructor must keep the same field
 * order, and CREATOR ties the two together. A selected flag is kept for the caller's use and
 * survives parceling.
 */
package com.galvalio.mytvonline.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.galvalio.mytvonline.utils.Utils;

public class EPGEvent implements Parcelable {

    private long uid;
    private String connection_id;

    private String programme_title;
    private String programme_desc;
    private String epg_channel_id; //epg channel id

    private long start_time; // start in milli seconds format
    private long end_time; //end in milli seconds

    private boolean selected;

    public EPGEvent() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later value.
     */
    protected EPGEvent(Parcel in) {
        uid = in.readLong();
        connection_id = in.readString();
        programme_title = in.readString();
        programme_desc = in.readString();
        epg_channel_id = in.readString();
        start_time = in.readLong();
        end_time = in.readLong();
        // Selected travels as a single byte, so any nonzero value reads back as true.
        selected = in.readByte() != 0;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getConnection_id() {
        return connection_id;
    }

    public void setConnection_id(String connection_id) {
        this.connection_id = connection_id;
    }

    public String getProgramme_title() {
        return programme_title;
    }

    public void setProgramme_title(String programme_title) {
        this.programme_title = programme_title;
    }

    public String getProgramme_desc() {
        return programme_desc;
    }

    public void setProgramme_desc(String programme_desc) {
        this.programme_desc = programme_desc;
    }

    public String getEpg_channel_id() {
        return epg_channel_id;
    }

    public void setEpg_channel_id(String epg_channel_id) {
        this.epg_channel_id = epg_channel_id;
    }

    public long getStart_time() {
        return start_time;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    /**
     * Both bounds are inclusive, so at exactly end_time the event still counts as current.
     */
    public boolean isCurrent(){
        long now = System.currentTimeMillis();
        return  now >= start_time && now <= end_time;
    }

    /**
     * Gives the percentage of the slot already elapsed, using integer math on milliseconds. For
     * example, start 0, end 3,600,000 and now 900,000 give 900,000*100/3,600,000 = 25. Before the
     * start the result is negative and after the end it exceeds 100, since nothing clamps it.
     */
    public int getProgress(){

        long now = System.currentTimeMillis();

        return (int) ((now - start_time) * 100 / (end_time - start_time));
    }

    /**
     * Gives whole minutes, truncated: a 5,400,000 ms slot gives 90, and 119,999 ms gives 1.
     */
    public int getDuration(){
        return (int) ((end_time - start_time)/1000/60);
    }

    /**
     * Formats each end through Utils.Offset with false as the second argument and joins the two
     * with a dash.
     */
    public String getProgramTime(){
        return Utils.Offset(start_time, false) + " - " + Utils.Offset(end_time, false);
    }


    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        return "EPGModel{" +
                "uid=" + uid +
                ", connection_id=" + connection_id +
                ", programme_title='" + programme_title + '\'' +
                ", programme_desc='" + programme_desc + '\'' +
                ", epg_channel_id='" + epg_channel_id + '\'' +
                ", start_time=" + start_time +
                ", end_time=" + end_time +
                '}';
    }

    public static final Creator<EPGEvent> CREATOR = new Creator<EPGEvent>() {
        @Override
        public EPGEvent createFromParcel(Parcel in) {
            return new EPGEvent(in);
        }

        @Override
        public EPGEvent[] newArray(int size) {
            return new EPGEvent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order here is the contract that the Parcel constructor reads back.
        parcel.writeLong(uid);
        parcel.writeString(connection_id);
        parcel.writeString(programme_title);
        parcel.writeString(programme_desc);
        parcel.writeString(epg_channel_id);
        parcel.writeLong(start_time);
        parcel.writeLong(end_time);
        parcel.writeByte((byte) (selected ? 1 : 0));
    }
}
