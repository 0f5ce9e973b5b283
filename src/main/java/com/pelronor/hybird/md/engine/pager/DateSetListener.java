/*
 * First step of the date_time picker: the chosen date is parked in DialogHelper's static fields,
 * then a 24-hour time picker opens on the preset hour and minute. Its TimeSetListener later hands
 * date and time together to the callback.
 */
package com.pelronor.hybird.md.engine.pager;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

class DateSetListener implements DatePickerDialog.OnDateSetListener {

    private final Context context;
    private final int hour;
    private final int minute;
    private final DateTimeCallback callback;

    DateSetListener(Context context, int hour, int minute, DateTimeCallback callback) {
        this.context = context;
        this.hour = hour;
        this.minute = minute;
        this.callback = callback;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // These are static because TimeSetListener reads them in a separate callback; monthOfYear
        // stays zero-based, as the platform delivers it.
        DialogHelper.selectedYear = year;
        DialogHelper.selectedMonth = monthOfYear;
        DialogHelper.selectedDay = dayOfMonth;
        TimePickerDialog td = new TimePickerDialog(context,
                AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, new TimeSetListener(this, callback), hour,
                minute, true);
        td.show();
    }
}
