/*
 * Carries a subject's name, teacher, timetable and course, and moves it between JSON, a Parcel and
 * plain fields. fromJson fills only name and course, reading course from the grupoNombre key, and
 * sets teacher and timetable to null; toJSON writes back only the name. The Parcel path carries
 * all four strings in one fixed order shared by writeToParcel and readFromParcel, so it keeps the
 * values that the JSON path drops.
 */
package com.dravirio.family.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubjectVo implements Parcelable {

    /**
     * Constants
     */

    private static final String JSON_FIELD_SUBJECT_STUDENT_ID_MATRICULATION = "idMatricula";
    private static final String JSON_FIELD_SUBJECT_STUDENT_ID_SUBJECT = "idMateriaAlumno";
    private static final String JSON_FIELD_SUBJECT_STUDENT_CODE = "codigo";
    private static final String JSON_FIELD_SUBJECT_STUDENT_NAME = "nombre";
    private static final String JSON_FIELD_SUBJECT_STUDENT_YEAR = "year";
    private static final String JSON_FIELD_SUBJECT_STUDENT_NOTE = "nota";
    private static final String JSON_FIELD_SUBJECT_STUDENT_SUBJECT_TYPE = "tipoMateria";
    private static final String JSON_FIELD_SUBJECT_STUDENT_IS_OPTATIVE = "esOptativa";
    private static final String JSON_FIELD_SUBJECT_STUDENT_GROUP_NAME = "grupoNombre";
    private static final String JSON_FIELD_SUBJECT_STUDENT_GROUP_REDUCED = "grupoReducido";
    private static final String JSON_FIELD_SUBJECT_STUDENT_ID_CENTER = "idCentro";
    private static final String JSON_FIELD_SUBJECT_STUDENT_ASIGNATION_TYPE = "tipoAsignacion";
    private static final String JSON_FIELD_SUBJECT_STUDENT_GUID_EMPLOYER_1 = "guidEmpleado1";
    private static final String JSON_FIELD_SUBJECT_STUDENT_GUID_EMPLOYER_2 = "guidEmpleado2";
    private static final String JSON_FIELD_SUBJECT_STUDENT_GUID_SUBJECT = "guidMateria";

    /**
     * Attributes
     */
    private String name;
    /**
     * teacher and timetable are never filled from JSON; only the constructor, the setters or a
     * Parcel give them values.
     */
    private String teacher;
    private String timetable;

    /**
     * When built by fromJson, course holds the grupoNombre value, not a key named after the
     * course.
     */
    private String course;

    /**
     * Constructor básico
     */
    public SubjectVo() {
        this.name = null;
        this.teacher = null;
        this.timetable = null;
        this.course = null;
    }

    // Constructor con parámetros
    public SubjectVo(String name, String teacher, String timetable, String course) {
        this.name = name;
        this.teacher = teacher;
        this.timetable = timetable;
        this.course = course;
    }

    /**
     * Constructor a partir de JSONObject
     */
    public static SubjectVo fromJson(JSONObject jsonSubjectObject) {
        // Instancia a crear/devolver
        SubjectVo newSubject = null;

        // Chequeando parámetro
        if (jsonSubjectObject != null && jsonSubjectObject.length() > 0) {
            // Obteniendo campos del JSONObject
            try {
                // Instancia a crear/devolver
                newSubject = new SubjectVo();

                // Campo name
                newSubject.setName(jsonSubjectObject.isNull(JSON_FIELD_SUBJECT_STUDENT_NAME) ? null : jsonSubjectObject.getString(JSON_FIELD_SUBJECT_STUDENT_NAME));
                // Campo course
                newSubject.setCourse(jsonSubjectObject.isNull(JSON_FIELD_SUBJECT_STUDENT_GROUP_NAME) ? null : jsonSubjectObject.getString(JSON_FIELD_SUBJECT_STUDENT_GROUP_NAME));
                // These are set to null explicitly, so a SubjectVo built from JSON never carries a
                // teacher or a timetable.
                newSubject.setTeacher(null);
                newSubject.setTimetable(null);

            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed field discards the whole subject; together with the empty-input
                // check, this means callers must expect null.
                newSubject = null;
            }
        }

        return newSubject;
    }

    /**
     * Follows the same rules as the single-object version: null or empty input gives an empty
     * list, a non-object element turns the whole result into null, and an empty object element
     * adds a null entry.
     */
    public static List<SubjectVo> fromJson(JSONArray jsonSubjectArray) {
        List<SubjectVo> newSubjects = new ArrayList<>();
        // Chequeando parámetro
        if (jsonSubjectArray != null ) {
            if (jsonSubjectArray.length() > 0) {
                try {
                    // Recorriendo el array JSON y añadiendo las materias obtenidas a la lista
                    for(int i = 0; i < jsonSubjectArray.length(); i++) {
                        newSubjects.add(SubjectVo.fromJson(jsonSubjectArray.getJSONObject(i)));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    newSubjects = null;
                }
            }
        }
        return newSubjects;
    }

    /**
     * A null or empty list gives an empty array; otherwise the elements keep the list's order.
     */
    public static JSONArray toJsonArray(List<SubjectVo> subjects) {
        // Instancia a crear/devolver
        JSONArray result = new JSONArray();
        // Chequeando lista
        if (subjects != null && subjects.size() > 0) {
            // Recorriendo la lista de materias
            for (SubjectVo subject:subjects) {
                // Añadiendo los elementos al objeto JSON
                try {
                    // Añadir posición al JSONArray
                    result.put(subject.toJSON());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    public JSONObject toJSON() throws JSONException {
        // Instancia a crear/devolver
        JSONObject result = new JSONObject();

        // Only the name key is written, so fromJson on this output gets the name back but sets
        // course to null; for example, {"nombre":"Math"} yields the name Math and a null course,
        // because grupoNombre is absent.
        try {
            // Campo name
            result.put(JSON_FIELD_SUBJECT_STUDENT_NAME, (this.name == null) ? JSONObject.NULL : this.name);

        } catch (JSONException e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    /**
     * Constructor necesario para la implementación de Parcelable
     */
    private SubjectVo(Parcel in) {
        // Fields are read in the order writeToParcel writes them, and all four strings survive the
        // round trip.
        readFromParcel(in);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public String getTimetable() {
        return timetable;
    }

    public void setTimetable(String timetable) {
        this.timetable = timetable;
    }

    public String getCourse() {
        return course;
    }

    public void setCourse(String course) {
        this.course = course;
    }


    /**
     * Implementación Parcelable
     */
    // Creator que permitirá a Android construir el objeto
    public final static Creator CREATOR = new Creator() {
        // Delegates to the private constructor, which reads the strings back in the order they
        // were written.
        @Override
        public SubjectVo createFromParcel(Parcel in) {
            return new SubjectVo(in);
        }

        @Override
        public SubjectVo[] newArray(int size) {
            return new SubjectVo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes name, teacher, timetable and course in that order; readFromParcel reads the same
     * order, so a new field must be added at the same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Escribiendo cada atributo
        dest.writeString(this.name);
        dest.writeString(this.teacher);
        dest.writeString(this.timetable);
        dest.writeString(this.course);
    }

    private void readFromParcel(Parcel src){
        this.name = src.readString();
        this.teacher = src.readString();
        this.timetable = src.readString();
        this.course = src.readString();
    }
}
