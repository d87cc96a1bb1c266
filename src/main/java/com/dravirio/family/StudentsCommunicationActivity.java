/*
 * Shows one student's header (photo, course, tutor, PEC) above a list of Gmail messages exchanged
 * with the student's tutor and PEC addresses within the course dates. onCreate fills the header
 * and calls updateList. updateList first fetches the course dates through
 * WsLoadDatesCourseAsyncTask while either date is null, then starts LoadGmailAsyncTask. That task
 * builds a Gmail search, lists INBOX or SENT messages, fetches each one and feeds the growing list
 * to CommunicationRecyclerViewAdapter. Tapping a row opens the message screen and clears its
 * UNREAD label in the background, and getBody pulls a readable body out of a message's parts.
 */
package com.dravirio.family;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.dravirio.family.comunication.WsLoadDatesCourseAsyncTask;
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
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.gmail.Gmail;
import com.google.api.services.gmail.model.ListMessagesResponse;
import com.google.api.services.gmail.model.Message;
import com.google.api.services.gmail.model.MessagePart;
import com.google.api.services.gmail.model.MessagePartHeader;
import com.google.api.services.gmail.model.ModifyMessageRequest;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class StudentsCommunicationActivity extends AppCompatActivity {

    /**
     * Intent extra keys read in onCreate. EXTRA_STUDENT is also used to pass the same StudentVo on
     * to the send-message and message-detail screens.
     */
    public final static String EXTRA_STUDENT = "extra_student";
    public final static String EXTRA_YEAR_CODE_SELECTED = "extra_year_code_selected";
    public final static String EXTRA_YEAR_NAME_SELECTED = "extra_year_name_selected";

    /**
     * HTTP transport and JSON factory shared by every Gmail client that initializeSignOAuth2
     * builds.
     */
    final HttpTransport transport = AndroidHttp.newCompatibleTransport();
    final JsonFactory jsonFactory = GsonFactory.getDefaultInstance();
    /**
     * Request code passed to startActivityForResult when Gmail throws
     * UserRecoverableAuthIOException and the user must grant access.
     */
    private static final int REQUEST_AUTHORIZATION_GMAIL = 116;

    /**
     * Type tokens for the two mailboxes. Each one selects the Gmail label (INBOX or SENT), the
     * query operator (from: or to:) and which header a row shows (From or To).
     */
    public final static String LIST_IN_BOX = "list_inbox";
    public final static String LIST_OUT_BOX = "list_outbox";

    /**
     * OAuth scopes requested for the GoogleAccountCredential built in initializeSignOAuth2.
     */
    private static final String[] SCOPES = { "https://www.googleapis.com/auth/gmail.labels",
        "https://www.googleapis.com/auth/gmail.compose", "https://www.googleapis.com/auth/gmail.insert",
            "https://www.googleapis.com/auth/gmail.modify", "https://www.googleapis.com/auth/gmail.readonly",
            "https://mail.google.com/"};

    private StudentVo studentVo;
    private String yearCodeSelected;
    private String yearNameSelected;
    /**
     * The single Gmail load in flight. updateList cancels and replaces it, and onDestroy cancels
     * it.
     */
    private LoadGmailAsyncTask loadGmailAsyncTask;
    /**
     * Built lazily on a background thread by initializeSignOAuth2. It stays null when no Google
     * account is signed in.
     */
    private Gmail clientGmail;
    private GoogleAccountCredential googleAccountCredential;
    private RecyclerView communicationRecyclerView;
    private CommunicationRecyclerViewAdapter communicationRecyclerViewAdapter;
    /**
     * Course range as yyyy-MM-dd strings used in the Gmail query. Both are null until
     * loadDatesCourse's listener sets them, and updateList only queries Gmail once both are set.
     */
    private String startDateCourse;
    private String endDateCourse;
    private Button mailboxInButton;
    private Button mailboxOutButton;
    private ProgressBar progressBarView;
    private TextView noMessageTextView;
    private ImageView photoImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_students_communication);

        Toolbar toolbar = findViewById(R.id.id_toolbar_student_communication_top);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A missing student ends the screen with a notice. Every later step, including the Gmail
        // query, dereferences studentVo without a null check.
        studentVo = getIntent().getParcelableExtra(StudentsCommunicationActivity.EXTRA_STUDENT);
        yearCodeSelected = getIntent().getStringExtra(StudentsCommunicationActivity.EXTRA_YEAR_CODE_SELECTED);
        yearNameSelected = getIntent().getStringExtra(StudentsCommunicationActivity.EXTRA_YEAR_NAME_SELECTED);

        if (studentVo == null) {
            Toast.makeText(this, getString(R.string.details_student_error_notice), Toast.LENGTH_LONG).show();
            finish();
        } else {

            photoImageView = findViewById(R.id.id_image_view_student_communication_photo);

            TextView courseTextView = findViewById(R.id.id_text_view_student_communication_course);
            TextView tutorLabelTextView = findViewById(R.id.id_text_view_student_communication_tutor_label);
            TextView tutorTextView = findViewById(R.id.id_text_view_student_communication_tutor);
            TextView pecLabelTextView = findViewById(R.id.id_text_view_item_student_communication_pec_label);
            TextView pecTextView = findViewById(R.id.id_text_view_item_student_communication_pec);

            if (yearNameSelected != null) {
                courseTextView.setText(yearNameSelected);
            }

            // A null or empty tutor hides both the tutor label and the value. The same pattern is
            // used for the PEC fields below.
            if (studentVo.getTutor() == null || studentVo.getTutor().equalsIgnoreCase("")) {
                tutorLabelTextView.setVisibility(View.GONE);
                tutorTextView.setVisibility(View.GONE);
            } else {
                // A tutor sex of "M" selects the details_student_tutor_female string, and any
                // other value, including null, selects details_student_tutor.
                if (studentVo.getTutorSex() != null && studentVo.getTutorSex().equalsIgnoreCase("M")) {
                    tutorLabelTextView.setText(getString(R.string.details_student_tutor_female));
                } else {
                    tutorLabelTextView.setText(getString(R.string.details_student_tutor));
                }
                tutorTextView.setText(studentVo.getTutor());
                tutorLabelTextView.setVisibility(View.VISIBLE);
                tutorTextView.setVisibility(View.VISIBLE);
            }

            if (studentVo.getPec() == null || studentVo.getPec().equalsIgnoreCase("")) {
                pecLabelTextView.setVisibility(View.GONE);
                pecTextView.setVisibility(View.GONE);
            } else {
                pecTextView.setText(studentVo.getPec());
                pecLabelTextView.setVisibility(View.VISIBLE);
                pecTextView.setVisibility(View.VISIBLE);
            }

            // Set only when the student has no photo reference at all. A reference that fails to
            // load is covered by Glide's placeholder and error images instead.
            boolean isPlaceholder = false;

            if (studentVo.getPhoto() != null) {
                // A non-empty cached file for the photo's file name is loaded from disk. Otherwise
                // the photo reference itself is handed to Glide.
                File imageFile = FileUtil.getFileImage(FileUtil.getFileName(studentVo.getPhoto()));
                if (imageFile != null && imageFile.exists() && imageFile.length() > 0) {
                    Glide.with(getApplicationContext())
                            .load(new File(imageFile.getPath()))
                            .asBitmap()
                            .centerCrop()
                            .into(new BitmapImageViewTarget(photoImageView) {
                                // Wraps the decoded bitmap in a circular drawable so the photo
                                // shows as a round avatar. The second load below does the same.
                                @Override
                                protected void setResource(Bitmap resource) {
                                    RoundedBitmapDrawable circularBitmapDrawable =
                                            RoundedBitmapDrawableFactory.create(getResources(), resource);
                                    circularBitmapDrawable.setCircular(true);
                                    photoImageView.setImageDrawable(circularBitmapDrawable);
                                }
                            });
                } else {
                    Glide.with(getApplicationContext())
                            .load(studentVo.getPhoto())
                            .asBitmap()
                            .centerCrop()
                            .placeholder(R.drawable._foto_nino)
                            .error(R.drawable._foto_nino)
                            .into(new BitmapImageViewTarget(photoImageView) {
                                @Override
                                protected void setResource(Bitmap resource) {
                                    RoundedBitmapDrawable circularBitmapDrawable =
                                            RoundedBitmapDrawableFactory.create(getResources(), resource);
                                    circularBitmapDrawable.setCircular(true);
                                    photoImageView.setImageDrawable(circularBitmapDrawable);
                                }
                            });
                }
            } else {
                isPlaceholder = true;
            }

            if (isPlaceholder) {
                // "H" selects _foto_nino, "M" selects _foto_nina, and any other value, including
                // null, falls back to _foto_nino.
                if ("H".equalsIgnoreCase(studentVo.getSex())) {
                    photoImageView.setImageResource(R.drawable._foto_nino);
                } else if ("M".equalsIgnoreCase(studentVo.getSex())) {
                    photoImageView.setImageResource(R.drawable._foto_nina);
                } else {
                    photoImageView.setImageResource(R.drawable._foto_nino);
                }
            }

            this.progressBarView = findViewById(R.id.id_progress_bar_students_communication);
            this.noMessageTextView = findViewById(R.id.id_text_view_students_communication_no_message);
            this.mailboxInButton = findViewById(R.id.id_button_student_communication_in_communication);
            this.mailboxOutButton = findViewById(R.id.id_button_student_communication_out_communication);

            // The two mailbox buttons act as a toggle: each click selects itself, deselects the
            // other and reloads the list for its mailbox.
            mailboxInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mailboxOutButton.setSelected(false);
                    mailboxInButton.setSelected(true);
                    updateList(LIST_IN_BOX);
                }
            });
            // The inbox starts selected to match the adapter's initial type and the first
            // updateList call below.
            mailboxInButton.setSelected(true);

            mailboxOutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mailboxOutButton.setSelected(true);
                    mailboxInButton.setSelected(false);
                    updateList(LIST_OUT_BOX);
                }
            });

            Button sendMessageButton = findViewById(R.id.id_button_student_communication_send_message);

            sendMessageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goToSendMessage();
                }
            });

            this.communicationRecyclerView = findViewById(R.id.id_recycler_view_students_communication);
            // The adapter starts empty in inbox mode. Messages arrive later through
            // updateList(List, String).
            this.communicationRecyclerViewAdapter = new CommunicationRecyclerViewAdapter(new ArrayList<Message>(), LIST_IN_BOX);
            this.communicationRecyclerView.setAdapter(communicationRecyclerViewAdapter);

            // On first entry the course dates are still null, so this call only starts
            // loadDatesCourse, whose listener calls updateList again once the dates are set.
            updateList(LIST_IN_BOX);


        }

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onDestroy() {

        // A cancelled AsyncTask does not run onPostExecute, so no result from it reaches the list
        // after the screen is destroyed. A pause lets the load finish.
        if (loadGmailAsyncTask != null) {
            loadGmailAsyncTask.cancel(true);
            loadGmailAsyncTask = null;
        }

        super.onDestroy();
    }

    /**
     * Builds the Gmail client for the last Google account signed into the app. If there is none,
     * clientGmail stays null, the list call in LoadGmailAsyncTask throws, the catch-all logs it,
     * and the screen shows the empty state. The root URL can be overridden through the
     * family.gmail.url system property and otherwise defaults to Gmail's own.
     */
    private void initializeSignOAuth2() {

        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getApplicationContext());

        if (account != null) {

            // The credential requests every entry in SCOPES and retries token fetches with
            // exponential back-off.
            this.googleAccountCredential = GoogleAccountCredential.usingOAuth2(getApplicationContext(), Arrays.asList(SCOPES))
                    .setBackOff(new ExponentialBackOff());

            googleAccountCredential.setSelectedAccount(account.getAccount());

            this.clientGmail = new Gmail.Builder(transport, jsonFactory, googleAccountCredential)
                    .setRootUrl(System.getProperty("family.gmail.url", Gmail.DEFAULT_ROOT_URL))
                    .setApplicationName("DravirioFamily")
                    .build();

            googleAccountCredential.getSelectedAccountName();

        }
    }

    /**
     * Starts a Gmail load for typeList if the course dates are known, and otherwise loads the
     * dates first. Any running load is cancelled before the new one starts. A cancelled AsyncTask
     * never reaches onPostExecute, and publishProgress delivers nothing after cancellation, so a
     * slow earlier request cannot overwrite the newer list.
     */
    private void updateList(String typeList) {

        if (startDateCourse != null && endDateCourse != null) {

            if (loadGmailAsyncTask != null) {
                loadGmailAsyncTask.cancel(true);
                loadGmailAsyncTask = null;
            }

            // Shown here and hidden only in onPostExecute, so it stays visible across a
            // cancel-and-restart until the newest load completes.
            progressBarView.setVisibility(View.VISIBLE);
            loadGmailAsyncTask = new LoadGmailAsyncTask();
            loadGmailAsyncTask.execute(new String[]{typeList});

        } else {
            loadDatesCourse();
        }

    }

    /**
     * Fetches the selected course's start and end dates, then always reloads the inbox. The year
     * code comes from the intent, else from the stored current year, else an empty string, and is
     * sent along with the stored session token.
     */
    private void loadDatesCourse() {
        final StateStorage stateStorage = StateStorage.getInstance(getApplicationContext());

        if (yearCodeSelected == null) {
            yearCodeSelected = stateStorage.getCurrentYear();
            if (yearCodeSelected == null) {
                yearCodeSelected = "";
            }
        }

        WsLoadDatesCourseAsyncTask wsLoadDatesCourseAsyncTask = new WsLoadDatesCourseAsyncTask(getApplicationContext());
        wsLoadDatesCourseAsyncTask.setListener(new WsLoadDatesCourseAsyncTask.OnDatesLoadedListener() {
            @Override
            public void onDatesLoadedListener(Long startDate, Long endDate) {
                // The dates arrive as epoch milliseconds and are formatted as yyyy-MM-dd, the form
                // used after the before: and after: operators in the Gmail query.
                SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

                startDateCourse = new String(dateFormatter.format(startDate));
                endDateCourse = new String(dateFormatter.format(endDate));

                updateList(LIST_IN_BOX);
            }

            // On a failed date load the range falls back to the current calendar year. The start
            // is set to January 1, and the same Calendar is then moved to December 30. The time of
            // day is never reset, but only the yyyy-MM-dd part is kept.
            @Override
            public void onDatesLoadedErrorListener(String messageError) {
                Calendar startCal = Calendar.getInstance();
                startCal.set(Calendar.MONTH, Calendar.JANUARY);
                startCal.set(Calendar.DAY_OF_MONTH, 1);
                SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                startDateCourse = new String(dateFormatter.format(startCal.getTimeInMillis()));

                startCal.set(Calendar.MONTH, Calendar.DECEMBER);
                startCal.set(Calendar.DAY_OF_MONTH, 30);
                endDateCourse = new String(dateFormatter.format(startCal.getTimeInMillis()));

                updateList(LIST_IN_BOX);

            }

            // An expired session sends the user back to login instead of loading messages.
            @Override
            public void onExpiredSession() {
                goToLogoutExpiredSession();
            }
        });
        wsLoadDatesCourseAsyncTask.execute(new String[]{stateStorage.getToken(), yearCodeSelected});
    }

    /**
     * Opens LoginActivity with the logout and expired-session extras. NEW_TASK and CLEAR_TOP clear
     * the activities above login, and finish closes this screen. Any exception is only printed.
     */
    public void goToLogoutExpiredSession() {
        try {
            Intent destinationActivity = new Intent().setClass(this, LoginActivity.class);
            destinationActivity.putExtra("extra_value_logout", "extra_value_logout");
            destinationActivity.putExtra("extra_value_expired_session", "extra_value_expired_session");
            destinationActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(destinationActivity);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs one Gmail load for the mailbox type given as its single parameter. It fills
     * messageListReturn on the background thread and reports after every fetched message, so rows
     * appear one by one instead of all at the end.
     */
    private class LoadGmailAsyncTask extends AsyncTask<String, String, String> {

        private static final String FEED_FIELDS = "items(id)";
        private static final String FEED_FIELDS_EVENTS = "items(id,summary, description, start)";
        private static final String FIELDS = "id";
        private static final String FIELDS_EVENTS = "id,summary, description, start";

        /**
         * Synchronized because doInBackground adds to it on a worker thread while onProgressUpdate
         * hands it to updateList on the UI thread.
         */
        private List<Message> messageListReturn;
        private String type;

        @Override
        protected String doInBackground(String... params) {

            type = params[0];

            messageListReturn = Collections.synchronizedList(new ArrayList<Message>());

            // Every failure except UserRecoverableAuthIOException is only printed. doInBackground
            // then still returns normally, and onPostExecute shows whatever was fetched before the
            // error, possibly nothing.
            try {

                if (clientGmail == null) {
                    initializeSignOAuth2();
                }

                String query = "";
                StateStorage stateStorage = StateStorage.getInstance(getApplicationContext());
                String userId = stateStorage.getAccountName();

                List<Message> messageList = new ArrayList<>();

                StringBuilder stringBuilderQuery = new StringBuilder();

                Message message = null;

                // Builds the address part of the search from the tutor and PEC emails. With both
                // set, the inbox query becomes "(from:<tutor> OR from:<pec>) AND before: <end> AND
                // after: <start>". With only the tutor, it is "(from:<tutor>) AND  before: ...".
                // With neither, only the date part remains, so the search covers every message in
                // the label within the dates.
                if (type.equalsIgnoreCase(LIST_IN_BOX)) {

                    if (studentVo.getTutorEmail() == null || studentVo.getTutorEmail().equals("")) {

                        if (studentVo.getPecEmail() != null && !studentVo.getPecEmail().equals("")) {
                            stringBuilderQuery.append("(from:");
                            stringBuilderQuery.append(studentVo.getPecEmail());
                            stringBuilderQuery.append(") AND");
                        }

                    } else {

                        stringBuilderQuery.append("(from:");
                        stringBuilderQuery.append(studentVo.getTutorEmail());
                        if (studentVo.getPecEmail() != null && !studentVo.getPecEmail().equals("")) {
                            stringBuilderQuery.append(" OR from:");
                            stringBuilderQuery.append(studentVo.getPecEmail());
                            stringBuilderQuery.append(") AND");
                        } else {
                            stringBuilderQuery.append(") AND ");
                        }

                    }
                }
                else {

                    if (studentVo.getTutorEmail() == null || studentVo.getTutorEmail().equals("")) {
                        if (studentVo.getPecEmail() != null && !studentVo.getPecEmail().equals("")) {
                            stringBuilderQuery.append("(to:");
                            stringBuilderQuery.append(studentVo.getPecEmail());
                            stringBuilderQuery.append(") AND");
                        }
                    } else {
                        stringBuilderQuery.append("(to:");
                        stringBuilderQuery.append(studentVo.getTutorEmail());

                        if (studentVo.getPecEmail() != null && !studentVo.getPecEmail().equals("")) {
                            stringBuilderQuery.append(" OR to:");
                            stringBuilderQuery.append(studentVo.getPecEmail());
                            stringBuilderQuery.append(") AND");
                        } else {
                            stringBuilderQuery.append(") AND ");
                        }

                    }

                }

                // Both bounds come from startDateCourse and endDateCourse, so this code assumes
                // updateList has already confirmed they are set.
                stringBuilderQuery.append(" before: ");
                stringBuilderQuery.append(endDateCourse);
                stringBuilderQuery.append(" AND after: ");
                stringBuilderQuery.append(startDateCourse);

                query = stringBuilderQuery.toString();
                ListMessagesResponse listMessagesResponse;

                // The label restricts results to INBOX or SENT. setMaxResults(100) returns at most
                // 100 messages, and no further pages are requested.
                if (type.equalsIgnoreCase(LIST_IN_BOX)) {
                    List<String> labelIds = new ArrayList<>();
                    labelIds.add("INBOX");
                    listMessagesResponse = clientGmail.users().messages().list(userId)
                            .setLabelIds(labelIds)
                            .setQ(query)
                            .setMaxResults(100l)
                            .execute();
                } else {

                    List<String> labelIds = new ArrayList<>();
                    labelIds.add("SENT");
                    listMessagesResponse = clientGmail.users().messages().list(userId)
                            .setLabelIds(labelIds)
                            .setQ(query)
                            .setMaxResults(100l)
                            .execute();

                }

                // The list response carries only message ids, so each message is fetched with its
                // own get request, one round trip per row. Progress is published after each add,
                // which refreshes the adapter with the messages fetched so far.
                if (listMessagesResponse.getMessages() != null) {
                    for (Message messageItem : listMessagesResponse.getMessages()) {
                        message = clientGmail.users().messages().get(userId, messageItem.getId()).execute();
                        messageListReturn.add(message);
                        publishProgress();
                    }

                }

            } catch (UserRecoverableAuthIOException userRecoverableException) {
                // Launches the consent intent carried by the exception under
                // REQUEST_AUTHORIZATION_GMAIL. The load itself ends here with whatever was already
                // fetched.
                startActivityForResult(
                        userRecoverableException.getIntent(),
                        REQUEST_AUTHORIZATION_GMAIL);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Called on the UI thread after each fetched message. It passes the shared list, and the
         * adapter copies it into its own list.
         */
        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            updateList(messageListReturn, type);
        }

        /**
         * Runs only for a task that was not cancelled. It delivers the final list and hides the
         * progress bar shown in updateList(String).
         */
        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            updateList(messageListReturn, type);
            progressBarView.setVisibility(View.GONE);
        }

    }

    /**
     * Pushes a message list to the adapter and toggles between the list and the no-messages text.
     * The adapter update is posted 200 ms later on the main looper, while the visibility switch
     * happens right away. A null or empty list hides the RecyclerView and shows noMessageTextView.
     */
    private void updateList(final List<Message> list, final String type) {

        if (communicationRecyclerViewAdapter != null) {

            Handler mainHandler = new Handler(Looper.getMainLooper());

            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    communicationRecyclerViewAdapter.update(list, type);
                }
            };

            mainHandler.postDelayed(myRunnable, 200);

        }

        if (list != null && list.size() > 0) {
            communicationRecyclerView.setVisibility(View.VISIBLE);
            noMessageTextView.setVisibility(View.GONE);
        } else {
            communicationRecyclerView.setVisibility(View.GONE);
            noMessageTextView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Adapter for message rows in one mailbox mode. ITEM_VIEW_TYPE_HEADER and ITEM_VIEW_TYPE_ITEM
     * are declared, but getItemViewType is not overridden, so every row inflates message_item_list
     * as a MessageViewHolder. typeMessage decides which header a row shows and is forwarded to the
     * message screen on a tap.
     */
    public class CommunicationRecyclerViewAdapter
            extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<Message> dataList;
        private String typeMessage;
        private static final int ITEM_VIEW_TYPE_HEADER = 1;
        private static final int ITEM_VIEW_TYPE_ITEM = 2;

        public CommunicationRecyclerViewAdapter(List<Message> messageList, String typeMessage) {
            this.typeMessage = typeMessage;
            update(messageList, typeMessage);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.message_item_list, parent, false);
            return new MessageViewHolder(view);

        }

        /**
         * The click listener is reset on every bind and reads the holder's current messageItem
         * when clicked, so a recycled row opens the message it shows now.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

            Message message = dataList.get(position);
            ((MessageViewHolder) viewHolder).bindMessageView(message, typeMessage);

            final RecyclerView.ViewHolder holder = viewHolder;
            ((MessageViewHolder) holder).holderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToActivityMessage(((MessageViewHolder) holder).messageItem, ((MessageViewHolder) holder).messageItem.getId(), typeMessage);
                }
            });

        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        /**
         * Copies messageList into the adapter's own dataList rather than keeping the caller's
         * list, so the task's shared list can keep growing without changing rows behind
         * RecyclerView's back. The constructor calls this to create dataList. A null messageList
         * would throw in addAll.
         */
        void update(List<Message> messageList, String type) {

            this.typeMessage = type;

            if (dataList == null) {
                dataList = new ArrayList<>();
            }

            dataList.clear();
            dataList.addAll(messageList);

            notifyDataSetChanged();
        }

        /**
         * Holds one row's views and the Message it shows, so the row's click listener can find the
         * message again.
         */
        private class MessageViewHolder
                extends RecyclerView.ViewHolder {


            private TextView originDestinationTextView;
            private TextView subjectTextView;
            private TextView snippetTextView;
            private TextView dateTextView;
            private TextView timeTextView;
            private View holderView;
            private Message messageItem;

            private MessageViewHolder(View view) {
                super(view);

                this.holderView = view;
                this.originDestinationTextView = view.findViewById(R.id.id_text_view_item_communication_from);
                this.subjectTextView = view.findViewById(R.id.id_text_view_item_communication_subject);
                this.snippetTextView = view.findViewById(R.id.id_text_view_item_communication_snippet);
                this.dateTextView = view.findViewById(R.id.id_text_view_item_communication_date);
                this.timeTextView = view.findViewById(R.id.id_text_view_item_communication_time);
            }

            /**
             * Reads From, To and Subject from the payload headers, where a later header with the
             * same name replaces an earlier one. It takes the date from internalDate, which is in
             * epoch milliseconds, and the snippet as given. In inbox mode the row shows the sender
             * and in outbox mode the recipient. An empty value hides its TextView.
             */
            private void bindMessageView(Message message, String type) {

                this.messageItem = message;

                String originOrDestination = "";
                String destination = "";
                String subject = "";
                String snippet = "";
                Date date = null;

                if (message != null) {

                    if (message.getPayload() != null && message.getPayload().getHeaders() != null) {
                        List<MessagePartHeader> headersList = message.getPayload().getHeaders();
                        for (MessagePartHeader header : headersList) {
                            if (header.getName().equalsIgnoreCase("From")) {
                                originOrDestination = header.getValue();
                            } else if (header.getName().equalsIgnoreCase("Subject")) {
                                subject = header.getValue();
                            } else if (header.getName().equalsIgnoreCase("To")) {
                                destination = header.getValue();
                            }
                        }
                    }

                    if (message.getInternalDate() != null) {
                        date = new Date(message.getInternalDate());
                    }

                    if (message.getSnippet() != null) {
                        snippet = message.getSnippet();
                    }

                    // Both branches set the typeface and background because rows are recycled.
                    // Without the else branch, a read message could keep the bold light-blue look
                    // of an unread message bound earlier to the same view.
                    if (message.getLabelIds().indexOf("UNREAD") != -1) {
                        originDestinationTextView.setTypeface(originDestinationTextView.getTypeface(), Typeface.BOLD);
                        subjectTextView.setTypeface(originDestinationTextView.getTypeface(), Typeface.BOLD);
                        snippetTextView.setTypeface(originDestinationTextView.getTypeface(), Typeface.BOLD);
                        holderView.setBackgroundColor(getResources().getColor(R.color.colorBlueLight));
                    } else {
                        originDestinationTextView.setTypeface(Typeface.create(originDestinationTextView.getTypeface(), Typeface.NORMAL));
                        subjectTextView.setTypeface(originDestinationTextView.getTypeface(), Typeface.NORMAL);
                        snippetTextView.setTypeface(originDestinationTextView.getTypeface(), Typeface.NORMAL);
                        holderView.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                    }

                }

                // Date and time use the device's default locale and time zone. For example, an
                // internalDate in the afternoon shows as dd/MM/yyyy in one field and HH:mm in
                // 24-hour form in the other.
                SimpleDateFormat formatterDate = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                SimpleDateFormat formatterTime = new SimpleDateFormat("HH:mm", Locale.getDefault());

                if (type.equalsIgnoreCase(LIST_IN_BOX)) {
                    if (originOrDestination == null || originOrDestination.equalsIgnoreCase("")) {
                        originDestinationTextView.setVisibility(View.GONE);
                    } else {
                        originDestinationTextView.setText(originOrDestination);
                        originDestinationTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (destination == null || destination.equalsIgnoreCase("")) {
                        originDestinationTextView.setVisibility(View.GONE);
                    } else {
                        originDestinationTextView.setText(destination);
                        originDestinationTextView.setVisibility(View.VISIBLE);
                    }
                }

                if (subject == null || subject.equalsIgnoreCase("")) {
                    subjectTextView.setVisibility(View.GONE);
                } else {
                    subjectTextView.setText(subject);
                    subjectTextView.setVisibility(View.VISIBLE);
                }

                if (snippet == null || snippet.equalsIgnoreCase("")) {
                    snippetTextView.setVisibility(View.GONE);
                } else {
                    snippetTextView.setText(snippet);
                    snippetTextView.setVisibility(View.VISIBLE);
                }

                if (date != null) {
                    dateTextView.setText(formatterDate.format(date));
                    dateTextView.setVisibility(View.VISIBLE);
                    timeTextView.setText(formatterTime.format(date));
                    timeTextView.setVisibility(View.VISIBLE);
                } else {
                    dateTextView.setVisibility(View.GONE);
                    timeTextView.setVisibility(View.GONE);
                }

            }

        }

    }

    /**
     * Opens the compose screen for the same student.
     */
    private void goToSendMessage() {
        Intent destinationActivity = new Intent(getApplicationContext(), StudentsSendCommunicationActivity.class);
        destinationActivity.putExtra(EXTRA_STUDENT, studentVo);
        startActivity(destinationActivity);
    }

    /**
     * Opens the message screen with the message id, mailbox type and student, then starts clearing
     * the message's UNREAD label. With a null message, the screen opens with no extras and nothing
     * is modified.
     */
    private void goToActivityMessage(Message message, String id, String type) {
        if (message != null) {
            Intent destinationActivity = new Intent(this, CommunicationMessageActivity.class);
            destinationActivity.putExtra("extra_message_id", id);
            destinationActivity.putExtra("extra_message_type", type);
            destinationActivity.putExtra(EXTRA_STUDENT, studentVo);
            startActivity(destinationActivity);

            modifyReadedMessage(message);

        } else {
            Intent destinationActivity = new Intent(this, CommunicationMessageActivity.class);
            startActivity(destinationActivity);
        }
    }

    /**
     * Removes the UNREAD label from the message in Gmail on a background thread, building the
     * client first if needed. The returned message and any error are discarded apart from a
     * printed stack trace, so the row keeps its unread look until the list is loaded again.
     */
    private void modifyReadedMessage(Message message) {

        AsyncTask<Message, Void, Message>asyncTaskGetMessage = new AsyncTask<Message, Void, Message>() {
            @Override
            protected Message doInBackground(Message... messages) {

                if (clientGmail == null) {
                    initializeSignOAuth2();
                }

                Message message = messages[0];

                try {

                    StateStorage stateStorage = StateStorage.getInstance(getApplicationContext());
                    String userId = stateStorage.getAccountName();

                    List<String> removeLabelIds = new ArrayList<String>();
                    removeLabelIds.add("UNREAD");

                    ModifyMessageRequest mods = new ModifyMessageRequest()
                            .setAddLabelIds(null)
                            .setRemoveLabelIds(removeLabelIds);

                    message = clientGmail.users().messages()
                            .modify(userId, message.getId(), mods).execute();

                    return message;

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Message message) {

            }
        };

        asyncTaskGetMessage.execute(message);

    }

    /**
     * Picks a body string from a message's MIME parts, preferring text/html. It takes the last
     * top-level text/html part with data. Failing that, it returns the first top-level part with
     * any data, and after that it searches one level of subparts the same way, part by part. Data
     * is Base64-decoded and read as UTF-8. A message whose payload has no parts returns an empty
     * string, because the payload's own body is not read.
     */
    static String getBody(Message message) {

        String body = "";

        List<MessagePart> parts = message.getPayload().getParts();

        if (parts != null) {

            /* First we loop through all the parts and be sure that we choose text/html */
            for (MessagePart messagePart : message.getPayload().getParts()) {
                if (messagePart.getMimeType().equalsIgnoreCase("text/html")) {
                    if (messagePart.getBody().getData() != null) {
                        byte[] decodedBytes = com.google.api.client.util.Base64.decodeBase64(messagePart.getBody().getData());
                        body = com.google.api.client.util.StringUtils.newStringUtf8(decodedBytes);
                    }
                }
            }

            // This branch runs only when no top-level text/html part had data. The loop below
            // returns the first part with data of any type, for example a text/plain part.
            if (body == null || body.equalsIgnoreCase("")) {

                /* If body is still empty then we put content of another part */
                for (MessagePart messagePart : message.getPayload().getParts()) {
                    if (messagePart.getBody().getData() != null) {
                        byte[] decodedBytes = com.google.api.client.util.Base64.decodeBase64(messagePart.getBody().getData());
                        return com.google.api.client.util.StringUtils.newStringUtf8(decodedBytes);
                    }
                }

                /* Now because we could have subparts of the parts that we will loop in the same way */
                for (MessagePart messagePart : message.getPayload().getParts()) {

                    if (messagePart.getParts() == null) {
                        continue;
                    }

                    for (MessagePart messagePartAux : messagePart.getParts()) {
                        if (messagePartAux.getMimeType().equalsIgnoreCase("text/html")) {
                            if (messagePartAux.getBody().getData() != null) {
                                byte[] decodedBytes = com.google.api.client.util.Base64.decodeBase64(messagePartAux.getBody().getData());
                                body = com.google.api.client.util.StringUtils.newStringUtf8(decodedBytes);
                            }
                        }

                    }

                    if (body == null || body.equalsIgnoreCase("")) {

                        for (MessagePart messagePartAux : messagePart.getParts()) {
                            if (messagePartAux.getBody().getData() != null) {
                                byte[] decodedBytes = com.google.api.client.util.Base64.decodeBase64(messagePartAux.getBody().getData());
                                return com.google.api.client.util.StringUtils.newStringUtf8(decodedBytes);
                            }
                        }

                    } else {
                        return body;
                    }

                }

            }

        }

        return body;

    }

}
