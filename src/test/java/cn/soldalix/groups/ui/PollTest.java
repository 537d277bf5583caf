package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.groups.ui.fragment.Publishing;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
public class PollTest {

    private static void option(PublishMessage screen, int index, String text) {
        LinearLayout options = (LinearLayout) screen.findViewById(R.id.options_view);
        ((EditText) options.getChildAt(index).findViewById(R.id.answer_option)).setText(text);
    }

    @Test
    public void teacherAsksAPoll() throws Exception {
        AppTestSupport.login("teacher", "teach123");
        final PublishMessage poll = Publishing.publish("1007");
        ((TextView) poll.findViewById(R.id.text)).setText("Where should the class trip go?");
        option(poll, 0, "The zoo");
        poll.findViewById(R.id.title_right_img_btn).performClick();
        assertEquals("A poll needs at least two options", ShadowToast.getTextOfLatestToast());
        option(poll, 1, "The science museum");
        Thread.sleep(1000);
        poll.findViewById(R.id.title_right_img_btn).performClick();
        AppTestSupport.waitUntil(poll::isFinishing);
        AppTestSupport.waitUntil(() -> Publishing.sent("1007").size() == 1);
        JsonObject sent = Publishing.sent("1007").get(0).getAsJsonObject();
        JsonObject question = JsonParser.parseString(sent.get("extensionType").getAsString()).getAsJsonObject()
                .getAsJsonArray("questions").get(0).getAsJsonObject();
        assertEquals("Where should the class trip go?", question.get("title").getAsString());
        assertEquals(2, question.getAsJsonArray("options").size());
    }
}
