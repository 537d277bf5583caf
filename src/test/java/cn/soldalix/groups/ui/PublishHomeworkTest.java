/*
 * Checks the homework side of publishing in a group. The publish menu's Set homework item leads to
 * a chooser of homework kinds; picking Recitation starts a screen for message type 1059 and closes
 * the chooser. The Homework kind is then published with a category picked from
 * SelectHomeworkCategory. The sent message is read back from the server through Publishing.sent,
 * and a fresh publish screen of the same type is checked to open with the category picked last.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.groups.ui.fragment.Publishing;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
public class PublishHomeworkTest {

    @Test
    public void teacherPicksTheKindOfHomeworkThenSetsReadingHomework() throws Exception {
        final Main main = AppTestSupport.openGroup("teacher", "teach123", "Grade 3 Class 1");
        main.findViewById(R.id.screens_home_publish).performClick();
        AppTestSupport.waitUntil(() -> AppTestSupport.listText(main).contains("Set homework"));
        AppTestSupport.clickItem(main, "Set homework");
        // Publishing.next gives the screen that the menu click started, here the chooser of kinds.
        final PublishMessage chooser = Publishing.next(main);
        AppTestSupport.waitUntil(() -> AppTestSupport.listText(chooser).contains("Recitation"));
        assertTrue(AppTestSupport.listText(chooser).contains("Homework"));
        AppTestSupport.clickItem(chooser, "Recitation");
        Intent recite = shadowOf(chooser).getNextStartedActivity();
        assertEquals("1059", recite.getStringExtra("message_type"));
        // Picking a kind replaces the chooser instead of stacking on it, so the chooser is already
        // finishing.
        assertTrue(chooser.isFinishing());

        // The reading homework is published on a new screen of type 1004, not from the chooser.
        final PublishMessage homework = Publishing.publish("1004");
        homework.findViewById(R.id.category_view).performClick();
        final SelectHomeworkCategory categories = Publishing.next(homework);
        AppTestSupport.waitUntil(() -> AppTestSupport.listText(categories).contains("Reading aloud"));
        AppTestSupport.clickItem(categories, "Reading aloud");
        // Publishing.back returns the category screen's choice to the homework screen, which then
        // shows it.
        Publishing.back(homework, categories);
        assertEquals("Reading aloud", ((TextView) homework.findViewById(R.id.category_value)).getText().toString());
        ((TextView) homework.findViewById(R.id.text)).setText("Read the poem on page 12 aloud");
        homework.findViewById(R.id.title_right_img_btn).performClick();
        AppTestSupport.waitUntil(homework::isFinishing);
        // Waits until exactly one message of type 1004 is on the server before reading it.
        AppTestSupport.waitUntil(() -> Publishing.sent("1004").size() == 1);
        JsonObject sent = Publishing.sent("1004").get(0).getAsJsonObject();
        assertEquals("Read the poem on page 12 aloud", sent.get("content").getAsString());
        // Reading aloud is sent as subType 1002 beside the typed content.
        assertEquals("1002", sent.get("subType").getAsString());

        // The next homework starts with the category picked last.
        PublishMessage next = Publishing.publish("1004");
        assertEquals("Reading aloud", ((TextView) next.findViewById(R.id.category_value)).getText().toString());
    }
}
