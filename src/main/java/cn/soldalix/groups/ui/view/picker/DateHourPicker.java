/*
 * Adds a date picker and a 0 to 23 hour number picker to this view; setDate spreads a Date over
 * the two and getDate joins them back into one Date in the default time zone.
 */
package cn.soldalix.groups.ui.view.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Picks a date and an hour of that day.
 */
public class DateHourPicker extends PickerBase {

    private final android.widget.DatePicker datePicker;
    private final NumberPicker hourPicker;

    public DateHourPicker(Context context) {
        this(context, null);
    }

    public DateHourPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        datePicker = new android.widget.DatePicker(context);
        datePicker.setCalendarViewShown(false);
        addView(datePicker, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        hourPicker = new NumberPicker(context);
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        addView(hourPicker, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Starts the picker on the current hour. */
    public void init() {
        setDate(new Date());
    }

    public void setDate(Date date) {
        Calendar c = Calendar.getInstance();
        // A null date leaves the calendar on now, so setDate(null) does what init does.
        if (date != null) {
            c.setTime(date);
        }
        // Calendar months count from 0, as the date picker's do, so the month passes over
        // unchanged.
        datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        hourPicker.setValue(c.get(Calendar.HOUR_OF_DAY));
    }

    /** The date and hour picked, on the hour. */
    public Date getDate() {
        Calendar c = Calendar.getInstance();
        // Clearing first zeroes the seconds and milliseconds that set leaves alone, so hour 14
        // gives 14:00:00.000 of the day picked.
        c.clear();
        c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), hourPicker.getValue(), 0);
        return c.getTime();
    }
}
