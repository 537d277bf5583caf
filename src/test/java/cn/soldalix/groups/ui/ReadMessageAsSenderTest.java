/*
 * Checks what the sender of a message sees. The teacher sends it over REST; the parent fetches it
 * by id and replies over REST; then the teacher opens it in the app. The test checks the read
 * count, the reply line, the read-member screen, forwarding to the school group (which raises
 * shareCount), the share chooser and the public-account view. openMessage is static, and
 * ReadMessageTest uses it too.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
public class ReadMessageAsSenderTest {

    /** Opens the newest message of the group Main shows once the feed shows the text. */
    static ViewMessage openMessage(Main main, String text) throws Exception {
        // Waiting for the text means the feed has loaded; the click then goes to position
        // getHeaderViewsCount(), the first item after the headers.
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(main).contains(text));
        ListView list = (ListView) main.findViewById(R.id.content_frame).findViewById(android.R.id.list);
        shadowOf(list).performItemClick(list.getHeaderViewsCount());
        // The message screen is built from the intent that Main started on the click.
        return Robolectric.buildActivity(ViewMessage.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * The more button shows a dialog; its decor view holds the option texts that are clicked.
     */
    private static View menu() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void senderSeesWhoReadAndRepliedThenForwardsAndSharesIt() throws Exception {
        // The new message's id is read from the first entry of "messages" in the send response.
        String id = AppTestSupport.call("teacher", "teach123", "/rest/message/send.json",
                "{\"type\":\"1002\",\"groupId\":\"100002\",\"content\":\"Sports day on Friday\"}")
                .getAsJsonArray("messages").get(0).getAsJsonObject().get("id").getAsString();
        // The parent opens it on his phone and replies.
        AppTestSupport.call("parent", "parent123", "/rest/message/query/ids.json",
                "{\"groupId\":\"100002\",\"ids\":[\"" + id + "\"]}");
        // parentId ties the reply to the sent message.
        AppTestSupport.call("parent", "parent123", "/rest/message/reply.json",
                "{\"parentId\":\"" + id + "\",\"content\":\"We will be there\"}");
        Main main = AppTestSupport.openGroup("teacher", "teach123", "Grade 3 Class 1");
        final ViewMessage view = openMessage(main, "Sports day on Friday");
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(view).contains("1 read"));
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(view).contains("Wang Fang: We will be there"));
        // The "1 read" text is clickable and starts ReadMember.
        AppTestSupport.clickText(view.getWindow().getDecorView(), "1 read");
        assertEquals(ReadMember.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());

        view.findViewById(R.id.more).performClick();
        AppTestSupport.clickText(menu(), "Forward");
        // The forward picker is built from the intent the Forward option started.
        final SelectGroupsToForward forward = Robolectric.buildActivity(SelectGroupsToForward.class,
                shadowOf(view).getNextStartedActivity()).setup().get();
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(forward).contains("Sunshine Primary School"));
        AppTestSupport.clickItem(forward, "Sunshine Primary School");
        forward.findViewById(R.id.title_right_img_btn).performClick();
        AppTestSupport.waitUntil(forward::isFinishing);
        // Forwarding to one group raises shareCount to 1 on the server.
        assertEquals(1, AppTestSupport.call("teacher", "teach123", "/rest/message/detail/" + id + ".json", null)
                .getAsJsonArray("messages").get(0).getAsJsonObject().get("shareCount").getAsInt());

        view.findViewById(R.id.more).performClick();
        AppTestSupport.clickText(menu(), "Share");
        // The share intent can start later than the click, so the test waits for it to appear
        // before taking it.
        AppTestSupport.waitUntil(() -> shadowOf(view).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT; its text carries the content and
        // a share path ending in the message id.
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.contains("Sports day on Friday") && shared.contains("/rest/message/share/" + id));

        // The public-account view of it names the replier too; its avatar opens the person the reply names.
        final ViewOfficalAccountMessage official = Robolectric.buildActivity(ViewOfficalAccountMessage.class,
                ViewOfficalAccountMessage.newIntent(main, "2002", "100002", "2", "Grade 3 Class 1", id)).setup().get();
        // The replier's name appears as a line of its own in the public-account list.
        AppTestSupport.waitUntil(() -> AppTestSupport.listText(official).contains("Wang Fang\n"));
        JsonObject reply = AppTestSupport.call("teacher", "teach123", "/rest/message/reply/list/" + id + ".json", null)
                .getAsJsonArray("replys").get(0).getAsJsonObject();
        // The first reply on the server carries userId 1002, the person the reply names.
        assertEquals("1002", reply.get("userId").getAsString());
    }
}
