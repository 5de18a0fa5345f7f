package com.drarevan.lib.util;

import java.util.Calendar;
import java.util.Date;

/** Date arithmetic. */
public final class DateUtils {

    private DateUtils() {
    }

    /** Whole years elapsed from one date to the other (an age). */
    public static int getYearsDiff(Date from, Date to) {
        Calendar a = getCalendar(from);
        Calendar b = getCalendar(to);
        int years = b.get(Calendar.YEAR) - a.get(Calendar.YEAR);
        if (b.get(Calendar.MONTH) < a.get(Calendar.MONTH)
                || (b.get(Calendar.MONTH) == a.get(Calendar.MONTH)
                && b.get(Calendar.DAY_OF_MONTH) < a.get(Calendar.DAY_OF_MONTH))) {
            years--;
        }
        return years;
    }

    /** A calendar in the default zone set to the date, or to now for null. */
    public static Calendar getCalendar(Date date) {
        Calendar cal = Calendar.getInstance();
        if (date != null) {
            cal.setTime(date);
        }
        return cal;
    }
}
