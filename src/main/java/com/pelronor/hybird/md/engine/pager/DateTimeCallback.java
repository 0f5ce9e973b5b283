/*
 * Receives a picked date and time; month is zero-based, as Calendar and DatePickerDialog use it.
 */
package com.pelronor.hybird.md.engine.pager;

public interface DateTimeCallback {
    void onDateTimeSet(int year, int month, int dayOfMonth, int hour, int minute);
}
