/*
 * Drives the PublishMessage screen through three requests a teacher sends to the school head: a
 * purchase approval (type 1001), a repairs work item (1039) and a sick leave (1063). Each is
 * addressed through the type picker and member list that address() opens. sent() polls the
 * server's search API as the teacher until a message of the type exists, so each check sees what
 * actually arrived there. The test then logs the teacher out and opens the school's feed as the
 * head. The head approves all three, and each stored message must then record that approval in its
 * msgJson.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.ui.fragment.Publishing;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
public class ApprovalTest {

    /**
     * Opens the publish screen for group 100001 of school 2001 with the given message type; the
     * other arguments are passed as they stand.
     */
    private static PublishMessage publish(String type) {
        return Robolectric.buildActivity(PublishMessage.class, PublishMessage.buildIntentWithType(
                RuntimeEnvironment.getApplication(), "2001", "100001", "Sunshine Primary School", "4", type))
                .setup().get();
    }

    /** The teacher's request of the type, once the server has it. */
    private static JsonObject sent(String type) throws Exception {
        String query = "{\"groupId\":\"100001\",\"type\":\"" + type + "\"}";
        // Sending completes apart from this thread, so the search is repeated until at least one
        // message of the type is found.
        AppTestSupport.waitUntil(() -> AppTestSupport.call("teacher", "teach123", "/rest/message/search.json", query)
                .getAsJsonArray("messages").size() > 0);
        // Searches once more and takes the first message. The test sends one message of each type,
        // so this is the one just sent.
        return AppTestSupport.call("teacher", "teach123", "/rest/message/search.json", query)
                .getAsJsonArray("messages").get(0).getAsJsonObject();
    }

    /** Picks the kind (approval, work or leave type) and the head as the one who answers. */
    private static void address(PublishMessage screen, String kind) throws Exception {
        // The click starts SelectApprovalType. Publishing.next returns that screen so the test can
        // drive it, and after Publishing.back the choice shows on the publish screen, as the
        // checks in the test confirm.
        screen.findViewById(R.id.approval_type_view).performClick();
        final SelectApprovalType types = Publishing.next(screen);
        AppTestSupport.waitUntil(() -> AppTestSupport.listText(types).contains(kind));
        AppTestSupport.clickItem(types, kind);
        Publishing.back(screen, types);
        screen.findViewById(R.id.approval_person_view).performClick();
        final GroupMembers members = Publishing.next(screen);
        // The members load from the server, so the test waits until the head's name is listed
        // before picking it.
        AppTestSupport.waitUntil(() -> AppTestSupport.listText(members).contains("Zhao Hua"));
        AppTestSupport.clickItem(members, "Zhao Hua");
        members.findViewById(R.id.title_right_img_btn).performClick();
        Publishing.back(screen, members);
    }

    /**
     * Opens the time row, sets the picker to now plus the given hours, and confirms with OK.
     */
    private static void pickTime(PublishMessage screen, int row, int hoursFromNow) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.HOUR_OF_DAY, hoursFromNow);
        screen.findViewById(row).performClick();
        DateHourPicker picker = (DateHourPicker) screen.findViewById(R.id.date_picker);
        picker.setDate(c.getTime());
        AppTestSupport.clickText(picker, screen.getString(R.string.ok));
    }

    @Test
    public void teacherAsksTheHeadForAnApprovalAWorkItemAndLeave() throws Exception {
        AppTestSupport.login("teacher", "teach123");

        PublishMessage approval = publish("1001");
        ((TextView) approval.findViewById(R.id.text)).setText("Ten new footballs");
        // Sending before a type is picked is refused with this toast, so nothing reaches the
        // server yet.
        approval.findViewById(R.id.title_right_img_btn).performClick();
        assertEquals("Pick the Approval type", ShadowToast.getTextOfLatestToast());
        address(approval, "Purchase");
        assertEquals("Purchase", ((TextView) approval.findViewById(R.id.approval_type)).getText().toString());
        assertEquals("Zhao Hua", ((TextView) approval.findViewById(R.id.approval_person)).getText().toString());
        Thread.sleep(1000);
        approval.findViewById(R.id.title_right_img_btn).performClick();
        AppTestSupport.waitUntil(approval::isFinishing);
        JsonObject sent = sent("1001");
        assertEquals("Purchase", sent.get("title").getAsString());
        assertEquals("Ten new footballs", sent.get("content").getAsString());
        // 1004 is the user id that the first recipient carries once Zhao Hua is picked in
        // address().
        assertEquals(1004, sent.getAsJsonArray("toUsers").get(0).getAsJsonObject().get("userId").getAsInt());

        PublishMessage work = publish("1039");
        address(work, "Repairs");
        ((TextView) work.findViewById(R.id.text)).setText("The projector in room 3 is broken");
        work.findViewById(R.id.title_right_img_btn).performClick();
        AppTestSupport.waitUntil(work::isFinishing);
        assertEquals("Repairs", sent("1039").get("title").getAsString());

        PublishMessage leave = publish("1063");
        address(leave, "Sick leave");
        pickTime(leave, R.id.start_time_item, 24);
        pickTime(leave, R.id.end_time_item, 48);
        ((TextView) leave.findViewById(R.id.text)).setText("Doctor's appointment");
        leave.findViewById(R.id.title_right_img_btn).performClick();
        AppTestSupport.waitUntil(leave::isFinishing);
        sent = sent("1063");
        assertEquals("Sick leave", sent.get("title").getAsString());
        // One entry each for the start and end time picked above.
        assertEquals(2, sent.getAsJsonArray("times").size());
        assertEquals(1004, sent.getAsJsonArray("toUsers").get(0).getAsJsonObject().get("userId").getAsInt());
        // The leave's text gives its hours as well as its days.
        assertTrue(sent.get("content").getAsString(), sent.get("content").getAsString().matches(
                "From \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d to \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\. Doctor's appointment"));

        // The head, whom the three requests are for (they are private), finds them in the feed and approves each.
        UserManager.logout(RuntimeEnvironment.getApplication());
        // Logs in as the head and opens the school's feed, where the private requests addressed to
        // the head must show.
        final Main main = AppTestSupport.openGroup("head", "head123", "Sunshine Primary School");
        AppTestSupport.waitUntil(() -> AppTestSupport.listText(main).contains("Doctor's appointment")
                && AppTestSupport.listText(main).contains("room 3") && AppTestSupport.listText(main).contains("footballs"));
        ListView feed = (ListView) main.findViewById(R.id.content_frame).findViewById(android.R.id.list);
        // Clicks the first three rows after any header views. The three requests are expected to
        // be there, and each is approved with OK.
        for (int i = 0; i < 3; i++) {
            shadowOf(feed).performItemClick(feed.getHeaderViewsCount() + i);
            final ViewMessage request = Publishing.next(main);
            AppTestSupport.clickText(request.getWindow().getDecorView(), "OK");
            AppTestSupport.waitUntil(request::isFinishing);
        }
        for (String type : new String[]{"1001", "1039", "1063"}) {
            // Every request now holds the approver and the approval text in its msgJson, the same
            // for all three types.
            assertEquals("{\"users\":[{\"userId\":\"1004\",\"name\":\"Zhao Hua\"}],\"approval\":\"Zhao Hua: Approved.\"}",
                    sent(type).get("msgJson").getAsString());
        }
    }
}
