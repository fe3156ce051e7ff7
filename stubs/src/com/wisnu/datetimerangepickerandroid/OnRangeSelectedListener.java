// Stand-in for the com.wisnu date-range picker library (not served by the registry): told the
// picked dates, one (the start) or two (start and end).
package com.wisnu.datetimerangepickerandroid;

import java.util.Calendar;
import java.util.List;

public interface OnRangeSelectedListener {
    void onRangeSelected(List<Calendar> dates);
}
