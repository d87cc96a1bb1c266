/*
 * Loads a student's absences and their history from the server and gives them to a listener as a
 * list of AbsenceVo. The background phase fills the URL from one path value, sends a GET with the
 * token through CommunicationWS and parses the reply as a JSON array. onPostExecute reads the
 * stored list or error code on the UI thread to decide the callback. An HTTP 401 becomes an
 * expired-session callback, and other failures pass their code as text.
 */
package com.dravirio.family.comunication;

import android.os.AsyncTask;

import com.dravirio.family.models.AbsenceVo;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import android.util.Pair;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Consultar las ausencias e histórico por alumno.
 *
 */

public class WsLoadHistoryAbsencesAsyncTask extends AsyncTask<Object, String, String> {

    private static final String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";

    private static final String RESPONSE_ERROR_WS = "response_communication_errorWS";

    private static final String RESPONSE_OK = "response_communication_OK";

    /**
     * Read only in onPostExecute; with no listener set, the result is discarded.
     */
    private OnAbsencesLoadedListener listenerContext;

    /**
     * Set only when CommunicationWS reports a failure.
     */
    private Integer errorCommunication;
    private List<AbsenceVo> absenceVoList;


    public void setListener(OnAbsencesLoadedListener listenerContext){

        this.listenerContext = listenerContext;
    }

    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Object... parameters) {
        // Arguments are cast to String: index 0 is the token and index 1 fills the only URL
        // placeholder. A value of another type throws ClassCastException.
        String token = (String) parameters[0];
        String path = String.format(CommunicationWsConfiguration.WSLoadHistoryAbsenceUrl, (String)parameters[1]);
        String url = CommunicationWsConfiguration.WSDirUrlBase + path;

        // The list is empty because the single value is carried in the path.
        List<Pair<String, String>> postDataParams = new ArrayList<Pair<String, String>>();

        CommunicationWS communicationWS = new CommunicationWS();
        communicationWS.sendDataByGet(postDataParams, url, token);
        // Communication errors are checked before server errors, and each returns before parsing.
        if (communicationWS.isErrorCommunication()) {
            errorCommunication = communicationWS.getError();
            return RESPONSE_ERROR_COMMUNICATION;
        }

        if (communicationWS.isErrorWS()) {

            errorCommunication = communicationWS.getError();
            return RESPONSE_ERROR_WS;
        }

        String content = communicationWS.getDataServer();

        try {

            // A reply that is not a JSON array leaves the list null, yet the task returns
            // RESPONSE_OK.
            absenceVoList = AbsenceVo.fromJson(new JSONArray(content));

        } catch (JSONException e) {
            e.printStackTrace();

            absenceVoList = null;

        }

        return RESPONSE_OK;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        if (result.equalsIgnoreCase(RESPONSE_ERROR_COMMUNICATION) || result.equalsIgnoreCase(RESPONSE_ERROR_WS)) {

            if (listenerContext != null) {

                // For example, a 401 calls onExpiredSession, and a 500 sends "500" to the error
                // callback.
                if (errorCommunication == HttpURLConnection.HTTP_UNAUTHORIZED) {

                    listenerContext.onExpiredSession();
                } else {

                    listenerContext.onAbsencesLoadedErrorListener("" + errorCommunication);
                }
            }

        } else if (result.equalsIgnoreCase(RESPONSE_OK)) {

            if (listenerContext != null) {

                // The list is null when parsing failed, because the success path covers that case
                // as well.
                listenerContext.onAbsencesLoadedListener(absenceVoList);
            }
        }
    }

    /**
     * Each completed run calls exactly one of these three methods on the UI thread when a listener
     * is set.
     */
    public interface OnAbsencesLoadedListener {

        /**
         * Este método es llamado cuando el módulo de comunicaciones obtuvo correctamente las ausencias y histórico.
         *
         * @param absenceVoList Modelo con las ausencias y el histórico del alumno
         */
        void onAbsencesLoadedListener (List<AbsenceVo> absenceVoList);

        /**
         * Este método es llamado cuando el módulo de comunicaciones no obtuvo correctamente las ausencias y histórico por alumno.
         */
        void onAbsencesLoadedErrorListener(String message);

        /**
         * Este método es llamado cuando la sesión expiró
         */
        void onExpiredSession();

    }

}
