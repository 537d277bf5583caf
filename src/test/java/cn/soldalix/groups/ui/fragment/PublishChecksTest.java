/*
 * Checks what the publish screens refuse before sending. A meeting is refused without a title,
 * without a start time, with an end before its start, or without a room. A leave message is
 * refused without its person, and a roster without its days. send waits past the one-tap-a-second
 * limit, clears earlier toasts and checks the toast its tap raises. pickTime sets tomorrow at the
 * given hour.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.hn.yhqjyj.R;

/** What the publish screens refuse before anything is sent. */
@RunWith(RobolectricTestRunner.class)
public class PublishChecksTest {

    /** Taps send as a user would, a second after the last tap (the button takes one a second). */
    private static void send(PublishMessage screen, int expected) throws Exception {
        Thread.sleep(1100);
        // Clearing first means a toast from an earlier step cannot pass for this tap's.
        ShadowToast.reset();
        screen.findViewById(R.id.title_right_img_btn).performClick();
        assertEquals(screen.getString(expected), ShadowToast.getTextOfLatestToast());
    }

    private static void pickTime(PublishMessage screen, int row, int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, hour);
        Date time = c.getTime();
        screen.findViewById(row).performClick();
        DateHourPicker picker = (DateHourPicker) screen.findViewById(R.id.date_picker);
        picker.setDate(time);
        AppTestSupport.clickText(picker, screen.getString(R.string.ok));
    }

    @Test
    public void aMeetingNeedsATitleTimesInOrderAndARoomALeaveItsPersonAndARosterItsDays() throws Exception {
        AppTestSupport.login("teacher", "teach123");
        PublishMessage meeting = Publishing.publish("1041");
        ((TextView) meeting.findViewById(R.id.text)).setText("Term plans");
        send(meeting, R.string.meeting_name_empty_toast);
        ((TextView) meeting.findViewById(R.id.meeting_title)).setText("Parents meeting");
        send(meeting, R.string.meeting_start_time_toast);
        pickTime(meeting, R.id.start_time_item, 12);
        // pickTime does not clear toasts, so the reset here makes sure the check reads the toast
        // raised by setting the end.
        ShadowToast.reset();
        // An end at 10 before the start at 12 on the same day raises the end-before-start toast at
        // pick time, not at send.
        pickTime(meeting, R.id.end_time_item, 10);
        assertEquals(meeting.getString(R.string.meeting_end_before_start_toast), ShadowToast.getTextOfLatestToast());
        pickTime(meeting, R.id.end_time_item, 14);
        send(meeting, R.string.meeting_address_empty_toast);
        // After all these refusals, nothing of type 1041 has been sent.
        assertEquals(0, Publishing.sent("1041").size());

        send(Publishing.publish("1050"), R.string.leave_person_tip);

        PublishMessage roster = Publishing.publish("1066");
        ShadowToast.reset();
        // The roster is tapped directly, without send's pause, and must raise the day-selection
        // toast.
        roster.findViewById(R.id.title_right_img_btn).performClick();
        assertEquals(roster.getString(R.string.duty_time_select_toast), ShadowToast.getTextOfLatestToast());
    }
}
