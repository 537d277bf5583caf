/*
 * Walks a teacher through the plan, work-log and meeting-note publish screens, keyed by message
 * types "1034", "1035" and "1012". The plan is refused until its period is picked. Once sent, its
 * title is built from the picked week. Its card in Main offers a row that opens a type "1035"
 * publish screen, and the log sent from it is stored under the plan. logs reads the plan's detail
 * and parses the logs array inside its msgJson string. A log with no plan and a meeting note are
 * then sent and checked for their fixed titles.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.groups.ui.fragment.Publishing;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
public class WeekPlanTest {

    /** The plan and the logs written under it, as its card shows them. */
    private static JsonArray logs(String planId) throws Exception {
        JsonObject plan = AppTestSupport.call("teacher", "teach123", "/rest/message/detail/" + planId + ".json", null)
                .getAsJsonArray("messages").get(0).getAsJsonObject();
        // msgJson is itself a JSON string, so it is parsed a second time to reach the logs array.
        return JsonParser.parseString(plan.get("msgJson").getAsString()).getAsJsonObject().getAsJsonArray("logs");
    }

    @Test
    public void teacherPlansHisWeekWritesALogUnderItAndKeepsMeetingNotes() throws Exception {
        final Main main = AppTestSupport.openGroup("teacher", "teach123", "Grade 3 Class 1");
        final PublishMessage plan = Publishing.publish("1034");
        ((TextView) plan.findViewById(R.id.text)).setText("Fractions and the class trip");
        plan.findViewById(R.id.title_right_img_btn).performClick();
        // The first tap, with text but no period, is refused with this toast and sends nothing.
        assertEquals("Pick the period of the plan", ShadowToast.getTextOfLatestToast());
        plan.findViewById(R.id.week_item).performClick();
        // Confirms the picker with OK, keeping whatever date it shows.
        AppTestSupport.clickText(plan.findViewById(R.id.date_picker), plan.getString(R.string.ok));
        final TextView week = (TextView) plan.findViewById(R.id.week_item_value);
        AppTestSupport.waitUntil(() -> week.length() > 0);
        final long later = System.currentTimeMillis() + 1000; // the send button takes one press a second
        // Busy-waits past that second, so the second press is not ignored.
        AppTestSupport.waitUntil(() -> System.currentTimeMillis() > later);
        plan.findViewById(R.id.title_right_img_btn).performClick();
        AppTestSupport.waitUntil(plan::isFinishing);
        AppTestSupport.waitUntil(() -> Publishing.sent("1034").size() == 1);
        JsonObject sent = Publishing.sent("1034").get(0).getAsJsonObject();
        // The title is the week label plus " plan". For example, a week shown as "W" gives "W
        // plan".
        assertEquals(week.getText() + " plan", sent.get("title").getAsString());
        String planId = sent.get("id").getAsString();

        // The plan's card offers its writer a row to write the day's log under it.
        AppTestSupport.waitUntil(() -> AppTestSupport.listText(main).contains("Fractions and the class trip"));
        AppTestSupport.clickText(main.getWindow().getDecorView(), main.getString(R.string.ui_blocks_b2_add_log));
        // peek leaves the intent in the shadow's queue, so Publishing.next can still take it to
        // build the screen.
        Intent write = org.robolectric.Shadows.shadowOf(main).peekNextStartedActivity();
        assertEquals("1035", write.getStringExtra("message_type"));
        final PublishMessage log = Publishing.next(main);
        assertTrue(AppTestSupport.screenText(log).startsWith("Work log\n"));
        ((TextView) log.findViewById(R.id.text)).setText("Marked the fraction tests");
        log.findViewById(R.id.title_right_img_btn).performClick();
        AppTestSupport.waitUntil(log::isFinishing);
        // The array reaches two entries once the new log is stored, and the new log is the second.
        AppTestSupport.waitUntil(() -> logs(planId).size() == 2);
        assertEquals("Marked the fraction tests", logs(planId).get(1).getAsJsonObject().get("content").getAsString());

        // A log opened from the apps panel, with no plan, is titled too and closes once sent.
        final PublishMessage loose = Publishing.publish("1035");
        assertTrue(AppTestSupport.screenText(loose).startsWith("Work log\n"));
        ((TextView) loose.findViewById(R.id.text)).setText("Tidied the science corner");
        loose.findViewById(R.id.title_right_img_btn).performClick();
        AppTestSupport.waitUntil(loose::isFinishing);
        // A log sent without a plan still gets the fixed "Work log" title.
        assertEquals("Work log", Publishing.sent("1035").get(0).getAsJsonObject().get("title").getAsString());

        final PublishMessage note = Publishing.publish("1012");
        ((TextView) note.findViewById(R.id.text)).setText("Agreed on the trip budget");
        note.findViewById(R.id.title_right_img_btn).performClick();
        AppTestSupport.waitUntil(note::isFinishing);
        AppTestSupport.waitUntil(() -> Publishing.sent("1012").size() == 1);
        JsonObject notes = Publishing.sent("1012").get(0).getAsJsonObject();
        // Meeting notes get a fixed title too, with the typed text kept as the content.
        assertEquals("Meeting notes", notes.get("title").getAsString());
        assertEquals("Agreed on the trip budget", notes.get("content").getAsString());
    }
}
