/*
 * Holds a start and end string pair and converts it to and from org.json objects and Android
 * Parcels. The strings are stored as received, with no parsing and no check that start comes
 * before end. fromJson and toJSON use the same two keys, so a value written by toJSON reads back
 * unchanged.
 */
package com.dravirio.family.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YearCalendarVo implements Parcelable {
    private static final String JSON_FIELD_DATE_START = "start";
    private static final String JSON_FIELD_DATE_END = "end";

    private String start;
    private String end;

    public YearCalendarVo() {
        setStart(null);
        setEnd(null);
    }

    public YearCalendarVo(String start, String end) {
        this.start = start;
        this.end = end;
    }

    /**
     * Returns null for a null or empty object; a missing key or an explicit JSON null leaves that
     * field null.
     */
    public static YearCalendarVo fromJson(JSONObject jsonObject) {
        YearCalendarVo calendarYear = null;

        if (jsonObject != null && jsonObject.length() > 0) {
            try {
                calendarYear = new YearCalendarVo();

                calendarYear.setStart(jsonObject.isNull(YearCalendarVo.JSON_FIELD_DATE_START) ? null : jsonObject.getString(YearCalendarVo.JSON_FIELD_DATE_START));
                calendarYear.setEnd(jsonObject.isNull(YearCalendarVo.JSON_FIELD_DATE_END) ? null : jsonObject.getString(YearCalendarVo.JSON_FIELD_DATE_END));
            } catch (JSONException e) {
                e.printStackTrace();
                calendarYear = null;
            }
        }

        return calendarYear;
    }

    /**
     * A null or empty array gives an empty list, and an element that is not an object makes the
     * whole result null. Results are added as returned, so an empty object adds a null entry.
     */
    public static List<YearCalendarVo> fromJson(JSONArray jsonArray) {
        List<YearCalendarVo> yearCalendar = new ArrayList<YearCalendarVo>();

        if (jsonArray != null) {
            try {
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        yearCalendar.add(YearCalendarVo.fromJson(jsonArray.getJSONObject(i)));
                    }
                }
            } catch (JSONException ex) {
                yearCalendar = null;
                ex.printStackTrace();
            }
        }

        return yearCalendar;
    }

    /**
     * A null or empty list gives an empty array; an item whose conversion throws is skipped and
     * the rest are still added.
     */
    public static JSONArray toJsonArray(List<YearCalendarVo> yearCalendar) {
        JSONArray jsonYearCalendar = new JSONArray();

        if (yearCalendar != null && yearCalendar.size() > 0) {
            for (YearCalendarVo item : yearCalendar) {
                try {
                    jsonYearCalendar.put(item.toJSON());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return jsonYearCalendar;
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject item = new JSONObject();

        try {
            // JSONObject.NULL keeps the key present for null fields, and fromJson reads it back as
            // null.
            item.put(YearCalendarVo.JSON_FIELD_DATE_START, this.start == null ? JSONObject.NULL : this.start);
            item.put(YearCalendarVo.JSON_FIELD_DATE_END, this.end == null ? JSONObject.NULL : this.end);
        } catch (JSONException e) {
            e.printStackTrace();
            item = null;
        }
        return item;
    }


    ///** Parcelable **///

    private YearCalendarVo(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator CREATOR = new Creator() {
        public YearCalendarVo createFromParcel(Parcel in) {
            return new YearCalendarVo(in);
        }

        public YearCalendarVo[] newArray(int size) {
            return new YearCalendarVo[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    /**
     * Must stay in step with readFromParcel, start then end; Parcel string writes carry null
     * through, so no sentinel is needed here.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.start);
        out.writeString(this.end);
    }

    private void readFromParcel(Parcel in) {
        this.start = in.readString();
        this.end = in.readString();
    }



    ///** Getters and Setters **///

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }
}
