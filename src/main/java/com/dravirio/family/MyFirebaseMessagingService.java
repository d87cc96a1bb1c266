/*
 * Receives Firebase Cloud Messaging callbacks. A new registration token is saved in StateStorage
 * and, when a session token exists, sent to the backend through WsRegisterDeviceAsyncTask. Each
 * incoming message has its data payload copied key by key into an Intent that opens
 * NotificationActivity with showDialog set to true.
 */
package com.dravirio.family;

import android.content.Intent;

import com.dravirio.family.comunication.WsRegisterDeviceAsyncTask;
import com.dravirio.family.storage.StateStorage;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        // A null token is skipped, so a stored token is never cleared here.
        if (token != null) {
            setTokenFirebase(token);
        }
    }

    private void setTokenFirebase(String token) {
        StateStorage stateStorage = StateStorage.getInstance(this);
        stateStorage.setTokenFirebase(token);
        // The state is saved before registering, so the new token is kept whatever happens to the
        // request.
        stateStorage.saveState(this);

        String tokenLogged = stateStorage.getToken();

        // Only a logged-in family (non-null session token) registers the device again; otherwise
        // the token is only stored.
        if (tokenLogged!=null)  {
            new WsRegisterDeviceAsyncTask(this.getApplicationContext()).execute(tokenLogged,true);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only the data payload is read, and keys missing from it get no extra, so
        // NotificationActivity sees them as absent.
        Map<String, String> dataJson = remoteMessage.getData();
        Intent i = new Intent(this, NotificationActivity.class);

        if (dataJson!=null) {
            if (dataJson.containsKey("body")) {
                i.putExtra("body", dataJson.get("body"));
            }

            if (dataJson.containsKey("title")) {
                i.putExtra("title", dataJson.get("title"));
            }

            if (dataJson.containsKey("TYPE")) {
                i.putExtra("TYPE", dataJson.get("TYPE"));
            }

            if (dataJson.containsKey("IMG_URL")) {
                i.putExtra("IMG_URL", dataJson.get("IMG_URL"));
            }

            if (dataJson.containsKey("LINK_ANDROID")) {
                i.putExtra("LINK_ANDROID", dataJson.get("LINK_ANDROID"));
            }

            if (dataJson.containsKey("category")) {
                i.putExtra("category", dataJson.get("category"));
            }

            if (dataJson.containsKey("code")) {
                i.putExtra("code", dataJson.get("code"));
            }

            if (dataJson.containsKey("idAlumno")) {
                i.putExtra("idAlumno", dataJson.get("idAlumno"));
            }

            if (dataJson.containsKey("codeFamilia")) {
                i.putExtra("codeFamilia", dataJson.get("codeFamilia"));
            }

            if (dataJson.containsKey("idTutor")) {
                i.putExtra("idTutor", dataJson.get("idTutor"));
            }

            if (dataJson.containsKey("idAnnotation")) {
                i.putExtra("idAnnotation", dataJson.get("idAnnotation"));
            }

            if (dataJson.containsKey("idTutoria")) {
                i.putExtra("idTutoria", dataJson.get("idTutoria"));
            }

            if (dataJson.containsKey("idIncidencia")) {
                i.putExtra("idIncidencia", dataJson.get("idIncidencia"));
            }
        }

        i.putExtra("showDialog", true);
        // A service is not an activity, so starting one from here needs FLAG_ACTIVITY_NEW_TASK.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    /**
     * Opens a non-cancelable alert with the given title and message and a single OK button,
     * started in a new task from the service context.
     */
    public void showMessageSend(String title, String message) {
        Intent dialogIntent = new Intent(getApplicationContext(), AlertDialogActivity.class);
        dialogIntent.putExtra("ExtraNameAlertDialogTitle", title);
        dialogIntent.putExtra("ExtraNameAlertDialogMessage", message);
        dialogIntent.putExtra("ExtraNameAlertDialogButtonPos", "OK");
        dialogIntent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(dialogIntent);
    }

}
