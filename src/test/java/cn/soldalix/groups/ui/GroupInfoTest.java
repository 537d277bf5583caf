/*
 * Checks what a class admin can do on the group info screen: rename the class through
 * EditGroupInfoField, edit its description through GroupImage, and leave it. Each change is
 * checked on screen and by querying the server, through groupName or a direct call. Leaving is
 * checked from the head account's member list, since the teacher has left the class.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.groups.ui.view.CountEditTextView;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class GroupInfoTest {

    /**
     * Reads the group's current name from the server: the first entry of the groups array in the
     * query response.
     */
    private static String groupName() throws Exception {
        return AppTestSupport.call("teacher", "teach123", "/rest/group/query/100002.json", null)
                .getAsJsonArray("groups").get(0).getAsJsonObject().get("name").getAsString();
    }

    @Test
    public void adminRenamesTheClassEditsItsTextThenLeavesIt() throws Exception {
        // Gives group 2002 a description first, so GroupImage has stored text to show.
        AppTestSupport.call("teacher", "teach123", "/rest/group/add.json",
                "{\"groups\":[{\"id\":2002,\"description\":\"We love maths\"}]}");
        final Main main = Robolectric.buildActivity(Main.class, AppTestSupport.login("teacher", "teach123")).setup().get();
        AppTestSupport.waitUntil(() -> ((TextView) main.findViewById(R.id.title_text_1)).length() > 0);
        SearchInGroupBaseInfo home = Robolectric.buildActivity(SearchInGroupBaseInfo.class,
                SearchInGroupBaseInfo.createIntent(main, "2002", "100002", "Grade 3 Class 1", "2")).setup().get();
        home.findViewById(R.id.user_avatar).performClick();
        final GroupInfo info = Robolectric.buildActivity(GroupInfo.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
        String text = AppTestSupport.screenText(info);
        assertTrue(text, text.contains("Grade 3 Class 1\nGroup number\n100002\n"));
        // A screen for a class the user already belongs to must not offer to join it.
        assertTrue(text, !text.contains("Join the group"));

        info.findViewById(R.id.group_name_layout).performClick();
        Intent edit = shadowOf(info).getNextStartedActivity();
        final EditGroupInfoField field = Robolectric.buildActivity(EditGroupInfoField.class, edit).setup().get();
        ((CountEditTextView) field.findViewById(R.id.edit)).getEditText().setText("Grade 3 Stars");
        field.findViewById(R.id.title_right_img_btn).performClick();
        // Waits for the editor to finish before reading the name back from the server.
        AppTestSupport.waitUntil(field::isFinishing);
        assertEquals("Grade 3 Stars", groupName());
        // The open info screen must show the new name without being rebuilt.
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(info).contains("Class name\nGrade 3 Stars\n"));

        // Group image: its text box holds the class description and saves it.
        info.findViewById(R.id.group_image_layout).performClick();
        Intent open = shadowOf(info).getNextStartedActivity();
        GroupImage image = Robolectric.buildActivity(GroupImage.class, open).setup().get();
        TextView box = (TextView) image.findViewById(R.id.text);
        assertEquals("We love maths", box.getText().toString());
        box.setText("Reading every day");
        image.findViewById(R.id.title_right_img_btn).performClick();
        AppTestSupport.waitUntil(image::isFinishing);
        assertEquals("Reading every day", AppTestSupport.call("teacher", "teach123", "/rest/group/query/100002.json", null)
                .getAsJsonArray("groups").get(0).getAsJsonObject().get("description").getAsString());
        // A fresh GroupImage built from the same intent must show the saved text, so the text
        // comes from the saved description and not from the old screen.
        image = Robolectric.buildActivity(GroupImage.class, open).setup().get();
        assertEquals("Reading every day", ((TextView) image.findViewById(R.id.text)).getText().toString());

        info.findViewById(R.id.exit).performClick();
        // Exit opens a sheet, and the exit-class choice in it is clicked by its text.
        Dialog sheet = ShadowDialog.getLatestDialog();
        AppTestSupport.clickText(sheet.getWindow().getDecorView(), info.getString(R.string.exit_class));
        AppTestSupport.waitUntil(info::isFinishing);
        // Membership is read as another account after the teacher has left; the user id 1001 must
        // no longer appear.
        String members = AppTestSupport.call("head", "head123", "/rest/group/query/member/100002.json?ts=0", null).toString();
        assertTrue(members, !members.contains("\"userId\":\"1001\""));
    }
}
