/*
 * Checks what the parent sees of a message that lists her in its notify array. The message must
 * reach her feed and appear in the group's notification list. Once that list has been opened and
 * closed, the new-only list must show its empty text instead. The tall screen qualifier gives the
 * lists room to lay out their rows, so that screen text can reach them.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class NotifyListTest {

    @Test
    public void aMessageNamingTheParentIsANoticeUntilSeen() throws Exception {
        // The teacher sends the message through the REST API, and its notify array names user
        // 1002, the parent who signs in next.
        AppTestSupport.call("teacher", "teach123", "/rest/message/send.json",
                "{\"type\":\"1002\",\"groupId\":\"100002\",\"content\":\"Wang Fang, please call me\",\"notify\":[\"1002\"]}");
        final Main main = Robolectric.buildActivity(Main.class, AppTestSupport.login("parent", "parent123")).setup().get();
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(main).contains("Wang Fang, please call me"));

        SearchInGroupBaseInfo home = Robolectric.buildActivity(SearchInGroupBaseInfo.class,
                SearchInGroupBaseInfo.createIntent(main, "2002", "100002", "Grade 3 Class 1", "2")).setup().get();
        // The notification filter on the group's home must start NotifyList, and that same intent
        // is then used to build the list.
        AppTestSupport.clickItem(home, home.getString(R.string.main_right_menu_filter_notification));
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(NotifyList.class.getName(), intent.getComponent().getClassName());
        ActivityController<NotifyList> controller = Robolectric.buildActivity(NotifyList.class, intent).setup();
        final NotifyList notices = controller.get();
        // Waits for the sender's name row, then checks that the message text is shown with it.
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(notices).contains("Li Ming\n"));
        assertTrue(AppTestSupport.screenText(notices).contains("Wang Fang, please call me"));
        // The first list goes through its whole lifecycle before the second one is built, so the
        // new-only list opens only after the first is gone.
        controller.pause().stop().destroy();

        // Seen: the new-only list (the bell's) has nothing left.
        final NotifyList fresh = Robolectric.buildActivity(NotifyList.class,
                NotifyList.putShowOnlyNew(NotifyList.newIntent(main, "2002", "100002", "Grade 3 Class 1", "2"))).setup().get();
        // Waiting for the empty-state string, not for the text to be absent, keeps the check from
        // passing before loading ends; the next line then confirms the message is gone.
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(fresh).contains(fresh.getString(R.string.screens_home_notices_empty)));
        assertFalse(AppTestSupport.screenText(fresh).contains("please call me"));
    }
}
