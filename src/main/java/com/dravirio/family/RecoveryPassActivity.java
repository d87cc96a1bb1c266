/*
 * A password-recovery screen with an email field. The register link opens an email to a contact
 * address through Email.contact, with the subject and body taken from string resources. The
 * recovery button closes the activity.
 */
package com.dravirio.family;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dravirio.family.util.Email;

public class RecoveryPassActivity extends AppCompatActivity {

    private TextView registerTextView;
    private Button recoveryPassButton;
    private EditText emailEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recovery_pass);

        recoveryPassButton = findViewById(R.id.id_button_recovery_pass);
        emailEditText = findViewById(R.id.id_edit_text_email_recovery_pass);
        registerTextView = findViewById(R.id.id_text_view_register_recovery_pass);
        registerTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToSendEmail();
            }
        });
        recoveryPassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToRecoveryPass();
            }
        });
    }

    private void goToSendEmail() {
        Email.contact(this, getString(R.string.login_email_contact),
                getString(R.string.login_contact_email_subject), getString(R.string.login_contact_email_body));
    }

    /**
     * Only closes the screen, returning to the previous activity; the text typed in emailEditText
     * is not read.
     */
    private void goToRecoveryPass() {


        finish();
    }
}
