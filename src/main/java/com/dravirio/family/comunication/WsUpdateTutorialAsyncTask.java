package com.dravirio.family.comunication;

import android.os.AsyncTask;

import com.dravirio.family.models.TutorialsVo;

import org.json.JSONObject;

import java.net.HttpURLConnection;

/**
 * Envía la petición de actualización de tutoria al servicio Web
 */
public class WsUpdateTutorialAsyncTask extends AsyncTask<Object, String, String> {

    private static final String RESPONSE_OK = "response_communication_OK";
    private static final String RESPONSE_ERROR_WS = "response_communication_errorWS";
    private static final String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";

    private OnTutorialUpdatedListener listenerContext;
    /**
     * Boxed Integer, assigned only on the two error paths, which are also the only paths that read
     * it.
     */
    private Integer errorCommunication;


    /**
     * The listener may be null. It is read only in onPostExecute, on the main thread.
     */
    public void setListener(OnTutorialUpdatedListener listenerContext)
    {
        this.listenerContext = listenerContext;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Object... arg0) {
        String returnResponse;
        String sessionToken = (String) arg0[0];
        // The second argument must be a TutorialsVo, or a ClassCastException is thrown before any
        // request.
        TutorialsVo tutorialsVo = (TutorialsVo) arg0[1];

        JSONObject body = null;
        try {
            // Any exception from toJSON is caught. The body then stays null and the request is
            // still sent.
            body = tutorialsVo.toJSON();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Inicializo el componente de comunicación
        CommunicationWS communicationWS = new CommunicationWS();

        //Envio la petición para actualizar la tutoria
        String url = CommunicationWsConfiguration.WSDirUrlBase + CommunicationWsConfiguration.WSUpdateTutorialUrl;
        communicationWS.sendDataByPost(body, url, sessionToken);


        // Communication errors take precedence over service errors when both flags are set.
        if (communicationWS.isErrorCommunication()) {
            returnResponse = RESPONSE_ERROR_COMMUNICATION;
            errorCommunication = communicationWS.getError();
        } else if (communicationWS.isErrorWS()) {
            returnResponse = RESPONSE_ERROR_WS;
            errorCommunication = communicationWS.getError();
        } else {
            returnResponse = RESPONSE_OK;
        }
        return returnResponse;
    }


    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);

        //Si ha ocurrido un error informo del error a la actividad que llamo a la tarea asincrona
        if (response.equalsIgnoreCase(RESPONSE_ERROR_COMMUNICATION) || response.equalsIgnoreCase(RESPONSE_ERROR_WS)) {
            if (listenerContext != null)
            {
                // A 401 from either error path is reported as an expired session instead of as an
                // error.
                if(errorCommunication == HttpURLConnection.HTTP_UNAUTHORIZED)
                {
                    listenerContext.onExpiredSession();
                }
                else
                {
                    // The error code is passed as text. For example, 404 becomes "404".
                    listenerContext.onTutorialUpdatedErrorListener(""+errorCommunication);
                }
            }
        }
        //En caso contrario informo a la actividad del preoceso OK
        else {
            if (response.equalsIgnoreCase(RESPONSE_OK)) {
                // Only the three response constants reach the listener.
                if (listenerContext != null) listenerContext.onTutorialUpdatedListener();
            }
        }
    }

    /**
     * Interfaz para el control de los eventos generados por esta tarea
     */
    public interface OnTutorialUpdatedListener
    {
        /**
         * Evento que se genera cuando se sea enviado correctamente la actualización de la tutoria
         */
        public void onTutorialUpdatedListener();

        /**
         * Evento que se genera cuando ha ocurrido un error en el envio de la petición
         * @param error valor del error que se ha generado
         */
        public void onTutorialUpdatedErrorListener(String error);


        /**
         * Evento que se genera cuando se ha perdido la sesión de usuario
         */
        void onExpiredSession();

    }
}
