package cn.soldalix.groups.ui.view.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.Calendar;
import java.util.Date;

import cn.soldalix.groups.logic.transport.data.DutyDayItem;
import cn.soldalix.groups.util.DateUtils;
import cn.soldalix.hn.yhqjyj.R;

/**
 * Picks a day, a week or a month as a range of dates: the range of the kind last set that holds
 * the date picked. Kinds are the range types of {@link DutyDayItem}: 0 day, 1 week (Monday to
 * Sunday), 2 month. With more than one pick type the person can switch between them.
 */
public class DayWeekMonthPicker extends PickerBase implements RadioGroup.OnCheckedChangeListener {

    public static final int TYPE_DAY = 0;
    public static final int TYPE_WEEK = 1;
    public static final int TYPE_MONTH = 2;

    private static final int[] TYPE_NAMES = {R.string.ui_blocks_b_day, R.string.ui_blocks_b_week,
            R.string.ui_blocks_b_month};

    private final RadioGroup typeGroup;
    private final android.widget.DatePicker datePicker;
    private int type = TYPE_DAY;

    public DayWeekMonthPicker(Context context) {
        this(context, null);
    }

    public DayWeekMonthPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        typeGroup = new RadioGroup(context);
        typeGroup.setOrientation(HORIZONTAL);
        typeGroup.setOnCheckedChangeListener(this);
        addView(typeGroup, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        datePicker = new android.widget.DatePicker(context);
        datePicker.setCalendarViewShown(false);
        addView(datePicker, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Starts the picker on today. */
    public void init() {
        setDate(new Date());
    }

    /** Sets the kinds of range the person may choose between; one kind shows no choice. */
    public void setPickTypes(int[] types) {
        typeGroup.removeAllViews();
        if (types.length > 1) {
            for (int t : types) {
                RadioButton button = new RadioButton(getContext());
                button.setId(t + 1);
                button.setText(TYPE_NAMES[t]);
                typeGroup.addView(button);
            }
            typeGroup.check(type + 1);
        } else if (types.length == 1) {
            type = types[0];
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId > 0) {
            type = checkedId - 1;
        }
    }

    public void setDate(Date date) {
        Calendar c = Calendar.getInstance();
        if (date != null) {
            c.setTime(date);
        }
        datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    /** Shows the given range: its kind and its first day. */
    public void setDutyDayItem(DutyDayItem item) {
        type = item.getType();
        if (typeGroup.getChildCount() > 0) {
            typeGroup.check(type + 1);
        }
        setDate(item.getStartDate());
    }

    /** The range of the current kind that holds the date picked. */
    public DutyDayItem getDutyDayItem() {
        Calendar start = Calendar.getInstance();
        start.clear();
        start.setFirstDayOfWeek(Calendar.MONDAY);
        start.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        start.getTimeInMillis();
        Calendar end = (Calendar) start.clone();
        if (type == TYPE_WEEK) {
            start.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            end.setTime(start.getTime());
            end.add(Calendar.DAY_OF_MONTH, 6);
        } else if (type == TYPE_MONTH) {
            start.set(Calendar.DAY_OF_MONTH, 1);
            end.set(Calendar.DAY_OF_MONTH, end.getActualMaximum(Calendar.DAY_OF_MONTH));
        }
        DutyDayItem item = new DutyDayItem();
        item.setType(type);
        item.setStartDate(start.getTime());
        item.setEndDate(end.getTime());
        // Its name, as the screens show it: the day, or the range's first and last days.
        String first = DateUtils.formatDate(start.getTime());
        item.setName(type == TYPE_DAY ? first : first + " - " + DateUtils.formatDate(end.getTime()));
        return item;
    }
}
