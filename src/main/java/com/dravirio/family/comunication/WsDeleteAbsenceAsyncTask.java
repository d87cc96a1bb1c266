/*
 * Deletes one recorded absence of a student on the server in the background and notifies a
 * listener on the UI thread. params[0] is the session token, params[1] the student id and
 * params[2] the absence id; the two ids fill the delete path, which is sent as a DELETE with no
 * body. In onPostExecute, the marker string from doInBackground and any error code saved in
 * errorCommunication decide the callback. A 401 goes to onExpiredSession, other failures to the
 * error callback, and success to the success callback.
 */
package com.dravirio.family.comunication;

import android.os.AsyncTask;

import java.net.HttpURLConnection;

public class WsDeleteAbsenceAsyncTask extends AsyncTask<Object, String, String> {

    public interface OnAbsenceDeletedListener{
        void onAbsenceDeletedListener();
        void onAbsenceDeletedErrorListener(String message);
        void onExpiredSession();
    }

    private OnAbsenceDeletedListener listenerContext;

    private static final String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    private static final String RESPONSE_ERROR_WS = "response_communication_errorWS";
    private static final String RESPONSE_OK = "response_communication_OK";

    private Integer errorCommunication;

    /**
     * Must be called before the task finishes for a result to be delivered, since onPostExecute
     * drops the outcome when no listener is set.
     */
    public void setListener(OnAbsenceDeletedListener listener){
        listenerContext = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Object... params) {

        String token = (String)params[0];
        // Example: student "S1" and absence "A9" give WSDirUrlBase followed by
        // "alumno/S1/ausencia/A9"; swapping the two params would address a different resource.
        String url =CommunicationWsConfiguration.WSDirUrlBase+ String.format(CommunicationWsConfiguration.WSDeleteAbsenceUrl,(String)params[1],(String)params[2]);


        CommunicationWS communicationWS = new CommunicationWS();
        communicationWS.sendDataByDel(null,url,token);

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

                if (errorCommunication==HttpURLConnection.HTTP_UNAUTHORIZED)//401: expired session
                    listenerContext.onExpiredSession();
                else
                    listenerContext.onAbsenceDeletedErrorListener("" + errorCommunication);

            }
        }else if (response.equalsIgnoreCase(RESPONSE_OK)){
            if (listenerContext!=null)
                listenerContext.onAbsenceDeletedListener();
        }
    }
}
