package com.dravirio.family.comunication;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

/**
 * Envía la petición de validación del pin al servicio Web
 */
public class WsValidatePinAsyncTask extends AsyncTask<Object, String, String> {

    private static final String RESPONSE_OK = "response_communication_OK";
    private static final String RESPONSE_ERROR_WS = "response_communication_errorWS";
    private static final String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";

    private OnValidateCodeListener listenerContext;
    private int errorCommunication;


    public void setListener(OnValidateCodeListener listenerContext)
    {
        this.listenerContext = listenerContext;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    //arg0: sessionToken - arg1: codigoFamilia - arg2: pin
    @Override
    protected String doInBackground(Object... arg0) {
        String returnResponse;
        String sessionToken = (String) arg0[0];
        // codigoFamilia and pin must be Longs here, or the cast throws. As a Long, a pin entered
        // as 0123 is sent as 123.
        Long codigoFamilia = (Long) arg0[1];
        Long pin = (Long) arg0[2];

        JSONObject body = null;

        // The body holds only the family code and the pin. The session token goes separately to
        // sendDataByPost.
        body = new JSONObject();
        try {
            body.put("codigoFamilia", codigoFamilia);
            body.put("pin", pin);
        } catch (JSONException e) {
            e.printStackTrace();
            // If building the JSON fails, the request is still sent, but with a null body.
            body = null;
        }

        //Inicializo el componente de comunicación
        CommunicationWS communicationWS = new CommunicationWS();

        //Envio la petición para validar el pin
        String url = CommunicationWsConfiguration.WSDirUrlBase + CommunicationWsConfiguration.WSValidatePinUrl;
        communicationWS.sendDataByPost(body, url, sessionToken);


        // Communication errors are checked before service errors. The error code is stored only on
        // these paths.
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
                // A 401 from either error path is reported as an expired session rather than as a
                // validation error.
                if(errorCommunication == HttpURLConnection.HTTP_UNAUTHORIZED)
                {
                    listenerContext.onExpiredSession();
                }
                else
                {
                    listenerContext.onValidateCodeErrorListener(errorCommunication);
                }
            }
        }
        //En caso contrario informo a la actividad del preoceso OK
        else {
            if (response.equalsIgnoreCase(RESPONSE_OK)) {
                // Only the three response constants reach the listener.
                if (listenerContext != null) listenerContext.onValidateCodeListener();
            }
        }
    }

    /**
     * Interfaz para el control de los eventos generados por esta tarea
     */
    public interface OnValidateCodeListener
    {

        /**
         * Evento que se genera cuando el pin se ha validado correctamente
         */
        public void onValidateCodeListener();

        /**
         * Evento que se genera cuando ha ocurrido un error en el envio de la petición
         * @param error valor del error que se ha generado
         */
        public void onValidateCodeErrorListener(Integer error);

        /**
         * Evento que se genera cuando se ha perdido la sesión de usuario
         */
        void onExpiredSession();

    }
}
