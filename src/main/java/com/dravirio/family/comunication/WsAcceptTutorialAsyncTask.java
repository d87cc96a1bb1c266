/*
 * Accepts one tutoring request on the server in the background and reports the outcome to a
 * registered listener. doInBackground expects the session token in params[0] and the tutoria id in
 * params[1], posts to the formatted accept path with no body, and returns one of three marker
 * strings. Any error code is kept in a field for onPostExecute, which runs on the UI thread and
 * picks the callback. A 401 goes to onExpiredSession and any other failure to the error callback;
 * nothing is delivered when no listener was set.
 */
package com.dravirio.family.comunication;

import android.os.AsyncTask;

import java.net.HttpURLConnection;

public class WsAcceptTutorialAsyncTask extends AsyncTask<Object, String, String> {

    public interface OnTutorialAcceptedListener{
        void onTutorialAcceptedListener();
        void onTutorialAcceptedErrorListener(String message);
        void onExpiredSession();
    }

    private OnTutorialAcceptedListener listenerContext;

    private static final String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    private static final String RESPONSE_ERROR_WS = "response_communication_errorWS";
    private static final String RESPONSE_OK = "response_communication_OK";

    /**
     * Written only on the failure paths and read only in onPostExecute; it stays null after a
     * success.
     */
    private Integer errorCommunication;

    public void setListener(OnTutorialAcceptedListener listener){
        listenerContext = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Object... params) {

        String token = (String)params[0];
        String url = CommunicationWsConfiguration.WSDirUrlBase + String.format(CommunicationWsConfiguration.WSAcceptTutorialUrl, (String)params[1]);


        CommunicationWS communicationWS = new CommunicationWS();
        communicationWS.sendDataByPost(null,url,token);

        if (communicationWS.isErrorCommunication()){
            errorCommunication = communicationWS.getError();
            return RESPONSE_ERROR_COMMUNICATION;
        }else if (communicationWS.isErrorWS()){
            errorCommunication = communicationWS.getError();
            return RESPONSE_ERROR_WS;
        }else {
            return RESPONSE_OK;
        }
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);

        if (response.equalsIgnoreCase(RESPONSE_ERROR_COMMUNICATION) || response.equalsIgnoreCase(RESPONSE_ERROR_WS)){
            if (listenerContext!=null){

                // Any code other than 401 reaches the error callback as its decimal text, e.g. 500
                // becomes "500".
                if (errorCommunication==HttpURLConnection.HTTP_UNAUTHORIZED)//401: expired session
                    listenerContext.onExpiredSession();
                else
                    listenerContext.onTutorialAcceptedErrorListener("" + errorCommunication);

            }
        }else if (response.equalsIgnoreCase(RESPONSE_OK)){
            if (listenerContext!=null)
                listenerContext.onTutorialAcceptedListener();
        }
    }
}
