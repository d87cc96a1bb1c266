/*
 * Asks for the PIN in a dialog that the back key or an outside touch cannot cancel, and compares
 * the typed text, ignoring case, with the security code StateStorage holds for the stored family
 * code. A match finishes the activity with RESULT_OK; a mismatch shows a toast and leaves the
 * dialog open; the cancel button finishes with RESULT_CANCELED. The dialog is built and shown in
 * onCreate and dismissed in onDestroy.
 */
package com.dravirio.family;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dravirio.family.storage.StateStorage;

public class AddPinAlertActivity extends AppCompatActivity
{

    /**
     * Kept so onDestroy can dismiss the dialog it shows.
     */
    private AlertDialog dialog;
    private Long timeInitialSessionReport;
    private EditText pinEditText;
    /**
     * Fixed to false in onCreate; both setCancelable and onBackPressed read it.
     */
    private boolean isCancelable;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        String title = getString(R.string.new_pin_title);
        String message = getString(R.string.new_pin_description);
        String btnPositive = getString(R.string.new_pin_add);
        String btnNegative = getString(R.string.new_pin_cancel);
        isCancelable = false;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
                .setMessage(message)
                .setIcon(R.mipmap.ic_launcher)
                .setPositiveButton(btnPositive,  new DialogInterface.OnClickListener() {
                    // Only serves until the dialog is shown; after that the listener set on the
                    // button below takes its place.
                    public void onClick(DialogInterface dialog, int which) {

                        StateStorage stateStorage = StateStorage.getInstance(getApplicationContext());
                        String pin = stateStorage.getSecurityCode(stateStorage.getFamilyCode());
                        Log.i("AddPinAlertActivity", "pin check");
                        if(pinEditText.getText().toString().equalsIgnoreCase(pin))
                        {
                            AddPinAlertActivity.this.setResult(RESULT_OK);
                            AddPinAlertActivity.this.finish();
                        }
                        else {
                            Toast.makeText(AddPinAlertActivity.this, getString(R.string.update_pin_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        if (btnNegative != null) {
            builder.setNegativeButton(btnNegative,  new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    AddPinAlertActivity.this.setResult(RESULT_CANCELED);
                    dialog.cancel();
                    AddPinAlertActivity.this.finish();
                }
            });
        }

        builder.setCancelable(isCancelable);

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.activity_add_pin,null);

        pinEditText = view.findViewById(R.id.id_edit_text_add_pin);

        builder.setView(view);

        // A finishing activity shows no dialog, since its window is about to go.
        if (!this.isFinishing()) {
            this.dialog = builder.show();
            // A listener set on the button itself replaces the dialog's own handler, which would
            // dismiss the dialog on any press; with it, a wrong PIN leaves the dialog open for
            // another try.
            this.dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    StateStorage stateStorage = StateStorage.getInstance(getApplicationContext());
                    String pin = stateStorage.getSecurityCode(stateStorage.getFamilyCode());
                    Log.i("AddPinAlertActivity", "pin2 check");
                    // The stored code is read on each press, so a change in StateStorage applies
                    // at once.
                    if(pinEditText.getText().toString().equalsIgnoreCase(pin))
                    {
                        AddPinAlertActivity.this.setResult(RESULT_OK);
                        dialog.dismiss();
                        AddPinAlertActivity.this.finish();
                    }
                    else
                    {
                        Toast.makeText(AddPinAlertActivity.this, getString(R.string.update_pin_error), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy()
    {
        // A recreated activity shows its own dialog, so this one goes with its activity.
        if (dialog != null)
        {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        // isCancelable is false here, so back falls through to the default behaviour.
        if (isCancelable)
        {
            this.finish();
        }
        else
        {
            super.onBackPressed();
        }
    }
}
