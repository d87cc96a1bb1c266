/*
 * Holds one bus stop's name, address, order, estimated time and coordinates, and lets it be passed
 * through an Android Parcel. writeToParcel writes the six fields in a fixed sequence and
 * readFromParcel reads them back in that same sequence, so both must change together. Null Integer
 * and Double fields are written as their type's MAX_VALUE and turned back into null on read.
 */
package com.dravirio.family.models;

import android.os.Parcel;
import android.os.Parcelable;

public class _BusStopVoOld implements Parcelable {

    private String name;
    private String address;
    private Integer order;
    private String estimatedTime;
    private Double longitude;
    private Double latitude;

    public _BusStopVoOld() {
        this.name = null;
        this.address = null;
        this.order = null;
        this.estimatedTime = null;
        this.longitude = null;
        this.latitude = null;
    }

    public _BusStopVoOld(String name, String address, Integer order, String estimatedTime, Double longitude, Double latitude) {
        this.name = name;
        this.address = address;
        this.order = order;
        this.estimatedTime = estimatedTime;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    // PARCEABLE VIEW
    private _BusStopVoOld(Parcel in) {
        // Fields are filled in the same order writeToParcel wrote them; a mismatch would shift
        // every later value.
        readFromParcel(in);
    }

    /**
     * Lets the Parcel framework rebuild instances and arrays of this type; each instance comes
     * from the private Parcel constructor.
     */
    public static final Parcelable.Creator CREATOR =
            new Parcelable.Creator() {
                @Override
                public _BusStopVoOld createFromParcel(Parcel source) {
                    return new _BusStopVoOld(source);
                }

                @Override
                public _BusStopVoOld[] newArray(int length) {
                    return new _BusStopVoOld[length];
                }
            };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public String getEstimatedTime() {
        return estimatedTime;
    }

    public void setEstimatedTime(String estimatedTime) {
        this.estimatedTime = estimatedTime;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(address);
        // A Parcel int cannot hold null, so a missing order is sent as Integer.MAX_VALUE; a real
        // order of that value will also read back as null.
        dest.writeInt(order != null ? order : Integer.MAX_VALUE);
        dest.writeString(estimatedTime);
        // The same sentinel rule applies to both coordinates, using Double.MAX_VALUE.
        dest.writeDouble(longitude != null ? longitude : Double.MAX_VALUE);
        dest.writeDouble(latitude != null ? latitude : Double.MAX_VALUE);
    }

    private void readFromParcel(Parcel in) {
        this.name = in.readString();
        this.address = in.readString();
        this.order = in.readInt();
        // order is unboxed here, so this is a numeric comparison with the sentinel, not a
        // reference check.
        if (this.order == Integer.MAX_VALUE) {
            this.order = null;
        }
        this.estimatedTime = in.readString();
        this.longitude = in.readDouble();
        // Exact equality is enough because the sentinel is written and read back as the same
        // double.
        if (this.longitude == Double.MAX_VALUE) {
            this.longitude = null;
        }
        this.latitude = in.readDouble();
        if (this.latitude == Double.MAX_VALUE) {
            this.latitude = null;
        }
    }
}
