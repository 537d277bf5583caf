/*
 * Runs the push path through the app's own screens. With the test server's push side started, the
 * logged-in parent's Main screen opens. A teacher then posts to group 100002 over the REST API,
 * and the text must reach the parent's feed without the parent asking for it. The test next logs
 * out through Settings and the confirm dialog and posts again. After a wait, the message table of
 * group 100002 must hold no row with the second text.
 */
package cn.soldalix.groups.logic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.groups.ui.Main;
import cn.soldalix.groups.ui.Settings;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void aMessageSentToTheGroupReachesTheOpenFeedThroughPushUntilLogout() throws Exception {
        AppTestSupport.startServerWithPush();
        final Main main = Robolectric.buildActivity(Main.class, AppTestSupport.login("parent", "parent123"))
                .setup().get();
        final TextView title = (TextView) main.findViewById(R.id.title_text_1);
        // The title names the class only once the group has loaded, so nothing is sent before the
        // feed can show it.
        AppTestSupport.waitUntil(() -> "Grade 3 Class 1".equals(title.getText().toString()));
        // The push connection is made on a thread of its own; give it a moment.
        Thread.sleep(1000);
        // Sent as the teacher from outside the app, so the parent's screen can only learn of it
        // through push.
        AppTestSupport.call("teacher", "teach123", "/rest/message/send.json",
                "{\"type\":\"1002\",\"groupId\":\"100002\",\"content\":\"Sports day moved to Friday\"}");
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(main).contains("Sports day moved to Friday"));

        // Settings, Log out, OK: the logged-out parent's push topic is left.
        main.findViewById(R.id.setting_item).performClick();
        final Settings settings = Robolectric.buildActivity(Settings.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        settings.findViewById(R.id.logout).performClick();
        AppTestSupport.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), settings.getString(R.string.ok));
        // A started activity shows up once logout has gone through, so the second message is sent
        // only after it.
        AppTestSupport.waitUntil(() -> shadowOf(settings).peekNextStartedActivity() != null);
        AppTestSupport.call("teacher", "teach123", "/rest/message/send.json",
                "{\"type\":\"1002\",\"groupId\":\"100002\",\"content\":\"Bring a coat tomorrow\"}");
        // Nothing signals a push that does not arrive, so the test waits a fixed two seconds
        // before looking in the store.
        Thread.sleep(2000);
        try (Cursor c = main.getContentResolver().query(MessageService2.getMessageUri("100002"), null,
                "content=?", new String[]{"Bring a coat tomorrow"}, null)) {
            assertEquals(0, c.getCount());
        }
    }
}
