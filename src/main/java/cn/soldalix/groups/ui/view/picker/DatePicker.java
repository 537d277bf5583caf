package cn.soldalix.groups.ui.view.picker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The date picker of the publish screens, which may leave out the time of day.
 */
public class DatePicker extends DatePickerBase {

    public DatePicker(Context context) {
        super(context);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDateOnly(boolean dateOnly) {
        setShowTime(!dateOnly);
    }
}
