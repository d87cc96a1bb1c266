/*
 * Shows the family's calendar events for one day, week or month, which the user picks in a spinner
 * and moves through with next and previous buttons. Each period helper writes the shared fields
 * dateIni, dateFin and labelDate. updateList then shows the label and sends that range, the chosen
 * calendar type (idSchedule) and the stored credentials to a web-service task. The events that
 * come back are sorted and shown by the inner adapter. Calendar types load once per created view
 * and fill a second spinner; picking one reloads the list.
 */
package com.dravirio.family;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dravirio.family.comunication.WsLoadCalendarEventAsyncTask;
import com.dravirio.family.comunication.WsLoadCalendarTypeAsyncTask;
import com.dravirio.family.models.CalendarTypeVo;
import com.dravirio.family.models.EventVo;
import com.dravirio.family.storage.StateStorage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A fragment representing a list of calendar events.
 * <p/>
 * Activities containing this fragment MUST implement the
 * {@link OnEventListFragmentInteractionListener} interface.
 */
public class MainCalendarFragment extends Fragment {

	/**
	 * The three codes are consecutive so that a spinner position maps to a code by adding
	 * TYPE_DATE_DAY: position 2 + 100 gives 102, the month code.
	 */
	private static final int TYPE_DATE_DAY = 100;
	private static final int TYPE_DATE_WEEK = 101;
	private static final int TYPE_DATE_MONTH = 102;

	/**
	 * Set in onAttach and cleared in onDetach; the adapter keeps the value it had when the view
	 * was created.
	 */
	private OnEventListFragmentInteractionListener mListener;

	private String familyCode;
	private String token;
	/**
	 * Stays -1 until a calendar type is selected; it is sent as its decimal string, so the first
	 * request carries "-1".
	 */
	private Long idSchedule = -1L;
	/**
	 * -1 marks "no range yet", which the next and previous helpers test for. Both ends are epoch
	 * milliseconds in local time: the start is 00:00:00.001 of the first day and the end is
	 * 23:59:59.000 of the last day.
	 */
	private Long dateIni = -1L;
	private Long dateFin = -1L;
	/**
	 * Starts as month to match setSelection(2) in onCreateView, so that call does not trigger a
	 * second load.
	 */
	private int typeDateSelected = TYPE_DATE_MONTH;

	private List<CalendarTypeVo> calendarTypeList;

	private WsLoadCalendarEventAsyncTask wsLoadCalendarEventAsyncTask;
	private WsLoadCalendarTypeAsyncTask wsLoadCalendarTypeAsyncTask;

	private ProgressBar progressBarView;
	private RecyclerView calendarRecyclerView;
	private CalendarRecyclerViewAdapter calendarRecyclerViewAdapter;
	private Button selectPeriodDateButton;
	private Spinner selectPeriodSpinner;
	private TextView labelDateTextView;
	private String labelDate;
	private ImageButton nextButton;
	private ImageButton previousButton;
	private ImageButton typeCalendarButton;
	private TextView typeCalendarTextView;
	private Spinner typeCalendarSpinner;

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public MainCalendarFragment() {
	}

	@SuppressWarnings("unused")
	public static MainCalendarFragment newInstance() {
		MainCalendarFragment fragment = new MainCalendarFragment();
		// An empty Bundle is set, so getArguments() returns a Bundle and not null for instances
		// made here.
		fragment.setArguments(new Bundle());
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must implement the listener; any other host makes attaching fail with a
		// RuntimeException.
		if (context instanceof OnEventListFragmentInteractionListener) {
			mListener = (OnEventListFragmentInteractionListener) context;
		} else {
			throw new RuntimeException(context.toString()
					+ " must implement OnEventListFragmentInteractionListener");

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

		// The family code and token are read once here and passed as the first two arguments of
		// both web-service tasks.
		StateStorage stateStorage = StateStorage.getInstance(getContext());
		familyCode = stateStorage.getFamilyCode();
		token = stateStorage.getToken();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_main_calendar_list,
				container, false);

		calendarRecyclerView = view
				.findViewById(R.id.id_recycler_view_calendar);
		progressBarView = view.findViewById(R.id.id_progress_bar_load_calendar);
		selectPeriodDateButton = view
				.findViewById(R.id.id_button_calendar_period_select);
		selectPeriodSpinner = view
				.findViewById(R.id.id_spinner_calendar_period_select);
		labelDateTextView = view
				.findViewById(R.id.id_text_view_label_date);
		nextButton = view
				.findViewById(R.id.id_image_button_calendar_next_month);
		previousButton = view
				.findViewById(R.id.id_image_button_calendar_before_month);
		typeCalendarButton = view
				.findViewById(R.id.id_image_button_type_calendar_select);
		typeCalendarTextView = view
				.findViewById(R.id.id_text_view_label_type_calendar);
		typeCalendarSpinner = view
				.findViewById(R.id.id_spinner_type_calendar_select);

		// The button has no action of its own; it only opens the period spinner's dropdown.
		selectPeriodDateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectPeriodSpinner.performClick();
			}
		});

		selectPeriodSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> adapterView,
							View view, int position, long d) {
						// The guard skips a selection that equals the current period. This happens
						// after setSelection(2) at start, and after the label tap below has
						// already changed typeDateSelected, so neither reloads twice.
						if (typeDateSelected != position + TYPE_DATE_DAY) {
							if (position == 0) {
								typeDateSelected = TYPE_DATE_DAY;
							} else if (position == 1) {
								typeDateSelected = TYPE_DATE_WEEK;
							} else if (position == 2) {
								typeDateSelected = TYPE_DATE_MONTH;
							}
							// Changing the period always jumps back to the period that contains
							// today, not to the range being viewed.
							setDatesNow();
							updateList();
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> adapterView) {

					}
				});

		// Position 2 is the month entry and matches the initial typeDateSelected.
		selectPeriodSpinner.setSelection(2);

		labelDateTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each tap cycles the period Day, Week, Month, then back to Day, and reloads from
				// the current date. The spinner follows, so picking the former period there reloads.
				if (typeDateSelected == TYPE_DATE_DAY) {
					// Example: from week (101) the tap sets month (102), then position 102 - 100 =
					// 2 is selected in the spinner.
					typeDateSelected = TYPE_DATE_WEEK;
				} else if (typeDateSelected == TYPE_DATE_WEEK) {
					typeDateSelected = TYPE_DATE_MONTH;
				} else if (typeDateSelected == TYPE_DATE_MONTH) {
					typeDateSelected = TYPE_DATE_DAY;
				}
				selectPeriodSpinner.setSelection(typeDateSelected - TYPE_DATE_DAY);
				setDatesNow();
				updateList();
			}
		});

		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setDateNext();
				updateList();
			}
		});

		previousButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setDatePrevious();
				updateList();
			}
		});

		// The adapter starts with an empty list; rows appear only after the first event request
		// returns.
		calendarRecyclerViewAdapter = new CalendarRecyclerViewAdapter(
				new ArrayList<EventVo>(), mListener);
		calendarRecyclerView.setAdapter(calendarRecyclerViewAdapter);

		// Shown until the calendar types arrive and the type spinner's listener writes the
		// selected type's name.
		typeCalendarTextView.setText("Todos");

		typeCalendarTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				typeCalendarSpinner.performClick();
			}
		});
		typeCalendarButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				typeCalendarSpinner.performClick();
			}
		});

		// The dates must be set before updateList, because updateList shows labelDate and sends
		// dateIni and dateFin. The type request and the event request then run at the same time.
		setDatesNow();
		loadTypeCalendar();
		updateList();

		return view;
	}

	@Override
	public void onDestroyView() {
		// Pending requests are cancelled here so their callbacks do not touch views or start
		// activities once the fragment's view is gone.
		if (wsLoadCalendarEventAsyncTask != null) {
			wsLoadCalendarEventAsyncTask.cancel(true);
			wsLoadCalendarEventAsyncTask = null;
		}
		if (wsLoadCalendarTypeAsyncTask != null) {
			wsLoadCalendarTypeAsyncTask.cancel(true);
			wsLoadCalendarTypeAsyncTask = null;
		}
		super.onDestroyView();
	}

	/**
	 * This interface must be implemented by activities that contain this
	 * fragment to allow an interaction in this fragment to be communicated to
	 * the activity and potentially other fragments contained in that activity.
	 */
	public interface OnEventListFragmentInteractionListener {
		/**
		 * Called with the event of the row the user tapped.
		 */
		@SuppressWarnings("EmptyMethod")
		void onEventListFragmentInteraction(EventVo eventVo);
	}

	/**
	 * Starts one calendar-type request with token and family code, cancelling any earlier one so
	 * that only the newest result fills the spinner.
	 */
	private void loadTypeCalendar() {
		if (wsLoadCalendarTypeAsyncTask != null) {
			wsLoadCalendarTypeAsyncTask.cancel(true);
			wsLoadCalendarTypeAsyncTask = null;
		}

		wsLoadCalendarTypeAsyncTask = new WsLoadCalendarTypeAsyncTask();
		wsLoadCalendarTypeAsyncTask
				.setListener(new WsLoadCalendarTypeAsyncTask.OnCalendarTypeLoadedListener() {

					@Override
					public void onCalendarTypeLoadedListener(List<CalendarTypeVo> calendarTypeVoList) {
						// The list is kept because the type spinner's listener looks types up in
						// it by position.
						calendarTypeList = calendarTypeVoList;
						updateCalendarTypeButton();
					}

					@Override
					public void onCalendarTypeLoadedErrorListener(String message) {
					}

					@Override
					public void onExpiredSession() {
						// On an expired session, MainActivity is opened with the session-expired
						// message as an extra. The flags start it as a new task and clear the
						// activities above it.
						Intent intent = new Intent(getContext(),
								MainActivity.class);
						intent.putExtra(
								"extra_value_expired_session",
								getString(R.string.main_session_expired));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				});
		wsLoadCalendarTypeAsyncTask
				.execute(new String[] { token, familyCode });
	}

	/**
	 * Fills the type spinner from calendarTypeList and preselects the entry whose code is "ALL",
	 * or position 0 if none is. Nothing happens while the list is null.
	 */
	private void updateCalendarTypeButton() {
		if (calendarTypeList != null) {

			int selectedPosition = 0;

			// Creating adapter for spinner
			final String[] calendarNames = new String[calendarTypeList
					.size()];
			int j = 0;
			// The list is sorted in place before the names are copied, so spinner position j and
			// calendarTypeList.get(j) refer to the same type.
			Collections.sort(calendarTypeList);
			for (CalendarTypeVo item : calendarTypeList) {
				calendarNames[j] = item.getCalendarName();
				//if all family calendar, we will place selected
				if (item.getCalendarCode()
						.equalsIgnoreCase("ALL")) {
					// Case does not matter; if several codes match, the last one in sorted order
					// is selected.
					selectedPosition = j;
				}
				j++;
			}

			ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(
					getContext(), android.R.layout.simple_spinner_item,
					calendarNames);

			// Drop down layout style - list view with radio button
			dataAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			// attaching data adapter to spinner
			typeCalendarSpinner.setAdapter(dataAdapter);
			typeCalendarSpinner
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int pos, long id) {
							// On selecting a spinner item
							CalendarTypeVo item = calendarTypeList.get(pos);
							// The chosen type's schedule id replaces idSchedule, and the reload
							// that follows sends it with the current date range.
							idSchedule = item.getIdSchedule();
							typeCalendarTextView.setText(item.getCalendarName());
							updateList();
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
						}
					});

			// When the spinner reports this selection, its listener sets idSchedule and calls
			// updateList, which cancels any event request still running.
			typeCalendarSpinner.setSelection(selectedPosition);
		}
	}

	/**
	 * Cancels any running event request, shows the progress bar and the current labelDate, then
	 * requests events. The arguments are token, family code, idSchedule, dateIni and dateFin, all
	 * as strings.
	 */
	@SuppressLint({ "SimpleDateFormat", "DefaultLocale" })
	private void updateList() {

		if (wsLoadCalendarEventAsyncTask != null) {
			wsLoadCalendarEventAsyncTask.cancel(true);
			wsLoadCalendarEventAsyncTask = null;
		}

		progressBarView.setVisibility(View.VISIBLE);
		labelDateTextView.setText(labelDate);

		wsLoadCalendarEventAsyncTask = new WsLoadCalendarEventAsyncTask();
		wsLoadCalendarEventAsyncTask
				.setListener(new WsLoadCalendarEventAsyncTask.OnCalendarEventLoadedListener() {

					@Override
					public void onCalendarEventLoadedListener(List<EventVo> eventListVoList) {
						// A null result leaves the rows already shown in place; only the progress
						// bar is hidden.
						if (eventListVoList != null) {
							updateList(eventListVoList);
						}
						progressBarView.setVisibility(View.GONE);
					}

					@Override
					public void onCalendarEventLoadedErrorListener(String message) {
						// On error the previous rows stay and only the progress bar is hidden; the
						// message is not shown.
						progressBarView.setVisibility(View.GONE);
					}

					@Override
					public void onExpiredSession() {
						Intent intent = new Intent(getContext(),
								MainActivity.class);
						intent.putExtra(
								"extra_value_expired_session",
								getString(R.string.main_session_expired));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				});
		wsLoadCalendarEventAsyncTask.execute(new String[] { token, familyCode,
				idSchedule.toString(), dateIni.toString(), dateFin.toString() });
	}

	/**
	 * Chooses the day, week or month helper by typeDateSelected; any other value leaves the dates
	 * unchanged.
	 */
	private void setDatesNow() {
		if (typeDateSelected == TYPE_DATE_DAY) {
			setDatesNowDay();
		} else if (typeDateSelected == TYPE_DATE_WEEK) {
			setDatesNowWeek();
		} else if (typeDateSelected == TYPE_DATE_MONTH) {
			setDatesNowMonth();
		}
	}

	/**
	 * Sets the range to today in the default time zone. Example: on the 15th, dateIni is the 15th
	 * at 00:00:00.001 and dateFin the 15th at 23:59:59.000. The label shows the weekday, day and
	 * month of the start.
	 */
	@SuppressLint("SimpleDateFormat")
	private void setDatesNowDay() {

		Calendar c = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("EEEE, dd 'de' MMMM",
				Locale.getDefault());

		// Reset
		c.set(Calendar.AM_PM, Calendar.AM);
		// HOUR_OF_DAY is set after AM_PM and HOUR, so Calendar resolves the time from it. The
		// pairs are set to agree anyway.
		c.set(Calendar.HOUR, 0);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 1);
		dateIni = c.getTimeInMillis();

		c.set(Calendar.AM_PM, Calendar.PM);
		c.set(Calendar.HOUR, 11);
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.MINUTE, 59);
		c.set(Calendar.SECOND, 59);
		c.set(Calendar.MILLISECOND, 0);
		dateFin = c.getTimeInMillis();

		//set label text
		labelDate = getString(R.string.main_calendar_label_date,
				sdf.format(new Date(dateIni)));
	}

	/**
	 * Sets the range to the Monday-to-Sunday week that contains today. The weekday is read before
	 * the time is reset.
	 */
	@SuppressLint("SimpleDateFormat")
	private void setDatesNowWeek() {

		Calendar c = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM",
				Locale.getDefault());
		int dayWeek = c.get(Calendar.DAY_OF_WEEK);

		// Reset
		c.set(Calendar.AM_PM, Calendar.AM);
		c.set(Calendar.HOUR, 0);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 1);

		//set dayWeek monday as first
		if (dayWeek == Calendar.SUNDAY) {
			// Each branch moves back to Monday. Example: on Thursday the 18th, 3 days back gives
			// Monday the 15th at 00:00:00.001. Sunday goes back 6 days, so it counts as the last
			// day of its week.
			c.add(Calendar.DAY_OF_YEAR, -6);
			dateIni = c.getTimeInMillis();
		} else if (dayWeek == Calendar.MONDAY) {
			dateIni = c.getTimeInMillis();
		} else if (dayWeek == Calendar.TUESDAY) {
			c.add(Calendar.DAY_OF_YEAR, -1);
			dateIni = c.getTimeInMillis();
		} else if (dayWeek == Calendar.WEDNESDAY) {
			c.add(Calendar.DAY_OF_YEAR, -2);
			dateIni = c.getTimeInMillis();
		} else if (dayWeek == Calendar.THURSDAY) {
			c.add(Calendar.DAY_OF_YEAR, -3);
			dateIni = c.getTimeInMillis();
		} else if (dayWeek == Calendar.FRIDAY) {
			c.add(Calendar.DAY_OF_YEAR, -4);
			dateIni = c.getTimeInMillis();
		} else if (dayWeek == Calendar.SATURDAY) {
			c.add(Calendar.DAY_OF_YEAR, -5);
			dateIni = c.getTimeInMillis();
		}

		//set last date as last
		c.add(Calendar.DAY_OF_YEAR, 6);
		// The end is 6 days after the Monday start, that Sunday at 23:59:59.000 (the 21st in the
		// example). The label formats both ends as dd/MM, the second from c, which now holds the
		// end.
		c.set(Calendar.AM_PM, Calendar.PM);
		c.set(Calendar.HOUR, 11);
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.MINUTE, 59);
		c.set(Calendar.SECOND, 59);
		c.set(Calendar.MILLISECOND, 0);
		dateFin = c.getTimeInMillis();

		//set label text
		labelDate = getString(R.string.details_event_calenda_date_week,
				sdf.format(new Date(dateIni)), sdf.format(c.getTime()));
	}

	/**
	 * Sets the range from the 1st of the current month to its last day. The label is the month
	 * name taken from the end date.
	 */
	@SuppressLint("SimpleDateFormat")
	private void setDatesNowMonth() {

		Calendar c = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("MMMM",
				Locale.getDefault());

		// Reset
		c.set(Calendar.AM_PM, Calendar.AM);
		c.set(Calendar.HOUR, 0);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 1);

		//set first date
		c.set(Calendar.DAY_OF_MONTH, 1);
		// The 1st has just been set, so this is the first day of the month at 00:00:00.001.
		dateIni = c.getTimeInMillis();

		//set last date as last
		c.set(Calendar.AM_PM, Calendar.PM);
		c.set(Calendar.HOUR, 11);
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.MINUTE, 59);
		c.set(Calendar.SECOND, 59);
		c.set(Calendar.MILLISECOND, 0);
		// getActualMaximum gives the real length of this month, for example 29 for February in a
		// leap year and 30 for April.
		c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		dateFin = c.getTimeInMillis();

		//set label text
		labelDate = getString(R.string.main_calendar_label_date,
				sdf.format(c.getTime()));
	}

	/**
	 * Moves the range one period forward, using the same dispatch rule as setDatesNow.
	 */
	private void setDateNext() {
		if (typeDateSelected == TYPE_DATE_DAY) {
			setDatesNextDay();
		} else if (typeDateSelected == TYPE_DATE_WEEK) {
			setDatesNextWeek();
		} else if (typeDateSelected == TYPE_DATE_MONTH) {
			setDatesNextMonth();
		}
	}

	/**
	 * If no range exists yet, today's range is computed first and then shifted. Both ends move by
	 * one calendar day and keep their times of day.
	 */
	@SuppressLint("SimpleDateFormat")
	private void setDatesNextDay() {
		if (dateIni == null || dateIni == -1L) {
			setDatesNow();
		}
		Calendar c = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("EEEE, dd 'de' MMMM",
				Locale.getDefault());

		//get next dates
		c.setTimeInMillis(dateIni);
		c.add(Calendar.DAY_OF_YEAR, 1);
		dateIni = c.getTimeInMillis();

		c.setTimeInMillis(dateFin);
		c.add(Calendar.DAY_OF_YEAR, 1);
		dateFin = c.getTimeInMillis();

		//set label text
		labelDate = getString(R.string.main_calendar_label_date,
				sdf.format(new Date(dateIni)));
	}

	/**
	 * WEEK_OF_YEAR moves each end by 7 days, so a Monday-to-Sunday range stays Monday to Sunday.
	 * The label is built from the new start and the new end.
	 */
	@SuppressLint("SimpleDateFormat")
	private void setDatesNextWeek() {
		if (dateIni == null || dateIni == -1L) {
			setDatesNow();
		}
		Calendar c = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM",
				Locale.getDefault());

		//get next dates
		c.setTimeInMillis(dateIni);
		c.add(Calendar.WEEK_OF_YEAR, 1);
		dateIni = c.getTimeInMillis();

		c.setTimeInMillis(dateFin);
		c.add(Calendar.WEEK_OF_YEAR, 1);
		dateFin = c.getTimeInMillis();

		//set label text
		labelDate = getString(R.string.details_event_calenda_date_week,
				sdf.format(new Date(dateIni)), sdf.format(c.getTime()));
	}

	/**
	 * The start moves one month ahead and is pinned to day 1.
	 */
	@SuppressLint("SimpleDateFormat")
	private void setDatesNextMonth() {
		if (dateIni == null || dateIni == -1L) {
			setDatesNow();
		}

		Calendar c = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("MMMM",
				Locale.getDefault());

		//get next dates
		c.setTimeInMillis(dateIni);
		c.add(Calendar.MONTH, 1);
		c.set(Calendar.DAY_OF_MONTH, 1);
		dateIni = c.getTimeInMillis();

		c.setTimeInMillis(dateFin);
		// The month is added before the day is set to the maximum, so the end lands on the new
		// month's true last day. Example: 30 April + 1 month gives 30 May, then day 31.
		c.add(Calendar.MONTH, 1);
		c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		dateFin = c.getTimeInMillis();

		//set label text
		labelDate = getString(R.string.main_calendar_label_date,
				sdf.format(c.getTime()));
	}

	/**
	 * Moves the range one period back, using the same dispatch rule as setDatesNow.
	 */
	private void setDatePrevious() {
		if (typeDateSelected == TYPE_DATE_DAY) {
			setDatePreviousDay();
		} else if (typeDateSelected == TYPE_DATE_WEEK) {
			setDatePreviousWeek();
		} else if (typeDateSelected == TYPE_DATE_MONTH) {
			setDatePreviousMonth();
		}
	}

	/**
	 * Mirror of setDatesNextDay: both ends move back one calendar day, after today's range is
	 * computed if none exists yet.
	 */
	@SuppressLint("SimpleDateFormat")
	private void setDatePreviousDay() {
		if (dateIni == null || dateIni == -1L) {
			setDatesNow();
		}
		Calendar c = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("EEEE, dd 'de' MMMM",
				Locale.getDefault());

		//get previous dates
		c.setTimeInMillis(dateIni);
		c.add(Calendar.DAY_OF_YEAR, -1);
		dateIni = c.getTimeInMillis();

		c.setTimeInMillis(dateFin);
		c.add(Calendar.DAY_OF_YEAR, -1);
		dateFin = c.getTimeInMillis();

		//set label text
		labelDate = getString(R.string.main_calendar_label_date,
				sdf.format(new Date(dateIni)));
	}

	/**
	 * Both ends move back 7 days; the label uses the new start and the new end.
	 */
	@SuppressLint("SimpleDateFormat")
	private void setDatePreviousWeek() {
		if (dateIni == null || dateIni == -1L) {
			setDatesNow();
		}
		Calendar c = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM",
				Locale.getDefault());

		//get previous dates
		c.setTimeInMillis(dateIni);
		c.add(Calendar.WEEK_OF_YEAR, -1);
		dateIni = c.getTimeInMillis();

		c.setTimeInMillis(dateFin);
		c.add(Calendar.WEEK_OF_YEAR, -1);
		dateFin = c.getTimeInMillis();

		//set label text
		labelDate = getString(R.string.details_event_calenda_date_week,
				sdf.format(new Date(dateIni)), sdf.format(c.getTime()));
	}

	@SuppressLint("SimpleDateFormat")
	private void setDatePreviousMonth() {
		if (dateIni == null || dateIni == -1L) {
			setDatesNow();
		}

		Calendar c = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("MMMM",
				Locale.getDefault());

		//get previous dates
		c.setTimeInMillis(dateIni);
		c.add(Calendar.MONTH, -1);
		c.set(Calendar.DAY_OF_MONTH, 1);
		dateIni = c.getTimeInMillis();

		c.setTimeInMillis(dateFin);
		// Example: 31 March - 1 month gives 28 or 29 February, and getActualMaximum keeps it on
		// February's last day. From 30 April it gives 30 March, then day 31.
		c.add(Calendar.MONTH, -1);
		c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		dateFin = c.getTimeInMillis();

		//set label text
		labelDate = getString(R.string.main_calendar_label_date,
				sdf.format(c.getTime()));
	}

	/**
	 * Posts the update to run 200 ms later on the looper of the calling thread. It scrolls back to
	 * the top and then replaces the adapter's rows.
	 */
	private void updateList(final List<EventVo> eventList) {
		if (calendarRecyclerViewAdapter != null) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					calendarRecyclerView.getLayoutManager().scrollToPosition(0);
					calendarRecyclerViewAdapter.update(eventList);
				}
			}, 200);
		}
	}

	/**
	 * Shows one row per event, sorted by EventVo's natural order. Tapping a row passes that row's
	 * event to the listener.
	 */
	public class CalendarRecyclerViewAdapter extends
			RecyclerView.Adapter<RecyclerView.ViewHolder> {

		private static final int ITEM_VIEW_TYPE_HEADER = 1;
		private static final int ITEM_VIEW_TYPE_ITEM = 2;

		/**
		 * The adapter's own list; update clears and refills it, so the caller's list is never
		 * reordered.
		 */
		private List<EventVo> dataList;
		private final OnEventListFragmentInteractionListener mListener;

		CalendarRecyclerViewAdapter(List<EventVo> items,
				OnEventListFragmentInteractionListener listener) {
			// update creates the list on first use, so the constructor can call it before any
			// other field is set.
			update(items);
			mListener = listener;
		}

		/**
		 * Every row uses the same layout and holder; viewType is not consulted.
		 */
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.calendar_item_list, parent, false);
			return new EventViewHolder(view);
		}

		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder holder,
				int position) {

			final EventVo eventVo = dataList.get(position);
			// The cast holds because onCreateViewHolder creates only EventViewHolder instances.
			final EventViewHolder eventViewHolder = (EventViewHolder) holder;
			eventViewHolder.bindEventView(eventVo);

			eventViewHolder.holderView
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (null != mListener) {
								// The holder's eventVo is the event bound most recently, which is
								// the same one bound in this call.
								mListener
										.onEventListFragmentInteraction(((EventViewHolder) holder).eventVo);
							}
						}
					});
		}

		@Override
		public int getItemCount() {
			return dataList.size();
		}

		/**
		 * Copies items into dataList, sorts the copy and redraws every row.
		 */
		void update(List<EventVo> items) {
			if (dataList == null) {
				dataList = new ArrayList<>();
			}
			dataList.clear();
			dataList.addAll(items);
			Collections.sort(dataList);
			notifyDataSetChanged();
		}

		/**
		 * Holds the row's views and the event bound to it, for the click handler to report.
		 */
		private class EventViewHolder extends RecyclerView.ViewHolder {
			private View holderView;

			private EventVo eventVo;

			private TextView dayMonthTextView;
			private TextView dayWeekTextView;
			private TextView titleTextView;

			private EventViewHolder(View view) {
				super(view);
				holderView = view;
				dayMonthTextView = view
						.findViewById(R.id.id_text_view_item_event_day_month);
				dayWeekTextView = view
						.findViewById(R.id.id_text_view_item_event_day_week);
				titleTextView = view
						.findViewById(R.id.id_text_view_item_event_title);
			}

			/**
			 * Fills the day-of-month ("dd") and weekday name from the event's start time in the
			 * default locale. The day fields are set only when that time is not null; the title is
			 * always set.
			 */
			@SuppressLint("SimpleDateFormat")
			private void bindEventView(EventVo eventVo) {
				this.eventVo = eventVo;
				Long dateTime = eventVo.getHourInit();
				if (dateTime != null) {
					SimpleDateFormat sdf = new SimpleDateFormat("dd",
							Locale.getDefault());
					dayMonthTextView.setText(String.format("%s",
							sdf.format(new Date(dateTime))));
					sdf = new SimpleDateFormat("EEEE", Locale.getDefault());
					dayWeekTextView.setText(String.format("%s",
							sdf.format(new Date(dateTime))));
				}
				titleTextView.setText(eventVo.getTitle());
			}
		}
	}
}
