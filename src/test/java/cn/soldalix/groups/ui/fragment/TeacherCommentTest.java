/*
 * Drives the school-level publish screen for message type 1048 through a whole comment. The head
 * logs in, and a send with no student picked is refused with a toast. A class is then picked, then
 * a student in it, through two chained screens; Publishing.next opens each started screen and
 * Publishing.back hands each picker's result back once it has finished. The sent message is then
 * read back from the server.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.SelectCommentGroup;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
public class TeacherCommentTest {

    @Test
    public void theSchoolCommentsOnAStudentPickedFromAClass() throws Exception {
        AppTestSupport.login("head", "head123");
        PublishMessage screen = Publishing.publish("1048", "2001", "100001", "Sunshine Primary School", "5");
        ((TextView) screen.findViewById(R.id.notice_title)).setText("Term comment");
        ((TextView) screen.findViewById(R.id.text)).setText("Works hard and helps others");
        // This first tap comes before any student is picked, so the screen shows a toast instead
        // of sending.
        screen.findViewById(R.id.title_right_img_btn).performClick();
        assertEquals(screen.getString(R.string.please_select_comment_person), ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.item).performClick();
        final SelectCommentGroup classes = Publishing.next(screen);
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(classes).contains("Grade 3 Class 1"));
        AppTestSupport.clickItem(classes, "Grade 3 Class 1");
        final GroupMembers members = Publishing.next(classes);
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(members).contains("Wang Xiaoyu"));
        AppTestSupport.clickItem(members, "Wang Xiaoyu");
        members.findViewById(R.id.title_right_img_btn).performClick();
        // Results return innermost first: the members screen goes back to the class list, which
        // then confirms with its own button and goes back to the publish screen.
        Publishing.back(classes, members);
        classes.findViewById(R.id.title_right_btn).performClick();
        Publishing.back(screen, classes);

        Thread.sleep(1100); // the send button takes one tap a second
        screen.findViewById(R.id.title_right_img_btn).performClick();
        // The search is polled until the school group 100001 holds exactly one message of type
        // 1048.
        AppTestSupport.waitUntil(() -> search().size() == 1);
        JsonObject comment = search().get(0).getAsJsonObject();
        assertEquals("Term comment", comment.get("title").getAsString());
        String content = comment.get("content").getAsString();
        // The content must name the picked student and end with the typed text; the content itself
        // is the failure message.
        assertTrue(content, content.contains("Wang Xiaoyu") && content.endsWith("Works hard and helps others"));
        assertEquals("1003", comment.getAsJsonArray("notify").get(0).getAsString());
    }

    /**
     * Searches as the head, because the comment is filed under the school group 100001, not under
     * the class the student was picked from.
     */
    private static com.google.gson.JsonArray search() throws Exception {
        return AppTestSupport.call("head", "head123", "/rest/message/search.json",
                "{\"groupId\":\"100001\",\"type\":\"1048\"}").getAsJsonArray("messages");
    }
}
