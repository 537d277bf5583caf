package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
public class GroupAppsTest {

    @Test
    public void theFeedHeaderListsTheGroupsAppsAndAnAppShowsItsMessages() throws Exception {
        AppTestSupport.call("teacher", "teach123", "/rest/message/send.json",
                "{\"type\":\"1002\",\"groupId\":\"100002\",\"content\":\"Read chapter two\"}");
        AppTestSupport.call("teacher", "teach123", "/rest/message/send.json",
                "{\"type\":\"1007\",\"groupId\":\"100002\",\"content\":\"Which day suits you?\"}");
        Main main = AppTestSupport.openGroup("teacher", "teach123", "Grade 3 Class 1");
        main.findViewById(R.id.screens_home_card_list_header).performClick();
        final Activity apps = Robolectric.buildActivity(GroupAppList.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        AppTestSupport.clickItem(apps, "Homework");
        Intent search = shadowOf(apps).getNextStartedActivity();
        assertEquals(SearchMessage.class.getName(), search.getComponent().getClassName());
        final Activity messages = Robolectric.buildActivity(SearchMessage.class, search).setup().get();
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(messages).contains("Read chapter two"));
        assertTrue(!AppTestSupport.screenText(messages).contains("Which day suits you?"));
    }
}
