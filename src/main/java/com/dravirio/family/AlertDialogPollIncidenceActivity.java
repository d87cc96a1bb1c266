package com.dravirio.family;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * AlertDialogPollIncidenceActivity
 *
 * Activity que permite mostrar un diálogo de alerta con tres botones: positivo, negativo y neutro.
 *
 * Para abrir el diálogo se espera un ArrayList<String> con los IDs de las incidencias, junto con el tag
 * AlertDialogPollIncidenceActivity.EXTRA_IDS_INCIDENCES.
 *
 * El valor a devolver estará dentro del result code: Activity.RESULT_OK o Activity.RESULT_CANCELED en función
 * de qué botón se haya pulsado. En el Intent.result se devuelve el ArrayList con las incidencias que se
 * enviaron, junto con el tag AlertDialogPollIncidenceActivity.EXTRA_IDS_INCIDENCES.
 *
 * Si se pulsa el botón neutro, el result code es 1 y no se devuelve ningún Intent.
 */
public class AlertDialogPollIncidenceActivity extends AppCompatActivity {

    /**
     * Tag CÓDIGO_INCIDENCIAS
     *
     * Cuando se muestra el diálogo, se debe pasar el Intent con un Bundle donde esté repsentada la lista
     * de incidencias a mostrar. Esta información se referencias con este TAG.
     */
    public static final String EXTRA_IDS_INCIDENCES = "extra_ids_incidences";

    /**
     * Tag NOMBRE_TÍTULO_DIÁLOGO_ALERTA
     *
     * Se hace referencia a esta información con este tag, para pasarla al mostrar el diálogo de alerta.
     */
    public static final String EXTRA_NAME_TITLE = "ExtraNameAlertDialogTitle";

    /**
     * Tag NOMBRE_MENSAJE_DIÁLOGO_ALERTA
     *
     * Se hace referencia a esta información con este tag, para pasarla al mostrar el diálogo de alerta.
     */
    public static final String EXTRA_NAME_MESSAGE = "ExtraNameAlertDialogMessage";

    /**
     * Tag NOMBRE_POSITIVO_DIÁLOGO_ALERTA
     *
     * Se hace referencia a esta información con este tag, para pasarla al mostrar el diálogo de alerta.
     */
    public static final String EXTRA_NAME_BUTTON_POS = "ExtraNameAlertDialogButtonPos";

    /**
     * Tag NOMBRE_NEGATVO_DIÁLOGO_ALERTA
     *
     * Se hace referencia a esta información con este tag, para pasarla al mostrar el diálogo de alerta.
     */
    public static final String EXTRA_NAME_BUTTON_NEG = "ExtraNameAlertDialogButtonNeg";

    /**
     * Tag NOMBRE_NEUTRO_DIÁLOGO_ALERTA
     *
     * Se hace referencia a esta información con este tag, para pasarla al mostrar el diálogo de alerta.
     */
    public static final String EXTRA_NAME_BUTTON_NEUTRAL = "ExtraNameAlertDialogButtonNeutral";

    /**
     * When this extra is absent, the dialog is cancelable.
     */
    public static final String EXTRA_NAME_IS_CANCELABLE = "ExtraNameAlertDialogIsCancelable";

    /**
     * Contendrá la lista con las incidencias a enviar.
     */
    private ArrayList<String> idIncidenceList;

    /**
     * Reads the optional labels, the cancelable flag and the incidence id list from the extras.
     * Any that are missing keep their defaults: null labels, cancelable true, and a null list.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent myIntent = getIntent();

        String objTitle = null;
        String objMessage = null;
        String objButtonPos = null;
        String objButtonNeg = null;
        String objButtonNeutral = null;
        boolean isCancelable = true;

        if (myIntent.getExtras() != null) {

            // Obtenemos la lista de las incidencias
            if (myIntent.getExtras().containsKey(AlertDialogPollIncidenceActivity.EXTRA_IDS_INCIDENCES)) {
                idIncidenceList = myIntent.getExtras().getStringArrayList(AlertDialogPollIncidenceActivity.EXTRA_IDS_INCIDENCES);
            } else {
                // Without the key, the list is null, and null is what both the positive and the
                // negative result carry back.
                idIncidenceList = null;
            }

            if (myIntent.getExtras().containsKey(EXTRA_NAME_TITLE)) {
                objTitle = myIntent.getExtras().getString(EXTRA_NAME_TITLE);
            }

            if (myIntent.getExtras().containsKey(EXTRA_NAME_MESSAGE)) {
                objMessage = myIntent.getExtras().getString(EXTRA_NAME_MESSAGE);
            }

            if (myIntent.getExtras().containsKey(EXTRA_NAME_BUTTON_POS)) {
                objButtonPos = myIntent.getExtras().getString(EXTRA_NAME_BUTTON_POS);
            }

            if (myIntent.getExtras().containsKey(EXTRA_NAME_BUTTON_NEG)) {
                objButtonNeg = myIntent.getExtras().getString(EXTRA_NAME_BUTTON_NEG);
            }

            if (myIntent.getExtras().containsKey(EXTRA_NAME_BUTTON_NEUTRAL)) {
                objButtonNeutral = myIntent.getExtras().getString(EXTRA_NAME_BUTTON_NEUTRAL);
            }

            if (myIntent.getExtras().containsKey(EXTRA_NAME_IS_CANCELABLE)) {
                isCancelable = myIntent.getExtras().getBoolean(EXTRA_NAME_IS_CANCELABLE);
            }

        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder
                .setTitle(objTitle)
                .setMessage(objMessage)
                .setIcon(R.mipmap.ic_launcher)
                .setPositiveButton(objButtonPos, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Intent resultIntent = new Intent();

                        // Resend list with id list
                        resultIntent.putExtra(AlertDialogPollIncidenceActivity.EXTRA_IDS_INCIDENCES, idIncidenceList);

                        setResult(Activity.RESULT_OK, resultIntent);
                        finish();
                    }
                })
                .setNegativeButton(objButtonNeg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        Intent resultIntent = new Intent();

                        // Resend list with id list
                        resultIntent.putExtra(AlertDialogPollIncidenceActivity.EXTRA_IDS_INCIDENCES, idIncidenceList);

                        setResult(Activity.RESULT_CANCELED, resultIntent);
                        dialog.cancel();
                        finish();
                    }
                })
                .setNeutralButton(objButtonNeutral, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Result code 1 equals Activity.RESULT_FIRST_USER. It differs from RESULT_OK (-1)
                // and RESULT_CANCELED (0), so the caller can tell the neutral choice apart. No
                // data intent is returned.
                setResult(Activity.RESULT_FIRST_USER);
                dialog.cancel();
                finish();
            }
        });

        builder.setCancelable(isCancelable);

        // Skips showing the dialog when the activity is already finishing.
        if (!isFinishing()) {

            // Using create() or show() only for AlertDialog
            builder.show();

        }

    }

}
