/*
 * Posts a teacher's message over REST and checks the parent's home feed acting on it. A like and a
 * reply made on the message's card must reach the server. The reply must also show under the card,
 * and tapping the card must open the message screen with its id.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.groups.ui.view.ReplyFooterPanel;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    /**
     * Reads a message's detail as the teacher; the tests use it to check likes and replies stored
     * on the server.
     */
    private static JsonObject message(String id) throws Exception {
        return AppTestSupport.call("teacher", "teach123", "/rest/message/detail/" + id + ".json", null)
                .getAsJsonArray("messages").get(0).getAsJsonObject();
    }

    @Test
    public void feedShowsTheTeachersMessageToReadLikeAndReply() throws Exception {
        String id = AppTestSupport.call("teacher", "teach123", "/rest/message/send.json",
                "{\"type\":\"1002\",\"groupId\":\"100002\",\"content\":\"Bring crayons tomorrow\"}")
                .getAsJsonArray("messages").get(0).getAsJsonObject().get("id").getAsString();
        final Main main = Robolectric.buildActivity(Main.class, AppTestSupport.login("parent", "parent123"))
                .setup().get();
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(main).contains("Bring crayons tomorrow"));
        ListView list = (ListView) main.findViewById(R.id.content_frame).findViewById(android.R.id.list);
        // getChildAt needs the card to be laid out, which the wait for its text above ensures.
        View card = list.getChildAt(list.getHeaderViewsCount());

        card.findViewById(R.id.like).performClick();
        // The like reaches the server on its own, so the test waits until the message's praise
        // count is 1.
        AppTestSupport.waitUntil(() -> message(id).get("praiseCount").getAsInt() == 1);

        card.findViewById(R.id.reply).performClick();
        // The reply panel takes the view id of its stub, so it is looked up by that id.
        ReplyFooterPanel panel = (ReplyFooterPanel) main.findViewById(R.id.footer_panel_stub);
        panel.getEditText().setText("We will");
        panel.getSendButton().performClick();
        // The reply is shown under the card with the sender's name before it.
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(main).contains("Wang Fang: We will"));
        assertEquals("We will", message(id).getAsJsonArray("replys").get(0).getAsJsonObject()
                .get("content").getAsString());

        shadowOf(list).performItemClick(list.getHeaderViewsCount());
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewMessage.class.getName(), open.getComponent().getClassName());
        assertEquals(id, open.getStringExtra("msg_id"));
    }
}
