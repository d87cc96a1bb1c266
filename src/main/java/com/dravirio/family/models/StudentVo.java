/*
 * Holds one student's record together with the student's center, tutor and pec data, and moves it
 * between org.json objects, plain Java fields and Android Parcels. The JSON path runs through
 * fromJson, which passes each key to a setter and turns a missing or JSON-null key into a null
 * field, and through toJSON, which writes the fields back under the same keys with JSONObject.NULL
 * in place of null. The two array helpers just loop over these single-object methods.
 * writeToParcel and readFromParcel must list the fields in exactly the same order, because a
 * Parcel is read back by position, and they encode null numbers and flags as MAX_VALUE sentinels.
 * getTutor, getPec and getCompleteName build display strings from the name parts and the sex
 * codes.
 */
package com.dravirio.family.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A mutable value object in which every field may be null; fromJson leaves a field null when the
 * server sent no value for it, and the Parcel code keeps those nulls intact through a transfer.
 */
public class StudentVo implements Parcelable{

    /**
     * Keys of the JSON objects read by fromJson and written by toJSON. Changing a string value
     * changes the format on both sides at once, so it has to match what the other end of the
     * exchange sends and expects.
     */
    private static final String JSON_FIELD_STUDENT_FAMILY_CODE = "codigoFamilia";
    private static final String JSON_FIELD_STUDENT_ID_CENTER = "idCentro";
    private static final String JSON_FIELD_STUDENT_NAME_CENTER = "nombreCentro";
    private static final String JSON_FIELD_STUDENT_EMAIL_CENTER = "emailCentro";
    private static final String JSON_FIELD_STUDENT_ID_STUDENT = "idAlumno";
    private static final String JSON_FIELD_STUDENT_PHOTO = "foto";
    private static final String JSON_FIELD_STUDENT_NAME = "nombre";
    private static final String JSON_FIELD_STUDENT_SURNAME_1 = "apellido1";
    private static final String JSON_FIELD_STUDENT_SURNAME_2 = "apellido2";
    private static final String JSON_FIELD_STUDENT_NIF = "nif";
    private static final String JSON_FIELD_STUDENT_MOBILE = "movil";
    private static final String JSON_FIELD_STUDENT_EMAIL = "email";
    private static final String JSON_FIELD_STUDENT_SEX = "sexo";
    private static final String JSON_FIELD_STUDENT_TUTOR_ID = "tutorId";
    private static final String JSON_FIELD_STUDENT_TUTOR_NAME = "tutorNameComplete";
    private static final String JSON_FIELD_STUDENT_TUTOR_SURNAME1 = "tutorSurname1";
    private static final String JSON_FIELD_STUDENT_TUTOR_SURNAME2 = "tutorSurname2";
    private static final String JSON_FIELD_STUDENT_TUTOR_NAME_COMPLETE = "tutorPersonal";
    private static final String JSON_FIELD_STUDENT_TUTOR_PHOTO = "tutorFotoUrl";
    private static final String JSON_FIELD_STUDENT_TUTOR_SEX = "tutorsexo";
    private static final String JSON_FIELD_STUDENT_PEC_ID = "pecId";
    private static final String JSON_FIELD_STUDENT_PEC_NAME = "pecName";
    private static final String JSON_FIELD_STUDENT_PEC_SURNAME1 = "pecSurname1";
    private static final String JSON_FIELD_STUDENT_PEC_SURNAME2 = "pecSurname2";
    private static final String JSON_FIELD_STUDENT_PEC_EMAIL = "pecEmail";
    private static final String JSON_FIELD_STUDENT_PEC_SEX = "pecSexo";
    private static final String JSON_FIELD_STUDENT_PEC_PHOTO = "pecFotoUrl";
    private static final String JSON_FIELD_STUDENT_NAME_GROUP = "grupoName";
    private static final String JSON_FIELD_STUDENT_HAS_ACTIVITY_DIARY = "hasKinderClose";
    private static final String JSON_FIELD_STUDENT_TUTOR_EMAIL = "tutorEmail";
    /**
     * Sex codes. getTutor and getPec compare only against the female code, ignoring case, so any
     * other value (null, an empty string or an unknown code) gets the male form of address.
     */
    public static final String JSON_FIELD_STUDENT_SEX_MALE = "H";
    public static final String JSON_FIELD_STUDENT_SEX_FEMALE = "M";


    /**
     * Object types are used instead of primitives so that null can mean the value is absent. The
     * JSON and Parcel code both rely on this.
     */
    private Long idStudent = null;
    private String photo = null;
    private String name = null;
    private String surname1 = null;
    private String surname2 = null;
    private String groupName = null;
    private Long tutorId = null;
    private String tutorName = null;
    private String tutorSurname1 = null;
    private String tutorSurname2 = null;
    private String tutorNameComplete = null;
    private String tutorPhoto = null;
    private String tutorSex = null;
    private String tutorEmail = null;
    private Long pecId = null;
    private String pecName = null;
    private String pecSurname1 = null;
    private String pecSurname2 = null;
    private String pecEmail = null;
    private String pecSex = null;
    private String pecPhoto = null;
    private Long idCenter = null;
    private String nameCenter = null;
    private String emailCenter = null;
    private String nif = null;
    private String mobile = null;
    private String email = null;
    private String sex = null;
    private String familyCode = null;
    private Boolean hasActivityDiary = null;

    /**
     * Not part of the JSON mapping. It is 0 after the no-argument constructor and null after the
     * field-taking constructor. Only the Parcel code and its own setter change it.
     */
    private Integer numBadge;

    /**
     * The blank instance that fromJson fills through the setters. Unlike the field-taking
     * constructor, it sets numBadge to 0.
     */
    public StudentVo() {
        this.idStudent = null;
        this.photo = null;
        this.name = null;
        this.surname1 = null;
        this.surname2 = null;
        this.groupName = null;
        this.tutorId = null;
        this.tutorName = null;
        this.tutorSurname1 = null;
        this.tutorSurname2 = null;
        this.tutorNameComplete = null;
        this.tutorPhoto = null;
        this.tutorSex = null;
        this.tutorEmail = null;
        this.pecId = null;
        this.pecName = null;
        this.pecSurname1 = null;
        this.pecSurname2 = null;
        this.pecEmail = null;
        this.pecSex = null;
        this.pecPhoto = null;
        this.idCenter = null;
        this.nameCenter = null;
        this.emailCenter = null;
        this.nif = null;
        this.mobile = null;
        this.email = null;
        this.sex = null;
        this.familyCode = null;
        this.hasActivityDiary = null;
        this.numBadge = 0;

    }

    /**
     * Stores every argument as given, nulls included. numBadge is not a parameter, so it stays
     * null here.
     */
    public StudentVo(Long idStudent, String photo, String name, String surname1, String surname2, String groupName,
                     Long tutorId, String tutorName, String tutorSurname1, String tutorSurname2, String tutorNameComplete,
                     String tutorPhoto, String tutorSex, String tutorEmail, Long pecId, String pecName,
                     String pecSurname1, String pecSurname2, String pecEmail, String pecSex, String pecPhoto,
                     Long idCenter, String nameCenter, String emailCenter, String nif, String mobile, String email,
                     String sex, String familyCode, Boolean hasActivityDiary) {
        super();
        this.idStudent = idStudent;
        this.photo = photo;
        this.name = name;
        this.surname1 = surname1;
        this.surname2 = surname2;
        this.groupName = groupName;
        this.tutorId = tutorId;
        this.tutorName = tutorName;
        this.tutorSurname1 = tutorSurname1;
        this.tutorSurname2 = tutorSurname2;
        this.tutorNameComplete = tutorNameComplete;
        this.tutorPhoto = tutorPhoto;
        this.tutorSex = tutorSex;
        this.tutorEmail = tutorEmail;
        this.pecId = pecId;
        this.pecName = pecName;
        this.pecSurname1 = pecSurname1;
        this.pecSurname2 = pecSurname2;
        this.pecEmail = pecEmail;
        this.pecSex = pecSex;
        this.pecPhoto = pecPhoto;
        this.idCenter = idCenter;
        this.nameCenter = nameCenter;
        this.emailCenter = emailCenter;
        this.nif = nif;
        this.mobile = mobile;
        this.email = email;
        this.sex = sex;
        this.familyCode = familyCode;
        this.hasActivityDiary = hasActivityDiary;
    }

    /**
     * Returns null for a null or empty object. Each key is tested with isNull before it is read,
     * so a key that is absent or holds JSON null leaves its field null instead of throwing. A
     * present value that the typed getter cannot convert throws JSONException, for example a
     * non-numeric string under idAlumno read with getLong. The whole student is then discarded and
     * the method returns null, never a partly filled object.
     */
    public static StudentVo fromJson(JSONObject jsonObject) {
        StudentVo student = null;
        if (jsonObject != null && jsonObject.length() > 0) {
            try {
                student = new StudentVo();

                student.setFamilyCode(jsonObject.isNull(JSON_FIELD_STUDENT_FAMILY_CODE) ? null : jsonObject.getString(JSON_FIELD_STUDENT_FAMILY_CODE));
                student.setIdCenter(jsonObject.isNull(JSON_FIELD_STUDENT_ID_CENTER) ? null : jsonObject.getLong(JSON_FIELD_STUDENT_ID_CENTER));
                student.setNameCenter(jsonObject.isNull(JSON_FIELD_STUDENT_NAME_CENTER) ? null : jsonObject.getString(JSON_FIELD_STUDENT_NAME_CENTER));
                student.setEmailCenter(jsonObject.isNull(JSON_FIELD_STUDENT_EMAIL_CENTER) ? null : jsonObject.getString(JSON_FIELD_STUDENT_EMAIL_CENTER));
                student.setIdStudent(jsonObject.isNull(JSON_FIELD_STUDENT_ID_STUDENT) ? null : jsonObject.getLong(JSON_FIELD_STUDENT_ID_STUDENT));
                student.setPhoto(jsonObject.isNull(JSON_FIELD_STUDENT_PHOTO) ? null : jsonObject.getString(JSON_FIELD_STUDENT_PHOTO));
                student.setName(jsonObject.isNull(JSON_FIELD_STUDENT_NAME) ? null : jsonObject.getString(JSON_FIELD_STUDENT_NAME));
                student.setSurname1(jsonObject.isNull(JSON_FIELD_STUDENT_SURNAME_1) ? null : jsonObject.getString(JSON_FIELD_STUDENT_SURNAME_1));
                student.setSurname2(jsonObject.isNull(JSON_FIELD_STUDENT_SURNAME_2) ? null : jsonObject.getString(JSON_FIELD_STUDENT_SURNAME_2));
                student.setNif(jsonObject.isNull(JSON_FIELD_STUDENT_NIF) ? null : jsonObject.getString(JSON_FIELD_STUDENT_NIF));
                student.setMobile(jsonObject.isNull(JSON_FIELD_STUDENT_MOBILE) ? null : jsonObject.getString(JSON_FIELD_STUDENT_MOBILE));
                student.setEmail(jsonObject.isNull(JSON_FIELD_STUDENT_EMAIL) ? null : jsonObject.getString(JSON_FIELD_STUDENT_EMAIL));
                student.setSex(jsonObject.isNull(JSON_FIELD_STUDENT_SEX) ? null : jsonObject.getString(JSON_FIELD_STUDENT_SEX));
                student.setTutorNameComplete(jsonObject.isNull(JSON_FIELD_STUDENT_TUTOR_NAME_COMPLETE) ? null : jsonObject.getString(JSON_FIELD_STUDENT_TUTOR_NAME_COMPLETE));
                student.setTutorId(jsonObject.isNull(JSON_FIELD_STUDENT_TUTOR_ID) ? null : jsonObject.getLong(JSON_FIELD_STUDENT_TUTOR_ID));
                student.setTutorName(jsonObject.isNull(JSON_FIELD_STUDENT_TUTOR_NAME) ? null : jsonObject.getString(JSON_FIELD_STUDENT_TUTOR_NAME));
                student.setTutorSurname1(jsonObject.isNull(JSON_FIELD_STUDENT_TUTOR_SURNAME1) ? null : jsonObject.getString(JSON_FIELD_STUDENT_TUTOR_SURNAME1));
                student.setTutorSurname2(jsonObject.isNull(JSON_FIELD_STUDENT_TUTOR_SURNAME2) ? null : jsonObject.getString(JSON_FIELD_STUDENT_TUTOR_SURNAME2));
                student.setTutorPhoto(jsonObject.isNull(JSON_FIELD_STUDENT_TUTOR_PHOTO) ? null : jsonObject.getString(JSON_FIELD_STUDENT_TUTOR_PHOTO));
                student.setTutorSex(jsonObject.isNull(JSON_FIELD_STUDENT_TUTOR_SEX) ? null : jsonObject.getString(JSON_FIELD_STUDENT_TUTOR_SEX));
                student.setTutorEmail(jsonObject.isNull(JSON_FIELD_STUDENT_TUTOR_EMAIL) ? null : jsonObject.getString(JSON_FIELD_STUDENT_TUTOR_EMAIL));
                student.setPecId(jsonObject.isNull(JSON_FIELD_STUDENT_PEC_ID) ? null : jsonObject.getLong(JSON_FIELD_STUDENT_PEC_ID));
                student.setPecName(jsonObject.isNull(JSON_FIELD_STUDENT_PEC_NAME) ? null : jsonObject.getString(JSON_FIELD_STUDENT_PEC_NAME));
                student.setPecSurname1(jsonObject.isNull(JSON_FIELD_STUDENT_PEC_SURNAME1) ? null : jsonObject.getString(JSON_FIELD_STUDENT_PEC_SURNAME1));
                student.setPecSurname2(jsonObject.isNull(JSON_FIELD_STUDENT_PEC_SURNAME2) ? null : jsonObject.getString(JSON_FIELD_STUDENT_PEC_SURNAME2));
                student.setPecEmail(jsonObject.isNull(JSON_FIELD_STUDENT_PEC_EMAIL) ? null : jsonObject.getString(JSON_FIELD_STUDENT_PEC_EMAIL));
                student.setPecSex(jsonObject.isNull(JSON_FIELD_STUDENT_PEC_SEX) ? null : jsonObject.getString(JSON_FIELD_STUDENT_PEC_SEX));
                student.setPecPhoto(jsonObject.isNull(JSON_FIELD_STUDENT_PEC_PHOTO) ? null : jsonObject.getString(JSON_FIELD_STUDENT_PEC_PHOTO));
                student.setGroupName(jsonObject.isNull(JSON_FIELD_STUDENT_NAME_GROUP) ? null : jsonObject.getString(JSON_FIELD_STUDENT_NAME_GROUP));
                // A value that getBoolean cannot convert sends control to the catch below, which
                // discards every field already set above.
                student.setHasActivityDiary(jsonObject.isNull(JSON_FIELD_STUDENT_HAS_ACTIVITY_DIARY) ? null : jsonObject.getBoolean(JSON_FIELD_STUDENT_HAS_ACTIVITY_DIARY));
            } catch (JSONException e) {
                // Resetting to null means callers never get an object that holds only the fields
                // read before the failing key.
                student = null;
                e.printStackTrace();
            }
        }

        return student;
    }

    /**
     * A null or empty array gives an empty list, not null. Elements are converted one at a time by
     * the single-object fromJson. An element that is an empty object, or that has an unconvertible
     * field, is still added, but as a null entry. An element that is not a JSON object throws from
     * getJSONObject instead.
     */
    public static List<StudentVo> fromJson(JSONArray jsonArray) {
        List<StudentVo> students = new ArrayList();
        if (jsonArray != null && jsonArray.length() > 0) {
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    students.add(fromJson(jsonArray.getJSONObject(i)));
                }
            } catch (JSONException e) {
                // Any students parsed before the failing element are discarded. The caller gets
                // null, which is different from the empty list returned for empty input.
                students = null;
                e.printStackTrace();
            }

        }
        return students;
    }

    /**
     * A null or empty list gives an empty JSONArray. Entries are converted in list order by
     * toJSON. The try sits inside the loop, so an exception for one student is printed and the
     * loop carries on with the next one.
     */
    public static JSONArray toJsonArray(List<StudentVo> students) {
        JSONArray jsonArray = new JSONArray();
        if (students != null && students.size() > 0) {

            for (StudentVo student : students) {
                try {
                    jsonArray.put(student.toJSON());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        return jsonArray;
    }

    /**
     * Every key is written even when its field is null, because JSONObject.NULL stands in for
     * null; fromJson's isNull check reads those back as null. The activity-diary flag and the
     * badge count are not among the keys written, so an object passed through here and back
     * through fromJson has hasActivityDiary null. If a put fails, the method returns null instead
     * of throwing.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(JSON_FIELD_STUDENT_FAMILY_CODE, this.familyCode == null ? JSONObject.NULL : this.familyCode);
            jsonObject.put(JSON_FIELD_STUDENT_ID_CENTER, this.idCenter == null ? JSONObject.NULL : this.idCenter);
            jsonObject.put(JSON_FIELD_STUDENT_NAME_CENTER, this.nameCenter == null ? JSONObject.NULL : this.nameCenter);
            jsonObject.put(JSON_FIELD_STUDENT_EMAIL_CENTER, this.emailCenter == null ? JSONObject.NULL : this.emailCenter);
            jsonObject.put(JSON_FIELD_STUDENT_ID_STUDENT, this.idStudent == null ? JSONObject.NULL : this.idStudent);
            jsonObject.put(JSON_FIELD_STUDENT_PHOTO, this.photo == null ? JSONObject.NULL : this.photo);
            jsonObject.put(JSON_FIELD_STUDENT_NAME, this.name == null ? JSONObject.NULL : this.name);
            jsonObject.put(JSON_FIELD_STUDENT_SURNAME_1, this.surname1 == null ? JSONObject.NULL : this.surname1);
            jsonObject.put(JSON_FIELD_STUDENT_SURNAME_2, this.surname2 == null ? JSONObject.NULL : this.surname2);
            jsonObject.put(JSON_FIELD_STUDENT_NIF, this.nif == null ? JSONObject.NULL : this.nif);
            jsonObject.put(JSON_FIELD_STUDENT_MOBILE, this.mobile == null ? JSONObject.NULL : this.mobile);
            jsonObject.put(JSON_FIELD_STUDENT_EMAIL, this.email == null ? JSONObject.NULL : this.email);
            jsonObject.put(JSON_FIELD_STUDENT_SEX, this.sex == null ? JSONObject.NULL : this.sex);
            jsonObject.put(JSON_FIELD_STUDENT_TUTOR_NAME_COMPLETE, this.tutorNameComplete == null ? JSONObject.NULL : this.tutorNameComplete);
            jsonObject.put(JSON_FIELD_STUDENT_TUTOR_NAME, this.tutorName == null ? JSONObject.NULL : this.tutorName);
            jsonObject.put(JSON_FIELD_STUDENT_TUTOR_SURNAME1, this.tutorSurname1 == null ? JSONObject.NULL : this.tutorSurname1);
            jsonObject.put(JSON_FIELD_STUDENT_TUTOR_SURNAME2, this.tutorSurname2 == null ? JSONObject.NULL : this.tutorSurname2);
            jsonObject.put(JSON_FIELD_STUDENT_TUTOR_ID, this.tutorId == null ? JSONObject.NULL : this.tutorId);
            jsonObject.put(JSON_FIELD_STUDENT_TUTOR_PHOTO, this.tutorPhoto == null ? JSONObject.NULL : this.tutorPhoto);
            jsonObject.put(JSON_FIELD_STUDENT_TUTOR_SEX, this.tutorSex == null ? JSONObject.NULL : this.tutorSex);
            jsonObject.put(JSON_FIELD_STUDENT_TUTOR_EMAIL, this.tutorEmail == null ? JSONObject.NULL : this.tutorEmail);
            jsonObject.put(JSON_FIELD_STUDENT_PEC_ID, this.pecId == null ? JSONObject.NULL : this.pecId);
            jsonObject.put(JSON_FIELD_STUDENT_PEC_NAME, this.pecName == null ? JSONObject.NULL : this.pecName);
            jsonObject.put(JSON_FIELD_STUDENT_PEC_SURNAME1, this.pecSurname1 == null ? JSONObject.NULL : this.pecSurname1);
            jsonObject.put(JSON_FIELD_STUDENT_PEC_SURNAME2, this.pecSurname2 == null ? JSONObject.NULL : this.pecSurname2);
            jsonObject.put(JSON_FIELD_STUDENT_PEC_SEX, this.pecSex == null ? JSONObject.NULL : this.pecSex);
            jsonObject.put(JSON_FIELD_STUDENT_PEC_EMAIL, this.pecEmail == null ? JSONObject.NULL : this.pecEmail);
            jsonObject.put(JSON_FIELD_STUDENT_PEC_PHOTO, this.pecPhoto == null ? JSONObject.NULL : this.pecPhoto);
            jsonObject.put(JSON_FIELD_STUDENT_NAME_GROUP, this.groupName == null ? JSONObject.NULL : this.groupName);
        } catch (JSONException e) {
            jsonObject = null;
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Called only from CREATOR. Every field is then set by readFromParcel, numBadge included.
     */
    private StudentVo(Parcel in) {
        readFromParcel(in);
    }

    public Long getIdStudent() {
        return idStudent;
    }

    public void setIdStudent(Long idStudent) {
        this.idStudent = idStudent;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSurname1() {
        return surname1;
    }

    public void setSurname1(String surname1) {
        this.surname1 = surname1;
    }

    public String getSurname2() {
        return surname2;
    }

    public void setSurname2(String surname2) {
        this.surname2 = surname2;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * Returns an empty string when tutorNameComplete is null or empty, so callers can show the
     * result without a null check. Otherwise it adds a form of address chosen from tutorSex.
     * Example: tutorNameComplete "A B" with tutorSex "m" gives "Dña. A B", while sex "H" or null
     * gives "D. A B". The separate name and surname fields are not used here.
     */
    public String getTutor() {
        StringBuilder tutor = new StringBuilder();
        if (tutorNameComplete != null && !tutorNameComplete.equalsIgnoreCase("")) {
            if (getTutorSex() != null && getTutorSex().equalsIgnoreCase(JSON_FIELD_STUDENT_SEX_FEMALE)) {
                tutor.append("Dña. ");
            } else {
                tutor.append("D. ");
            }
            tutor.append(tutorNameComplete);
        }
        return tutor.toString();
    }

    /**
     * Private, so outside code sees the tutor's full name only in the prefixed form that getTutor
     * builds.
     */
    private String getTutorNameComplete() {
        return tutorNameComplete;
    }

    public void setTutorNameComplete(String tutorNameComplete) {
        this.tutorNameComplete = tutorNameComplete;
    }

    public Long getTutorId() {
        return tutorId;
    }

    public void setTutorId(Long tutorId) {
        this.tutorId = tutorId;
    }

    public String getTutorName() {
        return tutorName;
    }

    public void setTutorName(String tutorName) {
        this.tutorName = tutorName;
    }

    public String getTutorSurname1() {
        return tutorSurname1;
    }

    public void setTutorSurname1(String tutorSurname1) {
        this.tutorSurname1 = tutorSurname1;
    }

    public String getTutorSurname2() {
        return tutorSurname2;
    }

    public void setTutorSurname2(String tutorSurname2) {
        this.tutorSurname2 = tutorSurname2;
    }

    public String getTutorPhoto() {
        return tutorPhoto;
    }

    public void setTutorPhoto(String tutorPhoto) {
        this.tutorPhoto = tutorPhoto;
    }

    public String getTutorSex() {
        return tutorSex;
    }

    public void setTutorSex(String tutorSex) {
        this.tutorSex = tutorSex;
    }

    public Long getPecId() {
        return pecId;
    }

    public void setPecId(Long pecId) {
        this.pecId = pecId;
    }

    /**
     * Builds the pec's name as a form of address, then the surnames, then the given name. It
     * returns an empty string when all three name parts are null or empty. Examples: surname1
     * "S1", surname2 "S2", name "N", sex "H" gives "D. S1 S2,  N". Only name "N" with sex null
     * gives "D. N". Only surname1 "S1" with sex "M" gives "Dña. S1,  ", which keeps the trailing
     * separator.
     */
    public String getPec() {
        StringBuilder pecFullName = new StringBuilder();
        if ((getPecName() != null && !getPecName().equalsIgnoreCase(""))
                || (getPecSurname1() != null && !getPecSurname1().equalsIgnoreCase(""))
                || (getPecSurname2() != null && !getPecSurname2().equalsIgnoreCase(""))) {

            if (getPecSex() != null && getPecSex().equalsIgnoreCase(JSON_FIELD_STUDENT_SEX_FEMALE)) {
                pecFullName.append("Dña. ");
            } else {
                pecFullName.append("D. ");
            }
            // The text after the first surname depends on whether a second surname follows: a
            // single space if it does, otherwise a comma and two spaces to set it apart from the
            // given name.
            if(getPecSurname1() != null && !getPecSurname1().equalsIgnoreCase("")){
                pecFullName.append(getPecSurname1());
                if(getPecSurname2() != null && !getPecSurname2().equalsIgnoreCase("")){
                    pecFullName.append(" ");
                }else{
                    pecFullName.append(",  ");
                }
            }
            // When the second surname is present, it carries the comma and two spaces that come
            // before the given name.
            if(getPecSurname2() != null && !getPecSurname2().equalsIgnoreCase("")){
                pecFullName.append(getPecSurname2());
                pecFullName.append(",  ");
            }
            if(getPecName() != null && !getPecName().equalsIgnoreCase("")){
                pecFullName.append(getPecName());
            }
        }

        return pecFullName.toString();
    }

    public String getPecName() {
        return pecName;
    }

    public void setPecName(String pecName) {
        this.pecName = pecName;
    }

    public String getPecSurname1() {
        return pecSurname1;
    }

    public void setPecSurname1(String pecSurname1) {
        this.pecSurname1 = pecSurname1;
    }

    public String getPecSurname2() {
        return pecSurname2;
    }

    public void setPecSurname2(String pecSurname2) {
        this.pecSurname2 = pecSurname2;
    }

    public String getPecEmail() {
        return pecEmail;
    }

    public void setPecEmail(String pecEmail) {
        this.pecEmail = pecEmail;
    }

    public String getPecSex() {
        return pecSex;
    }

    public void setPecSex(String pecSex) {
        this.pecSex = pecSex;
    }

    public String getPecPhoto() {
        return pecPhoto;
    }

    public void setPecPhoto(String pecPhoto) {
        this.pecPhoto = pecPhoto;
    }

    public Long getIdCenter() {
        return idCenter;
    }

    public void setIdCenter(Long idCenter) {
        this.idCenter = idCenter;
    }

    public String getNameCenter() {
        return nameCenter;
    }

    public void setNameCenter(String nameCenter) {
        this.nameCenter = nameCenter;
    }

    public String getEmailCenter() {
        return emailCenter;
    }

    public void setEmailCenter(String emailCenter) {
        this.emailCenter = emailCenter;
    }

    public String getNif() {
        return nif;
    }

    public void setNif(String nif) {
        this.nif = nif;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getFamilyCode() {
        return familyCode;
    }

    public void setFamilyCode(String familyCode) {
        this.familyCode = familyCode;
    }

    public String getTutorEmail() {
        return tutorEmail;
    }

    public void setTutorEmail(String tutorEmail) {
        this.tutorEmail = tutorEmail;
    }

    public Boolean getHasActivityDiary() {
        return hasActivityDiary;
    }

    public void setHasActivityDiary(Boolean hasActivityDiary) {
        this.hasActivityDiary = hasActivityDiary;
    }

    public Integer getNumBadge() {
        return numBadge;
    }

    public void setNumBadge(Integer numBadge) {
        this.numBadge = numBadge;
    }

    /**
     * Android rebuilds instances from a Parcel through this field, which has to be public, static
     * and named CREATOR. It delegates to the private constructor, so field order is fixed by
     * readFromParcel.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public StudentVo createFromParcel(Parcel source) {
            return new StudentVo(source);
        }

        @Override
        public StudentVo[] newArray(int size) {
            return new StudentVo[size];
        }
    };

    /**
     * Joins name, surname1 and surname2 in that order, with single spaces, and skips only the
     * parts that are null. Example: name "N", surname1 null, surname2 "S2" gives "N S2". All three
     * null gives "".
     */
    public String getCompleteName(){
        StringBuilder completeName;
        completeName = new StringBuilder();

        if(name != null){
            completeName.append(name);
        }

        if(surname1 != null){
            // The length check stops a leading space when earlier parts were absent. An empty
            // string is not treated as absent, so an empty surname after a name still adds a
            // trailing space.
            if(completeName.length() > 0){
                completeName.append(" ");
            }
            completeName.append(surname1);
        }

        if(surname2 != null){
            if(completeName.length() > 0){
                completeName.append(" ");
            }
            completeName.append(surname2);
        }

        return completeName.toString();
    }

    /**
     * 0 means the parcelled data contains no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order of the writes is the format. readFromParcel reads by position, so adding, removing
     * or reordering a field here needs the same change there, or every later value lands in the
     * wrong field.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {

        // writeLong cannot hold null, so Long.MAX_VALUE marks a null id. The same sentinel is used
        // for every Long field, and a real value equal to Long.MAX_VALUE comes back as null.
        out.writeLong(idStudent == null ? Long.MAX_VALUE : idStudent);
        out.writeString(photo);
        out.writeString(name);
        out.writeString(surname1);
        out.writeString(surname2);
        out.writeString(groupName);
        out.writeLong(tutorId == null ? Long.MAX_VALUE : tutorId);
        // tutorNameComplete is written before tutorName here, unlike the declaration order;
        // readFromParcel follows this order.
        out.writeString(tutorNameComplete);
        out.writeString(tutorName);
        out.writeString(tutorSurname1);
        out.writeString(tutorSurname2);
        out.writeString(tutorPhoto);
        out.writeString(tutorSex);
        out.writeString(tutorEmail);
        out.writeLong(pecId == null ? Long.MAX_VALUE : pecId);
        out.writeString(pecName);
        out.writeString(pecSurname1);
        out.writeString(pecSurname2);
        out.writeString(pecEmail);
        out.writeString(pecSex);
        out.writeString(pecPhoto);
        out.writeLong(idCenter == null ? Long.MAX_VALUE : idCenter);
        out.writeString(nameCenter);
        out.writeString(emailCenter);
        out.writeString(nif);
        out.writeString(mobile);
        out.writeString(email);
        out.writeString(sex);
        out.writeString(familyCode);
        // The flag is written as 1 for true, 0 for false and Integer.MAX_VALUE for null, using a
        // nested conditional.
        out.writeInt(hasActivityDiary == null ? Integer.MAX_VALUE : hasActivityDiary ? 1 : 0);
        // A null badge count uses the same Integer.MAX_VALUE sentinel, so a real count of
        // Integer.MAX_VALUE would read back as null.
        out.writeInt(numBadge == null ? Integer.MAX_VALUE : numBadge);

    }

    /**
     * Nos recuperamos de los valores de Parcel, y guardamos los valores a nuestros propios datos.
     */
    private void readFromParcel(Parcel in) {

        // Reads each long into the boxed field first, then swaps the Long.MAX_VALUE sentinel back
        // to null. The same two steps are repeated for tutorId, pecId and idCenter.
        idStudent = in.readLong();
        idStudent = (idStudent == Long.MAX_VALUE) ? null : idStudent;

        photo = in.readString();
        name = in.readString();
        surname1 = in.readString();
        surname2 = in.readString();
        groupName = in.readString();
        tutorId = in.readLong();
        tutorId = (tutorId == Long.MAX_VALUE) ? null : tutorId;

        tutorNameComplete = in.readString();
        tutorName = in.readString();
        tutorSurname1 = in.readString();
        tutorSurname2 = in.readString();
        tutorPhoto = in.readString();
        tutorSex = in.readString();
        tutorEmail = in.readString();
        pecId = in.readLong();
        pecId = (pecId == Long.MAX_VALUE) ? null : pecId;

        pecName = in.readString();
        pecSurname1 = in.readString();
        pecSurname2 = in.readString();
        pecEmail = in.readString();
        pecSex = in.readString();
        pecPhoto = in.readString();
        idCenter = in.readLong();
        idCenter = (idCenter == Long.MAX_VALUE) ? null : idCenter;

        nameCenter = in.readString();
        emailCenter = in.readString();
        nif = in.readString();
        mobile = in.readString();
        email = in.readString();
        sex = in.readString();
        familyCode = in.readString();
        // The int is boxed into an Integer, and == against the constant then compares values
        // through unboxing.
        Integer activityDiaryValue = in.readInt();
        // Trace: a stored false was written as 0, which is not the sentinel, and 0 == 1 gives
        // false; true comes back from 1. Any other int besides the sentinel also reads as false.
        hasActivityDiary = activityDiaryValue == Integer.MAX_VALUE ? null : activityDiaryValue == 1;
        Integer badgeValue = in.readInt();
        // A null count comes back as null, and the 0 set by the no-argument constructor comes back
        // as 0.
        numBadge = badgeValue == Integer.MAX_VALUE ? null : badgeValue;

    }
}
