/*
 * Checks message search and the per-type message list in a teacher's group 100002. Two messages
 * are posted through the server first. A search for "swimming" must list only the matching one,
 * and tapping it opens that message. The avatar on the other message opens a list of all messages
 * of its type. That list's title button opens a web report whose URL names the newest message's
 * id.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
public class SearchMessagesTest {

    /**
     * Posts a type 1002 message into group 100002 as the teacher and returns the server's id for
     * it. The text is placed into the JSON as it is, so it must hold no quote or backslash.
     */
    private static String send(String text) throws Exception {
        return AppTestSupport.call("teacher", "teach123", "/rest/message/send.json",
                "{\"type\":\"1002\",\"groupId\":\"100002\",\"content\":\"" + text + "\"}")
                .getAsJsonArray("messages").get(0).getAsJsonObject().get("id").getAsString();
    }

    @Test
    public void searchFindsTheMessageThenTheTypeListOpensItsReport() throws Exception {
        send("Swimming lesson moved to Monday");
        // The second message sent is the newest one. Its id is kept to check the report URL at the
        // end.
        String newest = send("Bring crayons tomorrow");
        Main main = AppTestSupport.openGroup("teacher", "teach123", "Grade 3 Class 1");

        // The group home's search button opens the search this way.
        SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions("2002", "100002", "2",
                "Grade 3 Class 1");
        // Mode 0 and the group's title match what the group home's search button sets up.
        options.setMode(0);
        options.setTitle("Grade 3 Class 1");
        final SearchMessage search = Robolectric.buildActivity(SearchMessage.class,
                SearchMessage.createIntent(main, options)).setup().get();
        ((EditText) search.findViewById(R.id.search_layout).findViewById(R.id.text)).setText("swimming");
        search.findViewById(R.id.title_right_btn).performClick();
        AppTestSupport.waitUntil(() -> AppTestSupport.listText(search).contains("Swimming lesson moved to Monday"));
        // The search must narrow the list to the matching message, not merely include it.
        assertFalse(AppTestSupport.listText(search).contains("Bring crayons tomorrow"));
        // A result opens as the message, read from the results.
        AppTestSupport.clickItem(search, "Swimming lesson moved to Monday");
        ViewMessage found = Robolectric.buildActivity(ViewMessage.class, shadowOf(search).getNextStartedActivity()).setup().get();
        assertFalse(found.isFinishing());
        assertTrue(AppTestSupport.screenText(found).contains("Swimming lesson moved to Monday"));

        // A message's avatar lists the messages of its type.
        final ViewMessage view = ReadMessageAsSenderTest.openMessage(main, "Bring crayons tomorrow");
        view.findViewById(R.id.avatar).performClick();
        final SearchMessage list = Robolectric.buildActivity(SearchMessage.class,
                shadowOf(view).getNextStartedActivity()).setup().get();
        AppTestSupport.waitUntil(() -> AppTestSupport.listText(list).contains("Swimming lesson moved to Monday")
                && AppTestSupport.listText(list).contains("Bring crayons tomorrow"));
        // The type list's title button opens a report, which may start after a delay, hence the
        // wait.
        list.findViewById(R.id.title_right_btn).performClick();
        AppTestSupport.waitUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent report = shadowOf(list).getNextStartedActivity();
        assertEquals(ViewWebPage.class.getName(), report.getComponent().getClassName());
        // The report URL ends with user id 1001 and the id of "Bring crayons tomorrow". So the
        // report is for the newest message of the type, not for the search hit.
        assertTrue(report.getStringExtra("url").endsWith("/rest/message/report?userId=1001&mid=" + newest));
    }
}
