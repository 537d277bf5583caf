/*
 * Shows a platform date picker without its calendar view and a 24-hour time picker below the
 * cancel and OK bar of PickerBase. setDate copies a date into both, and getDate builds one back
 * from them. getDate takes the hour and minute only while the time picker is visible, so
 * setShowTime decides whether the result carries a time.
 */
package cn.soldalix.groups.ui.view.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Picks a date and, unless the time is turned off, a time of day.
 */
public class DatePickerBase extends PickerBase {

    private final android.widget.DatePicker datePicker;
    private final TimePicker timePicker;

    public DatePickerBase(Context context) {
        this(context, null);
    }

    public DatePickerBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        datePicker = new android.widget.DatePicker(context);
        datePicker.setCalendarViewShown(false);
        addView(datePicker, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        timePicker = new TimePicker(context);
        timePicker.setIs24HourView(true);
        addView(timePicker, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setDate(Date date) {
        Calendar c = Calendar.getInstance();
        // A null date leaves the calendar at the current moment.
        if (date != null) {
            c.setTime(date);
        }
        datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(c.get(Calendar.MINUTE));
    }

    /** The date picked; at midnight while the time is off. */
    public Date getDate() {
        Calendar c = Calendar.getInstance();
        // Clearing zeroes every field, so seconds and milliseconds are 0, and with the time hidden
        // the result is midnight, e.g. 5 March 00:00:00.000.
        c.clear();
        c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        if (timePicker.getVisibility() == VISIBLE) {
            c.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
            c.set(Calendar.MINUTE, timePicker.getCurrentMinute());
        }
        return c.getTime();
    }

    /** Shows or hides the time of day. */
    public void setShowTime(boolean show) {
        timePicker.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Same as setShowTime, as is setTimeVisible.
     */
    public void setTimeEnabled(boolean enabled) {
        setShowTime(enabled);
    }

    public void setTimeVisible(boolean visible) {
        setShowTime(visible);
    }
}
