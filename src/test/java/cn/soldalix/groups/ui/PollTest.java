/*
 * Publishes a poll, type 1007, as the teacher through PublishMessage. It checks that a single
 * option is refused, that the sent payload holds the question and both options, and that the feed
 * card names the sender. The question is read from extensionType, a string holding JSON of its own
 * that is parsed a second time. row() finds a feed row by its text, and the card assertion uses
 * it.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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
public class PollTest {

    private static void option(PublishMessage screen, int index, String text) {
        // The index counts children of options_view, so the option row at that index must already
        // exist.
        LinearLayout options = (LinearLayout) screen.findViewById(R.id.options_view);
        ((EditText) options.getChildAt(index).findViewById(R.id.answer_option)).setText(text);
    }

    @Test
    public void teacherAsksAPoll() throws Exception {
        final Main main = AppTestSupport.openGroup("teacher", "teach123", "Grade 3 Class 1");
        final PublishMessage poll = Publishing.publish("1007");
        ((TextView) poll.findViewById(R.id.text)).setText("Where should the class trip go?");
        option(poll, 0, "The zoo");
        poll.findViewById(R.id.title_right_img_btn).performClick();
        // With one option filled in, sending is refused and the toast gives the reason.
        assertEquals("A poll needs at least two options", ShadowToast.getTextOfLatestToast());
        option(poll, 1, "The science museum");
        Thread.sleep(1000);
        poll.findViewById(R.id.title_right_img_btn).performClick();
        AppTestSupport.waitUntil(poll::isFinishing);
        AppTestSupport.waitUntil(() -> Publishing.sent("1007").size() == 1);
        JsonObject sent = Publishing.sent("1007").get(0).getAsJsonObject();
        // extensionType holds JSON as a string, so it is parsed again to reach the first question.
        JsonObject question = JsonParser.parseString(sent.get("extensionType").getAsString()).getAsJsonObject()
                .getAsJsonArray("questions").get(0).getAsJsonObject();
        assertEquals("Where should the class trip go?", question.get("title").getAsString());
        assertEquals(2, question.getAsJsonArray("options").size());

        // The poll's card in the feed names its sender.
        AppTestSupport.waitUntil(() -> AppTestSupport.listText(main).contains("The science museum"));
        // The row showing the second option must carry Li Ming, the teacher who sent it, in its
        // name view.
        assertEquals("Li Ming", ((TextView) row(main, "The science museum").findViewById(R.id.name)).getText().toString());
    }

    /** The row of the feed that shows the text. */
    static View row(Main main, String text) {
        // Builds each row fresh from the adapter and returns the first whose text contains the
        // search text. If none does, the test fails with the text it looked for.
        ListView list = (ListView) main.findViewById(R.id.content_frame).findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (AppTestSupport.screenText(row).contains(text)) {
                return row;
            }
        }
        throw new AssertionError("no row shows " + text);
    }
}
