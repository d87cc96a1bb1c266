/*
 * Shows a weekly menu list for one school center at a time, with buttons to page between weeks and
 * to fetch that month's PDF menu files. onCreateView collects the distinct centers from the stored
 * student list and adds one selectable button per center. It then sets the current week's dates
 * and starts a range-date request for the first center. The week fields (dateIni, dateFin,
 * yearIni, monthIni and the two labels) are shared state written by the three date setters and
 * read by updateList and loadMenuFilesMonth, so a setter must run before either request is built.
 * A week move that comes back with no list or an error is undone through the lastChangeNextWeek
 * flag.
 */
package com.dravirio.family;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dravirio.family.comunication.WsLoadMenuFileMonthAsyncTask;
import com.dravirio.family.comunication.WsLoadMenuRangeDateAsyncTask;
import com.dravirio.family.models.CenterVo;
import com.dravirio.family.models.MenuFileVo;
import com.dravirio.family.models.MenuVo;
import com.dravirio.family.models.StudentVo;
import com.dravirio.family.storage.StateStorage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Fragment holding the selected center, the displayed week and at most one in-flight request of
 * each kind; starting a new request of a kind cancels the previous one.
 */
public class MainDinerFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the session token read back in onCreate.
     */
    private static final String ARG_TOKEN = "arg_token";

    /**
     * Session token passed as the first argument of both web-service requests.
     */
    private String token;

    private RecyclerView dinerRecyclerView;
    private DinerRecyclerViewAdapter dinerRecyclerViewAdapter;
    private ProgressBar progressBarView;
    private TextView labelDateTextView;
    /**
     * Tri-state record of the last week move: true after next, false after previous, null after a
     * center change or the initial load; the load callbacks use it to undo a move that failed.
     */
    private Boolean lastChangeNextWeek = null;
    /**
     * Year and zero-based Calendar month of the week's first day, used for the monthly PDF
     * request.
     */
    private Integer yearIni;
    private Integer monthIni;
    /**
     * Starts at 0 rather than null, so the null checks before both requests pass even before any
     * center has been chosen.
     */
    private Long idCenter = 0L;
    /**
     * Week bounds in epoch milliseconds; dateFin is six days after dateIni, and both keep the
     * current time of day because no setter truncates to midnight.
     */
    private Long dateIni;
    private Long dateFin;
    /**
     * Display strings rebuilt by each date setter and pushed to the views by updateList and its
     * callbacks.
     */
    private String labelDate;
    private String monthLabel;
    private String nameCenter;
    private LinearLayout contentCentersView;
    private ImageButton previousButton;
    private ImageButton nextButton;
    /**
     * Text for the PDF button, built from the full month name of the week's first day.
     */
    private String labelViewPdfMonth;
    private Button viewPdfButton;

    /**
     * Current request handles, kept so they can be cancelled when replaced or when the view is
     * destroyed.
     */
    private WsLoadMenuRangeDateAsyncTask wsLoadMenuRangeDateAsyncTask;
    private WsLoadMenuFileMonthAsyncTask wsLoadMenuFileMonthAsyncTask;

    public MainDinerFragment() {
    }

    /**
     * The token travels in the arguments bundle rather than a constructor parameter, so it comes
     * back through getArguments in onCreate.
     */
    public static MainDinerFragment newInstance(String token) {
        MainDinerFragment fragment = new MainDinerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TOKEN, token);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            token = getArguments().getString(ARG_TOKEN);
        }
    }

    /**
     * Builds the center buttons and the empty adapter, and triggers the first load only when at
     * least one center exists; with no centers, the labels and dates stay unset until a week
     * button is pressed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_diner_list, container, false);

        contentCentersView = view.findViewById(R.id.id_view_content_button_centers_diner);
        dinerRecyclerView = view.findViewById(R.id.id_recycler_view_diner);
        progressBarView = view.findViewById(R.id.id_progress_bar_load_menu);
        labelDateTextView = view.findViewById(R.id.id_text_view_label_date);
        viewPdfButton = view.findViewById(R.id.id_button_diner_download_pdf);
        // Requests the file list for the month of the displayed week's first day.
        viewPdfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMenuFilesMonth();
            }
        });
        nextButton = view.findViewById(R.id.id_image_button_diner_next_week);
        previousButton = view.findViewById(R.id.id_image_button_diner_before_week);
        // Records the direction before moving so a failed load can step back one week.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastChangeNextWeek = true;
                setDatesNextWeek();
                updateList();
            }
        });
        // Same flow as the next button but one week back, with the flag set to false so the undo
        // moves forward.
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastChangeNextWeek = false;
                setDatesPreviousWeek();
                updateList();
            }
        });

        // Centers are derived from the stored students: several students in one center produce a
        // single button, and the first student seen gives the center's name.
        StateStorage stateStorage = StateStorage.getInstance(getContext());
        List<StudentVo> studentVoList = StudentVo.fromJson(stateStorage.getStudentList());
        List<CenterVo> centerVos = new ArrayList<>();

        // Nested scan with no early exit; a student whose center id equals, via equals, one
        // already collected is skipped.
        for(StudentVo studentVo : studentVoList) {
            Boolean newCenter = true;

            for (CenterVo centerVo : centerVos) {
                if(centerVo.getIdCenter().equals(studentVo.getIdCenter())) {
                    newCenter = false;
                }
            }
            if(newCenter) {
                centerVos.add(new CenterVo(studentVo.getIdCenter(), studentVo.getNameCenter()));
            }
        }

        // Each center button is made half the screen width, so about two fit side by side.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        for(CenterVo centerVo : centerVos) {
            Button buttonItem = (Button) inflater.inflate(R.layout.button_center_item, contentCentersView, false);
            buttonItem.setText(centerVo.getNameCenter());
            // The center id and name are stored as view tags keyed by two resource ids, and the
            // click handler reads them back with the same keys.
            buttonItem.setTag(R.id.id_scroll_view_button_centers_diner, centerVo.getIdCenter());
            buttonItem.setTag(R.id.id_view_content_button_centers_diner, centerVo.getNameCenter());
            buttonItem.setWidth(width/2);

            // Clicking a center makes it the only selected button and reloads from the current
            // week rather than keeping the displayed one.
            buttonItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for(int i = 0; i < contentCentersView.getChildCount(); i++) {
                        contentCentersView.getChildAt(i).setSelected(false);
                    }

                    v.setSelected(true);
                    // Cleared so that a failed load for a new center is not treated as a week move
                    // to undo.
                    lastChangeNextWeek = null;
                    idCenter = (Long) v.getTag(R.id.id_scroll_view_button_centers_diner);
                    nameCenter = (String) v.getTag(R.id.id_view_content_button_centers_diner);
                    // Dates must be reset before updateList, which converts dateIni and dateFin to
                    // strings.
                    setDatesNow();

                    updateList();
                }
            });
            contentCentersView.addView(buttonItem);
        }

        // Marks the first button as selected to match the center loaded below.
        if(contentCentersView.getChildCount() > 0) {
            contentCentersView.getChildAt(0).setSelected(true);
        }

        // The adapter starts with an empty list and is filled later through updateList(List).
        this.dinerRecyclerViewAdapter = new DinerRecyclerViewAdapter(new ArrayList<MenuVo>());
        dinerRecyclerView.setAdapter(dinerRecyclerViewAdapter);

        // setDatesNow runs first because updateList calls dateIni.toString() and would fail on a
        // null dateIni.
        if(centerVos.size() > 0) {
            setDatesNow();
            idCenter = centerVos.get(0).getIdCenter();
            nameCenter = centerVos.get(0).getNameCenter();
            updateList();
        }

        return view;
    }

    /**
     * Cancels both requests and drops their handles before the views their callbacks update are
     * torn down.
     */
    @Override
    public void onDestroyView() {
        if(wsLoadMenuRangeDateAsyncTask != null) {
            wsLoadMenuRangeDateAsyncTask.cancel(true);
            wsLoadMenuRangeDateAsyncTask = null;
        }
        if(wsLoadMenuFileMonthAsyncTask != null) {
            wsLoadMenuFileMonthAsyncTask.cancel(true);
            wsLoadMenuFileMonthAsyncTask = null;
        }
        super.onDestroyView();
    }

    /**
     * Moves the displayed week forward seven days and rebuilds every derived field; for example, a
     * week starting Monday the 3rd becomes the 10th through Sunday the 16th.
     */
    private void setDatesNextWeek() {
        // Falls back to the current week when no week has been set yet, then still advances it by
        // seven days.
        if(dateIni == null) {
            setDatesNow();
        }

        Calendar calendarDateIni = Calendar.getInstance();
        calendarDateIni.setTimeInMillis(dateIni);
        // Year and month are read after the shift, so a move across a month boundary also changes
        // the PDF month.
        calendarDateIni.add(Calendar.DATE, 7);

        dateIni = calendarDateIni.getTimeInMillis();
        yearIni = calendarDateIni.get(Calendar.YEAR);
        monthIni = calendarDateIni.get(Calendar.MONTH);

        // The same calendar is moved six more days to get the last day, which is then used for
        // dateFin and the end of the label.
        calendarDateIni.add(Calendar.DATE, 6);
        dateFin = calendarDateIni.getTimeInMillis();

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM", Locale.getDefault());

        labelDate = getString(R.string.main_diner_label_date, dateFormat.format(new Date(dateIni)),
                dateFormat.format(calendarDateIni.getTime()));

        // The month name is taken from the first day only, so a week that runs across two months
        // is labelled with the earlier one.
        SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM", Locale.getDefault());
        monthLabel = monthFormat.format(new Date(dateIni));
        labelViewPdfMonth = getString(R.string.main_diner_download_pdf, monthLabel);
    }

    /**
     * Mirror of setDatesNextWeek with a seven-day step back; it serves both the previous button
     * and undoing a failed next move.
     */
    private void setDatesPreviousWeek() {
        if(dateIni == null) {
            setDatesNow();
        }

        Calendar calendarDateIni = Calendar.getInstance();
        calendarDateIni.setTimeInMillis(dateIni);
        calendarDateIni.add(Calendar.DATE, -7);

        dateIni = calendarDateIni.getTimeInMillis();
        yearIni = calendarDateIni.get(Calendar.YEAR);
        monthIni = calendarDateIni.get(Calendar.MONTH);

        calendarDateIni.add(Calendar.DATE, 6);
        dateFin = calendarDateIni.getTimeInMillis();

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM", Locale.getDefault());

        labelDate = getString(R.string.main_diner_label_date, dateFormat.format(new Date(dateIni)),
                dateFormat.format(calendarDateIni.getTime()));

        SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM", Locale.getDefault());
        monthLabel = monthFormat.format(new Date(dateIni));
        labelViewPdfMonth = getString(R.string.main_diner_download_pdf, monthLabel);
    }

    /**
     * Sets the week to a Monday-to-Sunday span: Monday to Friday go back to that week's Monday,
     * while Saturday and Sunday jump forward to the next Monday, so a weekend shows the coming
     * week.
     */
    private void setDatesNow() {
        Calendar calendarDateIni = Calendar.getInstance();

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM", Locale.getDefault());
        // Every branch repeats the same field updates; only the day offset that reaches Monday
        // differs.
        int weekDay = calendarDateIni.get(Calendar.DAY_OF_WEEK);

        // Sunday is one day before the next Monday, so it moves forward by one.
        if(weekDay == Calendar.SUNDAY) {
            calendarDateIni.add(Calendar.DATE, 1);

            dateIni = calendarDateIni.getTimeInMillis();
            yearIni = calendarDateIni.get(Calendar.YEAR);
            monthIni = calendarDateIni.get(Calendar.MONTH);

            calendarDateIni.add(Calendar.DATE, 6);
            dateFin = calendarDateIni.getTimeInMillis();

            labelDate = getString(R.string.main_diner_label_date, dateFormat.format(new Date(dateIni)),
                    dateFormat.format(calendarDateIni.getTime()));

            SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM", Locale.getDefault());
            monthLabel = monthFormat.format(new Date(dateIni));
            labelViewPdfMonth = getString(R.string.main_diner_download_pdf, monthLabel);
        } else if(weekDay == Calendar.MONDAY) {
            dateIni = calendarDateIni.getTimeInMillis();
            yearIni = calendarDateIni.get(Calendar.YEAR);
            monthIni = calendarDateIni.get(Calendar.MONTH);

            calendarDateIni.add(Calendar.DATE, 6);
            dateFin = calendarDateIni.getTimeInMillis();

            labelDate = getString(R.string.main_diner_label_date, dateFormat.format(new Date(dateIni)),
                    dateFormat.format(calendarDateIni.getTime()));

            SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM", Locale.getDefault());
            monthLabel = monthFormat.format(new Date(dateIni));
            labelViewPdfMonth = getString(R.string.main_diner_download_pdf, monthLabel);
        } else if(weekDay == Calendar.TUESDAY) {
            calendarDateIni.add(Calendar.DATE, -1);

            dateIni = calendarDateIni.getTimeInMillis();
            yearIni = calendarDateIni.get(Calendar.YEAR);
            monthIni = calendarDateIni.get(Calendar.MONTH);

            calendarDateIni.add(Calendar.DATE, 6);
            dateFin = calendarDateIni.getTimeInMillis();

            labelDate = getString(R.string.main_diner_label_date, dateFormat.format(new Date(dateIni)),
                    dateFormat.format(calendarDateIni.getTime()));

            SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM", Locale.getDefault());
            monthLabel = monthFormat.format(new Date(dateIni));
            labelViewPdfMonth = getString(R.string.main_diner_download_pdf, monthLabel);
        } else if(weekDay == Calendar.WEDNESDAY) {
            calendarDateIni.add(Calendar.DATE, -2);

            dateIni = calendarDateIni.getTimeInMillis();
            yearIni = calendarDateIni.get(Calendar.YEAR);
            monthIni = calendarDateIni.get(Calendar.MONTH);

            calendarDateIni.add(Calendar.DATE, 6);
            dateFin = calendarDateIni.getTimeInMillis();

            labelDate = getString(R.string.main_diner_label_date, dateFormat.format(new Date(dateIni)),
                    dateFormat.format(calendarDateIni.getTime()));

            SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM", Locale.getDefault());
            monthLabel = monthFormat.format(new Date(dateIni));
            labelViewPdfMonth = getString(R.string.main_diner_download_pdf, monthLabel);
        } else if(weekDay == Calendar.THURSDAY) {
            calendarDateIni.add(Calendar.DATE, -3);

            dateIni = calendarDateIni.getTimeInMillis();
            yearIni = calendarDateIni.get(Calendar.YEAR);
            monthIni = calendarDateIni.get(Calendar.MONTH);

            calendarDateIni.add(Calendar.DATE, 6);
            dateFin = calendarDateIni.getTimeInMillis();

            labelDate = getString(R.string.main_diner_label_date, dateFormat.format(new Date(dateIni)),
                    dateFormat.format(calendarDateIni.getTime()));

            SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM", Locale.getDefault());
            monthLabel = monthFormat.format(new Date(dateIni));
            labelViewPdfMonth = getString(R.string.main_diner_download_pdf, monthLabel);
        } else if(weekDay == Calendar.FRIDAY) {
            calendarDateIni.add(Calendar.DATE, -4);

            dateIni = calendarDateIni.getTimeInMillis();
            yearIni = calendarDateIni.get(Calendar.YEAR);
            monthIni = calendarDateIni.get(Calendar.MONTH);

            calendarDateIni.add(Calendar.DATE, 6);
            dateFin = calendarDateIni.getTimeInMillis();

            labelDate = getString(R.string.main_diner_label_date, dateFormat.format(new Date(dateIni)),
                    dateFormat.format(calendarDateIni.getTime()));

            SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM", Locale.getDefault());
            monthLabel = monthFormat.format(new Date(dateIni));
            labelViewPdfMonth = getString(R.string.main_diner_download_pdf, monthLabel);
        } else if(weekDay == Calendar.SATURDAY) {
            calendarDateIni.add(Calendar.DATE, 2);

            dateIni = calendarDateIni.getTimeInMillis();
            yearIni = calendarDateIni.get(Calendar.YEAR);
            monthIni = calendarDateIni.get(Calendar.MONTH);

            calendarDateIni.add(Calendar.DATE, 6);
            dateFin = calendarDateIni.getTimeInMillis();

            labelDate = getString(R.string.main_diner_label_date, dateFormat.format(new Date(dateIni)),
                    dateFormat.format(calendarDateIni.getTime()));

            SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM", Locale.getDefault());
            monthLabel = monthFormat.format(new Date(dateIni));
            labelViewPdfMonth = getString(R.string.main_diner_download_pdf, monthLabel);
        }
    }

    /**
     * Fetches the PDF file list for the displayed week's month and, on success, opens the file
     * list screen.
     */
    public void loadMenuFilesMonth() {
        if(this.wsLoadMenuFileMonthAsyncTask != null) {
            this.wsLoadMenuFileMonthAsyncTask.cancel(true);
            this.wsLoadMenuFileMonthAsyncTask = null;
        }

        // A new request object is created for every call; the old one is cancelled above so only
        // the latest reply opens a screen.
        this.wsLoadMenuFileMonthAsyncTask = new WsLoadMenuFileMonthAsyncTask();
        this.wsLoadMenuFileMonthAsyncTask.setListener(new WsLoadMenuFileMonthAsyncTask.OnMenuFilesLoadedListener() {
            @Override
            public void onMenuFilesLoadedListener(List<MenuFileVo> menuFileVoList) {

                showMessageDownloadPdf(menuFileVoList);
            }

            // Errors are ignored here: nothing is shown and no state changes.
            @Override
            public void onMenuFilesLoadedErrorListener(String message) {

            }

            // On an expired session, the main activity is reopened with a message extra, and
            // CLEAR_TOP removes the activities above it.
            @Override
            public void onExpiredSession() {
                Intent intent = new Intent(getContext(), MainActivity.class);
                intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // yearIni is null until a date setter has run, so no request is sent before a week exists.
        // Calendar months are zero-based, so March (2) is sent as "3".
        if(idCenter != null && yearIni != null) {
            this.wsLoadMenuFileMonthAsyncTask.execute(token, idCenter.toString(),
                    yearIni.toString(), (monthIni + 1) + "");
        }
    }

    /**
     * Flattens the files into alternating url and original filename entries for the dialog
     * activity, and also passes the center name and month label.
     */
    public void showMessageDownloadPdf(List<MenuFileVo> menuFileVoList) {

        // Two slots per file, for example two files give [url0, name0, url1, name1]; an empty list
        // gives an empty array.
        String extrasIntent[] = new String[menuFileVoList.size() * 2];
        int i = 0;

        for(MenuFileVo menuFileVo : menuFileVoList) {
            extrasIntent[i++] = menuFileVo.getUrl();
            extrasIntent[i++] = menuFileVo.getFilenameOriginal();
        }
        Intent intent = new Intent(getContext(), AlertDialogMenuFileListActivity.class);
        intent.putExtra("ExtraNameAlertDialogMenuFileList", extrasIntent);
        intent.putExtra("ExtraNameNameCenter", nameCenter);
        intent.putExtra("ExtraNameMonth", monthLabel);

        startActivity(intent);
    }

    /**
     * Cancels any pending week request, shows the spinner and the new labels right away, then
     * requests menus for idCenter between dateIni and dateFin.
     */
    private void updateList() {
        if(this.wsLoadMenuRangeDateAsyncTask != null) {
            this.wsLoadMenuRangeDateAsyncTask.cancel(true);
            this.wsLoadMenuRangeDateAsyncTask = null;
        }

        // The labels are set before the reply arrives, so they show the requested week even if the
        // callbacks later roll it back.
        this.progressBarView.setVisibility(View.VISIBLE);
        this.labelDateTextView.setText(labelDate);
        this.viewPdfButton.setText(labelViewPdfMonth);

        this.wsLoadMenuRangeDateAsyncTask = new WsLoadMenuRangeDateAsyncTask();
        this.wsLoadMenuRangeDateAsyncTask.setListener(new WsLoadMenuRangeDateAsyncTask.OnMenuLoadedListener() {
            @Override
            public void onMenuLoadedListener(List<MenuVo> menuVoList) {
                // A null list is handled like a failure: the list keeps its previous items, and a
                // week move is undone.
                if(menuVoList != null) {
                    updateList(menuVoList);
                } else if(lastChangeNextWeek != null && lastChangeNextWeek) {
                    lastChangeNextWeek = null;
                    setDatesPreviousWeek();
                } else if(lastChangeNextWeek != null) {
                    lastChangeNextWeek = null;
                    setDatesNextWeek();
                }

                // Set again because the undo above may have moved labelDate and the PDF month back.
                labelDateTextView.setText(labelDate);
                viewPdfButton.setText(labelViewPdfMonth);
                progressBarView.setVisibility(View.GONE);
            }

            // Same rollback as a null result, followed by the same label and spinner reset.
            @Override
            public void onMenuLoadedErrorListener(String message) {
                if(lastChangeNextWeek != null && lastChangeNextWeek) {
                    lastChangeNextWeek = null;
                    setDatesPreviousWeek();
                } else if(lastChangeNextWeek != null) {
                    lastChangeNextWeek = null;
                    setDatesNextWeek();
                }

                labelDateTextView.setText(labelDate);
                viewPdfButton.setText(labelViewPdfMonth);
                progressBarView.setVisibility(View.GONE);
            }

            @Override
            public void onExpiredSession() {
                Intent intent = new Intent(getContext(), MainActivity.class);
                intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });


        // The dates are converted with toString, so dateIni and dateFin must be set before this
        // call.
        if(idCenter != null) {
            this.wsLoadMenuRangeDateAsyncTask.execute(token, idCenter.toString(),
                    dateIni.toString(), dateFin.toString());
        }
    }

    /**
     * Applies a loaded list after a 200 ms delay, first scrolling to the top and then replacing
     * the adapter's contents.
     */
    private void updateList(final List<MenuVo> menuVoList) {

        if (dinerRecyclerViewAdapter != null) {
            // The no-argument Handler posts to the looper of the thread that calls this method.
            Handler handler = new Handler();
            final Runnable r = new Runnable() {
                public void run() {
                    dinerRecyclerView.getLayoutManager().scrollToPosition(0);
                    dinerRecyclerViewAdapter.update(menuVoList);
                }
            };

            // The adapter is only updated once the delay has passed, so a quick second load can
            // queue two updates that run in order.
            handler.postDelayed(r, 200);
        }
    }

    /**
     * Adapter with a single row layout; each MenuVo is bound to one diner_item_list row by
     * DinerViewHolder.
     */
    public class DinerRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final static int ITEM_VIEW_TYPE_HEADER = 1;
        private final static int ITEM_VIEW_TYPE_ITEM = 2;

        //storing a list of items to display.
        private List<MenuVo> dataList;

        /**
         * Goes through update so the adapter copies the items into its own list instead of holding
         * the caller's list.
         */
        public DinerRecyclerViewAdapter(List<MenuVo> data) {
            update(data);
        }

        //Called by the layout manager when it needs a new view to be created.
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemDiner;
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            itemDiner = layoutInflater.inflate(R.layout.diner_item_list, parent, false);

            return new DinerViewHolder(itemDiner);

        }

        //Called by the layout manager when it needs to bind data to a view at a given position.
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MenuVo menuVo = dataList.get(position);

            ((DinerViewHolder) holder).bindDinerView(menuVo);
        }

        //Required for the layout manager to determine how many items to display.
        @Override
        public int getItemCount() {
            return dataList.size();
        }

        /**
         * Replaces the contents in place: the internal list is created once, cleared, refilled
         * from data, and a full refresh is requested.
         */
        void update(List<MenuVo> data) {
            // Needed on the first call from the constructor, when the field has not been assigned
            // yet.
            if (dataList == null) {
                this.dataList = new ArrayList<>();
            }

            this.dataList.clear();
            // data must not be null, because addAll reads it; the fragment only passes non-null
            // lists.
            this.dataList.addAll(data);

            notifyDataSetChanged();
        }

        /**
         * Looks up the six text views once per row so binding only sets text.
         */
        private class DinerViewHolder extends RecyclerView.ViewHolder {
            private View holderView;
            private TextView dateTextView;
            private TextView firstTextView;
            private TextView secondTextView;
            private TextView dessertTextView;
            private TextView snackTextView;
            private TextView suggestionTextView;

            private DinerViewHolder(View itemView) {
                super(itemView);
                this.holderView = itemView;
                dateTextView = this.holderView.findViewById(R.id.id_text_view_item_diner_date);
                firstTextView = this.holderView.findViewById(R.id.id_text_view_item_diner_first);
                secondTextView = this.holderView.findViewById(R.id.id_text_view_item_diner_second);
                dessertTextView = this.holderView.findViewById(R.id.id_text_view_item_diner_desert);
                snackTextView = this.holderView.findViewById(R.id.id_text_view_item_snack_desert);
                suggestionTextView = this.holderView.findViewById(R.id.id_text_view_item_diner_suggestion);
            }

            /**
             * Copies the date, the two courses, dessert, snack and suggestion strings from the
             * menu entry into the row.
             */
            private void bindDinerView(MenuVo dinerVo) {
                dateTextView.setText(dinerVo.getDateString());
                firstTextView.setText(dinerVo.getFirstCourse());
                secondTextView.setText(dinerVo.getSecondCourse());
                dessertTextView.setText(dinerVo.getDessertCourse());
                snackTextView.setText(dinerVo.getSnack());
                suggestionTextView.setText(dinerVo.getDinnerSuggestion());
            }
        }
    }
}
