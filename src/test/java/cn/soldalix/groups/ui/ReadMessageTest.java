/*
 * A parent reads a teacher's message in the app. The head has already liked it over REST. Opening
 * it counts as a read; the parent then likes it, replies through the footer panel, taps the reply
 * and reports the message. message fetches the detail as the teacher, so the server-side counts
 * can be polled.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.groups.ui.view.ReplyFooterPanel;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
public class ReadMessageTest {

    private static JsonObject message(String id) throws Exception {
        return AppTestSupport.call("teacher", "teach123", "/rest/message/detail/" + id + ".json", null)
                .getAsJsonArray("messages").get(0).getAsJsonObject();
    }

    @Test
    public void parentOpensTheMessageLikesRepliesAndReportsIt() throws Exception {
        String id = AppTestSupport.call("teacher", "teach123", "/rest/message/send.json",
                "{\"type\":\"1002\",\"groupId\":\"100002\",\"content\":\"Bring crayons tomorrow\"}")
                .getAsJsonArray("messages").get(0).getAsJsonObject().get("id").getAsString();
        // The head teacher has liked it already.
        AppTestSupport.call("head", "head123", "/rest/message/like.json", "{\"msgId\":\"" + id + "\",\"like\":1}");
        // Main is built directly from the intent that login returns.
        Main main = Robolectric.buildActivity(Main.class, AppTestSupport.login("parent", "parent123")).setup().get();
        final ViewMessage view = ReadMessageAsSenderTest.openMessage(main, "Bring crayons tomorrow");
        // Opening the message is what raises readCount to 1.
        AppTestSupport.waitUntil(() -> message(id).get("readCount").getAsInt() == 1);

        view.findViewById(R.id.like).performClick();
        // praiseCount 2 is the head's earlier like plus the parent's.
        AppTestSupport.waitUntil(() -> message(id).get("praiseCount").getAsInt() == 2);
        // The button shows the like, and the row of likers names the head teacher and the parent.
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(view).contains("Zhao Hua, Wang Fang\n"));
        assertTrue(view.findViewById(R.id.like).isSelected());

        view.findViewById(R.id.reply).performClick();
        // After the reply button is clicked, the view under this id is a ReplyFooterPanel with its
        // own text field and send button.
        ReplyFooterPanel panel = (ReplyFooterPanel) view.findViewById(R.id.footer_panel_stub);
        panel.getEditText().setText("We will");
        panel.getSendButton().performClick();
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(view).contains("Wang Fang: We will"));
        // The server must hold exactly one reply.
        AppTestSupport.waitUntil(() -> message(id).getAsJsonArray("replys").size() == 1);
        // A tap on one's own reply keeps the message open.
        AppTestSupport.clickText(view.getWindow().getDecorView(), "Wang Fang: We will");
        assertTrue(!view.isFinishing() && AppTestSupport.screenText(view).contains("Wang Fang: We will"));

        view.findViewById(R.id.more).performClick();
        AppTestSupport.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Report");
        // The Report option starts SelectReport, which is built from that intent.
        final SelectReport report = Robolectric.buildActivity(SelectReport.class,
                shadowOf(view).getNextStartedActivity()).setup().get();
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(report).contains("Offensive content"));
        AppTestSupport.clickItem(report, "Offensive content");
        // Picking a reason finishes the screen; the toast then confirms the report.
        AppTestSupport.waitUntil(report::isFinishing);
        assertEquals("Thank you, the report was sent", ShadowToast.getTextOfLatestToast());
    }
}
