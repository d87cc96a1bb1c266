// Stand-in for the spinner date picker library's DatePickerDialog (com.tsongkha.spinnerdatepicker,
// not served by any registry): Android's own DatePickerDialog in spinner mode (the Holo dialog
// theme), whose callback takes this library's DatePicker.
package com.tsongkha.spinnerdatepicker;

import android.content.Context;

public class DatePickerDialog extends android.app.DatePickerDialog {

    public interface OnDateSetListener {
        void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    DatePickerDialog(Context context, final OnDateSetListener callback, int year, int monthOfYear, int dayOfMonth) {
        super(context, android.R.style.Theme_Holo_Light_Dialog, new android.app.DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(android.widget.DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                if (callback != null) {
                    callback.onDateSet(new DatePicker(view), year, monthOfYear, dayOfMonth);
                }
            }
        }, year, monthOfYear, dayOfMonth);
        getDatePicker().setCalendarViewShown(false);
    }
}
