/*
 * Holds one year entry of description, code and category, converts it to and from org.json objects
 * and Android Parcels, and builds lookup maps from a JSON array. The list and map builders each
 * call fromJson per element and leave out elements that give null, while an element that is not an
 * object turns the whole result null. compareTo orders entries by code in descending string order.
 */
package com.dravirio.family.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YearVo implements Parcelable, Comparable<YearVo> {
    /**
     * Keys shared by fromJson and toJSON, so an object written by toJSON reads back unchanged.
     */
    private static final String JSON_FIELD_YEAR_DESCRIPTION = "val";
    private static final String JSON_FIELD_YEAR_CODE = "code";
    private static final String JSON_FIELD_YEAR_CATEGORY = "category";

    /**
     * Category value offered to callers; nothing in this class sets or compares against it.
     */
    public static final String JSON_FIELD_YEAR_CATEGORY_CURRENT = "CURRENT";

    private String description;
    private String code;
    private String category;

    public YearVo() {
        setDescription(null);
        setCode(null);
        setCategory(null);
    }

    public YearVo(String description, String code, String category) {
        this.description = description;
        this.code = code;
        this.category = category;
    }

    /**
     * Returns null for a null or empty object, which is how the list and map builders recognise
     * entries to leave out. A missing key or explicit JSON null leaves that field null.
     */
    public static YearVo fromJson(JSONObject jsonObject) {
        YearVo year = null;

        if (jsonObject != null && jsonObject.length() > 0) {
            try {
                year = new YearVo();

                year.setDescription(jsonObject.isNull(YearVo.JSON_FIELD_YEAR_DESCRIPTION) ? null : jsonObject.getString(YearVo.JSON_FIELD_YEAR_DESCRIPTION));
                year.setCode(jsonObject.isNull(YearVo.JSON_FIELD_YEAR_CODE) ? null : jsonObject.getString(YearVo.JSON_FIELD_YEAR_CODE));
                year.setCategory(jsonObject.isNull(YearVo.JSON_FIELD_YEAR_CATEGORY) ? null : jsonObject.getString(YearVo.JSON_FIELD_YEAR_CATEGORY));
            } catch (JSONException e) {
                e.printStackTrace();
                year = null;
            }
        }

        return year;
    }

    /**
     * A null or empty array gives an empty list. A non-object element makes the whole result null.
     * Empty objects are left out.
     */
    public static List<YearVo> fromJson(JSONArray jsonArray) {
        List<YearVo> years = new ArrayList<YearVo>();

        if (jsonArray != null) {
            try {
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        YearVo year = YearVo.fromJson(jsonArray.getJSONObject(i));
                        if (year != null) {
                            years.add(year);
                        }
                    }
                }
            } catch (JSONException ex) {
                years = null;
                ex.printStackTrace();
            }
        }

        return years;
    }

    /**
     * Builds a map from code to description. If two entries share a code, the later one wins.
     * HashMap keeps no order, so sort separately if the display needs it. A non-object element
     * turns the whole result null; empty objects are left out.
     */
    public static Map<String, String> mapFromJson(JSONArray jsonArray) {
        Map<String, String> yearsMap = new HashMap<String, String>();
        YearVo year = null;

        if (jsonArray != null) {
            try {
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        year = YearVo.fromJson(jsonArray.getJSONObject(i));

                        if (year != null) {
                            // HashMap accepts a null key, so an entry without a code is stored
                            // under null.
                            yearsMap.put(year.getCode(), year.getDescription());
                        }
                    }
                }
            } catch (JSONException ex) {
                yearsMap = null;
                ex.printStackTrace();
            }
        }

        return yearsMap;
    }

    /**
     * Maps description to code, the reverse of mapFromJson. If two entries share a description,
     * the later code wins, so the two maps are exact inverses only when codes and descriptions are
     * both unique. A null or empty array gives an empty map, a non-object element makes the result
     * null, and empty objects are left out.
     */
    public static Map<String, String> mapInverseFromJson(JSONArray jsonArray) {
        Map<String, String> yearsInverseMap = new HashMap<String, String>();
        YearVo year = null;

        if (jsonArray != null) {
            try {
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        year = YearVo.fromJson(jsonArray.getJSONObject(i));

                        if (year != null) {
                            yearsInverseMap.put(year.getDescription(), year.getCode());
                        }
                    }
                }
            } catch (JSONException ex) {
                yearsInverseMap = null;
                ex.printStackTrace();
            }
        }

        return yearsInverseMap;
    }

    /**
     * A null or empty list gives an empty array; items keep list order with no sorting, and an
     * item whose conversion throws is skipped.
     */
    public static JSONArray toJsonArray(List<YearVo> years) {
        JSONArray jsonYears = new JSONArray();

        if (years != null && years.size() > 0) {
            for (YearVo item : years) {
                try {
                    jsonYears.put(item.toJSON());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return jsonYears;
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject item = new JSONObject();

        try {
            item.put(YearVo.JSON_FIELD_YEAR_DESCRIPTION, this.description == null ? JSONObject.NULL : this.description);
            item.put(YearVo.JSON_FIELD_YEAR_CODE, this.code == null ? JSONObject.NULL : this.code);
            item.put(YearVo.JSON_FIELD_YEAR_CATEGORY, this.category == null ? JSONObject.NULL : this.category);
        } catch (JSONException e) {
            e.printStackTrace();
            item = null;
        }
        return item;
    }


    ///** Parcelable **///

    private YearVo(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator CREATOR = new Creator() {
        public YearVo createFromParcel(Parcel in) {
            return new YearVo(in);
        }

        public YearVo[] newArray(int size) {
            return new YearVo[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    /**
     * Order must match readFromParcel: description, code, category.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.description);
        out.writeString(this.code);
        out.writeString(this.category);
    }

    private void readFromParcel(Parcel in) {
        this.description = in.readString();
        this.code = in.readString();
        this.category = in.readString();
    }



    ///** Getters and Setters **///

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }



    ///** Interface Comparable **///

    // Descending order by code
    @Override
    public int compareTo(YearVo yearVo) {
        // Negating String.compareTo reverses the natural order, which compares characters rather
        // than numbers: "9" sorts before "10" because '9' is greater than '1'. Both codes must be
        // non-null, or a NullPointerException is thrown.
        return -(this.code.compareTo(yearVo.getCode()));
    }
}
