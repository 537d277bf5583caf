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

    private static Date tomorrowAt(int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, hour);
        return c.getTime();
    }

    private static void pickTime(PublishMessage screen, int row, Date time) {
        screen.findViewById(row).performClick();
        DateHourPicker picker = (DateHourPicker) screen.findViewById(R.id.date_picker);
        picker.setDate(time);
        AppTestSupport.clickText(picker, screen.getString(R.string.ok));
    }

    @Test
    public void aMeetingBooksTheRoomPickedForItsTime() throws Exception {
        AppTestSupport.login("teacher", "teach123");
        PublishMessage screen = Publishing.publish("1041");
        ((TextView) screen.findViewById(R.id.meeting_title)).setText("Parents meeting");
        ((TextView) screen.findViewById(R.id.text)).setText("Term plans");
        pickTime(screen, R.id.start_time_item, tomorrowAt(10));
        pickTime(screen, R.id.end_time_item, tomorrowAt(12));

        screen.findViewById(R.id.address_time_item).performClick();
        final SelectMeetingRoom rooms = Publishing.next(screen);
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(rooms).contains("Meeting Room A"));
        AppTestSupport.clickItem(rooms, "Meeting Room A");
        Publishing.back(screen, rooms);
        assertEquals("Meeting Room A", ((TextView) screen.findViewById(R.id.address_value)).getText().toString());

        screen.findViewById(R.id.title_right_img_btn).performClick();
        AppTestSupport.waitUntil(() -> Publishing.sent("1041").size() == 1);
        JsonObject meeting = Publishing.sent("1041").get(0).getAsJsonObject();
        assertEquals("Parents meeting", meeting.get("title").getAsString());
        assertEquals(4001, meeting.getAsJsonArray("addressDates").get(0).getAsJsonObject().get("roomId").getAsInt());

        // The room's bookings now list the meeting.
        screen.findViewById(R.id.address_time_item).performClick();
        final SelectMeetingRoom again = Publishing.next(screen);
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(again).contains("Meeting Room A"));
        ListView list = (ListView) again.findViewById(R.id.list);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        final MeetingRoomUser bookings = Publishing.next(again);
        String day = cn.soldalix.groups.util.DateUtils.formatDate(tomorrowAt(10));
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(bookings).contains(day));
        assertTrue(AppTestSupport.screenText(bookings).contains("Meeting Room A"));
    }
}
