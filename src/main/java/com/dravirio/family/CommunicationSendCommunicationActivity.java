/*
 * Lets the user write a plain-text email and send it from their signed-in Google account through
 * the Gmail API. onCreate builds the recipient list: two fixed entries from a resource array, then
 * each distinct center, tutor and getPecEmail address of the stored students, then an optional
 * address passed in the intent, which is also preselected. The spinner listener keeps
 * emailDestinationSelected up to date, and the send button checks it along with the subject and
 * body before starting a SendGmailAsyncTask. That task builds the Gmail client on first use, turns
 * a MimeMessage into a raw Message, optionally places it in an existing thread, and reports the
 * outcome with a dialog or a toast.
 */
package com.dravirio.family;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dravirio.family.models.StudentVo;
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
import com.google.api.services.gmail.model.Message;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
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

public class CommunicationSendCommunicationActivity extends AppCompatActivity {

    /**
     * Optional intent extras. EXTRA_SEND_TO preselects a recipient, EXTRA_TITLE prefills the
     * subject, and EXTRA_THREAD_ID makes the sent message join that Gmail thread.
     */
    public static final String EXTRA_SEND_TO = "extra_send_to";
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_THREAD_ID = "extra_thread_id";

    /**
     * Spinner items in display order. Indexes 0 and 1 hold the two fixed resource entries, and
     * real addresses start at index 2.
     */
    private ArrayList<String> listEmail;
    /**
     * Null whenever a fixed entry or nothing is selected, which makes checkDataSend refuse to
     * send.
     */
    private String emailDestinationSelected;
    /**
     * Used as the From address and also as the Gmail userId of the sending account.
     */
    private String emailFrom; //email emisor
    private List<StudentVo> studentVoList;

    private Spinner chooseDestinationSpinner;
    private TextView titleLabelTextView;
    private EditText titleEditText;
    private TextView msgLabelTextView;
    private EditText msgEditText;
    private Button sendMsgButton;
    private ProgressBar progressBarView;

    private GoogleAccountCredential googleAccountCredential;
    private SendGmailAsyncTask sendGmailAsyncTask;

    private String threadId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_communication_send_communication);

        Toolbar toolbar = findViewById(R.id.id_toolbar_communication_top);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        chooseDestinationSpinner = findViewById(R.id.id_spinner_send_communication_receiver);
        titleLabelTextView = findViewById(R.id.id_text_view_send_communication_title_label);
        titleEditText = findViewById(R.id.id_edit_text_send_communication_title);
        msgLabelTextView = findViewById(R.id.id_text_view_send_communication_msg_label);
        msgEditText = findViewById(R.id.id_edit_text_send_communication_msg);
        sendMsgButton = findViewById(R.id.id_button_send_communication);
        progressBarView = findViewById(R.id.id_progress_bar_send_communication);

        titleLabelTextView.setVisibility(View.VISIBLE);
        titleEditText.setVisibility(View.VISIBLE);
        msgLabelTextView.setVisibility(View.VISIBLE);
        msgEditText.setVisibility(View.VISIBLE);
        sendMsgButton.setVisibility(View.VISIBLE);

        titleEditText.setTag(titleEditText.getKeyListener());
        msgEditText.setTag(titleEditText.getKeyListener());

        ///  Btn Events
        sendMsgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(checkDataSend()){
                    sendEmail();
                }

            }
        });

        StateStorage stateStorage = StateStorage.getInstance(this);
        studentVoList = StudentVo.fromJson(stateStorage.getStudentList());
        emailFrom = stateStorage.getAccountName();

        listEmail = new ArrayList<>();
        String [] ops = getResources().getStringArray(R.array.send_communication_sent_to_list);

        // The listener below relies on the fixed entries being exactly positions 0 and 1, so they
        // must be added before any address.
        listEmail.add(ops[0]);
        listEmail.add(ops[1]);

        // Each contains check keeps an address only once. For example, two students sharing a
        // center address produce a single spinner entry.
        for(StudentVo stu : studentVoList){
            if(listEmail.contains(stu.getEmailCenter()) == false)
                listEmail.add(stu.getEmailCenter());

            if(listEmail.contains(stu.getTutorEmail()) == false)
                listEmail.add(stu.getTutorEmail());

            if(listEmail.contains(stu.getPecEmail()) == false)
                listEmail.add(stu.getPecEmail());
        }

        String emailSendToIn = this.getIntent().getStringExtra(CommunicationSendCommunicationActivity.EXTRA_SEND_TO);
        String titleIn = this.getIntent().getStringExtra(CommunicationSendCommunicationActivity.EXTRA_TITLE);
        threadId = this.getIntent().getStringExtra(CommunicationSendCommunicationActivity.EXTRA_THREAD_ID);
        if(titleIn != null) {
            titleEditText.setText(titleIn);
        }
        // An incoming address that is not already listed is appended, so setSelection below always
        // finds it and indexOf never returns -1.
        if(emailSendToIn != null){
            if(listEmail.contains(emailSendToIn) == false)
                listEmail.add(emailSendToIn);
            emailDestinationSelected = emailSendToIn;
        }

        ArrayAdapter<String> spinnerArrayAdapter = new
                ArrayAdapter<String> (this, android.R.layout.simple_spinner_item, listEmail);

        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        chooseDestinationSpinner.setAdapter(spinnerArrayAdapter);
        if(emailSendToIn != null){
            // Setting the selection also fires onItemSelected with this position, which reassigns
            // emailDestinationSelected the same way.
            chooseDestinationSpinner.setSelection(listEmail.indexOf(emailSendToIn));
        }

        chooseDestinationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent,
                                           View view, int position, long id) {

                    // Positions 0 and 1 are not recipients. Choosing position 1 jumps the spinner
                    // back to 0, and both clear the destination. With [fixed0, fixed1, a@x, b@y],
                    // position 3 selects b@y.
                    if(position <= 1) {
                        if(position == 1){
                            chooseDestinationSpinner.setSelection(0);
                        }
                        emailDestinationSelected = null;
                    }
                    else{
                        emailDestinationSelected = listEmail.get(position);
                    }
                }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                emailDestinationSelected = null;
            }

        });
    }

    /**
     * Shows a toast for the first failed check and returns false. Checks run in this order:
     * destination, subject, message. Only empty strings fail the text checks, so whitespace-only
     * text passes, and a destination passes as long as it contains an '@'.
     */
    private boolean checkDataSend() {

        if ((emailDestinationSelected == null) || (emailDestinationSelected.equalsIgnoreCase("")) || (emailDestinationSelected.contains("@") == false)){
            Toast.makeText(this, getString(R.string.send_communication_send_no_destination), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (titleEditText.getText().toString().equalsIgnoreCase("")){
            Toast.makeText(this, getString(R.string.send_communication_send_no_subject), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (msgEditText.getText().toString().equalsIgnoreCase("")){
            Toast.makeText(this, getString(R.string.send_communication_send_no_message), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    @Override
    public boolean onSupportNavigateUp(){
        onBackPressed();
        return true;
    }

    @Override
    public void onDestroy() {

        // A send still running when the screen is destroyed is cancelled. A pause lets it finish,
        // so onPostExecute restores the button and the progress bar.
        if (sendGmailAsyncTask != null) {
            sendGmailAsyncTask.cancel(true);
            sendGmailAsyncTask = null;
        }

        super.onDestroy();
    }

    /**
     * When no view has focus, getCurrentFocus returns null. The resulting exception is caught and
     * printed, and nothing else happens.
     */
    public void closeSoftKeyBoard() {
        try {
            InputMethodManager inputManager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);

            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Opens AlertDialogActivity with fixed title, message and button texts. It is marked
     * non-cancelable, so the user must press the button to dismiss it.
     */
    public void showMessageSend() {

        Intent alert = new Intent(this, AlertDialogActivity.class);
        alert.putExtra("ExtraNameAlertDialogTitle", "Enviar mensaje");
        alert.putExtra("ExtraNameAlertDialogMessage","Mensaje enviado.");
        alert.putExtra("ExtraNameAlertDialogButtonPos", "OK");
        alert.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(alert);
    }

    private void sendEmail() {

        // Any earlier task is cancelled before a new one starts, so at most one send is tracked at
        // a time.
        if (sendGmailAsyncTask != null) {
            sendGmailAsyncTask.cancel(true);
            sendGmailAsyncTask = null;
        }

        // Hiding the button while the task runs stops repeated taps. onPostExecute shows it again
        // on both success and failure.
        sendMsgButton.setVisibility(View.GONE);
        progressBarView.setVisibility(View.VISIBLE);
        sendGmailAsyncTask = new SendGmailAsyncTask();
        sendGmailAsyncTask.execute();
    }

    /**
     * Transport, JSON factory and client belong to this activity instance. clientGmail stays null
     * until the first send builds it.
     */
    private final HttpTransport transport = AndroidHttp.newCompatibleTransport();
    private final JsonFactory jsonFactory = GsonFactory.getDefaultInstance();
    private com.google.api.services.gmail.Gmail clientGmail;
    private static final String[] SCOPES = {
            "https://www.googleapis.com/auth/gmail.send"};

    /**
     * Runs on the background thread from doInBackground. If no Google account is signed in,
     * clientGmail stays null. The send then fails with an exception that the generic catch
     * swallows, and the error toast is shown.
     */
    private void initializeSignOAuth2() {

        GoogleSignInAccount acct = GoogleSignIn.getLastSignedInAccount(getApplicationContext());

        if (acct != null) {

            googleAccountCredential = GoogleAccountCredential.usingOAuth2(
                    getApplicationContext(), Arrays.asList(SCOPES))
                    .setBackOff(new ExponentialBackOff());

            googleAccountCredential.setSelectedAccount(acct.getAccount());
            // The root URL can be overridden through the "family.gmail.url" system property.
            // Otherwise the library's default Gmail endpoint is used.
            clientGmail = new com.google.api.services.gmail.Gmail.Builder(transport, jsonFactory, googleAccountCredential)
                    .setRootUrl(System.getProperty("family.gmail.url", com.google.api.services.gmail.Gmail.DEFAULT_ROOT_URL))
                    .setApplicationName("DravirioFamily")
                    .build();

            googleAccountCredential.getSelectedAccountName();
        }
    }


    /**
     * Only builds the message and sends nothing. An address that InternetAddress cannot parse
     * throws a MessagingException subclass, which doInBackground catches, and the error toast
     * follows.
     */
    public static MimeMessage createEmail(String to,
    String from, String subject,
    String bodyText) throws MessagingException {
        Properties props = new Properties();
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
     * Builds a two-part multipart message: the plain-text body first, then the file, named after
     * the file's own name.
     */
    public static MimeMessage createEmailWithAttachment(String to,
                                                        String from, String subject,
                                                        String bodyText,
                                                        File file) throws MessagingException,
            IOException{
        Properties props = new Properties();
        Session session = Session.getDefaultInstance(props, null);

        MimeMessage email = new MimeMessage(session);

        email.setFrom(new InternetAddress(from));
        email.addRecipient(javax.mail.Message.RecipientType.TO,
                new InternetAddress(to));
        email.setSubject(subject);

        // Create the message body part
        MimeBodyPart messageBodyPart = new MimeBodyPart();
        messageBodyPart.setContent(bodyText, "text/plain");

        Multipart multipart = new MimeMultipart();
        multipart.addBodyPart(messageBodyPart);

        messageBodyPart = new MimeBodyPart();
        DataSource source = new FileDataSource(file);
        messageBodyPart.setDataHandler(new DataHandler(source));
        messageBodyPart.setFileName(file.getName());
        multipart.addBodyPart(messageBodyPart);

        // Set the email's content to the multipart object.
        email.setContent(multipart);

        return email;
    }

    /**
     * execute() makes a blocking network call, so this must run off the main thread, as
     * SendGmailAsyncTask does. A non-null threadId places the message in that existing
     * conversation instead of starting a new one.
     */
    public static Message sendMessage(com.google.api.services.gmail.Gmail service, String userId, String threadId,
                                      MimeMessage emailContent)
            throws MessagingException, IOException {
        Message message = createMessageWithEmail(emailContent);
        if(threadId != null){
            message.setThreadId(threadId);
        }
        message = service.users().messages().send(userId, message).execute();

        System.out.println("Message id: " + message.getId());
        System.out.println(message.toPrettyString());
        return message;
    }

    /**
     * Serializes the complete MIME message to bytes and stores it as URL-safe base64, which is the
     * encoding the Gmail API expects in the raw field.
     */
    public static Message createMessageWithEmail(MimeMessage email)
            throws MessagingException, IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        email.writeTo(buf);
        String encodedEmail = Base64.encodeBase64URLSafeString(buf.toByteArray());
        Message message = new Message();
        message.setRaw(encodedEmail);
        return message;
    }

    /**
     * Request code passed along with the consent intent when Gmail authorization needs user
     * action.
     */
    private static final int REQUEST_AUTHORIZATION_GMAIL = 117;
    /**
     * Reports its outcome through messageReturn rather than through the String result, which is
     * always null.
     */
    private class SendGmailAsyncTask extends AsyncTask<String, String, String> {

        private static final String FIELDS = "id";
        private static final String FEED_FIELDS = "items(" + FIELDS + ")";
        private static final String FIELDS_EVENTS = "id,summary, description, start";
        private static final String FEED_FIELDS_EVENTS = "items(" + FIELDS_EVENTS + ")";
        private String subject;
        private String body;
        private com.google.api.services.gmail.model.Message messageReturn;

        /**
         * Reads the subject and body on the UI thread, so doInBackground never touches the views.
         * Destination, sender and threadId are instead read from the activity fields when the
         * background work runs.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            subject = titleEditText.getText().toString();
            body = msgEditText.getText().toString();
        }

        @Override
        protected String doInBackground(String... params) {

            try {

                if (clientGmail == null) {
                    initializeSignOAuth2();
                }
                MimeMessage message = createEmail(emailDestinationSelected, emailFrom,subject,body);
                messageReturn = sendMessage(clientGmail, emailFrom, threadId, message);
            }
            catch (UserRecoverableAuthIOException e) {
                startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION_GMAIL);

            }
            catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Runs only if the task was not cancelled. Both branches restore the button and hide the
         * progress bar, and only a message returned by the API counts as success.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if(messageReturn != null) {
                sendMsgButton.setVisibility(View.VISIBLE);
                progressBarView.setVisibility(View.GONE);
                showMessageSend();
            }
            else{
                sendMsgButton.setVisibility(View.VISIBLE);
                progressBarView.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), getString(R.string.send_communication_send_error), Toast.LENGTH_LONG).show();
            }
        }
    }

}
