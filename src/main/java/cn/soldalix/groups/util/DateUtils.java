package cn.soldalix.groups.util;

import android.content.Context;

import cn.soldalix.groups.logic.transport.data.DutyDayItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the server writes them ("yyyy-MM-dd HH:mm:ss", or "yyyy-MM-dd" for a day) and as the
 * screens show them.
 */
public class DateUtils {

    private static final String DAY = "yyyy-MM-dd";
    private static final String SECOND = "yyyy-MM-dd HH:mm:ss";
    private static final String MINUTE = "yyyy-MM-dd HH:mm";

    protected DateUtils() {
    }

    private static String format(String pattern, Date date) {
        return date == null ? null : new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /**
     * Reads "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" or milliseconds since 1970;
     * null for anything else.
     */
    public static Date parse(String text) {
        if (text == null || text.trim().length() == 0) {
            return null;
        }
        String s = text.trim();
        if (s.matches("\\d{11,}")) {
            return new Date(Long.parseLong(s));
        }
        for (String pattern : new String[] {SECOND, MINUTE, DAY}) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
                f.setLenient(false);
                return f.parse(s);
            } catch (ParseException e) {
                // tries the next, shorter pattern
            }
        }
        return null;
    }

    /**
     * The server's form of a time, "yyyy-MM-dd HH:mm:ss".
     */
    public static String format(Date date) {
        return format(SECOND, date);
    }

    public static String formatServerTime(Date date) {
        return format(SECOND, date);
    }

    public static String toTimeString(Date date) {
        return format(SECOND, date);
    }

    /**
     * The day of a date, "yyyy-MM-dd".
     */
    public static String formatDate(Date date) {
        return format(DAY, date);
    }

    public static String formatDate(long millis) {
        return format(DAY, new Date(millis));
    }

    public static String formatServerDate(Date date) {
        return format(DAY, date);
    }

    public static String formatDisplayDate(Date date) {
        return format(DAY, date);
    }

    /**
     * Day and minute, "yyyy-MM-dd HH:mm".
     */
    public static String formatDateTime(Date date) {
        return format(MINUTE, date);
    }

    public static String formatForDisplay(Date date) {
        return format(MINUTE, date);
    }

    public static String formatTime(long millis) {
        return format(MINUTE, new Date(millis));
    }

    /**
     * Day and time in the device's own style.
     */
    public static String formatDateTime(Context context, long millis) {
        return android.text.format.DateUtils.formatDateTime(context, millis,
                android.text.format.DateUtils.FORMAT_SHOW_DATE | android.text.format.DateUtils.FORMAT_SHOW_YEAR
                        | android.text.format.DateUtils.FORMAT_SHOW_TIME);
    }

    /**
     * When a message was sent: the time alone for today, else the day and the time.
     */
    public static String formatTime(Context context, long millis) {
        int flags = android.text.format.DateUtils.FORMAT_SHOW_TIME;
        if (!android.text.format.DateUtils.isToday(millis)) {
            flags |= android.text.format.DateUtils.FORMAT_SHOW_DATE;
        }
        return android.text.format.DateUtils.formatDateTime(context, millis, flags);
    }

    /**
     * Whole days from the first to the second "yyyy-MM-dd" day (negative when the second is
     * earlier); 0 when either cannot be read.
     */
    public static int daysBetween(String first, String second) {
        Date from = parse(first);
        Date to = parse(second);
        if (from == null || to == null) {
            return 0;
        }
        long diff = startOfDay(to).getTimeInMillis() - startOfDay(from).getTimeInMillis();
        return (int) Math.round(diff / (24.0 * 60 * 60 * 1000));
    }

    private static Calendar startOfDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /**
     * The last millisecond of the date's day.
     */
    public static Date endOfDay(Date date) {
        Calendar c = startOfDay(date);
        c.add(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MILLISECOND, -1);
        return c.getTime();
    }

    /**
     * A new contract starts on the given day.
     */
    public static Date defaultStartDate(Date today) {
        return startOfDay(today).getTime();
    }

    /**
     * A new contract runs for one year: it ends the day before the same day next year.
     */
    public static Date defaultEndDate(Date today) {
        Calendar c = startOfDay(today);
        c.add(Calendar.YEAR, 1);
        c.add(Calendar.DAY_OF_MONTH, -1);
        return c.getTime();
    }

    /**
     * Monday 00:00 of the date's week.
     */
    public static Date getWeekStart(Date date) {
        Calendar c = startOfDay(date);
        int offset = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        c.add(Calendar.DAY_OF_MONTH, -offset);
        return c.getTime();
    }

    /**
     * The last millisecond of the Sunday that ends the date's week.
     */
    public static Date getWeekEnd(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(getWeekStart(date));
        c.add(Calendar.DAY_OF_MONTH, 6);
        return endOfDay(c.getTime());
    }

    /**
     * True when the end time has passed; a time that cannot be read never has.
     */
    public static boolean isOutdated(String endTime) {
        Date end = parse(endTime);
        return end != null && end.before(new Date());
    }

    /**
     * The duty day that lies index days after the date: its time is the day, "yyyy-MM-dd", and
     * it runs from the day's first to its last millisecond.
     */
    public static DutyDayItem buildDutyDay(Context context, Date date, int index) {
        Calendar c = startOfDay(date);
        c.add(Calendar.DAY_OF_MONTH, index);
        DutyDayItem item = new DutyDayItem();
        item.setTime(formatDate(c.getTime()));
        item.setStartTime(c.getTimeInMillis());
        item.setEndTime(endOfDay(c.getTime()).getTime());
        return item;
    }
}
