/*
 * Sends a tagged message through the server as the teacher. It then checks that the group's topic
 * list shows the tag and that opening the tag in SearchMessage finds the message. SelectTopic is
 * then driven directly. Picking a listed topic returns it in the "text" extra. A blank entry is
 * refused with a toast and the screen stays open. A typed topic is returned.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
public class TopicTest {

    @Test
    public void groupTopicsListTheTagsOfItsMessagesOpenThemAndArePicked() throws Exception {
        AppTestSupport.call("teacher", "teach123", "/rest/message/send.json",
                "{\"type\":\"1002\",\"groupId\":\"100002\",\"content\":\"Trip on Friday\",\"tagging\":[\"Trip\"]}");
        Main main = AppTestSupport.openGroup("teacher", "teach123", "Grade 3 Class 1");
        main.findViewById(R.id.title_right_img_btn).performClick();
        Activity home = Robolectric.buildActivity(SearchInGroupBaseInfo.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        // The entry is on the panel's third page: a user swipes to it.
        ((cn.soldalix.groups.ui.view.AppsEntryPanel) home.findViewById(R.id.apps_panel)).getPager().setCurrentItem(2);
        AppTestSupport.clickItem(home, "Topics");
        final Activity topics = Robolectric.buildActivity(TopicList.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
        // Waiting on "Trip\n" rather than "Trip" keeps a longer text such as "Trip on Friday" from
        // satisfying the wait.
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(topics).contains("Trip\n"));
        AppTestSupport.clickItem(topics, "Trip");
        final Activity messages = Robolectric.buildActivity(SearchMessage.class,
                shadowOf(topics).getNextStartedActivity()).setup().get();
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(messages).contains("Trip on Friday"));

        // The publish screen's # button picks a topic: one of the group's, or a new one typed.
        Intent intent = SelectTopic.createIntent(main, "2002", "100002");
        final Activity picker = Robolectric.buildActivity(SelectTopic.class, intent).setup().get();
        // The same newline match applies here: the picker must show the tag itself.
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(picker).contains("Trip\n"));
        AppTestSupport.clickItem(picker, "Trip");
        assertEquals("Trip", shadowOf(picker).getResultIntent().getStringExtra("text"));

        // A second instance built from the same intent, so the typed path starts with an empty
        // field.
        final Activity typed = Robolectric.buildActivity(SelectTopic.class, intent).setup().get();
        EditText edit = (EditText) typed.findViewById(R.id.edit);
        // Spaces alone count as empty: the tap below raises the hint toast and the screen does not
        // finish.
        edit.setText("  ");
        typed.findViewById(R.id.title_right_img_btn).performClick();
        assertEquals(typed.getString(R.string.screens_groups_topic_hint), ShadowToast.getTextOfLatestToast());
        assertTrue(!typed.isFinishing());
        edit.setText("Book week");
        typed.findViewById(R.id.title_right_img_btn).performClick();
        assertEquals("Book week", shadowOf(typed).getResultIntent().getStringExtra("text"));
    }
}
