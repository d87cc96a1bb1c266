/*
 * Cancels one tutoring appointment on the server off the UI thread, then tells the listener how it
 * went. The caller passes the session token as params[0] and the tutoria id as params[1]; the id
 * fills the cancel path, which is posted with no body. doInBackground hands back a marker string
 * and leaves any error code in errorCommunication. onPostExecute, on the UI thread, maps a 401 to
 * onExpiredSession, other failures to the error callback and success to the plain callback, and
 * calls none of them when no listener is set.
 */
package com.dravirio.family.comunication;

import android.os.AsyncTask;

import java.net.HttpURLConnection;

public class WsCancelTutorialAsyncTask extends AsyncTask<Object, String, String> {

    public interface OnTutorialCanceledListener{
        void onTutorialCanceledListener();
        void onTutorialCanceledErrorListener(String message);
        void onExpiredSession();
    }

    private OnTutorialCanceledListener listenerContext;

    private static final String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    private static final String RESPONSE_ERROR_WS = "response_communication_errorWS";
    private static final String RESPONSE_OK = "response_communication_OK";

    private Integer errorCommunication;

    public void setListener(OnTutorialCanceledListener listener){
        listenerContext = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Object... params) {

        String token = (String)params[0];
        // The cast needs a String id; any other type in params[1] throws ClassCastException on the
        // background thread.
        String url = CommunicationWsConfiguration.WSDirUrlBase +String.format(CommunicationWsConfiguration.WSCancelTutorialUrl,(String)params[1]);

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

                // Communication and service errors are handled alike here; only the code decides
                // the callback, e.g. 404 is passed on as "404".
                if (errorCommunication==HttpURLConnection.HTTP_UNAUTHORIZED)//401: expired session
                    listenerContext.onExpiredSession();
                else
                    listenerContext.onTutorialCanceledErrorListener("" + errorCommunication);

            }
        }else if (response.equalsIgnoreCase(RESPONSE_OK)){
            if (listenerContext!=null)
                listenerContext.onTutorialCanceledListener();
        }
    }
}
