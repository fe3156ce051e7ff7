// Stand-in for the com.wisnu date-range picker library (not served by the registry): the
// framework CalendarView, where in RANGE mode a first tap picks the start and a second the end.
package com.wisnu.datetimerangepickerandroid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CalendarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarPickerView extends CalendarView {

    public enum SelectionMode { SINGLE, RANGE }

    private SelectionMode mode = SelectionMode.SINGLE;
    private OnRangeSelectedListener listener;
    private Calendar start;
    private Calendar end;

    public CalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnDateChangeListener((view, year, month, day) -> onDayTapped(year, month, day));
    }

    public FluentInitializer init(Date minDate, Date maxDate, OnRangeSelectedListener listener) {
        this.listener = listener;
        start = null;
        end = null;
        // The framework lets maxDate itself be picked, whereas the library treats maxDate as
        // exclusive.
        setMaxDate(maxDate.getTime());
        setMinDate(minDate.getTime());
        return new FluentInitializer();
    }

    public final class FluentInitializer {
        public FluentInitializer inMode(SelectionMode selectionMode) {
            mode = selectionMode;
            return this;
        }

        public FluentInitializer withSelectedDate(Date date) {
            // This only shows the date and does not record it as a selection, unlike the library,
            // so in RANGE mode the next tap starts a new range.
            setDate(date.getTime());
            return this;
        }
    }

    private void onDayTapped(int year, int month, int day) {
        Calendar tapped = Calendar.getInstance();
        tapped.clear();
        tapped.set(year, month, day);
        List<Calendar> picked = new ArrayList<>();
        if (mode == SelectionMode.RANGE && start != null && end == null) {
            if (tapped.before(start)) {
                end = start;
                start = tapped;
            } else {
                end = tapped;
            }
            picked.add(start);
            picked.add(end);
        } else {
            start = tapped;
            end = null;
            picked.add(start);
        }
        if (listener != null) listener.onRangeSelected(picked);
    }
}
