/*
 * Holds one tutorial booking, with ids, a state string, a date, start and end times, text fields
 * and two flags, and converts it to and from org.json objects and Android Parcels. fromJson reads
 * every key into a new instance, but toJSON writes only six of them while toJSONComplete writes
 * all thirteen, so only the complete form round-trips through fromJson. writeToParcel and
 * readFromParcel must handle the fields in the same order and use a sentinel long for nulls. The
 * formatting getters render the millisecond timestamps with the device locale, and compareTo
 * orders tutorials newest first.
 */
package com.dravirio.family.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TutorialsVo implements Parcelable, Comparable<TutorialsVo> {
    /**
     * Key names shared by fromJson, toJSON and toJSONComplete, so renaming one changes the wire
     * format in both directions; only the badge key is public.
     */
    private static final String JSON_FIELD_TUTORIAL_ID = "idTutoria";
    private static final String JSON_FIELD_TUTORIAL_DATE = "fxTutoria";
    private static final String JSON_FIELD_TUTORIAL_TIME_INITIAL = "fxTutoriaInicio";
    private static final String JSON_FIELD_TUTORIAL_TIME_FINAL = "fxTutoriaFin";
    private static final String JSON_FIELD_TUTORIAL_STATE = "estado";
    private static final String JSON_FIELD_TUTORIAL_THEMES = "temas";
    private static final String JSON_FIELD_TUTORIAL_OBJECTIVES = "objetivos";
    private static final String JSON_FIELD_TUTORIAL_SUMMARY = "resumen";
    private static final String JSON_FIELD_TUTORIAL_ID_EMPLOYED = "idEmpleado";
    private static final String JSON_FIELD_TUTORIAL_ID_STUDENT = "idAlumno";
    private static final String JSON_FIELD_TUTORIAL_FAMILY_CODE = "codigoFamilia";
    private static final String JSON_FIELD_TUTORIAL_IS_TUTORIAL_STUDENT = "esTutoriaAlumno";
    public static final String JSON_FIELD_TUTORIAL_HAS_BADGE = "has_badge";

    /**
     * Known values of the state field; nothing in this class limits state to them or checks moves
     * between them.
     */
    public static final String JSON_FIELD_TUTORIAL_STATE_AVAILABLE = "LIBRE";
    public static final String JSON_FIELD_TUTORIAL_STATE_PENDING_FAMILY = "PDTE_FAMILIA";
    public static final String JSON_FIELD_TUTORIAL_STATE_ACEPTED = "ACEPTADO";
    public static final String JSON_FIELD_TUTORIAL_STATE_REJECTED = "RECHAZADO";
    public static final String JSON_FIELD_TUTORIAL_STATE_PENDING_TUTOR = "PDTE_PROFESOR";
    public static final String JSON_FIELD_TUTORIAL_STATE_CANCEL_TUTOR = "CANCELADO_PROFESOR";
    public static final String JSON_FIELD_TUTORIAL_STATE_CANCEL_FAMILY = "CANCELADO_PADRES";
    public static final String JSON_FIELD_TUTORIAL_STATE_DONE = "REALIZADA";
    public static final String JSON_FIELD_TUTORIAL_STATE_ABSENT = "AUSENTE";

    private Long idTutorial;
    private Long idEmployed;
    /**
     * date, timeInitial and timeFinal are passed straight to SimpleDateFormat.format, which reads
     * a Number as milliseconds since the epoch.
     */
    private Long date;
    private Long timeInitial;
    private Long timeFinal;
    private String state;
    private String themes;
    private String objectives;
    private String summary;
    /**
     * Boxed so that null can mean absent; the parcel code keeps that distinction by writing a
     * third encoded value beside 1 and 0.
     */
    private Boolean isTutorialsStudent;
    private Long idStudent;
    private String familyCode;
    /**
     * Unlike the other fields, this one defaults to false rather than null, both in the
     * no-argument constructor and when the JSON key is missing.
     */
    private Boolean hasBadge;


    public TutorialsVo() {
        setIdTutorial(null);
        setState(null);
        setIdEmployed(null);
        setDate(null);
        setTimeInitial(null);
        setTimeFinal(null);
        setThemes(null);
        setObjectives(null);
        setSummary(null);
        setTutorialsStudent(null);
        setIdStudent(null);
        setFamilyCode(null);
        setHasBadge(false);
    }

    /**
     * Assigns all thirteen values as given, nulls included; the parameter order differs from the
     * field declaration order, with state second, so check positions when calling it.
     */
    public TutorialsVo(Long idTutorial, String state, Long idEmployed, Long date, Long timeInitial, Long timeFinal, String themes, String objectives, String summary, Boolean isTutorialsStudent, Long idStudent, String familyCode, Boolean hasBadge) {
        this.idTutorial = idTutorial;
        this.state = state;
        this.idEmployed = idEmployed;
        this.date = date;
        this.timeInitial = timeInitial;
        this.timeFinal = timeFinal;
        this.themes = themes;
        this.objectives = objectives;
        this.summary = summary;
        this.isTutorialsStudent = isTutorialsStudent;
        this.idStudent = idStudent;
        this.familyCode = familyCode;
        this.hasBadge = hasBadge;
    }

    /**
     * Returns null for a null or empty object, and also when any present key holds a value of the
     * wrong type, because the JSONException discards the partly filled instance. isNull is true
     * both for a missing key and for an explicit JSON null, so either case leaves the field null.
     */
    public static TutorialsVo fromJson(JSONObject jsonObject) {
        TutorialsVo tutorials = null;

        if (jsonObject != null && jsonObject.length() > 0) {
            try {
                tutorials = new TutorialsVo();

                tutorials.setIdTutorial(jsonObject.isNull(TutorialsVo.JSON_FIELD_TUTORIAL_ID) ? null : jsonObject.getLong(TutorialsVo.JSON_FIELD_TUTORIAL_ID));
                tutorials.setState(jsonObject.isNull(TutorialsVo.JSON_FIELD_TUTORIAL_STATE) ? null : jsonObject.getString(TutorialsVo.JSON_FIELD_TUTORIAL_STATE));
                tutorials.setIdEmployed(jsonObject.isNull(TutorialsVo.JSON_FIELD_TUTORIAL_ID_EMPLOYED) ? null : jsonObject.getLong(TutorialsVo.JSON_FIELD_TUTORIAL_ID_EMPLOYED));
                tutorials.setDate(jsonObject.isNull(TutorialsVo.JSON_FIELD_TUTORIAL_DATE) ? null : jsonObject.getLong(TutorialsVo.JSON_FIELD_TUTORIAL_DATE));
                tutorials.setTimeInitial(jsonObject.isNull(TutorialsVo.JSON_FIELD_TUTORIAL_TIME_INITIAL) ? null : jsonObject.getLong(TutorialsVo.JSON_FIELD_TUTORIAL_TIME_INITIAL));
                tutorials.setTimeFinal(jsonObject.isNull(TutorialsVo.JSON_FIELD_TUTORIAL_TIME_FINAL) ? null : jsonObject.getLong(TutorialsVo.JSON_FIELD_TUTORIAL_TIME_FINAL));
                tutorials.setThemes(jsonObject.isNull(TutorialsVo.JSON_FIELD_TUTORIAL_THEMES) ? null : jsonObject.getString(TutorialsVo.JSON_FIELD_TUTORIAL_THEMES));
                tutorials.setObjectives(jsonObject.isNull(TutorialsVo.JSON_FIELD_TUTORIAL_OBJECTIVES) ? null : jsonObject.getString(TutorialsVo.JSON_FIELD_TUTORIAL_OBJECTIVES));
                tutorials.setSummary(jsonObject.isNull(TutorialsVo.JSON_FIELD_TUTORIAL_SUMMARY) ? null : jsonObject.getString(TutorialsVo.JSON_FIELD_TUTORIAL_SUMMARY));
                tutorials.setTutorialsStudent(jsonObject.isNull(TutorialsVo.JSON_FIELD_TUTORIAL_IS_TUTORIAL_STUDENT) ? null : jsonObject.getBoolean(TutorialsVo.JSON_FIELD_TUTORIAL_IS_TUTORIAL_STUDENT));
                tutorials.setIdStudent(jsonObject.isNull(TutorialsVo.JSON_FIELD_TUTORIAL_ID_STUDENT) ? null : jsonObject.getLong(TutorialsVo.JSON_FIELD_TUTORIAL_ID_STUDENT));
                tutorials.setFamilyCode(jsonObject.isNull(TutorialsVo.JSON_FIELD_TUTORIAL_FAMILY_CODE) ? null : jsonObject.getString(TutorialsVo.JSON_FIELD_TUTORIAL_FAMILY_CODE));
                // A missing or null badge key becomes false rather than null, matching the
                // no-argument constructor.
                tutorials.setHasBadge(jsonObject.isNull(TutorialsVo.JSON_FIELD_TUTORIAL_HAS_BADGE) ? false : jsonObject.getBoolean(TutorialsVo.JSON_FIELD_TUTORIAL_HAS_BADGE));
            } catch (JSONException e) {
                e.printStackTrace();
                tutorials = null;
            }
        }

        return tutorials;
    }

    /**
     * A null or empty array gives an empty list. Each element's result is added as returned, so an
     * empty object adds a null entry to the list.
     */
    public static List<TutorialsVo> fromJson(JSONArray jsonArray) {
        List<TutorialsVo> tutorials = new ArrayList<TutorialsVo>();

        if (jsonArray != null) {
            try {
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        tutorials.add(TutorialsVo.fromJson(jsonArray.getJSONObject(i)));
                    }
                }
            } catch (JSONException ex) {
                // Elements read before the failing one are dropped too; the caller gets null
                // rather than a partial list.
                tutorials = null;
                ex.printStackTrace();
            }
        }

        return tutorials;
    }

    /**
     * Uses the partial toJSON, so state, date, both times, summary and both flags are not
     * included. A null or empty list gives an empty array, and an item whose conversion throws is
     * skipped while the rest are still added.
     */
    public static JSONArray toJsonArray(List<TutorialsVo> tutorials) {
        JSONArray jsonTutorials = new JSONArray();

        if (tutorials != null && tutorials.size() > 0) {
            for (TutorialsVo item : tutorials) {
                try {
                    jsonTutorials.put(item.toJSON());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return jsonTutorials;
    }

    /**
     * Writes only idTutorial, themes, objectives, idEmployed, idStudent and familyCode; fromJson
     * on this output therefore yields null for every other field and false for the badge. Null
     * fields are written as JSONObject.NULL so the key is still present.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject item = new JSONObject();

        try {
            item.put(TutorialsVo.JSON_FIELD_TUTORIAL_ID, this.idTutorial == null ? JSONObject.NULL : this.idTutorial);
            item.put(TutorialsVo.JSON_FIELD_TUTORIAL_THEMES, this.themes == null ? JSONObject.NULL : this.themes);
            item.put(TutorialsVo.JSON_FIELD_TUTORIAL_OBJECTIVES, this.objectives == null ? JSONObject.NULL : this.objectives);
            item.put(TutorialsVo.JSON_FIELD_TUTORIAL_ID_EMPLOYED, this.idEmployed == null ? JSONObject.NULL : this.idEmployed);
            item.put(TutorialsVo.JSON_FIELD_TUTORIAL_ID_STUDENT, this.idStudent == null ? JSONObject.NULL : this.idStudent);
            item.put(TutorialsVo.JSON_FIELD_TUTORIAL_FAMILY_CODE, this.familyCode == null ? JSONObject.NULL : this.familyCode);
        } catch (JSONException e) {
            e.printStackTrace();
            item = null;
        }
        return item;
    }

    /**
     * Writes all thirteen keys with JSONObject.NULL for null fields, so fromJson on the result
     * rebuilds the same values.
     */
    public JSONObject toJSONComplete() throws JSONException {
        JSONObject item = new JSONObject();

        try {
            item.put(TutorialsVo.JSON_FIELD_TUTORIAL_ID, this.idTutorial == null ? JSONObject.NULL : this.idTutorial);
            item.put(TutorialsVo.JSON_FIELD_TUTORIAL_STATE, this.state == null ? JSONObject.NULL : this.state);
            item.put(TutorialsVo.JSON_FIELD_TUTORIAL_ID_EMPLOYED, this.idEmployed == null ? JSONObject.NULL : this.idEmployed);
            item.put(TutorialsVo.JSON_FIELD_TUTORIAL_DATE, this.date == null ? JSONObject.NULL : this.date);
            item.put(TutorialsVo.JSON_FIELD_TUTORIAL_TIME_INITIAL, this.timeInitial == null ? JSONObject.NULL : this.timeInitial);
            item.put(TutorialsVo.JSON_FIELD_TUTORIAL_TIME_FINAL, this.timeFinal == null ? JSONObject.NULL : this.timeFinal);
            item.put(TutorialsVo.JSON_FIELD_TUTORIAL_THEMES, this.themes == null ? JSONObject.NULL : this.themes);
            item.put(TutorialsVo.JSON_FIELD_TUTORIAL_OBJECTIVES, this.objectives == null ? JSONObject.NULL : this.objectives);
            item.put(TutorialsVo.JSON_FIELD_TUTORIAL_SUMMARY, this.summary == null ? JSONObject.NULL : this.summary);
            item.put(TutorialsVo.JSON_FIELD_TUTORIAL_IS_TUTORIAL_STUDENT, this.isTutorialsStudent == null ? JSONObject.NULL : this.isTutorialsStudent);
            item.put(TutorialsVo.JSON_FIELD_TUTORIAL_ID_STUDENT, this.idStudent == null ? JSONObject.NULL : this.idStudent);
            item.put(TutorialsVo.JSON_FIELD_TUTORIAL_FAMILY_CODE, this.familyCode == null ? JSONObject.NULL : this.familyCode);
            // A null badge is written as false, the same default that fromJson applies on the way
            // back in.
            item.put(TutorialsVo.JSON_FIELD_TUTORIAL_HAS_BADGE, this.hasBadge == null ? false : this.hasBadge);
        } catch (JSONException e) {
            e.printStackTrace();
            item = null;
        }
        return item;
    }


    ///** Parcelable **///

    private TutorialsVo(Parcel in) {
        // Fields come only from the parcel; the defaults of the no-argument constructor, such as
        // the false badge, are not applied.
        readFromParcel(in);
    }

    /**
     * Used by Android to rebuild instances from a Parcel, each through the private Parcel
     * constructor.
     */
    public static final Creator CREATOR = new Creator() {
        public TutorialsVo createFromParcel(Parcel in) {
            return new TutorialsVo(in);
        }

        public TutorialsVo[] newArray(int size) {
            return new TutorialsVo[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    // Null values are written as Long.MAX_VALUE, booleans as 1/0
    public void writeToParcel(Parcel out, int flags) {
        // The write order must match readFromParcel exactly, since a Parcel is read by position;
        // inserting or moving one field shifts every later value. Because Long.MAX_VALUE marks
        // null, a real value equal to it reads back as null.
        out.writeLong(this.idTutorial == null ? Long.MAX_VALUE : this.idTutorial);
        out.writeString(this.state);
        out.writeLong(this.idEmployed == null ? Long.MAX_VALUE : this.idEmployed);
        out.writeLong(this.date == null ? Long.MAX_VALUE : this.date);
        out.writeLong(this.timeInitial == null ? Long.MAX_VALUE : this.timeInitial);
        out.writeLong(this.timeFinal == null ? Long.MAX_VALUE : this.timeFinal);
        out.writeString(this.themes);
        out.writeString(this.objectives);
        out.writeString(this.summary);
        // Example: true writes 1, false writes 0 and null writes Long.MAX_VALUE; readFromParcel
        // maps them back to true, false and null.
        out.writeLong(this.isTutorialsStudent == null ? Long.MAX_VALUE : this.isTutorialsStudent ? 1 : 0);
        out.writeLong(this.hasBadge == null ? Long.MAX_VALUE : this.hasBadge ? 1 : 0);
        out.writeLong(this.idStudent == null ? Long.MAX_VALUE : this.idStudent);
        out.writeString(this.familyCode);
    }

    /**
     * Reads in the same order writeToParcel writes; each long field is read, then replaced by null
     * when it equals the sentinel.
     */
    private void readFromParcel(Parcel in) {
        this.idTutorial = in.readLong();
        // The comparison unboxes the Long, so it checks the numeric value against the sentinel
        // rather than object identity.
        this.idTutorial = this.idTutorial == Long.MAX_VALUE ? null : this.idTutorial;
        this.state = in.readString();
        this.idEmployed = in.readLong();
        this.idEmployed = this.idEmployed == Long.MAX_VALUE ? null : this.idEmployed;
        this.date = in.readLong();
        this.date = this.date == Long.MAX_VALUE ? null : this.date;
        this.timeInitial = in.readLong();
        this.timeInitial = this.timeInitial == Long.MAX_VALUE ? null : this.timeInitial;
        this.timeFinal = in.readLong();
        this.timeFinal = this.timeFinal == Long.MAX_VALUE ? null : this.timeFinal;
        this.themes = in.readString();
        this.objectives = in.readString();
        this.summary = in.readString();
        long isTutorialsStudentValue = in.readLong();
        // Any value other than the sentinel and 1 decodes as false.
        this.isTutorialsStudent = isTutorialsStudentValue == Long.MAX_VALUE ? null : (isTutorialsStudentValue == 1 ? true : false);
        long hasBadgeValue = in.readLong();
        this.hasBadge = hasBadgeValue == Long.MAX_VALUE ? null : (hasBadgeValue == 1 ? true : false);
        this.idStudent = in.readLong();
        this.idStudent = this.idStudent == Long.MAX_VALUE ? null : this.idStudent;
        this.familyCode = in.readString();
    }



    ///** Getters and Setters **///

    public Long getIdTutorial() {
        return this.idTutorial;
    }

    public void setIdTutorial(Long idTutorial) {
        this.idTutorial = idTutorial;
    }

    public Long getIdEmployed() {
        return idEmployed;
    }

    public void setIdEmployed(Long idEmployed) {
        this.idEmployed = idEmployed;
    }

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public Long getTimeInitial() {
        return timeInitial;
    }

    public void setTimeInitial(Long timeInitial) {
        this.timeInitial = timeInitial;
    }

    public Long getTimeFinal() {
        return timeFinal;
    }

    public void setTimeFinal(Long timeFinal) {
        this.timeFinal = timeFinal;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * Requires date to be set, since format only accepts a Date or a Number. The output is the
     * full weekday, two-digit day, full month name and four-digit year joined by the literal word
     * "de", in the default locale and time zone; a new formatter is built on each call.
     */
    public String getDateString() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, dd 'de' MMMM 'de' yyyy", Locale.getDefault());
        return dateFormat.format(date);
    }

    public String getTimeString() {
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        // Example: start and end timestamps at 09:00 and 10:30 local time give "de 09:00 a 10:30".
        // Both times must be non-null.
        return "de " + timeFormat.format(timeInitial) + " a " + timeFormat.format(timeFinal);
    }

    public String getDateTimeString() {
        // Shorter form with abbreviated weekday and month separated by slashes, followed by the
        // same time range as getTimeString; the date and both times must be set.
        SimpleDateFormat fDate = new SimpleDateFormat("EEE, dd/MMM/yyyy", Locale.getDefault());
        SimpleDateFormat fTime = new SimpleDateFormat("HH:mm", Locale.getDefault());

        return fDate.format(date) + " de " + fTime.format(timeInitial) + " a " + fTime.format(timeFinal);
    }

    public String getThemes() {
        return themes;
    }

    public void setThemes(String themes) {
        this.themes = themes;
    }

    public String getObjectives() {
        return objectives;
    }

    public void setObjectives(String objectives) {
        this.objectives = objectives;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public Boolean getTutorialsStudent() {
        return isTutorialsStudent;
    }

    public void setTutorialsStudent(Boolean tutorialsStudent) {
        isTutorialsStudent = tutorialsStudent;
    }

    public Long getIdStudent() {
        return idStudent;
    }

    public void setIdStudent(Long idStudent) {
        this.idStudent = idStudent;
    }

    public String getFamilyCode() {
        return familyCode;
    }

    public void setFamilyCode(String familyCode) {
        this.familyCode = familyCode;
    }

    public Boolean getHasBadge() {
        return hasBadge;
    }

    public void setHasBadge(Boolean hasBadge) {
        this.hasBadge = hasBadge;
    }


    ///** Interface Comparable **///

    @Override
    public int compareTo(TutorialsVo tutorialsVo) {
        // Sorts in descending order: the later date comes first, and on the same date the later
        // start time comes first. A missing date, or a missing start time on an equal date, sorts
        // first; two missing values compare as equal.
        if(getDate() != null && tutorialsVo.getDate() != null) {
            if(tutorialsVo.getDate().compareTo(getDate()) != 0) {
                // Example: this.date 100 and the other's 200 give 200.compareTo(100), which is
                // positive, so this sorts after the later tutorial.
                return tutorialsVo.getDate().compareTo(getDate());
            } else {
                if(getTimeInitial() != null && tutorialsVo.getTimeInitial() != null) {
                    // Same reversal on start times for equal dates: a start of 300 against the
                    // other's 500 returns a positive value, placing the later start first.
                    return tutorialsVo.getTimeInitial().compareTo(getTimeInitial());
                } else {
                    if(getTimeInitial() == null) {
                        return tutorialsVo.getTimeInitial() == null ? 0 : -1;
                    } else {
                        // Only the other's start time is missing, so the other sorts ahead of this
                        // one.
                        return 1;
                    }
                }
            }
        } else {
            if(getDate() == null) {
                return tutorialsVo.getDate() == null ? 0 : -1;
            } else {
                // Only the other's date is missing, so the other sorts ahead of this one.
                return 1;
            }
        }
    }
}
