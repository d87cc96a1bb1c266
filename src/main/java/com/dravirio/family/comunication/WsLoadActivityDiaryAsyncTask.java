/*
 * Fetches activity diaries from the server and hands them to a listener. doInBackground runs off
 * the UI thread: it builds the URL from the token and two path values, sends a GET through
 * CommunicationWS and parses the body as a JSON array into an ActivityDiaryVo. onPostExecute runs
 * on the UI thread and picks one listener callback from the status string that doInBackground
 * returned. The error code and the parsed diary are kept in fields between the two phases, and an
 * HTTP 401 is reported as an expired session.
 */
package com.dravirio.family.comunication;

import android.os.AsyncTask;

import com.dravirio.family.models.ActivityDiaryVo;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import android.util.Pair;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Consulta en el servidor los diarios de actividad disponibles.
 *
 */

public class WsLoadActivityDiaryAsyncTask extends AsyncTask<Object, String, String> {


    /**
     * The three RESPONSE_ values are internal status strings passed from doInBackground to
     * onPostExecute and are never shown to the user.
     */
    private static final String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";

    private static final String RESPONSE_ERROR_WS = "response_communication_errorWS";

    private static final String RESPONSE_OK = "response_communication_OK";

    private OnDiaryActivityLoadedListener listenerContext;

    /**
     * Holds the code from CommunicationWS.getError; it is written only on the two failure paths
     * and read only on those paths.
     */
    private Integer errorCommunication;

    private ActivityDiaryVo activityDiaryVo;


    /**
     * The listener is read only in onPostExecute, so set it before execute; with no listener the
     * outcome is dropped.
     */
    public void setListener(OnDiaryActivityLoadedListener listenerContext){

        this.listenerContext = listenerContext;
    }

    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Object... parameters) {
        // Arguments are positional and cast to String: index 0 is the token, and 1 and 2 fill the
        // URL format in that order. A non-String value throws ClassCastException here.
        String token = (String) parameters[0];
        String path = String.format(CommunicationWsConfiguration.WSLoadActivityDiaryUrl, (String)parameters[1], (String)parameters[2]);
        String url = CommunicationWsConfiguration.WSDirUrlBase + path;

        // The list stays empty because the query values travel in the URL path.
        List<Pair<String, String>> postDataParams = new ArrayList<Pair<String, String>>();

        CommunicationWS communicationWS = new CommunicationWS();
        communicationWS.sendDataByGet(postDataParams, url, token);
        // A transport failure is checked before a server-side error, and both keep the code from
        // getError for onPostExecute.
        if (communicationWS.isErrorCommunication()) {
            errorCommunication = communicationWS.getError();
            return RESPONSE_ERROR_COMMUNICATION;
        }

        if (communicationWS.isErrorWS()) {

            errorCommunication = communicationWS.getError();
            return RESPONSE_ERROR_WS;
        }

        String content = communicationWS.getDataServer();
        // A body that is not a valid JSON array still ends in RESPONSE_OK, so the success callback
        // receives null.
        try {
            activityDiaryVo = ActivityDiaryVo.fromJson(new JSONArray(content));
        } catch (JSONException e) {
            e.printStackTrace();
            activityDiaryVo = null;

        }

        return RESPONSE_OK;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        if (result.equalsIgnoreCase(RESPONSE_ERROR_COMMUNICATION) || result.equalsIgnoreCase(RESPONSE_ERROR_WS)) {

            if (listenerContext != null) {

                // For example, a code of 401 calls onExpiredSession, while 500 calls the error
                // callback with the text "500".
                if (errorCommunication == HttpURLConnection.HTTP_UNAUTHORIZED) {

                    listenerContext.onExpiredSession();
                } else {

                    listenerContext.onDiaryActivityLoadedErrorListener("" + errorCommunication);
                }
            }

        } else if (result.equalsIgnoreCase(RESPONSE_OK)) {

            if (listenerContext != null) {

                listenerContext.onDiaryActivityLoadedListener(this.activityDiaryVo);
            }
        }
    }

    /**
     * Each completed run calls at most one of these three callbacks, on the UI thread, chosen by
     * the status string and the error code.
     */
    public interface OnDiaryActivityLoadedListener {

        /**
         * Este método es llamado cuando el módulo de comunicaciones obtuvo correctamente los diarios.
         *
         */
        void onDiaryActivityLoadedListener (ActivityDiaryVo activityDiaryVo);

        /**
         * Este método es llamado cuando el módulo de comunicaciones no obtuvo correctamente los diarios.
         */
        void onDiaryActivityLoadedErrorListener(String message);

        /**
         * Este método es llamado cuando la sesión expiró
         */
        void onExpiredSession();

    }
}
