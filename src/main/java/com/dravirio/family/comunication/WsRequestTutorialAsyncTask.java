package com.dravirio.family.comunication;

import android.os.AsyncTask;

import com.dravirio.family.models.TutorialsVo;

import org.json.JSONObject;

import java.net.HttpURLConnection;

/**
 * Envía la petición de solicitud de tutoria al servicio Web
 */
public class WsRequestTutorialAsyncTask extends AsyncTask<Object, String, String> {

    private static final String RESPONSE_OK = "response_communication_OK";
    private static final String RESPONSE_ERROR_WS = "response_communication_errorWS";
    private static final String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";

    private OnTutorialRequestedListener listenerContext;
    /**
     * Boxed Integer that stays null until one of the error paths assigns it. Only those same paths
     * read it.
     */
    private Integer errorCommunication;


    public void setListener(OnTutorialRequestedListener listenerContext)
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
        // The second argument must be a TutorialsVo. Anything else throws ClassCastException
        // before any request is made.
        TutorialsVo tutorialsVo = (TutorialsVo) arg0[1];

        JSONObject body = null;
        try {
            // Any exception from toJSON is caught, not only JSONException. The body then stays
            // null and the request is still sent.
            body = tutorialsVo.toJSON();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Inicializo el componente de comunicación
        CommunicationWS communicationWS = new CommunicationWS();

        //Envio la petición para realizar la solicitud de tutoria
        String url = CommunicationWsConfiguration.WSDirUrlBase + CommunicationWsConfiguration.WSRequestTutorialsUrl;
        communicationWS.sendDataByPost(body, url, sessionToken);


        // Communication errors take precedence over service errors when both are set.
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
                    // The error code is passed as text. For example, 500 becomes "500".
                    listenerContext.onTutorialRequestedErrorListener(""+errorCommunication);
                }
            }
        }
        //En caso contrario informo a la actividad del preoceso OK
        else {
            if (response.equalsIgnoreCase(RESPONSE_OK)) {
                // Only the three response constants reach the listener.
                if (listenerContext != null) listenerContext.onTutorialRequestedListener();
            }
        }
    }

    /**
     * Interfaz para el control de los eventos generados por esta tarea
     */
    public interface OnTutorialRequestedListener
    {
        /**
         * Evento que se genera cuando se sea enviado correctamente la petición de tutoria
         */
        public void onTutorialRequestedListener();

        /**
         * Evento que se genera cuando ha ocurrido un error en el envio de la petición
         * @param error valor del error que se ha generado
         */
        public void onTutorialRequestedErrorListener(String error);


        /**
         * Evento que se genera cuando se ha perdido la sesión de usuario
         */
        void onExpiredSession();

    }
}
