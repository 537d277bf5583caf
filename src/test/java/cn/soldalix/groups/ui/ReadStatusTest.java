/*
 * The author of a message sees who read it and reminds the rest. The parent marks the message read
 * over REST, and the teacher opens it from the feed. The read count opens ReadMember; its title
 * button opens HomeworkUnCommit, the list of those who have not read; that screen's menu sends a
 * reminder.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.groups.ui.fragment.Publishing;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
public class ReadStatusTest {

    @Test
    public void theAuthorSeesWhoReadAMessageAndRemindsTheOthers() throws Exception {
        String id = AppTestSupport.call("teacher", "teach123", "/rest/message/send.json",
                "{\"type\":\"1002\",\"groupId\":\"100002\",\"content\":\"Read chapter 3\"}")
                .getAsJsonArray("messages").get(0).getAsJsonObject().get("id").getAsString();
        AppTestSupport.call("parent", "parent123", "/rest/message/read.json", "{\"msgId\":\"" + id + "\"}");

        // The teacher opens the message from the class's feed.
        final ViewMessage message = FeedSteps.openNewest("teacher", "teach123", "Read chapter 3");
        final View readCount = message.findViewById(R.id.vote_title);
        // The read count becomes visible and clickable only once loaded, so the test waits for
        // both before clicking.
        AppTestSupport.waitUntil(() -> readCount.getVisibility() == View.VISIBLE && readCount.hasOnClickListeners());
        readCount.performClick();
        final ReadMember readers = Publishing.next(message);
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(readers).contains("Wang Fang"));
        String screenText = AppTestSupport.screenText(readers);
        // The title is formatted with 1 and 3: one reader out of three.
        assertTrue(screenText, screenText.contains(readers.getString(R.string.read_member_title_fmt, 1, 3)));

        readers.findViewById(R.id.title_right_btn).performClick();
        final HomeworkUnCommit others = Publishing.next(readers);
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(others).contains("Wang Xiaoyu"));
        // The other list's heading is formatted with 2, which is 3 members minus the 1 reader.
        assertTrue(AppTestSupport.screenText(others).contains(others.getString(R.string.un_submit_home_work_fmt, 2)));
        others.findViewById(R.id.title_right_btn).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        AppTestSupport.clickText(menu.getWindow().getDecorView(), others.getString(R.string.contact_stuff_remind));
        // Reminding is done when the success toast shows; the test waits for it because the
        // request is asynchronous.
        AppTestSupport.waitUntil(() -> others.getString(R.string.action_successful).equals(ShadowToast.getTextOfLatestToast()));
    }
}
