/*
 * Shows the time of a meeting as one line of text, built from a format string resource, and makes
 * the view visible whenever a meeting is set.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.soldalix.groups.logic.model.CompactInfoSource;
import cn.soldalix.hn.yhqjyj.R;

/**
 * The time of the meeting a message announces.
 */
public class MeetingTimeView extends TextView {

    public MeetingTimeView(Context context) {
        super(context);
    }

    public MeetingTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the meeting's time. */
    public void setMeeting(CompactInfoSource.Meeting meeting) {
        String time = meeting.getTime();
        // A null time is passed as an empty string, so the formatted label still shows instead of
        // the word null.
        setText(getContext().getString(R.string.ui_blocks_b_meeting_time_fmt, time != null ? time : ""));
        setVisibility(VISIBLE);
    }
}
