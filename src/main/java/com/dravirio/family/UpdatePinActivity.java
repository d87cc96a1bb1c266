/*
 * Lets the user change the PIN stored for the current family code. A button click reads three text
 * fields and passes them to verifyPin, which checks them against the shared StateStorage
 * singleton. If a stored PIN matches, the new PIN is written and saved at once. If no PIN is
 * stored yet, WsValidatePinAsyncTask checks the old PIN with the server, and the write happens in
 * its success callback. Either path then opens AlertDialogActivity for a result, and an OK result
 * closes this screen.
 */
package com.dravirio.family;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dravirio.family.comunication.WsValidatePinAsyncTask;
import com.dravirio.family.storage.StateStorage;

public class UpdatePinActivity extends AppCompatActivity {

    /**
     * Bound once in onCreate and read again on every click, so later edits to the fields are
     * picked up.
     */
    private EditText oldPinEditText;
    private EditText newPinEditText;
    private EditText repeatPinEditText;

    /**
     * Links the request made in showMessageUpdate to the check in onActivityResult; the value only
     * has to match in those two places.
     */
    private static final int REQUEST_CODE_DIALOG_UPDATED_PIN = 1123;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_update_pin);

        Toolbar updatePinToolbar = findViewById(R.id.id_toolbar_update_pin_top);
        setSupportActionBar(updatePinToolbar);


        // The guard keeps the up-arrow setup from throwing if no action bar is attached.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }


        oldPinEditText = findViewById(R.id.id_edit_text_old_pin);
        newPinEditText = findViewById(R.id.id_edit_text_add_pin);
        repeatPinEditText = findViewById(R.id.id_edit_text_repeat_pin);

        Button updatePinButton = findViewById(R.id.id_button_update_pin);

        updatePinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldPin = oldPinEditText.getText().toString();
                String newPin = newPinEditText.getText().toString();
                String repeatPin = repeatPinEditText.getText().toString();


                // verify data
                boolean isFormValid = verifyPin(oldPin, newPin, repeatPin);

                // verifyPin also returns false after starting the server check, so on that path
                // the write and dialog run only from the task's listener and never twice.
                if (isFormValid) {
                    updatePin(newPin);
                    showMessageUpdate();
                }
            }
        });
    }

    private void updatePin(String newPin) {

        // The PIN is stored under the current family code, and saveState runs after the write so
        // the saved state includes the new value.
        StateStorage stateStorage = StateStorage.getInstance(this);

        String familyCode = stateStorage.getFamilyCode();
        stateStorage.setSecurityCode(familyCode, newPin);

        stateStorage.saveState(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the confirmation dialog's result is handled; any other result code leaves this
        // screen open.
        if (requestCode == REQUEST_CODE_DIALOG_UPDATED_PIN) {
            if (resultCode == Activity.RESULT_OK) {
                finish();
            }
        }
    }

    /**
     * Checks run in order and only the first failing one shows a toast. Returns true only when the
     * old PIN matches the code stored for the current family code and the new and repeated PINs
     * match. With no code stored, it returns false and validatePinWs goes on after the server's
     * answer.
     */
    private boolean verifyPin(String oldPin, String newPin, String repeatPin) {
        if (oldPin == null || oldPin.equalsIgnoreCase("")) {
            Toast.makeText(UpdatePinActivity.this, R.string.update_pin_error_empty, Toast.LENGTH_LONG).show();
        } else if (newPin == null || newPin.equalsIgnoreCase("")) {
            Toast.makeText(UpdatePinActivity.this, R.string.update_pin_error_new_empty, Toast.LENGTH_LONG).show();
        } else if (repeatPin == null || repeatPin.equalsIgnoreCase("")) {
            Toast.makeText(UpdatePinActivity.this, R.string.update_pin_error_confirm_empty, Toast.LENGTH_LONG).show();
        } else {
            StateStorage stateStorage = StateStorage.getInstance(this);
            String securityCode = stateStorage.getSecurityCode(stateStorage.getFamilyCode());
            // With no PIN stored yet (a new install), the server checks the current PIN.
            boolean isNewInstall = securityCode.isEmpty();
            if (isNewInstall || oldPin.equalsIgnoreCase(securityCode)) {
                if (newPin.equalsIgnoreCase(repeatPin)) {
                    if (!isNewInstall) {
                        return true;
                    }
                    validatePinWs(oldPin, newPin);
                } else {
                    Toast.makeText(UpdatePinActivity.this, R.string.update_pin_error_confirm_pin, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(UpdatePinActivity.this, R.string.update_pin_error_old_ping, Toast.LENGTH_LONG).show();
            }
        }
        return false;
    }

    /**
     * On the server's OK the new PIN is stored as after a local check; a refused PIN, or one that
     * is not a number, is reported as a wrong current PIN.
     */
    private void validatePinWs(String oldPin, final String newPin) {
        StateStorage stateStorage = StateStorage.getInstance(this);
        Long familyCode;
        Long pin;
        try {
            // Both values are parsed as Long for the task. An old PIN such as "12a4", or a family
            // code that is not a number, lands in the catch, shows the wrong-PIN toast and never
            // reaches the server.
            familyCode = Long.parseLong(stateStorage.getFamilyCode());
            pin = Long.parseLong(oldPin);
        } catch (NumberFormatException e) {
            Toast.makeText(UpdatePinActivity.this, R.string.update_pin_error_old_ping, Toast.LENGTH_LONG).show();
            return;
        }

        WsValidatePinAsyncTask wsValidatePinAsyncTask = new WsValidatePinAsyncTask();
        // The listener is set before execute so it is in place when the task reports back.
        wsValidatePinAsyncTask.setListener(new WsValidatePinAsyncTask.OnValidateCodeListener() {
            @Override
            public void onValidateCodeListener() {
                updatePin(newPin);
                showMessageUpdate();
            }

            @Override
            public void onValidateCodeErrorListener(Integer error) {
                Toast.makeText(UpdatePinActivity.this, R.string.update_pin_error_old_ping, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onExpiredSession() {
                // On an expired session, MainActivity is restarted with the expiry message as an
                // extra. CLEAR_TOP removes the activities above it in the task, this one included.
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        // Arguments go in the order token, family code, old PIN.
        wsValidatePinAsyncTask.execute(stateStorage.getToken(), familyCode, pin);
    }

    public void showMessageUpdate() {

        // The extra keys are the ones AlertDialogActivity reads. Passing false for cancelable
        // means the dialog is meant to be closed with its positive button.
        Intent showDialogIntent = new Intent(getApplicationContext(), AlertDialogActivity.class);

        showDialogIntent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.updated_pin_title));
        showDialogIntent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.updated_pin_msg));
        showDialogIntent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.updated_pin_button));
        showDialogIntent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivityForResult(showDialogIntent, REQUEST_CODE_DIALOG_UPDATED_PIN);
    }


    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow acts like back, leaving without changing the stored PIN.
        onBackPressed();
        return true;
    }

}
