/*
 * Has the class manager set the class motto from the group info screen. Empty input must be
 * refused with a toast, and the screen must stay open. After a real motto is saved, the test
 * checks it two ways. A parent's query of the group must return it, and reopening the motto screen
 * with the same intent must prefill it.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.groups.ui.view.CountEditTextView;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
public class ClassMottoTest {

    @Test
    public void theClassManagerSetsTheMottoFromTheClassInfoAndTheClassGetsIt() throws Exception {
        Main main = AppTestSupport.openGroup("teacher", "teach123", "Grade 3 Class 1");
        main.findViewById(R.id.title_right_img_btn).performClick();
        Activity home = Robolectric.buildActivity(SearchInGroupBaseInfo.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The avatar on the class home opens the group info screen.
        home.findViewById(R.id.user_avatar).performClick();
        Activity info = Robolectric.buildActivity(GroupInfo.class, shadowOf(home).getNextStartedActivity()).setup().get();
        info.findViewById(R.id.send_word_layout).performClick();
        Intent open = shadowOf(info).getNextStartedActivity();
        final Activity motto = Robolectric.buildActivity(ClassSendWord.class, open).setup().get();

        EditText edit = ((CountEditTextView) motto.findViewById(R.id.edit)).getEditText();
        // Submitting while the field is still empty must only raise a toast.
        motto.findViewById(R.id.title_right_img_btn).performClick();
        assertEquals(motto.getString(R.string.please_input_class_send_word), ShadowToast.getTextOfLatestToast());
        assertFalse(motto.isFinishing());
        edit.setText("Be kind, work hard");
        motto.findViewById(R.id.title_right_img_btn).performClick();
        AppTestSupport.waitUntil(() -> motto.isFinishing());

        // Read as the parent, so the saved motto is seen from a class member's side. The motto is
        // returned in the group's `title` field.
        JsonObject group = AppTestSupport.call("parent", "parent123", "/rest/group/query/user/1002.json?ts=0", null)
                .getAsJsonArray("groups").get(0).getAsJsonObject();
        assertEquals("Be kind, work hard", group.get("title").getAsString());
        // The same intent is reused, so the prefilled text must be loaded from stored data, not
        // carried in the intent.
        Activity again = Robolectric.buildActivity(ClassSendWord.class, open).setup().get();
        assertEquals("Be kind, work hard",
                ((CountEditTextView) again.findViewById(R.id.edit)).getEditText().getText().toString());
    }
}
