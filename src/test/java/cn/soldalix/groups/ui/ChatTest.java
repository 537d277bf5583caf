/*
 * Sends a class-group message from the teacher through the server with push enabled, and checks
 * that it reaches the parent's session list and chat. The parent's reply through the chat screen
 * must be stored on the server as the group's second message. A message to a class the parent is
 * not in must be shown as failed. Server state is read through the `groupChat` helper, using the
 * teacher's account.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Returns the stored message list of group 100002, read as the teacher so it does not depend
     * on the parent's view.
     */
    private static JsonArray groupChat() throws Exception {
        return AppTestSupport.call("teacher", "teach123", "/rest/im/query/message.json",
                "{\"groupId\":\"100002\"}").getAsJsonArray("messages");
    }

    @Test
    public void aGroupChatArrivesAsASessionAndIsAnsweredAndARefusedOneIsMarked() throws Exception {
        // Push must be running before Main is built, so the teacher's later message is delivered
        // to this client.
        AppTestSupport.startServerWithPush();
        final Main main = Robolectric.buildActivity(Main.class, AppTestSupport.login("parent", "parent123"))
                .setup().get();
        final TextView title = (TextView) main.findViewById(R.id.title_text_1);
        // The class name in the title is the sign that Main has loaded the parent's group.
        AppTestSupport.waitUntil(() -> "Grade 3 Class 1".equals(title.getText().toString()));
        Thread.sleep(1000);
        // Posted over REST rather than through a screen, so only the push path can bring it to the
        // parent's session list.
        AppTestSupport.call("teacher", "teach123", "/rest/im/send.json",
                "{\"type\":\"1009\",\"groupId\":\"100002\",\"content\":\"Hello parents\"}");

        main.findViewById(R.id.screens_home_private_msg).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(IMSessionList.class.getName(), open.getComponent().getClassName());
        final IMSessionList sessions = Robolectric.buildActivity(IMSessionList.class, open).setup().get();
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(sessions).contains("Hello parents"));
        AppTestSupport.clickItem(sessions, "Grade 3 Class 1");

        final Chat chat = Robolectric.buildActivity(Chat.class, shadowOf(sessions).getNextStartedActivity())
                .setup().get();
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(chat).contains("Hello parents"));
        String screen = AppTestSupport.screenText(chat);
        // The sender's name is shown followed by a comma and a space.
        assertTrue(screen, screen.contains("Li Ming, "));
        ((TextView) chat.findViewById(R.id.edit)).setText("Thank you");
        chat.findViewById(R.id.send).performClick();
        // Two messages means the teacher's greeting plus the parent's reply, so index 1 below is
        // the reply.
        AppTestSupport.waitUntil(() -> groupChat().size() == 2);
        assertEquals("Thank you", groupChat().get(1).getAsJsonObject().get("content").getAsString());
        // The "(sending)" marker must clear once the server accepts the message.
        AppTestSupport.waitUntil(() -> !AppTestSupport.screenText(chat).contains("(sending)"));

        // A message the server refuses (the parent is not in Class 2) stays marked as not sent.
        final Chat other = Robolectric.buildActivity(Chat.class, Chat.newIntent(chat, "100003", "2", "Grade 3 Class 2"))
                .setup().get();
        ((TextView) other.findViewById(R.id.edit)).setText("Hello");
        other.findViewById(R.id.send).performClick();
        // The failure text is the failed-message string formatted with the "me" label as the
        // sender.
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(other).contains(
                other.getString(R.string.screens_msg_chat_failed, other.getString(R.string.screens_msg_chat_me))));
    }
}
