/*
 * Holds the record for one menu file and converts it to and from org.json objects and Android
 * Parcels; the record has two ids, stored and original file names, a path, a url, a year and a
 * month. fromJson and toJSON share the key constants below. toJSON writes JSONObject.NULL for each
 * null field, and fromJson treats absent or null keys as null, so the values read back are the
 * ones written. The list helpers apply the single-object converters to each element. writeToParcel
 * and readFromParcel must keep the same field order, with MAX_VALUE standing for null in the
 * numeric fields.
 */
package com.dravirio.family.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuFileVo implements Parcelable {

    /**
     * Key names shared by fromJson and toJSON; renaming one changes the JSON format in both
     * directions.
     */
    private final static String JSON_FIELD_MENU_FILE_ID_MENU_FILE = "idMenuFile";
    private final static String JSON_FIELD_MENU_FILE_ID_CENTER = "idCenter";
    private final static String JSON_FIELD_MENU_FILE_FILENAME = "filename";
    private final static String JSON_FIELD_MENU_FILE_FILENAME_ORIGINAL = "filenameOriginal";
    private final static String JSON_FIELD_MENU_FILE_FILEPATH = "filePath";
    private final static String JSON_FIELD_MENU_FILE_URL = "url";
    private final static String JSON_FIELD_MENU_FILE_YEAR = "year";
    private final static String JSON_FIELD_MENU_FILE_MONTH = "month";

    /**
     * Used by Android to rebuild instances from a Parcel; each instance goes through the private
     * Parcel constructor and readFromParcel.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public MenuFileVo createFromParcel(Parcel in) {
            return new MenuFileVo(in);
        }

        @Override
        public MenuFileVo[] newArray(int size) {
            return new MenuFileVo[size];
        }
    };

    /**
     * Boxed types let every field be null to mean "not supplied", and the JSON and Parcel code
     * carry that null through.
     */
    private Long idMenuFile;
    private Long idCenter;
    private String filename;
    private String filenameOriginal;
    private String filePath;
    private String url;
    private Integer year;
    private Integer month;

    public MenuFileVo(){
        this.idMenuFile = null;
        this.idCenter = null;
        this.filename = null;
        this.filenameOriginal = null;
        this.filePath = null;
        this.url = null;
        this.year = null;
        this.month = null;
    }

    public MenuFileVo(Long idMenuFile, Long idCenter, String filename, String filenameOriginal, String filePath, String url, Integer year, Integer month) {
        this.idMenuFile = idMenuFile;
        this.idCenter = idCenter;
        this.filename = filename;
        this.filenameOriginal = filenameOriginal;
        this.filePath = filePath;
        this.url = url;
        this.year = year;
        this.month = month;
    }


    /**
     * Returns null for a null or empty object. It also returns null when a key holds a value that
     * cannot be converted: for example, {"year":"abc"} makes getInt throw, and the partly filled
     * object is dropped. isNull is true for a missing key as well as an explicit null, so absent
     * fields become null instead of failing.
     */
    public static MenuFileVo fromJson(JSONObject jsonObject){
        MenuFileVo menufile = null;
        if (jsonObject != null && jsonObject.length() > 0) {
            try {
                menufile = new MenuFileVo();
                menufile.setIdMenuFile(jsonObject.isNull(JSON_FIELD_MENU_FILE_ID_MENU_FILE) ? null : jsonObject.getLong(JSON_FIELD_MENU_FILE_ID_MENU_FILE));
                menufile.setIdCenter(jsonObject.isNull(JSON_FIELD_MENU_FILE_ID_CENTER) ? null : jsonObject.getLong(JSON_FIELD_MENU_FILE_ID_CENTER));
                menufile.setFilename(jsonObject.isNull(JSON_FIELD_MENU_FILE_FILENAME) ? null : jsonObject.getString(JSON_FIELD_MENU_FILE_FILENAME));
                menufile.setFilenameOriginal(jsonObject.isNull(JSON_FIELD_MENU_FILE_FILENAME_ORIGINAL) ? null : jsonObject.getString(JSON_FIELD_MENU_FILE_FILENAME_ORIGINAL));
                menufile.setFilePath(jsonObject.isNull(JSON_FIELD_MENU_FILE_FILEPATH) ? null : jsonObject.getString(JSON_FIELD_MENU_FILE_FILEPATH));
                menufile.setUrl(jsonObject.isNull(JSON_FIELD_MENU_FILE_URL) ? null : jsonObject.getString(JSON_FIELD_MENU_FILE_URL));
                menufile.setYear(jsonObject.isNull(JSON_FIELD_MENU_FILE_YEAR) ? null : jsonObject.getInt(JSON_FIELD_MENU_FILE_YEAR));
                menufile.setMonth(jsonObject.isNull(JSON_FIELD_MENU_FILE_MONTH) ? null : jsonObject.getInt(JSON_FIELD_MENU_FILE_MONTH));
            } catch (JSONException e) {
                menufile = null;
                e.printStackTrace();
            }
        }
        return menufile;
    }

    /**
     * Null or empty input gives an empty list. An element that is not a JSON object makes
     * getJSONObject throw, and the whole result becomes null, so callers must handle both cases.
     * Empty-object elements are added as null entries, because fromJson(JSONObject) returns null
     * for them, so the list size still equals the array length.
     */
    public static List<MenuFileVo> fromJson(JSONArray jsonArray){
        List<MenuFileVo> menuFiles = new ArrayList<MenuFileVo>();
        if (jsonArray != null && jsonArray.length() > 0) {
            try {
                for(int i=0; i < jsonArray.length(); i++){
                    menuFiles.add(fromJson(jsonArray.getJSONObject(i)));
                }
            } catch (JSONException e) {
                menuFiles = null;
                e.printStackTrace();
            }
        }
        return menuFiles;
    }

    /**
     * Builds the array in list order, and a null or empty list gives an empty array. Entries must
     * not be null, since toJSON is called on each one without a check.
     */
    public static JSONArray toJsonArray(List<MenuFileVo> menuFiles){
        JSONArray jsonArray = new JSONArray();
        if (menuFiles != null && menuFiles.size() > 0) {
            for(MenuFileVo menuFileVo: menuFiles){
                try {
                    jsonArray.put(menuFileVo.toJSON());
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return jsonArray;
    }

    /**
     * Writes every key, with JSONObject.NULL in place of null fields, so the output always has all
     * eight keys and round-trips through fromJson. If a put fails, the exception is printed and
     * null is returned instead.
     */
    public JSONObject toJSON() throws JSONException{
        JSONObject jsonMenuFile = null;
        try{
            jsonMenuFile = new JSONObject();
            jsonMenuFile.put(JSON_FIELD_MENU_FILE_ID_MENU_FILE, idMenuFile == null ? JSONObject.NULL : idMenuFile);
            jsonMenuFile.put(JSON_FIELD_MENU_FILE_ID_CENTER, idCenter == null ? JSONObject.NULL : idCenter);
            jsonMenuFile.put(JSON_FIELD_MENU_FILE_FILENAME, filename == null ? JSONObject.NULL : filename);
            jsonMenuFile.put(JSON_FIELD_MENU_FILE_FILENAME_ORIGINAL, filenameOriginal == null ? JSONObject.NULL : filenameOriginal);
            jsonMenuFile.put(JSON_FIELD_MENU_FILE_FILEPATH, filePath == null ? JSONObject.NULL : filePath);
            jsonMenuFile.put(JSON_FIELD_MENU_FILE_URL, url == null ? JSONObject.NULL : url);
            jsonMenuFile.put(JSON_FIELD_MENU_FILE_YEAR, year == null ? JSONObject.NULL : year);
            jsonMenuFile.put(JSON_FIELD_MENU_FILE_MONTH, month == null ? JSONObject.NULL : month);

        }catch (JSONException ex){
            ex.printStackTrace();
            jsonMenuFile = null;
        }
        return jsonMenuFile;
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only CREATOR calls this constructor; all state comes from readFromParcel.
     */
    private MenuFileVo(Parcel in) {
        readFromParcel(in);
    }

    public Long getIdMenuFile() {
        return idMenuFile;
    }

    public void setIdMenuFile(Long idMenuFile) {
        this.idMenuFile = idMenuFile;
    }

    public Long getIdCenter() {
        return idCenter;
    }

    public void setIdCenter(Long idCenter) {
        this.idCenter = idCenter;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFilenameOriginal() {
        return filenameOriginal;
    }

    public void setFilenameOriginal(String filenameOriginal) {
        this.filenameOriginal = filenameOriginal;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Integer getYear() {
        return year;
    }

    public void setYear(Integer year) {
        this.year = year;
    }

    public Integer getMonth() {
        return month;
    }

    public void setMonth(Integer month) {
        this.month = month;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Parcel has no null long, so Long.MAX_VALUE marks a null id, and a real id equal to
        // Long.MAX_VALUE comes back as null. writeString handles null strings itself, so the four
        // strings need no marker.
        dest.writeLong(idMenuFile != null ? idMenuFile.longValue() : Long.MAX_VALUE);
        dest.writeLong(idCenter != null ? idCenter.longValue() : Long.MAX_VALUE);
        dest.writeString(filename);
        dest.writeString(filenameOriginal);
        dest.writeString(filePath);
        dest.writeString(url);
        // Year and month use the same marker scheme, with Integer.MAX_VALUE.
        dest.writeInt(year != null ? year.intValue() : Integer.MAX_VALUE);
        dest.writeInt(month != null ? month.intValue() : Integer.MAX_VALUE);


    }

    /**
     * Reads must follow writeToParcel's exact order and types: long, long, four strings, int, int.
     * Reordering either side shifts every later field. For example, a null idCenter arrives as
     * Long.MAX_VALUE and is mapped back to null here.
     */
    private void readFromParcel(Parcel source) {

        long tempLong = source.readLong();
        this.idMenuFile = tempLong == Long.MAX_VALUE ? null : tempLong;
        tempLong = source.readLong();
        this.idCenter = tempLong == Long.MAX_VALUE ? null : tempLong;
        this.filename = source.readString();
        this.filenameOriginal = source.readString();
        this.filePath = source.readString();
        this.url = source.readString();
        int tempInt = source.readInt();
        this.year = tempInt == Integer.MAX_VALUE ? null : tempInt;
        tempInt = source.readInt();
        this.month = tempInt == Integer.MAX_VALUE ? null : tempInt;

    }

}
