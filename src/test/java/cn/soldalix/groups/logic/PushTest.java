package cn.soldalix.groups.logic;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.groups.ui.Main;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void aMessageSentToTheGroupReachesTheOpenFeedThroughPush() throws Exception {
        AppTestSupport.startServerWithPush();
        final Main main = Robolectric.buildActivity(Main.class, AppTestSupport.login("parent", "parent123"))
                .setup().get();
        final TextView title = (TextView) main.findViewById(R.id.title_text_1);
        AppTestSupport.waitUntil(() -> "Grade 3 Class 1".equals(title.getText().toString()));
        // The push connection is made on a thread of its own; give it a moment.
        Thread.sleep(1000);
        AppTestSupport.call("teacher", "teach123", "/rest/message/send.json",
                "{\"type\":\"1002\",\"groupId\":\"100002\",\"content\":\"Sports day moved to Friday\"}");
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(main).contains("Sports day moved to Friday"));
    }
}
