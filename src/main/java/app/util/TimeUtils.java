/*
 * Returns the current epoch milliseconds from a Calendar set to GMT+8; the time zone does not
 * change the instant returned.
 */
package app.util;

import java.util.Calendar;
import java.util.TimeZone;

public class TimeUtils {

    public static long getGmt8Millis() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return calendar.getTimeInMillis();
    }

}
