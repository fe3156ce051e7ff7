/*
 * Converts between ISO UTC timestamps of the form yyyy-MM-dd'T'HH:mm:ss.SSS'Z', epoch millis,
 * plain yyyy-MM-dd dates and display strings, and builds age labels from year, month and day
 * strings. The parsing methods each build a new SimpleDateFormat set to UTC. Methods that catch
 * ParseException leave their Calendar at the current time, so bad input yields now; others return
 * a placeholder, null or 0, or throw. formatRelativeTimestamp feeds formatRelativeDay, which
 * labels today, yesterday or a day and month.
 */
package app.support

import android.util.Log
import com.norvatra.clinics.doctor.utils.Utils
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

object DateUtil {
    /**
     * Locks the DateUtil object for the call; the other methods are not synchronized and each
     * builds its own formatter.
     */
    @Synchronized
    fun formatTimestamp(timestamp: String?, useYesterday: Boolean = true): String {
        if (timestamp == null || timestamp.isEmpty()) {
            return " --- "
        }

        Log.e("timestamp", timestamp)
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        sdf.timeZone = TimeZone.getTimeZone("UTC")

        val cal = Calendar.getInstance()
        // On a parse failure the Calendar keeps its initial value, the current time, so the result
        // describes now instead of failing.
        try {
            val date = sdf.parse(timestamp)
            cal.time = date
        } catch (e: ParseException) {
            Log.d("Error", "" + e.localizedMessage)
        }

        return Utils.formatDate(cal.time)
    }

    /**
     * Renders the millis as an ISO UTC string and passes it back through formatTimestamp, so both
     * paths share one display; millisecond precision survives the round trip.
     */
    fun formatEpochMillis(epochMillis: Long): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        val cal = Calendar.getInstance()
        cal.timeInMillis = epochMillis
        return formatTimestamp(sdf.format(cal.time))
    }

    /**
     * Only the leading yyyy-MM-dd of timestamp is read, because parse(String) ignores trailing
     * text, so a full ISO timestamp works. The result is timestamp minus today in whole days: 0
     * for today, negative for past dates, positive for future ones.
     */
    fun daysSince(timestamp: String?): Int? {
        if (timestamp.isNullOrEmpty()) return null
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        val today = sdf.format(Date())
        return daysBetween(timestamp, today)
    }

    /**
     * Returns startDate minus endDate in whole days: a start seven days after the end gives 7, the
     * reverse gives -7. Both dates parse to UTC midnight, so the difference is an exact multiple
     * of a day; unparseable input throws ParseException.
     */
    fun daysBetween(startDate: String, endDate: String): Int {
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        val d1 = sdf.parse(startDate)
        val d2 = sdf.parse(endDate)
        return TimeUnit.MILLISECONDS.toDays(d1!!.time - d2!!.time).toInt()
    }

    /**
     * Returns the time to the next calendar day's 00:00 in the device zone. Seconds and millis are
     * kept on both ends and cancel out, e.g. at 22:30:15 the result is exactly 1 h 30 min.
     */
    fun millisUntilMidnight(): Long {
        val now = Calendar.getInstance()
        val currentMillis = now.timeInMillis

        // If it's already past midnight, set for next day
        if (now.get(Calendar.HOUR_OF_DAY) > 0 ||
            (now.get(Calendar.HOUR_OF_DAY) == 0 && now.get(Calendar.MINUTE) + 1 >= 0)) {
            // Adding to DAY_OF_MONTH rolls into the next month or year as needed.
            now.add(Calendar.DAY_OF_MONTH, 1)
        }

        now.set(Calendar.HOUR_OF_DAY, 0)
        now.set(Calendar.MINUTE, 0)

        return now.timeInMillis - currentMillis
    }

    /**
     * Same parsing and current-time fallback as formatTimestamp, but the display comes from
     * formatRelativeDay with useYesterday passed through.
     */
    fun formatRelativeTimestamp(timestamp: String?, useYesterday: Boolean = true): String {
        if (timestamp == null || timestamp.isEmpty()) {
            return " --- "
        }

        Log.e("timestamp", timestamp)
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        sdf.timeZone = TimeZone.getTimeZone("UTC")

        val cal = Calendar.getInstance()
        try {
            cal.time = sdf.parse(timestamp)
        } catch (e: ParseException) {
            Log.d("Error", "" + e.localizedMessage)
        }

        return formatRelativeDay(cal, useYesterday)
    }

    /**
     * Null or empty gives 0; unparseable text gives the current time, since the Calendar starts at
     * now.
     */
    fun parseIsoToMillis(timestamp: String?): Long {
        if (timestamp.isNullOrEmpty()) return 0L
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        val cal = Calendar.getInstance()
        try {
            cal.time = sdf.parse(timestamp)
        } catch (e: ParseException) {
            Log.d("Error", "" + e.localizedMessage)
        }
        return cal.timeInMillis
    }

    /**
     * Leading zeros and a plus sign drop out, e.g. "007" gives "7"; anything that is not a plain
     * Int, including surrounding spaces or a value past Int range, gives an empty string.
     */
    fun normalizeNumber(value: String?): String {
        return try {
            if (value == null || value == "-" || value == "--") {
                ""
            } else {
                value.toInt().toString()
            }
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * format is a SimpleDateFormat pattern, applied in the device zone and default locale; an
     * invalid pattern throws IllegalArgumentException.
     */
    fun formatNow(format: String): String {
        val date = Calendar.getInstance().time
        val formatter = SimpleDateFormat(format, Locale.getDefault())
        return formatter.format(date)
    }

    /**
     * Unlike the Calendar-based parsers, failure here gives null rather than the current time.
     */
    fun parseIsoDate(timestamp: String?): Date? {
        if (timestamp == null) return null
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        return try {
            sdf.parse(timestamp)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Inverse of parseIsoDate: epoch millis to the ISO UTC string with milliseconds.
     */
    fun formatIsoDate(epochMillis: Long): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        val cal = Calendar.getInstance()
        cal.timeInMillis = epochMillis
        return sdf.format(cal.time)
    }

    // Uses the first positive value of years, months, days; "-" when none applies
    fun formatAge(ageYear: String?, ageIn: String?, ageInMonths: String?, style: Int): String {
        var age = "-"
        // age is assigned only after a value's check passes, so any non-integer value ends the
        // chain here and leaves "-".
        try {
            // A value counts as usable only when non-empty and not "-" or "--". ageIn gets the
            // MONTH label and ageInMonths the DAYS label. Example: "0", "3", "10" labels 3 with
            // the MONTH unit.
            if ((!ageYear.isNullOrEmpty() && ageYear != "-" && ageYear != "--") &&
                (!ageIn.isNullOrEmpty() && ageIn != "-" && ageIn != "--") &&
                (!ageInMonths.isNullOrEmpty() && ageInMonths != "-" && ageInMonths != "--")) {
                // Only the check trims; the untrimmed text is appended, so " 5" stays " 5" before
                // the label.
                if (ageYear.trim().toString().toInt() > 0) {
                    age = ageYear + DurationUnit.YEAR.unitLabel(style)
                } else if (ageIn.trim().toString().toInt() > 0) {
                    age = ageIn + DurationUnit.MONTH.unitLabel(style)
                } else if (ageInMonths.trim().toString().toInt() > 0) {
                    age = ageInMonths + DurationUnit.DAYS.unitLabel(style)
                }
            } else if (!ageYear.isNullOrEmpty() && ageYear != "-" && ageYear != "--") {
                // Reached when the year is usable but the month or day is not; only the year is
                // checked, so "0" yields "-" even with a positive month.
                if (ageYear.trim().toString().toInt() > 0) {
                    age = ageYear + DurationUnit.YEAR.unitLabel(style)
                }
            } else if (!ageIn.isNullOrEmpty() && ageIn != "-" && ageIn != "--") {
                // Reached only when the year is unusable; the day value is tried only when the
                // month is zero or negative. With both year and month unusable the result stays
                // "-".
                if (ageIn.trim().toString().toInt() > 0) {
                    age = ageIn + DurationUnit.MONTH.unitLabel(style)
                } else if (!ageInMonths.isNullOrEmpty() && ageInMonths != "-" && ageInMonths != "--") {
                    if (ageInMonths.trim().toString().toInt() > 0) {
                        age = ageInMonths + DurationUnit.DAYS.unitLabel(style)
                    }
                }
            }
        } catch (_: Exception) {
        }
        return age
    }

    /**
     * Parsing is lenient and ignores trailing text, so out-of-range fields roll over instead of
     * failing; false comes only from null or text whose start cannot be read as a date.
     */
    fun isValidDate(date: String?): Boolean {
        if (date == null) return false
        return try {
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            sdf.timeZone = TimeZone.getTimeZone("UTC")
            sdf.parse(date) != null
        } catch (_: Exception) {
            false
        }
    }

    /**
     * The input is read and written as UTC, so the shown date is the given one in any zone.
     * Unparseable input throws ParseException.
     */
    fun formatDate(date: String?): String {
        if (date == null) return " --- "
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        val d = sdf.parse(date)
        // Month abbreviations follow the default locale.
        val newFormat = SimpleDateFormat("dd MMM yyyy")
        newFormat.timeZone = TimeZone.getTimeZone("UTC")
        return newFormat.format(d)
    }

    /** The time of day of an ISO UTC timestamp, in the device's zone, e.g. "04:05 PM". */
    fun formatTime(date: String?): String {
        if (date == null) return " --- "
        // The pattern stops at seconds and parse(String) ignores the rest, so full ISO timestamps
        // are accepted; unparseable input throws ParseException.
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        // This formatter keeps the device zone, turning the UTC instant into local time.
        return SimpleDateFormat("hh:mm a").format(sdf.parse(date))
    }

    /**
     * Positive when dateTime is in the future, negative when past; unparseable input leaves the
     * first Calendar at now, giving a value near 0.
     */
    fun millisFromNow(dateTime: String): Long {
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        val cal = Calendar.getInstance()
        try {
            cal.time = sdf.parse(dateTime)
        } catch (e: ParseException) {
            Log.d("Error", "" + e.localizedMessage)
        }

        val now = Calendar.getInstance()
        return cal.timeInMillis - now.timeInMillis
    }

    /**
     * Indexed by Calendar.MONTH, which runs from 0 to 11; fixed English, so this display ignores
     * the locale.
     */
    private val MONTHS = arrayOf(
        "Jan", "Feb", "Mar", "Apr", "May", "Jun",
        "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"
    )

    /**
     * Compares in the device zone. Today gives an empty prefix, so the result starts with a space,
     * e.g. " 04:05 PM"; yesterday with useYesterday gives "Yesterday 04:05 PM"; any other day
     * gives a two-digit day and a MONTHS abbreviation, with no year.
     */
    private fun formatRelativeDay(cal: Calendar, useYesterday: Boolean): String {
        val today = Calendar.getInstance()
        var str = ""
        val day = if (cal[Calendar.DAY_OF_MONTH] < 10)
            "0" + cal[Calendar.DAY_OF_MONTH]
        else cal[Calendar.DAY_OF_MONTH].toString()

        val isToday = if (cal[Calendar.DAY_OF_MONTH] == today[Calendar.DAY_OF_MONTH] &&
            cal[Calendar.MONTH] == today[Calendar.MONTH] &&
            cal[Calendar.YEAR] == today[Calendar.YEAR]) 0 else -1

        var isYesterday = -1
        if (isToday == -1) {
            // Subtracting a day handles month and year boundaries; yesterday is tested only when
            // the date is not today.
            today.add(Calendar.DAY_OF_MONTH, -1)
            if (cal[Calendar.DAY_OF_MONTH] == today[Calendar.DAY_OF_MONTH] &&
                cal[Calendar.MONTH] == today[Calendar.MONTH] &&
                cal[Calendar.YEAR] == today[Calendar.YEAR]) {
                isYesterday = 1
            }
        }

        // Calendar.HOUR runs from 0 to 11, so 0 shows as 12; AM or PM comes from HOUR_OF_DAY
        // below.
        val hour12H = cal[Calendar.HOUR].let { if (it == 0) 12 else it }

        if (isToday == 0) {
            str = ""
        } else if (isYesterday == 1 && useYesterday) {
            str = "Yesterday"
        } else {
            str = "$day ${MONTHS[cal[Calendar.MONTH]]}"
        }

        return "$str ${if (hour12H < 10) "0$hour12H" else hour12H.toString()}:" +
                "${if (cal[Calendar.MINUTE] < 10) "0" + cal[Calendar.MINUTE] else cal[Calendar.MINUTE].toString()}" +
                " ${if (cal[Calendar.HOUR_OF_DAY] > 11) "PM" else "AM"}"
    }
}
