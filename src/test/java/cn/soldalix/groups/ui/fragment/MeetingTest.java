/*
 * Checks that publishing a meeting books a room. Times are set through the DateHourPicker, a room
 * is picked from SelectMeetingRoom, and the sent message carries the room id and booked hours. A
 * second meeting then sees the room marked booked for overlapping hours and free for later ones. A
 * long press on the room opens MeetingRoomUser listing the first booking. rooms returns only once
 * the list shows its rooms.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.groups.ui.MeetingRoomUser;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.SelectMeetingRoom;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
public class MeetingTest {

    /**
     * Only the day and hour change; minutes and seconds stay as they are now. So the whole hours
     * checked later come from the app, not from this date.
     */
    private static Date tomorrowAt(int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, hour);
        return c.getTime();
    }

    /**
     * Opens the picker from the given row, sets the date on it and confirms with its OK button.
     */
    private static void pickTime(PublishMessage screen, int row, Date time) {
        screen.findViewById(row).performClick();
        DateHourPicker picker = (DateHourPicker) screen.findViewById(R.id.date_picker);
        picker.setDate(time);
        AppTestSupport.clickText(picker, screen.getString(R.string.ok));
    }

    /** Opens the room list for the times picked, once it shows its rooms. */
    private static SelectMeetingRoom rooms(PublishMessage screen) throws Exception {
        screen.findViewById(R.id.address_time_item).performClick();
        final SelectMeetingRoom rooms = Publishing.next(screen);
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(rooms).contains("Meeting Room A"));
        return rooms;
    }

    @Test
    public void aMeetingBooksTheRoomForItsHoursAndTheRoomListMarksItBookedThen() throws Exception {
        AppTestSupport.login("teacher", "teach123");
        PublishMessage screen = Publishing.publish("1041");
        ((TextView) screen.findViewById(R.id.meeting_title)).setText("Parents meeting");
        ((TextView) screen.findViewById(R.id.text)).setText("Term plans");
        pickTime(screen, R.id.start_time_item, tomorrowAt(9));
        pickTime(screen, R.id.end_time_item, tomorrowAt(10));
        SelectMeetingRoom rooms = rooms(screen);
        AppTestSupport.clickItem(rooms, "Meeting Room A");
        // Hands the room list's result back to the publish screen, which then shows the room's
        // name.
        Publishing.back(screen, rooms);
        assertEquals("Meeting Room A", ((TextView) screen.findViewById(R.id.address_value)).getText().toString());

        screen.findViewById(R.id.title_right_img_btn).performClick();
        AppTestSupport.waitUntil(() -> Publishing.sent("1041").size() == 1);
        JsonObject meeting = Publishing.sent("1041").get(0).getAsJsonObject();
        assertEquals("Parents meeting", meeting.get("title").getAsString());
        JsonObject booking = meeting.getAsJsonArray("addressDates").get(0).getAsJsonObject();
        assertEquals(4001, booking.get("roomId").getAsInt());
        // formatDate gives the day part. The booking's times add the hour to it, such as day + "
        // 09:00:00".
        String day = cn.soldalix.groups.util.DateUtils.formatDate(tomorrowAt(9));
        assertEquals(day + " 09:00:00", booking.get("startTime").getAsString());
        assertEquals(day + " 10:00:00", booking.get("endTime").getAsString());

        // The next meeting finds the room booked from 9 to 11, and free from 14 to 16.
        PublishMessage next = Publishing.publish("1041");
        pickTime(next, R.id.start_time_item, tomorrowAt(9));
        pickTime(next, R.id.end_time_item, tomorrowAt(11));
        rooms = rooms(next);
        // Hours 9 to 11 overlap the booked 9 to 10, so the row carries the booked mark.
        assertTrue(AppTestSupport.listText(rooms).contains("Meeting Room A (booked at this time)\n"));
        rooms.onBackPressed();
        Publishing.back(next, rooms);
        // End is moved first, so start never lies after end in between. The other order would pass
        // through start 14 with end 11.
        pickTime(next, R.id.end_time_item, tomorrowAt(16));
        pickTime(next, R.id.start_time_item, tomorrowAt(14));
        final SelectMeetingRoom free = rooms(next);
        // From 14 to 16 nothing overlaps, so the first row is the room's plain name.
        assertTrue(AppTestSupport.listText(free).startsWith("Meeting Room A\n"));

        // The room's bookings list the first meeting's hours.
        ListView list = (ListView) free.findViewById(R.id.list);
        // Calls the list's long-click listener directly on the first row, position 0.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        final MeetingRoomUser bookings = Publishing.next(free);
        // The booking is listed as its start and end joined by " to ", both on tomorrow's date.
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(bookings).contains(day + " 09:00:00 to " + day + " 10:00:00"));
        assertTrue(AppTestSupport.screenText(bookings).contains("Meeting Room A"));
    }
}
