package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.groups.ui.fragment.Publishing;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
public class ReadStatusTest {

    @Test
    public void theAuthorSeesWhoReadAMessageAndRemindsTheOthers() throws Exception {
        AppTestSupport.login("teacher", "teach123");
        PublishMessage screen = Publishing.publish("1002");
        ((TextView) screen.findViewById(R.id.text)).setText("Read chapter 3");
        screen.findViewById(R.id.title_right_img_btn).performClick();
        AppTestSupport.waitUntil(() -> Publishing.sent("1002").size() == 1);
        String id = Publishing.sent("1002").get(0).getAsJsonObject().get("id").getAsString();
        AppTestSupport.call("parent", "parent123", "/rest/message/read.json", "{\"msgId\":\"" + id + "\"}");

        final ViewMessage message = Robolectric.buildActivity(ViewMessage.class, ViewMessage.newIntent(
                RuntimeEnvironment.getApplication(), "2002", "100002", "2", "Grade 3 Class 1", id)).setup().get();
        final View readCount = message.findViewById(R.id.vote_title);
        AppTestSupport.waitUntil(() -> readCount.getVisibility() == View.VISIBLE);
        readCount.performClick();
        final ReadMember readers = Publishing.next(message);
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(readers).contains("Wang Fang"));
        String screenText = AppTestSupport.screenText(readers);
        assertTrue(screenText, screenText.contains(readers.getString(R.string.read_member_title_fmt, 1, 3)));

        readers.findViewById(R.id.title_right_btn).performClick();
        final HomeworkUnCommit others = Publishing.next(readers);
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(others).contains("Wang Xiaoyu"));
        assertTrue(AppTestSupport.screenText(others).contains(others.getString(R.string.un_submit_home_work_fmt, 2)));
        others.findViewById(R.id.title_right_btn).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        AppTestSupport.clickText(menu.getWindow().getDecorView(), others.getString(R.string.contact_stuff_remind));
        AppTestSupport.waitUntil(() -> others.getString(R.string.action_successful).equals(ShadowToast.getTextOfLatestToast()));
    }
}
