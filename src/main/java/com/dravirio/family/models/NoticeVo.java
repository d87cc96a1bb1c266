/*
 * Holds a notice and passes it between Android components as a Parcel; the notice has a sender,
 * receiver, title, message text, time, date and center name, all as strings. Unlike the menu
 * models it has no JSON conversion. Because every field is a String, no null markers are needed:
 * writeString and readString carry nulls directly.
 */
package com.dravirio.family.models;

import android.os.Parcel;
import android.os.Parcelable;

public class NoticeVo implements Parcelable {

    /**
     * Rebuilds instances through the private Parcel constructor.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public NoticeVo createFromParcel(Parcel in) {
            return new NoticeVo(in);
        }

        @Override
        public NoticeVo[] newArray(int size) {
            return new NoticeVo[size];
        }
    };

    private String sender;
    private String receiver;
    private String title;
    private String msg;
    private String time;
    private String date;
    private String nameCenter;

    public NoticeVo(){
        this.sender = null;
        this.receiver = null;
        this.title = null;
        this.msg = null;
        this.time = null;
        this.date = null;
        this.nameCenter = null;
    }

    /**
     * Parameter order differs from field order: msg comes last, after nameCenter, so callers must
     * pass the message as the seventh argument.
     */
    public NoticeVo(String sender, String receiver, String title, String time, String date, String nameCenter, String msg) {
        this.sender = sender;
        this.receiver = receiver;
        this.title = title;
        this.msg = msg;
        this.time = time;
        this.date = date;
        this.nameCenter = nameCenter;
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    private NoticeVo(Parcel in) {
        readFromParcel(in);
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getNameCenter() {
        return nameCenter;
    }

    public void setNameCenter(String nameCenter) {
        this.nameCenter = nameCenter;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (sender, receiver, title, msg, time, date, nameCenter) must match
        // readFromParcel exactly; it is not the constructor's order.
        dest.writeString(sender);
        dest.writeString(receiver);
        dest.writeString(title);
        dest.writeString(msg);
        dest.writeString(time);
        dest.writeString(date);
        dest.writeString(nameCenter);
    }

    /**
     * Reads in writeToParcel's order. Because every field is a string, swapping two lines would
     * silently exchange their values rather than fail.
     */
    private void readFromParcel(Parcel source) {
        this.sender = source.readString();
        this.receiver = source.readString();
        this.title = source.readString();
        this.msg = source.readString();
        this.time = source.readString();
        this.date = source.readString();
        this.nameCenter = source.readString();
    }
}
