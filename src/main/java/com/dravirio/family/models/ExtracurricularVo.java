/*
 * Holds one extracurricular activity as eight nullable fields and moves it between Android
 * components inside a Parcel. CREATOR builds each instance through the private Parcel constructor,
 * which hands off to readFromParcel. Because of that, writeToParcel and readFromParcel must list
 * the fields in the same order and use the same encodings. Nulls survive the round trip: the six
 * strings go through writeString directly, and the Integer and Boolean fields use in-band markers.
 */
package com.dravirio.family.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ExtracurricularVo implements Parcelable {

    private String type;
    private String name;
    private String age;
    private String price;
    private String place;
    private String time;
    private Integer vacant;
    private Boolean coursing;

    /**
     * Every field starts null, and nothing is defaulted; only the setters fill them afterwards.
     */
    public ExtracurricularVo() {
        this.type = null;
        this.name = null;
        this.age = null;
        this.price = null;
        this.place = null;
        this.time = null;
        this.vacant = null;
        this.coursing = null;
    }

    public ExtracurricularVo(String type, String name, String age, String price, String place, String time, Integer vacant, Boolean coursing) {
        this.type = type;
        this.name = name;
        this.age = age;
        this.price = price;
        this.place = place;
        this.time = time;
        this.vacant = vacant;
        this.coursing = coursing;
    }


    /**
     * Called from CREATOR. The new instance is filled only by readFromParcel, in the order
     * writeToParcel wrote the fields.
     */
    private ExtracurricularVo(Parcel in) {
        readFromParcel(in);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Integer getVacant() {
        return vacant;
    }

    public void setVacant(Integer vacant) {
        this.vacant = vacant;
    }

    public Boolean getCoursing() {
        return coursing;
    }

    public void setCoursing(Boolean coursing) {
        this.coursing = coursing;
    }

    /**
     * Métodos de serializacion
     */
    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeString(this.name);
        dest.writeString(this.age);
        dest.writeString(this.price);
        dest.writeString(this.place);
        dest.writeString(this.time);
        // writeInt takes a primitive and unboxing a null Integer would throw, so a null count is
        // written as Integer.MAX_VALUE instead. A real count equal to Integer.MAX_VALUE therefore
        // reads back as null.
        dest.writeInt(this.vacant != null ? this.vacant : Integer.MAX_VALUE);
        // The Boolean goes as text so that three states fit in one value: true gives "true", false
        // gives "false" and null gives the literal "null".
        dest.writeString(this.coursing == null ? "null" : this.coursing.toString());
    }

    private void readFromParcel(Parcel in) {
        this.type = in.readString();
        this.name = in.readString();
        this.age = in.readString();
        this.price = in.readString();
        this.place = in.readString();
        this.time = in.readString();
        // Undoes the write-side marker: a written 3 reads back as 3, while Integer.MAX_VALUE
        // becomes null.
        this.vacant = in.readInt();
        if (this.vacant == Integer.MAX_VALUE) {
            this.vacant = null;
        }
        String coursingText = in.readString();
        // The text "null", in any case, gives null. Otherwise parseBoolean yields true only for
        // "true" ignoring case, so "false" or any other text gives false.
        this.coursing = coursingText.equalsIgnoreCase("null") ? null : Boolean.parseBoolean(coursingText);
    }

    public static final Creator CREATOR = new Creator() {
        public ExtracurricularVo createFromParcel(Parcel in) {
            return new ExtracurricularVo(in);
        }

        public ExtracurricularVo[] newArray(int size) {
            return new ExtracurricularVo[size];
        }
    };
}
