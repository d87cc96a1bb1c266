/*
 * Holds a menu for a center and converts it to and from org.json objects and Android Parcels; the
 * menu has courses, a snack, a dinner suggestion, allergens, a numeric date and two ids. The JSON
 * keys differ from the field names (firstCourse is stored under "primero", for instance). fromJson
 * and toJSON both go through the key constants, so they stay in step. toJSON writes
 * JSONObject.NULL for null fields, and fromJson reads these back as null. The Parcel code uses
 * Long.MAX_VALUE as the null marker for its three numeric fields, and getDateString renders the
 * date for display.
 */
package com.dravirio.family.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuVo implements Parcelable {

    /**
     * Keys of the JSON format; the fields have different names, so map by these constants, not by
     * field names.
     */
    private final static String JSON_FIELD_MENU_ID_MENU = "idMenu";
    private final static String JSON_FIELD_MENU_FIRST_COURSE = "primero";
    private final static String JSON_FIELD_MENU_SECOND_COURSE = "segundo";
    private final static String JSON_FIELD_MENU_DESSERT = "postre";
    private final static String JSON_FIELD_MENU_SNACK = "merienda";
    private final static String JSON_FIELD_MENU_DINNER = "cena";
    private final static String JSON_FIELD_MENU_ALLERGENS = "alergenos";
    private final static String JSON_FIELD_MENU_DATE = "fxMenu";
    private final static String JSON_FIELD_MENU_ID_CENTER = "idCentro";

    /**
     * Used by Android to rebuild instances from a Parcel through the private Parcel constructor.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public MenuVo createFromParcel(Parcel in) {
            return new MenuVo(in);
        }

        @Override
        public MenuVo[] newArray(int size) {
            return new MenuVo[size];
        }
    };

    /**
     * Boxed types let each field be null. date is a Long that getDateString passes to
     * java.util.Date, which reads it as milliseconds since the epoch.
     */
    private Long idMenu;
    private String firstCourse;
    private String secondCourse;
    private String dessertCourse;
    private String snack;
    private String dinnerSuggestion;
    private String allergens;
    private Long date;
    private Long idCenter;

    public MenuVo(){
        this.idMenu = null;
        this.firstCourse = null;
        this.secondCourse = null;
        this.dessertCourse = null;
        this.snack = null;
        this.dinnerSuggestion = null;
        this.allergens = null;
        this.date = null;
        this.idCenter = null;
    }

    public MenuVo(Long idMenu, String firstCourse, String secondCourse, String dessertCourse, String snack, String dinnerSuggestion, String allergens, Long date, Long idCenter) {
        this.idMenu = idMenu;
        this.firstCourse = firstCourse;
        this.secondCourse = secondCourse;
        this.dessertCourse = dessertCourse;
        this.snack = snack;
        this.dinnerSuggestion = dinnerSuggestion;
        this.allergens = allergens;
        this.date = date;
        this.idCenter = idCenter;
    }

    /**
     * Returns null for null or empty input. A missing or null key only leaves that field null. A
     * key holding a value that cannot be converted, such as a non-numeric "fxMenu" for getLong,
     * throws, and the whole menu is discarded as null.
     */
    public static MenuVo fromJson(JSONObject jsonObject){
        MenuVo menu = null;
        if (jsonObject != null && jsonObject.length() > 0) {
            try {
                menu = new MenuVo();
                menu.setIdMenu(jsonObject.isNull(JSON_FIELD_MENU_ID_MENU) ? null : jsonObject.getLong(JSON_FIELD_MENU_ID_MENU));
                menu.setFirstCourse(jsonObject.isNull(JSON_FIELD_MENU_FIRST_COURSE) ? null : jsonObject.getString(JSON_FIELD_MENU_FIRST_COURSE));
                menu.setSecondCourse(jsonObject.isNull(JSON_FIELD_MENU_SECOND_COURSE) ? null : jsonObject.getString(JSON_FIELD_MENU_SECOND_COURSE));
                menu.setDessertCourse(jsonObject.isNull(JSON_FIELD_MENU_DESSERT) ? null : jsonObject.getString(JSON_FIELD_MENU_DESSERT));
                menu.setSnack(jsonObject.isNull(JSON_FIELD_MENU_SNACK) ? null : jsonObject.getString(JSON_FIELD_MENU_SNACK));
                menu.setDinnerSuggestion(jsonObject.isNull(JSON_FIELD_MENU_DINNER) ? null : jsonObject.getString(JSON_FIELD_MENU_DINNER));
                menu.setAllergens(jsonObject.isNull(JSON_FIELD_MENU_ALLERGENS) ? null : jsonObject.getString(JSON_FIELD_MENU_ALLERGENS));
                menu.setDate(jsonObject.isNull(JSON_FIELD_MENU_DATE) ? null : jsonObject.getLong(JSON_FIELD_MENU_DATE));
                menu.setIdCenter(jsonObject.isNull(JSON_FIELD_MENU_ID_CENTER) ? null : jsonObject.getLong(JSON_FIELD_MENU_ID_CENTER));
            } catch (JSONException e) {
                menu = null;
                e.printStackTrace();
            }
        }
        return menu;
    }

    /**
     * Null or empty input gives an empty list. A non-object element makes getJSONObject throw, and
     * the whole result becomes null, so callers must check for it. Empty-object elements become
     * null entries, because fromJson(JSONObject) returns null for them.
     */
    public static List<MenuVo> fromJson(JSONArray jsonArray){
        List<MenuVo> menus = new ArrayList<MenuVo>();
        if (jsonArray != null && jsonArray.length() > 0) {
            try {
                for(int i=0; i < jsonArray.length(); i++){
                    menus.add(fromJson(jsonArray.getJSONObject(i)));
                }
            } catch (JSONException e) {
                menus = null;
                e.printStackTrace();
            }
        }
        return menus;
    }

    /**
     * Keeps list order, and a null or empty list gives an empty array. Entries must be non-null,
     * since toJSON is called on each one directly.
     */
    public static JSONArray toJsonArray(List<MenuVo> menus){
        JSONArray jsonArray = new JSONArray();
        if (menus != null && menus.size() > 0) {
            for(MenuVo menuVo: menus){
                try {
                    jsonArray.put(menuVo.toJSON());
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return jsonArray;
    }

    /**
     * Writes all nine keys, with nulls as JSONObject.NULL, so fromJson on the output restores the
     * same values. If a put fails, the error is printed and null is returned instead.
     */
    public JSONObject toJSON() throws JSONException{
        JSONObject jsonMenu = null;
        try{
            jsonMenu = new JSONObject();
            jsonMenu.put(JSON_FIELD_MENU_ID_MENU, idMenu == null ? JSONObject.NULL : idMenu);
            jsonMenu.put(JSON_FIELD_MENU_FIRST_COURSE, firstCourse == null ? JSONObject.NULL : firstCourse);
            jsonMenu.put(JSON_FIELD_MENU_SECOND_COURSE, secondCourse == null ? JSONObject.NULL : secondCourse);
            jsonMenu.put(JSON_FIELD_MENU_DESSERT, dessertCourse == null ? JSONObject.NULL : dessertCourse);
            jsonMenu.put(JSON_FIELD_MENU_SNACK, snack == null ? JSONObject.NULL : snack);
            jsonMenu.put(JSON_FIELD_MENU_DINNER, dinnerSuggestion == null ? JSONObject.NULL : dinnerSuggestion);
            jsonMenu.put(JSON_FIELD_MENU_ALLERGENS, allergens == null ? JSONObject.NULL : allergens);
            jsonMenu.put(JSON_FIELD_MENU_DATE, date== null ? JSONObject.NULL : date);
            jsonMenu.put(JSON_FIELD_MENU_ID_CENTER, idCenter== null ? JSONObject.NULL : idCenter);

        }catch (JSONException ex){
            ex.printStackTrace();
            jsonMenu = null;
        }
        return jsonMenu;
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
    private MenuVo(Parcel in) {
        readFromParcel(in);
    }

    public Long getIdMenu() {
        return idMenu;
    }

    public void setIdMenu(Long idMenu) {
        this.idMenu = idMenu;
    }

    public String getFirstCourse() {
        return firstCourse;
    }

    public void setFirstCourse(String firstCourse) {
        this.firstCourse = firstCourse;
    }

    public String getSecondCourse() {
        return secondCourse;
    }

    public void setSecondCourse(String secondCourse) {
        this.secondCourse = secondCourse;
    }

    public String getDessertCourse() {
        return dessertCourse;
    }

    public void setDessertCourse(String dessertCourse) {
        this.dessertCourse = dessertCourse;
    }

    public String getSnack() {
        return snack;
    }

    public void setSnack(String snack) {
        this.snack = snack;
    }

    public String getDinnerSuggestion() {
        return dinnerSuggestion;
    }

    public void setDinnerSuggestion(String dinnerSuggestion) {
        this.dinnerSuggestion = dinnerSuggestion;
    }

    public String getAllergens() {
        return allergens;
    }

    public void setAllergens(String allergens) {
        this.allergens = allergens;
    }

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    /**
     * Formats in the device's default locale and time zone with the FULL style. Both the wording
     * and the calendar day shown therefore depend on the device. A null date gives "".
     */
    public String getDateString(){
        // new Date takes the value as milliseconds since the epoch, so a date stored in seconds
        // would show a day close to the epoch.
        return this.date == null ? "" : DateFormat.getDateInstance(DateFormat.FULL).format(new Date(this.date));
    }

    public Long getIdCenter() {
        return idCenter;
    }

    public void setIdCenter(Long idCenter) {
        this.idCenter = idCenter;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Long.MAX_VALUE stands for null in idMenu, date and idCenter, so a real value of
        // Long.MAX_VALUE in any of them reads back as null. The six strings rely on writeString's
        // own null support.
        dest.writeLong(idMenu != null ? idMenu.longValue() : Long.MAX_VALUE);
        dest.writeString(firstCourse);
        dest.writeString(secondCourse);
        dest.writeString(dessertCourse);
        dest.writeString(snack);
        dest.writeString(dinnerSuggestion);
        dest.writeString(allergens);
        dest.writeLong(date != null ? date.longValue() : Long.MAX_VALUE);
        dest.writeLong(idCenter != null ? idCenter.longValue() : Long.MAX_VALUE);

    }

    /**
     * Must mirror writeToParcel's order: long, six strings, long, long. Adding a field to only one
     * of the two methods misaligns every field after it.
     */
    private void readFromParcel(Parcel source) {

        long tempLong = source.readLong();
        this.idMenu = tempLong == Long.MAX_VALUE ? null : tempLong;
        this.firstCourse = source.readString();
        this.secondCourse = source.readString();
        this.dessertCourse = source.readString();
        this.snack = source.readString();
        this.dinnerSuggestion = source.readString();
        this.allergens = source.readString();
        tempLong = source.readLong();
        this.date = tempLong == Long.MAX_VALUE ? null : tempLong;
        tempLong = source.readLong();
        this.idCenter = tempLong == Long.MAX_VALUE ? null : tempLong;

    }

}
