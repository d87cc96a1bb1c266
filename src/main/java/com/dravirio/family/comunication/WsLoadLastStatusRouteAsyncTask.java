/*
 * Requests the latest status for two caller-supplied values with an authenticated GET in the
 * background and pulls a coordinate pair out of the JSON object it gets back. doInBackground keeps
 * the coordinates and any error code in fields, and onPostExecute reads them on the UI thread to
 * call exactly one listener method. The listener receives either both Doubles or, after any parse
 * problem, two nulls.
 */
package com.dravirio.family.comunication;

import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WsLoadLastStatusRouteAsyncTask extends AsyncTask<String, String, String> {

    private final static String RESPONSE_OK = "response_communication_OK";
    private final static String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    private final static String RESPONSE_ERROR_WS = "response_communication_errorWS";

    private Integer errorCommunication;
    /**
     * These are boxed so they can be null. Both are null after a parse failure or a missing key.
     */
    private Double lat;
    private Double lng;


    public void setListener(OnLastStatusRouteLoadedListener listener) {
        this.listenerContext = listener;
    }

    private OnLastStatusRouteLoadedListener listenerContext;


    public WsLoadLastStatusRouteAsyncTask() {
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        // The expected params are the token, then the two values formatted into
        // WSLoadLastStatusUrl in that order.
        String sessionToken = params[0];

        String urlCall = CommunicationWsConfiguration.WSDirUrlBase + String.format(CommunicationWsConfiguration.WSLoadLastStatusUrl, params[1], params[2]);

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
        JSONObject lastStatusJson;
        try {
            lastStatusJson = new JSONObject(responseWS);
            // getDouble throws JSONException when a key is absent or not numeric. If "ltd"
            // succeeds and "lng" fails, the catch resets both, so the listener never gets just one
            // coordinate.
            lat = lastStatusJson.getDouble("ltd");
            lng = lastStatusJson.getDouble("lng");
            return RESPONSE_OK;
        } catch (JSONException e) {
            e.printStackTrace();
            lat = null;
            lng = null;
            return RESPONSE_OK;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        if (result.equalsIgnoreCase(RESPONSE_ERROR_COMMUNICATION) || result.equalsIgnoreCase(RESPONSE_ERROR_WS)) {

            // Si se pude hacer callback a la actividad
            if (listenerContext != null) {
                // A 401 goes to onExpiredSession. Other codes reach the error callback as decimal
                // text.
                if (this.errorCommunication == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    listenerContext.onExpiredSession();
                } else {
                    listenerContext.onLastStatusRouteLoadedErrorListener("" + errorCommunication);
                }
            }
        } else if (result.equalsIgnoreCase(RESPONSE_OK)) {

            // Si se pude hacer callback a la actividad
            if (listenerContext != null) {
                listenerContext.onLastStatusRouteLoadedListener(lat, lng);
            }
        }
    }

    /**
     * The success callback takes nullable Doubles in latitude, longitude order.
     */
    public interface OnLastStatusRouteLoadedListener {
        public void onLastStatusRouteLoadedListener(Double lat, Double lng);

        public void onLastStatusRouteLoadedErrorListener(String errorCode);

        public void onExpiredSession();
    }
}
