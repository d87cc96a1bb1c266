/*
 * Shows a PIN dialog and ends the activity with RESULT_OK only when the typed value matches the
 * security code stored for the current family code. Title, message, button labels and
 * cancelability come from optional Intent extras. The PIN field is inflated from a layout and set
 * as the dialog's view before the dialog is shown. After show(), the positive button gets its own
 * click listener, so a wrong PIN shows an error toast and leaves the dialog open. The negative
 * button, when a label is passed, finishes with RESULT_CANCELED.
 */
package com.dravirio.family;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dravirio.family.storage.StateStorage;

public class AlertDialogAbsenceActivity extends AppCompatActivity {

    public static final String EXTRA_NAME_TITLE = "ExtraNameAlertDialogTitle";

    public static final String EXTRA_NAME_MESSAGE = "ExtraNameAlertDialogMessage";

    public static final String EXTRA_NAME_BUTTON_POS = "ExtraNameAlertDialogButtonPos";

    public static final String EXTRA_NAME_BUTTON_NEG = "ExtraNameAlertDialogButtonNeg";

    public static final String EXTRA_NAME_IS_CANCELABLE = "ExtraNameAlertDialogIsCancelable";

    private AlertDialog dialog;
    private EditText pinEditText;

    private Long timeInitialSessionReport;

    /**
     * Read in onBackPressed; it is true unless the extras carry the cancelable flag set to false.
     */
    private boolean isCancelable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent myIntent = getIntent();

        String objTitle = null;
        String objMessage = null;
        String objButtonPos = null;
        String objButtonNeg = null;

        // Each extra is optional; a missing title, message or label stays null and is passed to
        // the builder as is.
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

            isCancelable = true;
            if (myIntent.getExtras().containsKey(EXTRA_NAME_IS_CANCELABLE)) {
                isCancelable = myIntent.getExtras().getBoolean(EXTRA_NAME_IS_CANCELABLE);
            }

        } else {
            isCancelable = true;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder
                .setTitle(objTitle)
                .setMessage(objMessage)
                .setIcon(R.mipmap.ic_launcher)
                .setPositiveButton(objButtonPos, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The stored PIN is looked up on each press: first the current family
                        // code, then the security code kept for that code.
                        StateStorage ss = StateStorage.getInstance(getApplicationContext());
                        String idFamilyCode = ss.getFamilyCode();
                        String pin = ss.getSecurityCode(idFamilyCode);
                        // The match ignores case, so typing "ab12" passes when the stored code is
                        // "AB12".
                        if(pinEditText.getText().toString().equalsIgnoreCase(pin)) {
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else {
                            //toast de error
                            Toast.makeText(AlertDialogAbsenceActivity.this, AlertDialogAbsenceActivity.this.getString(R.string.update_pin_error),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });

        // The negative button is added only when a label was passed in the extras.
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

        builder.setCancelable(isCancelable);

        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.activity_add_pin_absence, null);
        // pinEditText is set before show(), so it is ready when either positive-button listener
        // reads it.
        pinEditText = layout.findViewById(R.id.id_edit_text_add_pin);

        builder.setView(layout);

        // The dialog is shown only while the activity is not finishing, because a finishing
        // activity's window is going away.
        if (!isFinishing()) {

            // Using create() or show() only for AlertDialog
            dialog = builder.show();

            // getButton returns the button only after the dialog has been shown, which is why this
            // step follows show(). Replacing the button's click listener bypasses the dialog's own
            // handler, which would dismiss the dialog on any press; here dismiss() runs only after
            // a correct PIN.
            Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            //Cierra el Dialog tras comprobar que la contraseña es correcta
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StateStorage ss = StateStorage.getInstance(getApplicationContext());
                    String idFamilyCode = ss.getFamilyCode();
                    String pin = ss.getSecurityCode(idFamilyCode);
                    if(pinEditText.getText().toString().equalsIgnoreCase(pin)) {
                        setResult(Activity.RESULT_OK);
                        dialog.dismiss();
                        finish();
                    } else {
                        //toast de error
                        Toast.makeText(AlertDialogAbsenceActivity.this, AlertDialogAbsenceActivity.this.getString(R.string.update_pin_error),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * With a cancelable dialog, back finishes without calling setResult, so the caller gets the
     * default RESULT_CANCELED; otherwise the default back handling runs.
     */
    public void onBackPressed() {
        if (isCancelable) {
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
