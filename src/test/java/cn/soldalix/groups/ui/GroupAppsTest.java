/*
 * Checks the routes from a class feed to its apps. The feed header opens the app list, whose
 * Homework entry must show the type 1002 message and hide the type 1007 one. The publish panel
 * lists its apps and passes the chosen one's message type. The class home offers Courses, and a
 * school's manager grid opens class ratings that list the class. Each step builds the next
 * activity from the intent the previous click queued.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.groups.ui.fragment.Publishing;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
public class GroupAppsTest {

    @Test
    public void theFeedHeaderListsTheGroupsAppsAndThePanelsOfferTheirApps() throws Exception {
        // Type 1002 is the message the Homework search must show; the type 1007 message below is
        // the one it must leave out.
        AppTestSupport.call("teacher", "teach123", "/rest/message/send.json",
                "{\"type\":\"1002\",\"groupId\":\"100002\",\"content\":\"Read chapter two\"}");
        AppTestSupport.call("teacher", "teach123", "/rest/message/send.json",
                "{\"type\":\"1007\",\"groupId\":\"100002\",\"content\":\"Which day suits you?\"}");
        Main main = AppTestSupport.openGroup("teacher", "teach123", "Grade 3 Class 1");
        main.findViewById(R.id.screens_home_card_list_header).performClick();
        // A click only queues an intent here, so the test builds the target activity from that
        // intent itself.
        final Activity apps = Robolectric.buildActivity(GroupAppList.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        AppTestSupport.clickItem(apps, "Homework");
        Intent search = shadowOf(apps).getNextStartedActivity();
        assertEquals(SearchMessage.class.getName(), search.getComponent().getClassName());
        final Activity messages = Robolectric.buildActivity(SearchMessage.class, search).setup().get();
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(messages).contains("Read chapter two"));
        assertTrue(!AppTestSupport.screenText(messages).contains("Which day suits you?"));

        // The class's publish panel offers homework, practice, resources and lessons.
        main.findViewById(R.id.screens_home_publish).performClick();
        AppTestSupport.waitUntil(() -> AppTestSupport.listText(main).contains("Assignments"));
        String panel = AppTestSupport.listText(main);
        // Each label is matched with its trailing newline, so a longer label that only starts with
        // the same word does not count.
        assertTrue(panel, panel.contains("Practice\n") && panel.contains("Resources\n") && panel.contains("Lessons\n"));
        AppTestSupport.clickItem(main, "Assignments");
        // Choosing Assignments must start its screen with 1004 in the message_type extra.
        assertEquals("1004", shadowOf(main).getNextStartedActivity().getStringExtra("message_type"));

        // Lessons give the class's home its Courses entry.
        main.findViewById(R.id.title_right_img_btn).performClick();
        Activity home = Robolectric.buildActivity(SearchInGroupBaseInfo.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        AppTestSupport.clickItem(home, "Courses");
        assertEquals(CourseVersionSummary.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // The school's manager grid offers class ratings.
        AppTestSupport.clickItem(main, "Sunshine Primary School");
        final TextView title = (TextView) main.findViewById(R.id.title_text_1);
        AppTestSupport.waitUntil(() -> "Sunshine Primary School".equals(title.getText().toString()));
        main.findViewById(R.id.title_right_img_btn).performClick();
        Activity school = Robolectric.buildActivity(SearchInGroupBaseInfo.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        // The manager layout on the school's home must start SchoolSmsManager.
        school.findViewById(R.id.manager_layout).performClick();
        final Activity grid = Robolectric.buildActivity(SchoolSmsManager.class, shadowOf(school).getNextStartedActivity())
                .setup().get();
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(grid).contains("Class rating"));
        AppTestSupport.clickItem(grid, "Class rating");
        final PublishMessage ratings = Publishing.next(grid);
        // The rating screen must list the class the teacher belongs to.
        AppTestSupport.waitUntil(() -> AppTestSupport.listText(ratings).contains("Grade 3 Class 1"));
    }
}
