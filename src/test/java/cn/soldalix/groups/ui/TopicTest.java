package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
public class TopicTest {

    @Test
    public void topics() throws Exception {
        AppTestSupport.call("teacher", "teach123", "/rest/message/send.json",
                "{\"type\":\"1002\",\"groupId\":\"100002\",\"content\":\"Trip on Friday\",\"tagging\":[\"Trip\"]}");
        final Main main = Robolectric.buildActivity(Main.class, AppTestSupport.login("teacher", "teach123"))
                .setup().get();
        AppTestSupport.waitUntil(() -> "Grade 3 Class 1".equals(((android.widget.TextView) main.findViewById(R.id.title_text_1)).getText().toString()));
        main.findViewById(R.id.title_right_img_btn).performClick();
        Intent home = shadowOf(main).getNextStartedActivity();
        System.out.println("HOME " + home + " " + home.getExtras());
        final SearchInGroupBaseInfo info = Robolectric.buildActivity(SearchInGroupBaseInfo.class, home).setup().get();
        AppTestSupport.clickItem(info, "Topics");
        Intent topics = shadowOf(info).getNextStartedActivity();
        System.out.println("TOPICS " + topics + " " + topics.getExtras());
        final TopicList list = Robolectric.buildActivity(TopicList.class, topics).setup().get();
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(list).contains("Trip"));
        System.out.println("SCREEN\n" + AppTestSupport.screenText(list));
        AppTestSupport.clickItem(list, "Trip");
        Intent search = shadowOf(list).getNextStartedActivity();
        System.out.println("SEARCH " + search + " " + search.getExtras());
        final SearchMessage sm = Robolectric.buildActivity(SearchMessage.class, search).setup().get();
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(sm).contains("Trip on Friday"));
        System.out.println("SCREEN\n" + AppTestSupport.screenText(sm));
    }
}
