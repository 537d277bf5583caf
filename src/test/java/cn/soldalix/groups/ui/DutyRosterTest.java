/*
 * Publishes a duty roster as the teacher and checks the whole round trip. On the publish screen
 * for "1066", the test picks two days, confirms they stay checked when the day picker reopens, and
 * picks a member for "Gate duty". It then sends the roster and reads what the server received.
 * Each sub-screen is opened with Publishing.next and handed back with Publishing.back. The school
 * duty table must then show the duty with the member.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;

import android.widget.CheckBox;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.groups.ui.fragment.Publishing;
import cn.soldalix.groups.util.DateUtils;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
public class DutyRosterTest {

    /**
     * Formats the date fromToday days from now with the app's DateUtils, the same form the day
     * picker shows, so day(1) matches tomorrow's row.
     */
    private static String day(int fromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, fromToday);
        return DateUtils.formatDate(c.getTime());
    }

    @Test
    public void teachersArePutOnDutyForThePickedDays() throws Exception {
        AppTestSupport.login("teacher", "teach123");
        final PublishMessage screen = Publishing.publish("1066");
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(screen).contains("Gate duty"));

        screen.findViewById(R.id.item).performClick();
        DutyDayTimeSelect days = Publishing.next(screen);
        AppTestSupport.clickItem(days, day(1));
        AppTestSupport.clickItem(days, day(2));
        days.findViewById(R.id.title_right_img_btn).performClick();
        Publishing.back(screen, days);

        // The picked days are checked when the picker opens again.
        screen.findViewById(R.id.item).performClick();
        DutyDayTimeSelect again = Publishing.next(screen);
        ListView list = (ListView) again.findViewById(R.id.list);
        int checked = 0;
        // Each row is built afresh by the adapter with getView(i, null, list), so rows outside the
        // visible part of the list are counted too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            CheckBox box = (CheckBox) list.getAdapter().getView(i, null, list).findViewById(R.id.checkbox);
            checked += box.isChecked() ? 1 : 0;
        }
        assertEquals(2, checked);
        // Leaving with back, without confirming, must keep the two days already picked, as the two
        // dates sent below show.
        again.onBackPressed();
        Publishing.back(screen, again);

        AppTestSupport.clickItem(screen, "Gate duty");
        final GroupMembers members = Publishing.next(screen);
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(members).contains("Li Ming"));
        AppTestSupport.clickItem(members, "Li Ming");
        members.findViewById(R.id.title_right_img_btn).performClick();
        Publishing.back(screen, members);

        screen.findViewById(R.id.title_right_img_btn).performClick();
        // Waits until exactly one roster has been sent to "1066" before reading it.
        AppTestSupport.waitUntil(() -> Publishing.sent("1066").size() == 1);
        JsonObject roster = Publishing.sent("1066").get(0).getAsJsonObject();
        JsonArray times = roster.getAsJsonArray("addressDates");
        assertEquals(2, times.size());
        // msgJson holds JSON inside a string, so it is parsed a second time. Its first group
        // carries the duty's category id and, as its first person, the user id of the member
        // picked.
        JsonArray persons = JsonParser.parseString(roster.get("msgJson").getAsString()).getAsJsonArray();
        assertEquals(9431, persons.get(0).getAsJsonObject().get("categoryId").getAsInt());
        assertEquals("1001", persons.get(0).getAsJsonObject().getAsJsonArray("persons").get(0).getAsJsonObject()
                .get("userId").getAsString());
        AppTestSupport.waitUntil(screen::isFinishing);

        // The school's duty table shows the roster's duty and who is on it.
        final SchoolDutyTable table = Robolectric.buildActivity(SchoolDutyTable.class,
                SchoolDutyTable.buildIntent(screen, "100001", "Sunshine Primary School", "2001")).setup().get();
        // The newlines around both values make them match whole lines, with the member directly
        // under the duty.
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(table).contains("\nGate duty\nLi Ming\n"));
    }
}
