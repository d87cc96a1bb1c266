/*
 * Loads a family's tutorials for a trimester from the web service in the background and passes
 * them to a listener on the UI thread. doInBackground casts its Object parameters to strings,
 * fills the trimester URL, runs a GET through CommunicationWS, and then either keeps the error
 * code and returns an error tag, or turns the JSON array into TutorialsVo objects. onPostExecute
 * matches the tag and calls the listener's expired-session, error, or success method using the
 * fields set in the background. Register the listener before the task completes.
 */
package com.dravirio.family.comunication;

import android.os.AsyncTask;

import com.dravirio.family.models.TutorialsVo;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class WsLoadTutorialsFamilyTrimesterAsyncTask extends AsyncTask<Object, String, String> {

    /**
     * Three distinct outcome markers, matched case-insensitively in onPostExecute.
     */
    private static final String RESPONSE_OK = "response_communication_OK";
    private static final String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    private static final String RESPONSE_ERROR_WS = "response_communication_errorWS";

    /**
     * Holds the code from getError() when either error check succeeds.
     */
    private Integer errorCommunication;
    private List<TutorialsVo> tutorialsVoList;

    private OnTutorialsLoadedListener listenerContext;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Object... params) {
        // Three entries are required: the token, then params[1] and params[2] for the URL
        // placeholders in order. Each is cast to String, so other types throw ClassCastException.
        String token = (String) params[0];

        String path = String.format(CommunicationWsConfiguration.WSLoadTutorialsTrimesterByFamilyUrl, (String) params[1], (String) params[2]);
        String url = CommunicationWsConfiguration.WSDirUrlBase + path;

        List values = new ArrayList();

        CommunicationWS communication = new CommunicationWS();
        communication.sendDataByGet(values, url, token);

        //================================[ Revisión de Errores ]================================
        if (communication.isErrorCommunication()) {
            // A communication failure is reported before a WS failure, and both keep the numeric
            // code.
            errorCommunication = communication.getError();
            return RESPONSE_ERROR_COMMUNICATION;
        }
        if (communication.isErrorWS()) {
            errorCommunication = communication.getError();
            return RESPONSE_ERROR_WS;
        }

        //================================[ Obtención de Datos ]=================================
        String response = communication.getDataServer();
        // A parse error leaves tutorialsVoList null but still returns RESPONSE_OK, so the success
        // callback receives null.
        try {
            JSONArray tutorialsJSON = new JSONArray(response);
            tutorialsVoList = TutorialsVo.fromJson(tutorialsJSON);
        } catch (JSONException e) {
            e.printStackTrace();
            tutorialsVoList = null;
        }

        return RESPONSE_OK;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // Both error tags lead here. A code of 401 calls onExpiredSession, and any other code, for
        // example 500, is passed as "500".
        if(s.equalsIgnoreCase(RESPONSE_ERROR_COMMUNICATION) || s.equalsIgnoreCase(RESPONSE_ERROR_WS)){

            if(this.listenerContext != null){
                // Session expired on the server
                if(errorCommunication == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    this.listenerContext.onExpiredSession();
                }else{
                    this.listenerContext.onTutorialsLoadedErrorListener("" + errorCommunication);
                }
            }

        }
        else if(s.equalsIgnoreCase(RESPONSE_OK)) {

            // Runs on the UI thread. If no listener is set, the list is not delivered.
            if(this.listenerContext != null){
                this.listenerContext.onTutorialsLoadedListener(tutorialsVoList);
            }

        }
    }

    //================================[ Eventos ]================================
    public void setListener(OnTutorialsLoadedListener context){
        // Overwrites any previous listener, and null disables callbacks.
        this.listenerContext = context;
    }
    public interface OnTutorialsLoadedListener {
        void onTutorialsLoadedListener(List<TutorialsVo> tutorialsList);
        void onTutorialsLoadedErrorListener(String error);
        void onExpiredSession();
    }

}
