/*
 * Fetches a list of routes from the web service on a background thread and delivers it to a
 * listener on the UI thread. doInBackground builds the URL, runs a GET through CommunicationWS,
 * and then does one of two things: it stores the error code and returns an error tag, or it parses
 * the body into RouteVo objects and returns the OK tag. onPostExecute turns that tag into one of
 * three listener callbacks. Only the tag string passes between the two methods, so the error code
 * and the parsed list are kept in fields. Set the listener before the task finishes, or the result
 * is dropped.
 */
package com.dravirio.family.comunication;

import android.os.AsyncTask;

import com.dravirio.family.models.RouteVo;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class WsLoadRouteByCentreAsyncTask extends AsyncTask<String, String, String> {

    /**
     * These tags are returned by doInBackground and matched case-insensitively in onPostExecute.
     * Their text matters only in that each one differs from the other two.
     */
    private static final String RESPONSE_OK = "response_communication_OK";
    private static final String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    private static final String RESPONSE_ERROR_WS = "response_communication_errorWS";

    /**
     * Holds getError() from the failed call. It is set only on the two error paths and read only
     * when an error tag comes back.
     */
    private Integer errorCommunication;
    private List<RouteVo> routeVoList;

    private OnRouteLoadedListener listenerContext;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        // params[0] is the token, and params[1] and params[2] fill the URL format's placeholders
        // in that order. Passing fewer than three entries throws ArrayIndexOutOfBoundsException.
        String token = params[0];

        String path = String.format(CommunicationWsConfiguration.WSLoadRouteByIdCenterUrl, params[1], params[2]);
        String url = CommunicationWsConfiguration.WSDirUrlBase + path;

        List values = new ArrayList();

        CommunicationWS communication = new CommunicationWS();
        communication.sendDataByGet(values, url, token);

        //================================[ Revisión de Errores ]================================
        if (communication.isErrorCommunication()) {
            // The communication flag is checked before the WS flag, so if both are set the
            // communication tag is returned. Either way, the code from getError is what the
            // listener later sees.
            errorCommunication = communication.getError();
            return RESPONSE_ERROR_COMMUNICATION;
        }
        if (communication.isErrorWS()) {
            errorCommunication = communication.getError();
            return RESPONSE_ERROR_WS;
        }

        //================================[ Obtención de Datos ]=================================
        String response = communication.getDataServer();
        // If the body is not a JSON array, the task still returns RESPONSE_OK, so the success
        // callback receives a null list instead of the error callback firing.
        try {
            JSONArray objectJSON = new JSONArray(response);
            routeVoList = RouteVo.fromJson(objectJSON);
        } catch (JSONException e) {
            e.printStackTrace();
            routeVoList = null;
        }

        return RESPONSE_OK;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // Both error tags take the same path. A code of 401 calls onExpiredSession, and any other
        // code, for example 500, is passed to the error callback as the string "500".
        if(s.equalsIgnoreCase(RESPONSE_ERROR_COMMUNICATION) || s.equalsIgnoreCase(RESPONSE_ERROR_WS)){

            if(this.listenerContext != null){
                // Session expired on the server
                if(errorCommunication == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    this.listenerContext.onExpiredSession();
                }else{
                    this.listenerContext.onRouteLoadedErrorListener("" + errorCommunication);
                }
            }

        }
        else if(s.equalsIgnoreCase(RESPONSE_OK)) {

            // With no listener set, the result is simply discarded and no callback fires.
            if(this.listenerContext != null){
                this.listenerContext.onRouteLoadedListener(routeVoList);
            }

        }
    }

    //================================[ Eventos ]================================
    public void setListener(OnRouteLoadedListener context){
        // Only one listener is kept, and a later call replaces the earlier one.
        this.listenerContext = context;
    }
    public interface OnRouteLoadedListener {
        void onRouteLoadedListener(List<RouteVo> routeVoList);
        void onRouteLoadedErrorListener(String error);
        void onExpiredSession();
    }

}
