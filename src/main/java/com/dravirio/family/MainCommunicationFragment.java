/*
 * Shows the signed-in user's Gmail inbox or sent mail as a list that grows by up to ten messages a
 * page, with mailbox buttons, a search box and scroll paging. Each load goes through
 * updateList(String), which cancels any running LoadGmailAsyncTask and starts one with the
 * adapter's list, the saved page token and the restart flag. The task lists ids, fetches each full
 * message and publishes progress, and each refresh reaches the adapter through a delayed
 * main-thread post. The shared fields pageTokenGmail, restartList, lastType and isUpdatingList
 * carry paging state, so a fresh list needs restartList set before updateList is called.
 */
package com.dravirio.family;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.google.api.services.gmail.GmailScopes;
import com.google.api.services.gmail.model.ListMessagesResponse;
import com.google.api.services.gmail.model.Message;
import com.google.api.services.gmail.model.MessagePartHeader;
import com.google.api.services.gmail.model.WatchRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MainCommunicationFragment extends Fragment {

    /**
     * Type keys passed to updateList, the task and the adapter; any value other than LIST_IN_BOX
     * is treated as the sent mailbox by both the task and the view holder.
     */
    public static final String LIST_IN_BOX = "list_inbox";
    public static final String LIST_OUT_BOX = "list_outbox";

    /**
     * Request code for the consent screen launched when the Gmail API reports that the user must
     * grant access again.
     */
    private static final int REQUEST_AUTHORIZATION_GMAIL = 116;

    /**
     * Set in onAttach from the host activity and cleared in onDetach; item taps are dropped while
     * it is null.
     */
    private OnMessageListFragmentInteractionListener mListener;

    /**
     * HTTP transport and JSON parser handed to the Gmail client builder in initializeSignOAuth2.
     */
    final HttpTransport transport = AndroidHttp.newCompatibleTransport();
    final JsonFactory jsonFactory = GsonFactory.getDefaultInstance();

    /**
     * Every scope the OAuth2 credential asks for; if the account has not granted them, calls raise
     * the recoverable auth exception that the task handles.
     */
    private static final String[] SCOPES = {GmailScopes.GMAIL_LABELS,
            GmailScopes.GMAIL_COMPOSE,
            GmailScopes.GMAIL_INSERT,
            GmailScopes.GMAIL_MODIFY,
            GmailScopes.GMAIL_READONLY,
            GmailScopes.MAIL_GOOGLE_COM
    };

    /**
     * Built lazily by the background task on its first run; stays null when no account is signed
     * in.
     */
    private Gmail clientGmail;

    private EditText searchEditText;

    /**
     * Token for the next result page, written by the task from each list response and read by the
     * next updateList call; null before a first page, after a reset, or once the last page was
     * reached.
     */
    private String pageTokenGmail;

    private GoogleAccountCredential googleAccountCredential;

    private RecyclerView communicationRecyclerView;

    private Button mailboxInButton;
    private Button mailboxOutButton;

    /**
     * Mailbox type of the latest load, reused by search and by scroll paging so they stay in the
     * mailbox the user picked.
     */
    private String lastType;

    /**
     * True means the next load starts a new list instead of appending; updateList clears it right
     * after starting a task, so only the first load after a reset starts over.
     */
    private Boolean restartList = true;

    private CommunicationRecyclerViewAdapter communicationRecyclerViewAdapter;

    private ProgressBar progressBarView;

    /**
     * Raised by updateList and lowered in onPostExecute; the scroll listener checks it so reaching
     * the bottom during a load does not start another page.
     */
    private boolean isUpdatingList = false;

    /**
     * The single load in flight, if any; replaced on each updateList and cancelled when the view
     * is destroyed.
     */
    private LoadGmailAsyncTask loadGmailAsyncTask;

    public MainCommunicationFragment() {
    }

    /**
     * Factory that attaches an empty argument bundle; the fragment reads no arguments.
     */
    public static MainCommunicationFragment newInstance() {
        MainCommunicationFragment fragment = new MainCommunicationFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, otherwise attaching fails at once with a
        // RuntimeException.
        if (context instanceof OnMessageListFragmentInteractionListener) {
            mListener = (OnMessageListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnCommunicationListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Looks up the controls, wires their handlers and starts the first inbox load before
        // returning the view.
        final View view = inflater.inflate(R.layout.fragment_main_communication_list, container, false);
        mailboxInButton = view.findViewById(R.id.id_button_mailbox_in_communication);
        mailboxOutButton = view.findViewById(R.id.id_button_mailbox_out_communication);
        Button sendMessageButton = view.findViewById(R.id.id_button_communication_send_message);
        searchEditText = view.findViewById(R.id.id_edit_text_mailbox_search);
        Button searchButton = view.findViewById(R.id.id_button_mailbox_search);
        progressBarView = view.findViewById(R.id.id_progress_bar_load_messages);

        mailboxInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mailboxOutButton.setSelected(false);
                mailboxInButton.setSelected(true);
                // Switching mailbox starts over: restartList makes the task discard the shown list
                // and request from the start, and pageTokenGmail is cleared along with it.
                restartList = true;
                pageTokenGmail = null;
                updateList(LIST_IN_BOX);
            }
        });

        // Inbox starts selected to match the first load at the end of this method.
        mailboxInButton.setSelected(true);

        mailboxOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mailboxOutButton.setSelected(true);
                mailboxInButton.setSelected(false);
                restartList = true;
                pageTokenGmail = null;
                updateList(LIST_OUT_BOX);
            }
        });

        sendMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToSendMessage();
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Searching keeps the current mailbox but restarts the list; the task reads the
                // query from searchEditText itself.
                closeSoftKeyBoard();
                restartList = true;
                pageTokenGmail = null;
                updateList(lastType);
            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Only the Done action runs the search; returning false for other actions leaves
                // them to the default handling.
                if (id == EditorInfo.IME_ACTION_DONE) {
                    closeSoftKeyBoard();
                    restartList = true;
                    pageTokenGmail = null;
                    updateList(lastType);
                    return true;
                }
                return false;
            }
        });

        communicationRecyclerView =  view.findViewById(R.id.id_recycler_view_communication);

        communicationRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The adapter starts empty in inbox mode; its list object is kept for its whole life, and
        // getDataList hands it to each task as the list to append to.
        communicationRecyclerViewAdapter = new CommunicationRecyclerViewAdapter(new ArrayList<Message>(), LIST_IN_BOX);
        communicationRecyclerView.setAdapter(communicationRecyclerViewAdapter);

        communicationRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A false canScrollVertically(1) while idle means the bottom is reached. The flag
                // keeps one page request at a time.
                if (!communicationRecyclerView.canScrollVertically(1) && newState==RecyclerView.SCROLL_STATE_IDLE && !isUpdatingList) {
                    updateList(lastType);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // First load: restartList is still true and pageTokenGmail null, so the task fetches the
        // first inbox page.
        updateList(LIST_IN_BOX);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Stops a running load when the fragment's view is gone, so no callbacks arrive for a
        // screen that no longer exists.
        if (loadGmailAsyncTask!=null) {
            loadGmailAsyncTask.cancel(true);
            loadGmailAsyncTask = null;
        }
        super.onDestroyView();
    }

    /**
     * Builds the Gmail client from the last Google Sign-In account, with exponential back-off on
     * the credential. Without a signed-in account nothing is built and clientGmail stays null, so
     * the task's API calls fall into its generic catch and the list stays as it was.
     */
    private void initializeSignOAuth2() {
        GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(getContext());
        if (googleSignInAccount != null) {
            googleAccountCredential = GoogleAccountCredential.usingOAuth2(
                    getContext(), Arrays.asList(SCOPES))
                    .setBackOff(new ExponentialBackOff());

            googleAccountCredential.setSelectedAccount(googleSignInAccount.getAccount());

            // The root URL can be overridden by the system property family.gmail.url; otherwise
            // the library's default endpoint is used.
            clientGmail = new Gmail.Builder(transport, jsonFactory, googleAccountCredential)
                    .setRootUrl(System.getProperty("family.gmail.url", Gmail.DEFAULT_ROOT_URL))
                    .setApplicationName("SchoolMailApp")
                    .build();
            googleAccountCredential.getSelectedAccountName();
        }
    }

    /**
     * Starts a load for the given mailbox. A running task is cancelled first, so one load runs at
     * a time; a cancelled AsyncTask gets no onPostExecute, and the new task clears isUpdatingList
     * when it ends. The adapter's list, the saved page token and the restart flag are passed in
     * the order doInBackground reads them.
     */
    private void updateList(String type) {
        isUpdatingList = true;
        lastType = type;

        if (loadGmailAsyncTask!=null) {
            loadGmailAsyncTask.cancel(true);
            loadGmailAsyncTask = null;
        }

        // The progress bar stays visible until onPostExecute of a task hides it.
        progressBarView.setVisibility(View.VISIBLE);

        loadGmailAsyncTask = new LoadGmailAsyncTask();
        loadGmailAsyncTask.execute(type, communicationRecyclerViewAdapter.getDataList(), pageTokenGmail, restartList);
        // Later calls, such as scroll paging, append to the list until a button or a search sets
        // the flag again.
        restartList = false;
    }

    /**
     * Hands a loaded list to the adapter on the main thread after 200 ms. The adapter copies the
     * list, so messages the task adds afterwards show only on the next call; each publishProgress
     * and the final onPostExecute make such a call.
     */
    private void updateList(final List<Message> messageList, final String type) {
        if (communicationRecyclerViewAdapter!=null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    communicationRecyclerViewAdapter.update(messageList, type);
                }
            }, 200);
        }
    }

    /**
     * Hides the keyboard for the focused view; any failure, such as getCurrentFocus returning null
     * when nothing has focus, is caught and only printed.
     */
    public void closeSoftKeyBoard() {
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void goToSendMessage() {
        startActivity( new Intent(getContext(), CommunicationSendCommunicationActivity.class));
    }

    /**
     * Implemented by the host activity; receives the tapped message, its id and the mailbox type
     * it was listed under.
     */
    public interface OnMessageListFragmentInteractionListener {
        void onCommunicationListFragmentInteraction(Message message, String id, String type);
    }

    /**
     * Loads one page of up to ten messages in the background. Arguments are, in order: mailbox
     * type, current message list, page token and restart flag. The result string is always null;
     * the loaded list is kept in messageListReturn for the UI callbacks.
     */
    private class LoadGmailAsyncTask extends AsyncTask<Object, String, String> {

        private String type;
        private List<Message> messageListReturn;

        private static final String FIELDS = "id";
        private static final String FEED_FIELDS = "items(id)";
        private static final String FIELDS_EVENTS = "id,summary, description, start";
        private static final String FEED_FIELDS_EVENTS = "items(id,summary, description, start)";

        @Override
        protected String doInBackground(Object... objects) {
            // Positional arguments follow the order used in updateList(String).
            type = (String) objects[0];
            String pageToken = (String) objects[2];
            Boolean isRestartList = (Boolean) objects[3];
            messageListReturn = new ArrayList<>();

            // A restart discards the shown list and asks for the first page. Otherwise the shown
            // messages are copied first so the new page is appended: after a first page of ten,
            // the second load returns the ten copied plus up to ten new ones, twenty in all.
            if (isRestartList) {
                pageToken = "0";
            }
            else {
                if (objects[1]!=null) {
                    messageListReturn.addAll((List<Message>) objects[1]);
                }
            }

            // A null token without a restart means the last page was already reached: nothing is
            // fetched, and onPostExecute just posts the copied list again.
            if (pageToken!=null) {
                try {
                    if (clientGmail==null) {
                        initializeSignOAuth2();
                    }

                    String account = StateStorage.getInstance(getContext()).getAccountName();
                    ListMessagesResponse listMessagesResponse;

                    // The search text is joined to the fixed date filter with AND and wrapped in
                    // parentheses: typing math makes the query end in " AND (math)", and an empty
                    // box leaves the date filter alone.
                    String searchQuery = searchEditText.getText().toString();
                    if (searchQuery!=null && searchQuery.length()>0)
                        searchQuery = " AND (" + searchQuery + ")";

                    // Inbox mode filters by the INBOX label and every other type uses SENT; both
                    // ask for ten results from the given token and store the next token for the
                    // following page.
                    if (type.equalsIgnoreCase(LIST_IN_BOX)) {
                        List<String> labelsIn = new ArrayList<>();
                        labelsIn.add("INBOX");

                        listMessagesResponse = clientGmail.users().messages().list(account)
                                .setLabelIds(labelsIn)
                                .setMaxResults(10L)
                                .setPageToken(pageToken)
                                .setQ("after: 2019-01-01 " + searchQuery)
                                .execute();

                        // A null next token marks the last page, so the following scroll load
                        // fetches nothing.
                        pageTokenGmail = listMessagesResponse.getNextPageToken();
                    }
                    else {
                        List<String> labelsOut = new ArrayList<>();
                        labelsOut.add("SENT");

                        listMessagesResponse = clientGmail.users().messages().list(account)
                                .setLabelIds(labelsOut)
                                .setMaxResults(10L)
                                .setPageToken(pageToken)
                                .setQ("after: 2019-01-01" + searchQuery)
                                .execute();

                        pageTokenGmail = listMessagesResponse.getNextPageToken();
                    }

                    // The list call returns only ids, so each message is fetched in full to get
                    // headers, labels, snippet and date; progress is published after each one, so
                    // the list fills in a message at a time.
                    for (Message message: listMessagesResponse.getMessages()) {
                        Message mensajeFull = clientGmail.users().messages().get(account, message.getId()).execute();
                        if (mensajeFull!=null) {
                            messageListReturn.add(mensajeFull);
                            publishProgress();
                        }
                    }

                    // Old messages from fixed senders: delete requests are built but never executed
                    List<String> labelsIn = new ArrayList<>();
                    labelsIn.add("INBOX");

                    ListMessagesResponse lstMensajesAntiguos = clientGmail.users().messages().list(account)
                            .setLabelIds(labelsIn)
                            .setMaxResults(10L)
                            .setQ("before: 2018-12-17 from: sender@mail.example")
                            .execute();

                    if (lstMensajesAntiguos!=null && lstMensajesAntiguos.size()>0 && lstMensajesAntiguos.getMessages()!=null) {
                        for (Message message : lstMensajesAntiguos.getMessages()) {
                            Message mensajeFull = clientGmail.users().messages().get(account, message.getId()).execute();
                            clientGmail.users().messages().delete(account, mensajeFull.getId());
                        }
                    }

                    lstMensajesAntiguos = clientGmail.users().messages().list(account)
                            .setLabelIds(labelsIn)
                            .setMaxResults(10L)
                            .setQ("before: 2018-12-17 from: staff@company.example")
                            .execute();

                    if (lstMensajesAntiguos!=null && lstMensajesAntiguos.size()>0 && lstMensajesAntiguos.getMessages()!=null) {
                        for (Message message : lstMensajesAntiguos.getMessages()) {
                            Message mensajeFull = clientGmail.users().messages().get(account, message.getId()).execute();
                            clientGmail.users().messages().delete(account, mensajeFull.getId());
                        }
                    }


                    // Registers Gmail push notifications for INBOX and UNREAD changes with the
                    // topic named in the string resource; this runs on every page load that gets
                    // this far.
                    WatchRequest watchRequest = new WatchRequest();
                    watchRequest.setTopicName(getString(R.string.topicNameGmail));
                    ArrayList<String> labelsId = new ArrayList<>();
                    labelsId.add("INBOX");
                    labelsId.add("UNREAD");
                    watchRequest.setLabelIds(labelsId);
                    clientGmail.users().watch(
                            account,
                            watchRequest).execute();


                } catch (UserRecoverableAuthIOException e) {
                    // Opens the consent screen that the API supplied; any other failure is printed
                    // and the task ends with the messages collected so far.
                    startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION_GMAIL);
                } catch (Exception e) { e.printStackTrace(); }
            }
            return null;
        }

        /**
         * Runs on the main thread for each publishProgress and passes on the whole list gathered
         * so far.
         */
        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            updateList(messageListReturn, type);
        }

        /**
         * Posts the final list, hides the progress bar and clears isUpdatingList so that scrolling
         * can request the next page.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            updateList(messageListReturn, type);
            progressBarView.setVisibility(View.GONE);
            isUpdatingList = false;
        }
    }

    /**
     * Shows the messages of one mailbox, one row per message; typeMessage decides whether rows
     * show the sender or the recipient and is passed back on a tap.
     */
    public class CommunicationRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int ITEM_VIEW_TYPE_HEADER = 1;
        private static final int ITEM_VIEW_TYPE_ITEM = 2;

        private String typeMessage;
        private List<Message> dataList;

        /**
         * Creates the backing list through update, so dataList is never null afterwards.
         */
        public CommunicationRecyclerViewAdapter(List<Message> items, String typeMessage) {
            this.typeMessage = typeMessage;
            update(items, typeMessage);
        }

        /**
         * Returns the live backing list rather than a copy; updateList(String) passes it to the
         * task, which copies it before appending.
         */
        public List<Message> getDataList() {
            return dataList;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_item_list, parent, false);
            return new CommunicationRecyclerViewAdapter.MessageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            Message message = dataList.get(position);


            CommunicationRecyclerViewAdapter.MessageViewHolder mensajeViewHolder = (CommunicationRecyclerViewAdapter.MessageViewHolder) holder;
            mensajeViewHolder.bindMessageView(message, typeMessage);
            // The click reads messageItem from the holder at tap time, so a recycled row reports
            // the message it currently shows.
            mensajeViewHolder.holderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != mListener) {
                        mListener.onCommunicationListFragmentInteraction(((MessageViewHolder) holder).messageItem, ((MessageViewHolder) holder).messageItem.getId(), typeMessage);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        /**
         * Replaces the content in place: the same list object is cleared and refilled, then the
         * whole list is redrawn. An empty input leaves an empty list.
         */
        void update(List<Message> listMessages, String typeMessage) {
            this.typeMessage = typeMessage;

            if (dataList==null)
                dataList = new ArrayList<>();
            dataList.clear();
            dataList.addAll(listMessages);
            notifyDataSetChanged();
        }

        private class MessageViewHolder extends RecyclerView.ViewHolder {
            private View holderView;
            private TextView originDestinationTextView;
            private TextView subjectTextView;
            private TextView snippetTextView;
            private TextView dateTextView;
            private TextView timeTextView;
            private Message messageItem;

            private MessageViewHolder(View view) {
                super(view);
                holderView = view;
                originDestinationTextView = view.findViewById(R.id.id_text_view_item_communication_from);
                subjectTextView = view.findViewById(R.id.id_text_view_item_communication_subject);
                snippetTextView = view.findViewById(R.id.id_text_view_item_communication_snippet);
                dateTextView = view.findViewById(R.id.id_text_view_item_communication_date);
                timeTextView = view.findViewById(R.id.id_text_view_item_communication_time);
            }

            /**
             * Fills one row from a message. Header names From, Subject and To are matched
             * case-insensitively, and when a header repeats the last one wins. Absent values stay
             * empty strings and hide their views.
             */
            private void bindMessageView(Message message, String typeMessage) {
                this.messageItem = message;

                String origin = "", destination = "", subject = "", snippet = "";
                Date date = null;

                if (message!=null) {
                    if (message.getPayload()!=null && message.getPayload().getHeaders()!=null) {
                        for (MessagePartHeader partHeader : message.getPayload().getHeaders()) {
                            if (partHeader.getName().equalsIgnoreCase("From")) {
                                origin = partHeader.getValue();
                            } else if (partHeader.getName().equalsIgnoreCase("Subject")) {
                                subject = partHeader.getValue();
                            } else if (partHeader.getName().equalsIgnoreCase("To")) {
                                destination = partHeader.getValue();
                            }
                        }
                    }
                    if (message.getInternalDate()!=null) {
                        // internalDate is in milliseconds since the epoch; the row shows it as
                        // day/month/year and as 24-hour time in the device's default locale and
                        // time zone.
                        date = new Date(message.getInternalDate());
                    }
                    if (message.getSnippet()!=null) {
                        snippet = message.getSnippet();
                    }

                    // Unread messages get bold text and a light blue background, and read ones
                    // normal text and white; both branches set every style because a recycled row
                    // keeps the previous message's look.
                    if (message.getLabelIds().indexOf("UNREAD")!=-1){
                        originDestinationTextView.setTypeface(originDestinationTextView.getTypeface(), Typeface.BOLD);
                        subjectTextView.setTypeface(originDestinationTextView.getTypeface(), Typeface.BOLD);
                        snippetTextView.setTypeface(originDestinationTextView.getTypeface(), Typeface.BOLD);
                        holderView.setBackgroundColor(getResources().getColor(R.color.colorBlueLight));
                    }
                    else
                    {
                        originDestinationTextView.setTypeface(Typeface.create(originDestinationTextView.getTypeface(), Typeface.NORMAL));
                        subjectTextView.setTypeface(Typeface.create(originDestinationTextView.getTypeface(), Typeface.NORMAL));
                        snippetTextView.setTypeface(Typeface.create(originDestinationTextView.getTypeface(), Typeface.NORMAL));
                        holderView.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                    }
                }
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());


                // Inbox shows the sender, outbox shows the recipient
                if (typeMessage.equalsIgnoreCase(MainCommunicationFragment.LIST_IN_BOX)) {
                    if (origin != null && !origin.equalsIgnoreCase("")) {
                        originDestinationTextView.setText(origin);
                        originDestinationTextView.setVisibility(View.VISIBLE);
                    } else
                        originDestinationTextView.setVisibility(View.GONE);
                }
                else {
                    if (destination != null && !destination.equalsIgnoreCase("")) {
                        originDestinationTextView.setText(destination);
                        originDestinationTextView.setVisibility(View.VISIBLE);
                    } else
                        originDestinationTextView.setVisibility(View.GONE);
                }

                // Each text view is hidden when its value is empty, so rows without a subject or
                // snippet collapse instead of showing a blank line.
                if (subject != null && !subject.equalsIgnoreCase("")) {
                    subjectTextView.setText(subject);
                    subjectTextView.setVisibility(View.VISIBLE);
                } else
                    subjectTextView.setVisibility(View.GONE);

                if (snippet != null && !snippet.equalsIgnoreCase("")) {
                    snippetTextView.setText(snippet);
                    snippetTextView.setVisibility(View.VISIBLE);
                } else
                    snippetTextView.setVisibility(View.GONE);

                // Date and time are shown or hidden together, since both come from the same
                // internalDate.
                if (date != null) {
                    dateTextView.setText(dateFormat.format(date));
                    dateTextView.setVisibility(View.VISIBLE);
                    timeTextView.setText(timeFormat.format(date));
                    timeTextView.setVisibility(View.VISIBLE);
                } else {
                    dateTextView.setVisibility(View.GONE);
                    timeTextView.setVisibility(View.GONE);
                }
            }
        }
    }
}
