/*
 * Represents one image entry made of url, type, description and link strings, and converts it
 * between JSON, Parcel and object form. fromJson(JSONObject) and toJSON map the four fields onto
 * the keys "url", "imgType", "description" and "lnkAndroid". The array overloads apply those
 * conversions element by element. ImageCarouselVo uses the public type constants to pick splash
 * and carousel entries, and uses CREATOR to rebuild its list from a Parcel.
 */
package com.dravirio.family.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageVo implements Parcelable {

    private static final String JSON_FIELD_IMAGES_URL = "url";
    private static final String JSON_FIELD_IMAGES_TYPE = "imgType";
    private static final String JSON_FIELD_IMAGES_DESCRIPTION = "description";
    private static final String JSON_FIELD_IMAGES_LINK = "lnkAndroid";

    /**
     * ImageCarouselVo compares the type field against these two constants: the splash constant
     * with equalsIgnoreCase, and the carousel constant as a case-sensitive prefix.
     */
    public static final String JSON_FIELD_IMAGES_TYPE_SPLASH = "SPLASH";
    public static final String JSON_FIELD_IMAGES_TYPE_CAROUSEL = "CARROSEL";

    private String url;
    private String type;
    private String description;
    private String link;

    /**
     * Private, so outside the class instances come only from the full constructor, the JSON parser
     * or CREATOR.
     */
    private ImageVo() {
        this.url = null;
        this.type = null;
        this.description = null;
        this.link = null;
    }

    public ImageVo(String url, String type, String description, String link) {
        this.url = url;
        this.type = type;
        this.description = description;
        this.link = link;
    }

    /**
     * A null or empty object gives null. A missing or JSON-null key leaves that field null, and
     * any other value is read with getString. A JSONException discards the partly filled object
     * and returns null.
     */
    public static ImageVo fromJson(JSONObject jsonObject){
        ImageVo imageVo = null;
        if (jsonObject != null && jsonObject.length() > 0){
            try {
                imageVo = new ImageVo();
                imageVo.setUrl(jsonObject.isNull(JSON_FIELD_IMAGES_URL) ? null : jsonObject.getString(JSON_FIELD_IMAGES_URL));
                imageVo.setType(jsonObject.isNull(JSON_FIELD_IMAGES_TYPE) ? null : jsonObject.getString(JSON_FIELD_IMAGES_TYPE));
                imageVo.setDescription(jsonObject.isNull(JSON_FIELD_IMAGES_DESCRIPTION) ? null : jsonObject.getString(JSON_FIELD_IMAGES_DESCRIPTION));
                imageVo.setLink(jsonObject.isNull(JSON_FIELD_IMAGES_LINK) ? null : jsonObject.getString(JSON_FIELD_IMAGES_LINK));
            } catch (JSONException e) {
                imageVo = null;
                e.printStackTrace();
            }
        }
        return imageVo;
    }

    /**
     * Keeps one slot per array element, in array order. For example, an empty object at index 1
     * adds null at index 1. A non-object element makes getJSONObject throw, which makes the whole
     * result null. A null array gives an empty list.
     */
    public static List<ImageVo> fromJson(JSONArray jsonArray){
        List<ImageVo> imageVoList = new ArrayList<>();
        if (jsonArray != null){
            try {
                if (jsonArray.length() > 0){
                    for(int i=0; i<jsonArray.length(); i++){
                        imageVoList.add(fromJson(jsonArray.getJSONObject(i)));
                    }
                }
            } catch (JSONException e) {
                imageVoList = null;
                e.printStackTrace();
            }
        }
        return imageVoList;
    }

    /**
     * A null or empty list gives an empty array. Null entries and elements whose conversion throws
     * are left out, so the array can be shorter than the list.
     */
    public static JSONArray toJsonArray(List<ImageVo> imageVoList) {
        JSONArray jsonArray = new JSONArray();
        if (imageVoList != null && imageVoList.size() > 0){
            for (ImageVo imageVo : imageVoList) {
                if (imageVo == null) continue;
                try {
                    jsonArray.put(imageVo.toJSON());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonArray;
    }

    /**
     * Uses the same keys as fromJson and writes nulls as JSONObject.NULL, so every key is present
     * and parsing the result gives back the same field values. A put failure is caught here and
     * returned as null rather than thrown.
     */
    public JSONObject toJSON() throws JSONException{
        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put(JSON_FIELD_IMAGES_URL, this.url == null ? JSONObject.NULL : this.url);
            jsonObject.put(JSON_FIELD_IMAGES_TYPE, this.type == null ? JSONObject.NULL : this.type);
            jsonObject.put(JSON_FIELD_IMAGES_DESCRIPTION, this.description == null ? JSONObject.NULL : this.description);
            jsonObject.put(JSON_FIELD_IMAGES_LINK, this.link == null ? JSONObject.NULL : this.link);
        }catch (JSONException e){
            jsonObject = null;
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Called from CREATOR; readFromParcel fills the four strings.
     */
    private ImageVo(Parcel in) {
        readFromParcel(in);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    /**
     * Métodos de serializacion
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags){
        // The four strings are written in declaration order, and readFromParcel must read them in
        // that order. writeString carries null itself, so no marker is needed.
        dest.writeString(this.url);
        dest.writeString(this.type);
        dest.writeString(this.description);
        dest.writeString(this.link);
    }

    private void readFromParcel(Parcel in){
        this.url = in.readString();
        this.type = in.readString();
        this.description = in.readString();
        this.link = in.readString();
    }

    /**
     * ImageCarouselVo.readFromParcel also uses this to rebuild each list element.
     */
    public static final Creator CREATOR = new Creator() {
        public ImageVo createFromParcel(Parcel in) {
            return new ImageVo(in);
        }

        public ImageVo[] newArray(int size) {
            return new ImageVo[size];
        }
    };
}
