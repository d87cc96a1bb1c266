/*
 * Fetches the session's history years with an authenticated GET on a background thread, caches the
 * raw JSON array in StateStorage and gives the listener a map built by YearVo.mapFromJson.
 * doInBackground records its outcome in fields (errorCommunication, historyYears) and returns one
 * of three status strings. onPostExecute then reads those fields on the UI thread to choose the
 * success, error or expired-session callback. Set the listener before execute, because without one
 * the result is dropped without notice.
 */
package com.dravirio.family.comunication;

import android.content.Context;
import android.os.AsyncTask;

import com.dravirio.family.models.YearVo;
import com.dravirio.family.storage.StateStorage;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class WsLoadHistoryYearsAsyncTask extends AsyncTask<String, String, String> {

    /**
     * These status strings pass only from doInBackground to onPostExecute, which compares them
     * ignoring case.
     */
    private final static String RESPONSE_OK = "response_communication_OK";
    private final static String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    private final static String RESPONSE_ERROR_WS = "response_communication_errorWS";

    /**
     * Copied from CommunicationWS on either failure path. onPostExecute compares it with HTTP 401
     * to choose between session expiry and a plain error.
     */
    private Integer errorCommunication;
    private Context context;
    private Map<String, String> historyYears;

    public void setListener(OnYearsLoadedListener listener) {
        this.listenerContext = listener;
    }

    private OnYearsLoadedListener listenerContext;


    public WsLoadHistoryYearsAsyncTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        // Only params[0], the session token, is read, because this URL has no placeholders to
        // fill.
        String sessionToken = params[0];

        String urlCall = CommunicationWsConfiguration.WSDirUrlBase + CommunicationWsConfiguration.WSLoadHistoryYearsUrl;

        CommunicationWS communication = new CommunicationWS();
        communication.sendDataByGet(new ArrayList<>(), urlCall, sessionToken);

        // Transport failure is checked before the service error, so if both flags are set the
        // result is RESPONSE_ERROR_COMMUNICATION.
        if (communication.isErrorCommunication()) {
            errorCommunication = communication.getError();
            return RESPONSE_ERROR_COMMUNICATION;
        }

        if (communication.isErrorWS()) {
            errorCommunication = communication.getError();
            return RESPONSE_ERROR_WS;
        }

        String responseWS = communication.getDataServer();
        JSONArray historyYearsJson;
        try {
            historyYearsJson = new JSONArray(responseWS);

            //Guardamos los años del histórico en el StateStorage
            StateStorage stateStorage = StateStorage.getInstance(context);
            // The array is saved before the map is built, so if mapFromJson throws JSONException,
            // the cache already holds the new array while the listener gets null.
            stateStorage.setHistoryYears(historyYearsJson);
            stateStorage.saveState(context);


            historyYears = YearVo.mapFromJson(historyYearsJson);
            return RESPONSE_OK;
        } catch (JSONException e) {
            e.printStackTrace();
            historyYears = null;
            return RESPONSE_OK;
        }

    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        if (result.equalsIgnoreCase(RESPONSE_ERROR_COMMUNICATION) || result.equalsIgnoreCase(RESPONSE_ERROR_WS)) {

            // Si se pude hacer callback a la actividad
            if (listenerContext != null) {
                // A 401 code goes to onExpiredSession. Any other code is sent as its decimal text,
                // for example 500 becomes "500".
                if (this.errorCommunication == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    listenerContext.onExpiredSession();
                } else {
                    listenerContext.onYearsLoadedErrorListener("" + errorCommunication);
                }
            }
        } else if (result.equalsIgnoreCase(RESPONSE_OK)) {

            // Si se pude hacer callback a la actividad
            if (listenerContext != null) {
                listenerContext.onYearsLoadedListener(historyYears);
            }
        }
    }

    public interface OnYearsLoadedListener {
        public void onYearsLoadedListener(Map<String, String> yearsMap);

        public void onYearsLoadedErrorListener(String errorCode);

        public void onExpiredSession();
    }
}
