/*
 * Opens a head teacher's school management grid and follows its tiles one by one. The tiles are
 * the school profile, an unavailable text-message feature, the school notice and the duty roster.
 * A duty message is sent to school 100001 before login, so the roster has an entry to show. Each
 * tile is reached through the shared `tap` helper, which consumes the started intent so the next
 * tap sees a fresh one. A person's school info screen is opened directly at the end.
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
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
public class SchoolTest {

    /**
     * Clicks a grid tile and returns the intent it started. `peekNextStartedActivity` only looks,
     * so the wait does not use the intent up. `getNextStartedActivity` then removes it, so a later
     * tap cannot return this tile's intent again.
     */
    private static Intent tap(final Activity grid, String tile) throws Exception {
        AppTestSupport.clickItem(grid, tile);
        AppTestSupport.waitUntil(() -> shadowOf(grid).peekNextStartedActivity() != null);
        return shadowOf(grid).getNextStartedActivity();
    }

    @Test
    public void theSchoolManagerGridOpensTheSchoolsInfoDutyTableNoticeAndUnavailableTiles() throws Exception {
        // Type 1066 in group 100001, titled "Gate duty" and notifying user 1001. The roster at the
        // end waits for this title followed by "Li Ming".
        AppTestSupport.call("head", "head123", "/rest/message/send.json",
                "{\"type\":\"1066\",\"groupId\":\"100001\",\"title\":\"Gate duty\",\"notify\":[\"1001\"]}");
        final Main main = Robolectric.buildActivity(Main.class, AppTestSupport.login("head", "head123")).setup().get();
        final TextView title = (TextView) main.findViewById(R.id.title_text_1);
        // The title button is pressed only once the school's name has loaded into the title.
        AppTestSupport.waitUntil(() -> "Sunshine Primary School".equals(title.getText().toString()));
        main.findViewById(R.id.title_right_img_btn).performClick();
        Activity home = Robolectric.buildActivity(SearchInGroupBaseInfo.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        home.findViewById(R.id.manager_layout).performClick();
        final Activity grid = Robolectric.buildActivity(SchoolSmsManager.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(grid).contains("Duty roster"));

        final Activity profile = Robolectric.buildActivity(SchoolInfo.class, tap(grid, "School profile")).setup().get();
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(profile).contains("Primary school"));
        String shown = AppTestSupport.screenText(profile);
        // The screen text is passed as the assertion message, so a failure prints what was
        // actually shown.
        assertTrue(shown, shown.contains("Zhejiang Hangzhou Xihu") && shown.contains("School number\n100001")
                && shown.contains("My info in this group: Zhao Hua"));

        // This tile opens the unavailable screen and carries its own label in the "title" extra.
        // The unavailable screen's text then starts with that label.
        Intent unable = tap(grid, "Text messages");
        assertEquals("Text messages", unable.getStringExtra("title"));
        Activity unavailable = Robolectric.buildActivity(SchoolSmsUnable.class, unable).setup().get();
        assertTrue(AppTestSupport.screenText(unavailable).startsWith("Text messages\n"));

        Intent notice = tap(grid, "School notice");
        assertEquals(PublishMessage.class.getName(), notice.getComponent().getClassName());
        // The notice tile does not open a screen of its own: it opens the general publish screen
        // with message type "1016".
        assertEquals("1016", notice.getStringExtra("message_type"));

        final Activity duty = Robolectric.buildActivity(SchoolDutyTable.class, tap(grid, "Duty roster")).setup().get();
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(duty).contains("Gate duty\nLi Ming"));

        // A reply's avatar in a school message opens the person's info in the school.
        final Activity person = Robolectric.buildActivity(SchoolPersonInfo.class,
                SchoolPersonInfo.buildIntent(main, "100001", "2001", "1002", null, "Wang Fang")).setup().get();
        // The intent is built for school 100001 and person "Wang Fang", with the two ids and a
        // null argument between them. The screen shows the class name on the line above the
        // person's name.
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(person).contains("Grade 3 Class 1\nWang Fang"));
    }
}
