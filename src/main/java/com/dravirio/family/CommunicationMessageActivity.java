package com.dravirio.family;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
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
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.gmail.Gmail;
import com.google.api.services.gmail.model.Message;
import com.google.api.services.gmail.model.MessagePart;
import com.google.api.services.gmail.model.MessagePartBody;
import com.google.api.services.gmail.model.MessagePartHeader;
import com.google.api.services.gmail.model.ModifyMessageRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * Muestra un mensaje de correo (de, para, fecha, asunto y cuerpo), deja guardar sus adjuntos y
 * responderlo. Se abre desde el correo del alumno (con extra_student) y desde la pestaña de
 * correo (sin alumno).
 */
public class CommunicationMessageActivity extends AppCompatActivity {

    public static final String EXTRA_MESSAGE_ID = "extra_message_id";
    public static final String EXTRA_MESSAGE_TYPE = "extra_message_type";
    private static final String EXTRA_STUDENT = "extra_student";

    private static final int REQUEST_AUTHORIZATION_GMAIL = 116;
    private static final int REQUEST_CODE_ATTACHMENT = 117;

    private static final String[] SCOPES = { "https://www.googleapis.com/auth/gmail.labels",
            "https://www.googleapis.com/auth/gmail.compose", "https://www.googleapis.com/auth/gmail.insert",
            "https://www.googleapis.com/auth/gmail.modify", "https://www.googleapis.com/auth/gmail.readonly",
            "https://mail.google.com/"};

    final HttpTransport transport = AndroidHttp.newCompatibleTransport();
    final JsonFactory jsonFactory = GsonFactory.getDefaultInstance();

    private Gmail clientGmail;
    private GoogleAccountCredential googleAccountCredential;

    private String messageId;
    private String messageType;
    private StudentVo studentVo;
    private Message message;

    private String from = "";
    private String to = "";
    private String subject = "";

    /**
     * Adjuntos del mensaje como pares id, nombre, id, nombre..., el formato que espera
     * AlertDialogListActivity.
     */
    private ArrayList<String> attachmentList = new ArrayList<>();

    private ProgressBar progressBarView;
    private TextView fromTextView;
    private TextView toTextView;
    private TextView dateTextView;
    private TextView subjectTextView;
    private TextView bodyTextView;
    private Button attachmentsButton;
    private Button replyButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_communication_message);

        Toolbar toolbar = findViewById(R.id.id_toolbar_communication_message_top);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        messageId = getIntent().getStringExtra(EXTRA_MESSAGE_ID);
        messageType = getIntent().getStringExtra(EXTRA_MESSAGE_TYPE);
        studentVo = getIntent().getParcelableExtra(EXTRA_STUDENT);

        // Sin id no hay mensaje que cargar.
        if (messageId == null) {
            Toast.makeText(this, getString(R.string.details_student_error_notice), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        progressBarView = findViewById(R.id.id_progress_bar_communication_message);
        fromTextView = findViewById(R.id.id_text_view_communication_message_from);
        toTextView = findViewById(R.id.id_text_view_communication_message_to);
        dateTextView = findViewById(R.id.id_text_view_communication_message_date);
        subjectTextView = findViewById(R.id.id_text_view_communication_message_subject);
        bodyTextView = findViewById(R.id.id_text_view_communication_message_body);
        attachmentsButton = findViewById(R.id.id_button_communication_message_attachments);
        replyButton = findViewById(R.id.id_button_communication_message_reply);

        attachmentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToSelectAttachment();
            }
        });

        replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToReply();
            }
        });

        // Hasta que llega el mensaje no se puede responder ni ver adjuntos.
        attachmentsButton.setVisibility(View.GONE);
        replyButton.setVisibility(View.GONE);

        new LoadMessageAsyncTask().execute(messageId);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Mismo cliente de Gmail que las otras pantallas de correo: la cuenta del último inicio de
     * sesión con Google. Sin cuenta, clientGmail queda a null.
     */
    private void initializeSignOAuth2() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getApplicationContext());

        if (account != null) {
            this.googleAccountCredential = GoogleAccountCredential.usingOAuth2(getApplicationContext(), Arrays.asList(SCOPES))
                    .setBackOff(new ExponentialBackOff());

            googleAccountCredential.setSelectedAccount(account.getAccount());

            this.clientGmail = new Gmail.Builder(transport, jsonFactory, googleAccountCredential)
                    .setApplicationName("DravirioFamily")
                    .setRootUrl(System.getProperty("family.gmail.url", Gmail.DEFAULT_ROOT_URL))
                    .build();
        }
    }

    private class LoadMessageAsyncTask extends AsyncTask<String, Void, Message> {

        @Override
        protected void onPreExecute() {
            progressBarView.setVisibility(View.VISIBLE);
        }

        @Override
        protected Message doInBackground(String... params) {
            try {
                if (clientGmail == null) {
                    initializeSignOAuth2();
                }
                String userId = StateStorage.getInstance(getApplicationContext()).getAccountName();
                Message result = clientGmail.users().messages().get(userId, params[0]).execute();
                // Un mensaje sin leer se marca como leído, como en el correo del alumno.
                if (result.getLabelIds() != null && result.getLabelIds().contains("UNREAD")) {
                    ModifyMessageRequest mods = new ModifyMessageRequest()
                            .setAddLabelIds(null)
                            .setRemoveLabelIds(Collections.singletonList("UNREAD"));
                    clientGmail.users().messages().modify(userId, result.getId(), mods).execute();
                }
                return result;
            } catch (UserRecoverableAuthIOException e) {
                startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION_GMAIL);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Message result) {
            progressBarView.setVisibility(View.GONE);
            if (result == null) {
                Toast.makeText(CommunicationMessageActivity.this, getString(R.string.communication_message_error_load), Toast.LENGTH_LONG).show();
                return;
            }
            message = result;
            showMessage(result);
        }
    }

    private void showMessage(Message message) {
        String date = "";
        if (message.getPayload() != null && message.getPayload().getHeaders() != null) {
            for (MessagePartHeader header : message.getPayload().getHeaders()) {
                if (header.getName().equalsIgnoreCase("From")) {
                    from = header.getValue();
                } else if (header.getName().equalsIgnoreCase("To")) {
                    to = header.getValue();
                } else if (header.getName().equalsIgnoreCase("Subject")) {
                    subject = header.getValue();
                }
            }
        }
        if (message.getInternalDate() != null) {
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
            date = formatter.format(new Date(message.getInternalDate()));
        }

        fromTextView.setText(getString(R.string.communication_message_from, from));
        toTextView.setText(getString(R.string.communication_message_to, to));
        dateTextView.setText(date);
        subjectTextView.setText(subject);
        // Un cuerpo HTML se muestra formateado; uno de texto plano, tal cual (con sus saltos de
        // línea).
        String body = getBody(message);
        if (message.getPayload() != null && hasHtmlPart(message.getPayload())) {
            bodyTextView.setText(Html.fromHtml(body));
        } else {
            bodyTextView.setText(body);
        }

        attachmentList.clear();
        if (message.getPayload() != null) {
            addAttachments(message.getPayload());
        }
        attachmentsButton.setVisibility(attachmentList.size() > 0 ? View.VISIBLE : View.GONE);
        replyButton.setVisibility(View.VISIBLE);
    }

    /**
     * La búsqueda de StudentsCommunicationActivity.getBody; además, un mensaje de una sola parte
     * (sin partes) usa el cuerpo de la carga. Devuelve "" si no hay nada que decodificar.
     */
    private String getBody(Message message) {
        if (message.getPayload() == null) {
            return "";
        }
        if (message.getPayload().getParts() == null) {
            return decode(message.getPayload().getBody());
        }
        return StudentsCommunicationActivity.getBody(message);
    }

    private boolean hasHtmlPart(MessagePart messagePart) {
        if ("text/html".equalsIgnoreCase(messagePart.getMimeType())) {
            return true;
        }
        if (messagePart.getParts() != null) {
            for (MessagePart messagePartAux : messagePart.getParts()) {
                if (hasHtmlPart(messagePartAux)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Los cuerpos llegan en Base64 y se pasan a texto UTF-8.
     */
    private String decode(MessagePartBody messagePartBody) {
        if (messagePartBody == null || messagePartBody.getData() == null) {
            return "";
        }
        byte[] decodedBytes = com.google.api.client.util.Base64.decodeBase64(messagePartBody.getData());
        return com.google.api.client.util.StringUtils.newStringUtf8(decodedBytes);
    }

    /**
     * Recorre las partes (y sus subpartes) y apunta las que tienen nombre de fichero y id de
     * adjunto.
     */
    private void addAttachments(MessagePart messagePart) {
        if (messagePart.getFilename() != null && !messagePart.getFilename().equals("")
                && messagePart.getBody() != null && messagePart.getBody().getAttachmentId() != null) {
            attachmentList.add(messagePart.getBody().getAttachmentId());
            attachmentList.add(messagePart.getFilename());
        }
        if (messagePart.getParts() != null) {
            for (MessagePart messagePartAux : messagePart.getParts()) {
                addAttachments(messagePartAux);
            }
        }
    }

    private void goToSelectAttachment() {
        Intent intent = new Intent(getApplicationContext(), AlertDialogListActivity.class);
        intent.putExtra(AlertDialogListActivity.EXTRA_NAME_ATTACHMENT_PDF, attachmentList.toArray(new String[0]));
        startActivityForResult(intent, REQUEST_CODE_ATTACHMENT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_ATTACHMENT) {
            if (resultCode == RESULT_OK && data != null) {
                String attachmentId = data.getStringExtra(AlertDialogListActivity.EXTRA_NAME_ATTACHMENT_ID);
                String fileName = data.getStringExtra(AlertDialogListActivity.EXTRA_NAME_ATTACHMENT_PDF);
                if (attachmentId != null && fileName != null) {
                    new SaveAttachmentAsyncTask().execute(attachmentId, fileName);
                }
            }
        }
    }

    /**
     * Descarga el adjunto y lo guarda en la carpeta de descargas de la app (o en su carpeta de
     * ficheros si no hay almacenamiento externo). Devuelve el fichero o null si falla.
     */
    private class SaveAttachmentAsyncTask extends AsyncTask<String, Void, File> {

        @Override
        protected void onPreExecute() {
            progressBarView.setVisibility(View.VISIBLE);
        }

        @Override
        protected File doInBackground(String... params) {
            try {
                if (clientGmail == null) {
                    initializeSignOAuth2();
                }
                String userId = StateStorage.getInstance(getApplicationContext()).getAccountName();
                MessagePartBody attachment = clientGmail.users().messages().attachments()
                        .get(userId, messageId, params[0]).execute();
                byte[] bytes = attachment.decodeData();

                File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                if (dir == null) {
                    dir = getFilesDir();
                }
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // Solo el nombre, sin rutas que vengan en el adjunto.
                File file = new File(dir, new File(params[1]).getName());
                FileOutputStream out = new FileOutputStream(file);
                try {
                    out.write(bytes);
                } finally {
                    out.close();
                }
                return file;
            } catch (UserRecoverableAuthIOException e) {
                startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION_GMAIL);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(File file) {
            progressBarView.setVisibility(View.GONE);
            if (file != null) {
                Intent intent = new Intent(getApplicationContext(), AlertDialogActivity.class);
                intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.communication_message_dialog_attachment_saved_title));
                intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.communication_message_dialog_attachment_saved_msg, file.getAbsolutePath()));
                intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.communication_message_dialog_attachment_saved_ok));
                intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
                startActivity(intent);
            } else {
                Toast.makeText(CommunicationMessageActivity.this, getString(R.string.communication_message_error_attachment), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Responde en el mismo hilo: al remitente en la bandeja de entrada y al destinatario en la de
     * enviados. Con alumno se usa la pantalla de envío del alumno; sin él, la general.
     */
    private void goToReply() {
        String sendTo = StudentsCommunicationActivity.LIST_OUT_BOX.equalsIgnoreCase(messageType) ? to : from;

        String title = subject;
        if (!title.toLowerCase(Locale.getDefault()).startsWith("re:")) {
            title = "Re: " + title;
        }

        Intent intent;
        if (studentVo != null) {
            intent = new Intent(getApplicationContext(), StudentsSendCommunicationActivity.class);
            intent.putExtra(StudentsSendCommunicationActivity.EXTRA_STUDENT, studentVo);
            intent.putExtra(StudentsSendCommunicationActivity.EXTRA_SEND_TO, getAddress(sendTo));
            intent.putExtra(StudentsSendCommunicationActivity.EXTRA_TITLE, title);
            intent.putExtra(StudentsSendCommunicationActivity.EXTRA_THREAD_ID, message.getThreadId());
        } else {
            intent = new Intent(getApplicationContext(), CommunicationSendCommunicationActivity.class);
            intent.putExtra(CommunicationSendCommunicationActivity.EXTRA_SEND_TO, getAddress(sendTo));
            intent.putExtra(CommunicationSendCommunicationActivity.EXTRA_TITLE, title);
            intent.putExtra(CommunicationSendCommunicationActivity.EXTRA_THREAD_ID, message.getThreadId());
        }
        startActivity(intent);
    }

    /**
     * Solo la dirección: "Ana Martín <ana.martin@example.com>" da "ana.martin@example.com".
     */
    private String getAddress(String header) {
        if (header == null) {
            return null;
        }
        int start = header.lastIndexOf('<');
        int end = header.lastIndexOf('>');
        if (start >= 0 && end > start) {
            return header.substring(start + 1, end).trim();
        }
        return header.trim();
    }
}
