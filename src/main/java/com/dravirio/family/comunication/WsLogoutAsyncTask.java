/*
 * Ends the user's session on the server. doInBackground posts no body to the logout URL, passes
 * the token from its first parameter to CommunicationWS, and returns one of three result strings.
 * onPostExecute turns that string into a listener callback on the main thread, and the error code
 * passes between the two methods in a field.
 */
package com.dravirio.family.comunication;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Tarea asíncrona que cierra la sesión del usuario en el servicio web (WS).
 */
public class WsLogoutAsyncTask extends AsyncTask<Object, String, String> {

    //region : CONSTANTES
    private static final String RESPONSE_OK = "response_communication_OK";
    private static final String RESPONSE_ERROR_WS = "response_communication_errorWS";
    private static final String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";
    //endregion

    //region : VARIABLES DE CLASE
    private OnLogoutListener listenerContext;

    /**
     * Set from CommunicationWS.getError() just before either error result is returned; it keeps
     * its default 0 on success.
     */
    private int errorCommunication;
    //endregion

    //region : INTERFACES
    /**
     * Interfaz con los callbacks requeridos por la tarea
     */
    public interface OnLogoutListener {
        void onLogoutListener();
        void onLogoutErrorListener(Integer errorCommunication);
    }
    //endregion

    //region : CONSTRUCTORES
    public WsLogoutAsyncTask(Context context) {

    }
    //endregion

    //region :MÉTODOS DE LOS LISTERS
    public void setListener(OnLogoutListener listener) {
        listenerContext = listener;
    }
    //endregion

    //region :MÉTODOS INHERITED
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Object... data) {
        // The only parameter is the session token at index 0, cast to String.
        String token = (String) data[0];

        CommunicationWS communicationWS = new CommunicationWS();
        communicationWS.sendDataByPost(null, CommunicationWsConfiguration.WSDirUrlBase + CommunicationWsConfiguration.WSLogoutUrl, token);
        // The communication error is checked first, so it wins when both flags are set.
        if (communicationWS.isErrorCommunication()) {
            errorCommunication = communicationWS.getError();
            return RESPONSE_ERROR_COMMUNICATION;
        } else if (communicationWS.isErrorWS()) {
            errorCommunication = communicationWS.getError();
            return RESPONSE_ERROR_WS;
        }
        return RESPONSE_OK;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Both error kinds go to onLogoutErrorListener with the stored code, 401 included; when no
        // listener is set, nothing is called.
        if (result.equalsIgnoreCase(RESPONSE_ERROR_COMMUNICATION) ||
                result.equalsIgnoreCase(RESPONSE_ERROR_WS)) {
            if (listenerContext != null) {
                listenerContext.onLogoutErrorListener(errorCommunication);
            }
        } else if (result.equalsIgnoreCase(RESPONSE_OK)) {
            if (listenerContext != null) {
                listenerContext.onLogoutListener();
            }
        }
    }
    //endregion
}
