/*
 * Second step of the date_time picker: it combines the chosen time with the date that
 * DateSetListener parked in DialogHelper's static fields, reports all five values to the callback,
 * then clears those fields.
 */
package com.pelronor.hybird.md.engine.pager;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

class TimeSetListener implements TimePickerDialog.OnTimeSetListener {

    final DateSetListener parent;
    private final DateTimeCallback callback;

    TimeSetListener(DateSetListener parent, DateTimeCallback callback) {
        this.parent = parent;
        this.callback = callback;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        callback.onDateTimeSet(DialogHelper.selectedYear, DialogHelper.selectedMonth, DialogHelper.selectedDay, hourOfDay, minute);
        // Cleared after the callback so a later flow cannot pick up a stale date.
        DialogHelper.selectedYear = null;
        DialogHelper.selectedMonth = null;
        DialogHelper.selectedDay = null;
    }
}
