package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.hn.yhqjyj.R;

/** What a member who is not an administrator meets in the group screens, and their error paths. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class GroupRulesTest {

    @Test
    public void aParentCannotEditTheClassAndUnknownNumbersAreReported() throws Exception {
        Main main = Robolectric.buildActivity(Main.class, AppTestSupport.login("parent", "parent123")).setup().get();

        // Joining by a number no group has: the server's refusal is shown, nothing opens.
        final JoinGroup join = Robolectric.buildActivity(JoinGroup.class, new Intent(main, JoinGroup.class))
                .setup().get();
        ((EditText) join.findViewById(R.id.join).findViewById(R.id.text)).setText("999999");
        join.findViewById(R.id.img_btn).performClick();
        AppTestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(join.getString(R.string.action_failed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(join).getNextStartedActivity());

        // The class's info: a member may leave but not rename it.
        GroupInfo info = Robolectric.buildActivity(GroupInfo.class, GroupInfo.createIntent(main, "2002", "100002"))
                .setup().get();
        String text = AppTestSupport.screenText(info);
        assertTrue(text, text.contains(info.getString(R.string.group_info_exit_fmt,
                info.getString(R.string.search_in_group_base_info_class_title))));
        info.findViewById(R.id.group_name_layout).performClick();
        assertNull(shadowOf(info).getNextStartedActivity());

        // The switches: only administrators turn apps off.
        ShadowToast.reset();
        final GroupSwitch settings = Robolectric.buildActivity(GroupSwitch.class,
                GroupSwitch.createIntent(main, "2002", "100002", "Grade 3 Class 1", "2")).setup().get();
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(settings).contains("Homework"));
        AppTestSupport.clickItem(settings, "Homework");
        assertEquals(settings.getString(R.string.group_switch_tip), ShadowToast.getTextOfLatestToast());

        // The album of a class without pictures shows its empty view.
        final GroupImages album = Robolectric.buildActivity(GroupImages.class,
                GroupImages.createIntent(main, "2002", "100002", "Grade 3 Class 1", "2")).setup().get();
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(album).contains(album.getString(R.string.empty_image_text)));
    }
}
