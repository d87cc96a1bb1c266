// Stand-in for the spinner date picker library's DatePicker (com.tsongkha.spinnerdatepicker, not
// served by any registry): the picker a date callback receives. It wraps Android's own picker.
package com.tsongkha.spinnerdatepicker;

public class DatePicker {

    private final android.widget.DatePicker picker;

    DatePicker(android.widget.DatePicker picker) {
        this.picker = picker;
    }
}
