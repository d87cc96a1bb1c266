package com.dravirio.family.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Diario de actividad que informa de la comida, deposiciones, tiempo de sueno u observaciones
 * que ha tenido un nino en el colegio.
 */
public class ActivityDiaryVo implements Parcelable {

    /** Nombres de los campos del JSON usados en un diario de actividad. */
    private static final String JSON_FIELD_DIARY_ACTIVITY_ID                    = "idKinderClose";
    /**
     * Key strings must match the JSON exactly, including letter case. A key that differs from the
     * one sent is not reported: isNull treats the missing key as null, so the field just stays
     * null.
     */
    private static final String JSON_FIELD_DIARY_ACTIVITY_ID_CENTER             = "idCentro";
    private static final String JSON_FIELD_DIARY_ACTIVITY_GROUP_NAME            = "grupoName";
    private static final String JSON_FIELD_DIARY_ACTIVITY_REDUCED_GROUP_NAME    = "grupoReducido";
    private static final String JSON_FIELD_DIARY_ACTIVITY_YEAR                  = "year";
    private static final String JSON_FIELD_DIARY_ACTIVITY_ID_EMPLOYEE           = "idEmpleado";
    private static final String JSON_FIELD_DIARY_ACTIVITY_FOOD_KEY_1            = "comidaKey1";
    private static final String JSON_FIELD_DIARY_ACTIVITY_FOOD_KEY_2            = "comidaKey2";
    private static final String JSON_FIELD_DIARY_ACTIVITY_FOOD_KEY_3            = "comidaKey3";
    private static final String JSON_FIELD_DIARY_ACTIVITY_FOOD_KEY_4            = "comidaKey4";
    private static final String JSON_FIELD_DIARY_ACTIVITY_FOOD_VALUE_1          = "comidaValue1";
    private static final String JSON_FIELD_DIARY_ACTIVITY_FOOD_VALUE_2          = "comidaValue2";
    private static final String JSON_FIELD_DIARY_ACTIVITY_FOOD_VALUE_3          = "comidaValue3";
    private static final String JSON_FIELD_DIARY_ACTIVITY_FOOD_VALUE_4          = "comidaValue4";
    private static final String JSON_FIELD_DIARY_ACTIVITY_DEPOSITIONS           = "nDeposiciones";
    private static final String JSON_FIELD_DIARY_ACTIVITY_TIME_SLEEP_MORNING_INI= "horaDormidoDiurnoInit";
    private static final String JSON_FIELD_DIARY_ACTIVITY_TIME_SLEEP_MORNING_FIN= "horaDormidoDiurnoFint";
    private static final String JSON_FIELD_DIARY_ACTIVITY_TIME_SLEEP_AFTERNOON_INI= "horaDormidoTardeInit";
    private static final String JSON_FIELD_DIARY_ACTIVITY_TIME_SLEEP_AFTERNOON_FIN= "horaDormidotTardeFin";
    private static final String JSON_FIELD_DIARY_ACTIVITY_OBSERVATIONS          = "Observaciones";
    private static final String JSON_FIELD_DIARY_ACTIVITY_DATE                  = "fxCreation";

    /** Identificador del diario. */
    private Long idDiaryActivity;
    /** Identificador del colegio. */
    private Long idCenter;
    /** Nombre del grupo al que pertenece el nino en el colegio. */
    private String groupName;
    /** Nombre del grupo reducido al que pertenece el nino en el colegio. */
    private String reducedGroup;
    /** Annio del curso escolar. */
    private Integer year;
    /** Identificador del empleado que ha enviado la informacion del informe de actividad. */
    private Long employeeId;
    /** Clave 1 de la comida. */
    private String foodKey1;
    /** Clave 2 de la comida. */
    private String foodKey2;
    /** Clave 3 de la comida. */
    private String foodKey3;
    /** Clave 4 de la comida. */
    private String foodKey4;
    /** Valor asociado a la clave 1 de la comida. */
    private String foodValue1;
    /** Valor asociado a la clave 2 de la comida. */
    private String foodValue2;
    /** Valor asociado a la clave 3 de la comida. */
    private String foodValue3;
    /** Valor asociado a la clave 4 de la comida. */
    private String foodValue4;
    /** Numero de deposiciones que ha tenido el nino. */
    private Integer depositions;
    /** Hora del inicio de la manana en la que ha dormido el nino. */
    private Long timeSleepMorningIni;
    /** Hora del fin de la manana en la que ha dormido el nino. */
    private Long timeSleepMorningFin;
    /** Hora del inicio de la tarde en la que ha dormido el nino. */
    private Long timeSleepAfternoonIni;
    /** Hora del fin de la tarde en la que ha dormido el nino. */
    private Long timeSleepAfternoonFin;
    /** Observaciones sobre lo que ha paso el nino en el colegio. */
    private String observations;
    /**
     * Fecha de creacion del diario de la actividad.
     */
    private Long date;

    /**
     * Creator que permite recuperar una instancia de la clase Parcelable.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public ActivityDiaryVo createFromParcel(final Parcel parcel) {
            // Delegates to the private constructor, which fills the fields through readFromParcel.
            return new ActivityDiaryVo(parcel);
        }

        @Override
        public ActivityDiaryVo[] newArray(final int size) {
            return new ActivityDiaryVo[size];
        }
    };

    /**
     * Constructor por defecto.
     */
    public ActivityDiaryVo() {
        // Every field starts null, the same state that a JSON null or a Parcel marker produces.
        // Getters on a fresh instance therefore return null.
        this.idDiaryActivity = null;
        this.idCenter = null;
        this.groupName = null;
        this.reducedGroup = null;
        this.year = null;
        this.employeeId = null;
        this.foodKey1 =  null;
        this.foodKey2 =  null;
        this.foodKey3 =  null;
        this.foodKey4 =  null;
        this.foodValue1 = null;
        this.foodValue2 = null;
        this.foodValue3 = null;
        this.foodValue4 = null;
        this.depositions =  null;
        this.observations = null;
        this.timeSleepMorningIni = null;
        this.timeSleepMorningFin = null;
        this.timeSleepAfternoonIni = null;
        this.timeSleepAfternoonFin = null;
        this.date = null;
    }

    /**
     * Devuelve un objeto ActivityDiaryVo recreado a partir de un JSONObject.
     *
     * @param jsonObject JSONObject con los datos.
     * @return ActivityDiaryVo El diario de actividad recreado; o null si el JSONObject esta
     *      vacio o no se ha podido leer.
     */
    public static ActivityDiaryVo fromJson(final JSONObject jsonObject) {
        ActivityDiaryVo result = null;
        ActivityDiaryVo activityDiary = null;
        // A null or empty object returns null without building a diary.
        if (jsonObject != null && jsonObject.length() > 0) {
            try {
                activityDiary = new ActivityDiaryVo();
                // isNull is true both for a missing key and for an explicit JSON null, so either
                // case leaves the field null. A value that cannot be converted, such as text in a
                // numeric field, throws and discards the whole object.
                activityDiary.setIdDiaryActivity(jsonObject.isNull(JSON_FIELD_DIARY_ACTIVITY_ID) ? null :
                                                 jsonObject.getLong(JSON_FIELD_DIARY_ACTIVITY_ID));
                activityDiary.setIdCenter(jsonObject.isNull(JSON_FIELD_DIARY_ACTIVITY_ID_CENTER) ? null :
                                          jsonObject.getLong(JSON_FIELD_DIARY_ACTIVITY_ID_CENTER));
                activityDiary.setGroupName(jsonObject.isNull(JSON_FIELD_DIARY_ACTIVITY_GROUP_NAME) ? null :
                                           jsonObject.getString(JSON_FIELD_DIARY_ACTIVITY_GROUP_NAME));
                activityDiary.setReducedGroup(jsonObject.isNull(JSON_FIELD_DIARY_ACTIVITY_REDUCED_GROUP_NAME) ? null :
                                              jsonObject.getString(JSON_FIELD_DIARY_ACTIVITY_REDUCED_GROUP_NAME));
                activityDiary.setYear(jsonObject.isNull(JSON_FIELD_DIARY_ACTIVITY_YEAR) ? null :
                                      jsonObject.getInt(JSON_FIELD_DIARY_ACTIVITY_YEAR));
                activityDiary.setEmployeeId(jsonObject.isNull(JSON_FIELD_DIARY_ACTIVITY_ID_EMPLOYEE) ? null :
                                            jsonObject.getLong(JSON_FIELD_DIARY_ACTIVITY_ID_EMPLOYEE));
                activityDiary.setFoodKey1(jsonObject.isNull(JSON_FIELD_DIARY_ACTIVITY_FOOD_KEY_1) ? null :
                                          jsonObject.getString(JSON_FIELD_DIARY_ACTIVITY_FOOD_KEY_1));
                activityDiary.setFoodKey2(jsonObject.isNull(JSON_FIELD_DIARY_ACTIVITY_FOOD_KEY_2) ? null :
                                          jsonObject.getString(JSON_FIELD_DIARY_ACTIVITY_FOOD_KEY_2));
                activityDiary.setFoodKey3(jsonObject.isNull(JSON_FIELD_DIARY_ACTIVITY_FOOD_KEY_3) ? null :
                                          jsonObject.getString(JSON_FIELD_DIARY_ACTIVITY_FOOD_KEY_3));
                activityDiary.setFoodKey4(jsonObject.isNull(JSON_FIELD_DIARY_ACTIVITY_FOOD_KEY_4) ? null :
                                          jsonObject.getString(JSON_FIELD_DIARY_ACTIVITY_FOOD_KEY_4));
                activityDiary.setFoodValue1(jsonObject.isNull(JSON_FIELD_DIARY_ACTIVITY_FOOD_VALUE_1) ? null :
                                          jsonObject.getString(JSON_FIELD_DIARY_ACTIVITY_FOOD_VALUE_1));
                activityDiary.setFoodValue2(jsonObject.isNull(JSON_FIELD_DIARY_ACTIVITY_FOOD_VALUE_2) ? null :
                                          jsonObject.getString(JSON_FIELD_DIARY_ACTIVITY_FOOD_VALUE_2));
                activityDiary.setFoodValue3(jsonObject.isNull(JSON_FIELD_DIARY_ACTIVITY_FOOD_VALUE_3) ? null :
                                          jsonObject.getString(JSON_FIELD_DIARY_ACTIVITY_FOOD_VALUE_3));
                activityDiary.setFoodValue4(jsonObject.isNull(JSON_FIELD_DIARY_ACTIVITY_FOOD_VALUE_4) ? null :
                                          jsonObject.getString(JSON_FIELD_DIARY_ACTIVITY_FOOD_VALUE_4));
                activityDiary.setDepositions(jsonObject.isNull(JSON_FIELD_DIARY_ACTIVITY_DEPOSITIONS) ? null :
                                             jsonObject.getInt(JSON_FIELD_DIARY_ACTIVITY_DEPOSITIONS));
                activityDiary.setTimeSleepMorningIni(jsonObject.isNull(JSON_FIELD_DIARY_ACTIVITY_TIME_SLEEP_MORNING_INI) ? null :
                                                     jsonObject.getLong(JSON_FIELD_DIARY_ACTIVITY_TIME_SLEEP_MORNING_INI));
                activityDiary.setTimeSleepMorningFin(jsonObject.isNull(JSON_FIELD_DIARY_ACTIVITY_TIME_SLEEP_MORNING_FIN) ? null :
                                                     jsonObject.getLong(JSON_FIELD_DIARY_ACTIVITY_TIME_SLEEP_MORNING_FIN));
                activityDiary.setTimeSleepAfternoonIni(jsonObject.isNull(JSON_FIELD_DIARY_ACTIVITY_TIME_SLEEP_AFTERNOON_INI) ? null :
                                                       jsonObject.getLong(JSON_FIELD_DIARY_ACTIVITY_TIME_SLEEP_AFTERNOON_INI));
                activityDiary.setTimeSleepAfternoonFin(jsonObject.isNull(JSON_FIELD_DIARY_ACTIVITY_TIME_SLEEP_AFTERNOON_FIN) ? null :
                                                       jsonObject.getLong(JSON_FIELD_DIARY_ACTIVITY_TIME_SLEEP_AFTERNOON_FIN));
                activityDiary.setObservations(jsonObject.isNull(JSON_FIELD_DIARY_ACTIVITY_OBSERVATIONS) ? null :
                                              jsonObject.getString(JSON_FIELD_DIARY_ACTIVITY_OBSERVATIONS));
                activityDiary.setDate(jsonObject.isNull(JSON_FIELD_DIARY_ACTIVITY_DATE) ? null :
                                      jsonObject.getLong(JSON_FIELD_DIARY_ACTIVITY_DATE));
                // result is assigned only after every field has been read. A JSONException on any
                // field therefore yields null, never a half-filled diary.
                result = activityDiary;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Devuelve el primer objeto ActivityDiaryVo recreado a partir de un JSONArray de JSONObject.
     *
     * @param jsonArray JSONArray con los datos.
     * @return ActivityDiaryVo El primer diario de actividad recreado; o null si no hay ninguno.
     */
    public static ActivityDiaryVo fromJson(final JSONArray jsonArray) {
        // The list starts empty so that a null array falls through to the final check and returns
        // null.
        List<ActivityDiaryVo> result = new ArrayList<ActivityDiaryVo>();
        if (jsonArray != null) {
            try {
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each element goes through the single-object parser, so an empty or
                        // unreadable element adds a null entry to the list. If the first entry is
                        // such a null, the method returns null even when later elements are valid.
                        result.add(fromJson(jsonArray.getJSONObject(i)));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A non-object element makes getJSONObject throw. Clearing the list here makes the
                // method return null instead of an element parsed earlier.
                result = null;
            }
        }
        // Only the first element is returned, although every element is parsed. The result is null
        // for a null or empty array, for a first element that could not be read, and after any
        // element that is not a JSONObject.
        return (result != null && result.size() > 0) ? result.get(0) : null;
    }

    /**
     * Devuelve un JSONArray de JSONObject en el que se ha convertido una lista de diarios de
     * actividad.
     *
     * @param list La lista de diarios de actividad.
     * @return JSONArray con los diarios en formato JSON; vacio si la lista es null o esta vacia.
     */
    public static JSONArray toJsonArray(final List<ActivityDiaryVo> list) {
        JSONArray result = new JSONArray();
        // A null or empty list gives an empty array, never null.
        if (list != null && list.size() > 0) {
            for (ActivityDiaryVo activityDiary : list) {
                // The list must not contain null elements, because calling toJSON on one throws
                // NullPointerException. A null returned by toJSON is passed to put as it is.
                result.put(activityDiary.toJSON());
            }  // End for
        }
        return result;
    }

    /**
     * Devuelve un JSONObject en el diario de actividad se ha transformado en formato JSON.
     *
     * @return JSONObject con el diario en formato JSON, si no se ha producido algun error o;
     *      null en caso de no poder convertirlos.
     */
    public JSONObject toJSON() {
        JSONObject result = new JSONObject();
        try {
            // Null fields are written as JSONObject.NULL so the key stays present with a null
            // value. fromJson reads it back as null, so nulls are kept across a round trip.
            result.put(JSON_FIELD_DIARY_ACTIVITY_ID, (idDiaryActivity == null ? JSONObject.NULL : idDiaryActivity));
            result.put(JSON_FIELD_DIARY_ACTIVITY_ID_CENTER, (idCenter == null ? JSONObject.NULL : idCenter));
            result.put(JSON_FIELD_DIARY_ACTIVITY_GROUP_NAME, (groupName == null ? JSONObject.NULL : groupName));
            result.put(JSON_FIELD_DIARY_ACTIVITY_REDUCED_GROUP_NAME, (reducedGroup == null ? JSONObject.NULL : reducedGroup));
            result.put(JSON_FIELD_DIARY_ACTIVITY_YEAR, (year == null ? JSONObject.NULL : year));
            result.put(JSON_FIELD_DIARY_ACTIVITY_ID_EMPLOYEE, (employeeId == null ? JSONObject.NULL : employeeId));
            result.put(JSON_FIELD_DIARY_ACTIVITY_FOOD_KEY_1, (foodKey1 == null ? JSONObject.NULL : foodKey1));
            result.put(JSON_FIELD_DIARY_ACTIVITY_FOOD_KEY_2, (foodKey2 == null ? JSONObject.NULL : foodKey2));
            result.put(JSON_FIELD_DIARY_ACTIVITY_FOOD_KEY_3, (foodKey3 == null ? JSONObject.NULL : foodKey3));
            result.put(JSON_FIELD_DIARY_ACTIVITY_FOOD_KEY_4, (foodKey4 == null ? JSONObject.NULL : foodKey4));
            result.put(JSON_FIELD_DIARY_ACTIVITY_FOOD_VALUE_1, (foodValue1 == null ? JSONObject.NULL : foodValue1));
            result.put(JSON_FIELD_DIARY_ACTIVITY_FOOD_VALUE_2, (foodValue2 == null ? JSONObject.NULL : foodValue2));
            result.put(JSON_FIELD_DIARY_ACTIVITY_FOOD_VALUE_3, (foodValue3 == null ? JSONObject.NULL : foodValue3));
            result.put(JSON_FIELD_DIARY_ACTIVITY_FOOD_VALUE_4, (foodValue4 == null ? JSONObject.NULL : foodValue4));
            result.put(JSON_FIELD_DIARY_ACTIVITY_DEPOSITIONS, (depositions == null ? JSONObject.NULL : depositions));
            result.put(JSON_FIELD_DIARY_ACTIVITY_TIME_SLEEP_MORNING_INI, (timeSleepMorningIni == null ? JSONObject.NULL : timeSleepMorningIni));
            result.put(JSON_FIELD_DIARY_ACTIVITY_TIME_SLEEP_MORNING_FIN, (timeSleepMorningFin == null ? JSONObject.NULL : timeSleepMorningFin));
            result.put(JSON_FIELD_DIARY_ACTIVITY_TIME_SLEEP_AFTERNOON_INI, (timeSleepAfternoonIni == null ? JSONObject.NULL : timeSleepAfternoonIni));
            result.put(JSON_FIELD_DIARY_ACTIVITY_TIME_SLEEP_AFTERNOON_FIN, (timeSleepAfternoonFin == null ? JSONObject.NULL : timeSleepAfternoonFin));
            result.put(JSON_FIELD_DIARY_ACTIVITY_OBSERVATIONS, (observations == null ? JSONObject.NULL : observations));
            result.put(JSON_FIELD_DIARY_ACTIVITY_DATE, (date == null ? JSONObject.NULL : date));
        } catch (JSONException e) {
            e.printStackTrace();
            // On a JSONException the partly filled object is dropped and null is returned, so
            // callers must check for null.
            result = null;
        }
        return result;
    }

    /**
     * Constructor de ActivityDiaryVo con el que se recrea un ActivityDiaryVo a partir de un
     * objeto Parcel.
     *
     * @param in El objeto Parcel del que se obtienen los datos.
     */
    private ActivityDiaryVo(final Parcel in) {
        // The Parcel must have been written by this class's writeToParcel, since reading depends
        // on its exact field order and markers.
        readFromParcel(in);
    }

    /**
     * Obtiene el valor del campo 'idDiaryActivity'.
     *
     * @return Long El valor del campo 'idDiaryActivity'.
     */
    public Long getIdDiaryActivity() {
        return idDiaryActivity;
    }

    /**
     * Modifica el valor del campo 'idDiaryActivity'.
     *
     * @param idDiaryActivity Es el nuevo valor del campo 'idDiaryActivity'.
     */
    public void setIdDiaryActivity(final Long idDiaryActivity) {
        this.idDiaryActivity = idDiaryActivity;
    }

    /**
     * Obtiene el valor del campo 'idCenter'.
     *
     * @return Long El valor del campo 'idCenter'.
     */
    public Long getIdCenter() {
        return idCenter;
    }

    /**
     * Modifica el valor del campo 'idCenter'.
     *
     * @param idCenter Es el nuevo valor del campo 'idCenter'.
     */
    public void setIdCenter(final Long idCenter) {
        this.idCenter = idCenter;
    }

    /**
     * Obtiene el valor del campo 'groupName'.
     *
     * @return String El valor del campo 'groupName'.
     */
    public String getGroupName() {
        return groupName;
    }

    /**
     * Modifica el valor del campo 'groupName'.
     *
     * @param groupName Es el nuevo valor del campo 'groupName'.
     */
    public void setGroupName(final String groupName) {
        this.groupName = groupName;
    }

    /**
     * Obtiene el valor del campo 'reducedGroup'.
     *
     * @return String El valor del campo 'reducedGroup'.
     */
    public String getReducedGroup() {
        return reducedGroup;
    }

    /**
     * Modifica el valor del campo 'reducedGroup'.
     *
     * @param reducedGroup Es el nuevo valor del campo 'reducedGroup'.
     */
    public void setReducedGroup(final String reducedGroup) {
        this.reducedGroup = reducedGroup;
    }

    /**
     * Obtiene el valor del campo 'year'.
     *
     * @return Integer El valor del campo 'year'.
     */
    public Integer getYear() {
        return year;
    }

    /**
     * Modifica el valor del campo 'year'.
     *
     * @param year Es el nuevo valor del campo 'year'.
     */
    public void setYear(final Integer year) {
        this.year = year;
    }

    /**
     * Obtiene el valor del campo 'employeeId'.
     *
     * @return Long El valor del campo 'employeeId'.
     */
    public Long getEmployeeId() {
        return employeeId;
    }

    /**
     * Modifica el valor del campo 'employeeId'.
     *
     * @param employeeId Es el nuevo valor del campo 'employeeId'.
     */
    public void setEmployeeId(final Long employeeId) {
        this.employeeId = employeeId;
    }

    /**
     * Obtiene el valor del campo 'foodKey1'.
     *
     * @return String El valor del campo 'foodKey1'.
     */
    public String getFoodKey1() {
        return foodKey1;
    }

    /**
     * Modifica el valor del campo 'foodKey1'.
     *
     * @param foodKey1 Es el nuevo valor del campo 'foodKey1'.
     */
    public void setFoodKey1(final String foodKey1) {
        this.foodKey1 = foodKey1;
    }

    /**
     * Obtiene el valor del campo 'foodKey2'.
     *
     * @return String El valor del campo 'foodKey2'.
     */
    public String getFoodKey2() {
        return foodKey2;
    }

    /**
     * Modifica el valor del campo 'foodKey2'.
     *
     * @param foodKey2 Es el nuevo valor del campo 'foodKey2'.
     */
    public void setFoodKey2(final String foodKey2) {
        this.foodKey2 = foodKey2;
    }

    /**
     * Obtiene el valor del campo 'foodKey3'.
     *
     * @return String El valor del campo 'foodKey3'.
     */
    public String getFoodKey3() {
        return foodKey3;
    }

    /**
     * Modifica el valor del campo 'foodKey3'.
     *
     * @param foodKey3 Es el nuevo valor del campo 'foodKey3'.
     */
    public void setFoodKey3(final String foodKey3) {
        this.foodKey3 = foodKey3;
    }

    /**
     * Obtiene el valor del campo 'foodKey4'.
     *
     * @return String El valor del campo 'foodKey4'.
     */
    public String getFoodKey4() {
        return foodKey4;
    }

    /**
     * Modifica el valor del campo 'foodKey4'.
     *
     * @param foodKey4 Es el nuevo valor del campo 'foodKey4'.
     */
    public void setFoodKey4(final String foodKey4) {
        this.foodKey4 = foodKey4;
    }

    /**
     * Obtiene el valor del campo 'foodValue1'.
     *
     * @return String El valor del campo 'foodValue1'.
     */
    public String getFoodValue1() {
        return foodValue1;
    }

    /**
     * Modifica el valor del campo 'foodValue1'.
     *
     * @param foodValue1 Es el nuevo valor del campo 'foodValue1'.
     */
    public void setFoodValue1(final String foodValue1) {
        this.foodValue1 = foodValue1;
    }

    /**
     * Obtiene el valor del campo 'foodValue2'.
     *
     * @return String El valor del campo 'foodValue2'.
     */
    public String getFoodValue2() {
        return foodValue2;
    }

    /**
     * Modifica el valor del campo 'foodValue2'.
     *
     * @param foodValue2 Es el nuevo valor del campo 'foodValue2'.
     */
    public void setFoodValue2(final String foodValue2) {
        this.foodValue2 = foodValue2;
    }

    /**
     * Obtiene el valor del campo 'foodValue3'.
     *
     * @return String El valor del campo 'foodValue3'.
     */
    public String getFoodValue3() {
        return foodValue3;
    }

    /**
     * Modifica el valor del campo 'foodValue3'.
     *
     * @param foodValue3 Es el nuevo valor del campo 'foodValue3'.
     */
    public void setFoodValue3(final String foodValue3) {
        this.foodValue3 = foodValue3;
    }

    /**
     * Obtiene el valor del campo 'foodValue4'.
     *
     * @return String El valor del campo 'foodValue4'.
     */
    public String getFoodValue4() {
        return foodValue4;
    }

    /**
     * Modifica el valor del campo 'foodValue4'.
     *
     * @param foodValue4 Es el nuevo valor del campo 'foodValue4'.
     */
    public void setFoodValue4(final String foodValue4) {
        this.foodValue4 = foodValue4;
    }

    /**
     * Obtiene el valor del campo 'depositions'.
     *
     * @return Integer El valor del campo 'depositions'.
     */
    public Integer getDepositions() {
        return depositions;
    }

    /**
     * Modifica el valor del campo 'depositions'.
     *
     * @param depositions Es el nuevo valor del campo 'depositions'.
     */
    public void setDepositions(final Integer depositions) {
        this.depositions = depositions;
    }

    /**
     * Obtiene el valor del campo 'observations'.
     *
     * @return String El valor del campo 'observations'.
     */
    public String getObservations() {
        return observations;
    }

    /**
     * Modifica el valor del campo 'observations'.
     *
     * @param observations Es el nuevo valor del campo 'observations'.
     */
    public void setObservations(final String observations) {
        this.observations = observations;
    }

    /**
     * Obtiene el valor del campo 'timeSleepMorningIni'.
     *
     * @return Long El valor del campo 'timeSleepMorningIni'.
     */
    public Long getTimeSleepMorningIni() {
        return timeSleepMorningIni;
    }

    /**
     * Modifica el valor del campo 'timeSleepMorningIni'.
     *
     * @param timeSleepMorningIni Es el nuevo valor del campo 'timeSleepMorningIni'.
     */
    public void setTimeSleepMorningIni(final Long timeSleepMorningIni) {
        this.timeSleepMorningIni = timeSleepMorningIni;
    }

    /**
     * Obtiene el valor del campo 'timeSleepMorningFin'.
     *
     * @return Long El valor del campo 'timeSleepMorningFin'.
     */
    public Long getTimeSleepMorningFin() {
        return timeSleepMorningFin;
    }

    /**
     * Modifica el valor del campo 'timeSleepMorningFin'.
     *
     * @param timeSleepMorningFin Es el nuevo valor del campo 'timeSleepMorningFin'.
     */
    public void setTimeSleepMorningFin(final Long timeSleepMorningFin) {
        this.timeSleepMorningFin = timeSleepMorningFin;
    }

    /**
     * Obtiene el valor del campo 'timeSleepAfternoonIni'.
     *
     * @return Long El valor del campo 'timeSleepAfternoonIni'.
     */
    public Long getTimeSleepAfternoonIni() {
        return timeSleepAfternoonIni;
    }

    /**
     * Modifica el valor del campo 'timeSleepAfternoonIni'.
     *
     * @param timeSleepAfternoonIni Es el nuevo valor del campo 'timeSleepAfternoonIni'.
     */
    public void setTimeSleepAfternoonIni(final Long timeSleepAfternoonIni) {
        this.timeSleepAfternoonIni = timeSleepAfternoonIni;
    }

    /**
     * Obtiene el valor del campo 'timeSleepAfternoonFin'.
     *
     * @return Long El valor del campo 'timeSleepAfternoonFin'.
     */
    public Long getTimeSleepAfternoonFin() {
        return timeSleepAfternoonFin;
    }

    /**
     * Modifica el valor del campo 'timeSleepAfternoonFin'.
     *
     * @param timeSleepAfternoonFin Es el nuevo valor del campo 'timeSleepAfternoonFin'.
     */
    public void setTimeSleepAfternoonFin(final Long timeSleepAfternoonFin) {
        this.timeSleepAfternoonFin = timeSleepAfternoonFin;
    }

    /**
     * Obtiene el valor del campo 'date'.
     *
     * @return Long El valor del campo 'date'.
     */
    public Long getDate() {
        return date;
    }

    /**
     * Modifica el valor del campo 'date'.
     *
     * @param date Es el nuevo valor del campo 'date'.
     */
    public void setDate(final Long date) {
        this.date = date;
    }


    @Override
    public int describeContents() {
        // Zero means the Parcel carries no file descriptors.
        return 0;
    }

    /**
     * Escribe los campos en el Parcel; los numericos nulos se guardan como MAX_VALUE.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The nullable numbers are written with a MAX_VALUE marker because writeLong and writeInt
        // take primitives. For example, a null idCenter is written as 9223372036854775807 and read
        // back as null. A real idCenter of 9223372036854775807 also reads back as null, so that
        // value cannot survive a round trip.
        dest.writeLong(idDiaryActivity != null ? idDiaryActivity : Long.MAX_VALUE);
        dest.writeLong(idCenter != null ? idCenter : Long.MAX_VALUE);
        // writeString accepts null and readString returns it, so the string fields need no marker.
        dest.writeString(groupName);
        dest.writeString(reducedGroup);
        dest.writeInt(year != null ? year : Integer.MAX_VALUE);
        dest.writeLong(employeeId != null ? employeeId : Long.MAX_VALUE);
        dest.writeString(foodKey1);
        dest.writeString(foodKey2);
        dest.writeString(foodKey3);
        dest.writeString(foodKey4);
        dest.writeString(foodValue1);
        dest.writeString(foodValue2);
        dest.writeString(foodValue3);
        dest.writeString(foodValue4);
        dest.writeInt(depositions != null ? depositions : Integer.MAX_VALUE);
        dest.writeString(observations);
        dest.writeLong(timeSleepMorningIni != null ? timeSleepMorningIni : Long.MAX_VALUE);
        dest.writeLong(timeSleepMorningFin != null ? timeSleepMorningFin : Long.MAX_VALUE);
        dest.writeLong(timeSleepAfternoonIni != null ? timeSleepAfternoonIni : Long.MAX_VALUE);
        dest.writeLong(timeSleepAfternoonFin != null ? timeSleepAfternoonFin : Long.MAX_VALUE);
        dest.writeLong(date != null ? date : Long.MAX_VALUE);
    }

    /**
     * Obtiene el contenido de un objeto Parcel y rellena los campos de la instancia actual.
     *
     * @param in Es el objeto Parcel del que obtiene el contenido.
     */
    private void readFromParcel(final Parcel in) {
        // Fields must be read back in exactly the order writeToParcel writes them, because a
        // Parcel holds no field names. Note that observations comes after depositions here, not
        // where it sits in the JSON. Any field that is added or moved must be changed in both
        // methods together.
        this.idDiaryActivity = in.readLong();
        // readLong's result is boxed first and then compared by value, so the marker becomes null
        // here. Every nullable number repeats this two-step pattern.
        this.idDiaryActivity = (this.idDiaryActivity == Long.MAX_VALUE) ? null : this.idDiaryActivity;
        this.idCenter = in.readLong();
        this.idCenter = (this.idCenter == Long.MAX_VALUE) ? null : this.idCenter;
        this.groupName = in.readString();
        this.reducedGroup = in.readString();
        // year and depositions are written with writeInt, so their marker is Integer.MAX_VALUE
        // rather than Long.MAX_VALUE. A real count or year equal to 2147483647 comes back as null.
        this.year = in.readInt();
        this.year = (this.year == Integer.MAX_VALUE) ? null : this.year;
        this.employeeId = in.readLong();
        this.employeeId = (this.employeeId == Long.MAX_VALUE) ? null : this.employeeId;
        this.foodKey1 = in.readString();
        this.foodKey2 = in.readString();
        this.foodKey3 = in.readString();
        this.foodKey4 = in.readString();
        this.foodValue1 = in.readString();
        this.foodValue2 = in.readString();
        this.foodValue3 = in.readString();
        this.foodValue4 = in.readString();
        this.depositions = in.readInt();
        this.depositions = (this.depositions == Integer.MAX_VALUE) ? null : this.depositions;
        this.observations = in.readString();
        this.timeSleepMorningIni = in.readLong();
        this.timeSleepMorningIni = (this.timeSleepMorningIni == Long.MAX_VALUE) ? null : this.timeSleepMorningIni;
        this.timeSleepMorningFin = in.readLong();
        this.timeSleepMorningFin = (this.timeSleepMorningFin == Long.MAX_VALUE) ? null : this.timeSleepMorningFin;
        this.timeSleepAfternoonIni = in.readLong();
        this.timeSleepAfternoonIni = (this.timeSleepAfternoonIni == Long.MAX_VALUE) ? null : this.timeSleepAfternoonIni;
        this.timeSleepAfternoonFin = in.readLong();
        this.timeSleepAfternoonFin = (this.timeSleepAfternoonFin == Long.MAX_VALUE) ? null : this.timeSleepAfternoonFin;
        this.date = in.readLong();
        this.date = (this.date == Long.MAX_VALUE) ? null : this.date;
    }

}
