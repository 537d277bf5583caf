/*
 * A teacher opens the smart screen list for group 100002 and picks the classroom screen. From the
 * screen's option dialog, the teacher sends a text to it. The text goes through the publish screen
 * and is checked on the server as a type 1056 message.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.groups.ui.fragment.Publishing;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
public class SmartScreenTest {

    @Test
    public void theClassAdminShowsATextOnTheClassroomScreen() throws Exception {
        AppTestSupport.login("teacher", "teach123");
        // The list is built for the group's id and name, with "Smart screens" as its title.
        final VScreenList screens = Robolectric.buildActivity(VScreenList.class, VScreenList.newIntent(
                RuntimeEnvironment.getApplication(), "Smart screens", "100002", "Grade 3 Class 1")).setup().get();
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(screens).contains("Classroom screen"));
        AppTestSupport.clickItem(screens, "Classroom screen");
        // Tapping the screen opens an option dialog. The text option leads to the publish screen.
        AppTestSupport.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                screens.getString(R.string.screens_msg_vscreen_text));
        PublishVScreenMessage text = Publishing.next(screens);
        ((TextView) text.findViewById(R.id.text)).setText("Welcome, parents!");
        text.findViewById(R.id.title_right_img_btn).performClick();
        // Waits until exactly one 1056 message has been sent.
        AppTestSupport.waitUntil(() -> Publishing.sent("1056").size() == 1);
        JsonObject shown = Publishing.sent("1056").get(0).getAsJsonObject();
        assertEquals("Welcome, parents!", shown.get("content").getAsString());
        // A text sent this way carries msgType "2".
        assertEquals("2", shown.get("msgType").getAsString());
    }
}
