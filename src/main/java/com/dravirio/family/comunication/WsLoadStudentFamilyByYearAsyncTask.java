/*
 * Loads a family's students for a given year from the web service. When built for history use, it
 * also saves the raw JSON through StateStorage before converting it. doInBackground builds the URL
 * with the year and family codes swapped relative to the parameter order, sends a GET via
 * CommunicationWS, and either records the error code and returns an error tag, or parses the array
 * into StudentVo objects. onPostExecute maps that tag to the listener's expired-session, error, or
 * success callback on the UI thread. The Context passed to the constructor is used from the
 * background thread for the storage step.
 */
package com.dravirio.family.comunication;

import android.content.Context;
import android.os.AsyncTask;

import com.dravirio.family.models.StudentVo;
import com.dravirio.family.storage.StateStorage;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class WsLoadStudentFamilyByYearAsyncTask extends AsyncTask<String, String, String> {

    private static final String RESPONSE_OK = "response_communication_OK";
    private static final String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    private static final String RESPONSE_ERROR_WS = "response_communication_errorWS";

    /**
     * Used only for StateStorage access, and only when isHistory is true.
     */
    private Context context;
    /**
     * Unboxed in doInBackground, so a null value throws NullPointerException there.
     */
    private Boolean isHistory;
    private Integer errorCommunication;
    private List<StudentVo> studentVoList;

    private OnStudentLoadedListener listenerContext;

    /**
     * Both values must be supplied at construction, since there is no setter for either.
     */
    public WsLoadStudentFamilyByYearAsyncTask(Context context, Boolean isHistory){
        this.context = context;
        this.isHistory = isHistory;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {

        // The order is token, family code, year code. The URL puts them in reverse order.
        String token = params[0];
        String familyCode = params[1];
        String yearCode  = params[2];

        // With familyCode "2" and yearCode "15", the path is "alumno/15/2/alumnos".
        String path = String.format(CommunicationWsConfiguration.WSLoadStudentFamilyByYearUrl, yearCode, familyCode);
        // The URL is the base address joined with the formatted path.
        String url = CommunicationWsConfiguration.WSDirUrlBase + path;

        List values = new ArrayList();

        CommunicationWS communication = new CommunicationWS();
        communication.sendDataByGet(values, url, token);

        //================================[ Revisión de Errores ]================================
        if (communication.isErrorCommunication()) {
            // The communication flag wins over the WS flag. Either error returns before any
            // storage happens, so a failed call leaves the saved state untouched.
            errorCommunication = communication.getError();
            return RESPONSE_ERROR_COMMUNICATION;
        }
        if (communication.isErrorWS()) {
            errorCommunication = communication.getError();
            return RESPONSE_ERROR_WS;
        }
        //================================[ Obtención de Datos ]=================================
        String response = communication.getDataServer();
        // Any JSONException is caught and studentVoList becomes null, but the method still returns
        // RESPONSE_OK.
        try {
            JSONArray objectJSON = new JSONArray(response);
            // The raw array is stored and saved before it is converted. So when isHistory is true,
            // the saved copy is written even if the conversion that follows throws JSONException.
            if(isHistory){
                StateStorage state = StateStorage.getInstance(context);
                state.setStudentList(objectJSON);
                state.saveState(context);
            }
            studentVoList = StudentVo.fromJson(objectJSON);
        } catch (JSONException e) {
            e.printStackTrace();
            studentVoList = null;
        }


        return RESPONSE_OK;

    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // For either error tag, a stored 401 leads to onExpiredSession. Any other code, for
        // example 500, is sent as the text "500".
        if(s.equalsIgnoreCase(RESPONSE_ERROR_COMMUNICATION) || s.equalsIgnoreCase(RESPONSE_ERROR_WS)){

            if(this.listenerContext != null) {
                // Session expired on the server
                if(errorCommunication == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    this.listenerContext.onExpiredSession();
                }else{
                    this.listenerContext.onStudentLoadedErrorListener("" + errorCommunication);
                }
            }

        }
        else if(s.equalsIgnoreCase(RESPONSE_OK)) {

            // On success the listener gets studentVoList, which is null if parsing failed.
            if(this.listenerContext != null){
                this.listenerContext.onStudentLoadedListener(studentVoList);
            }

        }
    }


    //================================[ Eventos ]================================
    public void setListener(OnStudentLoadedListener context){
        // The single listener slot, and a later call replaces it.
        this.listenerContext = context;
    }
    public interface OnStudentLoadedListener {
        void onStudentLoadedListener(List<StudentVo> studentList);
        void onStudentLoadedErrorListener(String error);
        void onExpiredSession();
    }
}
