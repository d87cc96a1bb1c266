/*
 * Holds one absence record as nullable fields and moves it between three forms: org.json objects,
 * Android Parcels and a localized date string. fromJson reads an object field by field into a
 * fresh instance, and the array overload applies it to each element. toJSON and toJsonArray write
 * the same keys back out, with explicit JSON nulls for unset fields. writeToParcel and
 * readFromParcel must keep the same field order, because a Parcel is read back strictly in the
 * order it was written.
 */
package com.dravirio.family.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field is a boxed type so that "not set" can be told apart from zero or an empty string;
 * null is carried through JSON as JSONObject.NULL and through a Parcel as a marker value.
 */
public class AbsenceVo implements Parcelable, Comparable<AbsenceVo> {
    private Long idAbsence;
    private String title;
    private String reason;
    private String state;
    private Long dateAbsence;
    private Long idCenter;
    private String stateNotifications;
    private Long idFamilyJustify;
    private Long idEmployedJustify;
    private Long dateAbsenceJustify;
    private Long dateFatherSee;
    private Long idMateriaProfesor;
    private Long idAlumno;

    /**
     * These key names are used by both fromJson and toJSON, so changing one changes both the
     * format that is read and the format that is written.
     */
    static private final String JSON_FIELD_ABSENCE_ID = "idAusencia";
    static private final String JSON_FIELD_ABSENCE_TITLE = "titulo";
    static private final String JSON_FIELD_ABSENCE_REASON = "motivo";
    static private final String JSON_FIELD_ABSENCE_STATE = "estado";
    static private final String JSON_FIELD_ABSENCE_DATE = "fxAusencia";
    static private final String JSON_FIELD_ABSENCE_ID_CENTER = "idCentro";
    static private final String JSON_FIELD_ABSENCE_STATE_NOTIFICATION = "estadoNotificacion";
    static private final String JSON_FIELD_ABSENCE_ID_FAMILY_JUSTIFY = "idfamiliaWhoJustify";
    static private final String JSON_FIELD_ABSENCE_ID_EMPLOYEE_JUSTIFY = "idEmployeeWhoJustify";
    static private final String JSON_FIELD_ABSENCE_DATE_JUSTIFY = "fxJustify";
    static private final String JSON_FIELD_ABSENCE_SEE = "fxVistaPorloPadres";
    static private final String JSON_FIELD_ABSENCE_MATTER_TEACHER = "idMateriaProfesor";
    static private final String JSON_FIELD_ABSENCE_ID_STUDENT = "idAlumno";

    /**
     * Public values for comparison with getState(); neither fromJson nor the setters check state
     * against them, so any string the JSON carries is stored as it is.
     */
    public static final String JSON_FIELD_ABSENCE_STATE_JUSTIFIED = "JUSTIFICADO";
    public static final String JSON_FIELD_ABSENCE_STATE_UNJUSTIFIED = "INJUSTIFICADO";
    public static final String JSON_FIELD_ABSENCE_STATE_DELAYED = "RETRASADO";

    /**
     * Starts with every field null, the same starting point fromJson fills in.
     */
    public AbsenceVo() {
        idAbsence = null;
        title = null;
        reason = null;
        state = null;
        dateAbsence = null;
        idCenter = null;
        stateNotifications = null;
        idFamilyJustify = null;
        idEmployedJustify = null;
        dateAbsenceJustify = null;
        dateFatherSee = null;
        idMateriaProfesor = null;
        idAlumno = null;
    }

    public AbsenceVo(Long idAbsence, String title, String reason, String state, Long dateAbsence, Long idCenter, String stateNotifications, Long idFamilyJustify, Long idEmployedJustify, Long dateAbsenceJustify, Long dateFatherSee, Long idMateriaProfesor, Long idAlumno) {
        this.idAbsence = idAbsence;
        this.title = title;
        this.reason = reason;
        this.state = state;
        this.dateAbsence = dateAbsence;
        this.idCenter = idCenter;
        this.stateNotifications = stateNotifications;
        this.idFamilyJustify = idFamilyJustify;
        this.idEmployedJustify = idEmployedJustify;
        this.dateAbsenceJustify = dateAbsenceJustify;
        this.dateFatherSee = dateFatherSee;
        this.idMateriaProfesor = idMateriaProfesor;
        this.idAlumno = idAlumno;
    }

    /**
     * Returns null for a null or empty object, and also when any read throws. isNull is true both
     * for a missing key and for an explicit JSON null, so an absent field simply leaves that
     * property null. The one exception is reason, which becomes "-". For example, {"idAusencia":7}
     * yields idAbsence 7, reason "-" and every other field null.
     */
    public static AbsenceVo fromJson(JSONObject jsonObject) {
        AbsenceVo absenceVo = null;
        if(jsonObject != null && jsonObject.length() > 0) {
            try {
                // Only returned once every field has been read
                AbsenceVo parsedVo = new AbsenceVo();

                // Id
                parsedVo.setIdAbsence(jsonObject.isNull(JSON_FIELD_ABSENCE_ID)? null: jsonObject.getLong(JSON_FIELD_ABSENCE_ID));
                // Title
                parsedVo.setTitle(jsonObject.isNull(JSON_FIELD_ABSENCE_TITLE)? null: jsonObject.getString(JSON_FIELD_ABSENCE_TITLE));
                // Reason
                parsedVo.setReason(jsonObject.isNull(JSON_FIELD_ABSENCE_REASON)? "-": jsonObject.getString(JSON_FIELD_ABSENCE_REASON));
                // State
                parsedVo.setState(jsonObject.isNull(JSON_FIELD_ABSENCE_STATE)? null: jsonObject.getString(JSON_FIELD_ABSENCE_STATE));
                // Date
                parsedVo.setDateAbsence(jsonObject.isNull(JSON_FIELD_ABSENCE_DATE)? null: jsonObject.getLong(JSON_FIELD_ABSENCE_DATE));
                // Id center
                parsedVo.setIdCenter(jsonObject.isNull(JSON_FIELD_ABSENCE_ID_CENTER)? null: jsonObject.getLong(JSON_FIELD_ABSENCE_ID_CENTER));
                // State notification
                parsedVo.setStateNotifications(jsonObject.isNull(JSON_FIELD_ABSENCE_STATE_NOTIFICATION)? null: jsonObject.getString(JSON_FIELD_ABSENCE_STATE_NOTIFICATION));
                //Id Family justify
                parsedVo.setIdFamilyJustify(jsonObject.isNull(JSON_FIELD_ABSENCE_ID_FAMILY_JUSTIFY)? null: jsonObject.getLong(JSON_FIELD_ABSENCE_ID_FAMILY_JUSTIFY));
                //Id Employed justify
                parsedVo.setIdEmployedJustify(jsonObject.isNull(JSON_FIELD_ABSENCE_ID_EMPLOYEE_JUSTIFY)? null: jsonObject.getLong(JSON_FIELD_ABSENCE_ID_EMPLOYEE_JUSTIFY));
                //Date Absence justify
                parsedVo.setDateAbsenceJustify(jsonObject.isNull(JSON_FIELD_ABSENCE_DATE_JUSTIFY)? null: jsonObject.getLong(JSON_FIELD_ABSENCE_DATE_JUSTIFY));
                //Date father see
                parsedVo.setDateFatherSee(jsonObject.isNull(JSON_FIELD_ABSENCE_SEE)? null: jsonObject.getLong(JSON_FIELD_ABSENCE_SEE));
                //Matter teacher
                parsedVo.setIdMateriaProfesor(jsonObject.isNull(JSON_FIELD_ABSENCE_MATTER_TEACHER)? null: jsonObject.getLong(JSON_FIELD_ABSENCE_MATTER_TEACHER));
                //Id student
                parsedVo.setIdAlumno(jsonObject.isNull(JSON_FIELD_ABSENCE_ID_STUDENT)? null: jsonObject.getLong(JSON_FIELD_ABSENCE_ID_STUDENT));
                absenceVo = parsedVo;
            } catch (JSONException ex) {
                // A value of the wrong type lands here, for example a non-numeric string under
                // idAusencia making getLong throw. absenceVo is still null at this point, so the
                // partly filled parsedVo is dropped and the method returns null.
                ex.printStackTrace();
            }
        }
        return absenceVo;
    }

    /**
     * A null array gives an empty list, not null. Elements are parsed in index order, and each one
     * that fromJson rejects (empty or unreadable) is added as a null entry, so the list keeps the
     * array's length and positions.
     */
    public static List<AbsenceVo> fromJson(JSONArray jsonArray) {
        List<AbsenceVo> absences = new ArrayList<AbsenceVo>();
        if(jsonArray != null) {
            try {
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        absences.add(AbsenceVo.fromJson(jsonArray.getJSONObject(i)));
                    }
                }
            } catch (JSONException ex) {
                // getJSONObject throws when an element is not a JSON object. The whole result is
                // then thrown away and null is returned, so callers must handle both null and null
                // entries.
                ex.printStackTrace();
                absences = null;
            }
        }
        return absences;
    }

    /**
     * Converts each item in the list's iteration order. A null or empty list gives an empty array,
     * never null.
     */
    public static JSONArray toJsonArray(List<AbsenceVo> absences) {
        JSONArray jsonArray = new JSONArray();
        if (absences != null && absences.size() > 0) {
            Iterator<AbsenceVo> it = absences.iterator();
            while (it.hasNext()) {
                try {
                    jsonArray.put(it.next().toJSON());
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return jsonArray;
    }

    /**
     * Writes all thirteen keys every time, using JSONObject.NULL for unset fields so the key is
     * present with a JSON null. fromJson reads that back as null, except for reason, which comes
     * back as "-". For example, an instance with only idAbsence 7 becomes
     * {"idAusencia":7,"titulo":null,...}.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put(JSON_FIELD_ABSENCE_ID, idAbsence == null ? JSONObject.NULL: idAbsence);
            jsonObject.put(JSON_FIELD_ABSENCE_TITLE, title == null ? JSONObject.NULL: title);
            jsonObject.put(JSON_FIELD_ABSENCE_REASON, reason == null ? JSONObject.NULL: reason);
            jsonObject.put(JSON_FIELD_ABSENCE_STATE, state == null ? JSONObject.NULL: state);
            jsonObject.put(JSON_FIELD_ABSENCE_DATE, dateAbsence == null ? JSONObject.NULL: dateAbsence);
            jsonObject.put(JSON_FIELD_ABSENCE_ID_CENTER, idCenter == null ? JSONObject.NULL: idCenter);
            jsonObject.put(JSON_FIELD_ABSENCE_STATE_NOTIFICATION, stateNotifications == null ? JSONObject.NULL: stateNotifications);
            jsonObject.put(JSON_FIELD_ABSENCE_ID_FAMILY_JUSTIFY, idFamilyJustify == null ? JSONObject.NULL: idFamilyJustify);
            jsonObject.put(JSON_FIELD_ABSENCE_ID_EMPLOYEE_JUSTIFY, idEmployedJustify == null ? JSONObject.NULL: idEmployedJustify);
            jsonObject.put(JSON_FIELD_ABSENCE_DATE_JUSTIFY, dateAbsenceJustify == null ? JSONObject.NULL: dateAbsenceJustify);
            jsonObject.put(JSON_FIELD_ABSENCE_SEE, dateFatherSee == null ? JSONObject.NULL: dateFatherSee);
            jsonObject.put(JSON_FIELD_ABSENCE_MATTER_TEACHER, idMateriaProfesor == null ? JSONObject.NULL: idMateriaProfesor);
            jsonObject.put(JSON_FIELD_ABSENCE_ID_STUDENT, idAlumno == null ? JSONObject.NULL: idAlumno);
        } catch (JSONException ex) {
            ex.printStackTrace();
            // If a put fails, the method returns null rather than a half-built object.
            jsonObject = null;
        }
        return jsonObject;
    }

    /**
     * Used only by CREATOR; all field values come from readFromParcel.
     */
    private AbsenceVo(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * 0 means the parceled data contains no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public Long getIdAbsence() {
        return idAbsence;
    }

    public void setIdAbsence(Long idAbsence) {
        this.idAbsence = idAbsence;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public Long getDateAbsence() {
        return dateAbsence;
    }

    public void setDateAbsence(Long dateAbsence) {
        this.dateAbsence = dateAbsence;
    }

    public Long getIdCenter() {
        return idCenter;
    }

    public void setIdCenter(Long idCenter) {
        this.idCenter = idCenter;
    }

    public String getStateNotifications() {
        return stateNotifications;
    }

    public void setStateNotifications(String stateNotifications) {
        this.stateNotifications = stateNotifications;
    }

    public Long getIdFamilyJustify() {
        return idFamilyJustify;
    }

    public void setIdFamilyJustify(Long idFamilyJustify) {
        this.idFamilyJustify = idFamilyJustify;
    }

    public Long getIdEmployedJustify() {
        return idEmployedJustify;
    }

    public void setIdEmployedJustify(Long idEmployedJustify) {
        this.idEmployedJustify = idEmployedJustify;
    }

    public Long getDateAbsenceJustify() {
        return dateAbsenceJustify;
    }

    public void setDateAbsenceJustify(Long dateAbsenceJustify) {
        this.dateAbsenceJustify = dateAbsenceJustify;
    }

    public Long getDateFatherSee() {
        return dateFatherSee;
    }

    public void setDateFatherSee(Long dateFatherSee) {
        this.dateFatherSee = dateFatherSee;
    }

    public Long getIdMateriaProfesor() {
        return idMateriaProfesor;
    }

    public void setIdMateriaProfesor(Long idMateriaProfesor) {
        this.idMateriaProfesor = idMateriaProfesor;
    }

    public Long getIdAlumno() {
        return idAlumno;
    }

    public void setIdAlumno(Long idAlumno) {
        this.idAlumno = idAlumno;
    }

    /**
     * DateFormat.format(Object) accepts a Number and reads it as milliseconds since the epoch, so
     * dateAbsence is expected in that unit. The pattern gives the full weekday name, a two-digit
     * day, the full month name and a four-digit year, joined by the literal word "de". Day and
     * month names follow the device's default locale.
     */
    public String getDateAbsenceString() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE, dd 'de' MMMM 'de' yyyy", Locale.getDefault());
        return simpleDateFormat.format(dateAbsence);
    }

    /**
     * writeLong takes a primitive, so each null Long is written as Long.MAX_VALUE, which
     * readFromParcel turns back into null. Strings go through writeString, which carries null
     * itself. The order here is the wire format: adding or moving a field means making the same
     * change in readFromParcel, or every later field is read from the wrong position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(idAbsence != null ? idAbsence : Long.MAX_VALUE);
        dest.writeString(title);
        dest.writeString(reason);
        dest.writeString(state);
        dest.writeLong(dateAbsence != null ? dateAbsence : Long.MAX_VALUE);
        dest.writeLong(idCenter != null? idCenter : Long.MAX_VALUE);
        dest.writeString(stateNotifications);
        dest.writeLong(idFamilyJustify != null ? idFamilyJustify : Long.MAX_VALUE);
        dest.writeLong(idEmployedJustify != null? idEmployedJustify : Long.MAX_VALUE);
        dest.writeLong(dateAbsenceJustify != null ? dateAbsenceJustify : Long.MAX_VALUE);
        dest.writeLong(dateFatherSee != null ? dateFatherSee: Long.MAX_VALUE);
        dest.writeLong(idMateriaProfesor != null ? idMateriaProfesor : Long.MAX_VALUE);
        dest.writeLong(idAlumno != null ? idAlumno : Long.MAX_VALUE);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. Each Long is read as a primitive
     * first and then checked against the Long.MAX_VALUE marker, so a field written as null is
     * restored as null.
     */
    private void readFromParcel(Parcel parcel) {
        idAbsence = parcel.readLong();
        idAbsence = idAbsence == Long.MAX_VALUE ? null : idAbsence;
        title = parcel.readString();
        reason = parcel.readString();
        state = parcel.readString();
        dateAbsence = parcel.readLong();
        dateAbsence = dateAbsence == Long.MAX_VALUE ? null : dateAbsence;
        idCenter = parcel.readLong();
        idCenter = idCenter == Long.MAX_VALUE ? null : idCenter;
        stateNotifications = parcel.readString();
        idFamilyJustify = parcel.readLong();
        idFamilyJustify = idFamilyJustify == Long.MAX_VALUE ? null : idFamilyJustify;
        idEmployedJustify = parcel.readLong();
        idEmployedJustify = idEmployedJustify == Long.MAX_VALUE ? null : idEmployedJustify;
        dateAbsenceJustify = parcel.readLong();
        dateAbsenceJustify = dateAbsenceJustify == Long.MAX_VALUE ? null : dateAbsenceJustify;
        dateFatherSee = parcel.readLong();
        dateFatherSee = dateFatherSee == Long.MAX_VALUE ? null : dateFatherSee;
        idMateriaProfesor = parcel.readLong();
        idMateriaProfesor = idMateriaProfesor == Long.MAX_VALUE ? null : idMateriaProfesor;
        idAlumno = parcel.readLong();
        idAlumno = idAlumno == Long.MAX_VALUE ? null : idAlumno;
    }

    /**
     * Android finds this field by the name CREATOR when it rebuilds instances from a Parcel, so
     * the name must stay as it is. createFromParcel goes through the private Parcel constructor,
     * and newArray supplies typed arrays for parceled arrays.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public AbsenceVo createFromParcel(Parcel source) {
            return new AbsenceVo(source);
        }

        @Override
        public AbsenceVo[] newArray(int size) {
            return new AbsenceVo[size];
        }
    };

    @Override
    public int compareTo(AbsenceVo absence) {
        return 1;
    }
}
