package com.dravirio.family.comunication;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

/**
 * Envía la petición de ausencia de ruta al servicio Web
 */
public class WsRequestRouteAbsenceAsyncTask extends AsyncTask<Object, String, String> {

    private static final String RESPONSE_OK = "response_communication_OK";
    private static final String RESPONSE_ERROR_WS = "response_communication_errorWS";
    private static final String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";

    private OnRequestRouteAbsenceListener listenerContext;
    private int errorCommunication;


    /**
     * The listener may be null. It is read only in onPostExecute, on the main thread.
     */
    public void setListener(OnRequestRouteAbsenceListener listenerContext)
    {
        this.listenerContext = listenerContext;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    //arg0: sessionToken - arg1: idAlumno - arg2: tipoRuta - arg3: fxFrom - arg4: fxTo
    @Override
    protected String doInBackground(Object... arg0) {
        String returnResponse;
        // Arguments are positional. A wrong type or order throws ClassCastException on the
        // background thread, and fewer than five throws ArrayIndexOutOfBoundsException.
        String sessionToken = (String) arg0[0];
        Long idAlumno = (Long) arg0[1];
        String tipoRuta = (String) arg0[2];
        Long fxFrom = (Long) arg0[3];
        Long fxTo = (Long) arg0[4];

        JSONObject body = new JSONObject();
        try {
            body.put("idAlumno", idAlumno);
            // tipoRuta is optional and is only added to the body when it is not null.
            if (tipoRuta != null) body.put("tipoRuta", tipoRuta);
            body.put("fxFrom", fxFrom);
            body.put("fxTo", fxTo);
        } catch (JSONException e) {
            e.printStackTrace();
            // If building the JSON fails, the request is still sent, but with a null body.
            body = null;
        }

        //Inicializo el componente de comunicación
        CommunicationWS communicationWS = new CommunicationWS();

        //Envio la petición para realizar la solicitud de ausencia
        String url = CommunicationWsConfiguration.WSDirUrlBase + CommunicationWsConfiguration.WSRequestRouteAbsenceUrl;
        communicationWS.sendDataByPost(body, url, sessionToken);


        // Communication errors are checked before service errors, so the communication result wins
        // if both flags are set. The error code is stored only on these two paths.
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
                // A 401 from either kind of error is reported as an expired session, not as an
                // error code.
                if(errorCommunication == HttpURLConnection.HTTP_UNAUTHORIZED)
                {
                    listenerContext.onExpiredSession();
                }
                else
                {
                    listenerContext.onRequestRouteAbsenceErrorListener(errorCommunication);
                }
            }
        }
        //En caso contrario informo a la actividad del preoceso OK
        else {
            // Only the three response constants reach the listener.
            if (response.equalsIgnoreCase(RESPONSE_OK)) {
                if (listenerContext != null) listenerContext.onRequestRouteAbsenceListener();
            }
        }
    }

    /**
     * Interfaz para el control de los eventos generados por esta tarea
     */
    public interface OnRequestRouteAbsenceListener
    {
        /**
         * Evento que se genera cuando se sea enviado correctamente la petición de ausencia de ruta
         */
        public void onRequestRouteAbsenceListener();

        /**
         * Evento que se genera cuando ha ocurrido un error en el envio de la petición
         * @param error valor del error que se ha generado
         */
        public void onRequestRouteAbsenceErrorListener(Integer error);


        /**
         * Evento que se genera cuando se ha perdido la sesión de usuario
         */
        void onExpiredSession();

    }
}
