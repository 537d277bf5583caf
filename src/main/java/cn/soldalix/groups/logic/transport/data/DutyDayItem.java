/*
 * Describes a picked day or range for a duty or week plan in several forms at once. These are the
 * day as text, the start and end as long values and again as Date objects, a name, and an int
 * type. Each setter changes only its own field, so a caller that changes one form must update the
 * others itself. DutyTimeData holds a list of these items and serializes it.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.Date;

/**
 * A day or range of days picked for a duty or a week plan.
 */
public class DutyDayItem {

    /**
     * The day, as a date text; it also identifies the item.
     */
    private String time;

    private String name;

    /**
     * Kept apart from startDate; setting one leaves the other unchanged.
     */
    private long startTime;

    private long endTime;

    private Date startDate;

    private Date endDate;

    /**
     * A primitive int, so it is 0 when never set.
     */
    private int type;

    public final String getTime() {
        return time;
    }

    /**
     * A second name for getTime; both read the same field.
     */
    public final String getDay() {
        return time;
    }

    public final void setTime(String time) {
        this.time = time;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final long getStartTime() {
        return startTime;
    }

    public final void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public final long getEndTime() {
        return endTime;
    }

    public final void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public final Date getStartDate() {
        return startDate;
    }

    public final void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public final Date getEndDate() {
        return endDate;
    }

    public final void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public final int getType() {
        return type;
    }

    public final void setType(int type) {
        this.type = type;
    }
}
