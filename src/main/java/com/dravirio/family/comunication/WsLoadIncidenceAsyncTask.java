/*
 * Loads one incidence record with an authenticated GET off the UI thread and delivers it as an
 * IncidenceVo. The URL is the base address plus WSLoadIncidenceUrl, formatted with two caller
 * values, and the reply is parsed as a JSON object. Failures store the error code, and
 * onPostExecute sends a 401 to the expired-session callback and any other code to the error
 * callback as text. Nothing is cached; the parsed value lives only in the incidenceVo field until
 * the callback runs.
 */
package com.dravirio.family.comunication;

import android.os.AsyncTask;

import com.dravirio.family.models.IncidenceVo;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WsLoadIncidenceAsyncTask extends AsyncTask<String, String, String> {

    private final static String RESPONSE_OK = "response_communication_OK";
    private final static String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    private final static String RESPONSE_ERROR_WS = "response_communication_errorWS";

    private Integer errorCommunication;
    /**
     * Passed to onIncidenceLoadedListener. It is null when the body could not be parsed.
     */
    private IncidenceVo incidenceVo;

    public void setListener(OnIncidenceLoadedListener listener) {
        this.listenerContext = listener;
    }

    private OnIncidenceLoadedListener listenerContext;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        // Callers pass three strings: the token, then the two URL values. Passing fewer throws
        // ArrayIndexOutOfBoundsException here on the background thread.
        String sessionToken = params[0];

        // String.format fills the placeholders of WSLoadIncidenceUrl in order, so params[1] goes
        // into the first and params[2] into the second.
        String urlCall = CommunicationWsConfiguration.WSDirUrlBase + String.format(CommunicationWsConfiguration.WSLoadIncidenceUrl, params[1], params[2]);

        CommunicationWS communication = new CommunicationWS();
        communication.sendDataByGet(new ArrayList<>(), urlCall, sessionToken);

        if (communication.isErrorCommunication()) {
            errorCommunication = communication.getError();
            return RESPONSE_ERROR_COMMUNICATION;
        }

        if (communication.isErrorWS()) {
            errorCommunication = communication.getError();
            return RESPONSE_ERROR_WS;
        }

        String responseWS = communication.getDataServer();
        JSONObject incidenceJson;
        try {
            incidenceJson = new JSONObject(responseWS);
            incidenceVo = IncidenceVo.fromJson(incidenceJson);
            return RESPONSE_OK;
        } catch (JSONException e) {
            e.printStackTrace();
            incidenceVo = null;
            return RESPONSE_OK;
        }

    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        if (result.equalsIgnoreCase(RESPONSE_ERROR_COMMUNICATION) || result.equalsIgnoreCase(RESPONSE_ERROR_WS)) {

            // Si se pude hacer callback a la actividad
            if (listenerContext != null) {
                // A 401 means the session token was rejected. Any other code, such as 404, reaches
                // the error callback as "404".
                if (this.errorCommunication == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    listenerContext.onExpiredSession();
                } else {
                    listenerContext.onIncidenceLoadedErrorListener("" + errorCommunication);
                }
            }
        } else if (result.equalsIgnoreCase(RESPONSE_OK)) {

            // Si se pude hacer callback a la actividad
            if (listenerContext != null) {
                listenerContext.onIncidenceLoadedListener(incidenceVo);
            }
        }
    }

    public interface OnIncidenceLoadedListener {
        public void onIncidenceLoadedListener(IncidenceVo incidenceVo);

        public void onIncidenceLoadedErrorListener(String errorCode);

        public void onExpiredSession();
    }
}
