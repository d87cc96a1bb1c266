package com.dravirio.family.comunication;

import android.os.AsyncTask;

import com.dravirio.family.models.StudentVo;

import java.util.ArrayList;
import java.util.List;

/**
 * Envía una petición GET al listado de borradores de Gmail
 */
public class _GmailListAsyncTask extends AsyncTask<String, String, String> {

    private static final String RESPONSE_OK = "response_communication_OK";
    private static final String RESPONSE_ERROR_WS = "response_communication_errorWS";
    private static final String RESPONSE_ERROR_COMMUNICATION = "response_communication_errorCommunication";

    private _GmailListAsyncTask.OnStudentLoadedListener listenerContext;
    private Integer errorCommunication;
    private List<StudentVo> studentVoList;


    public void setListener(_GmailListAsyncTask.OnStudentLoadedListener listenerContext) {
        this.listenerContext = listenerContext;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * The String arguments are not read. The URL and the parameters are fixed.
     */
    @Override
    protected String doInBackground(String... arg0) {
        String returnResponse;


        // Raw, empty list, so the GET is sent with no query parameters.
        List parameters = new ArrayList();
        //Inicializo el componente de comunicación
        CommunicationWS communicationWS = new CommunicationWS();

        //Envio la petición

        String url = "https://www.googleapis.com/upload/gmail/v1/users/100000000000000000001/drafts";
        // No session token is passed as the third argument.
        communicationWS.sendDataByGet(parameters,url,null);

        // Communication errors are checked before service errors, and the error code is stored
        // only on these paths.
        if (communicationWS.isErrorCommunication()) {
            returnResponse = RESPONSE_ERROR_COMMUNICATION;
            errorCommunication = communicationWS.getError();
        } else if (communicationWS.isErrorWS()) {
            returnResponse = RESPONSE_ERROR_WS;
            errorCommunication = communicationWS.getError();
        } else {
            communicationWS.getDataServer();
            returnResponse = RESPONSE_OK;
        }
        return returnResponse;
    }


    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);

        //Si ha ocurrido un error informo del error a la actividad que llamo a la tarea asincrona
        if (response.equalsIgnoreCase(RESPONSE_ERROR_COMMUNICATION) || response.equalsIgnoreCase(RESPONSE_ERROR_WS)) {
            // There is no 401 check here. Every error, including 401, goes to the error callback.
            if (listenerContext != null) {
                // The code is passed as text. A null Integer would be sent as "null".
                listenerContext.onStudentLoadedErrorListener(errorCommunication + "");
            }
        }
        //En caso contrario informo a la actividad del preoceso OK
        else {
            // Only the three response constants reach the listener.
            if (response.equalsIgnoreCase(RESPONSE_OK))
                if (listenerContext != null) listenerContext.onStudentLoadedListener(studentVoList);
        }
    }

    /**
     * Interfaz para el control de los eventos generados por esta tarea
     */
    public interface OnStudentLoadedListener {
        /**
         * Evento que se genera cuando se sea recibido correctamente la información del alumno
         *
         * @param mAlumnos el alumno recibido del servidor
         */
        public void onStudentLoadedListener(List<StudentVo> mAlumnos);

        /**
         * Evento que se genera cuando ha ocurrido un error en la carga de los alumnos
         *
         * @param error valor del error que se ha generado
         */
        public void onStudentLoadedErrorListener(String error);

    }
}
