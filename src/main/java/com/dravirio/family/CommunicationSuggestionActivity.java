/*
 * Lets the user type a suggestion and emails it through the Gmail API from the signed-in account.
 * The send button checks the text, then sendEmail hides the button, shows the progress bar and
 * runs SendGmailAsyncTask. That task builds a subject and body from the device registration data
 * and builds the Gmail client from the last signed-in account on first use. It turns a JavaMail
 * MimeMessage into a base64url raw Message and sends it. onPostExecute puts the button back and
 * either opens a confirmation dialog and closes this screen, or shows an error toast.
 */
package com.dravirio.family;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dravirio.family.models.RegisterDeviceVo;
import com.dravirio.family.storage.StateStorage;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.Base64;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.gmail.Gmail;
import com.google.api.services.gmail.GmailScopes;
import com.google.api.services.gmail.model.Message;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class CommunicationSuggestionActivity extends AppCompatActivity {

    /**
     * The credential asks only for permission to send mail on the account's behalf.
     */
    private static final String[] SCOPES = {GmailScopes.GMAIL_SEND};
    /**
     * Request code passed to startActivityForResult when Gmail reports that the user must grant
     * consent.
     */
    private static final int REQUEST_AUTHORIZATION_GMAIL = 117;
    private final HttpTransport transport = AndroidHttp.newCompatibleTransport();
    private final JsonFactory jsonFactory = GsonFactory.getDefaultInstance();
    private GoogleAccountCredential googleAccountCredential;
    /**
     * Built by initializeSignOAuth2 the first time a send needs it and reused by later sends;
     * stays null while no account is signed in.
     */
    private Gmail clientGmail;
    /**
     * The send currently running, if any; sendEmail and onDestroy cancel it.
     */
    private SendGmailAsyncTask sendGmailAsyncTask;
    private String emailDestinationSelected;
    private String emailFrom;
    private TextView msgLabelTextView;
    private EditText msgEditText;
    private Button sendMsgButton;
    private ProgressBar progressBarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_suggestion);

        Toolbar toolbar = findViewById(R.id.id_toolbar_communication_suggestion_top);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        msgLabelTextView = findViewById(R.id.id_text_view_send_communication_suggestion_msg_label);
        msgEditText = findViewById(R.id.id_edit_text_send_communication_suggestion_msg);
        sendMsgButton = findViewById(R.id.id_button_send_communication_suggestion);
        progressBarView = findViewById(R.id.id_progress_bar_send_communication_suggestion);

        msgLabelTextView.setVisibility(View.VISIBLE);
        msgEditText.setVisibility(View.VISIBLE);
        sendMsgButton.setVisibility(View.VISIBLE);

        msgEditText.setTag(msgEditText.getKeyListener());

        sendMsgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkDataSend already shows its own toast when it fails, so nothing more is done
                // here.
                if (checkDataSend()) {
                    sendEmail();
                }
            }
        });

        // The sender is the account name kept in StateStorage; sendMessage also passes it to Gmail
        // as the user id.
        emailFrom = StateStorage.getInstance(this).getAccountName();
        emailDestinationSelected = getString(R.string.suggestion_email);
    }

    private boolean checkDataSend() {
        // Only a completely empty string is rejected, so text made only of spaces passes and is
        // sent.
        if (!msgEditText.getText().toString().equalsIgnoreCase("")) {
            return true;
        } else {
            Toast.makeText(this, getString(R.string.send_communication_send_no_message), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * A send still running when the screen is destroyed is cancelled; a pause lets it finish, so
     * onPostExecute restores the button and shows the outcome.
     */
    @Override
    public void onDestroy() {
        if (sendGmailAsyncTask != null) {
            sendGmailAsyncTask.cancel(true);
            sendGmailAsyncTask = null;
        }

        super.onDestroy();
    }

    /**
     * If no view has focus, getCurrentFocus returns null and the call throws; the catch only logs
     * it, so the keyboard stays as it is.
     */
    public void closeSoftKeyBoard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens AlertDialogActivity with title, message and positive button text as extras and makes
     * it not cancelable, then finishes this screen so back does not return to the sent form.
     */
    public void showMessageSend() {
        Intent i = new Intent(this, AlertDialogActivity.class);
        i.putExtra("ExtraNameAlertDialogTitle", getString(R.string.send_communication_suggestion_dialog_send_title));
        i.putExtra("ExtraNameAlertDialogMessage", getString(R.string.send_communication_suggestion_dialog_send_msg));
        i.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.send_communication_suggestion_dialog_send_ok));
        i.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(i);
        finish();
    }

    private void sendEmail() {
        // A task still running from an earlier tap is cancelled before the new one starts, so only
        // the latest send is tracked.
        if (sendGmailAsyncTask != null) {
            sendGmailAsyncTask.cancel(true);
            sendGmailAsyncTask = null;
        }

        // Hiding the button while the progress bar shows prevents another send until onPostExecute
        // puts the button back.
        sendMsgButton.setVisibility(View.GONE);
        progressBarView.setVisibility(View.VISIBLE);

        sendGmailAsyncTask = new SendGmailAsyncTask();
        sendGmailAsyncTask.execute();
    }

    /**
     * Runs the network work off the main thread. The String result is always null; success is
     * signalled through messageReturn instead.
     */
    private class SendGmailAsyncTask extends AsyncTask<String, String, String> {
        private static final String FEED_FIELDS = "items(id)";
        private static final String FIELDS = "id";
        private static final String FIELDS_EVENTS = "id,summary, description, start";
        private static final String FEED_FIELDS_EVENTS = "items(id,summary, description, start)";

        /**
         * Gmail's response for the sent message; it stays null after any failure, which
         * onPostExecute reads as an error.
         */
        private Message messageReturn;

        @Override
        protected String doInBackground(String... params) {
            RegisterDeviceVo register = new RegisterDeviceVo(getApplicationContext());
            // The subject is the resource format filled with the family code; the body is the
            // registration data's text, a blank line, a label and the typed suggestion.
            String subject = String.format(getString(R.string.send_communication_suggestion_title_msg_sended), register.getFamilyCode());
            String bodyText = register.toString() + "\n\nSugerencia:\n" + msgEditText.getText().toString();

            try {
                // With no signed-in account, initializeSignOAuth2 leaves clientGmail null and
                // sendMessage then throws. The generic catch logs the exception and onPostExecute
                // shows the error toast.
                if (clientGmail == null) {
                    initializeSignOAuth2();
                }

                MimeMessage email = createEmail(emailDestinationSelected, emailFrom, subject, bodyText);
                messageReturn = sendMessage(clientGmail, emailFrom, email);
            } catch (UserRecoverableAuthIOException e) {
                // Gmail needs user consent, so its intent is launched with
                // REQUEST_AUTHORIZATION_GMAIL; messageReturn stays null, so this attempt still
                // ends with the error toast.
                startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION_GMAIL);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Both branches restore the button and hide the progress bar; only success leaves the
            // screen, through showMessageSend.
            if (messageReturn != null) {
                sendMsgButton.setVisibility(View.VISIBLE);
                progressBarView.setVisibility(View.GONE);
                showMessageSend();
            } else {
                sendMsgButton.setVisibility(View.VISIBLE);
                progressBarView.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), getString(R.string.send_communication_send_error), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Uses the account from the last Google sign-in. The credential retries with exponential
     * back-off and is bound to that account before the Gmail client is built on the shared
     * transport and JSON factory.
     */
    private void initializeSignOAuth2() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getApplicationContext());
        if (account != null) {
            googleAccountCredential = GoogleAccountCredential.usingOAuth2(
                    getApplicationContext(), Arrays.asList(SCOPES))
                    .setBackOff(new ExponentialBackOff());
            googleAccountCredential.setSelectedAccount(account.getAccount());

            // The API root comes from the system property family.gmail.url when it is set,
            // otherwise from the library default.
            clientGmail = new Gmail.Builder(transport, jsonFactory, googleAccountCredential)
                    .setRootUrl(System.getProperty("family.gmail.url", Gmail.DEFAULT_ROOT_URL))
                    .setApplicationName("DravirioFamily")
                    .build();

            googleAccountCredential.getSelectedAccountName();
        }
    }

    /**
     * Builds a single-part plain-text message with one To recipient. An unparseable address makes
     * InternetAddress throw, and that exception is a MessagingException.
     */
    public static MimeMessage createEmail(String to, String from, String subject,
                                          String bodyText) throws MessagingException {
        Properties props = new Properties();
        // Empty properties are enough because the message is only serialized here and sent through
        // the Gmail API, not over SMTP.
        Session session = Session.getDefaultInstance(props, null);

        MimeMessage email = new MimeMessage(session);

        email.setFrom(new InternetAddress(from));
        email.addRecipient(javax.mail.Message.RecipientType.TO,
                new InternetAddress(to));
        email.setSubject(subject);
        email.setText(bodyText);
        return email;
    }

    /**
     * Works like createEmail, but the body is a multipart: a text/plain part first, then the file
     * read through a FileDataSource and named after the file.
     */
    public static MimeMessage createEmailWithAttachment(String to, String from, String subject,
                                           String bodyText, File file) throws MessagingException, IOException {
        Properties props = new Properties();
        Session session = Session.getDefaultInstance(props, null);

        MimeMessage email = new MimeMessage(session);

        email.setFrom(new InternetAddress(from));
        email.addRecipient(javax.mail.Message.RecipientType.TO,
                new InternetAddress(to));
        email.setSubject(subject);

        MimeBodyPart mimeBodyPart = new MimeBodyPart();
        mimeBodyPart.setContent(bodyText, "text/plain");

        Multipart multipart = new MimeMultipart();
        multipart.addBodyPart(mimeBodyPart);

        MimeBodyPart attachment = new MimeBodyPart();
        DataSource source = new FileDataSource(file);
        attachment.setDataHandler(new DataHandler(source));
        attachment.setFileName(file.getName());
        multipart.addBodyPart(attachment);

        email.setContent(multipart);

        return email;
    }

    /**
     * Encodes the MIME message and sends it as the given user id. It returns Gmail's response
     * Message and prints its id and the whole response; HTTP and authorization failures surface as
     * IOException.
     */
    public static Message sendMessage(Gmail service,
                                      String userId,
                                      MimeMessage email)
            throws MessagingException, IOException {
        Message message = createMessageWithEmail(email);
        message = service.users().messages().send(userId, message).execute();

        System.out.println("Message id: " + message.getId());
        System.out.println(message.toPrettyString());
        return message;
    }

    /**
     * Serializes the whole MIME message, headers included, and stores it base64url-encoded without
     * padding in the raw field, the form the Gmail send call reads.
     */
    public static Message createMessageWithEmail(MimeMessage email)
            throws MessagingException, IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        email.writeTo(byteArrayOutputStream);
        String encodedEmail = Base64.encodeBase64URLSafeString(byteArrayOutputStream.toByteArray());
        Message message = new Message();
        message.setRaw(encodedEmail);
        return message;
    }
}
