// Stand-in for the spinner date picker library's SpinnerDatePickerDialogBuilder
// (com.tsongkha.spinnerdatepicker, not served by any registry): builds the date dialog, opened on
// the default date (today if none) and bounded below by the minimum date when one is given.
package com.tsongkha.spinnerdatepicker;

import android.content.Context;

import java.util.Calendar;

public class SpinnerDatePickerDialogBuilder {

    private Context context;
    private DatePickerDialog.OnDateSetListener callback;
    private Calendar defaultDate = Calendar.getInstance();
    private Calendar minDate;

    public SpinnerDatePickerDialogBuilder context(Context context) {
        this.context = context;
        return this;
    }

    public SpinnerDatePickerDialogBuilder callback(DatePickerDialog.OnDateSetListener callback) {
        this.callback = callback;
        return this;
    }

    /** Android's spinners take their look from the dialog theme, so this theme is not applied. */
    public SpinnerDatePickerDialogBuilder spinnerTheme(int spinnerTheme) {
        return this;
    }

    public SpinnerDatePickerDialogBuilder defaultDate(int year, int monthOfYear, int dayOfMonth) {
        defaultDate = new Calendar.Builder().setDate(year, monthOfYear, dayOfMonth).build();
        return this;
    }

    public SpinnerDatePickerDialogBuilder minDate(int year, int monthOfYear, int dayOfMonth) {
        minDate = new Calendar.Builder().setDate(year, monthOfYear, dayOfMonth).build();
        return this;
    }

    public DatePickerDialog build() {
        DatePickerDialog dialog = new DatePickerDialog(context, callback,
                defaultDate.get(Calendar.YEAR), defaultDate.get(Calendar.MONTH), defaultDate.get(Calendar.DAY_OF_MONTH));
        if (minDate != null) {
            dialog.getDatePicker().setMinDate(minDate.getTimeInMillis());
        }
        return dialog;
    }
}
