/*
 * Converts between epoch milliseconds and text of the form yyyy-MM-dd HH:mm:ss, with
 * formatCalendar routing through formatTime. A new SimpleDateFormat is built on each call, so no
 * formatter state is shared between calls. Formatting and parsing use the device's default time
 * zone, because the formatter's zone is never set.
 */
package app.lock

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * 日期工具类
 */
class DateUtils {

    companion object {

        fun formatCalendar(calendar: Calendar): String {
            return formatTime(calendar.timeInMillis)
        }

        fun getGMT8Millis(): Long {
            val calendar = Calendar.getInstance()
            calendar.timeZone = TimeZone.getTimeZone("GMT+8")
            return calendar.timeInMillis
        }

        fun getGMTMillis(): Long {
            val calendar = Calendar.getInstance()
            calendar.timeZone = TimeZone.getTimeZone("GMT")
            return calendar.timeInMillis
        }

        /**
         * A null string yields 0. Text that does not match the pattern makes parse throw
         * ParseException.
         */
        fun parseDateTime(date: String?): Long? {
            if (date == null) {
                return 0
            }
            val formater = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
            return formater.parse(date)?.time
        }

        fun formatTime(time: Long?): String {
            if (time == null) {
                return ""
            }
            val formater = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
            return formater.format(Date(time))
        }
    }
}
