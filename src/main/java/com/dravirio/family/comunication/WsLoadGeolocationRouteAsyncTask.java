/*
 * Fetches the geolocation tracking of a route from a given timestamp and delivers it to a
 * listener. doInBackground formats the URL from the route id and the timestamp, sends a GET with
 * the token through CommunicationWS and parses the JSON object reply into a RouteTracingVo.
 * onPostExecute runs on the UI thread and picks a callback from the returned status string, the
 * stored error code and the parsed route. An HTTP 401 is reported as an expired session.
 */
package com.dravirio.family.comunication;

import android.os.AsyncTask;

import com.dravirio.family.models.RouteTracingVo;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import android.util.Pair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Consultar el geoposicionamiento de las rutas.
 *
 */
public class WsLoadGeolocationRouteAsyncTask extends AsyncTask<String, String, String>{

    private static final String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";

    private static final String RESPONSE_ERROR_WS = "response_communication_errorWS";

    private static final String RESPONSE_OK = "response_communication_OK";

    /**
     * Optional; the result is delivered only if it is set before the task completes.
     */
    private OnGeolocationRouteLoadedListener listenerContext;

    /**
     * Written only on the two failure returns and read only on the failure branch of
     * onPostExecute.
     */
    private Integer errorCommunication;

    /**
     * Left null when the reply is not valid JSON.
     */
    private RouteTracingVo routeTracingVo;


    public void setListener(OnGeolocationRouteLoadedListener listenerContext){

        this.listenerContext = listenerContext;
    }

    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... parameters) {

        // Three strings are expected: the token, the route id and the timestamp.
        String token = parameters[0];
        String routeId = parameters[1];
        String timestamp = parameters[2];

        // For the route "9" and the timestamp "1", the path is ruta/9/geolocation/1.
        String path = String.format(CommunicationWsConfiguration.WSLoadGeolocationRouteUrl, routeId, timestamp);

        String url = CommunicationWsConfiguration.WSDirUrlBase + path;

        // The list stays empty because the route id and the timestamp are in the path.
        List<Pair<String, String>> postDataParams = new ArrayList<>();

        CommunicationWS communicationWS = new CommunicationWS();
        communicationWS.sendDataByGet(postDataParams, url, token);
        // A transport failure is tested before a server error, and both return before parsing.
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

            // The reply must be a JSON object, not an array. A JSONException leaves routeTracingVo
            // null while the status is still RESPONSE_OK.
            this.routeTracingVo = RouteTracingVo.fromJson(new JSONObject(content));

        } catch (JSONException e) {
            e.printStackTrace();

            this.routeTracingVo = null;
        }

        return RESPONSE_OK;
    }

    @Override
    protected void onPostExecute(String result) {

        super.onPostExecute(result);

        if (result.equalsIgnoreCase(RESPONSE_ERROR_COMMUNICATION) || result.equalsIgnoreCase(RESPONSE_ERROR_WS)) {

            if (listenerContext != null) {

                // For example, 401 calls onExpiredSession, while 500 calls the error callback with
                // the string "500".
                if (errorCommunication == HttpURLConnection.HTTP_UNAUTHORIZED) {

                    listenerContext.onExpiredSession();
                } else {

                    listenerContext.onGeolocationRouteLoadedErrorListener("" + errorCommunication);
                }
            }

        } else if (result.equalsIgnoreCase(RESPONSE_OK)) {

            if (listenerContext != null) {

                // The route may be null here when parsing failed.
                listenerContext.onGeolocationRouteLoadedListener(this.routeTracingVo);
            }
        }
    }

    /**
     * Only one of these is called for each run that reaches onPostExecute with a listener set.
     */
    public interface OnGeolocationRouteLoadedListener {

        /**
         * Este método es llamado cuando el módulo de comunicaciones obtuvo correctamente el dato solicitado.
         */
        void onGeolocationRouteLoadedListener(RouteTracingVo routeTracingVo);


        /**
         * Este método es llamado cuando el módulo de comunicaciones no obtuvo correctamente el dato solicitado.
         */
        void onGeolocationRouteLoadedErrorListener(String message);

        /**
         * Este método es llamado cuando la sesión expiró
         */
        void onExpiredSession();
    }
}
