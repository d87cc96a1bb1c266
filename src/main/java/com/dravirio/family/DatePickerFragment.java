/*
 * Shows a date dialog with a lower bound and a preselected day, and passes the picked day to a
 * DatePickerListener as a string. Callers set the listener, the minimum date and the selected date
 * before the dialog is created; dates left unset fall back to today. From Jelly Bean on, a spinner
 * dialog from the spinnerdatepicker library is built. Older systems get the platform dialog with
 * this fragment as its callback.
 */
package com.dravirio.family;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Build;
import android.os.Bundle;

import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder;

import java.util.Calendar;
import java.util.Locale;

/**
 * Date dialog that reports the chosen day to the listener as a "dd/MM/yyyy 12:00" string.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Optional; while it is null a picked date is dropped.
     */
    private DatePickerListener datePickerListener;
    private Calendar calendarMin;
    private Calendar calendarSelected;

    public void setListener(DatePickerListener datePickerListener) {
        this.datePickerListener = datePickerListener;
    }

    /**
     * onCreateDialog reads the dates only once, so they must be set before the dialog is built.
     */
    public void setDateMin(Calendar calendar) {
        this.calendarMin = calendar;
    }

    public void setDateSelected(Calendar calendar) {
        this.calendarSelected = calendar;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        if (this.calendarSelected == null) {
            calendarSelected = Calendar.getInstance();
        }

        if (this.calendarMin == null) {
            calendarMin = Calendar.getInstance();
        }

        // Month values stay zero-based, as Calendar returns them.
        int minYear = calendarMin.get(Calendar.YEAR);
        int minMonth = calendarMin.get(Calendar.MONTH);
        int minDay = calendarMin.get(Calendar.DAY_OF_MONTH);

        int selectedYear = calendarSelected.get(Calendar.YEAR);
        int selectedMonth = calendarSelected.get(Calendar.MONTH);
        int selectedDay = calendarSelected.get(Calendar.DAY_OF_MONTH);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return new SpinnerDatePickerDialogBuilder()
                    .context(getActivity())
                    .callback(new com.tsongkha.spinnerdatepicker.DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(com.tsongkha.spinnerdatepicker.DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // Calendar months are zero-based, hence +1. Fields are zero-padded
                            // to the "dd/MM/yyyy HH:mm" form the callers read, so 5 March 2024
                            // gives "05/03/2024 12:00". The time is always fixed at noon.
                            String dateSelected = String.format(Locale.US, "%02d/%02d/%d 12:00", dayOfMonth, monthOfYear + 1, year);

                            if (datePickerListener != null) {
                                datePickerListener.returnDateListener(dateSelected);
                            }
                        }
                    })
                    .spinnerTheme(R.style.SpinnerDatePickerDialogTheme)
                    .defaultDate(selectedYear, selectedMonth, selectedDay)
                    .minDate(minYear, minMonth, minDay)
                    .build();
        } else {
            // The platform dialog opens on the minimum date, and the pick comes back through
            // onDateSet below.
            return new DatePickerDialog(getActivity(), R.style.DatePickerDialogTheme, this, minYear, minMonth, minDay);
        }
    }

    @Override
    public void onDateSet(android.widget.DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Produces the same "dd/MM/yyyy 12:00" output as the spinner callback, so callers see one
        // format from either dialog.
        String dateSelected = String.format(Locale.US, "%02d/%02d/%d 12:00", dayOfMonth, monthOfYear + 1, year);

        if (this.datePickerListener != null) {
            this.datePickerListener.returnDateListener(dateSelected);
        }
    }

    /**
     * Implemented by callers to receive the formatted date string.
     */
    public interface DatePickerListener {
        void returnDateListener(String dateSelected);
    }
}
