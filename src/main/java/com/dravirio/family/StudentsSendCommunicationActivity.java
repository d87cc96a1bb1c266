/*
 * Lets the user write and send an email about one student through the Gmail API, from the
 * signed-in account to the student's tutor or PEC address. onCreate reads a StudentVo from the
 * launching intent and shows its tutor, PEC and photo. It fills a recipient spinner from two fixed
 * entries, the student's addresses and an optional EXTRA_SEND_TO, and can prefill the subject and
 * a thread id. The send button runs checkDataSend and then sendEmail, which starts
 * SendGmailAsyncTask. That task builds the MIME mail with createEmail, wraps it with
 * createMessageWithEmail and posts it with sendMessage, then restores the button and shows a
 * result. The chosen recipient, sender, thread id and Gmail client are fields shared between the
 * UI callbacks and the task.
 */
package com.dravirio.family;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.dravirio.family.models.StudentVo;
import com.dravirio.family.storage.StateStorage;
import com.dravirio.family.util.FileUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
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

public class StudentsSendCommunicationActivity extends AppCompatActivity {

    /**
     * Filled either from the student's photo via Glide, shown as a circle, or from a default
     * drawable chosen by sex.
     */
    private ImageView photoImageView;

    private TextView noSubjectsTextView;

    private TextView titleLabelTextView;
    private EditText titleEditText;
    private TextView msgLabelTextView;
    private EditText msgEditText;
    private Button sendMsgButton;
    private ProgressBar progressBarView;

    private Spinner chooseDestinationSpinner;
    /**
     * Backs the recipient spinner. Indexes 0 and 1 always hold the first two entries of
     * send_communication_sent_to_list and are never recipients; addresses start at index 2.
     */
    private ArrayList<String> listEmail;

    /**
     * The task still running, if any. It is cancelled and replaced on each new send and cancelled
     * in onDestroy.
     */
    private SendGmailAsyncTask sendGmailAsyncTask;

    /**
     * Built lazily in initializeSignOAuth2 on the first send and kept for later sends.
     */
    private GoogleAccountCredential googleAccountCredential;

    private final HttpTransport transport = AndroidHttp.newCompatibleTransport();
    private final JsonFactory jsonFactory = GsonFactory.getDefaultInstance();

    /**
     * Stays null until the first send reaches initializeSignOAuth2 with a signed-in account;
     * doInBackground builds it only when it is null.
     */
    private Gmail clientGmail;

    /**
     * Request code passed to startActivityForResult when the Gmail call needs the user to grant
     * access.
     */
    private static final int REQUEST_AUTHORIZATION_GMAIL = 0x75;

    /**
     * This screen only sends, so only the gmail.send scope is requested.
     */
    private static final String[] SCOPES = {"https://www.googleapis.com/auth/gmail.send"};

    private List<StudentVo> studentVoList;

    /**
     * Sender address, read from StateStorage in onCreate and also used as the Gmail userId in
     * sendMessage.
     */
    private String emailFrom;
    /**
     * The current recipient. It is null whenever no real address is chosen, which makes
     * checkDataSend refuse the send.
     */
    private String emailDestinationSelected;
    /**
     * Gmail thread to reply into, taken from EXTRA_THREAD_ID. When it is null the message starts a
     * new conversation.
     */
    private String threadId;

    public static final String EXTRA_SEND_TO = "extra_send_to";
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_THREAD_ID = "extra_thread_id";
    public static final String EXTRA_STUDENT = "extra_student";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_students_send_communication);

        Toolbar toolbar = findViewById(R.id.id_toolbar_student_communication_send_top);
        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // A missing student extra takes the else branch at the end, which shows an error toast and
        // finishes without building the form.
        StudentVo studentVo = getIntent().getParcelableExtra(EXTRA_STUDENT);
        if(studentVo != null){

            photoImageView = findViewById(R.id.id_image_view_student_communications_send_photo);

            noSubjectsTextView = findViewById(R.id.id_text_view_student_tutorials_no_tutorials);

            TextView tutorLabelTextView = findViewById(R.id.id_text_view_student_communications_send_tutor_label);
            TextView tutorTextView = findViewById(R.id.id_text_view_student_communications_send_tutor );
            TextView pecLabelTextView = findViewById(R.id.id_text_view_item_student_communications_send_pec_label);
            TextView pecTextView = findViewById(R.id.id_text_view_item_student_communications_send_pec);


            if (studentVo.getTutor() != null) {

                // A tutor sex equal to "M" in any case shows details_student_tutor_female; null or
                // any other value shows details_student_tutor.
                if(studentVo.getTutorSex() != null && studentVo.getTutorSex().equalsIgnoreCase("M")) {
                    tutorLabelTextView.setText(getString(R.string.details_student_tutor_female));
                } else {
                    tutorLabelTextView.setText(getString(R.string.details_student_tutor));
                }

                tutorTextView.setText(studentVo.getTutor());
                tutorLabelTextView.setVisibility(View.VISIBLE);
                tutorTextView.setVisibility(View.VISIBLE);
            } else {
                tutorLabelTextView.setVisibility(View.GONE);
                tutorTextView.setVisibility(View.GONE);
            }

            if (studentVo.getPec() != null) {
                pecTextView.setText(studentVo.getPec());
                pecLabelTextView.setVisibility(View.VISIBLE);
                pecTextView.setVisibility(View.VISIBLE);
            } else {
                pecLabelTextView.setVisibility(View.GONE);
                pecTextView.setVisibility(View.GONE);
            }

            boolean missingStudentPhoto = true;
            //si el alumno tiene una foto se carga
            if(studentVo.getPhoto() != null){
                // The local copy is looked up by the file name taken from the photo value. If it
                // is present and non-empty it is loaded from disk; otherwise the photo value
                // itself is given to Glide with the boy drawable as placeholder and error image.
                File auxFile = FileUtil.getFileImage(FileUtil.getFileName(studentVo.getPhoto()));

                //comprobamos que exista el archivo con la foto y que no esté vacío
                if (auxFile != null && auxFile.exists() && auxFile.length() > 0) {
                    Glide.with(getApplicationContext()).load(new File(auxFile.getPath())).asBitmap().centerCrop().into(new BitmapImageViewTarget(photoImageView) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            // Wraps the centre-cropped bitmap in a RoundedBitmapDrawable so the
                            // photo shows as a circle instead of a square.
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            photoImageView.setImageDrawable(circularBitmapDrawable);
                        }
                    });
                } else {
                    Glide.with(getApplicationContext()).load(studentVo.getPhoto()).asBitmap().centerCrop()
                            .placeholder(R.drawable._foto_nino).error(R.drawable._foto_nino).into(new BitmapImageViewTarget(photoImageView) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            photoImageView.setImageDrawable(circularBitmapDrawable);
                        }
                    });
                }
                // Any non-null photo value clears the flag, so the sex-based default below applies
                // only when getPhoto() is null. A failed remote load falls back to Glide's error
                // drawable instead.
                missingStudentPhoto = false;
            }

            if(missingStudentPhoto){
                // "H" gives the boy image, "M" the girl image, and any other value, null included,
                // the boy image.
                if("H".equalsIgnoreCase(studentVo.getSex())){
                    photoImageView.setImageResource(R.drawable._foto_nino);
                } else if("M".equalsIgnoreCase(studentVo.getSex())){
                    photoImageView.setImageResource(R.drawable._foto_nina);
                } else {
                    photoImageView.setImageResource(R.drawable._foto_nino);
                }
            }

            chooseDestinationSpinner = findViewById(R.id.id_spinner_student_communication_send_receiver);
            titleLabelTextView = findViewById(R.id.id_text_view_student_communication_send_title_label);
            titleEditText = findViewById(R.id.id_edit_text_student_communication_send_title);
            msgLabelTextView = findViewById(R.id.id_edit_text_student_communication_send_msg_label);
            msgEditText = findViewById(R.id.id_edit_text_student_communication_send_msg);
            sendMsgButton = findViewById(R.id.id_button_student_communication_send);
            progressBarView = findViewById(R.id.id_progress_bar_student_communication_send);

            // These views are made visible only on this path; with no student the activity
            // finishes before the form is shown.
            titleLabelTextView.setVisibility(View.VISIBLE);
            titleEditText.setVisibility(View.VISIBLE);
            msgLabelTextView.setVisibility(View.VISIBLE);
            msgEditText.setVisibility(View.VISIBLE);
            sendMsgButton.setVisibility(View.VISIBLE);

            //se guarda el keyListener del título en el tag de ambos campos
            titleEditText.setTag(titleEditText.getKeyListener());
            msgEditText.setTag(titleEditText.getKeyListener());

            sendMsgButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(checkDataSend()){
                        sendEmail();
                    }
                }
            });

            //Se recupera la lista de estudiantes guardada
            StateStorage stateStorage = StateStorage.getInstance(this);
            studentVoList  = StudentVo.fromJson(stateStorage.getStudentList());

            //Se recupera el correo del email guardado en memoria
            emailFrom = stateStorage.getAccountName();

            //limpiamos la lista del spinner y la cargamos
            listEmail = new ArrayList<String>();

            //las posiciones 0 y 1 no son destinatarios
            String[] auxArray = getResources().getStringArray(R.array.send_communication_sent_to_list);
            listEmail.add(auxArray[0]);
            listEmail.add(auxArray[1]);

            if(studentVo.getTutorEmail() != null && studentVo.getPecEmail() != null
                    && studentVo.getTutorEmail().equalsIgnoreCase(studentVo.getPecEmail()) ){
                listEmail.add(studentVo.getTutorEmail());
                emailDestinationSelected = studentVo.getTutorEmail();
            } else {
                // contains is case-sensitive, so in this branch two addresses that differ only in
                // case both get added.
                if(studentVo.getTutorEmail() != null && !listEmail.contains(studentVo.getTutorEmail())) {
                    listEmail.add(studentVo.getTutorEmail());
                }

                if(studentVo.getPecEmail() != null && !listEmail.contains(studentVo.getPecEmail())) {
                    listEmail.add(studentVo.getPecEmail());
                }

            }

            // All three extras are optional. A null sentTo adds nothing, a null title leaves the
            // subject empty and a null threadId sends a new conversation.
            String sentTo = getIntent().getStringExtra(EXTRA_SEND_TO);
            String title = getIntent().getStringExtra(EXTRA_TITLE);
            threadId = getIntent().getStringExtra(EXTRA_THREAD_ID);

            if(title != null){
                titleEditText.setText(title);
            }

            //evitamos añadir el destinatario duplicado
            if(sentTo != null && !listEmail.contains(sentTo)){
                listEmail.add(sentTo);
            }

            final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, listEmail);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            chooseDestinationSpinner.setAdapter(spinnerArrayAdapter);

            // A size of 3 means exactly one address follows the two fixed entries, so it is
            // preselected, whether the tutor's or the PEC's. A received sentTo set below overrides
            // this choice.
            if(listEmail.size() == 3) {
                //en el caso de ser el único correo preseleccionarlo
                chooseDestinationSpinner.setSelection(2);
                emailDestinationSelected = listEmail.get(2);
            }

            if(sentTo != null){
                //se preselecciona el destinatario recibido
                chooseDestinationSpinner.setSelection(listEmail.indexOf(sentTo));
                emailDestinationSelected = sentTo ;
            }

            chooseDestinationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


                    // Example: picking index 1 moves the spinner back to index 0 and clears the
                    // recipient; picking index 3 stores listEmail.get(3).
                    if(position <= 1){
                        if(position == 1) chooseDestinationSpinner.setSelection(0);
                        emailDestinationSelected = null;
                    } else {
                        //Si no es el primer o segundo elemento se guarda el destinatario
                        emailDestinationSelected = listEmail.get(position);
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // Clearing the recipient here makes checkDataSend reject a send while nothing
                    // is selected.
                    emailDestinationSelected = null;
                }
            });


        } else {

            Toast.makeText(this, getString(R.string.details_student_error_notice),
                    Toast.LENGTH_LONG).show();
            finish();

        }

    }

    /**
     * The three checks run in order and only the first failure is reported in a toast. The
     * recipient must be non-null, non-empty and contain "@"; subject and body only need to be
     * non-empty, so text made only of spaces passes.
     */
    private boolean checkDataSend(){

        if(emailDestinationSelected == null || emailDestinationSelected.equalsIgnoreCase("") || !emailDestinationSelected.contains("@")){
            Toast.makeText(this, getString(R.string.send_communication_send_no_destination), Toast.LENGTH_SHORT).show();
            return false;
        }

        if(titleEditText.getText().toString().equalsIgnoreCase("") ){
            Toast.makeText(this, getString(R.string.send_communication_send_no_subject), Toast.LENGTH_SHORT).show();
            return false;
        }

        if(msgEditText.getText().toString().equalsIgnoreCase("") ){
            Toast.makeText(this, getString(R.string.send_communication_send_no_message), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    @Override
    public void onDestroy() {

        // Cancels any send still running when the screen is destroyed. A pause lets it finish, so
        // onPostExecute restores the button and the progress bar.
        if (sendGmailAsyncTask != null) {sendGmailAsyncTask.cancel(true); sendGmailAsyncTask = null;}

        super.onDestroy();
    }

    private void sendEmail(){

        // Cancelling any earlier task first keeps a single send in flight, and hiding the button
        // blocks further taps until onPostExecute shows it again.
        if(sendGmailAsyncTask != null) {sendGmailAsyncTask.cancel(true); sendGmailAsyncTask = null;}
        sendMsgButton.setVisibility(View.GONE);
        progressBarView.setVisibility(View.VISIBLE);

        sendGmailAsyncTask = new SendGmailAsyncTask();
        // No parameters are passed. The task takes subject and body on the UI thread in
        // onPreExecute and reads recipient, sender and thread id from the activity fields.
        sendGmailAsyncTask.execute();

    }

    /**
     * The String result is always null. Success is signalled only through messageReturn, which
     * onPostExecute reads on the UI thread.
     */
    private class SendGmailAsyncTask extends AsyncTask<String, String, String> {

        /**
         * Stays null unless sendMessage returned, so any exception leads to the error toast.
         */
        private com.google.api.services.gmail.model.Message messageReturn;

        private static final String FEED_FIELDS = "items(id)";
        private static final String FEED_FIELDS_EVENTS = "items(id,summary, description, start)";
        private static final String FIELDS = "id";
        private static final String FIELDS_EVENTS = "id,summary, description, start";

        private String subject;
        private String body;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The EditText values are read here because onPreExecute runs on the UI thread and
            // doInBackground does not.
            subject = titleEditText.getText().toString();
            body = msgEditText.getText().toString();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Build a new authorized API client service.
                if(clientGmail == null) initializeSignOAuth2();

                // An address that InternetAddress cannot parse throws a MessagingException. The
                // generic catch below handles it, and the user sees the error toast.
                MimeMessage email = createEmail(emailDestinationSelected, emailFrom, subject, body);
                messageReturn = sendMessage(clientGmail, emailFrom, threadId, email);

            } catch (UserRecoverableAuthIOException e) {
                // The recovery intent asks the user to grant access. This attempt still ends with
                // messageReturn null, so the error toast is shown and the user must press send
                // again.
                startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION_GMAIL);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String output) {
            super.onPostExecute(output);

            // Both branches bring back the send button and hide the progress bar. Only the success
            // branch opens the confirmation dialog.
            if(messageReturn != null){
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
     * With no last signed-in Google account nothing is built, so clientGmail stays null and the
     * following send fails into the task's generic catch.
     */
    private void initializeSignOAuth2(){

        GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(getApplicationContext());
        if (googleSignInAccount != null) {

            // Initialize credentials and service object.
            googleAccountCredential = GoogleAccountCredential.usingOAuth2(
                    getApplicationContext(), Arrays.asList(SCOPES))
                    .setBackOff(new ExponentialBackOff());
            googleAccountCredential.setSelectedAccount(googleSignInAccount.getAccount());

            // The root URL can be replaced through the system property family.gmail.url; otherwise
            // the library's default Gmail endpoint is used.
            clientGmail = new Gmail.Builder(transport, jsonFactory, googleAccountCredential)
                    .setRootUrl(System.getProperty("family.gmail.url", Gmail.DEFAULT_ROOT_URL))
                    .setApplicationName("DravirioFamily")
                    .build();

            googleAccountCredential.getSelectedAccountName();
        }
    }

    /**
     * Create a MimeMessage using the parameters provided.
     *
     * @param to email address of the receiver
     * @param from email address of the sender, the mailbox account
     * @param subject subject of the email
     * @param bodyText body text of the email
     * @return the MimeMessage to be used to send email
     * @throws MessagingException
     */
    public static MimeMessage createEmail(String to,
                                          String from,
                                          String subject,
                                          String bodyText)
            throws MessagingException {
        // Session.getDefaultInstance with empty properties is enough because the message is only
        // built and serialized here. Delivery happens through the Gmail API, not SMTP.
        Properties props = new Properties();
        Session session = Session.getDefaultInstance(props, null);

        MimeMessage email = new MimeMessage(session);

        InternetAddress fromAddress = new InternetAddress(from);
        InternetAddress toAddress = new InternetAddress(to);

        email.setFrom(fromAddress);
        email.addRecipient(javax.mail.Message.RecipientType.TO, toAddress);
        email.setSubject(subject);
        // setText makes the body a single text/plain part, unlike the multipart layout of
        // createEmailWithAttachment.
        email.setText(bodyText);
        return email;
    }


    /**
     * Builds the same headers as createEmail but uses a multipart body. The text part comes first,
     * then the file as a second part named after file.getName(), with its content type taken from
     * FileDataSource.
     */
    public static MimeMessage createEmailWithAttachment(String to,
                                                        String from,
                                                        String subject,
                                                        String bodyText,
                                                        File file)
            throws MessagingException, IOException {
        Properties props = new Properties();
        Session session = Session.getDefaultInstance(props, null);

        MimeMessage email = new MimeMessage(session);

        InternetAddress fromAddress = new InternetAddress(from);
        InternetAddress toAddress = new InternetAddress(to);

        email.setFrom(fromAddress);
        email.addRecipient(javax.mail.Message.RecipientType.TO, toAddress);
        email.setSubject(subject);


        MimeBodyPart mimeBodyPart = new MimeBodyPart();
        mimeBodyPart.setContent(bodyText, "text/plain");

        Multipart multipart = new MimeMultipart();
        multipart.addBodyPart(mimeBodyPart);
        mimeBodyPart = new MimeBodyPart();
        DataSource source = new FileDataSource(file);

        mimeBodyPart.setDataHandler(new DataHandler(source));
        mimeBodyPart.setFileName(file.getName());

        multipart.addBodyPart(mimeBodyPart);
        email.setContent(multipart);

        return email;
    }

    /**
     * Send an email from the user's mailbox to its recipient.
     *
     * @param service Authorized Gmail API instance.
     * @param userId User's email address. The special value "me"
     * can be used to indicate the authenticated user.
     * @param threadId Thread to add the message to, or null.
     * @param emailContent Email to be sent.
     * @return The sent message
     * @throws MessagingException
     * @throws IOException
     */
    public static com.google.api.services.gmail.model.Message sendMessage(Gmail service,
                                                                          String userId,
                                                                          String threadId,
                                                                          MimeMessage emailContent)
            throws MessagingException, IOException {
        com.google.api.services.gmail.model.Message message = createMessageWithEmail(emailContent);
        if(threadId != null) message.setThreadId(threadId);
        // The call posts the message to the mailbox given by userId. Any failure surfaces as an
        // IOException to the caller; in this activity doInBackground catches it.
        message = service.users().messages().send(userId, message).execute();

        // The id and the full JSON of the returned message are written to standard output.
        System.out.println("Message id: " + message.getId());
        System.out.println(message.toPrettyString());
        return message;
    }


    /**
     * Create a message from an email.
     *
     * @param emailContent Email to be set to raw of message
     * @return a message containing a base64url encoded email
     * @throws IOException
     * @throws MessagingException
     */
    public static com.google.api.services.gmail.model.Message createMessageWithEmail(MimeMessage emailContent)
            throws MessagingException, IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // writeTo serializes the full RFC 822 message, headers and body, which the Gmail raw field
        // expects.
        emailContent.writeTo(buffer);
        byte[] bytes = buffer.toByteArray();
        // The Gmail raw field takes base64url text; this encoder uses "-" and "_" instead of "+"
        // and "/" and adds no padding.
        String encodedEmail = Base64.encodeBase64URLSafeString(bytes);
        com.google.api.services.gmail.model.Message message = new com.google.api.services.gmail.model.Message();
        message.setRaw(encodedEmail);
        return message;
    }

    @Override
    public boolean onSupportNavigateUp(){
        //Called when the up button is pressed; behaves like back.
        onBackPressed();
        return true;
    }

    /**
     * Any exception is caught and printed, so with no focused view (getCurrentFocus returning
     * null) the call does nothing.
     */
    public void closeSoftKeyBoard(){
        try{
            InputMethodManager inputMethodManager =(InputMethodManager)this.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Opens AlertDialogActivity as a fixed "message sent" notice whose OK button text and
     * non-cancelable flag are passed as intent extras.
     */
    public void showMessageSend(){
        Intent intent = new Intent(this, AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", "Enviar mensaje");
        intent.putExtra("ExtraNameAlertDialogMessage", "Mensaje enviado.");
        intent.putExtra("ExtraNameAlertDialogButtonPos", "OK");
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(intent);
    }

}
