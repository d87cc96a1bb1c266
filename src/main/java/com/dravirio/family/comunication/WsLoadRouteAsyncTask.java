/*
 * Loads one route with an authenticated GET in the background, using WSLoadRouteUrl formatted with
 * a single caller value, and turns the JSON object reply into a RouteVo. Outcome and error code
 * are held in fields until onPostExecute, on the UI thread, calls the listener's success, error or
 * expired-session method. Nothing is stored outside the task.
 */
package com.dravirio.family.comunication;

import android.os.AsyncTask;

import com.dravirio.family.models.RouteVo;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WsLoadRouteAsyncTask extends AsyncTask<String, String, String> {

    private final static String RESPONSE_OK = "response_communication_OK";
    private final static String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    private final static String RESPONSE_ERROR_WS = "response_communication_errorWS";

    private Integer errorCommunication;
    /**
     * This is null when the reply is not a JSON object or RouteVo.fromJson throws JSONException.
     */
    private RouteVo routeVo;

    public void setListener(OnRouteLoadedListener listener) {
        this.listenerContext = listener;
    }

    private OnRouteLoadedListener listenerContext;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        // The params are the token and one URL value. A shorter array throws
        // ArrayIndexOutOfBoundsException.
        String sessionToken = params[0];

        // Only one placeholder is filled, from params[1]; any further params are ignored.
        String urlCall = CommunicationWsConfiguration.WSDirUrlBase + String.format(CommunicationWsConfiguration.WSLoadRouteUrl, params[1]);

        CommunicationWS communication = new CommunicationWS();
        communication.sendDataByGet(new ArrayList<>(), urlCall, sessionToken);

        // A transport error is checked before the service error and takes priority.
        if (communication.isErrorCommunication()) {
            errorCommunication = communication.getError();
            return RESPONSE_ERROR_COMMUNICATION;
        }

        if (communication.isErrorWS()) {
            errorCommunication = communication.getError();
            return RESPONSE_ERROR_WS;
        }

        String responseWS = communication.getDataServer();
        JSONObject routeWS;
        try {
            routeWS = new JSONObject(responseWS);
            routeVo = RouteVo.fromJson(routeWS);
            return RESPONSE_OK;
        } catch (JSONException e) {
            // The task still reports RESPONSE_OK, so onRouteLoadedListener may receive null.
            e.printStackTrace();
            routeVo = null;
            return RESPONSE_OK;
        }

    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        if (result.equalsIgnoreCase(RESPONSE_ERROR_COMMUNICATION) || result.equalsIgnoreCase(RESPONSE_ERROR_WS)) {

            // Si se pude hacer callback a la actividad
            if (listenerContext != null) {
                // A 401 leads to onExpiredSession. Other codes go to the error callback as decimal
                // text, for example "404".
                if (this.errorCommunication == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    listenerContext.onExpiredSession();
                } else {
                    listenerContext.onRouteLoadedErrorListener("" + errorCommunication);
                }
            }
        } else if (result.equalsIgnoreCase(RESPONSE_OK)) {

            // Si se pude hacer callback a la actividad
            if (listenerContext != null) {
                listenerContext.onRouteLoadedListener(routeVo);
            }
        }
    }

    public interface OnRouteLoadedListener {
        public void onRouteLoadedListener(RouteVo routeVo);

        public void onRouteLoadedErrorListener(String errorCode);

        public void onExpiredSession();
    }
}
