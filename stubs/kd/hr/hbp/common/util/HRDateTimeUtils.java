// Stand-in for the host platform: date helpers.
package kd.hr.hbp.common.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Day arithmetic and truncation use a Calendar in the JVM's default time zone and locale.
 */
public class HRDateTimeUtils {
    public static Date addDay(Date date, long days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, (int) days);
        return calendar.getTime();
    }

    /** The same day at 00:00. */
    public static Date truncateDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /** Today at 00:00. */
    public static Date getNowDate() {
        return truncateDate(new Date());
    }
}
