/*
 * Follows a parent into a live broadcast, message type 1021, in group 100002. The message view
 * names its sender, and ChannelMain shows the on status while the server's watcher count rises. A
 * chat line appears with the sender's name, and closing the screen lowers the count. A broadcast
 * id the user may not see ends in the failed status.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.hn.yhqjyj.R;

/** The live icon of a broadcast's message opens ChannelMain (ViewMessageFragment); started here by its intent builder. */
@RunWith(RobolectricTestRunner.class)
public class LiveBroadcastTest {

    /**
     * Reads the count field of the join reply for this message, called as the teacher; the test
     * expects 2 while the parent is in the channel and 1 after the parent has left.
     */
    private static int watchers(String msgId) throws Exception {
        return AppTestSupport.call("teacher", "teach123", "/rest/live/join/" + msgId + ".json", null).get("count").getAsInt();
    }

    @Test
    public void aParentJoinsChatsAndLeavesABroadcast() throws Exception {
        String msgId = AppTestSupport.call("teacher", "teach123", "/rest/message/send.json",
                "{\"type\":\"1021\",\"groupId\":\"100002\",\"content\":\"Sports day live\"}")
                .getAsJsonArray("messages").get(0).getAsJsonObject().get("id").getAsString();
        Main main = Robolectric.buildActivity(Main.class, AppTestSupport.login("parent", "parent123")).setup().get();
        // The broadcast's message names its sender.
        ViewMessage view = ReadMessageAsSenderTest.openMessage(main, "Sports day live");
        assertEquals("Li Ming", ((TextView) view.findViewById(R.id.name)).getText().toString());

        // The controller is kept so the screen can later be paused, stopped and destroyed.
        ActivityController<ChannelMain> controller = Robolectric.buildActivity(ChannelMain.class,
                ChannelMain.newIntent(RuntimeEnvironment.getApplication(), msgId, "2002", "100002")).setup();
        final ChannelMain channel = controller.get();
        final String on = channel.getString(R.string.screens_msg_inspection_on);
        AppTestSupport.waitUntil(() -> on.equals(((TextView) channel.findViewById(R.id.status_text)).getText().toString()));
        assertEquals(2, watchers(msgId));

        ((EditText) channel.findViewById(R.id.input)).setText("Go team!");
        channel.findViewById(R.id.send).performClick();
        // A chat line is shown as the sender's name, a colon and the text.
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(channel).contains("Wang Fang: Go team!"));

        // Taking the screen through pause, stop and destroy makes it leave the broadcast, which
        // the server's count must reflect.
        controller.pause().stop().destroy();
        AppTestSupport.waitUntil(() -> watchers(msgId) == 1);

        // A broadcast the user may not see is refused.
        final ChannelMain other = Robolectric.buildActivity(ChannelMain.class,
                ChannelMain.newIntent(RuntimeEnvironment.getApplication(), "999999", "2002", "100002")).setup().get();
        // A failure shows in the same status_text view as success, so the wait compares that
        // view's text with the failed string.
        final String failed = other.getString(R.string.screens_msg_inspection_failed);
        AppTestSupport.waitUntil(() -> failed.equals(((TextView) other.findViewById(R.id.status_text)).getText().toString()));
    }
}
