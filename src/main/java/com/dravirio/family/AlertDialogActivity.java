package com.dravirio.family;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Activity que permite mostrar un diálogo de alerta.
 *
 * El usuario debe pasarle la información del diálogo a través del Intent, mediante un Bundle con los
 * siguientes tags:
 *
 * AlertDialogActivity.EXTRA_NAME_TITLE: String con al información
 * a mostrar en el título.

 * AlertDialogActivity.EXTRA_NAME_MESSAGE: String con al información a mostrar en el texto del diálogo.
 *
 * AlertDialogActivity.EXTRA_NAME_BUTTON_POS: String con al información a mostrar en el botón positivo.
 *
 * AlertDialogActivity.EXTRA_NAME_BUTTON_NEG: String con al información a mostrar en el botón negativo.
 *
 * El valor ha devolver estará dentro del result code: Activity.RESULT_OK o Activity.RESULT_CANCELED.
 */

public class AlertDialogActivity extends AppCompatActivity  {

    /**
     * These key values are the same strings used by the other alert dialog activities, so one
     * extras bundle can drive any of them.
     */
    public static final String EXTRA_NAME_TITLE = "ExtraNameAlertDialogTitle";

    public static final String EXTRA_NAME_MESSAGE = "ExtraNameAlertDialogMessage";

    public static final String EXTRA_NAME_BUTTON_POS = "ExtraNameAlertDialogButtonPos";

    public static final String EXTRA_NAME_BUTTON_NEG = "ExtraNameAlertDialogButtonNeg";

    public static final String EXTRA_NAME_IS_CANCELABLE = "ExtraNameAlertDialogIsCancelable";

    private Long timeInitialSessionReport;

    private boolean isCancelable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent myIntent = getIntent();

        String objTitle = null;
        String objMessage = null;
        String objButtonPos = null;
        String objButtonNeg = null;

        if (myIntent.getExtras() != null) {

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

            // Cancelable defaults to true and changes only when the extra is present. The
            // no-extras branch below applies the same default.
            isCancelable = true;
            if (myIntent.getExtras().containsKey(EXTRA_NAME_IS_CANCELABLE)) {
                isCancelable = myIntent.getExtras().getBoolean(EXTRA_NAME_IS_CANCELABLE);
            }

        } else {

            isCancelable = true;

        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Missing extras stay null and are passed to the builder as they are.
        builder
                .setTitle(objTitle)
                .setMessage(objMessage)
                .setIcon(R.mipmap.ic_launcher)
                .setPositiveButton(objButtonPos, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        // The result is set before finish() so that it reaches the caller.
                        setResult(Activity.RESULT_OK);

                        finish();

                    }
                });

        // The negative button is added only when a label was passed.
        if (objButtonNeg != null) {
            builder.setNegativeButton(objButtonNeg, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    setResult(Activity.RESULT_CANCELED);
                    dialog.cancel();

                    finish();
                }
            });
        }

        // This controls whether back or an outside touch can dismiss the dialog itself.
        builder.setCancelable(isCancelable);

        // Skips showing the dialog when the activity is already finishing.
        if (!isFinishing()) {

            // Using create() or show() only for AlertDialog
            builder.show();

        }

    }

    /**
     * When cancelable, back finishes without setting a result, so the caller gets the default
     * RESULT_CANCELED.
     */
    public void onBackPressed() {
        if (!isCancelable) {
            // Si el mensaj no es cancelable
            super.onBackPressed();
        } else {
            // Si el mensaje es cancelable
            finish();
        }

    }

}
