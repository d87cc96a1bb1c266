/*
 * Keeps the app's session state in a private SharedPreferences file behind one shared instance:
 * tokens, family and account data, per-app security codes, year and course data, notification data
 * and timestamps. The instance loads every key into fields when first built; setters change only
 * those fields, and saveState writes all of them back together with apply. JSON arrays and objects
 * are held as text and parsed again on each get, returning null when absent or unparseable.
 * Security codes for several apps share one semicolon-separated string keyed by app name.
 */
package com.dravirio.family.storage;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StateStorage {

    /**
     * TABLES IN SHARED PREFERENCES
     */
    private static final String PREFERENCES_NAME = "com.dravirio.family.PREFERENCES";
    /**
     * Two token keys are kept side by side; each is loaded and saved on its own through token and
     * oldToken.
     */
    private static final String PREFS_TOKEN = "pref_token_v2";
    private static final String PREFS_OLD_TOKEN = "pref_token";
    private static final String PREFS_FAMILY_CODE = "pref_family_code";
    private static final String PREFS_SECURITY_CODE = "pref_security_code";
    private static final String PREFS_ACCOUNT_NAME = "pref_account_name";
    private static final String PREFS_NAME = "pref_name";
    private static final String PREFS_TOKEN_FIREBASE = "pref_token_firebase";
    private static final String PREFS_STUDENT_LIST = "pref_student_list";
    private static final String PREFS_CURRENT_YEAR = "pref_current_year";
    private static final String PREFS_HISTORY_YEARS = "pref_history_year";
    private static final String PREFS_DATE_COURSE = "pref_date_course";
    private static final String PREFS_LAST_FRAGMENT_MAIN_ACTIVITY = "pref_last_fragment_main_activity";
    private static final String PREFS_TIME_LAST_ACCESS = "prefs_time_last_access";
    private static final String PREFS_NOTIFICATION_INBOX = "pref_notification_inbox";
    private static final String PREFS_NUM_BADGE_COMMUNICATION = "pref_num_badge_communication";
    private static final String PREFS_TIME_LAST_POLL_INCIDENCE = "prefs_time_last_poll_incidence";

    /**
     * Variable to recognize the current StateStorage object
     */
    private static StateStorage instance = null;

    /**
     * to access of token and the rest of the stored state
     */
    private SharedPreferences preferences;

    // objects in SharedPreferences
    private String token;
    private String oldToken;
    private String familyCode;
    /**
     * Per-app entries of the form <nameApp><code> joined by ';', e.g. ";appA111;appB222" after two
     * first-time sets.
     */
    private String securityCode;
    private String accountName;
    private String name;
    private String tokenFirebase;
    private String studentList;
    private String currentYear;
    private String historyYears;
    private String dateCourse;
    private String lastFragmentMainActivity;
    private Long timeLastAccess;
    private String notificationInbox;
    private Integer numBadgeCommunication;
    private Long timeLastPollIncidence;

    /**
     * Gets the current StateStorage type object
     *
     * @return an StateStorage object.
     */
    public static StateStorage getInstance(Context context) {
        // Only the first call's Context builds the instance; later calls reuse it and ignore their
        // argument.
        if (instance == null)
            instance = new StateStorage(context);

        return instance;
    }

    private StateStorage(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        recoverStateData(context);
    }

    private void recoverStateData(Context context) {
        if (preferences == null)
            preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        this.token = preferences.getString(PREFS_TOKEN, null);
        this.oldToken = preferences.getString(PREFS_OLD_TOKEN, null);
        this.familyCode = preferences.getString(PREFS_FAMILY_CODE, null);
        this.securityCode = preferences.getString(PREFS_SECURITY_CODE, null);
        this.accountName = preferences.getString(PREFS_ACCOUNT_NAME, null);
        // name and currentYear default to an empty string; the other strings default to null.
        this.name = preferences.getString(PREFS_NAME, "");
        this.tokenFirebase = preferences.getString(PREFS_TOKEN_FIREBASE, null);
        this.studentList = preferences.getString(PREFS_STUDENT_LIST, null);
        this.currentYear = preferences.getString(PREFS_CURRENT_YEAR, "");
        this.historyYears = preferences.getString(PREFS_HISTORY_YEARS, null);
        this.dateCourse = preferences.getString(PREFS_DATE_COURSE, null);
        this.lastFragmentMainActivity = preferences.getString(PREFS_LAST_FRAGMENT_MAIN_ACTIVITY, null);
        // Missing numeric keys read as 0.
        this.timeLastAccess = preferences.getLong(PREFS_TIME_LAST_ACCESS, 0);
        this.notificationInbox = preferences.getString(PREFS_NOTIFICATION_INBOX, null);
        this.numBadgeCommunication = preferences.getInt(PREFS_NUM_BADGE_COMMUNICATION, 0);
        this.timeLastPollIncidence = preferences.getLong(PREFS_TIME_LAST_POLL_INCIDENCE, 0);
    }

    private void storeStateData(Context context) {
        if (preferences == null)
            preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor shareEdit = preferences.edit();
        // A null string passed to putString removes that key, so cleared fields vanish from the
        // file rather than being saved as text.
        shareEdit.putString(PREFS_TOKEN, token);
        shareEdit.putString(PREFS_OLD_TOKEN, oldToken);
        shareEdit.putString(PREFS_FAMILY_CODE, familyCode);
        shareEdit.putString(PREFS_SECURITY_CODE, securityCode);
        shareEdit.putString(PREFS_ACCOUNT_NAME, accountName);
        shareEdit.putString(PREFS_NAME, name);
        shareEdit.putString(PREFS_TOKEN_FIREBASE, tokenFirebase);
        shareEdit.putString(PREFS_STUDENT_LIST, studentList);
        shareEdit.putString(PREFS_CURRENT_YEAR, currentYear);
        shareEdit.putString(PREFS_HISTORY_YEARS, historyYears);
        shareEdit.putString(PREFS_DATE_COURSE, dateCourse);
        shareEdit.putString(PREFS_LAST_FRAGMENT_MAIN_ACTIVITY, lastFragmentMainActivity);
        // timeLastAccess, numBadgeCommunication and timeLastPollIncidence are unboxed here, so a
        // null set through their setters makes saveState throw NullPointerException.
        shareEdit.putLong(PREFS_TIME_LAST_ACCESS, timeLastAccess);
        shareEdit.putString(PREFS_NOTIFICATION_INBOX, notificationInbox);
        shareEdit.putInt(PREFS_NUM_BADGE_COMMUNICATION, numBadgeCommunication);
        shareEdit.putLong(PREFS_TIME_LAST_POLL_INCIDENCE, timeLastPollIncidence);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the caller gets no result or error.
        shareEdit.apply();
    }

    public void saveState(Context context) {
        storeStateData(context);
    }

    public String getLastFragmentMainActivity() {
        return lastFragmentMainActivity;
    }

    public void setLastFragmentMainActivity(String lastFragmentMainActivity) {
        this.lastFragmentMainActivity = lastFragmentMainActivity;
    }

    public Long getTimeLastAccess() {
        return timeLastAccess;
    }

    public void setTimeLastAccess(Long timeLastAccess) {
        this.timeLastAccess = timeLastAccess;
    }

    public Long getTimeLastPollIncidence() {
        return timeLastPollIncidence;
    }

    public void setTimeLastPollIncidence(Long timeLastPollIncidence) {
        this.timeLastPollIncidence = timeLastPollIncidence;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getOldToken() {
        return oldToken;
    }

    public void setOldToken(String oldToken) {
        this.oldToken = oldToken;
    }

    public String getFamilyCode() {
        return familyCode;
    }

    public void setFamilyCode(String familyCode) {
        this.familyCode = familyCode;
    }

    public String getSecurityCode(String nameApp) {
        // Returns "" when nameApp is null, nothing is stored or no entry matches. With
        // ";appA111;appB222" and nameApp "appB", the entry "appB222" gives "222".
        String securityCode = "";
        if (nameApp != null && this.securityCode != null && !this.securityCode.isEmpty()) {
            String[] listCodes = this.securityCode.split(";");
            for(String data : listCodes) {
                // Matching is by plain prefix, so the first entry that begins with nameApp wins;
                // "app" would match "appA111" and give "A111".
                if (data.startsWith(nameApp)) {
                    securityCode = data.substring(nameApp.length());
                    break;
                }
            }
        }
        return securityCode;
    }

    /**
     * nameApp must not be null: contains throws NullPointerException on a null argument.
     */
    public void setSecurityCode(String nameApp, String securityCode) {
        if (this.securityCode == null) {
            this.securityCode = "";
        }
        // contains searches the whole string, not only entry starts, so a nameApp found inside
        // another entry also takes this branch.
        if (this.securityCode.contains(nameApp)) {
            String currentCode = getSecurityCode(nameApp);
            // The current entry is rebuilt as nameApp plus its code and every occurrence is
            // replaced, e.g. "appB222" becomes "appB333".
            this.securityCode = this.securityCode.replace(nameApp+currentCode, nameApp+securityCode);
        } else {
            // The first code for this app is appended after ';', so from "" the string becomes
            // ";appA111".
            this.securityCode = this.securityCode + ";" + nameApp + securityCode;
        }
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public JSONArray getStudentList() {
        // Unparseable list text is logged and returned as null, the same as nothing stored.
        if (studentList != null) {
            try {
                return new JSONArray(studentList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void setStudentList(JSONArray studentList) {
        if (studentList != null) {
            // Stored as JSON text; null clears it, and the key is removed on the next saveState.
            this.studentList = studentList.toString();
        } else {
            this.studentList = null;
        }
    }

    public String getCurrentYear() {
        return currentYear;
    }

    public void setCurrentYear(String currentYear) {
        // A null year is stored as "", matching the default used when the key is missing.
        if (currentYear != null) {
            this.currentYear = currentYear;
        } else {
            this.currentYear = "";
        }
    }

    /**
     * Same parse rule as getStudentList: null when absent or unparseable.
     */
    public JSONArray getHistoryYear() {
        if (historyYears != null) {
            try {
                return new JSONArray(historyYears);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void setHistoryYears(JSONArray historyYears) {
        if (historyYears != null) {
            this.historyYears = historyYears.toString();
        } else {
            this.historyYears = null;
        }
    }

    /**
     * Course data is a JSON object rather than an array, but follows the same null rules.
     */
    public JSONObject getDateCourse() {
        if (dateCourse != null) {
            try {
                return new JSONObject(dateCourse);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void setDateCourse(JSONObject dateCourse) {
        if (dateCourse != null) {
            this.dateCourse = dateCourse.toString();
        } else {
            this.dateCourse = null;
        }
    }

    public String getTokenFirebase() {
        return tokenFirebase;
    }

    public void setTokenFirebase(String tokenFirebase) {
        this.tokenFirebase = tokenFirebase;
    }

    /**
     * A fresh JSONArray is built on each call, so changes to it stay local until passed to
     * setNotificationInbox.
     */
    public JSONArray getNotificationInbox() {
        if (notificationInbox != null) {
            try {
                return new JSONArray(notificationInbox);
            } catch(JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void setNotificationInbox(JSONArray notificationInbox) {
        if (notificationInbox != null) {
            this.notificationInbox = notificationInbox.toString();
        } else {
            this.notificationInbox = null;
        }
    }

    /**
     * Reads 0 when nothing was stored.
     */
    public Integer getNumBadgeCommunication() {
        return numBadgeCommunication;
    }

    public void setNumBadgeCommunication(Integer numBadgeCommunication) {
        this.numBadgeCommunication = numBadgeCommunication;
    }
}
