package com.dravirio.family.comunication;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

/**
 * Sends a student's observations for one route and date to the web service.
 */
public class WsUpdateObservationsAsyncTask extends AsyncTask<Object, String, String> {

    private static final String RESPONSE_OK = "response_communication_OK";
    private static final String RESPONSE_ERROR_WS = "response_communication_errorWS";
    private static final String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";

    private OnObservationsSentListener listenerContext;
    private int errorCommunication;


    public void setListener(OnObservationsSentListener listenerContext)
    {
        this.listenerContext = listenerContext;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    //arg0: sessionToken - arg1: idRuta - arg2: idAlumno - arg3: fecha - arg4: observaciones
    @Override
    protected String doInBackground(Object... arg0) {
        String returnResponse;
        String sessionToken = (String) arg0[0];
        Long idRuta = (Long) arg0[1];
        Long idAlumno = (Long) arg0[2];
        Long fecha = (Long) arg0[3];
        // Positional arguments: a String, three Longs, then a String. A wrong type or count throws
        // on the background thread.
        String observaciones = (String) arg0[4];


        JSONObject body = new JSONObject();
        try {
            // Only observaciones goes in the body. Route, student and date travel in the URL path.
            body.put("observaciones", observaciones);
        } catch (JSONException e) {
            e.printStackTrace();
            // If building the JSON fails, the request is still sent, but with a null body.
            body = null;
        }

        //Inicializo el componente de comunicación
        CommunicationWS communicationWS = new CommunicationWS();

        //Envio la petición para actualizar las observaciones
        String url = CommunicationWsConfiguration.WSDirUrlBase + String.format(CommunicationWsConfiguration.WSUpdateObservationsUrl, idRuta, idAlumno, fecha);
        // The path is built with %s. For example, idRuta 12, idAlumno 345 and fecha 1700000000000
        // give ruta/12/alumnos/345/1700000000000/observacionesFam. A null value prints as "null"
        // in the path.
        communicationWS.sendDataByPost(body, url, sessionToken);


        // Communication errors are checked before service errors, and the error code is stored
        // only on these paths.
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
                // A 401 from either error path is reported as an expired session.
                if(errorCommunication == HttpURLConnection.HTTP_UNAUTHORIZED)
                {
                    listenerContext.onExpiredSession();
                }
                else
                {
                    listenerContext.onObservationsSentErrorListener(errorCommunication);
                }
            }
        }
        //En caso contrario informo a la actividad del preoceso OK
        else {
            // Only the three response constants reach the listener.
            if (response.equalsIgnoreCase(RESPONSE_OK)) {
                if (listenerContext != null) listenerContext.onObservationsSentListener();
            }
        }
    }

    /**
     * Interfaz para el control de los eventos generados por esta tarea
     */
    public interface OnObservationsSentListener
    {

        /**
         * Evento que se genera cuando se han enviado correctamente las observaciones
         */
        public void onObservationsSentListener();

        /**
         * Evento que se genera cuando ha ocurrido un error en el envio de la petición
         * @param error valor del error que se ha generado
         */
        public void onObservationsSentErrorListener(Integer error);

        /**
         * Evento que se genera cuando se ha perdido la sesión de usuario
         */
        void onExpiredSession();

    }
}
