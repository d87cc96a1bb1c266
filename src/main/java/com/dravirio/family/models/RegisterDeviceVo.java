/*
 * Builds the record a device sends when it registers. The Context constructor collects the locale,
 * install id, tablet flag, OS, model and app version from the platform, and reads the push token,
 * family code and account name from StateStorage. toJSON turns the record into a request body that
 * always has all eleven keys, with null fields sent as JSON null. The two static fromJson methods
 * rebuild records from server JSON through the private no-arg constructor and setters. The
 * Parcelable methods carry a record between Android components, reading fields back in the order
 * they were written.
 */
package com.dravirio.family.models;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import com.dravirio.family.R;
import com.dravirio.family.storage.StateStorage;
import com.dravirio.family.util.Installation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterDeviceVo implements Parcelable {

    private static final String PARAM_DEVICE_TYPE_MOBILE = "MOBILE";

    private static final String PARAM_DEVICE_TYPE_TABLET = "TABLET";

    private static final String PARAM_DEVICE_OS_ANDROID = "ANDROID";

    private static final String JSON_FIELD_DEVICE_INFO_LANGUAGE = "lang";

    private static final String JSON_FIELD_DEVICE_INFO_DEVICE_UUID = "deviceUUID";

    private static final String JSON_FIELD_DEVICE_INFO_DEVICE_TYPE = "deviceType";

    private static final String JSON_FIELD_DEVICE_INFO_DEVICE_OS = "deviceOs";

    private static final String JSON_FIELD_DEVICE_INFO_DEVICE_VERSION_OS = "deviceVersionOs";

    private static final String JSON_FIELD_DEVICE_INFO_DEVICE_MODEL = "deviceModel";

    private static final String JSON_FIELD_DEVICE_INFO_PUSH_ID = "pushId";

    private static final String JSON_FIELD_DEVICE_INFO_APP = "app";

    private static final String JSON_FIELD_DEVICE_INFO_APP_VERSION = "appVersion";

    private static final String JSON_FIELD_DEVICE_INFO_FAMILY_CODE = "codigoFamilia";

    private static final String JSON_FIELD_DEVICE_INFO_EMAIL = "email";

    private String language;

    private String deviceUUID;

    private String deviceType;

    private String deviceOs;

    private String deviceVersionOs;

    private String deviceModel;

    private String pushId;

    private String app;

    private String appVersion;

    private String familyCode;

    private String email;

    /**
     * Only fromJson calls this constructor, and it then fills fields through setters. Every field
     * starts null, so keys missing from the JSON leave their fields null.
     */
    private RegisterDeviceVo(){

        this.language = null;
        this.deviceUUID = null;
        this.deviceType = null;
        this.deviceOs = null;
        this.deviceVersionOs = null;
        this.deviceModel = null;
        this.pushId = null;
        this.app = null;
        this.appVersion = null;
        this.familyCode = null;
        this.email = null;
    }

    public RegisterDeviceVo(Context context){

        //Datos del dispositivo que vamos a registrar
        this.language = context.getResources().getConfiguration().locale.getLanguage();
        this.deviceUUID = Installation.id(context);

        //Validamos si es una tableta
        boolean isTablet = context.getResources().getBoolean(R.bool.param_is_tablet);
        // The flag comes from a boolean resource, so its value follows whichever resource set the
        // platform selects for this device's configuration. True gives TABLET and false gives
        // MOBILE.
        if(isTablet){
            this.deviceType = PARAM_DEVICE_TYPE_TABLET;
        }else{
            this.deviceType = PARAM_DEVICE_TYPE_MOBILE;
        }

        //Datos del OS
        this.deviceOs = PARAM_DEVICE_OS_ANDROID;
        this.deviceVersionOs = android.os.Build.VERSION.RELEASE;
        // Model and maker are joined with no space between them, so MODEL "M1" and MANUFACTURER
        // "Maker" give "M1(Maker)". A null part would appear as the text null.
        this.deviceModel = "" + Build.MODEL + "(" + Build.MANUFACTURER + ")";

        //Datos de la app
        this.app = "APP_PADRES";
        // If the package lookup throws, the exception is only printed and appVersion stays null.
        // If versionName is null, the concatenation stores the four-letter text "null" instead of
        // a null reference.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            this.appVersion =  ""+packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        //Datos del push, familyCode y email
        this.pushId = this.getPushId(context); //Código exclusivo de Firebase
        // These stored values are copied once, at construction. A record built before StateStorage
        // holds the token, family code or account name keeps whatever StateStorage returned at
        // that moment, and later changes to the store are not picked up.
        this.familyCode = this.getFamilyCode(context); //Código de la familia
        this.email = this.getEmail(context);
    }

    ///
    ///Función que obtiene el pushId almacenado
    ///
    private String getPushId(Context context){

        // Each of these three helpers asks StateStorage.getInstance for the shared store on every
        // call. It returns the stored value unchanged.
        return StateStorage.getInstance(context).getTokenFirebase();
    }

    ///
    ///Función que obtiene el familyCode almacenado
    ///
    private String getFamilyCode(Context context){

        return StateStorage.getInstance(context).getFamilyCode();
    }

    ///
    ///Función que obtiene el email almacenado
    ///
    private String getEmail(Context context){

        return StateStorage.getInstance(context).getAccountName();
    }

    ///
    ///Función privada para completar el parcelable
    ///
    private RegisterDeviceVo(Parcel in) {

        // Only CREATOR.createFromParcel reaches this constructor, and all state comes from
        // readFromParcel.
        this.readFromParcel(in);
    }

    ///
    ///Función para la creación del objeto a partir de un JSON
    ///
    public static RegisterDeviceVo fromJson(JSONObject jsonObject) {

        RegisterDeviceVo deviceInfo = null;
        // A null or empty object returns null without parsing, and so does any JSONException.
        // deviceInfo is assigned only after every setter has run, so a caller never receives a
        // half-filled record.
        if (jsonObject != null && jsonObject.length() > 0) {
            try {
                RegisterDeviceVo parsedInfo = new RegisterDeviceVo();
                // isNull is true both for a missing key and for an explicit JSON null, and either
                // case leaves the field null instead of throwing. This method does not read
                // familyCode or email, so they remain null.
                parsedInfo.setLanguage(jsonObject.isNull(JSON_FIELD_DEVICE_INFO_LANGUAGE) ? null : jsonObject.getString(JSON_FIELD_DEVICE_INFO_LANGUAGE));
                parsedInfo.setDeviceUUID(jsonObject.isNull(JSON_FIELD_DEVICE_INFO_DEVICE_UUID) ? null : jsonObject.getString(JSON_FIELD_DEVICE_INFO_DEVICE_UUID));
                parsedInfo.setDeviceType(jsonObject.isNull(JSON_FIELD_DEVICE_INFO_DEVICE_TYPE) ? null : jsonObject.getString(JSON_FIELD_DEVICE_INFO_DEVICE_TYPE));
                parsedInfo.setDeviceOs(jsonObject.isNull(JSON_FIELD_DEVICE_INFO_DEVICE_OS) ? null : jsonObject.getString(JSON_FIELD_DEVICE_INFO_DEVICE_OS));
                parsedInfo.setDeviceVersionOs(jsonObject.isNull(JSON_FIELD_DEVICE_INFO_DEVICE_VERSION_OS) ? null : jsonObject.getString(JSON_FIELD_DEVICE_INFO_DEVICE_VERSION_OS));
                parsedInfo.setDeviceModel(jsonObject.isNull(JSON_FIELD_DEVICE_INFO_DEVICE_MODEL) ? null : jsonObject.getString(JSON_FIELD_DEVICE_INFO_DEVICE_MODEL));
                parsedInfo.setPushId(jsonObject.isNull(JSON_FIELD_DEVICE_INFO_PUSH_ID) ? null : jsonObject.getString(JSON_FIELD_DEVICE_INFO_PUSH_ID));
                parsedInfo.setApp(jsonObject.isNull(JSON_FIELD_DEVICE_INFO_APP) ? null : jsonObject.getString(JSON_FIELD_DEVICE_INFO_APP));
                parsedInfo.setAppVersion(jsonObject.isNull(JSON_FIELD_DEVICE_INFO_APP_VERSION) ? null : jsonObject.getString(JSON_FIELD_DEVICE_INFO_APP_VERSION));
                deviceInfo = parsedInfo;
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }
        return deviceInfo;
    }

    ///
    ///Función para la creación de una lista de dispositivos a partir de un array de JSONs
    ///
    public static ArrayList<RegisterDeviceVo> fromJson(JSONArray jsonObjects) {

        // This method never returns null; a null or empty array yields a new empty list.
        ArrayList<RegisterDeviceVo> devicesInfo;
        if (jsonObjects != null && jsonObjects.length() > 0) {
            // The capacity is the input length, but the result can be shorter. Entries that are
            // not objects are skipped, and so are objects that fromJson(JSONObject) turns into
            // null. For example, [{"lang":"es"}, 5, {}] gives a list of one record.
            devicesInfo = new ArrayList<RegisterDeviceVo>(jsonObjects.length());
            JSONObject jsonObject;

            for (int i = 0; i < jsonObjects.length(); i++) {
                try {
                    jsonObject = jsonObjects.getJSONObject(i);
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
                RegisterDeviceVo deviceInfo = RegisterDeviceVo.fromJson(jsonObject);
                if (deviceInfo != null) {
                    devicesInfo.add(deviceInfo);
                }
            }
        } else {
            devicesInfo = new ArrayList<RegisterDeviceVo>();
        }
        return devicesInfo;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getDeviceUUID() {
        return deviceUUID;
    }

    /**
     * The device-describing setters are private. Outside this class, those fields are set only by
     * the Context constructor, fromJson or the parcel path, while the app and account setters stay
     * public.
     */
    private void setDeviceUUID(String deviceUUID) {
        this.deviceUUID = deviceUUID;
    }

    private void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    private void setDeviceOs(String deviceOs) {
        this.deviceOs = deviceOs;
    }

    private void setDeviceVersionOs(String deviceVersionOs) {
        this.deviceVersionOs = deviceVersionOs;
    }

    private void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getFamilyCode() {
        return familyCode;
    }

    public void setFamilyCode(String familyCode) {
        this.familyCode = familyCode;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    ///
    ///Función que retorna el JSON del objeto
    ///
    public JSONObject toJSON() throws JSONException{

        // All eleven fields are always written. A null field becomes JSONObject.NULL because
        // JSONObject.put with a null value removes the key, so the receiver sees an explicit JSON
        // null rather than a missing key.
        JSONObject json = new JSONObject();
        json.put(JSON_FIELD_DEVICE_INFO_LANGUAGE, (this.language == null)?JSONObject.NULL:(this.language));
        json.put(JSON_FIELD_DEVICE_INFO_DEVICE_UUID, (this.deviceUUID == null)?JSONObject.NULL:(this.deviceUUID));
        json.put(JSON_FIELD_DEVICE_INFO_DEVICE_TYPE, (this.deviceType == null)?JSONObject.NULL:(this.deviceType));
        json.put(JSON_FIELD_DEVICE_INFO_DEVICE_OS, (this.deviceOs == null)?JSONObject.NULL:(this.deviceOs));
        json.put(JSON_FIELD_DEVICE_INFO_DEVICE_VERSION_OS, (this.deviceVersionOs == null)?JSONObject.NULL:(this.deviceVersionOs));
        json.put(JSON_FIELD_DEVICE_INFO_DEVICE_MODEL, (this.deviceModel == null)?JSONObject.NULL:(this.deviceModel));
        json.put(JSON_FIELD_DEVICE_INFO_PUSH_ID, (this.pushId == null)?JSONObject.NULL:(this.pushId));
        json.put(JSON_FIELD_DEVICE_INFO_APP, (this.app == null)?JSONObject.NULL:(this.app));
        json.put(JSON_FIELD_DEVICE_INFO_APP_VERSION, (this.appVersion == null)?JSONObject.NULL:(this.appVersion));
        json.put(JSON_FIELD_DEVICE_INFO_FAMILY_CODE, (this.familyCode == null)?JSONObject.NULL:(this.familyCode));
        json.put(JSON_FIELD_DEVICE_INFO_EMAIL, (this.email == null)?JSONObject.NULL:(this.email));

        return json;
    }

    /**
     * The output includes pushId and email as plain text.
     */
    public String toString() {
        return "RegisterDeviceVo{" +
                "deviceUUID='" + deviceUUID + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", deviceOs='" + deviceOs + '\'' +
                ", deviceVersionOs='" + deviceVersionOs + '\'' +
                ", deviceModel='" + deviceModel + '\'' +
                ", pushId='" + pushId + '\'' +
                ", app='" + app + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", language='" + language + '\'' +
                ", familyCode='" + familyCode + '\'' +
                ", email='" + email + '\'' +
                '}';
    }

    /**
     * Zero declares that the parcel carries no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel data is positional, so these nine writes must stay in the same order as the reads in
     * readFromParcel. familyCode and email are not written, so a record rebuilt from a parcel has
     * them null.
     */
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(this.language);
        dest.writeString(this.deviceUUID);
        dest.writeString(this.deviceType);
        dest.writeString(this.deviceOs);
        dest.writeString(this.deviceVersionOs);
        dest.writeString(this.deviceModel);
        dest.writeString(this.pushId);
        dest.writeString(this.app);
        dest.writeString(this.appVersion);
    }

    private void readFromParcel(Parcel src) {

        this.language = src.readString();
        this.deviceUUID = src.readString();
        this.deviceType = src.readString();
        this.deviceOs = src.readString();
        this.deviceVersionOs = src.readString();
        this.deviceModel = src.readString();
        this.pushId = src.readString();
        this.app = src.readString();
        this.appVersion = src.readString();
    }

    /**
     * Android looks up this field by the name CREATOR to rebuild instances, and newArray backs
     * arrays of parcelled records.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        public RegisterDeviceVo createFromParcel(Parcel in) {
            return new RegisterDeviceVo(in);
        }

        public RegisterDeviceVo[] newArray(int size) {
            return new RegisterDeviceVo[size];
        }
    };
}
